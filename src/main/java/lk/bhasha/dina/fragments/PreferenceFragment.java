/*
 * Shows the settings screen from R.xml.preference and reacts to edits of language, first day of
 * week and theme. onCreate records each of the three as a baseline, and between onStart and onStop
 * the fragment listens while changePreferences compares each edited value with its baseline. A
 * language edit sets the locale through AppHandler.setLocale. A changed theme is copied into
 * dina_preferences and finishes the host activity with a restart result. Every edit rewrites the
 * flag under R.string.is_theme_changed there, true if any of the three differs from its baseline.
 */
package lk.bhasha.dina.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import lk.bhasha.dina.R;
import lk.bhasha.dina.configs.Constants;
import lk.bhasha.dina.util.AppHandler;

public class PreferenceFragment extends android.preference.PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Taken once in onCreate and never updated, so editing a value back clears its flag: language
     * 1 to 2 sets hasLanguageChanged, and 2 back to 1 clears it.
     */
    private int languageTypeOld, firstDayOld,oldTheme;
    /**
     * Each flag is recomputed only when its own key changes, and otherwise keeps its last value.
     */
    private boolean hasLanguageChanged, hasFirstDayChanged,hasThemeChanged;
    private Activity mActivity;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    public static android.preference.PreferenceFragment getInstance() {
        return new PreferenceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
        // Language and first day are held as strings in the screen's preferences and parsed to
        // ints, with "1" when unset; a non-numeric stored string makes parseInt throw.
        languageTypeOld = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString(getString(R.string.language), "1"));
        firstDayOld = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString(getString(R.string.first_day_of_week), "1"));
        // The theme baseline is the int in dina_preferences, where saveThemeValue writes and
        // AppHandler.getThemeOfApp reads, not the screen's own preference storage.
        oldTheme = mActivity.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE).getInt(getString(R.string.theme_of_app), 1);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView can be null here; when present, the list under android.R.id.list loses its
        // divider lines.
        View v = getView();
        if (v != null) {
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            lv.setDivider(null);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        changePreferences(key);
    }

    @Override
    public void onStart() {
        super.onStart();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Changes are tracked only from onStart until onStop, each time the screen is shown.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void changePreferences(String key) {
        int languageType = Integer.parseInt("1");
        if (key.equals(getString(R.string.language))) {
            languageType = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString(getString(R.string.language), "1"));
            hasLanguageChanged = languageType != languageTypeOld;
        } else if (key.equals(getString(R.string.first_day_of_week))) {
            hasFirstDayChanged = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString(getString(R.string.first_day_of_week), "1")) != firstDayOld;
        }else if(key.equals(getString(R.string.theme_of_app))){
            int themeType = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString(getString(R.string.theme_of_app), "1"));
            hasThemeChanged = themeType != oldTheme;
            if(hasThemeChanged) saveThemeValue(themeType);
        }

        // The locale follows the stored language on every change of it, back to the first too.
        if (key.equals(getString(R.string.language))) {
            setNewLocale(languageType);
        }

        // Because flags persist, an unchanged first-day edit after an earlier language change
        // still writes true here.
        if (hasFirstDayChanged || hasLanguageChanged || hasThemeChanged) {
            // finish only schedules closing the activity, so the flag below is still written after
            // a theme change.
            if(hasThemeChanged)restartActivity();
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean(getString(R.string.is_theme_changed), true);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean(getString(R.string.is_theme_changed), false);
            editor.apply();
        }
    }

    private void saveThemeValue(int mode){
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE).edit();
        editor.putInt(getString(R.string.theme_of_app), mode);
        editor.apply();
    }

    /**
     * Any value other than 1 selects English: 2 gives "en", while 1 gives "si".
     */
    private void setNewLocale(int languageType) {
        if (languageType != 1) {
            AppHandler.setLocale(mActivity, "en");
        } else {
            AppHandler.setLocale(mActivity, "si");
        }
    }

    private void restartActivity() {
        Intent intent = new Intent();
        mActivity.setResult(Constants.SETTING_ACTIVITY_RESTART, intent);
        mActivity.finish();
    }
}
