/*
 * Static helpers shared by the app: network checks, object files in app storage, styled snackbars
 * and toasts, and API-level switches for drawables and colours. It also holds read and write pairs
 * for flags, the locale and the theme in the dina_preferences file. setLocale both changes the
 * resources' locale and saves its code, so getSavedLocaleFromSharedPreference returns it later. No
 * method keeps state between calls.
 */
package lk.bhasha.dina.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lk.bhasha.dina.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;

public class AppHandler {

    /*check network connection */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // True only if some network of type WIFI or MOBILE reports connected; other types are
        // ignored, and an empty array gives false.
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    wifiAvailable = true;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    mobileAvailable = true;
                }
        }
        return wifiAvailable || mobileAvailable;
    }

    /*write object to file */
    public static boolean writeOnFile(Context context, String fileName, Object object) {
        if (context != null) {
            try {
                // MODE_PRIVATE without append replaces an existing file of that name.
                FileOutputStream outFile = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                ObjectOutputStream out = new ObjectOutputStream(outFile);
                // The object must be Serializable; otherwise writeObject throws
                // NotSerializableException, an IOException, and false is returned.
                out.writeObject(object);
                out.close();
                outFile.close();
                return true;
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /*read object from file */
    public static Object readFromFile(Context context, String fileName) {
        // Null is returned for a null context, a missing file or any read failure, so callers
        // cannot tell these from a stored null; the result must be cast.
        Object object = null;
        if (context != null) {
            try {
                FileInputStream inFile = context.openFileInput(fileName);
                ObjectInputStream in = new ObjectInputStream(inFile);
                object = in.readObject();
                in.close();
                inFile.close();
            } catch (IOException | ClassNotFoundException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public static Snackbar showSnackBar(View view, String message, int duration) {
        // The message passes through SettRenderingEngine.getSettString and the text view gets
        // SettUtil's custom font; the shown snackbar is returned so the caller can dismiss it.
        Snackbar snackbar = Snackbar.make(view, new SettRenderingEngine(view.getContext()).getSettString(message), duration);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTypeface(SettUtil.getCustomFont(textView.getContext()));
        snackbar.show();
        return snackbar;
    }

    public static void showToast(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, new SettRenderingEngine(context).getSettString(message), duration);
        // Restyling takes the toast's view as a LinearLayout whose first child is the text.
        LinearLayout layout = (LinearLayout) toast.getView();
        TextView v = (TextView) layout.getChildAt(0);
        v.setTypeface(SettUtil.getCustomFont(context));
        toast.show();
    }

    public static Drawable getDrawable(Context context, int image) {
        // From API 21 the overload that takes a theme is used, with no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(image, null);
        }
        return context.getResources().getDrawable(image);
    }

    public static SimpleDateFormat getSimpleDateFormatter() {
        // A new instance per call means callers never share one, as SimpleDateFormat is not
        // thread-safe; day 5 of month 3 formats as 05-03 followed by the four-digit year, in the
        // default locale.
        return new SimpleDateFormat("dd-MM-yyyy");
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int color) {
        // Context.getColor exists only from API 23; older levels use the deprecated Resources
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    public static Point getDisplayMetricsInPointObject(Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point point = new Point();
        // Size in pixels as reported by Display.getSize.
        display.getSize(point);
        return point;
    }

    public static String readRawTextFile(Context ctx) {
        InputStream inputStream = ctx.getResources().openRawResource(R.raw.holiday);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder text = new StringBuilder();
        String line;
        try {
            // Only the first line of the holiday raw file is read; an empty file or an IOException
            // yields an empty string.
            line = reader.readLine();
            if (line != null) {
                text.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    public static boolean isServerDataSaved(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE);
        // False until saveServerDataStatusOnSP stores true.
        return preferences.getBoolean("server_data_loaded", false);
    }

    public static void saveServerDataStatusOnSP(Context context, boolean status) {
        // Paired with isServerDataSaved; apply writes asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("server_data_loaded", status);
        editor.apply();
    }

    public static void setBackgroundDrawable(TextView view, int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground exists from API 16; earlier levels use the deprecated call.
            view.setBackground(getDrawable(view.getContext(), drawable));
        } else {
            view.setBackgroundDrawable(getDrawable(view.getContext(), drawable));
        }
    }

    public static String getSavedLocaleFromSharedPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE);
        // Defaults to "si" when setLocale has never saved a code.
        return preferences.getString("locale", "si");
    }

    public static void setLocale(Context context, String language) {
        Locale myLocale = new Locale(language);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The configuration is changed in place and applied to this context's resources, and then
        // the code is saved under "locale".
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        saveLocaleInSharedPreference(context, language);
    }

    private static void saveLocaleInSharedPreference(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("locale", language);
        editor.apply();
    }

    public static void saveFirstTimeLoadStatus(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("first_time_load", false);
        editor.apply();
    }

    public static boolean getFirstTimeLoadStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE);
        // True until saveFirstTimeLoadStatus writes false; nothing here sets it back.
        return preferences.getBoolean("first_time_load", true);
    }

    public static void resetLocale(Context context, String language) {
        // Acts only for "si"; any other code leaves the locale unchanged.
        if (language.equals("si")) setLocale(context, "si");
    }

    public static void setAppTheme(int theme, Context context) {
        // 1 selects AppTheme and any other value selects the dark theme; Context.setTheme must run
        // before views are inflated to take effect.
        if (theme == 1) {
            context.setTheme(R.style.AppTheme);
        } else {
            context.setTheme(R.style.AppThemeDark);
        }
    }

    public static int getThemeOfApp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("dina_preferences", Context.MODE_PRIVATE);
        // Read as an int, default 1, from the same key PreferenceFragment writes.
        return preferences.getInt(context.getResources().getString(R.string.theme_of_app), 1);
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels only alarms matching this PendingIntent; a null service is skipped.
        if(alarmManager != null) alarmManager.cancel(pendingIntent);
    }

}
