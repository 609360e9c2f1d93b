package com.torritra.fragment;

import androidx.fragment.app.Fragment;

import com.torritra.listener.UploadProgressListener;

/**
 * A form of custom fields. DropDownItemSelectionActivity reports the item chosen for one of its
 * drop-down fields.
 */
public class SelectionFragment extends Fragment {

    public static UploadProgressListener dropDownListener;
}
