// Stand-in for linkedin-j (LinkedIn's Java client): an OAuth step that LinkedIn refused.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInOAuthServiceException extends RuntimeException {

    public LinkedInOAuthServiceException(String message) {
        super(message);
    }

    public LinkedInOAuthServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
