/*
 * Builds and posts a push notification from a NotificationData payload, drawing its text as
 * bitmaps inside custom RemoteViews when the title, body or description is Sinhala on Android
 * versions before M and the payload is not marked default. The constructors read the payload,
 * start the shared image loader if it is not yet running, take the launcher icon and build the tap
 * PendingIntent. Setters then adjust the icon, views, intent, channel and stat flag, and build()
 * hands this object to BhashaNotificationManager. On the custom path, thumb and cover images load
 * asynchronously and each callback carries the chain on, so the collapsed view is fixed before the
 * big view and the notification is shown after the last needed image has been handled.
 */
package lk.bhasha.sdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Map;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.NotificationData;

import org.json.JSONObject;

public class NotificationBuilder {

    /**
     * Extra key that carries the push id on the tap intent.
     */
    public static final String NOTIFICATION_PUSH_ID = "notification_push_id";

    /**
     * Parameter key whose value is passed on to the support chat when the target activity extends
     * SupportActivity.
     */
    public static final String NOTIFICATION_SUPPORT_REPLY = "reply";

    NotificationData data;
    /**
     * A null view or bigView makes the custom path build the default layout for that slot.
     */
    RemoteViews view = null;
    RemoteViews bigView = null;

    int icon;

    private PendingIntent pendingIntent = null;
    private Context context;
    String channelId = "";
    private boolean sendStat = true;

    /**
     * Image resource put in the thumb slot whenever no thumb bitmap is available.
     */
    private int default_thumb;

    Bitmap thumbBitmap;
    Bitmap coverBitmap;

    /**
     * Records the layout picked most recently by the collapsed or big view steps.
     */
    private int layoutId;

    public NotificationBuilder(Context context, NotificationData data) {
        this.context = context;
        this.data = data;
        setDefaultItems();
    }

    /**
     * The map is turned into a JSON object and parsed by Gson, with boolean fields read through
     * BooleanTypeAdapter because every map value arrives as a string.
     */
    public NotificationBuilder(Context context, Map<String, String> data) {
        this.context = context;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create();
        this.data = gson.fromJson(new JSONObject(data).toString(), NotificationData.class);
        setDefaultItems();
    }

    private void setDefaultItems() {
        // The image loader is static and shared, so it is configured only on the first builder
        // created.
        if (!AppHandler.imageLoader.isInited()) {
            AppHandler.imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory()
                    .imageDownloader(new BaseImageDownloader(context))
                    .build());
        }

        thumbBitmap = coverBitmap = null;
        // The tap intent is built here from the payload, so it exists before any setter runs;
        // setPendingIntent replaces it.
        pendingIntent = createPendingIntent();

