/*
 * Builds and posts a push notification from a NotificationBuilder, one second after the request,
 * on the main thread. showNotification stores the builder in a field. It may report a "viewed"
 * stat and clear existing notifications, then picks the custom RemoteViews path or the default
 * path. The default path fills in title, body, icon and an optional inline reply action. It then
 * loads the thumb and cover images through the shared image loader and posts only when the images
 * its chosen style needs have arrived. Every posting step reads the stored builder, so a later
 * showNotification call replaces the data that pending image callbacks will use.
 */
package lk.bhasha.sdk.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SupportActivity;
import lk.bhasha.sdk.model.DownloadDataBuilder;
import lk.bhasha.sdk.service.DownloadData;

import org.json.JSONException;
import org.json.JSONObject;

public class BhashaNotificationManager {

    /**
     * Values sent as TYPE in the stats payload: 1 reports a shown notification, 2 a clicked one.
     */
    private static final int NOTIFICATION_ACKNOWLEDGEMENT_VIEWED = 1;
    private static final int NOTIFICATION_ACKNOWLEDGEMENT_CLICKED = 2;

    public static final String NOTIFICATION_REPLY_ACTION = "reply_action";
    /**
     * Result key of the RemoteInput built in createActionObject; the typed reply text is stored
     * under this key.
     */
    public static final String NOTIFICATION_REPLY_MESSAGE = "reply_message";
    private static final String NOTIFICATION_REPLY_LABEL = "REPLY";

    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set by setCoverImageOnBigStyle and setThumbImageOnBigStyle. The picture-style notification
     * is posted only when both are true, by whichever of the two steps finishes last.
     */
    private boolean isThumbSet=false;
    private boolean isCoverSet=false;
    /**
     * The request being shown. showNotification sets it, and every later step reads it, including
     * image callbacks that run after showNotification has returned.
     */
    private NotificationBuilder builder;

