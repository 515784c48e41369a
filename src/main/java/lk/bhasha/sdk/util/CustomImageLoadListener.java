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

    private OnImageLoadListener listener;

    CustomImageLoadListener(OnImageLoadListener listener) {
        this.listener=listener;
    }

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        Log.d(TAG,"Image Load failed due to "+ failReason.toString());
        if(listener!=null)
            listener.onImageLoad(null);
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
       if(listener!=null)
            listener.onImageLoad(bitmap);
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        Log.d(TAG,"Image Load Canceled");
        if(listener!=null)
            listener.onImageLoad(null);
    }
}
