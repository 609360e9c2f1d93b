// Stand-in for linkedin-j (LinkedIn's Java client): an API call that LinkedIn refused.
package com.google.code.linkedinapi.client;

public class LinkedInApiClientException extends RuntimeException {

    public LinkedInApiClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
