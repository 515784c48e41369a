/*
 * Button that starts in the font asset named by SettRenderingEngine.getFontName for its context,
 * keeping any textStyle given in XML. The public overloads let callers switch to another asset.
 * They return false and leave the typeface as it was when the asset cannot be loaded.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;

import lk.bhasha.sdk.SettRenderingEngine;

public class ButtonPlus extends AppCompatButton {

    Context context;
    private static final String TAG = ButtonPlus.class.getSimpleName();

    public ButtonPlus(Context context) {
        super(context);
        this.context = context;
        setCustomFont(context, SettRenderingEngine.getFontName(context), Typeface.NORMAL);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont(context, attrs);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        setCustomFont(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Only textStyle is read from the attributes, defaulting to NORMAL. The array is recycled as
     * soon as the value has been read, as the platform requires.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
        int textStyle = typedArray.getInt(0, Typeface.NORMAL);
        typedArray.recycle();
        setCustomFont(context, SettRenderingEngine.getFontName(context), textStyle);
    }

    public boolean setCustomFont(Context context, String asset, int textStyle) {

        Typeface typeFace;
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        // Passing a style lets the platform fake bold or italic when the asset has no such
        // variant.
        setTypeface(typeFace, textStyle);
        return true;
    }

    /**
     * Uses the context saved at construction, so it works only after a constructor has run.
     */
    public boolean setCustomFont(String asset, int textStyle) {

        Typeface typeFace;
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(typeFace, textStyle);
        return true;
    }
}
