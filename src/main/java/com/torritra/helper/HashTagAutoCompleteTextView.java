/*
 * Marks hashtags and completes the one being typed. Each constructor calls init, which installs
 * the tokenizer and a text watcher. After every edit, highlightHashTags drops this view's own
 * colour spans and re-marks each match of HASH_TAG. The tokenizer tells the completion which text
 * around the cursor is a tag.
 */
package com.torritra.helper;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The post text box: colours every #hashtag as it is typed (in the view's link colour), and,
 * given an adapter of tags, completes the hashtag under the cursor.
 */
public class HashTagAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * A '#' followed by one or more letters, digits (any script) or underscores, so a lone "#"
     * stays uncoloured.
     */
    private static final Pattern HASH_TAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    public HashTagAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public HashTagAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HashTagAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTokenizer(new HashTagTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                highlightHashTags(s);
            }
        });
    }

    private void highlightHashTags(Editable text) {
        // Only this view's own spans are replaced; spans others set (e.g. a length warning) stay.
        for (HashTagSpan span : text.getSpans(0, text.length(), HashTagSpan.class)) {
            text.removeSpan(span);
        }
        // Falls back to the plain text colour when the view has no link colours.
        int color = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
        Matcher matcher = HASH_TAG.matcher(text);
        while (matcher.find()) {
            // Text typed at either edge is not added to the span; the next afterTextChanged pass
            // re-matches and recolours it.
            text.setSpan(new HashTagSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A private subtype, so getSpans and removeSpan reach only the colours this view set.
     */
    private static class HashTagSpan extends ForegroundColorSpan {
        HashTagSpan(int color) {
            super(color);
        }
    }

    // A token starts at a '#' and ends at the next character that can't be part of a tag.
    private static class HashTagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && isTagChar(text.charAt(i - 1))) {
                i--;
            }
            // For "hi #ab" with the cursor at 6, i walks back to 4 and char 3 is '#', so 4 is
            // returned. The '#' stays outside the token and survives the replacement. With no '#'
            // the cursor comes back, giving an empty token.
            if (i > 0 && text.charAt(i - 1) == '#') {
                return i;
            }
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && isTagChar(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The trailing space closes the tag, so further typing starts outside it.
            return text + " ";
        }

        private static boolean isTagChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_';
        }
    }
}
