package com.torritra.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language the user picked for the event (the "selected_language_code" preference)
 * to a context. Screens wrap their base context with it in attachBaseContext and apply it again
 * in onResume.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE_CODE = "selected_language_code";

    /**
     * Sets the stored language on the context's resources and returns a context configured for
     * it. With no stored language the context is returned as it is.
     */
    public static Context setLocale(Context context) {
        if (context == null) {
            return null;
        }
        String language = getLanguage(context);
        if (language == null || language.trim().isEmpty()) {
            return context;
        }
        Locale locale = toLocale(language.trim());
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Updates the resources already in use, so a call from onResume changes this screen too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    /**
     * Keeps language (a code such as "pt") as the user's choice, then applies it to context as
     * setLocale does.
     */
    public static Context setNewLocale(Context context, String language) {
        new GeneralHelper(context).setPreference(SELECTED_LANGUAGE_CODE, language);
        return setLocale(context);
    }

    /**
     * The language the user chose (a code such as "pt"), "" when none is stored.
     */
    public static String getLanguage(Context context) {
        return new GeneralHelper(context).getPreference(SELECTED_LANGUAGE_CODE);
    }

    // Codes such as "en", "pt-BR" or "zh_TW".
    private static Locale toLocale(String code) {
        String[] parts = code.split("[-_]");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }
}
