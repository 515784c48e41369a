/*
 * Turns a marked-up description string into a vertical stack of Android views appended to a given
 * LinearLayout. The constructor builds a Handler on the constructing thread, which therefore needs
 * a Looper. run() parses the string through HtmlFixer off that thread and posts the parsed content
 * back with a message. The handler then calls setTheDescription, which walks the "[-" markers and
 * emits text views, separators, images, video thumbnails, web views and an optional ad in document
 * order. The link and script counters and bulletPos are instance state that carries across markers
 * and across the text views built from them.
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import lk.bhasha.sdk.views.ImageViewPlus;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * Extending Thread lets start() run the parsing in run() away from the thread that owns the views;
 * only the handler callback touches the layout.
 */
public class NeutralizeXml extends Thread {
	private static final String NEW_LINE_CHARACTER = "\n";
	/**
	 * Formatted with a video id to give the thumbnail address that setYoutubePlayer hands to the
	 * image loader.
	 */
	private static final String YOUTUBE_COVER_URL = "http://img.youtube.com/vi/%s/hqdefault.jpg";
	private static final String YOUTUBE_VIDEO_URL = "https://www.youtube.com/watch?v=%s";
	/**
	 * Message code that the handler callback checks before treating msg.obj as parsed content.
	 */
	private static final int REQUEST_CODE_NEUTRALIZED = 100;
	private Handler handleSetViews;
	private Context context;
	private PaddingValues textPadding = new PaddingValues();
	private PaddingValues imagePadding = new PaddingValues();
	private String xmlData;
	/**
	 * Index into the filtered reference links of the next link to place. setLinksOnText advances
	 * it for each link span, so consecutive text views continue the sequence. setTheDescription
	 * resets it to 0 when it finishes.
	 */
	private int textLinkCounter = 0;
	/**
	 * Index into the parsed scripts of the next "[-SCRIPT-]" marker to render. It advances even
	 * when a script has no URL, so later markers stay paired with later scripts.
	 */
	private int scriptLinkCounter = 0;
	/**
	 * List state read by getBulletString. -1 means no list, 0 means an unordered list and any
	 * positive value is the next number of an ordered list.
	 */
	private int bulletPos = -1;

