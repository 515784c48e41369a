/*
 * Image view that sizes itself from its drawable. With no drawable it takes no space. Otherwise it
 * takes the full width or full height its spec offers and derives the other side from the
 * drawable's aspect or from a fixed ratio. The preference picks the side, and AUTO_RESIZE picks
 * height for drawables taller than wide and width otherwise.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewPlus extends AppCompatImageView {

    public static final int AUTO_RESIZE = 1;
    public static final int FULL_WIDTH = 2;
    public static final int FULL_HEIGHT = 3;

    private int preference = AUTO_RESIZE;
    /**
     * 1 means use the drawable's own aspect. Any other value is multiplied by the full side to get
     * the other side: FULL_WIDTH with 0.5 and width 300 gives height 150, and FULL_HEIGHT with 0.5
     * and height 300 gives width 150.
     */
    private float ration = 1;

    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlus(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }

    public void setPreference(int preference, float ration) {
        this.preference = preference;
        this.ration = ration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measured as 0 by 0 with no drawable, so the view collapses until an image is set.
        if (getDrawable() != null) {
            setSize(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    private void setSize(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable drawable = getDrawable();
        switch (preference) {
            case AUTO_RESIZE: {
                // A square drawable takes the width branch.
                if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
                    setFullHeight(drawable, heightMeasureSpec);
                } else {
                    setFullWidth(drawable, widthMeasureSpec);
                }
            } break;
            case FULL_WIDTH: {
                setFullWidth(drawable, widthMeasureSpec);
            } break;
            case FULL_HEIGHT: {
                setFullHeight(drawable, heightMeasureSpec);
            } break;

            default:
        }
    }

    /**
     * Example: width 300 with a drawable 400 wide and 200 high gives ceil(300 * 200 / 400) = 150.
     * The spec's mode is ignored.
     */
    private void setFullWidth(Drawable drawable, int widthMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;

        if (ration == 1) {
            height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
        } else {
            height = (int) Math.ceil((float) width * ration);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Example: height 300 with a drawable 200 wide and 400 high gives ceil(300 * 200 / 400) = 150.
     */
    private void setFullHeight(Drawable drawable, int heightMeasureSpec) {

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width;

        if (ration == 1) {
            width = (int) Math.ceil((float) height * (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
        } else {
            width = (int) Math.ceil((float) height * ration);
        }

        setMeasuredDimension(width, height);
    }
}
