// Stand-in for linkedin-j (LinkedIn's Java client): the profile fields an API call can ask for.
package com.google.code.linkedinapi.client.enumeration;

public enum ProfileField {
    ID,
    FIRST_NAME,
    LAST_NAME,
    HEADLINE,
    PICTURE_URL,
    EMAIL_ADDRESS
}
