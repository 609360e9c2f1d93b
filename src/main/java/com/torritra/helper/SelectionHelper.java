package com.torritra.helper;

import com.torritra.listener.UploadProgressListener;

/**
 * Contracts of the profile screens (onboarding, edit personal info) towards the screens and
 * requests they start: the country/state picker and the profile picture upload.
 */
public class SelectionHelper {

    /**
     * Receives the country or state picked on CountryStateSelectionActivity, and the progress
     * of the profile picture upload that the same screen starts.
     */
    public interface CountryStateListener extends UploadProgressListener {

        /**
         * @param selection "country" or "state": which picker the value comes from
         * @param value     the picked name
         */
        void onCountryOrStateSelected(String selection, String value);
    }
}
