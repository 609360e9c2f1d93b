/*
 * Collects a contest response. Submit is enabled only while the formatted text is not blank, and a
 * running count is shown against maxChar. submit checks again that the contest end has not passed
 * and that the trimmed, formatted length fits minChar to maxChar. It then hands the text to
 * ContestResponseActivity.sVisibleInstance through onCommentSubmitted and closes. When that
 * instance is null the screen closes and the text goes nowhere.
 */
package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.listener.CommentActionListener;
import com.torritra.preview.R;

/**
 * Writing a response to a contest. The text must keep to the contest's length limits ("minChar",
 * "maxChar"; "0" or empty means no limit) and the contest must not have ended ("endMilli"); the
 * contest screen that opened this one posts it.
 */
public class CreateResponseActivity extends AppCompatActivity {

    private GeneralHelper helper;
    private EditText responseInput;
    private TextView countText;
    /**
     * Empty means submit skips the deadline check.
     */
    private String endMilli = "";
    /**
     * A bound of 0 disables that check: minChar 0 accepts any length, and maxChar 0 means no upper
     * limit.
     */
    private int minChar = 0;
    private int maxChar = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new GeneralHelper(getApplicationContext());
        helper.initActivity(this, this);
        setContentView(R.layout.activity_create_response);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            endMilli = extras.getString("endMilli", "");
            // Only plain digit strings count. " 20 " gives 20, while "", "abc" or "-5" give 0. A
            // digit string beyond int range makes Integer.parseInt throw.
            minChar = number(extras.getString("minChar", ""));
            maxChar = number(extras.getString("maxChar", ""));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(helper.getPreferenceOrDefault(Utility.THEME_COLOR, "#1E88E5")));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.respond));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        responseInput = findViewById(R.id.etResponse);
        countText = findViewById(R.id.tvResponseCount);
        final Button submitButton = findViewById(R.id.btnSubmitResponse);
        submitButton.setEnabled(false);
        // Starts disabled with a count of 0, since the box begins empty.
        showCount(0);
        responseInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count uses the raw typed length, while submit measures the formatted,
                // trimmed text, so the two can differ.
                showCount(s.length());
                // The blank test runs on the formatted text, so input that formats to only
                // whitespace keeps Submit disabled.
                submitButton.setEnabled(!helper.formatPostText(s.toString()).trim().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private static int number(String text) {
        return text != null && text.trim().matches("\\d+") ? Integer.parseInt(text.trim()) : 0;
    }

    private void showCount(int length) {
        // With maxChar 300, 12 characters show "12/300" and turn red at 301. With maxChar 0 only
        // "12" is shown.
        countText.setText(maxChar > 0 ? length + "/" + maxChar : String.valueOf(length));
        countText.setTextColor(maxChar > 0 && length > maxChar ? Color.RED : getResources().getColor(R.color.textPrimary));
    }

    private void submit() {
        String response = helper.formatPostText(responseInput.getText().toString()).trim();
        // The deadline is checked at submit time, so a contest that ends while the user types is
        // refused. A non-numeric endMilli makes Long.parseLong throw.
        if (!endMilli.isEmpty() && helper.hasTimePassed(Long.parseLong(endMilli.trim()))) {
            helper.showSnackbar(null, getResources().getString(R.string.response_closed_msg));
            return;
        }
        // Example: minChar 10 and maxChar 0 reject 8 characters with the minimum-only message.
        // minChar 10 and maxChar 200 reject 250 characters with the min-max message.
        if (response.length() < minChar || (maxChar > 0 && response.length() > maxChar)) {
            String message = maxChar > 0
                    ? getResources().getString(R.string.response_min_max_limit_msg, String.valueOf(minChar), String.valueOf(maxChar))
                    : getResources().getString(R.string.response_min_limit_msg, String.valueOf(minChar));
            helper.showSnackbar(null, message);
            return;
        }
        // The static instance is read only now, at submit time, not when the screen opened.
        CommentActionListener contest = ContestResponseActivity.sVisibleInstance;
        if (contest != null) {
            contest.onCommentSubmitted(response);
        }
        finish();
    }
}
