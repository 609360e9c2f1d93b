// Stand-in for linkedin-j (LinkedIn's Java client): the OAuth 1.0a steps of a sign-in.
package com.google.code.linkedinapi.client.oauth;

public interface LinkedInOAuthService {

    LinkedInRequestToken getOAuthRequestToken(String callbackUrl);

    LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier);
}
