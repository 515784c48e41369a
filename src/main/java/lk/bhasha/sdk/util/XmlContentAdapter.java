/*
 * Turns a list of parsed content items into RecyclerView rows of four kinds: styled text, images,
 * script pages in a WebView, and YouTube covers. getItemViewType sorts each item by its class. For
 * script items it also checks whether the link parsed from the script contains "youtube.com".
 * onCreateViewHolder inflates the matching row layout, and onBindViewHolder asks for the same type
 * again to cast the item and fill the row. Text rows pass the item's XML string through prefix
 * newline trimming, marker-to-HTML rewriting and link filling before it becomes spanned text.
 */
package lk.bhasha.sdk.util;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.sdk.model.XmlImageContent;
import lk.bhasha.sdk.model.XmlParentContent;
import lk.bhasha.sdk.model.XmlScriptContent;
import lk.bhasha.sdk.model.XmlStringContent;
import lk.bhasha.sdk.views.ImageViewPlus;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * Adapter that picks a row type from each item's runtime class. Images and YouTube covers are shown
 * through the NeutralizeXmlNew that made the adapter, as it would show them itself.
 */
public class XmlContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes returned by getItemViewType. Image and YouTube rows share one layout and
     * holder, so they differ only in binding. An item of any other class gets 0, which falls to
     * the default branches.
     */
    private static final int XML_TEXT_VIEW = 1;
    private static final int XML_IMAGE_VIEW = 2;
    private static final int XML_SCRIPT_VIEW = 3;
    private static final int XML_YOUTUBE_VIEW = 4;

    /**
     * Held as given, not copied. getItemCount treats null as empty, but getItemViewType and
     * onBindViewHolder index it directly.
     */
    private List<XmlParentContent> viewContents;
    /**
     * Loads images, attaches tap handling, and supplies the video id parsing and URL formats used
     * for covers.
     */
    private NeutralizeXmlNew neutralizeXml;

    XmlContentAdapter(List<XmlParentContent> viewContents, NeutralizeXmlNew neutralizeXml) {
        this.viewContents = viewContents;
        this.neutralizeXml = neutralizeXml;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each case inflates without attaching to the parent, because RecyclerView attaches the
        // row itself.
        switch (viewType) {
            case XML_TEXT_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_string_content_row ,parent, false);
                return new TextViewHolder(view);
            }
            case XML_IMAGE_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_image_content_row ,parent, false);
                return new ImageViewHolder(view);
            }
            case XML_SCRIPT_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_script_content_row ,parent, false);
                return new ScriptViewHolder(view);
            }
            // Reuses the image layout and holder, since a YouTube row shows a cover image.
            case XML_YOUTUBE_VIEW: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_xml_image_content_row ,parent, false);
                return new ImageViewHolder(view);
            }

            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Asking getItemViewType again keeps the casts below in step with the holder that
        // onCreateViewHolder made for this position.
        switch (getItemViewType(position)) {
            case XML_TEXT_VIEW: {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                XmlStringContent viewContent = (XmlStringContent) viewContents.get(position);
                // getFormattedText returns null for empty or newline-only content, which leaves
                // the TextView empty.
                textViewHolder.txtText.setText(getFormattedText(viewContent, textViewHolder), TextView.BufferType.SPANNABLE);
            }
            break;

            case XML_IMAGE_VIEW: {
                showImage((ImageViewHolder) holder, ((XmlImageContent) viewContents.get(position)).getImage());
            }
            break;

            case XML_SCRIPT_VIEW: {
                // Wraps the script in a full page with a device-width viewport so it scales to the
                // row. The fixed base URL gives the page a host against which relative references
                // resolve.
                String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><body>\n "
                        + ((XmlScriptContent) viewContents.get(position)).getScriptContent() + "\n </body></html>";
                ((ScriptViewHolder) holder).webView.loadDataWithBaseURL("http://vimeo.com", html, "text/html", "UTF-8", null);
            }
            break;

            case XML_YOUTUBE_VIEW: {
                // The cover stands for the video, and a tap opens the video.
                Link link = new Link();
                // This is the same Link parse that getItemViewType used. If no video id can be
                // read, no image is set during this bind.
                link.setLink(((XmlScriptContent) viewContents.get(position)).getScriptContent());
                String videoId = NeutralizeXmlNew.getVideoId(link.getUrl());
                if (videoId != null) {
                    showImage((ImageViewHolder) holder, new LinkedImage(String.format(NeutralizeXmlNew.YOUTUBE_COVER_URL, videoId), String.format(NeutralizeXmlNew.YOUTUBE_VIDEO_URL, videoId)));
                }
            }
            break;

            default: {

            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows when no list was given.
        return viewContents != null ? viewContents.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        XmlParentContent viewContent = viewContents.get(position);
        if (viewContent instanceof XmlStringContent) {
            return XML_TEXT_VIEW;
        } else if(viewContent instanceof XmlImageContent) {
            return XML_IMAGE_VIEW;
        } else if (viewContent instanceof XmlScriptContent) {

            XmlScriptContent scriptContent = (XmlScriptContent) viewContent;
            Link link = new Link();
            link.setLink(scriptContent.getScriptContent());

            // Only a URL containing "youtube.com" becomes a cover row. Every other script item is
            // rendered in a WebView.
            if (link.getUrl().contains("youtube.com")) {
                return XML_YOUTUBE_VIEW;
            } else {
                return XML_SCRIPT_VIEW;
            }
        }
        return 0;
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        TextViewPlus txtText;

        TextViewHolder(View itemView) {
            super(itemView);
            txtText = (TextViewPlus) itemView.findViewById(R.id.txt_string_content);
            // Link movement makes the <a> spans built by getFormattedText respond to taps.
            txtText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder{

        ImageViewPlus imgImage;
        ProgressBar prgProgress;

        ImageViewHolder(View itemView) {
            super(itemView);
            imgImage = (ImageViewPlus) itemView.findViewById(R.id.img_image_content);
            prgProgress = (ProgressBar) itemView.findViewById(R.id.prg_progress_content);
        }
    }

    class ScriptViewHolder extends RecyclerView.ViewHolder{

        WebView webView;

        /**
         * These settings are applied once per holder and stay in force for every item later bound
         * to it. Overview mode together with a wide viewport fits the page width to the view.
         */
        @SuppressLint("SetJavaScriptEnabled")
        ScriptViewHolder(View itemView) {
            super(itemView);
            webView = (WebView) itemView.findViewById(R.id.web_content);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setLoadWithOverviewMode(true); //Allow width fit
            webView.getSettings().setUseWideViewPort(true); //Force width fix
        }
    }

    /**
     * Loads the image with the row's progress bar; a tap opens its link, when it has one.
     */
    private void showImage(ImageViewHolder imageViewHolder, LinkedImage image) {
        // The click listener takes a list and an index, so the single image goes into a one-item
        // list at index 0.
        ArrayList<LinkedImage> images = new ArrayList<>();
        images.add(image);
        neutralizeXml.setImageViewClickListener(imageViewHolder.imgImage, 0, images);
        neutralizeXml.showImage(image.getImgSrc(), imageViewHolder.imgImage, imageViewHolder.prgProgress);
    }

    /**
     * Order matters here. Newlines are trimmed first, then markers become HTML tags, then [-LINK-]
     * markers are filled, and only then is the whole string parsed to spans, so every tag added
     * along the way reaches the HTML parser.
     */
    private SpannableStringBuilder getFormattedText(XmlStringContent viewContent, TextViewHolder textViewHolder) {

        // Sets solid new lines
        String content = viewContent.getXmlString();
        // Content that is empty, or only line feeds, skips all formatting and yields null.
        if (!content.replaceAll("\n", "").isEmpty() && !content.equals("")) {
            content = removeNewLines((ViewGroup) textViewHolder.itemView, content);
            // replaceCustomTags runs before links are filled. Its marker stripping leaves [-LINK-]
            // alone and never sees the link markup, and quoteReplacement keeps any $ or \ in a
            // link literal.
            content = replaceCustomTags(content);
            // Each [-LINK-] marker takes the next link: an <a> element as it is, a bare URL as a
            // link to itself.
            for (String refLink : viewContent.getRefLinks())
                content = content.replaceFirst("\\[-LINK-\\]", Matcher.quoteReplacement(refLink.startsWith("<") ? refLink : "<a href=\"" + refLink + "\">" + refLink + "</a>"));
            return new SpannableStringBuilder(AppHandler.getHtmlString(content));
        }
        return null;
    }

    /**
     * Only the prefix before the first letter is rewritten; the rest of the text stays as it is.
     * When the row's root view has exactly two children, tabs, line feeds and returns in that
     * prefix are deleted; otherwise each one becomes a line feed. Example: "\n\r\tAbc" gives "Abc"
     * in the first case and "\n\n\nAbc" in the second. Digits and symbols are not letters, so they
     * stay part of the prefix. Text with no letter at all is treated entirely as prefix.
     */
    private String removeNewLines(ViewGroup parent, String text) {

        String returnText = text;
        if (parent.getChildCount() == 2) {
            int index = returnText.length();
            for (int i = 0; i < returnText.length(); i++) {
                if (Character.isLetter(returnText.charAt(i)) ) {
                    index = i;
                    break;
                }
            }
            String newString = returnText.substring(0, index);
            newString = newString.replaceAll("[\t\n\r]","");
            returnText = newString + returnText.substring(index);
        } else {
            int index = returnText.length();
            for (int i = 0; i < returnText.length(); i++) {
                if (Character.isLetter(returnText.charAt(i))) {
                    index = i;
                    break;
                }
            }
            String newString = returnText.substring(0, index);
            newString = newString.replaceAll("[\t\n\r]","\n");
            returnText = newString + returnText.substring(index);
        }

        return returnText;
    }

    /**
     * The five paired markers become HTML tags first, each through replaceTags. The regex passes
     * below then handle the single markers.
     */
    private String replaceCustomTags(String text) {

        text = replaceTags(text, "<b>", "</b>", "{-BOLD-}");
        text = replaceTags(text, "<i>", "</i>", "{-ITALIC-}");
        text = replaceTags(text, "<strike>", "</strike>", "{-STRIKE-}");
        text = replaceTags(text, "<u>", "</u>", "{-UNDERLINE-}");
        text = replaceTags(text, "<li>", "</li>", "[-BULLET-]");

        // HtmlFixerNew's paragraph, font and mark markers become the HTML that shows them.
        text = text.replaceAll("\\[-PARA [^\\]]*-\\]|\\{-PARA-\\}", "<p>");
        // Only a [-FONT-] directly followed by a FONT_PARA marker opens a font tag, and that tag
        // keeps the colour but drops the size. Every remaining [-FONT-] becomes a closing tag.
        text = text.replaceAll("\\[-FONT-\\]\\[-FONT_PARA size=\\S* color=(\\S*) -\\]", "<font color=\"$1\">").replace("[-FONT-]", "</font>");
        text = text.replaceAll("\\[-MARK background=(\\S*) -\\]", "<span style=\"background-color:$1\">");
        // Markers that nothing shows, such as list bounds and lines, go; links are filled in later.
        text = text.replaceAll("\\[-(?!LINK-)[A-Z_]+-\\]", "");

        return text;
    }

    /**
     * Treats occurrences of the marker as alternating opens and closes. The first one found
     * becomes openTag and the next becomes closeTag, and the loop repeats until no marker remains.
     * A final unpaired marker becomes an open tag only.
     */
    private String replaceTags(String replaceText, String openTag, String closeTag, String tag) {

        while(replaceText.contains(tag)) {
            String before = replaceText.substring(0, replaceText.indexOf(tag));
            String after = replaceText.substring(replaceText.indexOf(tag) + tag.length());
            replaceText = before + openTag + after;
            if (replaceText.contains(tag)) {
                before = replaceText.substring(0, replaceText.indexOf(tag));
                after = replaceText.substring(replaceText.indexOf(tag) + tag.length());
                replaceText = before + closeTag + after;
                replaceText = replaceText + closeTag;
            }
        }
        return replaceText;
    }

    private class PrintingText {
        String text = "";
        String color = "default";
        String background = "default";
        String align = Align.left.name();
        int fontSize = 16;
        int leftMargin = 0;
    }

    private enum Align {
        left,
        right,
        center
    }
}
