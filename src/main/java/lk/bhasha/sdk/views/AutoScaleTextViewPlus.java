/*
 * Text view that sets its own text size during measurement so the current text fits the space it
 * is offered, and that loads one fixed font asset from every constructor. onMeasure computes one
 * size that fits the height and one that fits the width. It then applies the smaller of the two,
 * the width size or the height size, according to the preference. It always takes the full width
 * and height carried by the measure specs.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

public class AutoScaleTextViewPlus extends AppCompatTextView {

    /**
     * Values for setPreference. Any other value leaves the text size unchanged at measure time.
     */
    public static final int AUTO_RESIZE = 1;
    public static final int FULL_WIDTH = 2;
    public static final int FULL_HEIGHT = 3;

    private static final String TAG = "AutoScaleTextViewPlus";
    /**
     * Reused by both size methods on every measure pass.
     */
    private Rect bounds = new Rect();
    private int preference = AUTO_RESIZE;
    Context context;

    public AutoScaleTextViewPlus(Context context) {
        super(context);
        this.context = context;
        setCustomFont(context,"fonts/BhashaSETTSinhalaTamil.dat");
    }

    public AutoScaleTextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont(context, attrs);
    }

    public AutoScaleTextViewPlus(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.context = context;
        setCustomFont(context, attrs);
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * The attributes are ignored, so views inflated from XML get the same fixed font as views
     * created in code.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        setCustomFont(context, "fonts/BhashaSETTSinhalaTamil.dat");
    }

    /**
     * Returns false and keeps the current typeface when the asset cannot be loaded.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(typeface);
        return true;
    }
    /**
     * Same as the overload above, but uses the context saved at construction.
     */
    public boolean setCustomFont(String asset) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(typeface);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are read without checking the spec mode, so whatever size a spec carries is
        // used as is.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float fitTextHeight = getMaxTextSizeForHeight(height);
        float fitTextWidth = getMaxTextSizeForWidth(width);

        if (preference == AUTO_RESIZE) {
            // If the two sizes are equal the width size is applied, which is the same value.
            if (fitTextHeight < fitTextWidth) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextHeight);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextWidth);
            }
        } else if (preference == FULL_WIDTH) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextWidth);
        } else if (preference == FULL_HEIGHT) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextHeight);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Scales the size linearly so the text fills three quarters of the padded height. Example:
     * height 100 with padding 10+10 gives 80, then 60; if size 40px gives a bound height of 30,
     * the result is 40 / 30 * 60 = 80. Empty text gives zero bounds and keeps the current size.
     */
    private float getMaxTextSizeForHeight(int measureHeigth) {
        int availableHeight = measureHeigth - (getPaddingTop() + getPaddingBottom());
        int finalHeight = availableHeight - availableHeight / 4;
        getPaint().getTextBounds(getText().toString(), 0, length(), bounds);
        int textHeight = bounds.height();
        if (textHeight == 0)
            return getTextSize();
        return getTextSize() / textHeight * finalHeight;
    }

    /**
     * Scales linearly so the text fills the whole padded width, with no reserved margin, unlike
     * the height calculation. Example: width 200 with padding 10+10 gives 180; if 40px text
     * measures 120 wide, the result is 40 / 120 * 180 = 60. Empty text keeps the current size.
     */
    private float getMaxTextSizeForWidth(int measureWidth) {
        int availableWidth = measureWidth - (getPaddingRight() + getPaddingLeft());
        getPaint().getTextBounds(getText().toString(), 0, length(), bounds);
        int textWidth = bounds.width();
        if (textWidth == 0)
            return getTextSize();
        return getTextSize() / textWidth * availableWidth;
    }
}
