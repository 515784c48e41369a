/*
 * Authenticates the host app instance with a remote service and keeps the outcome in the
 * "my_preference" shared preferences, where pref_auth_key is empty before authentication,
 * "Unauthorized" once blocked, and otherwise the server's key. An init call builds a JSON
 * description of the device and app, hashes it with MD5 and compares it with the hash saved after
 * the last successful authentication. A match with a stored key sends a lighter update check,
 * while a mismatch or missing key runs full authentication. Server replies pass through
 * onServerRespondSuccess, which saves ad and auth data, may show alerts, notifies listeners and
 * subscribes to messaging topics.
 */
package lk.bhasha.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.service.DownloadData;
import lk.bhasha.sdk.util.AdManager;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.views.WelcomeNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {
	private static final String SUBSCRIBE_TOPIC_DEVELOPMENT = ".test";
	/**
	 * Static, so it is shared by every AuthManager instance; keyed by name, so setAuthListener
	 * with an existing name replaces the earlier listener, and both notify methods call each
	 * listener synchronously.
	 */
	private static HashMap<String, OnAuthListener> listeners = new HashMap<>();
    private int launcherIconId;

    public void init(Activity activity, int launcherIconId) {
        this.launcherIconId = launcherIconId;
        init(activity);
    }

	public void init(Activity activity) {
        // Reads the token that an earlier init(Context, String) call saved; an empty or "0" token
        // skips the whole flow, so nothing happens until a real token has been stored.
        String iidToken = activity.getSharedPreferences("my_preference", 0)
                .getString("pref_instant_token", "");
        if(!iidToken.equals("") && !iidToken.equals("0"))
		    init(activity, iidToken);
	}

    /**
     * Stores the given instance ID token and authenticates or checks for updates as needed.
	 */
	public void init(Context context, String instantToken) {
		SharedPreferences preferences = context.getSharedPreferences("my_preference", 0);
		String authKey = preferences.getString("pref_auth_key", "");
        // The token is saved before any request so later calls such as authenticate(Context) and
        // init(Activity) rebuild the same parameters.
        preferences.edit().putString("pref_instant_token", instantToken).apply();
		String appDataString = getAuthParams(context, instantToken);
        // Example: if the device's advertising ID changes, the JSON and so its MD5 differ from
        // pref_app_data, and a full authenticate runs even with a stored key; the same hash plus a
        // non-empty key only calls CheckUpdates.
        String md5 = md5(appDataString);
		// A blocked instance never contacts the server from here; it only re-shows the block alert
		// from the stored code, and when offline nothing happens at all.
		if(!authKey.equals("Unauthorized")){
            if (AppHandler.isConnected(context)) {
                if(!checkIfAppDataChanged(context, md5) && !authKey.equals(""))
                    checkUpdates(context, getCheckNotificationParams(context));
                else
                    authenticate(context, appDataString);
            }
		} else {
            showAlertForBlockedApp(context);
		}
	}

    /**
     * Same decision as init(Context, String) but on a new thread and without saving the token,
     * which already came from preferences; getAuthParams waits for the advertising-ID lookup, so
     * this keeps the caller's thread free. Connectivity is checked inside checkUpdates and
     * authenticate instead.
     */
    private void init(final Activity activity, final String iidToken) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = activity.getSharedPreferences("my_preference", 0);
                String authKey = preferences.getString("pref_auth_key", "");
                String appDataString = getAuthParams(activity, iidToken);
                String md5 = md5(appDataString);
                if(!authKey.equals("Unauthorized")){
                    if(!checkIfAppDataChanged(activity, md5) && !authKey.equals(""))
                        checkUpdates(activity, getCheckNotificationParams(activity));
                    else
                        authenticate(activity, appDataString);
                } else {
                    AuthManager.this.showAlertForBlockedApp(activity);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the parameters off the main thread because getAuthParams waits on the advertising-ID
     * task, then starts the request from onPostExecute; used when no key is stored and after a 401
     * from CheckUpdates.
     */
    public void authenticate(final Context context) {
        if (AppHandler.isConnected(context)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return getAuthParams(context);
                }

                @Override
                protected void onPostExecute(String appData) {
                    super.onPostExecute(appData);
                    authenticate(context, appData);
                }
            }.execute();
        }
    }

    /**
     * Returns true only when a key other than "Unauthorized" is stored. With no key it starts
     * authentication in the background yet still returns false, so callers should wait for
     * onAuthSuccess; a blocked key fails listeners and shows the block alert.
     */
    public boolean checkAuth(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("my_preference", 0);
        String authKey = preferences.getString("pref_auth_key", "");
        if(authKey.equals("")) {    //Not authenticated
            if (AppHandler.isConnected(context))
                authenticate(context);
            return false;
        } else if (authKey.equals("Unauthorized")) {    //Blocked
            notifyOnAuthFailed();
            showAlertForBlockedApp(context);
            return false;
        } else {    //Authentication success
            return true;
        }
    }

    /**
     * If the app is authenticated and connected, asks the server for updates.
     * If the app instance is blocked, shows an alert dialog with the reason code.
     * @param context
     */
    public void checkUpdates(Context context) {
        // checkAuth may start authentication or show the block alert as side effects even when no
        // update check is sent.
        if(checkAuth(context) && AppHandler.isConnected(context))
            checkUpdates(context, getCheckNotificationParams(context));
    }

    /**
     * Sends only the reduced parameter set from getCheckNotificationParams; success is handled
     * with changed=false, so the stored key, mode and hash stay as they are.
     */
    private void checkUpdates(final Context context, final String appData) {
        if (AppHandler.isConnected(context)) {
            DownloadDataBuilder builder = new DownloadDataBuilder()
                    .init("https://sdk.example/api/core/2.1/auth/CheckUpdates", 0, "POST")
                    .setRawData(appData);
            DownloadData downloadData = new DownloadData(context, builder);
            downloadData.setOnDownloadListener(AuthManager.class.getSimpleName(), new DownloadData.DownloadListener() {
                @Override
                public void onDownloadSuccess(String response, int requestCode, int code) {
                    onServerRespondSuccess(context, response, code, appData, false);
                }

                @Override
                public void onDownloadFailed(String responseJSON, int requestCode, int code) {
                    // Listeners are failed for every error; a 401 then triggers full
                    // re-authentication, code 0 is ignored silently, and any other code shows an
                    // OK dialog titled "Server Error <code>" with the raw response.
                    notifyOnAuthFailed();
                    if (code == API_CODE_INVALID_AUTHENTICATION) {  //Invalid authentication, need reauthenticate
                        authenticate(context);
                    } else if (code != API_CODE_UNKNOWN) {  // Known error response
                        String message = "Server Error " + code;
                        showAlertDialog(context, message, responseJSON);
                    }
                }
            });
            downloadData.execute();
        }
    }

    public interface OnAuthListener{
        void onAuthSuccess();

        void onAuthFailed();
    }

    public void setAuthListener(String name, OnAuthListener listener){
        listeners.put(name, listener);
    }

    private void notifyOnAuthSuccess() {
        Iterator iter = listeners.keySet().iterator();
        while (iter.hasNext()) {
            listeners.get(iter.next()).onAuthSuccess();
        }
    }

    private void notifyOnAuthFailed() {
        Iterator iter = listeners.keySet().iterator();
        while (iter.hasNext()) {
            listeners.get(iter.next()).onAuthFailed();
        }
    }

    public void removeAuthListener(String name) {
        listeners.remove(name);
    }

    /**
     * Posts the full device parameters; success goes through onServerRespondSuccess with
     * changed=true so the new key and hash are stored.
     */
    private void authenticate(final Context context, final String appData) {
        if (AppHandler.isConnected(context)) {
            DownloadDataBuilder builder = new DownloadDataBuilder()
                    .init("https://sdk.example/api/core/2.1/auth/AppAuthentication", 0, "POST")
                    .setRawData(appData);
            DownloadData downloadData = new DownloadData(context, builder);
            downloadData.setOnDownloadListener(AuthManager.class.getSimpleName(), new DownloadData.DownloadListener() {
                @Override
                public void onDownloadSuccess(String response, int requestCode, int code) {
                    onServerRespondSuccess(context, response, code, appData, true);
                }

                @Override
                public void onDownloadFailed(String responseJSON, int requestCode, int code) {
                    // Only 403, 404 and 400 persist the blocked state; other failures just fail
                    // the listeners and leave pref_auth_key unchanged, so a later init tries
                    // again.
                    notifyOnAuthFailed();
                    if(code == API_CODE_UNAUTHORIZED || code == API_CODE_INVALID_APPLICATION
                            || code == API_CODE_INVALID_ARGUMENTS)
                        onAuthenticationFailed(context, "Unauthorized Version", code);
                }
            });
            downloadData.execute();
        }
    }

    private void onAuthenticationSuccess(Context context, AuthenticationData responseData, int code,
                                         String appData) {
        SharedPreferences.Editor editor = context.getSharedPreferences("my_preference", 0).edit();
        editor.putString("pref_auth_key", responseData.getAuthKey());
        editor.putString("pref_auth_mode", responseData.getAuthMode());
        editor.putInt("pref_auth_code", code);
        editor.apply();

        // The hash is saved only here, after success, so a failed authentication keeps the old
        // hash and the next init authenticates again.
        saveAppDate(context, md5(appData));
    }

    /**
     * changed is true for the authentication path and false for CheckUpdates; only the former
     * stores key, mode and hash, the latter reuses the stored auth mode. The response must hold a
     * "Data" object matching AuthenticationData; on JSONException nothing is saved and no listener
     * is notified.
     */
    private void onServerRespondSuccess(Context context, String response, int code,
                                        String appData, boolean changed) {
        try {
            JSONObject jsonResponse = new JSONObject(response)
                    .getJSONObject("Data");
            Gson gson = new Gson();
            AuthenticationData responseData = gson.fromJson(jsonResponse.toString(),
                    AuthenticationData.class);
            String authMode;
            if(changed) {
                onAuthenticationSuccess(context, responseData, code, appData);
                authMode = responseData.getAuthMode();
            } else {
                authMode = context.getSharedPreferences("my_preference", 0).getString("pref_auth_mode", "");
            }
            new AdManager().saveAdData(context, responseData.getAdData());
            // checkForNewerVersion returns false after it has shown an update alert, so the
            // promotion alert appears only when no newer version exists.
            if(checkForNewerVersion(context, responseData.getAppData().getAppVersion())) {
                new WelcomeNotification().createCustomPromotionAlert(context,
                        responseData.getNotificationData());
            }
            notifyOnAuthSuccess();
            // Development mode also subscribes to the package name with ".test" appended, e.g.
            // a.b.c becomes a.b.c.test; every successful reply subscribes to the plain
            // package-name topic.
            if(authMode.equals("development")){
                Toast.makeText(context, "Development Build", Toast.LENGTH_SHORT).show();
                FirebaseMessaging.getInstance().subscribeToTopic(context.getApplicationContext().getPackageName() + SUBSCRIBE_TOPIC_DEVELOPMENT);
            }
            FirebaseMessaging.getInstance().subscribeToTopic(context.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: server version 12 with installed versionCode 10 shows the update alert and returns
     * false; an equal or lower server version returns true and shows nothing.
     */
    private boolean checkForNewerVersion(Context context, int latestVersion) {
        if (latestVersion > getAppVersion(context)) {
            AuthenticationData.NotificationData updateAlertData = AppHandler
                    .getUpdateAlertDataObject(context);
            new WelcomeNotification().createCustomPromotionAlert(context, updateAlertData, false);    //Newer app version available
            return false;
        }
        return true;
    }

    /**
     * Persists the blocked state so every later init, checkAuth or checkUpdates takes the blocked
     * branch without contacting the server.
     */
    private void onAuthenticationFailed(Context context, String errMsg, int code) {
        SharedPreferences.Editor editor = context.getSharedPreferences("my_preference", 0).edit();
        editor.putString("pref_auth_key", "Unauthorized");
        editor.putInt("pref_auth_code", code);
        editor.apply();
        createAlertForBlockApp(context, errMsg, code);
    }

    /**
     * When authKey is "Unauthorized" it fails listeners, shows the alert for the code saved with
     * the block and returns true; otherwise it returns false with no side effects.
     */
    private boolean isAppBlocked(Context context, String errMsg, String authKey) {
        if(authKey.equals("Unauthorized")) {
            SharedPreferences preferences = context.getSharedPreferences("my_preference", 0);
            int code = preferences.getInt("pref_auth_code", API_CODE_VALID);
            notifyOnAuthFailed();
            createAlertForBlockApp(context, errMsg, code);
            return true;
        }
        return false;
    }

    /**
     * Reads the code saved by onAuthenticationFailed; if none was saved the default 200 matches no
     * case in createAlertForBlockApp, so listeners are failed but no alert appears.
     */
    private void showAlertForBlockedApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("my_preference", 0);
        int code = preferences.getInt("pref_auth_code", API_CODE_VALID);
        String errMsg = "Unauthorized Version";
        notifyOnAuthFailed();
        createAlertForBlockApp(context, errMsg, code);
    }

    /**
     * Only 403, 404 and 400 show the exit alert, each with its own message; any other code does
     * nothing.
     */
    private void createAlertForBlockApp(Context context, String errMsg, int code) {
        switch (code) {
            case API_CODE_UNAUTHORIZED:
                showAppBlockAlert(context, errMsg,
                        "You are using an unauthorized version of this app. Please uninstall this version & get the official version from Google Play Store.");
                break;
            case API_CODE_INVALID_APPLICATION:
                String message = "Unable to authenticate app instance due to invalid package name.";
                showAppBlockAlert(context, errMsg, message);
                break;
            case API_CODE_INVALID_ARGUMENTS:
                message = "Unable to authenticate app instance due to invalid parameters.";
                showAppBlockAlert(context, errMsg, message);
                break;
            default:
                break;
        }
    }

    private static final int API_CODE_VALID = 200;
    /**
     * Written with a leading zero, so it is an octal literal whose value is 0.
     */
    private static final int API_CODE_UNKNOWN = 000;
    private static final int API_CODE_UNAUTHORIZED = 403;
    private static final int API_CODE_INVALID_APPLICATION = 404;
    private static final int API_CODE_INVALID_AUTHENTICATION = 401;
    private static final int API_CODE_INVALID_ARGUMENTS = 400;

    /**
     * Uses the token last saved in preferences, or an empty string if none was ever stored.
     */
    private String getAuthParams(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("my_preference", 0);
        String iidToken = preferences.getString("pref_instant_token", "");
        return getAuthParams(context, iidToken);
    }

    /**
     * Every value set here feeds the MD5 compared in init, so changing or adding a field changes
     * the hash and forces re-authentication on each installed instance. A missing advertising ID
     * is sent as an empty string, and PLATFORM is always "1".
     */
    private String getAuthParams(Context context, String iidToken) {
        AppData appData = new AppData();
        String adId = getAdvertisementId(context);
        if(adId != null)
            appData.setADID(adId);
        else
            appData.setADID("");
        appData.setAPP_VER(String.valueOf(getAppVersion(context)));
        appData.setDEV_MOD(Build.MODEL);
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        appData.setDID(deviceId);
        InstanceID instantID = InstanceID.getInstance(context);
        appData.setIID_TOKEN(iidToken);
        appData.setIID(instantID.getId());
        appData.setPLATFORM(String.valueOf(1));
        appData.setPLATFORM_VER(String.valueOf(Build.VERSION.RELEASE));
        appData.setAPP(context.getApplicationContext().getPackageName());
        return getAppDataString(appData);
    }

    /**
     * Returns versionCode; a missing package is rethrown unchecked, so callers get no fallback
     * value.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get app version: " + e);
        }
    }

    /**
     * Only IID, APP, APP_VER and PLATFORM are set; Gson leaves null fields out by default, so the
     * other keys are absent from the CheckUpdates body.
     */
    private String getCheckNotificationParams(Context context) {
        AppData appData = new AppData();
        appData.setIID(InstanceID.getInstance(context).getId());
        appData.setAPP(context.getApplicationContext().getPackageName());
        appData.setAPP_VER(String.valueOf(getAppVersion(context)));
        appData.setPLATFORM(String.valueOf(1));
        return getAppDataString(appData);
    }

    /**
     * Wraps the object's Gson JSON under an "AppData" key, e.g. {"AppData":{"APP_VER":"10",...}};
     * if the conversion throws JSONException the result is "{}".
     */
    private String getAppDataString(AppData appData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppData", new JSONObject(new Gson().toJson(appData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

	private class AppData {
		/**
		 * Field names are serialized as they stand and become the JSON keys the server receives,
		 * so renaming one changes the request.
		 */
		private String APP_VER, ADID, IID, IID_TOKEN, DID, PLATFORM, PLATFORM_VER, DEV_MOD, APP;

		void setADID(String ADID) {
			this.ADID = ADID;
		}

		void setIID(String IID) {
			this.IID = IID;
		}
		
		void setIID_TOKEN(String IID_TOKEN) {
			this.IID_TOKEN = IID_TOKEN;
		}

		void setDID(String DID) {
			this.DID = DID;
		}

		void setPLATFORM(String PLATFORM) {
			this.PLATFORM = PLATFORM;
		}

		void setPLATFORM_VER(String PLATFORM_VER) {
			this.PLATFORM_VER = PLATFORM_VER;
		}

		void setAPP_VER(String APP_VER) {
			this.APP_VER = APP_VER;
		}
		
		void setDEV_MOD(String DEV_MOD) {
			this.DEV_MOD = DEV_MOD;
		}
		
		void setAPP(String APP) {
			this.APP = APP;
		}
	}

    /**
     * Runs the lookup on the thread pool and waits with get(), so the calling thread blocks until
     * it ends. Returns null when the info could not be fetched or getId throws, and an empty
     * string if the wait is interrupted or fails.
     */
    private String getAdvertisementId(final Context context) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (IOException | GooglePlayServicesNotAvailableException
                        | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                String id = null;
                if(adInfo != null) {
                    try {
                        id = adInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                return id;
            }

            @Override
            protected void onPostExecute(String s) {
            }
        };
        try {
            return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Stores the hash of the parameters last accepted by the server, for checkIfAppDataChanged to
     * compare against.
     */
    private void saveAppDate(Context context, String md5) {
        context.getSharedPreferences("my_preference", 0).edit().putString("pref_app_data", md5).apply();
    }

    /**
     * With nothing saved the stored value is empty, which never equals a 32-character hash, so the
     * first run always authenticates.
     */
    private boolean checkIfAppDataChanged(Context context, String newMd5) {
        SharedPreferences preferences = context.getSharedPreferences("my_preference", 0);
        String md5 = preferences.getString("pref_app_data", "");
        return !md5.equals(newMd5);
    }

    /**
     * Lowercase hex of the MD5 of the input's default-charset bytes; each byte is masked to 0..255
     * and padded to two digits, e.g. -1 gives "ff" and 10 gives "a" padded to "0a", so the result
     * has 32 characters, or is empty if MD5 is unavailable.
     */
    private static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (final byte aDigest : digest) {
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2) h = "0" + h;
                sb.append(h);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static final int LONG_DELAY = 3500; // 3.5 seconds

    /**
     * An Activity gets a non-cancelable dialog whose EXIT button ends the process; an exception
     * while posting it, or a non-Activity context, shows a toast and ends the process after
     * LONG_DELAY milliseconds.
     */
    private void showAppBlockAlert(final Context context, final String title, final String message) {
        if (context instanceof Activity) {
            try {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                };
                showAlertDialog(context, title, message, "EXIT", clickListener);
            } catch (Exception e) {
                Toast.makeText(context, title,
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, LONG_DELAY);
            }
        } else {
            Toast.makeText(context, title,
                    Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(0);
                }
            }, LONG_DELAY);
        }
    }

    /**
     * Informational dialog whose OK only dismisses it; a non-Activity context shows nothing.
     */
    private void showAlertDialog(final Context context, final String title, final String message) {
        if (context instanceof Activity) {
            try {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                showAlertDialog(context, title, message, "OK", clickListener);
            } catch (Exception e) {
                Toast.makeText(context, title,
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Casts to Activity, so callers check instanceof first; the dialog is built inside
     * runOnUiThread because callers such as the thread in init(Activity, String) run off the UI
     * thread.
     */
    private void showAlertDialog(final Context context, final String title, final String message,
                                 final String btnMessage, final DialogInterface.OnClickListener clickListener) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(btnMessage, clickListener);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }
}
