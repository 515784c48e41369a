/*
 * Collects static helpers for the support SDK: request headers, connectivity checks, rendering
 * text into a transparent bitmap, resource and color lookups, image loading, the update-alert
 * payload, and the support-chat flow. The chat flow runs sendNewMessage, then createChatObject and
 * saveChat (saved locally only for a non-zero notification id), then createAppData and
 * sendToBackend, which posts JSON through DownloadData. Chat history is kept as one serialized
 * List in the app's files directory, and saveChat rewrites it through readChatHistory. Two static
 * fields are shared across calls: the ImageLoader singleton and a lazily built SettRenderingEngine
 * used by the getString overloads below Lollipop.
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lk.bhasha.sdk.AuthManager;
import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.DownloadData;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AppHandler {

    /**
     * Values for the gravity argument of drawText; any value other than ALIGNMENT_CENTER gives a
     * fixed 32dp bitmap height.
     */
    public static final int ALIGNMENT_CENTER = 0, ALIGNMENT_TOP = 1, ALIGNMENT_BOTTOM = 2;
    /**
     * Fixed id given to every update-alert NotificationData, so repeated alerts share one id.
     */
    private static final int UPDATE_ALERT_ID = 1005;
    /**
     * Shared ImageLoader singleton; getImageBitmap initializes it on first use if no one else has.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created on the first getString call below Lollipop and reused afterwards; other methods
     * build their own engine per call.
     */
    private static SettRenderingEngine settRenderingEngine;
    /**
     * Resource type names passed to Resources.getIdentifier when looking up resources by name in
     * the host app's package.
     */
    private static final String COLOR_RESOURCE = "color";
    private static final String DRAWABLE_RESOURCE = "drawable";
    private static final String MIPMAP_RESOURCE = "mipmap";
    private static final String STRING_RESOURCE = "string";

    //region Headers

    /**
     * Creates a HashMap with required headers for HTTP connections
     *
     * @param context Application Context
     * @return Headers in HashMap
     */
    public static HashMap<String, String> getHeaders(Context context) {
        // The auth key comes from the "my_preference" file under "pref_auth_key" and is sent as an
        // empty string if it was never stored.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("api-key", "YOUR_API_KEY");
        SharedPreferences sharedPreferences = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        headers.put("auth-key", sharedPreferences.getString("pref_auth_key", ""));
        return headers;
    }
    //endregion

    //region Network
    // This method checks for Network Connection
    public static boolean isConnected(Context ctx) {
        // Returns true when any known network is CONNECTED, not only the default one; a null
        // ConnectivityManager yields false.
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return isConnectedLollipop(cm);
        else
            return isConnectedPreLollipop(cm);
    }

    // Checks the Network state for API below 21
    // Requires ACCESS_NETWORK_STATE permission
    private static boolean isConnectedPreLollipop(ConnectivityManager cm) {
        // Scans every NetworkInfo and stops at the first CONNECTED one; a null array means no
        // networks and returns false.
        if (cm != null) {
            NetworkInfo[] activeNetwork = cm.getAllNetworkInfo();
            if (activeNetwork != null) {
                for (NetworkInfo ni : activeNetwork) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Checks the Network state for Lollipop or above
    // Requires ACCESS_NETWORK_STATE permission
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isConnectedLollipop(ConnectivityManager cm) {
        // On API 21+ each Network is resolved to its NetworkInfo, which can be null for a network
        // that has just gone away, hence the null check.
        if (cm != null) {
            Network[] activeNetwork = cm.getAllNetworks();
            if (activeNetwork != null) {
                for (Network ni : activeNetwork) {
                    NetworkInfo info = cm.getNetworkInfo(ni);
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    //endregion

    //region Text
    public static Bitmap drawText(Context context, String text, int fontSize, boolean bold, int gravity) {
        // Text is converted by a fresh SettRenderingEngine, wrapped to the full screen width, and
        // drawn line by line. For center gravity, the height is (textSize + textSize/3) per line:
        // a 30px size with 2 lines gives (30 + 10) * 2 = 80px.
        if (text == null)
            text = "";
        SettRenderingEngine srEngine = new SettRenderingEngine(context);
        text = srEngine.getSettString(text);
        int width = getWidth(context);
        TextPaint textPaint = getCustomTextPaint(context, bold, fontSize);
        ArrayList<String> textLineArray = getTextLineArray(textPaint, text, width);
        float baseline = textPaint.getTextSize();
        double height = (baseline + baseline / 3) * textLineArray.size();
        // Top and bottom gravity use a fixed 32dp height whatever the line count, e.g. 64px at
        // density 2.
        if (gravity != ALIGNMENT_CENTER) {
            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
        }
        //Minimum required size for bitmap
        if (width == 0) width = 1;
        // Bitmap.createBitmap rejects zero dimensions, so empty text or a zero width is clamped to
        // 1px.
        if (height == 0) height = 1;
        Bitmap bitmap = Bitmap.createBitmap(width, (int) Math.round(height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        float textOffset = baseline;
        // For bottom gravity the first baseline sits one sixth above the bottom edge: with a 64px
        // height, 64 - 64/6 ≈ 53.3px.
        if (gravity == ALIGNMENT_BOTTOM)
            textOffset = (float) (height - height / 6);
        Rect r = new Rect();
        int prevHeight = 0;
        for (String line : textLineArray) {
            canvas.drawText(line, 0, textOffset + prevHeight, textPaint);
            textPaint.getTextBounds(line, 0, line.length(), r);
            // Lines after the first are advanced by the measured bounds of the previous line plus
            // a third of it, not by the paint's text size.
            prevHeight += r.height() + r.height() / 3;
        }
        return bitmap;
    }

    /**
     * Build a paint object for drawing text on bitmap
     *
     * @param context     Application Context
     * @param isBold      True if text should bo bold
     * @param defFontSize Default Font size
     * @return TextPaint Object for drawText() method
     */
    private static TextPaint getCustomTextPaint(Context context, boolean isBold, float defFontSize) {
        // A null typeface from a failed font load still works here, because both Typeface.create
        // and setTypeface treat null as the default font.
        Typeface tf = getCustomFont(context);
        TextPaint textPaint = new TextPaint();
        if (isBold)
            textPaint.setTypeface(Typeface.create(tf, Typeface.BOLD));
        else
            textPaint.setTypeface(tf);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        // Default Notification Title color for text
        textPaint.setColor(extractColors(context));
        textPaint.setTextSize(getDefaultTextSize(context, defFontSize));
        textPaint.setAntiAlias(true);
        return textPaint;
    }

    /**
     * Inflates a throwaway TextView, applies the Material notification-title appearance and reads
     * its default text color; used only as a fallback by extractColors on API 23+.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static int getDefaultTextColor(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflate.inflate(R.layout.dummy_textview, null);
        //noinspection ResourceType
        textView.setTextAppearance(android.R.style.TextAppearance_Material_Notification_Title);
        int defaultTitleColor = context.getResources().getColor(R.color.NotificationTitle);

        if (textView != null)
            return textView.getTextColors().getDefaultColor();
        else
            return defaultTitleColor;
    }

    /**
     * Searches depth-first for the TextView whose text is "Sample Title", the title set in
     * extractColors. When it meets a nested ViewGroup, it returns that subtree's result at once,
     * so siblings after it are not searched.
     */
    private static int recurseGroup(Context context, ViewGroup gp) {

        int defaultTitleColor = R.color.news_description_font_colour;
        final int count = gp.getChildCount();
        for (int i = 0; i < count; i++) {
            Log.d("Test", "Some other View" + gp.getChildAt(i).toString());
            if (gp.getChildAt(i) instanceof TextView) {
                TextView child = (TextView) gp.getChildAt(i);
                // The title view is identified by its text rather than by its id
                if (("Sample Title").equals(child.getText().toString())) {
                    return child.getTextColors().getDefaultColor();
                }
            } else if (gp.getChildAt(i) instanceof ViewGroup) {
                return recurseGroup(context, (ViewGroup) gp.getChildAt(i));
            }
        }
        return defaultTitleColor;
    }

    /**
     * Builds a sample notification, applies its contentView to a scratch LinearLayout, and takes
     * the color of the android.R.id.title view. If any step throws, the color comes from
     * getDefaultTextColor on API 23+ or from primary_text_dark on older versions.
     */
    private static int extractColors(Context context) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, context.getApplicationContext().getPackageName())
                        .setContentTitle("Sample Title")
                        .setContentText("Sample message")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        int defaultColor;
        try {
            LinearLayout lay;
            lay = new LinearLayout(context);
            ViewGroup localView = (ViewGroup) builder.build().contentView.apply(context, lay);
            defaultColor = ((TextView) localView.findViewById(android.R.id.title)).getTextColors().getDefaultColor();
            // The scratch layout is emptied once the color has been read, since only the color is
            // kept.
            lay.removeAllViews();

        } catch (Exception ignore) {
            ignore.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                defaultColor = getDefaultTextColor(context);
            else {
                defaultColor = getColor(context, android.R.color.primary_text_dark);
            }
        }
        return defaultColor;
    }

    /**
     * Scales the requested size by the dummy TextView's pixel size relative to 14. A 28px view
     * (14sp at density 2) with defFontSize 16 gives 28 / 14 * 16 = 32px.
     */
    private static float getDefaultTextSize(Context context, float defFontSize) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflate.inflate(R.layout.dummy_textview, null);
        if (textView != null)
            return ((textView.getTextSize() / 14) * defFontSize);
        else
            return defFontSize;
    }

    /**
     * Picks Context.getColor on API 23+ and the deprecated Resources.getColor below; both take a
     * color resource id, not a color value.
     */
    public static int getColor(Context context, int color_id) {
        int colour;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            colour = context.getColor(color_id);
        else
            //noinspection deprecation
            colour = context.getResources().getColor(color_id);
        return colour;
    }

    private static String getResourceString(Context context, @StringRes int string_id) {
        String text_string;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            text_string = context.getString(string_id);
        else
            //noinspection deprecation
            text_string = context.getResources().getString(string_id);
        return text_string;
    }
    //endregion

    //region Get string

    public static String getString(Context context, String text_string) {
        // Text goes through the SettRenderingEngine only below Lollipop; on 21+ it is returned
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (settRenderingEngine == null)
                settRenderingEngine = new SettRenderingEngine(context);
            return settRenderingEngine.getSettString(text_string);
        } else
            return text_string;
    }

    /**
     * Same version split as the String overload, but the text is first loaded from the string
     * resource.
     */
    public static String getString(Context context, @StringRes int string_id) {
        String text_string;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (settRenderingEngine == null)
                settRenderingEngine = new SettRenderingEngine(context);
            text_string = getResourceString(context, string_id);
            return settRenderingEngine.getSettString(text_string);
        } else {
            text_string = getResourceString(context, string_id);
        }
        return text_string;
    }
    //endregion

    public static Drawable getDrawable(Context context, @DrawableRes int drawable_id) {
        Drawable text_drawable;
        // The themed getDrawable overload is used on API 21+, so theme attributes in the drawable
        // resolve.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            text_drawable = context.getResources().getDrawable(drawable_id, context.getTheme());
        else
            //noinspection deprecation
            text_drawable = context.getResources().getDrawable(drawable_id);
        return text_drawable;
    }

    /**
     * Splits text into lines no wider than width, breaking at the last space in the fitted part
     * plus one look-ahead character. For "hello world" with 8 characters fitting, the break is 8,
     * the window is "hello wor", the space at 5 gives "hello", and the space is skipped, leaving
     * "world". "world" then fits whole, since breakText returns its full length 5, and it becomes
     * the last line.
     */
    private static ArrayList<String> getTextLineArray(Paint textPaint, String text, int width) {
        int start;
        int end;
        ArrayList<String> array = new ArrayList<>();

        while (!text.isEmpty()) {
            start = 0;
            end = textPaint.breakText(text, true, width, null);

            // Look one character past the break for a space
            int lookAhead = end + 1;
            // Near the end of the text there is no character past the break, so the window stops
            // at the break.
            if (lookAhead > text.length()) {
                lookAhead = end;
            }

            String word = text.substring(start, lookAhead);
            int lastIndexOf = word.lastIndexOf(" ");
            // A space at index 0 is ignored, and so is any space when the whole remainder already
            // fits, so the last line is never split again.
            if (lastIndexOf != -1 && lastIndexOf != 0 && text.length() != end) {
                end = lastIndexOf;
            }
            word = text.substring(start, end);
            array.add(word);
            // Skip the character at the break point
            if (end + 1 <= text.length()) {
                end++;
            }
            text = text.substring(end);
        }
        return array;
    }

    // Display.getSize(Point) is introduced in API 13, getWidth() is deprecated in API 13
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static int getWidthInNewVersions(Display display) {
        // Display.getSize fills the point with the usable size in pixels, and only the x value is
        // returned.
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Returns the width of the device OS Compatible way
     *
     * @param context Application context
     * @return Width of the device's screen
     */
    public static int getWidth(Context context) {
        // Versions above HONEYCOMB go through getSize; older ones use the deprecated
        // Display.getWidth.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("ConstantConditions") Display display = wm.getDefaultDisplay();
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB ? getWidthInNewVersions(display) : display.getWidth();
    }

    //region Font
    private static Typeface getCustomFont(Context context) {
        // The asset path comes from SettRenderingEngine; any load failure is logged and null is
        // returned, which text drawing treats as the default font.
        String font = SettRenderingEngine.getFontName(context);
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);
        } catch (Exception e) {
            Log.e("Notification", "Could not get typeface: ", e);
        }
        return tf;
    }
    //endregion

    //region Image
    /**
     * This will return download the image URL using UIL and returns a bitmap
     * If it fails default image will be returned
     *
     * @param url encoded image URL
     * @return <b>Bitmap</b> of the given image <b>URL</b>
     */

    public static Bitmap getImageBitmap(Context context, String url) {
        // On a decode failure, including a null url, the url is kept as passed and still given to
        // the loader.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }
        // Default image if something goes wrong
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap icon;
        try {
            // The loader is configured on first use only: weak memory cache, 10 threads, one
            // cached size per image.
            if (!imageLoader.isInited()) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .memoryCache(new WeakMemoryCache())
                        .threadPoolSize(10)
                        .denyCacheImageMultipleSizesInMemory()
                        .imageDownloader(new BaseImageDownloader(context))
                        .build();
                imageLoader.init(config);
            }
            // loadImageSync blocks the calling thread until the download and decode finish.
            icon = imageLoader.loadImageSync(url);
        } catch (Exception | Error e) {
            // Fail safe
            e.printStackTrace();
            // Error is caught too, so an OutOfMemoryError while decoding also falls back to the
            // SDK's launcher icon.
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher, options);
        }
        return icon;
    }

    public static DisplayImageOptions getImageOption(ImageLoader imageLoader, Context context) {
        // Options cache in memory and on disk and scale to the exact target size in ARGB_8888. The
        // loader passed in is initialized with a default configuration if needed before it is
        // used.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .build();
            imageLoader.init(config);
        }
        return options;
    }

    //endregion

    //region Update Alert
    public static AuthenticationData.NotificationData getUpdateAlertDataObject(Context context) {

        // The store link is built from the host app's package name and placed in the alert's URL.
        String app_package_name = context.getApplicationContext().getPackageName();
        String app_url = String.format(Locale.getDefault(), "https://play.google.com/store/apps/details?id=%s&hl=en", app_package_name); // URL to playstore of the application

        AuthenticationData authenticationData = new AuthenticationData();
        // NotificationData is an inner class, so it needs an AuthenticationData instance to be
        // created.
        AuthenticationData.NotificationData updateAlertData = authenticationData.new NotificationData();
        updateAlertData.setId(UPDATE_ALERT_ID);
        updateAlertData.setTitle(context.getResources().getString(R.string.update_title));
        updateAlertData.setDescription(context.getResources().getString(R.string.update_message));
        updateAlertData.setButton(context.getResources().getString(R.string.update_button));
        // The icon and button color are stored as the decimal string of a resource id and of an
        // ARGB int.
        updateAlertData.setIcon(String.valueOf(getIcLauncher(context)));
        updateAlertData.setButtonColor(String.valueOf(getResourceColor(context, "colorPrimary")));
        updateAlertData.setURL(app_url);

        return updateAlertData;
    }

    /**
     * Looks for ic_launcher in mipmap first and then in drawable; returns 0 if the host app has
     * neither.
     */
    public static int getIcLauncher(Context context) {
        String package_name = context.getApplicationContext().getPackageName();
        int resource_id = context.getResources().getIdentifier("ic_launcher", MIPMAP_RESOURCE, package_name);
        if (resource_id == 0)
            resource_id = context.getResources().getIdentifier("ic_launcher", DRAWABLE_RESOURCE, package_name);
        return resource_id;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and then the SDK's updateAlertButtonColor is
     * used instead.
     */
    public static int getResourceColor(Context context, String color_name) {
        String package_name = context.getApplicationContext().getPackageName();
        int resource_id = context.getResources().getIdentifier(color_name, COLOR_RESOURCE, package_name);
        if (resource_id != 0)
            return getColor(context, resource_id);
        return getColor(context, R.color.updateAlertButtonColor);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a few color names; any
     * other string throws IllegalArgumentException and the alternate resource color is returned.
     */
    public static int getColor(Context context, String color_code, int alternate_id) {
        try {
            return Color.parseColor(color_code);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return getColor(context, alternate_id);
        }
    }

    /**
     * The name must exist in the host app's strings; getIdentifier gives 0 otherwise, and
     * getString(0) throws Resources.NotFoundException.
     */
    public static String getResourceString(Context context, String content_name) {
        String package_name = context.getApplicationContext().getPackageName();
        int resource_id = context.getResources().getIdentifier(content_name, STRING_RESOURCE, package_name);
        return context.getResources().getString(resource_id);
    }
    //endregion

    public static boolean isNumeric(String text) {
        // Anything Double.parseDouble accepts counts as numeric, including "1e3", "-0.5", "NaN"
        // and "Infinity".
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True as soon as one char lies strictly between 0xD80 and 0xDFF; null or empty text gives
     * false.
     */
    public static boolean checkIfSinhala(String text) {
        if (text != null)
            for (char c : text.toCharArray())
                if (c < 0xDFF && c > 0xD80)
                    return true;
        return false;
    }

    public static Spanned getHtmlString(String string) {
        // FROM_HTML_MODE_LEGACY on API 24+ matches the behavior of the deprecated single-argument
        // form on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(string);
        }
    }

    public static Spanned getBoldString(String text) {
        // The text is not escaped, so any markup inside it is parsed along with the added bold
        // tags.
        text = "<b>" + text + "</b>";
        return AppHandler.getHtmlString(text);
    }

    /**
     * Use for Push notification
     *
     * @param context        Application
     * @param feedback       Textual content which has to be send
     * @param notification_id Push ID of the notification
     */
    public static void sendNewMessage(Context context, String feedback, int notification_id) {
        // Sends to the default support endpoint. A non-zero notification_id also stores the
        // message in local chat history.
        sendNewMessage(context, "https://support.example/api/core/2.1/support/PostMsg", feedback, notification_id);
    }

    public static void sendNewMessage(Context context, String feedback) {
        // Uses notification id 0, so the message is sent but not added to local chat history.
        sendNewMessage(context, "https://support.example/api/core/2.1/support/PostMsg", feedback, 0);
    }

    @SuppressLint("WrongThread")
    public static void sendNewMessage(Context context, String url, String feedback, int notification_id) {
        // With no connection, nothing is saved or sent; the user only sees a toast.
        if (isConnected(context)) {
            if (notification_id != 0) {
                // The local chat copy keeps the rendered plain text, while the copy sent to the
                // backend is URI-encoded.
                SupportChat supportChat = createChatObject(context, feedback, SupportActivity.APP_USER);
                saveChat(context, supportChat);
            }
            SupportActivity.AppData appData = createAppData(context, Uri.encode(feedback));
            sendToBackend(context, appData, url, notification_id);
        } else {
            Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Identifies the sender by package name, ANDROID_ID and InstanceID; the feedback passed in is
     * already URI-encoded.
     */
    private static SupportActivity.AppData createAppData(Context context, String feedback) {
        SupportActivity.AppData appData = new SupportActivity.AppData();
        String package_name = context.getApplicationContext().getPackageName();
        appData.setAPP(package_name);
        @SuppressLint("HardwareIds") String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appData.setDID(device_id);
        // InstanceID.getId may do work on first call, so this runs on the caller's thread before
        // the request starts.
        String install_id = InstanceID.getInstance(context).getId();
        appData.setIID(install_id);
        appData.setFEEDBACK(feedback);
        return appData;
    }

    private static void sendToBackend(Context context, SupportActivity.AppData appData, String URL, int notification_id) {
        // The payload is {"AppData": {...}}, made by serializing AppData with Gson and parsing it
        // back as a JSONObject. If that parse fails, the body sent is just "{}".
        JSONObject httpData = new JSONObject();
        try {
            Gson gson = new Gson();
            httpData.put("AppData", new JSONObject(gson.toJson(appData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Builds a POST request whose raw body is the JSON string; notification_id travels with
        // the request and comes back in the listener callbacks.
        new DownloadData(context, new DownloadDataBuilder()
                .init(URL, notification_id, "POST")
                .setRawData(httpData.toString()))
                .setOnDownloadListener(AuthManager.class.getSimpleName(), new DownloadData.DownloadListener() {
                    @Override
                    public void onDownloadSuccess(String result, int error_code, int notification_id) {
                        Log.d(AppHandler.class.getSimpleName(), "Message sent to Support " + result);
                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Every notification this app has shown is cleared once the post finishes,
                        // on success and on failure alike.
                        notificationManager.cancelAll();
                    }

                    @Override
                    public void onDownloadFailed(String result, int error_code, int notification_id) {
                        Log.e(AppHandler.class.getSimpleName(), "Failed to send the message " + result);
                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                    }
                }).execute();
    }

    /**
     * The message is passed through a fresh SettRenderingEngine and stamped with the current time
     * in epoch milliseconds.
     */
    public static SupportChat createChatObject(Context context, String feedback, int user) {
        SupportChat supportChat = new SupportChat();
        SettRenderingEngine settRenderingEngine = new SettRenderingEngine(context);
        feedback = settRenderingEngine.getSettString(feedback);
        supportChat.setMessage(feedback);
        supportChat.setTimeStamp(System.currentTimeMillis());
        supportChat.setUser(user);
        return supportChat;
    }


    /*Message storage and management*/

    @SuppressWarnings("ConstantConditions")
    public static void saveChat(Context context, SupportChat supportChat) {
        // Read-modify-write of the whole history: the full list is loaded, the new chat appended,
        // and the file overwritten with the serialized list.
        File outFile = new File(context.getFilesDir(), "support_history");
        FileOutputStream fileOutputStream = null;
        try {
            List<SupportChat> chatList = AppHandler.readChatHistory(context);
            chatList.add(supportChat);

            fileOutputStream = new FileOutputStream(outFile);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(chatList);
            objectOutputStream.flush();
            // Closing the ObjectOutputStream also closes the file stream; on an IOException the
            // file stream is closed separately.
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @NonNull
    @SuppressWarnings("ConstantConditions")
    public static List<SupportChat> readChatHistory(Context context) {
        List<SupportChat> chatList;
        // The history file is created when missing. An empty file makes ObjectInputStream throw
        // EOFException, which is caught and gives an empty list.
        File outFile = new File(context.getFilesDir(), "support_history");
        FileInputStream fileInputStream = null;
        try {
            if (outFile.exists() || outFile.createNewFile()) {
                fileInputStream = new FileInputStream(outFile);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                Object supportChats = objectInputStream.readObject();
                //Checks the object before using it
                chatList = ((supportChats instanceof List) &&
                        (((List) supportChats).size() > 0) &&
                        (((List) supportChats).get(0) instanceof SupportChat)) ?
                        (ArrayList) supportChats : null;
                objectInputStream.close();
                fileInputStream.close();
                if (chatList == null) //If data is unusable start with an empty list
                    chatList = new ArrayList<>();
            } else
                return new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            chatList = new ArrayList<>();
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException ignored) {
            }
        }
        return chatList;
    }

    /**
     * An empty array means the permission request was interrupted, so it counts as not granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PendingIntent createActionPendingIntent(Context context, int notification_id) {
        PendingIntent replyPendingIntent;
        // On API 24+ the action goes to NotificationBroadcastReceiver; older versions open
        // SupportActivity in a new task. Both carry the reply action and the notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
            intent.setAction(BhashaNotificationManager.NOTIFICATION_REPLY_ACTION);
            intent.putExtra(NotificationBuilder.NOTIFICATION_PUSH_ID, notification_id);
            // Request code 100 with FLAG_UPDATE_CURRENT means repeated calls reuse one
            // PendingIntent and replace its extras, so only the latest notification_id is
            // delivered.
            replyPendingIntent = PendingIntent.getBroadcast(context,
                    100,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent targetIntent = new Intent(context, SupportActivity.class);
            targetIntent.setAction(BhashaNotificationManager.NOTIFICATION_REPLY_ACTION);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            targetIntent.putExtra(NotificationBuilder.NOTIFICATION_PUSH_ID, notification_id);
            replyPendingIntent = PendingIntent.getActivity(context,
                    100,
                    targetIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        return replyPendingIntent;
    }

}
