// Stand-in for linkedin-j (LinkedIn's Java client): the access token a signed-in member granted.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInAccessToken extends LinkedInOAuthToken {

    public LinkedInAccessToken(String token, String tokenSecret) {
        super(token, tokenSecret);
    }
}
