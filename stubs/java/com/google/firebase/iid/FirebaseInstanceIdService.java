// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (push service, served in no
// version): a Service that, when created with no token yet, makes one and calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (FirebaseInstanceId.getInstance().makeTokenIfNone(this))
            onTokenRefresh();
    }

    /**
     * Called when a token has been made. Subclasses override it.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
