package com.torritra.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.torritra.listener.UploadProgressListener;

/**
 * A form with drop-down fields; DropDownItemSelectionActivity reports the chosen item to it.
 */
public class TempraryActivity extends AppCompatActivity {

    public static UploadProgressListener dropDownListener;
}
