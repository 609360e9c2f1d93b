package com.torritra.fragment;

import androidx.fragment.app.Fragment;

import com.torritra.listener.UploadProgressListener;

/**
 * The profile form as a fragment. DropDownItemSelectionActivity reports the item chosen for one of
 * its drop-down fields.
 */
public class EditProfileFragment extends Fragment {

    public static UploadProgressListener dropDownListener;
}
