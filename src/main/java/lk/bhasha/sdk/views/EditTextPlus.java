/*
 * Edit field whose own text is drawn transparent while a companion TextViewPlus, placed in the
 * same parent with the same layout params, displays the content. Each text change copies the text
 * into the companion, converting it with SettRenderingEngine first on releases below Lollipop. The
 * companion is added once, on first attach, and a tap on it hands focus back to this field.
 * Colours set by callers go to the companion while this view stays transparent.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import lk.bhasha.sdk.SettRenderingEngine;

public class EditTextPlus extends AppCompatEditText {

    private TextViewPlus textView;
    private SettRenderingEngine sett;
    /**
     * Static, so it is shared by every instance. initTextView sets it just before its own
     * setTextColor call so that call does not pass transparency to the companion, and
     * setTextColor(int) clears it each time.
     */
    private static boolean isProgramically;
    private static final String TAG = EditTextPlus.class.getSimpleName();
    /**
     * Stops the companion from being added again when the view is reattached.
     */
    private boolean isAdded = false;

    public EditTextPlus(Context context) {
        super(context);
        textView = new TextViewPlus(context);
        init();
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextViewPlus(context, attrs);
        init();
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        textView = new TextViewPlus(context, attrs, defaultStyle);
        init();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is known only once the view is attached, so the companion is inserted here
        // rather than in a constructor.
        if (textView != null && !isAdded) {
            isAdded = initTextView();
        }
    }

    private void init() {
        sett = new SettRenderingEngine(getContext());
        setCustomFont(getContext(), SettRenderingEngine.getFontName(getContext()));
        // Registered from init, which every constructor calls, so mirroring is active for every
        // instance.
        EditTextPlus.this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String text;
                // Below Lollipop the text is converted before display; on later releases it is
                // shown unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    text = sett.getSettString(getText().toString());
                } else {
                    text = getText().toString();
                }
                textView.setText(text);
            }
        });
    }

    public TextViewPlus getTextView() {
        return textView;
    }

    private boolean initTextView() {

        // With no ViewGroup parent the companion is not added, but the method still returns true,
        // so later attaches do not try again.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            viewGroup.addView(textView, getLayoutParams());
            // Putting this field above the companion keeps input going to it.
            bringToFront();
        }
        isProgramically = true;
        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        setHintTextColor(Color.TRANSPARENT);

        // Matching padding keeps the companion's text where this field lays out its own invisible
        // text and cursor.
        textView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setFocusableInTouchMode(true);
                requestFocus();
            }
        });

        return true;
    }

    public boolean setCustomFont(Context context, String asset) {

        Typeface typeFace;
        try {
            typeFace = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(typeFace);
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Keeps the companion's params in step when the field's params change after it was added.
        textView.setLayoutParams(params);
    }

    @Override
    public void setTextColor(int color) {
        // This view's own text stays transparent whatever colour is passed; only a caller's colour
        // reaches the companion.
        super.setTextColor(Color.TRANSPARENT);
        if (textView != null && !isProgramically) {
            textView.setTextColor(color);
        }
        isProgramically = false;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // Unlike the int overload, this one forwards even while isProgramically is set and does
        // not reset the flag.
        super.setTextColor(Color.TRANSPARENT);
        if (textView != null && colors != null) {
            textView.setTextColor(colors);
        }
    }
}
