/*
 * Renders HTML into a vertical LinearLayout with the SDK's two renderers and checks what appears.
 * NeutralizeXml adds views straight into the layout: text, images, video thumbnails, script web
 * views and an ad slot. NeutralizeXmlNew adds a single RecyclerView whose rows carry view types
 * for text, image, script and video. render() puts the layout on the activity, starts the
 * renderer, and waits for a first child; span() finds a span of a given type by the exact text it
 * covers, so links can be clicked and styles checked by what the user reads. Both HtmlFixer and
 * HtmlFixerNew are also fed an unclosed bold tag.
 */
package lk.bhasha.sdk;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lk.bhasha.sdk.util.AdManager;
import lk.bhasha.sdk.util.HtmlFixer;
import lk.bhasha.sdk.util.HtmlFixerNew;
import lk.bhasha.sdk.util.NeutralizeXml;
import lk.bhasha.sdk.util.NeutralizeXmlNew;
import lk.bhasha.sdk.views.ImageViewPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: HTML content rendered into a layout.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlContentTest extends ServerTest {

    /**
     * An image from a drawable resource with a fixed width and height.
     */
    private static final String IMAGE = "<img src=\"drawable://" + R.drawable.icon + "\" width=\"100\" height=\"50\">";
    /**
     * A paragraph with bold text and a link, then an image, a YouTube iframe and an external
     * script, each expected to render as its own piece.
     */
    private static final String ARTICLE = "<p>Hello <b>bold</b> and <a href=\"http://example.com/page\">site</a></p>"
            + IMAGE + "<iframe width=\"560\" height=\"315\" src=\"https://www.youtube.com/embed/abc123\"></iframe>"
            + "<script src=\"http://example.com/widget.js\"></script>";
    /**
     * Adds two plain addresses after the anchor, to check that bare links become links too.
     */
    private static final String BARE_LINKS = ARTICLE.replace("site</a>", "site</a> or http://example.com/more and http://example.com/two");

    /**
     * The watch address that an embed of id abc123 is expected to open.
     */
    private static final String VIDEO = "https://www.youtube.com/watch?v=abc123";

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh activity.
     */
    private final AppCompatActivity activity = AuthTest.activity();

    /**
     * Renders html as an app does, with NeutralizeXmlNew or else NeutralizeXml.
     */
    private LinearLayout render(String html, boolean recycled) throws Exception {
        // The layout is set as the content so it sits in a window, as in the app.
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(layout);
        (recycled ? new NeutralizeXmlNew(activity, html, layout) : new NeutralizeXml(activity, html, layout)).start();
        // Returns once the first child appears; rendering runs off the calling thread.
        waitFor(() -> layout.getChildCount() > 0);
        return layout;
    }

    /**
     * Checks every span of the type across the whole text and returns the one whose covered text
     * equals over exactly; for "bold" in "Hello bold and site" that is the StyleSpan on those four
     * letters.
     */
    private static <T> T span(TextView view, Class<T> type, String over) {
        Spanned text = (Spanned) view.getText();
        for (T span : text.getSpans(0, text.length(), type)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(over))
                return span;
        }
        throw new AssertionError("no " + type.getSimpleName() + " over \"" + over + "\" in " + text);
    }

    @Test
    public void neutralizeXmlRendersTextImagesVideosScriptsAndAnAd() throws Exception {
        // Ad data is saved first so that NeutralizeXml adds the ad slot checked as the last child.
        new AdManager().saveAdData(activity, Arrays.asList(101, 103));
        LinearLayout layout = render(BARE_LINKS, false);

        // Child 0 holds the whole paragraph, bare links included, as one text.
        TextView text = (TextView) layout.getChildAt(0);
        assertEquals("Hello bold and site or http://example.com/more and http://example.com/two", text.getText().toString().trim());
        assertEquals(Typeface.BOLD, span(text, StyleSpan.class, "bold").getStyle());
        // Clicking the span must start a view of the anchor's address.
        span(text, ClickableSpan.class, "site").onClick(text);
        assertEquals("http://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
        span(text, ClickableSpan.class, "http://example.com/two").onClick(text);
        assertEquals("http://example.com/two", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(layout.getChildAt(1) instanceof ImageViewPlus);
        // A video sits two levels down: a container whose first child is a group led by the
        // thumbnail.
        ViewGroup video = (ViewGroup) ((ViewGroup) layout.getChildAt(3)).getChildAt(0);
        assertTrue(video.getChildAt(0) instanceof ImageViewPlus);
        // The thumbnail address is built from the embed's id; the test waits until it is in
        // images.
        waitFor(() -> images.contains("http://img.youtube.com/vi/abc123/hqdefault.jpg"));
        // The thumbnail opens the watch address, not the embed address.
        video.getChildAt(0).performClick();
        assertEquals(VIDEO, shadowOf(activity).getNextStartedActivity().getDataString());
        WebView script = (WebView) ((ViewGroup) layout.getChildAt(4)).getChildAt(0);
        // The script is loaded into a WebView with loadDataWithBaseURL and its tag kept intact.
        assertTrue(shadowOf(script).getLastLoadDataWithBaseURL().data.contains("<script src=\"http://example.com/widget.js\">"));
        assertTrue(((ViewGroup) layout.getChildAt(5)).getChildAt(0) instanceof AdView);
        // Six children in all, ending with the ad slot.
        assertEquals(6, layout.getChildCount());
    }

    @Test
    public void neutralizeXmlNewListsTheContentOnce() throws Exception {
        LinearLayout layout = render(BARE_LINKS + "Watch https://www.youtube.com/watch?v=xyz now<p align=\"center\">Mid</p><font size=\"3\" color=\"#1565C0\">blue text</font>"
                + "<mark style=\"background-color: yellow;\">marked</mark>", true);
        RecyclerView list = (RecyclerView) layout.getChildAt(0);
        assertEquals(1, layout.getChildCount()); // no ad slot allowed
        // The list only binds and attaches rows once measured and laid out; 480 wide and up to
        // 4000 tall leaves room for every row.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, 480, 4000);

        // Text, image, text, video, text, script, text, video (the bare link), text.
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            types.add(list.getAdapter().getItemViewType(i));
        // Types are 1 for text, 2 image, 3 script and 4 video, traced against the order in the
        // comment above.
        assertEquals(Arrays.asList(1, 2, 1, 4, 1, 3, 1, 4, 1), types);

        TextView text = list.getChildAt(0).findViewById(R.id.txt_string_content);
        assertEquals("Hello bold and site or http://example.com/more and http://example.com/two", text.getText().toString().trim());
        assertEquals(Typeface.BOLD, span(text, StyleSpan.class, "bold").getStyle());
        // This renderer keeps anchors as URLSpans, and the LinkMovementMethod checked below lets
        // taps reach them.
        assertEquals("http://example.com/page", span(text, URLSpan.class, "site").getURL());
        assertEquals("http://example.com/more", span(text, URLSpan.class, "http://example.com/more").getURL());
        assertEquals("http://example.com/two", span(text, URLSpan.class, "http://example.com/two").getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        // The last text: a paragraph, a font's colour and a mark's background, with no marker shown.
        assertEquals(9, list.getChildCount());
        TextView styled = list.getChildAt(8).findViewById(R.id.txt_string_content);
        // The paragraph puts a blank line between the "now" after the bare video link and "Mid".
        assertEquals("now \n\nMid blue text marked", styled.getText().toString().trim());
        // The font colour #1565C0 comes back with full alpha added, as 0xFF1565C0.
        assertEquals(0xFF1565C0, span(styled, ForegroundColorSpan.class, "blue text").getForegroundColor());
        assertEquals(Color.YELLOW, span(styled, BackgroundColorSpan.class, "marked").getBackgroundColor());

        // Row 5 is the script row and row 3 the video thumbnail.
        WebView script = list.getChildAt(5).findViewById(R.id.web_content);
        assertTrue(shadowOf(script).getLastLoadDataWithBaseURL().data.contains("<script src=\"http://example.com/widget.js\">"));
        list.getChildAt(3).findViewById(R.id.img_image_content).performClick();
        assertEquals(VIDEO, shadowOf(activity).getNextStartedActivity().getDataString());
        View imageRow = list.getChildAt(1);
        // The image row shows a BitmapDrawable once loaded, and its progress bar is then gone.
        waitFor(() -> ((ImageViewPlus) imageRow.findViewById(R.id.img_image_content)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, imageRow.findViewById(R.id.prg_progress_content).getVisibility());
        waitFor(() -> images.contains("http://img.youtube.com/vi/abc123/hqdefault.jpg"));

        // A bare link ahead of a link that is not a URL, both after a video's bare link, a margin
        // with no closing ";", and a stray "<" after a ">" in prose.
        layout = render("Watch https://www.youtube.com/watch?v=xyz or http://example.com/first or <a href=\"notaurl\">bad</a>"
                + "<p style=\"margin-left: 20px\">Left</p> c > a, so a < b", true);
        list = (RecyclerView) layout.getChildAt(0);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, 480, 4000);
        // Three rows: the text before the bare video link, the video, and the rest.
        assertEquals(3, list.getChildCount());
        TextView rest = list.getChildAt(2).findViewById(R.id.txt_string_content);
        assertEquals("or http://example.com/first or bad \n\nLeft c > a, so a < b", rest.getText().toString().trim());
        assertEquals("http://example.com/first", span(rest, URLSpan.class, "http://example.com/first").getURL());
        // A link whose target is not a URL keeps its text but gets an empty URL.
        assertEquals("", span(rest, URLSpan.class, "bad").getURL());

        // A bold tag left open at the very start is parsed without a crash.
        assertNotNull(HtmlFixerNew.getAllTheTags(activity, "<b>Breaking news"));
    }

    @Test
    public void neutralizeXmlKeepsListsFontsParagraphsMarksAndLinks() throws Exception {
        // A list, a coloured font, a rule, a centred paragraph, a mark, a bad link, an image
        // inside a link, and prose with bare "<" and ">".
        LinearLayout layout = render("<ul><li>One</li><li>Two</li></ul>"
                + "<font size=\"3\" color=\"#ff0000\">Red</font><hr><p align=\"center\">Mid</p>"
                + "<mark style=\"background-color: yellow;\">marked</mark> <a href=\"notaurl\">bad</a>"
                + "<a href=\"http://example.com/big\">" + IMAGE + "</a> c > a, so a < b", false);

        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView)
                texts.add(((TextView) layout.getChildAt(i)).getText().toString().trim());
        }
        // Each list item renders as a separate bullet view followed by its text.
        assertEquals(Arrays.asList("\u25cf", "One", "\u25cf", "Two", "Red", "Mid", "marked bad", "c > a, so a < b"), texts);
        assertEquals(Color.RED, ((TextView) layout.getChildAt(4)).getCurrentTextColor());
        // Child 5 is the horizontal rule, a view 2 high.
        assertEquals(2, layout.getChildAt(5).getLayoutParams().height);
        assertEquals(Gravity.CENTER, ((TextView) layout.getChildAt(6)).getGravity());
        TextView marked = (TextView) layout.getChildAt(7);
        assertEquals(Color.YELLOW, ((Spanned) marked.getText()).getSpans(0, 1, BackgroundColorSpan.class)[0].getBackgroundColor());
        span(marked, ClickableSpan.class, "bad").onClick(marked);
        // A link that is not a URL shows this toast and starts nothing.
        assertEquals("Link Unavailable", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Child 8 is the image inside the link; clicking it opens the link's target.
        layout.getChildAt(8).performClick();
        assertEquals("http://example.com/big", shadowOf(activity).getNextStartedActivity().getDataString());

        // Styles and marks whose last value has no ";" or that lack a background, a link in
        // single quotes among italics and entities, a bare link with "src=" in it, and YouTube
        // videos in their /v/ form or with the address in single quotes.
        layout = render("<p style=\"margin-left: 20px\">Read <i>this</i> &copy; at <a href='http://example.com/quoted'>quoted</a>"
                + " or http://example.com/page?src=home</p><mark class=\"hl\">plain</mark>"
                + "<embed src=\"https://www.youtube.com/v/abc123\"></embed><iframe width=\"560\" src='https://www.youtube.com/embed/xyz'></iframe>", false);
        TextView read = (TextView) layout.getChildAt(0);
        assertEquals("Read this \u00a9 at quoted or http://example.com/page?src=home", read.getText().toString().trim());
        // A margin-left of 20px becomes a left padding of 20.
        assertEquals(20, read.getPaddingLeft());
        assertEquals(Typeface.ITALIC, span(read, StyleSpan.class, "this").getStyle());
        span(read, ClickableSpan.class, "quoted").onClick(read);
        assertEquals("http://example.com/quoted", shadowOf(activity).getNextStartedActivity().getDataString());
        span(read, ClickableSpan.class, "http://example.com/page?src=home").onClick(read);
        assertEquals("http://example.com/page?src=home", shadowOf(activity).getNextStartedActivity().getDataString());
        // A mark with no background style still shows its text.
        assertEquals("plain", ((TextView) layout.getChildAt(1)).getText().toString().trim());
        ((ViewGroup) ((ViewGroup) layout.getChildAt(2)).getChildAt(0)).getChildAt(0).performClick();
        // The /v/ embed form opens the same watch address as the iframe form.
        assertEquals(VIDEO, shadowOf(activity).getNextStartedActivity().getDataString());
        ((ViewGroup) ((ViewGroup) layout.getChildAt(3)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("https://www.youtube.com/watch?v=xyz", shadowOf(activity).getNextStartedActivity().getDataString());
        // Four children: the paragraph, the mark and the two videos.
        assertEquals(4, layout.getChildCount());

        // A bold tag left open at the very start is parsed without a crash.
        assertNotNull(HtmlFixer.getAllTheTags(activity, "<b>Breaking news").getDescription());
    }
}