	private enum Align {left,right,center}
	/**
	 * One pending block of text and its style. Each block becomes one TextView. A color or
	 * background of "default" or empty keeps the resource colour or no background. align must be
	 * an exact Align name because setTextViewer passes it to Align.valueOf. fontSize goes to
	 * TextView.setTextSize, so it is in sp.
	 */
	private class PrintingText{
		String text = "";
		String color = "default";
		String background = "default";
		String align = Align.left.name();
		int fontSize = 16;
		int leftMargin = 0;
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NeutralizeXml(final Context context, String xmlString, final LinearLayout mainLayout) {
		this.xmlData = xmlString;
		this.context = context;
		this.handleSetViews = new Handler(new Handler.Callback() {

			// The callback returns false for every message, so the Handler's own handleMessage
			// still runs after it.
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == REQUEST_CODE_NEUTRALIZED) {
					HtmlFixer.ViewContent tagView = (HtmlFixer.ViewContent) msg.obj;
					setTheDescription(mainLayout, tagView);
				}
				return false;
			}
		});
		// ImageLoader is a process-wide singleton, so it is configured only on first use; later
		// instances reuse that configuration. The display options show the launcher icon while
		// loading, for an empty URI and on failure.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(500))
				.showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).considerExifParams(true).build();
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(mainLayout.getContext())
					.memoryCache(new WeakMemoryCache()).threadPoolSize(10).denyCacheImageMultipleSizesInMemory()
					.build());
		}
	}

	public void setTextPadding(PaddingValues padding) {
		textPadding = padding;
	}

	public void setImagePadding(PaddingValues padding) {
		imagePadding = padding;
	}

	@Override
	public void run() {
		HtmlFixer.ViewContent tag = HtmlFixer.getAllTheTags(context, xmlData);
		// Scripts stand at their own markers, so only the other links fill the link markers.
		tag.getRefLinks().removeAll(tag.getScripts());
		// Filtering keeps the original order, so the n-th remaining link pairs with the n-th
		// "[-LINK-]" marker in the text.
		tag.setRefLinks(readTextLinks(tag.getRefLinks()));
		Message msg = new Message();
		msg.what = REQUEST_CODE_NEUTRALIZED;
		msg.obj = tag;
		handleSetViews.sendMessage(msg);
	}

	/**
	 * Keeps only links whose Link type is "default" or "youtube_src"; entries with a null type are
	 * dropped.
	 */
	private ArrayList<String> readTextLinks(ArrayList<String> allLinks) {
		ArrayList<String> textLinks = new ArrayList<>();
		for (int i = 0; i < allLinks.size(); i++) {
			String type = getLinkType(allLinks.get(i));
			if (type != null && (type.equals("default") || type.equals("youtube_src"))) {
				textLinks.add(allLinks.get(i));
			}
		}
		return textLinks;
	}

	/**
	 * Parses the raw link string through Link and returns its type, which may be null.
	 */
	private String getLinkType(String str) {
		Link link = new Link();
		link.setLink(str);
		return link.getType();
	}

	@SuppressWarnings("deprecation")
	private void setTheDescription(LinearLayout layoutParent, HtmlFixer.ViewContent tagView) {
		String str = tagView.getDescription();
		List<PrintingText> textWithType = new ArrayList<>();
		int imageListPosAtDesc = 0;
		while (str.contains("[-")) {
			int pos = str.indexOf("[-");
			String tag = getTagName(str);
			String text = str.substring(0, pos);
			switch (tag) {
				// The text before the marker joins the current block before the style is applied.
				// This also guarantees that the list is non-empty, which addOrUpdateTextBlock
				// relies on.
				case "[-PARA":
				case "[-MARK":
					tag = getWholeTag(str);
					addToStringArray(textWithType, text);
					// Inside a list the style is applied to the current block. Outside a list a
					// blank block is restyled and a non-empty one is followed by a new styled
					// block.
					if (bulletPos != -1)
						updateTextModifications(textWithType.get(textWithType.size()-1), tag);
					else
						addOrUpdateTextBlock(textWithType, tag);
					break;
				case "{-PARA-}":
					textWithType.add(createNewTextBlock(tag));
					break;
				case "[-BULLET-]":
				case "[-UN_BULLET-]":
				case "[-ORD_BULLET-]":
					 PrintingText bullet = new PrintingText();
					// getBulletString either turns the preceding text into the bullet's own block
					// or, for list start and end markers, toggles bulletPos and returns that text
					// unchanged as a separate block.
					bullet.text = getBulletString(tag, text);
					textWithType.add(bullet);
					break;
				case "[-FONT-]":
					// A FONT_PARA tag right after FONT carries the font settings and is consumed with it
					addToStringArray(textWithType, text);
					// nextPos points just past "[-FONT-]". Reassigning tag and pos makes the cut
					// at the end of the loop skip the FONT_PARA tag too. This covers that tag
					// exactly only when it immediately follows FONT.
					String nextStr = str.substring(tag.length() + pos);
					int nextPos = tag.length() + pos;
					String fontTag = getWholeTag(nextStr);
					if (fontTag.contains("[-FONT_PARA")) {
						if (bulletPos != -1)
							updateTextModifications(textWithType.get(textWithType.size()-1), fontTag);
						else
							addOrUpdateTextBlock(textWithType, fontTag);
						tag = fontTag;
						pos = nextPos;
					} else {
						// Without a FONT_PARA tag, "[-FONT-]" contains none of the style keys, so
						// this starts a default-styled block.
						textWithType.add(createNewTextBlock(tag));
					}
					break;
				case "[-LINK-]":
				case "{-ITALIC-}":
				case "{-STRIKE-}":
				case "{-UNDERLINE-}":
					// These markers stay in the text: setTextViewer and setLinksOnText later
					// replace "[-LINK-]" with link text.
					addToStringArray(textWithType, text + tag);
					break;
				case "[-LINE-]":
					addToStringArray(textWithType, text);
					// A horizontal rule splits the text, so everything gathered so far becomes
					// views before the separator and a new list of blocks starts.
					setTextViewers(layoutParent, textWithType, tagView.getRefLinks());
					textWithType = new ArrayList<>();
					setSeparator(layoutParent);
					break;
				default:
					addToStringArray(textWithType, text);
					setTextViewers(layoutParent, textWithType, tagView.getRefLinks());
					textWithType = new ArrayList<>();
					if (tag.equals("[-IMAGE-]")) {
						// Images are consumed in order by imageListPosAtDesc. A marker without a
						// matching non-null image only logs, and the index does not advance.
						if (tagView.getImagesInLink().size() > imageListPosAtDesc && tagView.getImagesInLink().get(imageListPosAtDesc) != null) {
							setImageViewer(layoutParent, tagView.getImagesInLink().get(imageListPosAtDesc),
									imageListPosAtDesc,tagView.getImagesInLink());
							imageListPosAtDesc += 1;
						} else {
							Log.e("Bhasha Puvath - Images", "Images tag doesn't had reference");
						}
					} else if (tag.equals("[-SCRIPT-]")) {
						if (scriptLinkCounter < tagView.getScripts().size()) {
							Link link = new Link();
							link.setLink(tagView.getScripts().get(scriptLinkCounter));
							if(link.getUrl() != null) {
								// YouTube URLs become a tappable thumbnail. Any other script goes
								// into a WebView as raw markup, and a script whose Link has no URL
								// adds nothing.
								if (link.getUrl().contains("youtube.com"))
									setYoutubePlayer(layoutParent, link.getUrl());
								else
									setScript(layoutParent, tagView.getScripts().get(scriptLinkCounter));
							}
							scriptLinkCounter += 1;
						} else {
							Log.e("Bhasha Puvath - Scripts", "scripts tag doesn't had reference");
						}
					}
					break;
			}
			// Drops the text and the consumed tag. Every tag is at least one character long (a
			// lone "[" when no "-]" follows), so the loop always makes progress.
			if (str.length() >= pos + tag.length())
				str = str.substring(pos + tag.length());
		}
		// The text after the last marker forms the final block.
		addToStringArray(textWithType, str);
		setTextViewers(layoutParent, textWithType, tagView.getRefLinks());
		try {
			// Ad errors are only printed, so the content views already added stay in place.
			boolean isAdEnable = new AdManager().isShowAd(layoutParent.getContext(), 103);
			if (isAdEnable) {
				setAdLayout(layoutParent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resetting the counters makes a later call start again from the first link and script.
		textLinkCounter = 0;
		scriptLinkCounter = 0;
	}

	/**
	 * Requires a non-empty list. Blank or whitespace-only trailing blocks are restyled in place,
	 * so no empty TextView is produced for them.
	 */
	private void addOrUpdateTextBlock(List<PrintingText> textWithType, String tag){
		if (textWithType.get(textWithType.size()-1).text.trim().equals(""))
			updateTextModifications(textWithType.get(textWithType.size()-1), tag);
		else
			textWithType.add(createNewTextBlock(tag));
	}
	private PrintingText createNewTextBlock(String tag) {
		PrintingText newText = updateTextModifications(new PrintingText(),tag);
		newText.text = "";
		return newText;
	}

	/**
	 * Each key is applied only if its name appears in the tag, and the values come from
	 * readFontParams. For margin the last two characters are cut off before parsing, so
	 * "margin=20px" gives a left margin of 20.
	 */
	private PrintingText updateTextModifications(PrintingText text, String tag){
		if (tag.contains("size"))
			text.fontSize = getTextSize(Integer.parseInt(readFontParams(tag, "size")));
		if (tag.contains("color"))
			text.color = readFontParams(tag,"color");
		if (tag.contains("align"))
			text.align = readFontParams(tag,"align");
		if (tag.contains("background"))
			text.background = readFontParams(tag,"background");
		if (tag.contains("margin")) {
			String margin = readFontParams(tag, "margin");
			if (!margin.equals(""))
				text.leftMargin = Integer.parseInt(margin.substring(0, margin.length() - 2));
		}

		return text;
	}
	/**
	 * Scales a tag size by 52/6 with integer division: 3 gives 26, 2 gives 17 and 1 gives 8.
	 */
	private int getTextSize(int fontSize) {
		return ((fontSize * 52) / 6);
	}

	/**
	 * Returns the text between "key=" and the next space. For example, "[-PARA size=3
	 * color=#ff0000 -]" with key color gives "#ff0000". A value with no following space makes
	 * substring throw.
	 */
	private String readFontParams(String str, String key) {
		String keyText = String.format(Locale.getDefault(), "%s=", key);
		str = str.substring(str.indexOf(keyText) + keyText.length());
		str = str.substring(0, str.indexOf(" "));
		return str;
	}

	/**
	 * Appends to the last block, or creates the first block when the list is empty, so text always
	 * lands in the most recent style.
	 */
	private void addToStringArray(List<PrintingText> textWithType, String text) {
		if (textWithType.size() > 0) {
			PrintingText currentText = textWithType.get(textWithType.size()-1);
			currentText.text += text;
		} else {
			PrintingText currentText = new PrintingText();
			currentText.text = text;
			textWithType.add(currentText);
		}
	}

	/**
	 * Counts non-overlapping occurrences by cutting past each match; "aaa" with "aa" gives 1.
	 */
	private int countOccurrences(String str, String subStr) {
		int count = 0;
		while (str.contains(subStr)) {
			count += 1;
			str = str.substring(str.indexOf(subStr) + subStr.length());
		}
		return count;
	}

	/**
	 * In an ordered list, empty text produces a number prefix and post-increments the counter:
	 * with bulletPos 1 it yields "1. ", then 2. In an unordered list, empty text produces a dot.
	 * Non-empty text has its newlines removed and a single newline appended.
	 */
	private String getBulletString(String tag, String str) {
		switch (tag) {
			case "[-BULLET-]":
				if (bulletPos > 0) {
					if (str.equals(""))
						return String.format(Locale.getDefault(), "%d. ", bulletPos++);
					else
						return str.replaceAll(NEW_LINE_CHARACTER, "") + NEW_LINE_CHARACTER;
				} else if (str.equals(""))
					return "\u25cf ";
				else
					return str.replaceAll(NEW_LINE_CHARACTER, "") + NEW_LINE_CHARACTER;
			case "[-ORD_BULLET-]":
				// The list markers toggle the mode, so the same marker both opens and closes its
				// list.
				if (bulletPos == -1)
					bulletPos = 1;
				else
					bulletPos = -1;
				break;
			case "[-UN_BULLET-]":
				if (bulletPos == -1)
					bulletPos = 0;
				else
					bulletPos = -1;
				break;
		}
		return str;
	}

	/**
	 * Returns the text from the first "[-" through the first "-]" after it, e.g. "[-PARA size=2
	 * -]" from "ab[-PARA size=2 -]cd". It returns "" when there is no "[-".
	 */
	private static String getWholeTag(String str) {
		int posStart = str.indexOf("[-");
		if (str.length() < posStart || posStart <= -1) {
			return "";
		}
		str = str.substring(posStart);
		return str.substring(0, str.indexOf("-]") + 2);
	}

	/**
	 * Drops the attributes, so "[-PARA size=2 -]" becomes "[-PARA", while "[-LINE-]" stays whole.
	 */
	private static String getTagName(String str) {
		str = getWholeTag(str);
		if (str.contains(" ")) {
			str = str.substring(0, str.indexOf(" "));
		}
		return str;
	}

	/**
	 * One TextView per block, added in list order.
	 */
	private void setTextViewers(LinearLayout layoutParent, List<PrintingText> text, ArrayList<String> refLinks) {
		for (PrintingText currentPrintingText : text) {
			setTextViewer(layoutParent, currentPrintingText, refLinks);
		}
	}

	@SuppressWarnings("deprecation")
	private void setTextViewer(LinearLayout layoutParent, final PrintingText currentPrintingText, ArrayList<String> refLinks) {
		String text = currentPrintingText.text;
		if (text.replaceAll("\n", "").isEmpty() || text.equals("")) {
			return;
		}
		text = removeNewLines(layoutParent, text);
		text = replaceCustomTags(text);
		TextViewPlus textView = new TextViewPlus(layoutParent.getContext());
		textView.setText(AppHandler.getHtmlString(text));
		if (currentPrintingText.color.equals("default") || currentPrintingText.color.equals(""))
			textView.setTextColor(AppHandler.getColor(layoutParent.getContext(), R.color.news_description_font_colour));
		else
			textView.setTextColor(AppHandler.getColor(context, currentPrintingText.color, R.color.news_description_font_colour));
		// Align.valueOf throws IllegalArgumentException for any value other than exactly left,
		// right or center.
		switch (Align.valueOf(currentPrintingText.align)){
			case left:
				textView.setGravity(Gravity.START);
				break;
			case right:
				textView.setGravity(Gravity.END);
				break;
			case center:
				textView.setGravity(Gravity.CENTER);
				break;
			default:
				textView.setGravity(Gravity.START);
				break;
		}
		textView.setTextSize(currentPrintingText.fontSize);
		textView.setLineSpacing(0, 1.1f);
		// The block's left margin from its tag is added to the shared text padding.
		textView.setPadding(textPadding.left + currentPrintingText.leftMargin, textPadding.top, textPadding.right, textPadding.bottom);
		// LinkMovementMethod is what passes taps to the ClickableSpans set in setLinksOnText.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableStringBuilder strBuilder;
		// With link markers, setLinksOnText renders the HTML itself and places the links.
		// Otherwise the rendered HTML is used as is.
		if (text.contains("[-LINK-]")) {
			strBuilder = setLinksOnText(text, refLinks);
			text = removeMyTags(text);
		} else
			strBuilder = new SpannableStringBuilder(AppHandler.getHtmlString(text));
		// Color.parseColor throws for a background string it cannot parse.
		if (!currentPrintingText.background.equals("default") && !currentPrintingText.background.equals(""))
			strBuilder.setSpan(new BackgroundColorSpan(Color.parseColor(currentPrintingText.background)),
					0,strBuilder.length(),0);
		// This replaces the plain HTML text set when the view was created, so the spans and
		// background are what is shown.
		textView.setText(strBuilder, TextView.BufferType.SPANNABLE);
		layoutParent.addView(textView);

	}

	@SuppressLint("NewApi")
	private void setImageViewer(LinearLayout layoutParent, LinkedImage imageLink, int positionOfImage,
			ArrayList<LinkedImage> imagesInLink) {
		ImageViewPlus imgView = new ImageViewPlus(layoutParent.getContext());
		ProgressBar progressBar = new ProgressBar(layoutParent.getContext(), null, android.R.attr.progressBarStyleSmall);
		LinearLayout.LayoutParams layoutParams = getLayoutParameters(true, false);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(imagePadding.left, imagePadding.top, imagePadding.right, imagePadding.bottom);
		imgView.setVisibility(View.INVISIBLE);
		imgView.setPreference(2);
		imgView.setMinimumHeight(100);
		imgView.setMinimumWidth(100);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgView.setLayoutParams(layoutParams);
		imgView.setImageResource(R.drawable.rounded_corners);
		if (positionOfImage != -1)
			setImageViewClickListener(imgView, positionOfImage,imagesInLink);
		progressBar.setIndeterminate(true);
		progressBar.setLayoutParams(layoutParams);
		layoutParent.addView(imgView);
		layoutParent.addView(progressBar);
		showImage(imageLink.getImgSrc(), imgView, progressBar);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void setYoutubePlayer(LinearLayout appendLayout, String url) {
		String youtubeId = "";
		if (url.contains("watch?v=")) {
			youtubeId = url.substring(url.indexOf("watch?v=") + "watch?v=".length());
		} else if (url.contains(".com/v/")) {
			youtubeId = url.substring(url.indexOf(".com/v/") + ".com/v/".length());
			if (youtubeId.contains("&"))
				youtubeId = youtubeId.substring(0, youtubeId.indexOf("&"));
		} else if (url.contains(".com/embed/")) {
			youtubeId = url.substring(url.indexOf(".com/embed/") + ".com/embed/".length());
		} else {
			return;
		}
		if (youtubeId.contains("?")) {
			youtubeId = youtubeId.substring(0, youtubeId.indexOf("?"));
		}
		RelativeLayout parentLayout = new RelativeLayout(appendLayout.getContext());
		parentLayout.setLayoutParams(getLayoutParameters(true, false));
		LinkedImage img = new LinkedImage(String.format(YOUTUBE_COVER_URL, youtubeId), "");
		setYoutubeThumb(parentLayout, img, youtubeId);
		appendLayout.addView(parentLayout);
	}

	/**
	 * A 2-pixel-high black bar with 30-pixel margins on all sides, spanning the parent's width.
	 */
	private void setSeparator(LinearLayout appendLayout) {
		RelativeLayout line = new RelativeLayout(appendLayout.getContext());
		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		lineLayoutParams.topMargin = 30;
		lineLayoutParams.bottomMargin = 30;
		lineLayoutParams.leftMargin = 30;
		lineLayoutParams.rightMargin = 30;
		line.setLayoutParams(lineLayoutParams);
		line.setBackgroundColor(AppHandler.getColor(context, android.R.color.black));
		appendLayout.addView(line);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void setScript(LinearLayout appendLayout, String scriptTag) {
		String data = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><body>\n "
				+ scriptTag + "\n </body></html>";
		RelativeLayout parentLayout = new RelativeLayout(appendLayout.getContext());
		parentLayout.setLayoutParams(getLayoutParameters(true, false));
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.loadDataWithBaseURL("http://vimeo.com", data, "text/html", "UTF-8", null);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setLayoutParams(getLayoutParameters(true, false));
		parentLayout.addView(webView);
		appendLayout.addView(parentLayout);
	}

	@SuppressWarnings("deprecation")
	private void setAdLayout(LinearLayout appendLayout) {
		LinearLayout parentLayout = new LinearLayout(appendLayout.getContext());
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LinearLayout.LayoutParams adParams = getLayoutParameters(true, false);
		adParams.topMargin = 30;
		parentLayout.setLayoutParams(adParams);
		AdView ad = setAdView(context);
		// Remove parent first
		if (ad.getParent() != null) {
			((ViewGroup) ad.getParent()).removeView(ad);
		}
		parentLayout.addView(ad);
		appendLayout.addView(parentLayout);
	}

	@SuppressWarnings("deprecation")
	private AdView setAdView(Context context) {
		final AdView ad = new AdView(context);
		ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
		ad.setFocusable(false);
		ad.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				ad.setVisibility(View.VISIBLE);
			}
		});
		return ad;
	}
	/**
	 * Converts each emphasis marker pair into the matching HTML tags before rendering.
	 */
	private String replaceCustomTags(String htmlData){
		htmlData = replaceTags(htmlData,"<b>","</b>","{-BOLD-}");
		htmlData = replaceTags(htmlData,"<i>","</i>","{-ITALIC-}");
		htmlData = replaceTags(htmlData,"<strike>","</strike>","{-STRIKE-}");
		htmlData = replaceTags(htmlData,"<u>","</u>","{-UNDERLINE-}");
		return htmlData;
	}
	private String replaceTags(String htmlData, String startHtmlTag, String endHtmlTag, String customTag){
		// Markers pair up in order. "a{-BOLD-}b{-BOLD-}c" becomes "a<b>b</b>c" and then has one
		// more "</b>" appended at the end. An unpaired last marker becomes only a start tag.
		while (htmlData.contains(customTag)) {
			htmlData = htmlData.substring(0, htmlData.indexOf(customTag)) + startHtmlTag	//start tag
					+ htmlData.substring(htmlData.indexOf(customTag) + customTag.length());		//remaining text
			if (htmlData.contains(customTag)) {
				htmlData = htmlData.substring(0, htmlData.indexOf(customTag)) + endHtmlTag	//end tag
						+ htmlData.substring(htmlData.indexOf(customTag) + customTag.length());		//remaining text
				htmlData = htmlData + endHtmlTag; //append an extra end tag
			}
		}
		return htmlData;
	}
	/**
	 * First, the HTML is rendered with newlines turned into <br>, and each "[-LINK-]" in the shown
	 * text is replaced with the text of the next link, starting at textLinkCounter. Markers beyond
	 * the list are deleted. Each recorded position stays valid because later replacements happen
	 * only to its right. Second, a ClickableSpan covers each link's text, and colour spans cover
	 * the gaps between links. For example, "See [-LINK-] now" with link text "Home" becomes "See
	 * Home now", with a span from 4 to 8.
	 */
	private SpannableStringBuilder setLinksOnText(String str, ArrayList<String> links) {
		Link link = new Link();
		Vector<Integer> posArray = new Vector<>();
		int count = textLinkCounter;
		// Tags and entities are rendered first, as for text without links, so the links are placed
		// in the text that is shown; line breaks stay.
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(AppHandler.getHtmlString(str.replace(NEW_LINE_CHARACTER, "<br>")));
		str = strBuilder.toString();
		while (str.contains("[-LINK-]")) {
			int pos = str.indexOf("[-LINK-]");
			if (links.size() > count) {
				link.setLink(links.get(count));
				strBuilder.replace(pos, pos + "[-LINK-]".length(), link.getText());
				posArray.add(pos);
				count += 1;
			} else {
				strBuilder.delete(pos, pos + "[-LINK-]".length());
			}
			str = strBuilder.toString();
		}
		String text;
		int linkEndPos = 0;
		int lastEndPos = 0;
		// The second pass reads links from textLinkCounter again, so its n-th link matches the
		// n-th recorded position. Advancing the counter here carries the sequence on to the next
		// text view.
		for (int x = 0; x < posArray.size(); x++) {
			int start = posArray.get(x);
			if (links.size() > textLinkCounter) {
				link.setLink(links.get(textLinkCounter));
				text = link.getText();
				final String linkUrl = link.getUrl();
				linkEndPos = text.length() + start;
				strBuilder.setSpan(new ClickableSpan() {
					public void onClick(View view) {
						Intent browserIntent = new Intent();
						browserIntent.setAction(Intent.ACTION_VIEW);
						browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						// A link without a URL shows a toast instead of starting the browsable
						// view intent.
						if (linkUrl == null || linkUrl.length() == 0)
							Toast.makeText(context, "Link Unavailable", Toast.LENGTH_SHORT).show();
						else {
							browserIntent.setData(Uri.parse(linkUrl));
							context.startActivity(browserIntent);
						}
					}
				}, start, linkEndPos, 0);
				strBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), lastEndPos, start,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				textLinkCounter += 1;
			} else {
				return strBuilder;
			}
			lastEndPos = linkEndPos;
		}
		strBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_description_font_colour)), linkEndPos, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Any literal "<b>" left in the rendered text starts a bold span up to the next "</b>", or
		// to the end if there is none. The literal tags are then deleted, and the spans shift with
		// the deleted text.
		int boldPos = str.indexOf("<b>");
		while (boldPos <= str.length() && !(boldPos == -1)) {
			int boldEnd;
			if (str.contains("</b>"))
				boldEnd = str.indexOf("</b>", boldPos);
			else
				boldEnd = str.length();
			strBuilder.setSpan(new StyleSpan(Typeface.BOLD), boldPos, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			boldPos = str.indexOf("<b>", boldPos + "<b>".length());
		}
		while (strBuilder.toString().contains("<b>")) {
			strBuilder.delete(strBuilder.toString().indexOf("<b>"),
					strBuilder.toString().indexOf("<b>") + "<b>".length());
		}
		while (strBuilder.toString().contains("</b>")) {
			strBuilder.delete(strBuilder.toString().indexOf("</b>"),
					strBuilder.toString().indexOf("</b>") + "</b>".length());
		}
		return strBuilder;
	}

	/**
	 * Strips every link, combine and script marker from the string.
	 */
	private String removeMyTags(String str) {
		int pos = str.indexOf("[-LINK-]");
		while (pos != -1) {
			str = str.substring(0, pos) + str.substring(pos + "[-LINK-]".length());
			pos = str.indexOf("[-LINK-]");
		}
		pos = str.indexOf("[-COMBINE-]");
		while (pos != -1) {
			str = str.substring(0, pos) + str.substring(pos + "[-COMBINE-]".length());
			pos = str.indexOf("[-COMBINE-]");
		}
		pos = str.indexOf("[-SCRIPT-]");
		while (pos != -1) {
			str = str.substring(0, pos) + str.substring(pos + "[-SCRIPT-]".length());
			pos = str.indexOf("[-SCRIPT-]");
		}
		return str;
	}

	/**
	 * Both branches give the same widths, because MATCH_PARENT and FILL_PARENT share the value -1;
	 * true selects it and false selects WRAP_CONTENT.
	 */
	private LinearLayout.LayoutParams getLayoutParameters(boolean isMatchParentX, boolean isMatchParentY) {
		int x;
		int y;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			x = getLayoutParameters(isMatchParentX);
			y = getLayoutParameters(isMatchParentY);
		} else {
			x = getLayoutParametersForOlderVersions(isMatchParentX);
			y = getLayoutParametersForOlderVersions(isMatchParentY);
		}
		return new LinearLayout.LayoutParams(x, y);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private int getLayoutParameters(boolean param) {
		if (param) {
			return LayoutParams.MATCH_PARENT;
		}
		return LayoutParams.WRAP_CONTENT;
	}

	private int getLayoutParametersForOlderVersions(boolean param) {
		if (param) {
			return LayoutParams.FILL_PARENT;
		}
		return LayoutParams.WRAP_CONTENT;
	}

	/**
	 * A tap opens the image's href in a browser only when the href is non-empty and differs from
	 * the image source.
	 */
	private void setImageViewClickListener(final ImageView imgView, final int position, final ArrayList<LinkedImage> imagesInLink) {
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imagesInLink.size() > 0) {
					String href = imagesInLink.get(position).getImgHref();
					String src = imagesInLink.get(position).getImgSrc();
					if (!href.equals("") && !href.equals(src)) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
						context.startActivity(browserIntent);
					}
				}
			}
		});
	}

	/**
	 * Loading hides the image and shows the bar; failure and success both show the image and hide
	 * the bar. The progress bar may be null, as it is for YouTube thumbnails.
	 */
	private void showImage(String url, final ImageViewPlus imgView, final ProgressBar progressBar) {
		ImageViewAware imageViewAware = new ImageViewAware(imgView, true);
		imageLoader.displayImage(url.trim(), imageViewAware, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
				imgView.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				imgView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
				imgView.setVisibility(View.VISIBLE);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Stacks the thumbnail and a centred play icon in one RelativeLayout. Tapping the thumbnail
	 * opens the watch URL built from the id.
	 */
	private void setYoutubeThumb(RelativeLayout parentLayout, LinkedImage img, final String youtubeId) {
		LinearLayout.LayoutParams parentLayoutParams = getLayoutParameters(true, false);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams playIconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		RelativeLayout thumbLayout = new RelativeLayout(parentLayout.getContext());
		final ImageViewPlus youtubeThumb = new ImageViewPlus(parentLayout.getContext());
		youtubeThumb.setVisibility(View.INVISIBLE);
		youtubeThumb.setPadding(0, 15, 0, 15);
		youtubeThumb.setLayoutParams(imageParams);
		youtubeThumb.setImageResource(R.drawable.ic_launcher);
		ImageView playIcon = new ImageView(context);
		playIcon.setImageDrawable(AppHandler.getDrawable(context, R.drawable.ic_launcher));
		playIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		playIconParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		playIcon.setLayoutParams(playIconParams);
		youtubeThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(YOUTUBE_VIDEO_URL, youtubeId))));
			}
		});
		thumbLayout.addView(youtubeThumb);
		thumbLayout.addView(playIcon);
		thumbLayout.setLayoutParams(parentLayoutParams);
		parentLayout.addView(thumbLayout);
		showImage(img.getImgSrc(), youtubeThumb, null);
	}

	@SuppressWarnings("deprecation")
	private String removeNewLines(LinearLayout layoutParent, String content) {
		int letterPos = content.length();
		for (int x = 0; x < content.length(); x++) {
			char letter = content.charAt(x);
			if (Character.isLetter(letter)) {
				letterPos = x;
				break;
			}
		}
		String embed = content.substring(0, letterPos);
		if (layoutParent.getChildCount() == 2)
			embed = embed.replaceAll("[\t\n\r]", "");
		else
			embed = embed.replaceAll("[\t\n\r]", NEW_LINE_CHARACTER);
		content = embed + content.substring(letterPos);

		return content;
	}

}
