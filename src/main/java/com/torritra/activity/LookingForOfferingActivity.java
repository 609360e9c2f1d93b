/*
 * onCreate wires both rows to this activity's click handler and hides each row whose activity flag
 * preference reads NO in any case. onResume refreshes both rows' labels and values from
 * preferences each time the screen returns, which picks up whatever AttendeeFilterDetail saved. A
 * click launches that screen with the row's filter key, and up navigation simply finishes.
 */
package com.torritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.preview.R;

/**
 * What the user is looking for and offering, opened from the own profile's edit icons
 * ("cameFrom"): one row each, with the current value, that opens AttendeeFilterDetail to change
 * it. A row whose section the event turned off is not shown.
 */
public class LookingForOfferingActivity extends AppCompatActivity implements View.OnClickListener {

    private GeneralHelper helper;
    /**
     * These are kept as fields because onResume rewrites them on every return to the screen.
     */
    private TextView lookingForTitle, lookingForValue, offeringTitle, offeringValue;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_looking_for_offering);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.looking_for_offering));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lookingForTitle = findViewById(R.id.tvLookingForRowTitle);
        lookingForValue = findViewById(R.id.tvLookingForRowValue);
        offeringTitle = findViewById(R.id.tvOfferingRowTitle);
        offeringValue = findViewById(R.id.tvOfferingRowValue);
        View lookingForRow = findViewById(R.id.linLookingForRow);
        View offeringRow = findViewById(R.id.linOfferingRow);
        lookingForRow.setOnClickListener(this);
        offeringRow.setOnClickListener(this);
        // Only a value of NO, in any case, hides a row; any other stored value leaves it visible.
        lookingForRow.setVisibility(helper.getPreference("looking_for_is_active").equalsIgnoreCase("NO") ? View.GONE : View.VISIBLE);
        offeringRow.setVisibility(helper.getPreference("offering_is_active").equalsIgnoreCase("NO") ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AttendeeFilterDetail stores a saved pick under the key shown here.
        lookingForTitle.setText(getResources().getString(R.string.i_am) + " " + helper.getPreferenceOrDefault("looking_for_name", getResources().getString(R.string.profile_looking_for)));
        // Each title joins the i_am text and a space to the stored name, and falls back to the
        // default profile label when getPreferenceOrDefault finds no stored name.
        offeringTitle.setText(getResources().getString(R.string.i_am) + " " + helper.getPreferenceOrDefault("offering_name", getResources().getString(R.string.profile_offering)));
        // The stored ids are shown as they are, and an empty value shows the none label instead.
        lookingForValue.setText(helper.getPreference("looking_for_ids").isEmpty() ? getResources().getString(R.string.none) : helper.getPreference("looking_for_ids"));
        offeringValue.setText(helper.getPreference("offering_ids").isEmpty() ? getResources().getString(R.string.none) : helper.getPreference("offering_ids"));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AttendeeFilterDetail.class);
        // Any click that is not from the looking-for row is treated as the offering row, since
        // only these two rows use this listener.
        intent.putExtra("selectedFilter", v.getId() == R.id.linLookingForRow ? "looking_for" : "offering");
        // The value sent is the profile editor's name, not this class's.
        intent.putExtra("camefrom", "EditProfileActivity");
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only finishes; the values shown are read again from preferences when the
        // previous screen resumes.
        finish();
        return true;
    }
}