    private void showDefaultNotification(final Context context, final PendingIntent intent) {
        // The shared loader is configured once, with ten download threads, a weak memory cache and
        // one cached size per image. Later calls reuse it as configured.
        if (!AppHandler.imageLoader.isInited()) {
            AppHandler.imageLoader.init(new ImageLoaderConfiguration.Builder(context).memoryCache(new WeakMemoryCache()).threadPoolSize(10)
                    .denyCacheImageMultipleSizesInMemory().imageDownloader(new BaseImageDownloader(context)).build());
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android O and later require a channel. An empty channelId falls back to a channel keyed
        // by the package name and named by the app_name resource, created on first use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (builder.channelId.equals("")) {
                String channelId = context.getApplicationContext().getPackageName();
                createChannel(context, channelId, AppHandler.getResourceString(context,"app_name"), "");
                notificationBuilder = new NotificationCompat.Builder(context, context.getApplicationContext().getPackageName());
            } else {
                notificationBuilder = new NotificationCompat.Builder(context, builder.channelId);
            }
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        notificationBuilder.setSmallIcon(builder.icon).setSound(defaultSoundUri);
        // Title and body are set only when present, so a null field leaves that part of the
        // notification unset.
        setDefaultSmallView(notificationBuilder);
        try {
            if(builder.data.getActivity()!=null) {
                // The reply action is added only when the named activity's direct superclass is
                // SupportActivity, so a subclass of a subclass does not match. An unknown class
                // name is logged, and the notification is still shown without the action.
                if (Class.forName(builder.data.getActivity()).getSuperclass() == SupportActivity.class) {
                    // Inline replies need Android N or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        notificationBuilder.addAction(createActionObject(context));
                    }
                    notificationBuilder.setSmallIcon(builder.icon);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);

        // A thumb bitmap supplied by the caller is used at once. Otherwise the thumb URL is
        // downloaded and the callback continues the build, with a null bitmap if the load failed
        // or was cancelled.
        if (builder.thumbBitmap != null) {
            checkIfBigViewAvailable(context,notificationBuilder, builder.thumbBitmap);
        } else {
            AppHandler.imageLoader.loadImage(builder.data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                @Override
                public void onImageLoad(Bitmap bitmap) {
                    checkIfBigViewAvailable(context,notificationBuilder, bitmap);
                }
            }));
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    static void createChannel(Context context, String id, String name, String description) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && notificationManager.getNotificationChannel(id) == null) {
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(description);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts with push_id as the notification id, so a later post with the same push_id replaces
     * the earlier entry instead of adding another.
     */
    private void viewDefaultNotification(Context context, NotificationCompat.Builder builder) {
        builder.setColor(AppHandler.getResourceColor(context,"colorPrimary"));
        NotificationManagerCompat.from(context).notify(this.builder.data.getPush_id(), builder.build());
    }

    /**
     * Builds a "REPLY" action that collects free text under NOTIFICATION_REPLY_MESSAGE and fires a
     * PendingIntent built for this push id; system-generated reply suggestions are allowed.
     */
    private NotificationCompat.Action createActionObject(Context context) {
        RemoteInput remoteInput = new RemoteInput.Builder(NOTIFICATION_REPLY_MESSAGE)
                .setLabel(NOTIFICATION_REPLY_LABEL)
                .build();

        return new NotificationCompat.Action.Builder(R.drawable.send_icon,
                NOTIFICATION_REPLY_LABEL, AppHandler.createActionPendingIntent(context, builder.data.getPush_id()))
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }


    /**
     * Uses the thumb as the collapsed large icon. If there is neither a description nor a cover,
     * it posts a plain notification; otherwise it builds an expanded style.
     */
    private void checkIfBigViewAvailable(Context context,NotificationCompat.Builder builder, Bitmap bitmap) {
        builder.setLargeIcon(bitmap);
        if ((this.builder.data.getDesc() == null || this.builder.data.getDesc().equals("")) && (this.builder.data.getCover() == null || this.builder.data.getCover().equals("")))
            viewDefaultNotification(context,builder);
        else
            setDefaultBigView(context,builder);
    }


    private void setDefaultSmallView(NotificationCompat.Builder builder) {
        if (this.builder.data.getTitle() != null)
            builder.setContentTitle(this.builder.data.getTitle());
        if (this.builder.data.getBody() != null)
            builder.setContentText(this.builder.data.getBody());
    }

    /**
     * Chooses between two expanded layouts: a big picture when a cover URL is present on Jelly
     * Bean or later, otherwise big text from the description.
     */
    private void setDefaultBigView(final Context context, final NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && this.builder.data.getCover() != null && !this.builder.data.getCover().equals("")) {


            // Both flags are cleared before any image is requested, so this build waits for its
            // own cover and thumb steps.
            isThumbSet = false;
            isCoverSet = false;
            final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            // Without a supplied cover bitmap, the cover is downloaded. When the thumb and cover
            // URLs are equal, that same download also completes the thumb step.
            if(builder.coverBitmap==null){
                AppHandler.imageLoader.loadImage(builder.data.getCover(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(final Bitmap bitmap) {
                        setCoverImageOnBigStyle(context,notificationBuilder,bigPictureStyle,bitmap);
                        //If thumb and cover are both same
                        if (builder.data.getCover().equals(builder.data.getThumb()))

                            setThumbImageOnBigStyle(context,notificationBuilder,bigPictureStyle,bitmap);
                    }

                }));
            } else {
                // With a supplied cover bitmap, the cover step finishes immediately, and posting
                // then waits only for the thumb step below.
                setCoverImageOnBigStyle(context,notificationBuilder,bigPictureStyle,this.builder.coverBitmap);
            }

            if (this.builder.data.getTitle() != null)
                bigPictureStyle.setBigContentTitle(this.builder.data.getTitle());
            if (this.builder.data.getBody() != null)
                bigPictureStyle.setSummaryText(this.builder.data.getBody());

            //If thumb is not null
            if(builder.data.getThumb()!=null) {
                //if not available as a bitmap
                if (this.builder.thumbBitmap == null) {
                    //if Thumb image and Cover images are not same
                    if (!builder.data.getCover().equals(builder.data.getThumb())) {

                        // Different thumb and cover URLs need a second download, and the thumb
                        // step finishes in its callback. When the URLs match and no cover bitmap
                        // was given, the cover callback above handles the thumb instead.
                        AppHandler.imageLoader.loadImage(builder.data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                            @Override
                            public void onImageLoad(final Bitmap bitmap) {
                                setThumbImageOnBigStyle(context,notificationBuilder,bigPictureStyle,bitmap);
                            }

                        }));
                    } else if (this.builder.coverBitmap != null) {
                        //If thumb and cover are both same, the given cover bitmap is the thumb
                        setThumbImageOnBigStyle(context,notificationBuilder,bigPictureStyle,this.builder.coverBitmap);
                    }
                } else {

                    setThumbImageOnBigStyle(context,notificationBuilder,bigPictureStyle,this.builder.thumbBitmap);

                }

            } else {
                // With no thumb URL, the thumb step finishes without an image. Example: a cover
                // bitmap is supplied and the thumb is null. setCoverImageOnBigStyle sets
                // isCoverSet but finds isThumbSet false; this call then sets isThumbSet, sees
                // isCoverSet true, and posts.
                setThumbImageOnBigStyle(context,notificationBuilder,bigPictureStyle,null);
            }

        } else {
            // Reached before Jelly Bean or when there is no cover. The description becomes the
            // expanded text.
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(this.builder.data.getDesc());
            if (this.builder.data.getTitle() != null)
                bigTextStyle.setBigContentTitle(this.builder.data.getTitle());
            // Posts at once if a thumb bitmap is already available, otherwise after the thumb
            // download. A null thumb URL posts without replacing the large icon set in
            // checkIfBigViewAvailable.
            if (this.builder.data.getThumb() != null) {
                if (this.builder.thumbBitmap != null) {
                    setLargeIconOnBigStyle(context,notificationBuilder,bigTextStyle,this.builder.thumbBitmap);
                } else {
                    AppHandler.imageLoader.loadImage(builder.data.getThumb(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                        @Override
                        public void onImageLoad(final Bitmap bitmap) {
                            setLargeIconOnBigStyle(context,notificationBuilder,bigTextStyle,bitmap);
                        }
                    }));
                }
            } else {
                setLargeIconOnBigStyle(context,notificationBuilder,bigTextStyle,null);
            }
        }
    }

    /**
     * Marks the cover step done and posts only if the thumb step has already finished;
     * setThumbImageOnBigStyle does the mirror check.
     */
    private void setCoverImageOnBigStyle(Context context, NotificationCompat.Builder notificationBuilder, NotificationCompat.BigPictureStyle bigPictureStyle, Bitmap coverBitmap) {
        isCoverSet = true;
        bigPictureStyle.bigPicture(coverBitmap);
        notificationBuilder.setStyle(bigPictureStyle);

        if (isThumbSet)
            viewDefaultNotification(context,notificationBuilder);
    }

    /**
     * A null thumb still counts as done; bigLargeIcon is set only for a real bitmap.
     */
    private void setThumbImageOnBigStyle(Context context, NotificationCompat.Builder notificationBuilder, NotificationCompat.BigPictureStyle bigPictureStyle, Bitmap thumbBitmap) {
        isThumbSet = true;
        if (thumbBitmap != null)
            bigPictureStyle.bigLargeIcon(thumbBitmap);
        notificationBuilder.setStyle(bigPictureStyle);
        if (isCoverSet)
            viewDefaultNotification(context,notificationBuilder);
    }

    /**
     * The text style waits on a single image, so it posts right away. A null bitmap keeps the
     * large icon already on the builder.
     */
    private void setLargeIconOnBigStyle(Context context, NotificationCompat.Builder notificationBuilder, NotificationCompat.BigTextStyle bigTextStyle, Bitmap largeIconBitmap) {
        if (largeIconBitmap != null)
            notificationBuilder.setLargeIcon(largeIconBitmap);
        notificationBuilder.setStyle(bigTextStyle);
        viewDefaultNotification(context,notificationBuilder);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showCustomNotification(final Context context,final PendingIntent intent) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            final NotificationCompat.Builder tempBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (builder.channelId.equals("")) {
                    String channelId = context.getApplicationContext().getPackageName();
                    createChannel(context, channelId, AppHandler.getResourceString(context,"app_name"), "");
                    tempBuilder = new NotificationCompat.Builder(context, context.getApplicationContext().getPackageName());
                } else {
                    tempBuilder = new NotificationCompat.Builder(context, builder.channelId);
                }
            } else {
                tempBuilder = new NotificationCompat.Builder(context);
            }

            tempBuilder.setWhen(System.currentTimeMillis());
            tempBuilder.setSmallIcon(builder.icon);
            tempBuilder.setAutoCancel(true);
            // Lets the system's default vibration, light and sound apply to this notification.
            tempBuilder.setDefaults(Notification.DEFAULT_VIBRATE
                    | Notification.DEFAULT_LIGHTS
                    | Notification.DEFAULT_SOUND);
            tempBuilder.setContentIntent(intent);
            // The collapsed layout always comes from builder.view; the expanded layout is added
            // only when bigView is given.
            tempBuilder.setContent(builder.view);
            tempBuilder.setSound(soundUri);
            if (builder.bigView != null)
                tempBuilder.setCustomBigContentView(builder.bigView);

            // With an icon URL, posting waits for the download. A failed load still posts, with a
            // null large icon.
            if (builder.data.getIcon() != null && !builder.data.getIcon().equals("")) {
                AppHandler.imageLoader.loadImage(builder.data.getIcon(), new CustomImageLoadListener(new CustomImageLoadListener.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(final Bitmap bitmap) {
                        tempBuilder.setLargeIcon(bitmap);
                        viewDefaultNotification(context,tempBuilder);
                    }
                }));
            } else {
                viewDefaultNotification(context,tempBuilder);
            }
        } catch (Exception e) {
            // Any exception while building is only logged, and nothing is posted.
            e.printStackTrace();
        }
    }

    /**
     * Entry point for both layouts. isDefaultContextView selects the builder-filled layout over
     * the caller's RemoteViews.
     */
    void showNotification(final Context context, NotificationBuilder builder,final PendingIntent pendingIntent, final boolean isDefaultContextView) {
        this.builder = builder;
        // The view stat is sent before the notification is built, so it is reported even if
        // building fails later.
        if (builder.isSendStat())
            sendViewAcknowledgementToServer(context, builder.data.getPush_id());
        // Override clears every notification this app currently shows before the new one is
        // posted.
        if(builder.data.getOverride()) { //Cancel all the existing notifications
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(nMgr!=null)
                nMgr.cancelAll();
        }

        // Building runs one second later on the main thread. The custom path needs Jelly Bean or
        // later and isDefaultContextView false; every other case uses the default path.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !isDefaultContextView) {
                    showCustomNotification(context,pendingIntent);
                } else {
                    showDefaultNotification(context,pendingIntent);
                }
            }
        }, 1000L);
    }

    /**
     * Reports a click to the same endpoint and with the same payload shape as the view report, but
     * with TYPE 2.
     */
    public void sendClickAcknowledgementToServer(Context context, int notificationId){
        new DownloadData(context, new DownloadDataBuilder().init("https://push-stats.example/api/core/2.1/stats/PushNotification", 0, "POST").setHeaders(AppHandler.getHeaders(context)).setRawData(getAppDataString(context,notificationId,NOTIFICATION_ACKNOWLEDGEMENT_CLICKED))).execute();
    }

    private void sendViewAcknowledgementToServer(Context context, int notificationId){
        new DownloadData(context, new DownloadDataBuilder().init("https://push-stats.example/api/core/2.1/stats/PushNotification", 0, "POST").setHeaders(AppHandler.getHeaders(context)).setRawData(getAppDataString(context,notificationId,NOTIFICATION_ACKNOWLEDGEMENT_VIEWED))).execute();
    }

    /**
     * Produces {"AppData":{"PUSH_ID":7,"TYPE":1,"IID":...,"APP":...}}, because Gson uses the field
     * names as keys. On a JSONException the error is logged and "{}" is returned.
     */
    private String getAppDataString(Context context, int push_id,int type){
        AppData appData = new AppData();
        appData.PUSH_ID=push_id;
        appData.TYPE=type;
        // The InstanceID id identifies this app install to the stats server.
        appData.IID = InstanceID.getInstance(context).getId();
        appData.APP=context.getApplicationContext().getPackageName();
        JSONObject jsonObject =  new JSONObject();
        try {
            jsonObject.put("AppData",new JSONObject(new Gson().toJson(appData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Its field names become the JSON keys, so renaming a field changes what the server receives.
     */
    private class AppData{
        int PUSH_ID;
        int TYPE;
        String IID;
        String APP;
    }

}
