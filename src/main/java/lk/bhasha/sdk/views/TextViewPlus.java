/*
 * Text view that replaces its typeface, as soon as it is constructed, with the font asset named by
 * SettRenderingEngine.getFontName. The XML constructors read android:textStyle and pass it on, so
 * bold or italic set in a layout still applies. Both public setCustomFont overloads load a named
 * asset, apply it with the given style and add subpixel and linear text flags. On a load failure
 * they log, return false and keep the current typeface. The two-argument overload uses the context
 * stored by the constructors.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import lk.bhasha.sdk.SettRenderingEngine;

public class TextViewPlus extends AppCompatTextView {
    Context context;
    private static final String TAG = "TextViewPlus";

    private Rect bounds = new Rect();

    public TextViewPlus(Context context) {
        super(context);
        this.context=context;
        // Built from code, there are no attributes, so the normal style is used.
        setCustomFont(context, SettRenderingEngine.getFontName(context) ,Typeface.NORMAL);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        setCustomFont(context, attrs);
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }



    private void setCustomFont(Context context, AttributeSet attrs) {
        // Only android:textStyle is read, and it falls back to NORMAL when absent. The TypedArray
        // must be recycled before returning.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textStyle });
        int textStyle = array.getInt(0, Typeface.NORMAL);
        array.recycle();
        setCustomFont(context, SettRenderingEngine.getFontName(context), textStyle);
    }

    public boolean setCustomFont(Context context, String asset, int textStyle) {

        Typeface typeface = null;
        try {
            // createFromAsset throws at runtime when the asset can't be found, and the catch below
            // turns that into a false result.
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
        }

        catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        // When the typeface itself lacks bold or italic, TextView synthesizes them from the style.
        setTypeface(typeface, textStyle);
        // ORing keeps any existing paint flags and adds subpixel positioning and linear text
        // scaling.
        setPaintFlags(getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG|Paint.LINEAR_TEXT_FLAG);

        return true;
    }

    public boolean setCustomFont( String asset, int textStyle) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
        }

        catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(typeface, textStyle);
        setPaintFlags(getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG|Paint.LINEAR_TEXT_FLAG);

        return true;
    }
}
