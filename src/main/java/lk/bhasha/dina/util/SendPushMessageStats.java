package lk.bhasha.dina.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.TimeZone;

import lk.bhasha.dina.configs.AppConfig;
import lk.bhasha.dina.configs.Constants;
import lk.bhasha.sdk.service.DownloadData;

/**
 * Posts the statistics of one push message, execute(pushId), to AppConfig.SEND_PUSH_MSG_STATS
 * off the main thread. The result is the server's HTTP code, or 0 when no answer came.
 */
public class SendPushMessageStats extends AsyncTask<String, Void, Integer> {

    private static final String TAG = SendPushMessageStats.class.getSimpleName();
    private Context context;
    private String responseType;

    public SendPushMessageStats(Context context, String responseType) {
        this.context = context.getApplicationContext();
        this.responseType = responseType;
    }

    @Override
    protected Integer doInBackground(String... pushIds) {
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.JSON_PARAM_DEVICE_ID, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put(Constants.JSON_PARAM_IP, getIpAddress());
            params.put(Constants.JSON_PARAM_PACKAGE, context.getPackageName());
            params.put(Constants.JSON_PARAM_PLATFORM, AppConfig.ANDROID_PLATFORM);
            params.put(Constants.JSON_PARAM_PLATFORM_VERSION, Build.VERSION.RELEASE);
            params.put(Constants.JSON_PARAM_DEVICE_MODEL, Build.MODEL);
            params.put(Constants.JSON_PARAM_APP_VERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            params.put(Constants.JSON_PARAM_TIME_ZONE, TimeZone.getDefault().getID());
            params.put(Constants.JSON_PARAM_PUSH_ID, pushIds[0]);
            params.put(Constants.JSON_PARAM_RESPONSE_TYPE, responseType);

            HttpURLConnection connection = (HttpURLConnection) new URL(DownloadData.toServer(AppConfig.SEND_PUSH_MSG_STATS)).openConnection();
            connection.setRequestMethod(Constants.POST_METHOD);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Push message stats not sent", e);
            return 0;
        }
    }

    private static String getIpAddress() throws IOException {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return Constants.EMPTY_STRING;
    }
}
