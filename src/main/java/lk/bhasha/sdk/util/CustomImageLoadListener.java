/*
 * Adapts the image loader's four-event listener into the single onImageLoad callback used by the
 * notification code. Success passes the loaded bitmap, while failure and cancellation pass null,
 * so every receiver must accept a null bitmap. The start event is ignored.
 */
package lk.bhasha.sdk.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CustomImageLoadListener implements ImageLoadingListener {

    private static final String TAG = CustomImageLoadListener.class.getSimpleName();

    interface OnImageLoadListener{
        void onImageLoad(Bitmap bitmap);
    }

    /**
     * May be null; events are then only logged or ignored, and no callback is made.
     */
    private OnImageLoadListener listener;

    CustomImageLoadListener(OnImageLoadListener listener) {
        this.listener=listener;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure and cancellation are logged at debug level before the null result is handed on.
        Log.d(TAG,"Image Load failed due to "+ failReason.toString());
        if(listener!=null)
            listener.onImageLoad(null);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
       if(listener!=null)
            listener.onImageLoad(bitmap);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        Log.d(TAG,"Image Load Canceled");
        if(listener!=null)
            listener.onImageLoad(null);
    }
}
