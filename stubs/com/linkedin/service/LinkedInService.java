// Stand-in for LinkedIn's sign-in service (OAuth 1.0a), in process: it issues request tokens,
// answers the authorization page for the signed-in LinkedInTestAccount, exchanges verified request
// tokens for access tokens, and tells which member an access token belongs to.
package com.linkedin.service;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class LinkedInService {
    public static final String AUTHORIZE_URL = "https://www.linkedin.com/uas/oauth/authenticate";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, RequestGrant> requestTokens = new HashMap<>();
    private static final Map<String, AccessGrant> accessTokens = new HashMap<>();

    private LinkedInService() {
    }

    public static final class Token {
        public final String token;
        public final String secret;

        Token(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }

    private static final class RequestGrant {
        final String consumerKey;
        final String secret;
        final String callbackUrl;
        String verifier;
        LinkedInTestAccount member;

        RequestGrant(String consumerKey, String secret, String callbackUrl) {
            this.consumerKey = consumerKey;
            this.secret = secret;
            this.callbackUrl = callbackUrl;
        }
    }

    private static final class AccessGrant {
        final String consumerKey;
        final String secret;
        final LinkedInTestAccount member;

        AccessGrant(String consumerKey, String secret, LinkedInTestAccount member) {
            this.consumerKey = consumerKey;
            this.secret = secret;
            this.member = member;
        }
    }

    public static synchronized Token requestToken(String consumerKey, String callbackUrl) {
        // Any non-blank key is accepted, whereas LinkedIn answers consumer_key_unknown for a key
        // that no registered app holds.
        if (consumerKey == null || consumerKey.trim().isEmpty())
            throw new IllegalArgumentException("oauth_problem=consumer_key_unknown");
        if (callbackUrl == null || callbackUrl.trim().isEmpty())
            throw new IllegalArgumentException("oauth_problem=parameter_absent&oauth_parameters_absent=oauth_callback");
        Token token = new Token(randomHex(16), randomHex(16));
        requestTokens.put(token.token, new RequestGrant(consumerKey, token.secret, callbackUrl));
        return token;
    }

    /**
     * The member's visit to the authorization page. With a signed-in member the page allows access
     * and returns the callback URL it redirects to (oauth_token, oauth_verifier); with none the
     * member closes the page and null is returned.
     */
    public static synchronized String openAuthorizationPage(String authorizationUrl) {
        String token = queryParameter(authorizationUrl, "oauth_token");
        RequestGrant grant = token != null ? requestTokens.get(token) : null;
        if (grant == null)
            throw new IllegalArgumentException("oauth_problem=token_rejected");
        LinkedInTestAccount member = LinkedInTestAccount.getSignedIn();
        if (member == null)
            return null;
        grant.member = member;
        grant.verifier = String.valueOf(10000 + random.nextInt(90000));
        return grant.callbackUrl + (grant.callbackUrl.contains("?") ? "&" : "?") + "oauth_token=" + token
                + "&oauth_verifier=" + grant.verifier;
    }

    public static synchronized Token accessToken(String consumerKey, String requestToken, String requestTokenSecret, String verifier) {
        RequestGrant grant = requestToken != null ? requestTokens.get(requestToken) : null;
        if (grant == null)
            throw new IllegalStateException("oauth_problem=token_rejected");
        if (!grant.consumerKey.equals(consumerKey))
            throw new IllegalStateException("oauth_problem=consumer_key_rejected");
        // Here the secret is compared directly, whereas in OAuth 1.0a the secret never travels
        // with the request; LinkedIn instead checks the request's signature, which is made with
        // the consumer secret and the token secret.
        if (!grant.secret.equals(requestTokenSecret))
            throw new IllegalStateException("oauth_problem=signature_invalid");
        if (grant.verifier == null || !grant.verifier.equals(verifier))
            throw new IllegalStateException("oauth_problem=verifier_invalid");
        // A request token is exchanged once.
        requestTokens.remove(requestToken);
        Token token = new Token(randomHex(18), randomHex(18));
        accessTokens.put(token.token, new AccessGrant(consumerKey, token.secret, grant.member));
        return token;
    }

    public static synchronized LinkedInTestAccount member(String consumerKey, String accessToken, String accessTokenSecret) {
        AccessGrant grant = accessToken != null ? accessTokens.get(accessToken) : null;
        if (grant == null || !grant.secret.equals(accessTokenSecret) || !grant.consumerKey.equals(consumerKey))
            throw new IllegalStateException("[unauthorized]. The token used in the OAuth request is not valid.");
        return grant.member;
    }

    private static String queryParameter(String url, String name) {
        int query = url != null ? url.indexOf('?') : -1;
        if (query < 0)
            return null;
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return pair.substring(eq + 1);
        }
        return null;
    }

    private static String randomHex(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            hex.append(String.format("%02x", random.nextInt(256)));
        return hex.toString();
    }
}
