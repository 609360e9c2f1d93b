// Stand-in for linkedin-j (LinkedIn's Java client): an OAuth 1.0a token and its secret.
package com.google.code.linkedinapi.client.oauth;

import java.io.Serializable;

public abstract class LinkedInOAuthToken implements Serializable {
    private String token;
    private String tokenSecret;

    public LinkedInOAuthToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
