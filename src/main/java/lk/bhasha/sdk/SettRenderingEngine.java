package lk.bhasha.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

import lk.bhasha.sdk.util.UnicodeMapping;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * <p>
 * This library is used for SETT (Sinhala and Tamil Engine) rendering.
 * On Android versions below API 21, <b>getSettString()</b> converts unicode text into a SETT string
 * which you can assign into a <b>android.widget.TextView</b>, and <b>getReverseSettString()</b>
 * converts a SETT string back into unicode.
 * On API 21 and above both methods return the given text unchanged.
 * </p>
 * <p>
 * <i><b>Ex:-</b></i>
 * <pre>
 * SettRenderingEngine sr = new SettRenderingEngine(getApplicationContext());
 * TextView.setText(sr.getSettString(unicodeText));
 * String unicodeString = sr.getReverseSettString(EditText.getText().toString());
 * </pre>
 * </p>
 */
public class SettRenderingEngine {
	
	/**
	 * Stays "Default.dat" when the package is not licensed. Otherwise it holds the asset path
	 * chosen by getFontName.
	 */
	public String SINHALATAMIL = "Default.dat";
    public final Context context;
	
	/**
	 * @param context - Pass your <b>Application Context</b> into here.
	 *                  You can take this by using getApplicationContext() method inside of your activity.
	 */
	public SettRenderingEngine(Context context) {
		this.context = context;
        try {
            String fontPath = getFontName(context);
            if (fontPath != null) {
                SINHALATAMIL = fontPath;
            } else {
                showError(this.context.getPackageName());
            }
        } catch (Exception e) {
            // Any failure during setup falls back to the SETT data file path.
            SINHALATAMIL = "fonts/BhashaSETTSinhalaTamil.dat";
            e.printStackTrace();
        }
	}

    /**
     * Only packages starting with "lk.bhasha." get a font. That is the .ttf on API 21+ and the
     * SETT .dat below it; all other packages get null.
     */
    public static String getFontName(Context context) {
        if (context.getPackageName().startsWith("lk.bhasha.")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return "fonts/bindumathi.ttf";
            else return "fonts/BhashaSETTSinhalaTamil.dat";
        } else
            return null;
    }

    public static void setDefaultLanguage(Context context, Language language) {
        SharedPreferences.Editor editor = context.getSharedPreferences("my_preference", 0).edit();
        // The enum constant name is stored. Renaming a Language constant makes existing stored
        // values fail valueOf.
        editor.putString("pref_default_language", language.name()).apply();
    }

    public static Language getDefaultLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("my_preference", 0);
        // The stored string must be an exact Language name, or valueOf throws
        // IllegalArgumentException.
        return Language.valueOf(preferences.getString("pref_default_language", Language.sinhala.name()));
    }

	public String getSettString(String englishString) {
		// On API 21+ the text is returned before the license check, so the license dialog never
		// appears there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return englishString;
        if (context.getPackageName().startsWith("lk.bhasha.")) {
            return UnicodeMapping.getSettString(englishString);
        } else {
            showError(context.getPackageName());
            return englishString;
        }
	}

	public String getReverseSettString(String sinhalaString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return sinhalaString;
        if (context.getPackageName().startsWith("lk.bhasha.")) {
            return UnicodeMapping.getReverseSettString(sinhalaString);
        } else {
            showError(context.getPackageName());
            return sinhalaString;
        }
	}

    @Override
	protected void finalize() throws Throwable {
		super.finalize();
		
	}

    /**
     * Shows an AlertDialog, so the context must be able to host a dialog.
     */
    private void showError(String packageName) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("No license for SETT Rendering!");

        // Setting Dialog Message
        alertDialog.setMessage("Sorry! This app (" + packageName + ") does not have a valid license to use SETT Rendering SDK.\n\n" +
                "Please contact support@sdk.example to get a license.\n");

        alertDialog.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * The dialog is not cancelable; it closes only through its OK button.
     */
    public static Dialog createDialog(Context context, String details) {
        TextViewPlus textViewPlus = new TextViewPlus(context);
        textViewPlus.setText(details);
        textViewPlus.setTextSize(16);
        textViewPlus.setPadding(25, 40, 25, 40);
        AlertDialog.Builder clsBuilder = new AlertDialog.Builder(context);
        clsBuilder.setCancelable(false).
                setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        clsBuilder.setView(textViewPlus);
        return clsBuilder.create();
    }

    public enum Language {
        english,
        sinhala,
        tamil
    }
}
