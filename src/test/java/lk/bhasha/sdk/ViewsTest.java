/*
 * Checks the custom views and helpers: which font each text view loads, the mirror EditTextPlus
 * keeps beneath itself, ImageViewPlus sizing from one side, SlideShow paging on a timer, which
 * parts of BhashaAlertDialog show and which listeners it calls, and EncryptJson's round trip
 * through hex. Views hang off one activity from AuthTest.activity. They are driven by measuring
 * them with exact specs or by idling the main looper, not by drawing. Font checks go through
 * Robolectric's typeface shadow, whose family name holds the asset path the typeface was made
 * from.
 */
package lk.bhasha.sdk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lk.bhasha.sdk.util.EncryptJson;
import lk.bhasha.sdk.views.AutoScaleTextViewPlus;
import lk.bhasha.sdk.views.BhashaAlertDialog;
import lk.bhasha.sdk.views.ButtonPlus;
import lk.bhasha.sdk.views.EditTextPlus;
import lk.bhasha.sdk.views.ImageViewPlus;
import lk.bhasha.sdk.views.SlideShow;
import lk.bhasha.sdk.views.TextViewPlus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: the Sinhala-ready views and helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Asset path that TextViewPlus, ButtonPlus and EditTextPlus load their typeface from.
     */
    private static final String FONT = "fonts/bindumathi.ttf";

    /**
     * JUnit makes a new test instance per method, so each test gets its own activity.
     */
    private final AppCompatActivity activity = AuthTest.activity();

    private static String font(TextView view) {
        // The typeface shadow reports the asset path as the family name, so this returns a path
        // such as the one in FONT.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void viewsUseTheBundledFontAndShowUnicodeText() {
        View row = LayoutInflater.from(activity).inflate(R.layout.component_xml_string_content_row, null);
        assertEquals(FONT, font((TextViewPlus) row.findViewById(R.id.txt_string_content)));
        assertEquals(FONT, font(new ButtonPlus(activity)));
        assertEquals(FONT, font(new EditTextPlus(activity)));
        AutoScaleTextViewPlus scaled = new AutoScaleTextViewPlus(activity);
        // The auto-scaling view loads a different font file from the other views.
        assertEquals("fonts/BhashaSETTSinhalaTamil.dat", font(scaled));
        // Measured before its text is set, it keeps its size.
        float size = scaled.getTextSize();
        // Exact specs of 300 by 100 with no text set leave nothing to fit, so the text size must
        // not change.
        scaled.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(size, scaled.getTextSize(), 0);
        // From API 21 on, Sinhala text is shown as it is.
        assertEquals("ශ්‍රී ලංකා", new SettRenderingEngine(activity).getSettString("ශ්‍රී ලංකා"));

        // EditTextPlus shows its text in a mirror beneath it.
        FrameLayout box = new FrameLayout(activity);
        EditTextPlus edit = new EditTextPlus(activity);
        box.addView(edit);
        activity.setContentView(box);
        // Idling lets the queued layout work run.
        shadowOf(getMainLooper()).idle();

        edit.setText("සිංහල");
        TextViewPlus mirror = edit.getTextView();
        assertEquals("සිංහල", mirror.getText().toString());
        // The field's own text is transparent, so only the mirror's glyphs are visible; the mirror
        // sits at index 0 and is therefore drawn first, under the field.
        assertEquals(Color.TRANSPARENT, edit.getCurrentTextColor());
        assertEquals(Arrays.asList(mirror, edit), Arrays.asList(box.getChildAt(0), box.getChildAt(1)));
    }

    /**
     * Measures inside an exact 300 by 400 box and returns the result as widthxheight.
     */
    private static String measured(ImageViewPlus image) {
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        return image.getMeasuredWidth() + "x" + image.getMeasuredHeight();
    }

    @Test
    public void imageViewPlusSizesFromOneSide() {
        ImageViewPlus image = new ImageViewPlus(activity);
        // With no image the view measures 0x0.
        assertEquals("0x0", measured(image));
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // A 200x100 image fills the width: 300 wide gives 300 × 100 / 200 = 150 high, which fits
        // under 400.
        assertEquals("300x150", measured(image));
        image.setImageBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        // A 100x200 image fills the height instead: 400 high gives 400 × 100 / 200 = 200 wide,
        // since filling the width would need 600.
        assertEquals("200x400", measured(image));
        image.setPreference(ImageViewPlus.FULL_WIDTH, 0.75f);
        // FULL_WIDTH with 0.75 ignores the image's shape: 300 wide and 300 × 0.75 = 225 high.
        assertEquals("300x225", measured(image));
    }

    @Test
    public void slideShowAdvancesAndWrapsAround() {
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        SlideShow slideShow = new SlideShow(pager);
        // Shown once its slides have loaded, though first set with none.
        slideShow.setAdapter(null, new ArrayList<>());
        slideShow.setAdapter(new SlideShow.SlideShowAdapter() {
            @Override
            public ViewGroup initItems(ViewGroup viewGroup, int position) {
                return new LinearLayout(viewGroup.getContext());
            }

            @Override
            public String getTitle() {
                return "Poya";
            }
        }, Arrays.asList("one", "two", "three"));

        List<Integer> pages = new ArrayList<>();
        // Reads the page, then advances three seconds of looper time; four reads give 0, 1, 2, 0,
        // so after the last of three slides it wraps to the first.
        for (int i = 0; i < 4; i++) {
            pages.add(pager.getCurrentItem());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertEquals(Arrays.asList(0, 1, 2, 0), pages);
        assertEquals(View.VISIBLE, pager.getVisibility());

        // Off its screen, the slideshow no longer runs.
        activity.setContentView(new FrameLayout(activity));
        // Once the pager is off screen, no further task is scheduled; a zero next task time means
        // none is pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());

        ViewPager empty = new ViewPager(activity);
        new SlideShow(empty).setAdapter(null, new ArrayList<>());
        // An empty slide list hides the pager.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void bhashaAlertDialogShowsOnlyWhatIsSetAndHandsItselfToTheActions() {
        // One slot per listener, capturing the dialog each is handed.
        final Dialog[] clicked = new Dialog[2];
        Dialog dialog = new BhashaAlertDialog.Builder(activity)
                .setTitle("Delete event")
                .setMessage("Delete this event?")
                .setPositiveButton("Yes", d -> clicked[0] = d)
                .setOnCancelListener(d -> clicked[1] = d)
                .create();
        dialog.show();
        TextView title = dialog.findViewById(R.id.txt_title);
        assertEquals("Delete event", title.getText().toString());
        // The title is bold through a StyleSpan on its text.
        assertEquals(Typeface.BOLD, ((Spanned) title.getText()).getSpans(0, 1, StyleSpan.class)[0].getStyle());
        assertEquals("Delete this event?", ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        // No icon or negative button was set, so both stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.img_alert_icon).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_no).getVisibility());

        dialog.findViewById(R.id.txt_yes).performClick();
        assertSame(dialog, clicked[0]);
        // The positive button calls its listener but leaves the dialog open.
        assertTrue(dialog.isShowing());
        dialog.cancel();
        // Idling lets the cancel listener run before its slot is checked.
        shadowOf(getMainLooper()).idle();
        assertSame(dialog, clicked[1]);

        Dialog kept = new BhashaAlertDialog.Builder(activity).setMessage("Saved").setCancelable(false).create();
        kept.show();
        // With setCancelable false, back leaves the dialog showing.
        kept.onBackPressed();
        assertTrue(kept.isShowing());
    }

    @Test
    public void encryptJsonRoundTripsThroughHex() throws Exception {
        EncryptJson encryptJson = new EncryptJson();
        String json = "{\"APP\":\"lk.bhasha.dina\"}";
        String hex = EncryptJson.bytesToHex(encryptJson.encrypt(json));
        // The output is lowercase hex in groups of 32 digits, that is, whole 16-byte blocks.
        assertTrue(hex.matches("([0-9a-f]{32})+"));
        // The decoded text is compared after trim, which strips characters at or below space from
        // both ends.
        assertEquals(json, new String(encryptJson.decrypt(hex), "UTF-8").trim());
        String sinhala = "{\"MSG\":\"පෝය දිනය\"}";
        // Sinhala text, multi-byte in UTF-8, round trips too.
        assertEquals(sinhala, new String(encryptJson.decrypt(EncryptJson.bytesToHex(encryptJson.encrypt(sinhala))), "UTF-8").trim());

        // Bytes are read unsigned as two lowercase digits each, with a leading zero, so -1 becomes
        // ff and 16 becomes 10.
        assertEquals("00ff10", EncryptJson.bytesToHex(new byte[]{0, -1, 16}));
        assertArrayEquals(new byte[]{0, -1, 16}, EncryptJson.hexToBytes("00ff10"));
    }
}
