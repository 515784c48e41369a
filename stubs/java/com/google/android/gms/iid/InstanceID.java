// Stand-in for Google Play services' InstanceID (not served here): an id made once per install
// and kept in preferences of its own.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The first getId call makes and stores a random id, and later calls, under one class-wide lock,
 * read the same id back.
 */
public class InstanceID {

    private static final String PREFERENCES = "stand_in_gms_iid";
    private static final String KEY_ID = "id";
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                byte[] bytes = new byte[8];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                preferences.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }
}
