/*
 * Single callback handing over the full updated list of profile fields.
 */
package com.torritra.listeners;

import com.torritra.reponsemodels.UserProfileField;

import java.util.ArrayList;

public interface ProfileDataListener {
    void onFieldsUpdated(ArrayList<UserProfileField> userProfileFields);
}
