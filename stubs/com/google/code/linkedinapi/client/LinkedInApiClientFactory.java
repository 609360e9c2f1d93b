// Stand-in for linkedin-j (LinkedIn's Java client): makes API clients for an app's consumer key,
// answered by the in-process LinkedIn service stand-in (com.linkedin.service.LinkedInService).
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.schema.Person;
import com.linkedin.service.LinkedInService;
import com.linkedin.service.LinkedInTestAccount;

import java.util.Set;

public class LinkedInApiClientFactory {
    private final String consumerKey;

    private LinkedInApiClientFactory(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public static LinkedInApiClientFactory newInstance(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null)
            throw new IllegalArgumentException("consumer key and secret are required");
        // The consumer secret is only checked for null and then dropped, so a wrong secret is
        // never refused here, whereas the real client signs each OAuth 1.0a request with it.
        return new LinkedInApiClientFactory(consumerKey);
    }

    public LinkedInApiClient createLinkedInApiClient(final LinkedInAccessToken accessToken) {
        return new LinkedInApiClient() {
            @Override
            public Person getProfileForCurrentUser(Set<ProfileField> profileFields) {
                LinkedInTestAccount member;
                try {
                    member = LinkedInService.member(consumerKey, accessToken.getToken(), accessToken.getTokenSecret());
                } catch (IllegalArgumentException | IllegalStateException e) {
                    throw new LinkedInApiClientException(e.getMessage(), e);
                }
                Person person = new Person();
                if (profileFields.contains(ProfileField.ID))
                    person.setId(member.id);
                if (profileFields.contains(ProfileField.FIRST_NAME))
                    person.setFirstName(member.firstName);
                if (profileFields.contains(ProfileField.LAST_NAME))
                    person.setLastName(member.lastName);
                if (profileFields.contains(ProfileField.HEADLINE))
                    person.setHeadline(member.headline);
                if (profileFields.contains(ProfileField.PICTURE_URL))
                    person.setPictureUrl(member.pictureUrl);
                if (profileFields.contains(ProfileField.EMAIL_ADDRESS))
                    person.setEmailAddress(member.email);
                return person;
            }
        };
    }
}
