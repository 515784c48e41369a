/*
 * Shows a promotion dialog built from NotificationData one second after it is requested, unless
 * the promotion's id is on a block list. The block list is kept as a JSON array in
 * SharedPreferences. Once the cover image has loaded, it slides up from below, and then the app
 * icon pops in with a scale animation. The action button opens the promotion's link or activity
 * and dismisses the dialog, and an optional "never show" checkbox adds the id to the block list or
 * removes it. Building the view creates settRenderingEngine before the button text needs it;
 * clicks later read the alertDialog field set after the build.
 */
package lk.bhasha.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Arrays;
import java.util.LinkedHashSet;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.util.AppHandler;

public class WelcomeNotification {

    private SettRenderingEngine settRenderingEngine;

    private AlertDialog alertDialog;

    /**
     * Per-instance flags, never reset, so each entrance animation starts at most once even if the
     * loader reports the same image again.
     */
    private boolean alertCoverLoaded = false;
    private boolean alertIconLoaded = false;

    /**
     * Shows the dialog with the "never show" checkbox.
     */
    public void createCustomPromotionAlert(Context context, AuthenticationData.NotificationData notificationData) {
        createCustomPromotionAlert(context, notificationData, true);
    }

    public void createCustomPromotionAlert(Context context, AuthenticationData.NotificationData notificationData, boolean showNeverShow) {
        // Null data or a blocked id shows nothing.
        if (notificationData != null && !checkIfPromotionIsBlocked(context, notificationData.getId())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatCustomAlert);
            alertDialogBuilder
                    .setCancelable(true)
                    .setView(createCustomAlertView(context, notificationData, showNeverShow));
            alertDialog = alertDialogBuilder.create();

            try {
                // Handler() binds to the calling thread's looper; on a thread without one it
                // throws, and the catch prints that.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.show();

                    }
                }, 1000);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void redirectToActivity(Context context, String showActivity) {

        // Format is "ClassName;key=value&key=value". For example, "a.b.Main;tab=2&id=7" starts
        // a.b.Main with extras tab="2" and id="7". Extras are always Strings, and each one needs
        // an "=", and "tab=" gives an empty value.
        String[] showActivityData = showActivity.split(";");
        String[] extras = null;
        if (showActivityData.length > 1) {
            extras = showActivityData[1].split("&");
        }

        try {
            // The name must be fully qualified. An unknown class is printed, and nothing starts.
            Intent intent = new Intent(context, Class.forName(showActivityData[0]));
            if (extras != null) {
                for (String extra : extras) {
                    // Only the first two parts are used, so "a=b=c" yields key a with value b.
                    String[] extraArr = extra.split("=", -1);
                    intent.putExtra(extraArr[0], extraArr[1]);
                }
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void redirectToLink(Context context, String link) {
        try{
            // Any failure, such as no app able to open the URI, is printed and ignored.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            context.startActivity(browserIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean checkIfPromotionIsBlocked(Context context, int promotionId) {
        // Linear scan of the stored ids. For example, if "[4,9]" is stored, id 9 gives true.
        for (int blockedPromotionId: getBlockList(context)) {
            if (blockedPromotionId == promotionId) {
                return true;
            }
        }
        return false;
    }

    private void addToBlockList(Context context, int promotionId) {
        // Read, change and write back. Duplicates collapse in the set, so adding an id twice
        // stores it once.
        LinkedHashSet<Integer> blockList = getBlockList(context);
        blockList.add(promotionId);
        saveBlockList(context, blockList);
    }

    private void removeFromBlockList(Context context, int promotionId) {
        LinkedHashSet<Integer> blockList = getBlockList(context);
        blockList.remove(promotionId);
        saveBlockList(context, blockList);
    }

    private LinkedHashSet<Integer> getBlockList(Context context) {
        // A missing key defaults to "", which gives an empty set without parsing.
        String gsonString = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE)
                .getString("pref_promotion_blocked","");
        if (gsonString.equals("")) {
            return new LinkedHashSet<>();
        }
        // The stored form is a JSON array of ints, as written by saveBlockList, such as "[4,9]".
        Integer[] ids = new Gson().fromJson(gsonString, Integer[].class);
        return new LinkedHashSet<>(Arrays.asList(ids));
    }

    private void saveBlockList(Context context, LinkedHashSet<Integer> blockList) {
        Integer[] ids = blockList.toArray(new Integer[blockList.size()]);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences("my_preference", Context.MODE_PRIVATE)
                .edit()
                .putString("pref_promotion_blocked", new Gson().toJson(ids))
                .apply();
    }

    private View createCustomAlertView(final Context mContext, final AuthenticationData.NotificationData notificationData, boolean showNeverShow) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final DisplayImageOptions options = AppHandler.getImageOption(imageLoader,mContext);

        // Inflated without a parent; the dialog attaches it through setView.
        View alertView = View.inflate(mContext, R.layout.component_floating_alert, null);
        settRenderingEngine = new SettRenderingEngine(mContext);

        final TextViewPlus message = (TextViewPlus) alertView.findViewById(R.id.txtMessage);
        final TextViewPlus title = (TextViewPlus) alertView.findViewById(R.id.txtTitle);
        final ImageViewPlus coverImage = (ImageViewPlus) alertView.findViewById(R.id.img_coverImage);
        final ImageView img_appIcon = (ImageView) alertView.findViewById(R.id.img_appIcon);

        final View customAlertView = alertView;
        // Runs after the engine is created above, since the button text is passed through it.
        setButtonAction(mContext, alertView, notificationData);

        if (showNeverShow) {
            setCheckNeverShow(mContext, alertView, notificationData);
        } else {
            RelativeLayout wrapper_nevershow = (RelativeLayout) alertView.findViewById(R.id.wrapper_nevershow);
            wrapper_nevershow.setVisibility(View.GONE);
        }

        // One listener serves both the cover and the icon loads and tells them apart by URI. The
        // cover's completion starts the slide-in, which later requests the icon with this same
        // listener, and the icon's completion starts the grow. Failures and cancellations do
        // nothing, so a cover that never loads leaves the cover shifted down and the icon at scale
        // zero.
        final ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(notificationData.getCover()) && !alertCoverLoaded) {
                    alertCoverLoaded = true;
                    onAlertCoverImageLoaded(mContext, imageLoader, options, this, coverImage, img_appIcon, notificationData.getIcon());
                }
                else if (imageUri.equals(notificationData.getIcon()) && !alertIconLoaded) {
                    alertIconLoaded = true;
                    onAlertIconLoaded(img_appIcon);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

        alertView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after the first layout, when heights are known. The icon is shrunk
                        // to nothing and the cover is moved down by its own height before the
                        // cover load starts.
                        img_appIcon.setScaleX(0);
                        img_appIcon.setScaleY(0);
                        coverImage.setTranslationY(coverImage.getHeight());

                        imageLoader.displayImage(notificationData.getCover(), coverImage, options, listener);

                        // The listener is removed on its first call, so this reset happens once
                        // and not on every later layout.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//use the newer remove method where available
                            customAlertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            customAlertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        message.setText(settRenderingEngine.getSettString(notificationData.getDescription()));
        // The engine's text is placed inside HTML, so any markup in it is rendered too.
        title.setText(Html.fromHtml("<b>" + settRenderingEngine.getSettString(notificationData.getTitle()) + "</b>"));


        // A numeric icon string is parsed as an int for AppHandler.getDrawable; any other value is
        // loaded as an image URI with no listener. Either way, the icon stays at scale zero after
        // the first layout until the grow animation runs.
        if (AppHandler.isNumeric(notificationData.getIcon())) {
            img_appIcon.setImageDrawable(AppHandler.getDrawable(mContext, Integer.parseInt(notificationData.getIcon())));
        } else {
            imageLoader.displayImage(notificationData.getIcon(), img_appIcon, options);
        }
        img_appIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return alertView;
    }

    private void setButtonAction(final Context mContext, View alertView, final AuthenticationData.NotificationData notificationData) {
        Button btnUpdate = (Button) alertView.findViewById(R.id.btnActionButton);
        // The cast on the next line needs this background resource to be a GradientDrawable, such
        // as a shape drawable.
        btnUpdate.setBackgroundResource(R.drawable.rounded_corners);
        GradientDrawable drawable = (GradientDrawable) btnUpdate.getBackground();
        // A null or empty color string uses the default button color; otherwise the string is
        // passed to AppHandler.getColor along with that default.
        if (notificationData.getButtonColor() != null && !notificationData.getButtonColor().equals("")) {
            drawable.setColor(AppHandler.getColor(mContext, notificationData.getButtonColor(), R.color.updateAlertButtonColor));
        } else {
            drawable.setColor(AppHandler.getColor(mContext, R.color.updateAlertButtonColor));
        }

        btnUpdate.setTypeface(SettUtil.getCustomFont(mContext));
        btnUpdate.setText(Html.fromHtml("<b>" + settRenderingEngine.getSettString(notificationData.getButton()) + "</b>"));
        // Padding is in raw pixels, not dp.
        btnUpdate.setPadding(100, 10, 100, 10);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty URL wins over showActivity. The dialog is dismissed in every case,
                // even when neither is set.
                if (notificationData.getURL() != null && !notificationData.getURL().equals("")) {
                    redirectToLink(mContext, notificationData.getURL());
                } else if (notificationData.getShowActivity() != null && !notificationData.getShowActivity().equals("")) {
                    redirectToActivity(mContext, notificationData.getShowActivity());
                }
                alertDialog.dismiss();
            }
        });
    }

    private void setCheckNeverShow(final Context mContext, View alertView, final AuthenticationData.NotificationData notificationData) {

        CheckBox chkNeverShow = (CheckBox) alertView.findViewById(R.id.chk_nevershow);
        // Each toggle changes the block list at once, before the dialog closes, and unchecking
        // removes the id again.
        chkNeverShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    addToBlockList(mContext, notificationData.getId());
                } else {
                    removeFromBlockList(mContext, notificationData.getId());
                }
            }
        });
    }

    private void onAlertCoverImageLoaded(final Context mContext, final ImageLoader imageLoader, final DisplayImageOptions options, final ImageLoadingListener listener, final ImageViewPlus coverImage, final ImageView img_appIcon, final String iconLink) {

        // Animates from the offset set at first layout back to 0 over 500 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(coverImage, "translationY", 0f);
        animation.setDuration(500);
        animation.start();

        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                coverImage.setTranslationY(0);

                // The icon is requested 100 ms after the cover settles. A numeric icon is set
                // directly and grows at once, with no listener callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppHandler.isNumeric(iconLink)) {
                            img_appIcon.setImageDrawable(AppHandler.getDrawable(mContext, Integer.parseInt(iconLink)));
                            onAlertIconLoaded(img_appIcon);
                        } else {
                            // The icon is requested again, now with the listener, so its
                            // completion reaches onAlertIconLoaded; the request made at creation
                            // had no listener.
                            imageLoader.displayImage(iconLink, img_appIcon, options, listener);
                        }
                    }
                }, 100);
            }
        });
    }

    private void onAlertIconLoaded(final ImageView view) {

        // Grows from the current scale, zero after the first layout, to full size in 250 ms, with
        // both axes together.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        scaleUpX.setDuration(250);
        scaleUpY.setDuration(250);

        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.play(scaleUpX).with(scaleUpY);
        // Only the X animator invalidates the parent, once per frame, which is enough because both
        // axes run in step.
        scaleUpX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((View) view.getParent()).invalidate();
            }
        });


        scaleUp.start();
        scaleUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Leaves the icon at exactly full size when the set ends.
                view.setScaleX(1);
                view.setScaleY(1);
            }
        });
    }

}
