// Stand-in for Firebase Instance ID's FirebaseInstanceId (push service, not served here): hands out
// the token that FirebaseInstanceIdService made on this device and kept in its own preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "stand_in_firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;
    private Context context;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /**
     * The kept token, or null while none has been made yet.
     */
    public String getToken() {
        if (context == null)
            return null;
        return preferences(context).getString(KEY_TOKEN, null);
    }

    /**
     * Makes and keeps a random token if there is none yet. Returns true when a token was made.
     */
    synchronized boolean makeTokenIfNone(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences preferences = preferences(this.context);
        if (preferences.getString(KEY_TOKEN, null) != null)
            return false;
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        preferences.edit().putString(KEY_TOKEN, token).commit();
        return true;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
