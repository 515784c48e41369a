/*
 * Parses markup text on a background thread and, back on the thread that built the object, shows
 * the result in a RecyclerView added to the given layout, with an ad block added after it when the
 * ad check allows. run() calls HtmlFixerNew.getAllTheTags and passes the list through a Handler
 * created in the constructor; that handler calls setTheDescription. The helper methods build the
 * pieces of a description: image views loaded through the shared ImageLoader, YouTube thumbnails,
 * script WebViews, separators, and spans with links and bold text. textLinkCounter and bulletPos
 * keep their values between helper calls, so the order in which content is processed decides link
 * indexes and bullet numbers.
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.sdk.model.PaddingValues;
import lk.bhasha.sdk.model.XmlParentContent;
import lk.bhasha.sdk.views.ImageViewPlus;

/**
 * Extends Thread so that start() runs the parsing in run() off the UI thread. The object must be
 * constructed on a thread with a Looper, normally the main thread, because the Handler attaches to
 * the constructing thread.
 */
public class NeutralizeXmlNew extends Thread {
    /**
     * Message.what value that the constructor's handler checks before it treats msg.obj as the
     * parsed content list.
     */
    private static final int REQUEST_CODE_NEUTRALIZED = 100;
    private String xmlData = "";
    private Context context;
    private Handler handleSetViews;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Format strings that take a video id through %s: the first gives a thumbnail image address,
     * the second a watch page address.
     */
    static final String YOUTUBE_COVER_URL = "http://img.youtube.com/vi/%s/hqdefault.jpg";
    static final String YOUTUBE_VIDEO_URL = "https://www.youtube.com/watch?v=%s";
    private static final String NEW_LINE_CHARACTER = "\n";
    private PaddingValues textPadding = new PaddingValues();
    private PaddingValues imagePadding = new PaddingValues();
    /**
     * Index into the links list of the next link that setLinksOnText will attach. It keeps
     * advancing across calls, so each call picks up where the previous one stopped.
     */
    private int textLinkCounter = 0;
    private int scriptLinkCounter = 0;
    /**
     * Bullet state: -1 outside any list, 0 inside an unordered list, and from 1 upward the next
     * number to print inside an ordered list.
     */
    private int bulletPos = -1;

