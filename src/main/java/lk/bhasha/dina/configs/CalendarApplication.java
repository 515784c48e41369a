package lk.bhasha.dina.configs;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import lk.bhasha.dina.interfaces.CalendarService;
import lk.bhasha.dina.models.Holiday;
import lk.bhasha.dina.models.HolidayList;
import lk.bhasha.dina.util.AppHandler;
import lk.bhasha.sdk.service.DownloadData;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the holidays as 12 month lists: the server's saved copy when there is one, else the
 * bundled raw/holiday file. When the network is up, the calendar server's list replaces them and
 * is saved for the next start.
 */
public class CalendarApplication extends Application {

    private static final String TAG = CalendarApplication.class.getSimpleName();
    private ArrayList<ArrayList<Holiday>> mainHolidayList;

    @Override
    public void onCreate() {
        super.onCreate();
        AppHandler.setLocale(this, AppHandler.getSavedLocaleFromSharedPreference(this));
        loadHolidays();
        if (AppHandler.isNetworkAvailable(this)) {
            loadHolidaysFromServer();
        }
    }

    @SuppressWarnings("unchecked")
    private void loadHolidays() {
        if (AppHandler.isServerDataSaved(this)) {
            mainHolidayList = (ArrayList<ArrayList<Holiday>>) AppHandler.readFromFile(this, Constants.FILE_HOLIDAY_LIST);
        }
        if (mainHolidayList == null) {
            mainHolidayList = new Gson().fromJson(AppHandler.readRawTextFile(this), HolidayList.class).getHolidays();
        }
    }

    private void loadHolidaysFromServer() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DownloadData.toServer(AppConfig.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(CalendarService.class).getHolidays(AppConfig.KEY).enqueue(new Callback<HolidayList>() {
            @Override
            public void onResponse(Call<HolidayList> call, Response<HolidayList> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getHolidays() != null) {
                    mainHolidayList = response.body().getHolidays();
                    if (AppHandler.writeOnFile(CalendarApplication.this, Constants.FILE_HOLIDAY_LIST, mainHolidayList)) {
                        AppHandler.saveServerDataStatusOnSP(CalendarApplication.this, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<HolidayList> call, Throwable t) {
                Log.e(TAG, "Holidays not loaded from the server", t);
            }
        });
    }

    public ArrayList<ArrayList<Holiday>> getMainHolidayList() {
        return mainHolidayList;
    }
}
