package com.torritra.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.BodyParameterClass;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

import java.util.Map;

import io.realm.Realm;

/**
 * The launcher: loads the event's state, stores it where the screens read it (the preferences and
 * Realm), then opens the login screen, or the main screen for a logged-in user.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GeneralHelper helper = new GeneralHelper(this);
        StateCallManager.getInstance(this).requestState("state_call", new BodyParameterClass(helper), new ApiCallback2() {
            @Override
            public void onSuccess(StateCallResponse response) {
                if (response.getData() != null && response.getData().getPreferences() != null) {
                    for (Map.Entry<String, String> preference : response.getData().getPreferences().entrySet()) {
                        helper.setPreference(preference.getKey(), preference.getValue());
                    }
                }
                // StateCallManager compares later replies with the time of the state stored here.
                if (response.getEventLastUpdatedAt() != null) {
                    helper.setPreference("event_last_updated_at", response.getEventLastUpdatedAt());
                }
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.where(StateCallResponse.class).findAll().deleteAllFromRealm();
                realm.insertOrUpdate(response);
                realm.commitTransaction();

                boolean loggedIn = helper.getBooleanPreference(Utility.IS_LOGGED_IN);
                startActivity(new Intent(SplashActivity.this, loggedIn ? MainActivityWithSidePanel.class : LoginActivity.class));
                finish();
            }

            @Override
            public void onError(String error) {
                helper.showSnackbar(findViewById(android.R.id.content), getString(R.string.internet_err));
            }
        });
    }
}
