/*
 * Base activity that applies the stored default language as its locale and, when launched from a
 * notification, reports the click to the server.
 */
package lk.bhasha.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import lk.bhasha.sdk.util.BhashaNotificationManager;
import lk.bhasha.sdk.util.ContextWrapper;

public class BhashaActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        sendStatsForNotification(bundle);
    }

    private void sendStatsForNotification(Bundle bundle) {
        // Only intents carrying "notification_push_id" are reported; the id is read with getInt,
        // so an extra of another type reads as 0.
        if (bundle != null && bundle.containsKey("notification_push_id")) {
            BhashaNotificationManager bhashaNotificationManager = new BhashaNotificationManager();
            bhashaNotificationManager.sendClickAcknowledgementToServer(this, bundle.getInt("notification_push_id"));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Locale newLocale = null;
        // Runs before onCreate so resources load in the chosen locale; with no saved preference
        // getDefaultLanguage returns sinhala, giving "si", and english maps to "en".
        if (SettRenderingEngine.getDefaultLanguage(base) == SettRenderingEngine.Language.sinhala)
            newLocale = new Locale("si");
        else if (SettRenderingEngine.getDefaultLanguage(base) == SettRenderingEngine.Language.tamil)
            newLocale = new Locale("ta");
        else
            newLocale = new Locale("en");
        super.attachBaseContext(ContextWrapper.wrap(base, newLocale));
    }
}
