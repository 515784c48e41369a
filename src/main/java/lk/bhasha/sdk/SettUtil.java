/*
 * Builds notifications whose title may need a custom font. createNotification asks
 * SettRenderingEngine whether getSettString changes the subject. If the subject comes back
 * unchanged, it uses a plain title-and-text notification. If it changes, drawText converts the
 * subject, paints it into a bitmap with the typeface from getCustomFont, and places that image in
 * a custom RemoteViews layout. All methods are static and share no state.
 */
package lk.bhasha.sdk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

public class SettUtil {

    public static final String DEFAULT_ENCODING = "UTF8";

    /**
     * Returns null instead of throwing when the asset named by SettRenderingEngine cannot be
     * loaded. The error is only logged, so drawText then paints with the paint's default typeface.
     */
    public static Typeface getCustomFont(Context c) {
        String fontPath = SettRenderingEngine.getFontName(c);
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(c.getAssets(), fontPath);
        } catch (Exception e) {
            Log.e(SettUtil.class.getSimpleName(), "Could not get typeface: ", e);
        }
        return tf;
    }

    public static Notification createNotification(Context context, Bitmap bitmap, String subject, String body, PendingIntent pendingIntent) {
        // A null subject produces no notification, so callers must handle a null result.
        if (subject == null) {
            return null;
        }
        // An unchanged result means the subject needs no conversion, so the platform's own text
        // rendering is enough for the title.
        boolean useSimpleNotification = subject.equals(new SettRenderingEngine(context).getSettString(subject));
        long currentTime = System.currentTimeMillis();
        RemoteViews customNotificationView = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(currentTime);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        // Lights, vibration and sound all use the device defaults.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        builder.setContentIntent(pendingIntent);
        if (useSimpleNotification) {
            builder.setContentTitle(subject);
            builder.setContentText(body);
            builder.setLargeIcon(bitmap);
        } else {
            // The title goes into an image view rather than a text view, because it is drawn with
            // the custom font.
            customNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification);
            customNotificationView.setImageViewBitmap(R.id.title, drawText(context, subject));
            customNotificationView.setTextViewText(R.id.subtitle, body);
            customNotificationView.setImageViewBitmap(R.id.thumbnail, bitmap);
            builder.setContent(customNotificationView);
        }
        Notification noti = builder.build();
        // Only the custom branch sets contentView on the built notification; the simple branch
        // keeps what the builder produced.
        if (customNotificationView != null){
            noti.contentView = customNotificationView;
        }
        return noti;
    }

    @SuppressLint("InflateParams")
    public static Bitmap drawText(Context context, String text) {
        // The raw text is converted here, so callers pass the original subject and not an already
        // converted one.
        String settText = new SettRenderingEngine(context)
                .getSettString(text);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Width is capped at 1024 and then reduced by 74; a 1080-pixel-wide screen gives a
        // 950-pixel bitmap.
        if (width > 1024)
            width = 1024;
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        width = width - 74;
        // Height is 1.5 times the text size. At density 2 with normal font scale, 18sp is 36 px,
        // so the bitmap is 54 px tall.
        Bitmap bitmap = Bitmap.createBitmap(width,
                (int) Math.round(1.5 * textSize), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lay = inflater.inflate(R.layout.dummy_textview, null);
        int defaultTextColor = context.getResources().getColor(R.color.NotificationTitle);

        int textColor = defaultTextColor;
        if (lay != null) {
            // The color comes from the inflated dummy TextView's default color; the resource color
            // is used only if inflation returns null.
            textColor = ((TextView)lay).getTextColors().getDefaultColor();
        }
        Typeface plain = getCustomFont(context);
        canvas.drawColor(Color.TRANSPARENT);
        TextPaint paint = new TextPaint();
        paint.setTypeface(plain);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // Text is drawn on one line from x=0 with its baseline at y=textSize, leaving the lower
        // third for descenders; text wider than the bitmap is cut off.
        canvas.drawText(settText, 0, textSize, paint);
        return bitmap;
    }
}
