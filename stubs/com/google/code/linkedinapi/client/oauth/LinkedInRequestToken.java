// Stand-in for linkedin-j (LinkedIn's Java client): the request token of a sign-in, with the page
// where the member authorises it.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken extends LinkedInOAuthToken {
    private String authorizationUrl;

    public LinkedInRequestToken(String token, String tokenSecret) {
        super(token, tokenSecret);
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public void setAuthorizationUrl(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }
}
