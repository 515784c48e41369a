/*
 * Shows one year's holidays as a scrolling list, grouped under month headers, and offers an
 * interstitial ad on the way out. onCreate sets the theme, reads the saved locale and the
 * application's month-by-month holiday lists, and takes the year from the "extras_current_year"
 * extra, falling back to DEAULT_YEAR. getHolidayList flattens those lists into one
 * header-and-holiday sequence for HolidayListAdapter. Leaving by Up or Back goes through
 * finishActivity, which shows a loaded ad and resets the locale unless the ad listener has already
 * done so.
 */
package lk.bhasha.dina.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import lk.bhasha.dina.R;
import lk.bhasha.dina.adapters.HolidayListAdapter;
import lk.bhasha.dina.configs.CalendarApplication;
import lk.bhasha.dina.models.BaseHoliday;
import lk.bhasha.dina.models.Holiday;
import lk.bhasha.dina.models.MonthHeader;
import lk.bhasha.dina.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/*
* This is to show the Holiday list
* It has a Recyclerview model to show the list of holidays
* Which has a  @HolidayListAdapter & making use of @MonthHeader & @Holiday model classes
* */
public class HolidayListActivity extends AppCompatActivity {

    private SettRenderingEngine sett;
    /**
     * Shared list from CalendarApplication, one inner list per month; getHolidayList reads it in
     * order and never changes it.
     */
    private ArrayList<ArrayList<Holiday>> mainHolidayList;
    private ArrayList<BaseHoliday> tempHolidayList = new ArrayList<>();
    private int DEAULT_YEAR = 2018;
    private int currentYear;
    private RecyclerView recyclerView;
    private String selectedLocale;
    private InterstitialAd mInterstitial;
    /**
     * Set true when ad loading starts and cleared once onAdLoaded resets the locale, so the locale
     * is reset only once, either on ad load or on exit.
     */
    private boolean shouldResetLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setHolidayListTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_list);

        sett = new SettRenderingEngine(this);
        selectedLocale = AppHandler.getSavedLocaleFromSharedPreference(this);
        mainHolidayList = ((CalendarApplication) getApplication()).getMainHolidayList();

        // For example, with no extra passed, currentYear becomes 2018 and only holidays dated in
        // 2018 are listed.
        currentYear = getIntent().getIntExtra("extras_current_year", DEAULT_YEAR);

        initializeViews();

        setDataToAdapter();

        loadInterstitial();
    }

    private void setHolidayListTheme() {
        // A stored theme value of 1 selects the light AppTheme; any other value gives
        // AppThemeDark.
        if (AppHandler.getThemeOfApp(this) == 1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppThemeDark);
        }
    }

    private void initializeViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_holiday_list);

        // Removes the gap between the navigation icon and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        TextViewPlus toolbarTitle = (TextViewPlus) toolbar.findViewById(R.id.tv_toolbar_title_component_toolbar);
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.text_view_title_padding_right_component_toolbar);
        toolbarTitle.setPadding(0, getResources().getDimensionPixelSize(R.dimen.text_view_title_padding_top_component_toolbar), rightPadding, 0);
        // The title string goes through SettRenderingEngine before display, like the other toolbar
        // titles.
        toolbarTitle.setText(sett.getSettString(getString(R.string.toolbar_title_holiday)));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Drawable backArrow = toolbar.getNavigationIcon();

        if (backArrow != null) {
            // SRC_ATOP keeps the arrow's shape and paints it white, whatever colour the theme
            // gives it.
            backArrow.setColorFilter(ContextCompat.getColor(this, R.color.color_white),
                    PorterDuff.Mode.SRC_ATOP);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_holiday_list_activity_holiday_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setDataToAdapter() {
        // The list is built once here; a change to the application's holiday lists is not shown
        // until the screen is recreated.
        HolidayListAdapter adapter = new HolidayListAdapter(this, getHolidayList(), currentYear);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Produces a flat list in which each month's MonthHeader is followed by that month's holidays
     * for currentYear, in stored order.
     */
    private ArrayList<BaseHoliday> getHolidayList() {
        ArrayList<BaseHoliday> holidays = new ArrayList<>();

        int headIndex = 0;

        for (ArrayList<Holiday> monthHolidays : mainHolidayList) {

            ArrayList<BaseHoliday> monthList = new ArrayList<>();
            // headIndex is the month's position in mainHolidayList, starting at 0, so the header
            // matches the month being read.
            MonthHeader baseHol = new MonthHeader(this, headIndex);
            // The header is added even when no holiday matches, so a month with no holidays that
            // year still shows its header.
            monthList.add(baseHol);

            for (Holiday holiday : monthHolidays) {

                // the last four characters of the date hold the year
                if (currentYear == Integer.valueOf(holiday.getDate().substring(holiday.getDate().length() - 4))) {
                    monthList.add(holiday);
                }
            }

            holidays.addAll(monthList);

            headIndex++;
        }

        return holidays;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {

        // The ad is shown only if loading has finished; otherwise the screen closes without it.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }

        if (shouldResetLocale) {
            AppHandler.resetLocale(this, selectedLocale);
        }

        finish();
    }

    private void loadInterstitial() {
        try {
            // Set before the ad is created so that, if loading never completes, finishActivity
            // still resets the locale.
            shouldResetLocale = true;
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            final AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Loading the ad can leave the app locale changed, so it is put back to the
                    // saved one as soon as the ad arrives.
                    AppHandler.resetLocale(HolidayListActivity.this, selectedLocale);
                    shouldResetLocale = false;
                }

                @Override
                public void onAdClosed() {
                    // Reuses the same request so another ad is ready if this screen shows one
                    // again.
                    mInterstitial.loadAd(adRequest);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
