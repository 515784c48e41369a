package lk.bhasha.sdk.util;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

/**
 * Keeps the ad slots that the SDK server allows, as a JSON array of slot IDs in the
 * "my_preference" shared preferences under "pref_ad_data".
 */
public class AdManager {

    public void saveAdData(Context context, List<Integer> adData) {
        context.getSharedPreferences("my_preference", Context.MODE_PRIVATE)
                .edit()
                .putString("pref_ad_data", adData != null ? new Gson().toJson(adData) : "")
                .apply();
    }

    /**
     * True when the saved ad data holds adId. Nothing saved means no ads.
     */
    public boolean isShowAd(Context context, int adId) {
        String adData = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE)
                .getString("pref_ad_data", "");
        if (adData.equals(""))
            return false;
        for (int id : new Gson().fromJson(adData, int[].class)) {
            if (id == adId)
                return true;
        }
        return false;
    }
}