        // Icon and default thumb both start as the launcher icon until setIcon or setDefaultThumb
        // change them.
        default_thumb = icon = AppHandler.getIcLauncher(context);
    }

    public NotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public NotificationBuilder setDefaultThumb(int default_thumb) {
        this.default_thumb = default_thumb;
        return this;
    }

    public NotificationBuilder setCollapsedView(RemoteViews collapsedView) {
        this.view = collapsedView;
        return this;
    }

    public NotificationBuilder setBigView(RemoteViews bigView) {
        this.bigView = bigView;
        return this;
    }

    public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    public NotificationBuilder sendNotificationStat(boolean sendStat) {
        this.sendStat = sendStat;
        return this;
    }

    public NotificationBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public void build() {

        // A null or empty title ends the build and nothing is posted.
        if (data.getTitle() == null || data.getTitle().equals(""))
            return;

        // Example: a Sinhala title on API 22 with isDefault false takes the custom path, while the
        // same payload on API 23 goes to the manager with true.
        if (checkIfSinhalaText() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !data.isDefault()) {

            // A caller-supplied collapsed view is shown as is, and no default big view is built
            // for it.
            if (view == null)
                setDefaultCollapsedView();
            else
                new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);

        } else {
            new BhashaNotificationManager().showNotification(context, this, pendingIntent, true);
        }
    }

    private boolean checkIfSinhalaText() {
        return AppHandler.checkIfSinhala(data.getTitle()) || AppHandler.checkIfSinhala(data.getBody()) || AppHandler.checkIfSinhala(data.getDesc());
    }

    private boolean checkIfBigViewAvailable() {
        return (data.getDesc() != null && !data.getDesc().equals("")) || (data.getCover() != null && !data.getCover().equals(""));
    }

    private void setDefaultCollapsedView() {

        // With a thumb URL and no bitmap yet, the layout waits for the download; a failed load
        // yields null and falls back to the icon-only layout.
        if (data.getThumb() != null && !data.getThumb().equals("")) {

            if (thumbBitmap == null) {
                AppHandler.imageLoader.loadImage(data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(Bitmap bitmap) {
                        thumbBitmap = bitmap;

                        if (thumbBitmap == null)
                            layoutId = R.layout.custom_notification_collapsed_icon;
                        else
                            layoutId = R.layout.custom_notification_collapsed;

                        processDefaultCollapseView(layoutId);
                    }
                }));
            } else
                processDefaultCollapseView(R.layout.custom_notification_collapsed);
        } else
            processDefaultCollapseView(R.layout.custom_notification_collapsed_icon);
    }

    private void processDefaultCollapseView(int layoutId) {

        this.layoutId = layoutId;
        view = setRemoteView(context, layoutId, thumbBitmap, data.getTitle(), data.getBody(), false);

        /*
         * Checks whether it requires BIG View or not. If Description or Cover is available then call
         * for default BIG View.
         */
        if (bigView != null || !checkIfBigViewAvailable()) {
            // Shown with only the collapsed view when the caller supplied a big view or the
            // payload has neither description nor cover.
            new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);
            return;
        }

        // The cover is fetched only when its URL is set and no bitmap is cached; the callback
        // continues in setDefaultBigView even if the bitmap is null.
        if (coverBitmap == null && (data.getCover() != null && !data.getCover().equals("")))
            AppHandler.imageLoader.loadImage(data.getCover(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                @Override
                public void onImageLoad(Bitmap bitmap) {
                    coverBitmap = bitmap;
                    setDefaultBigView(context);
                }
            }));
        else
            setDefaultBigView(context);
    }

    private void setDefaultBigView(Context context) {

        // A missing cover URL or a failed cover download both lead to the text-only expanded
        // layout.
        if (data.getCover() == null || data.getCover().equals("") || coverBitmap == null) {

            int layout = R.layout.custom_notification_expanded;
            if (data.getThumb() != null && !data.getThumb().equals("")) {

                if (thumbBitmap == null) {

                    AppHandler.imageLoader.loadImage(data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                        @Override
                        public void onImageLoad(Bitmap bitmap) {
                            thumbBitmap = bitmap;
                            if (thumbBitmap != null) {
                                showDefaultBigView(layout);
                            } else {
                                showDefaultBigView(layout);
                            }
                        }
                    }));
                } else
                    showDefaultBigView(layout);
            } else
                showDefaultBigView(layout);
        } else {
            // Passing a null thumb puts the default_thumb resource in the thumb slot of the cover
            // layout.
            RemoteViews expandedView = setRemoteView(context, R.layout.custom_notification_cover, null, data.getTitle(), data.getBody(), true);

            expandedView.setImageViewBitmap(R.id.img_notification_cover, coverBitmap);
            bigView = expandedView;

            new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);
        }
    }

    private void showDefaultBigView(int layout) {

        this.layoutId = layout;
        bigView = setRemoteView(context, layout, thumbBitmap, data.getTitle(), data.getBody(), data.getDesc());

        new BhashaNotificationManager().showNotification(context, this, pendingIntent, false);
    }

    public static Bitmap loadBitmapFromView(View v) {
        // Width and height come from the layout params, so the view needs explicit positive sizes;
        // MATCH_PARENT or WRAP_CONTENT are negative and createBitmap rejects them.
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Title and message are drawn into bitmaps by AppHandler.drawText, so the layout must hold
     * img_notification_title and img_notification_message image views.
     */
    private RemoteViews setRemoteView(Context context, int layoutId, Bitmap thumb, String title, String msg, boolean isBold) {
        RemoteViews remoteViews = setRemoteView(context, layoutId, thumb);

        Bitmap bitmap_title = AppHandler.drawText(context, title, 20, isBold, AppHandler.ALIGNMENT_BOTTOM);
        remoteViews.setImageViewBitmap(R.id.img_notification_title, bitmap_title);

        Bitmap bitmap_msg = AppHandler.drawText(context, msg, 16, false, AppHandler.ALIGNMENT_TOP);
        remoteViews.setImageViewBitmap(R.id.img_notification_message, bitmap_msg);

        return remoteViews;
    }

    /**
     * The expanded layout must hold img_notification_title and img_notification_desc; title is
     * drawn bold and centred at 22, description centred at 18.
     */
    private RemoteViews setRemoteView(Context context, int layoutId, Bitmap thumb, String title, String msg, String desc) {
        RemoteViews remoteViews = setRemoteView(context, layoutId, thumb);

        Bitmap bitmap_title = AppHandler.drawText(context, title, 22, true, AppHandler.ALIGNMENT_CENTER);
        remoteViews.setImageViewBitmap(R.id.img_notification_title, bitmap_title);

        Bitmap bitmap_desc = AppHandler.drawText(context, desc, 18, false, AppHandler.ALIGNMENT_CENTER);
        remoteViews.setImageViewBitmap(R.id.img_notification_desc, bitmap_desc);

        return remoteViews;
    }

    private RemoteViews setRemoteView(Context context, int layoutId,
                                      Bitmap thumb) {

        // RemoteViews are inflated from this app's own package, so layoutId must be a layout of
        // this package.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        if (thumb != null) {
            remoteViews.setImageViewBitmap(R.id.img_notification_thumb, thumb);
        } else {
            remoteViews.setImageViewResource(R.id.img_notification_thumb, default_thumb);
        }

        return remoteViews;
    }

    private PendingIntent createPendingIntent() {

        // Starts from the app's launcher intent, which stays in use when neither URL nor activity
        // is given or when either branch throws.
        Intent fullIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        Class<?> activity = null;

        if (data.getUrl() != null && !data.getUrl().equals("")) {

            try {
                fullIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(data.getUrl(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else if (data.getActivity() != null) {
            try {
                // The activity is resolved by fully qualified class name; the class reference is
                // kept for the support-chat check below.
                activity = Class.forName(data.getActivity());
                fullIntent = new Intent(context, activity);
                fullIntent.setAction(Intent.ACTION_SEND);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Single-top and clear-top let an activity already on the stack receive the intent instead
        // of a second copy starting.
        fullIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fullIntent.putExtra(NOTIFICATION_PUSH_ID, data.getPush_id());

        if (data.getParameters() != null && !data.getParameters().equals("")) {

            Type paramType = new TypeToken<Map<String, String>>() {
            }.getType();
            // Parameters are a JSON object of string pairs; for example {"reply":"hi"} adds a
            // reply extra with value hi.
            Map<String, String> map = new Gson().fromJson(data.getParameters(), paramType);

            for (String key : map.keySet()) {
                fullIntent.putExtra(key, map.get(key));
            }

            // Only a direct subclass of SupportActivity matches, since the check compares the
            // immediate superclass.
            if (activity != null && activity.getSuperclass() == SupportActivity.class && map.containsKey(NOTIFICATION_SUPPORT_REPLY)) {
                saveSupportChat(context, map.get(NOTIFICATION_SUPPORT_REPLY));
            }
        }

        // The push id is the request code, so different pushes keep separate PendingIntents while
        // a repeat id with FLAG_UPDATE_CURRENT overwrites the earlier extras.
        return PendingIntent.getActivity(context, data.getPush_id(), fullIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void saveSupportChat(Context context, String reply) {
        // A live chat handler gets the reply as a message tagged as the support user; otherwise
        // the reply is stored through AppHandler.saveChat for later display.
        if (SupportActivity.chatHandler != null) {
            Message message = new Message();
            message.arg1 = SupportActivity.SUPPORT_USER;
            message.obj = reply;
            SupportActivity.chatHandler.sendMessage(message);
        } else {
            AppHandler.saveChat(context, AppHandler.createChatObject(context, reply, SupportActivity.SUPPORT_USER));
        }
    }

    public static void addChannel(Context context, String id, String name, String description) {
        // Channels exist only from Android O, so on older versions this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            BhashaNotificationManager.createChannel(context, id, name, description);
    }

    public boolean isSendStat() {
        return sendStat;
    }

}
