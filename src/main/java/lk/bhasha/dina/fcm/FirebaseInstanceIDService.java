/*
 * Reacts to Firebase token refreshes by fetching the current registration token and passing it,
 * with this service as context, to AuthManager.init. Helpers here can also store the token in the
 * app's private preference file and subscribe the device to a global topic and a package-named
 * topic.
 */
package lk.bhasha.dina.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import lk.bhasha.dina.configs.Constants;
import lk.bhasha.sdk.AuthManager;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = FirebaseInstanceIDService.class.getSimpleName();
    private static final String GLOBAL_TOPIC = "global";

    @Override
    public void onTokenRefresh() {
        // Called after a refresh, so the token returned here is the new one.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");
        AuthManager authManager = new AuthManager();
        authManager.init(this,fcmToken);
    }

    private void saveFcmTokenInSharedPreference(String fcmToken, String versionCode) {
        SharedPreferences sp = getSharedPreferences(Constants.SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Constants.SP_FCM_TOKEN, fcmToken);
        // The value stored under the instance id key is the versionCode argument.
        editor.putString(Constants.SP_INSTANCE_ID, versionCode);
        // apply writes to disk in the background and returns at once, unlike commit.
        editor.apply();
    }

    private void subscribeUserForTopics() {
        // subscribeToTopic returns before the server confirms the subscription.
        FirebaseMessaging.getInstance().subscribeToTopic(GLOBAL_TOPIC);
        FirebaseMessaging.getInstance().subscribeToTopic("lk.bhasha.dina");
    }
}
