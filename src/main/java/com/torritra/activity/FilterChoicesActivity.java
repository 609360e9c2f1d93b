package com.torritra.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torritra.helper.GeneralHelper;
import com.torritra.helper.LocaleHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A searchable list of choices to tick, on activity_filter_detail: the search narrows the list,
 * a tap on a row toggles its pick and Done hands the picks on. Subclasses say which choices there
 * are, how a pick is kept and what Done does.
 */
public abstract class FilterChoicesActivity extends AppCompatActivity {

    protected GeneralHelper helper;

    // The texts of the listed rows.
    protected final List<String> shownChoices = new ArrayList<>();

    private ListView choiceList;
    private ArrayAdapter<String> choiceAdapter;
    private TextView emptyText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralHelper(this).initActivity(this, this);
        setContentView(R.layout.activity_filter_detail);
        helper = new GeneralHelper(getApplicationContext());
    }

    /**
     * Fills shownChoices with the choices to list for query.
     */
    protected abstract void addShownChoices(String query);

    /**
     * Whether the listed row at position is picked.
     */
    protected abstract boolean isPicked(int position);

    /**
     * Picks the listed row at position, or drops its pick.
     */
    protected abstract void togglePick(int position);

    protected abstract void onDone();

    /**
     * Sets up the toolbar and Done button in color and the list with rows of rowLayout.
     */
    protected void initViews(String title, String color, int rowLayout) {
        Toolbar toolbar = findViewById(R.id.toolbar_filter_detail);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        toolbarTitle.setTypeface(helper.getTypeface(Utility.FONT_REGULAR));
        toolbar.setBackgroundColor(Color.parseColor(color));
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Leaving through the arrow or back keeps nothing of what was picked here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        EditText searchEdit = findViewById(R.id.etFilterSearch);
        emptyText = findViewById(R.id.tvFilterEmpty);
        choiceList = findViewById(R.id.lvFilterChoices);
        Button doneButton = findViewById(R.id.btnFilterDone);
        doneButton.setBackgroundColor(Color.parseColor(color));

        choiceAdapter = new ArrayAdapter<>(this, rowLayout, shownChoices);
        choiceList.setAdapter(choiceAdapter);
        choiceList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                togglePick(position);
                showChecks();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(s.toString().trim());
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
    }

    /**
     * The event's primary colour, or #455A64 when none is stored.
     */
    protected String primaryColor() {
        return helper.getPreferenceOrDefault(Utility.PRIMARY_COLOR, "#455A64");
    }

    /**
     * Whether text contains query, ignoring case.
     */
    protected static boolean matches(String text, String query) {
        return text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    protected void show(String query) {
        shownChoices.clear();
        addShownChoices(query);
        choiceAdapter.notifyDataSetChanged();
        showChecks();
        emptyText.setVisibility(shownChoices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showChecks() {
        for (int i = 0; i < shownChoices.size(); i++) {
            choiceList.setItemChecked(i, isPicked(i));
        }
    }
}
