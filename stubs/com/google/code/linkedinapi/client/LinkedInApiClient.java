// Stand-in for linkedin-j (LinkedIn's Java client): the API calls made with a member's access token.
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.schema.Person;

import java.util.Set;

public interface LinkedInApiClient {

    Person getProfileForCurrentUser(Set<ProfileField> profileFields);
}
