// Stand-in for linkedin-j (LinkedIn's Java client): makes the OAuth service for an app's consumer
// key, which talks to the in-process LinkedIn service stand-in (com.linkedin.service.LinkedInService).
package com.google.code.linkedinapi.client.oauth;

import com.linkedin.service.LinkedInService;

public class LinkedInOAuthServiceFactory {
    private static LinkedInOAuthServiceFactory instance;

    private LinkedInOAuthServiceFactory() {
    }

    public static synchronized LinkedInOAuthServiceFactory getInstance() {
        if (instance == null)
            instance = new LinkedInOAuthServiceFactory();
        return instance;
    }

    public LinkedInOAuthService createLinkedInOAuthService(final String consumerKey, final String consumerSecret) {
        if (consumerKey == null || consumerSecret == null)
            throw new IllegalArgumentException("consumer key and secret are required");
        // As in the API client factory, the consumer secret is checked for null and otherwise
        // ignored; the real library signs both token requests with it, and LinkedIn refuses a bad
        // signature.
        return new LinkedInOAuthService() {
            @Override
            public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
                try {
                    LinkedInService.Token token = LinkedInService.requestToken(consumerKey, callbackUrl);
                    LinkedInRequestToken requestToken = new LinkedInRequestToken(token.token, token.secret);
                    requestToken.setAuthorizationUrl(LinkedInService.AUTHORIZE_URL + "?oauth_token=" + token.token);
                    return requestToken;
                } catch (IllegalArgumentException | IllegalStateException e) {
                    throw new LinkedInOAuthServiceException(e.getMessage(), e);
                }
            }

            @Override
            public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier) {
                try {
                    LinkedInService.Token token = LinkedInService.accessToken(consumerKey, requestToken.getToken(),
                            requestToken.getTokenSecret(), oauthVerifier);
                    return new LinkedInAccessToken(token.token, token.secret);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    throw new LinkedInOAuthServiceException(e.getMessage(), e);
                }
            }
        };
    }
}
