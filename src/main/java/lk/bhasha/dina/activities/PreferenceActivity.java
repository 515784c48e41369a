/*
 * Hosts the settings screen, a PreferenceFragment inside a toolbar-topped layout themed from the
 * saved app theme. When the user leaves by Up or Back, finishActivity sets a result before
 * finishing: a "restart_status" extra telling the caller whether the theme was changed. That flag
 * is read from and cleared in the "dina_preferences" shared preferences, so each change is
 * reported once.
 */
package lk.bhasha.dina.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import lk.bhasha.dina.R;
import lk.bhasha.dina.fragments.PreferenceFragment;
import lk.bhasha.dina.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/*
 * This is a Class which handles the App preferences
 * This has a fragment called @PreferenceFragment & load it to activity_preference.xml layout
 * */
public class PreferenceActivity extends AppCompatActivity {

    /**
     * Holds the last value read from the theme-changed flag; it is only set in setResultIntent.
     */
    private boolean allowActivityReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPreferenceTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        initializeViews();
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            loadFragment();
        }
    }

    private void setPreferenceTheme() {

        // Same rule as elsewhere: theme value 1 is light, anything else is dark, applied before
        // super.onCreate.
        if (AppHandler.getThemeOfApp(this) == 1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppThemeDark);
        }
    }

    private void initializeViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_preference);
        toolbar.setContentInsetStartWithNavigation(0);
        TextViewPlus title = (TextViewPlus) toolbar.findViewById(R.id.tv_toolbar_title_component_toolbar);
        title.setText(new SettRenderingEngine(this).getSettString(getString(R.string.toolbar_title_settings)));
        // Top and right padding come from the same dimensions the other toolbars use, so titles
        // line up across screens.
        int rightPaddin = getResources().getDimensionPixelSize(R.dimen.text_view_title_padding_right_component_toolbar);
        title.setPadding(0, getResources().getDimensionPixelSize(R.dimen.text_view_title_padding_top_component_toolbar), rightPaddin, 0);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void loadFragment() {

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The fragment is added into the frame container on the first onCreate call only.
        transaction.add(R.id.frame_layout_content_activity_preference, PreferenceFragment.getInstance());
        transaction.commit();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through finishActivity so the result is set; the super call still returns the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before finish so the caller receives the result. E.g. if the flag is true, the
     * caller gets restart_status true and the stored flag becomes false.
     */
    private void setResultIntent() {

        SharedPreferences pref = getSharedPreferences("dina_preferences", Context.MODE_PRIVATE);
        allowActivityReload = pref.getBoolean(getString(R.string.is_theme_changed), false);
        SharedPreferences.Editor editor = pref.edit();
        // Clearing the flag here means a later visit without a theme change reports false.
        editor.putBoolean(getString(R.string.is_theme_changed), false);
        editor.apply();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("restart_status", allowActivityReload);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // Back is routed the same way as Up so both exits return a result.
        finishActivity();
    }

    private void finishActivity() {

        setResultIntent();
        finish();
    }

    private void startMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }
}
