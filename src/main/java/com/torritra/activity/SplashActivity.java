package com.torritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torritra.api.ApiCallback2;
import com.torritra.api.StateCallManager;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.models.statecall.StateCallResponse;
import com.torritra.preview.R;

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
        StateCallManager.getInstance(this).loadState(new ApiCallback2() {
            @Override
            public void onSuccess(StateCallResponse response) {
                openNext(helper);
            }

            @Override
            public void onError(String error) {
                // A failed request keeps the state that an earlier start stored: the app says so and goes on with it.
                Realm realm = Realm.getDefaultInstance();
                boolean hasState;
                try {
                    hasState = realm.where(StateCallResponse.class).findFirst() != null;
                } finally {
                    realm.close();
                }
                if (hasState) {
                    Toast.makeText(SplashActivity.this, error == null || error.isEmpty() ? getString(R.string.internet_err) : error, Toast.LENGTH_LONG).show();
                    openNext(helper);
                    return;
                }
                helper.showSnackbar(findViewById(android.R.id.content), getString(R.string.internet_err));
            }
        });
    }

    private void openNext(GeneralHelper helper) {
        boolean loggedIn = helper.getBooleanPreference(Utility.IS_LOGGED_IN);
        startActivity(new Intent(SplashActivity.this, loggedIn ? MainActivityWithSidePanel.class : LoginActivity.class));
        finish();
    }
}