    public NeutralizeXmlNew(Context context, String xmlData, final LinearLayout mainLayout) {
        this.xmlData = xmlData;
        this.context = context;

        // Handler(Callback) binds to the Looper of the current thread, so setTheDescription and
        // every view change it makes run on that thread. Returning false leaves the message
        // unconsumed.
        handleSetViews = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == REQUEST_CODE_NEUTRALIZED) {
                    List<XmlParentContent> contents = (List<XmlParentContent>) msg.obj;
                    setTheDescription(mainLayout, contents);
                }
                return false;
            }
        });

        imageLoader = ImageLoader.getInstance();

        // Image display settings: images are cached in memory and on disk and fade in over 500 ms.
        // The launcher icon stands in while loading, for an empty address and after a failure.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new FadeInBitmapDisplayer(500)).showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).considerExifParams(true).build();


        // The ImageLoader is a process-wide singleton and must be initialised once. Later
        // instances reuse the existing setup: a weak-reference memory cache, 10 loader threads and
        // one cached size per image.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(mainLayout.getContext()).memoryCache(new WeakMemoryCache()).threadPoolSize(10).denyCacheImageMultipleSizesInMemory().build());
        }
    }

    public void setTextPadding(PaddingValues textPadding) {
        this.textPadding = textPadding;
    }

    public void setImagePadding(PaddingValues imagePadding) {
        this.imagePadding = imagePadding;
    }

    /**
     * Runs on the worker thread after start(). Only the parse happens here; the result goes to the
     * handler because views may be touched only on the handler's thread.
     */
    public void run() {
        List<XmlParentContent> allTheTags = HtmlFixerNew.getAllTheTags(context, xmlData);
        Message msg = new Message();
        msg.what = REQUEST_CODE_NEUTRALIZED;
        msg.obj = allTheTags;

        handleSetViews.sendMessage(msg);
    }

    /**
     * Wraps the raw link data in a Link and returns the type that Link reports for it.
     */
    private String getLinkType(String data) {
        Link link = new Link();
        link.setLink(data);
        return link.getType();
    }

    /**
     * Adds a vertical RecyclerView that shows every parsed item through XmlContentAdapter, which
     * gets this object so it can use the helpers. The ad check runs afterwards, so the ad block
     * sits below the list.
     */
    private void setTheDescription(final LinearLayout mainLayout, List<XmlParentContent> xmlContents) {
        RecyclerView recyclerView = new RecyclerView(mainLayout.getContext());
        mainLayout.addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainLayout.getContext()));
        recyclerView.setAdapter(new XmlContentAdapter(xmlContents, this));

        try {
            if (new AdManager().isShowAd(mainLayout.getContext(), 103)) {
                setAdLayout(mainLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer arithmetic with truncation: size 3 gives 156 / 6 = 26, and size 1 gives 52 / 6 = 8.
     */
    private int getTextSize(int size) {
        return size * 52 / 6;
    }

    /**
     * Returns the text between "param=" and the next space. For example, "size=3 color=red" with
     * param "size" gives "3". A space must follow the value; otherwise indexOf returns -1 and
     * substring throws StringIndexOutOfBoundsException.
     */
    private String readFontParams(String desc, String param) {
        String tag = String.format(Locale.getDefault(), "%s=", param);
        String value = desc.substring(desc.indexOf(tag) + tag.length(), desc.length());
        value = value.substring(0, value.indexOf(" "));
        return value;
    }

    /**
     * Counts non-overlapping matches by cutting the haystack after each one: "aaaa" with "aa"
     * gives 2. The needle must not be empty, because an empty needle is always contained and the
     * loop never ends.
     */
    private int countOccurrences(String haystack, String needle) {
        int count = 0;
        while (haystack.contains(needle)) {
            haystack = haystack.substring(haystack.indexOf(needle) + needle.length());
            count++;
        }

        return count;
    }

    // Ordered/unordered list tags toggle the bullet state; bullet tags get a number or a dot prefix
    private String getBulletString(String tag, String text) {
        // List tags toggle the state, so the second ORD_BULLET or UN_BULLET ends the list. Inside
        // an ordered list, an empty bullet text gives "1. " and bulletPos moves to 2, so the next
        // gives "2. ". A non-empty bullet text loses its inner line breaks and gets one at the
        // end: "a\nb" becomes "ab\n".
        String value = text;

        switch (tag) {
            case "[-ORD_BULLET-]":
                if (bulletPos == -1) {
                    bulletPos = 1;
                } else {
                    bulletPos = -1;
                }
                break;
            case "[-UN_BULLET-]":
                if (bulletPos == -1) {
                    bulletPos = 0;
                } else {
                    bulletPos = -1;
                }
                break;
            case "[-BULLET-]":
                if (bulletPos > 0) {
                    if (text.equals("")) {
                        value = String.format(Locale.getDefault(), "%d. ", bulletPos++);
                    } else {
                        value = text.replaceAll(NEW_LINE_CHARACTER, "");
                        value += NEW_LINE_CHARACTER;
                    }
                } else {
                    if (text.equals("")) {
                        value = "\u25cf ";
                    } else {
                        value = text.replaceAll(NEW_LINE_CHARACTER, "");
                        value += NEW_LINE_CHARACTER;
                    }
                }
        }

        return value;
    }

    /**
     * Returns the text from the first "[-" through the first "-]" after it; "x [-LINK url-] y"
     * gives "[-LINK url-]". With no "[-" it returns an empty string. With no "-]", indexOf gives
     * -1 and only "[" is kept.
     */
    private static String getWholeTag(String tag) {
        final String START_TAG = "[-";
        final String END_TAG = "-]";
        int startIndex = tag.indexOf(START_TAG);
        String wholeTag = "";

        if (tag.length() < startIndex || startIndex < 0) {
            return wholeTag;
        }

        wholeTag = tag.substring(startIndex);
        wholeTag = wholeTag.substring(0, wholeTag.indexOf(END_TAG) + END_TAG.length());

        return wholeTag;
    }

    /**
     * Cuts the whole tag at its first space, so "[-LINK url-]" gives "[-LINK" while "[-BULLET-]"
     * stays as it is.
     */
    private static String getTagName(String tag) {
        String tagName = getWholeTag(tag);

        if (tagName.contains(" ")) {
            tagName = tagName.substring(0, tagName.indexOf(" "));
        }

        return tagName;
    }

    /**
     * The image view starts invisible, and showImage makes it visible when loading ends. A
     * currentPos of -1 means no click handling. The progress bar shares the image's layout params
     * and margins, so it takes the same slot below the image.
     */
    private void setImageViewer(LinearLayout mainLayout, LinkedImage imgData, int currentPos, final ArrayList<LinkedImage> imagesInLink) {
        ImageViewPlus imageView = new ImageViewPlus(mainLayout.getContext());
        ProgressBar progressBar = new ProgressBar(mainLayout.getContext(), null, android.R.attr.progressBarStyleSmall);

        LinearLayout.LayoutParams imagesParams = getLayoutParameters(true, false);
        imagesParams.gravity = Gravity.CENTER_HORIZONTAL;

        imagesParams.setMargins(imagePadding.left, imagePadding.top, imagePadding.right, imagePadding.bottom);

        imageView.setVisibility(View.INVISIBLE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(imagesParams);
        imageView.setImageResource(R.drawable.rounded_corners);

        if (currentPos != -1) {
            setImageViewClickListener(imageView, currentPos, imagesInLink);
        }

        progressBar.setIndeterminate(true);
        progressBar.setLayoutParams(imagesParams);

        mainLayout.addView(imageView);
        mainLayout.addView(progressBar);
        showImage(imgData.getImgSrc(), imageView, progressBar);
    }

    /**
     * Adds nothing when the link holds no video id. Otherwise it adds a full-width container
     * holding the video's cover thumbnail.
     */
    private void setYoutubePlayer(LinearLayout mainLayout, String youtubeLink) {
        String videoId = getVideoId(youtubeLink);
        if (videoId == null) {
            return;
        }

        RelativeLayout youtubeLayout = new RelativeLayout(mainLayout.getContext());
        youtubeLayout.setLayoutParams(getLayoutParameters(true, false));
        String urlVideoCoverFull = String.format(YOUTUBE_COVER_URL, videoId);
        setYoutubeThumb(youtubeLayout, new LinkedImage(urlVideoCoverFull, ""), videoId);

        mainLayout.addView(youtubeLayout);
    }

    /**
     * The video id in a YouTube address, or null when the address holds none.
     */
    static String getVideoId(String youtubeLink) {
        String videoIdTag = "watch?v=";
        String trimmedEmbed = ".com/v/";
        String embeddingURL = ".com/embed/";
        String videoId = "";

        if (youtubeLink.contains(videoIdTag)) {
            videoId = youtubeLink.substring(youtubeLink.indexOf(videoIdTag) + videoIdTag.length());
        } else if (youtubeLink.contains(trimmedEmbed)) {
            videoId = youtubeLink.substring(youtubeLink.indexOf(trimmedEmbed) + trimmedEmbed.length());
            if (videoId.contains("&")) {
                videoId = videoId.substring(0, videoId.indexOf("&"));
            }
        } else if (youtubeLink.contains(embeddingURL)) {
            videoId = youtubeLink.substring(youtubeLink.indexOf(embeddingURL) + embeddingURL.length());
        } else {
            return null;
        }

        // A query part after the id is cut in every branch, so "embed/xyz?rel=0" gives "xyz".
        if (videoId.contains("?")) {
            videoId = videoId.substring(0, videoId.indexOf("?"));
        }
        return videoId;
    }

    private void setSeparator(LinearLayout mainLayout) {
        RelativeLayout separatorContainer = new RelativeLayout(mainLayout.getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        containerParams.setMargins(30, 30, 30, 30);
        separatorContainer.setLayoutParams(containerParams);
        separatorContainer.setBackgroundColor(AppHandler.getColor(context, android.R.color.black));

        mainLayout.addView(separatorContainer);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setScript(LinearLayout mainLayout, String code) {

        // The markup is wrapped in a complete HTML page with a device-width viewport. The base URL
        // is what relative addresses inside the code resolve against.
        String baseUrl = "http://vimeo.com";
        String mime = "text/html";
        String encoding = "UTF-8";
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><body>\n "
                + code
                + "\n </body></html>";

        RelativeLayout relativeLayoutScript = new RelativeLayout(mainLayout.getContext());
        relativeLayoutScript.setLayoutParams(getLayoutParameters(true, false));

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        WebView webViewScript = new WebView(context);
        // JavaScript and plugins are turned on so that embedded players can run, while file access
        // stays off for the loaded page.
        webViewScript.getSettings().setJavaScriptEnabled(true);
        webViewScript.getSettings().setBuiltInZoomControls(true);
        webViewScript.getSettings().setAllowFileAccess(false);
        webViewScript.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewScript.loadDataWithBaseURL(baseUrl, html, mime, encoding, null);
        webViewScript.getSettings().setLoadWithOverviewMode(true);
        webViewScript.getSettings().setUseWideViewPort(true);

        webViewScript.setLayoutParams(getLayoutParameters(true, false));
        relativeLayoutScript.addView(webViewScript);
        mainLayout.addView(relativeLayoutScript);
    }

    /**
     * The ad sits in its own vertical container 30 pixels below the content.
     * FOCUS_BLOCK_DESCENDANTS stops the ad from taking focus inside the list's parent.
     */
    private void setAdLayout(LinearLayout parentLayout) {
        LinearLayout adLayout = new LinearLayout(parentLayout.getContext());
        adLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams layoutParams = getLayoutParameters(true, false);
        layoutParams.topMargin = 30;
        adLayout.setLayoutParams(layoutParams);
        final AdView adMob = setAdView(context);
        if (adMob.getParent() != null) {
            ((ViewGroup) adMob.getParent()).removeView(adMob);
        }
        adLayout.addView(adMob);
        parentLayout.addView(adLayout);
    }

    /**
     * The ad view starts GONE and becomes visible only in onAdLoaded, so a failed request leaves
     * no empty rectangle. The request is sent before the listener is set.
     */
    private AdView setAdView(Context context) {
        final AdView adMob = new AdView(context);
        adMob.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adMob.setFocusable(false);
        adMob.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder().build();

        adMob.loadAd(adRequest);
        adMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMob.setVisibility(View.VISIBLE);
            }
        });

        return adMob;
    }

    /**
     * Turns paired custom markers into HTML tags, so "{-BOLD-}x{-BOLD-}" starts with "<b>x</b>".
     * setLinksOnText later turns the bold tags into spans.
     */
    private String replaceCustomTags(String text) {
        text = replaceTags(text, "<b>", "</b>", "{-BOLD-}");
        text = replaceTags(text, "<i>", "</i>", "{-ITALIC-}");
        text = replaceTags(text, "<strike>", "</strike>", "{-STRIKE-}");
        text = replaceTags(text, "<u>", "</u>", "{-UNDERLINE-}");

        return text;
    }

    // Replaces custom markers pairwise with the opening and closing HTML tags
    private String replaceTags(String text, String openTag, String closeTag, String findTag) {
        while (text.contains(findTag)) {
            text = text.substring(0, text.indexOf(findTag)) + openTag + text.substring(text.indexOf(findTag) + findTag.length());

            if (text.contains(findTag)) {
                text = text.substring(0, text.indexOf(findTag)) + closeTag + text.substring(text.indexOf(findTag) + findTag.length());
                text += closeTag;
            }
        }

        return text;
    }

    /**
     * Two passes work on the same links. The first replaces each link marker with its link text,
     * starting at textLinkCounter, and records where each one lands; markers beyond the list are
     * simply removed. The second pass reads the same links again and adds click and colour spans.
     */
    private SpannableStringBuilder setLinksOnText(String text, ArrayList<String> linksText) {
        int boldStartTagLength = "<b>".length();
        int boldStartTagPos = 0;
        int boldEndTagPos = 0;
        Link link = new Link();
        Vector<Integer> occurences = new Vector<>();
        int counter = textLinkCounter;

        // Replace link markers with the link text and remember their positions
        while (text.contains("[-LINK-]")) {
            // Each position is taken after the earlier markers were already replaced, so it is an
            // offset in the final text.
            int pos = text.indexOf("[-LINK-]");

            if (linksText.size() > counter) {
                link.setLink(linksText.get(counter));
                text = text.substring(0, pos) + link.getText() + text.substring(pos + "[-LINK-]".length());
                occurences.add(pos);
                counter++;
            } else {
                text = text.substring(0, pos) + text.substring(pos + "[-LINK-]".length());
            }
        }

        android.text.SpannableStringBuilder span = new android.text.SpannableStringBuilder(text);
        int start = 0;
        int end = 0;
        int prevPos = 0;

        for (int i = 0; i < occurences.size(); i++) {
            start = occurences.get(i);

            // The second pass reads from textLinkCounter, which only moves forward at the end of
            // each step, so it matches the links the first pass inserted. Running out of links
            // returns the spans made so far.
            if (linksText.size() > textLinkCounter) {
                link.setLink(linksText.get(textLinkCounter));
            } else {
                return span;
            }
            end = start + link.getText().length();

            final String textLink = link.getUrl();
            // A click opens the link address in a browsable view intent, or shows a toast when the
            // address is empty.
            span.setSpan(new ClickableSpan() {
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    if (textLink != null && textLink.length() != 0) {
                        intent.setData(Uri.parse(textLink));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Link Unavailable", Toast.LENGTH_SHORT).show();
                    }
                }
            }, start, end, 0);

            // Colours the plain text between the previous link's end and this link's start. The
            // span after the loop colours the tail from the last link to the end.
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), prevPos, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            prevPos = end;
            textLinkCounter++;
        }

        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), prevPos, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boldStartTagPos = text.indexOf("<b>");

        // Each "<b>" starts a bold span that runs to the next "</b>", or to the end of the text
        // when none follows.
        while (boldStartTagPos <= text.length() && boldStartTagPos != -1) {
            if (text.indexOf("</b>", boldStartTagPos) != -1) {
                boldEndTagPos = text.indexOf("</b>", boldStartTagPos);
            } else {
                boldEndTagPos = text.length();
            }

            span.setSpan(new StyleSpan(Typeface.BOLD), boldStartTagPos, boldEndTagPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            boldStartTagPos = text.indexOf("<b>", boldStartTagPos + boldStartTagLength);
        }

        // The tag text is removed only after the spans are set. SpannableStringBuilder shifts
        // existing spans when text before or inside them is deleted.
        while (span.toString().contains("<b>")) {
            span.delete(span.toString().indexOf("<b>"), span.toString().indexOf("<b>") + "<b>".length());
        }

        while (span.toString().contains("</b>")) {
            span.delete(span.toString().indexOf("</b>"), span.toString().indexOf("</b>") + "</b>".length());
        }


        return span;
    }

    /**
     * Removes every link, combine and script marker and leaves all other text as it was.
     */
    private String removeMyTags(String text) {
        while (text.indexOf("[-LINK-]") != -1) {
            text = text.substring(0, text.indexOf("[-LINK-]")) + text.substring(text.indexOf("[-LINK-]") + "[-LINK-]".length());
        }

        while (text.indexOf("[-COMBINE-]") != -1) {
            text = text.substring(0, text.indexOf("[-COMBINE-]")) + text.substring(text.indexOf("[-COMBINE-]") + "[-COMBINE-]".length());
        }

        while (text.indexOf("[-SCRIPT-]") != -1) {
            text = text.substring(0, text.indexOf("[-SCRIPT-]")) + text.substring(text.indexOf("[-SCRIPT-]") + "[-SCRIPT-]".length());
        }

        return text;
    }

    /**
     * Both branches give -1 for a full dimension, because MATCH_PARENT and FILL_PARENT share that
     * value. For any other dimension they give WRAP_CONTENT.
     */
    private LinearLayout.LayoutParams getLayoutParameters(boolean isFillParentWidth, boolean isFillParentHeight) {
        int width = 0;
        int height = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            width = getLayoutParameters(isFillParentWidth);
            height = getLayoutParameters(isFillParentHeight);
        } else {
            width = getLayoutParametersForOlderVersions(isFillParentWidth);
            height = getLayoutParametersForOlderVersions(isFillParentHeight);
        }

        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * A click opens the image's link only when it has one that differs from the image address
     * itself. An empty list ignores clicks; otherwise the position must be a valid index.
     */
    void setImageViewClickListener(ImageView imageView, final int position, final ArrayList<LinkedImage> imagesInLink) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagesInLink.size() > 0) {
                    String imgHref = imagesInLink.get(position).getImgHref();
                    String imgSrc = imagesInLink.get(position).getImgSrc();

                    if (!imgHref.equals("") && !imgHref.equals(imgSrc)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imgHref));
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The image is hidden while it loads and the progress bar shows. On success or failure the bar
     * hides and the image shows, which after a failure is the fail drawable from the display
     * options. Callers may pass a null progress bar. A cancelled load changes nothing, so the
     * image stays hidden.
     */
    void showImage(String path, final ImageViewPlus imgView, final ProgressBar progressBar) {

        // The address is trimmed before loading, so whitespace around it does not affect the load.
        ImageViewAware imageViewAware = new ImageViewAware(imgView, true);

        imageLoader.displayImage(path.trim(), imageViewAware, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                imgView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                imgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                imgView.setVisibility(View.VISIBLE);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Builds the thumbnail with a launcher icon centred on top of it. Tapping the thumbnail opens
     * the watch page for the video id; the thumbnail loads without a progress bar.
     */
    private void setYoutubeThumb(RelativeLayout youtubeLayout, LinkedImage imageData, final String videoId) {
        LinearLayout.LayoutParams youtubeLayoutParams = getLayoutParameters(true, false);
        RelativeLayout.LayoutParams imagesParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        Context context = youtubeLayout.getContext();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        ImageViewPlus imageView = new ImageViewPlus(context);

        imageView.setVisibility(View.INVISIBLE);
        imageView.setPadding(0, 15, 0, 15);
        imageView.setLayoutParams(imagesParams);
        imageView.setImageResource(R.drawable.ic_launcher);

        ImageView playerImageView = new ImageView(this.context);
        playerImageView.setImageDrawable(AppHandler.getDrawable(this.context, R.drawable.ic_launcher));
        playerImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playerImageView.setLayoutParams(playerParams);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(YOUTUBE_VIDEO_URL, videoId))));
            }
        });

        relativeLayout.addView(imageView);
        relativeLayout.addView(playerImageView);
        relativeLayout.setLayoutParams(youtubeLayoutParams);
        youtubeLayout.addView(relativeLayout);

        showImage(imageData.getImgSrc(), imageView, null);
    }

    /**
     * Gives MATCH_PARENT for a full dimension and WRAP_CONTENT otherwise. This is the branch used
     * on GINGERBREAD and later.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private int getLayoutParameters(boolean isFillParent) {
        if (isFillParent) {
            return LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            return LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Gives FILL_PARENT for a full dimension and WRAP_CONTENT otherwise. This is the branch used
     * before GINGERBREAD.
     */
    private int getLayoutParametersForOlderVersions(boolean isFillParent) {
        if (isFillParent) {
            return LinearLayout.LayoutParams.FILL_PARENT;
        } else {
            return LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }
}
