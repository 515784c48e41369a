/*
 * Converts an HTML description into plain text in which recognised elements become bracketed
 * markers such as [-LINK-], [-IMAGE-], [-SCRIPT-] and {-BOLD-}...{-BOLD-}, and collects the
 * replaced anchors, embeds and images into a ViewContent. getAllTheTags first decodes entities and
 * simple break and paragraph tags through convertHtmlToString. It then repeatedly takes the first
 * "<", names it with getTagName and classifies it with setTagObject. That tag is either rewritten
 * in place, or its whole element is located and swapped for a marker by replaceWithCustomTag.
 * Stray "<" characters are parked as [-LESSER-] during the loop and restored afterwards, then
 * whitespace is collapsed and bare links matching a string-resource pattern get markers too.
 */
package lk.bhasha.sdk.util;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;

/**
 * Util class for render the html to string format with html content replace with tags and tag data
 */

public class HtmlFixer {

    private final static String TAG = HtmlFixer.class.getSimpleName();

    /**
     * Wraps an int in double quotes, e.g. 80 gives "\"80\"", so setTagVariableValue can drop it in
     * as a complete attribute value.
     */
    private final static String QUOTES_INT = "\"%d\"";
    /**
     * Templates are filled with attribute values exactly as read, so an absent attribute leaves an
     * empty slot, e.g. "[-MARK background= -]".
     */
    private final static String FONT_PARAM_STRING = "[-FONT_PARA size=%s color=%s -]";
    private final static String PARAGRAPH_PARAM_STRING = "[-PARA margin=%s align=%s -]";
    private final static String MARK_PARAM_STRING = "[-MARK background=%s -]";

    /**
     * addIframeCode puts a bare link between these two strings, leaving the src value unquoted.
     */
    private final static String IFRAME_MP3_START = "<iframe src=";
    private final static String IFRAME_MP3_END = "></iframe>";

    /**
     * Result of getAllTheTags. description holds the marked-up text. refLinks holds the raw HTML
     * of each anchor and iframe/script/embed element plus each bare link text. scripts holds the
     * embed elements, iframes built for bare mp3 or youtube links, and image elements whose href
     * mentions youtube. imagesInLink holds images in the order found.
     */
    public static class ViewContent {
        private String description;
        private ArrayList<String> refLinks;
        private ArrayList<String> scripts;
        private ArrayList<LinkedImage> imagesInLink;

        /**
         * Lists start empty so the add methods need no null checks; description stays null when
         * the input was empty.
         */
        public ViewContent() {
            refLinks = new ArrayList<>();
            scripts = new ArrayList<>();
            imagesInLink = new ArrayList<>();
        }

        /**
         * Stores the given list itself, so later addRefLink calls append to the caller's list.
         */
        public void setRefLinks(ArrayList<String> refLinks) {
            this.refLinks = refLinks;
        }

        public ArrayList<String> getRefLinks() {
            return refLinks;
        }

        public void addRefLink(String ref) {
            this.refLinks.add(ref);
        }

        public ArrayList<String> getScripts() {
            return scripts;
        }

        public void addScript(String script) {
            this.scripts.add(script);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public ArrayList<LinkedImage> getImagesInLink() {
            return imagesInLink;
        }

        public void addImageInLink(LinkedImage imageObject) {
            this.imagesInLink.add(imageObject);
        }
    }

    /**
     * The description must not be null, because convertHtmlToString calls replaceAll on it. An
     * empty description is only logged, and the returned ViewContent then has a null description
     * and empty lists.
     */
    public static ViewContent getAllTheTags(Context context, String description) {
        String text = convertHtmlToString(description);
        ViewContent viewContent = new ViewContent();
        if (text != null && !text.isEmpty()) {
            // Each pass works on the first "<" in the text. When setTagObject returns an empty
            // tag, it has already rewritten that "<" away and the pass ends. Otherwise its element
            // is found and replaced by a marker.
            while (text.contains("<") || text.indexOf("</") > 0) {
                int from = text.indexOf("<");
                // E.g. "<a href=x>" gives "<a", "<b>bold</b> x" gives "<b>", and any "<br..."
                // gives "<br"; tags with attributes yield a name without ">".
                String tagName = getTagName(from, text);

                TagObject tagObject = setTagObject(text, tagName);
                text = tagObject.desc;

                if (tagObject.tag.equals("")) {
                    continue;
                }

                // Both this and the closing search run from the start of the text, so the first
                // "</b>" pairs with the first "<b>", and nested tags of one name close at the
                // inner end.
                int elementFrom = text.indexOf(tagObject.tagStart);
                int finishPoint;
                // Tags without a closing tag (img, hr) end at their own ">". The search starts one
                // past the "<", which offsets the +1 in getFinishPoint. For "ab<img src=x>",
                // elementFrom is 2, the search gives 10 and finishPoint is 12, the index of ">", so
                // elementTo is 13.
                if (tagObject.tagEnd.equals(">")) {
                    finishPoint = getFinishPoint(text.substring(elementFrom + 1)) + elementFrom;
                } else {
                    finishPoint = text.indexOf(tagObject.tagEnd);
                }
                int elementTo = finishPoint + tagObject.tagEnd.length();

                // finishPoint is -1 when no closing delimiter exists anywhere in the text.
                if (finishPoint != -1 && elementFrom < elementTo) {
                    String element = text.substring(elementFrom, elementTo);
                    // An anchor that wraps an image also passes here, so readImage sees the
                    // anchor's href and turns the whole anchor into [-IMAGE-], while the "<a" case
                    // below still records the anchor in refLinks.
                    if (element.contains("<img ") && element.contains("src")) {
                        readImage(viewContent, tagObject, element, "");
                    }
                    element = validateRefLinks(element);

                    // Only these tag names store their element; the other recognised tags just
                    // receive markers.
                    switch (tagName) {
                        case "<iframe":
                        case "<script":
                        case "<embed":
                            element = setWebViewParams(element);
                            viewContent.addScript(element);
                            viewContent.addRefLink(element);
                            break;
                        case "<a":
                            // convertHtmlToString already decoded &amp; once, so this catches
                            // doubly encoded ampersands: "&amp;amp;" has become "&amp;" and turns
                            // into "&" here.
                            element = element.replaceAll("&amp;", "&");
                            viewContent.addRefLink(element);
                            break;
                    }
                    // The original substring is passed rather than element, because element may
                    // have been rewritten above and replace looks for the exact text.
                    text = replaceWithCustomTag(tagObject, text, text.substring(elementFrom, elementTo), elementFrom, finishPoint);

                } else {
                    // The closing delimiter was found before the opening one, so only that
                    // delimiter is cut out.
                    if (finishPoint != -1) {
                        text = text.substring(0, finishPoint) + text.substring(finishPoint + tagObject.tagEnd.length());
                    } else {
                        // No closing delimiter: the text from the opening "<" up to and including
                        // the next "<" is dropped, or the whole rest when none follows; e.g.
                        // "x<b>y" becomes "x".
                        String strRight = text.substring(elementFrom+1);
                        text = text.substring(0, elementFrom);
                        if (strRight.contains("<")) {
                            text += strRight.substring(strRight.indexOf("<") + 1);
                        }
                    }
                }
            }
            // Restores every "<" that setTagObject parked because no ">" followed it.
            while (text.contains("[-LESSER-]")) {
                text = text.replace("[-LESSER-]", "<");
            }
            // Removes "Â", U+FFFC and tabs, shrinks any run of two or more newlines to exactly
            // two, and shrinks runs of spaces to one.
            text = text.replaceAll("Â", "").replaceAll("\uFFFC", "")
                    .replaceAll("\t", "").replaceAll("(\n){2,}", "\n\n").replaceAll("( )+", " ");
            // Runs after the tag loop, so link text inside anchors is already replaced by [-LINK-]
            // and is not matched again.
            text = replaceDefaultLinks(context, text, viewContent);
            viewContent.description = text;
        } else {
            Log.e(TAG, "No value for Description found to process in HTML fixer");
        }

        return viewContent;
    }

    /**
     * For an image, the LinkedImage takes width and height, and the tag becomes [-IMAGE-]. When
     * the href read back through getImgHref mentions youtube but not img.youtube, the element is
     * stored as a script instead and the tag is left as it was. paddingRequired is prefixed to the
     * tag in both cases.
     */
    private static void readImage(ViewContent viewContent, TagObject tagObject, String element, String paddingRequired) {
        LinkedImage linkedImage = new LinkedImage(getSrcLink(element), getHrefLink(element));
        if (linkedImage.getImgHref().contains("youtube") && !linkedImage.getImgHref().contains("img.youtube")) {
            viewContent.addScript(element);
            viewContent.addRefLink(element);
        } else {
            // Missing or non-numeric sizes such as "" or "40px" become 300 through getIntValue.
            linkedImage.setHeight(getIntValue(getTagVariableValue(element, "height=")));
            linkedImage.setWidth(getIntValue(getTagVariableValue(element, "width=")));
            viewContent.addImageInLink(linkedImage);
            tagObject.tag = "[-IMAGE-]";
        }
        tagObject.tag = paddingRequired + tagObject.tag;
    }

    /**
     * Decoding order matters. &amp; is decoded after &quot; and &apos;, so "&amp;quot;" ends as
     * the text "&quot;". It is decoded before &lt; and &gt;, so "&amp;lt;b&amp;gt;" ends as a real
     * "<b>" tag that the tag loop then converts.
     */
    public static String convertHtmlToString(String html) {
        html = html.replaceAll("&quot;", "\"");
        html = html.replaceAll("&apos;", "'");
        html = html.replaceAll("&amp;", "&");

        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        html = html.replaceAll("&gt;", ">");

        // &nbsp; is dropped entirely, not turned into a space.
        html = html.replaceAll("&nbsp;", "");

        // The doubled form is replaced first so that a pair of &zwj; entities yields a single
        // U+200D joiner instead of two.
        html = html.replaceAll("&zwj;&zwj;", "\u200d");
        html = html.replaceAll("&zwj;", "\u200d");

        // Only these exact spellings become newlines here; a "<br" with attributes reaches
        // setTagObject, which also inserts a newline.
        html = html.replaceAll("<br>", "\n");
        html = html.replaceAll("<br/>", "\n");
        html = html.replaceAll("<br />", "\n");
        html = html.replaceAll("</br>", "\n");

        // A bare "<p>" vanishes and "</p>" leaves a blank line; a "<p" with attributes survives to
        // setTagObject, which adds a newline and a [-PARA ...] marker.
        html = html.replaceAll("<p>", "");
        html = html.replaceAll("</p>", "\n\n");

        html = html.replaceAll("<div>", "\n");
        html = html.replaceAll("</div>", "\n");

        html = html.replaceAll("<span>", "");
        html = html.replaceAll("</span>", "");

        return html;
    }

    /**
     * Describes the tag at the first "<". An empty tag means desc is already the rewritten text
     * and the caller should just loop again. Otherwise tagStart, tagEnd and tag tell getAllTheTags
     * how to find the element and which marker replaces it.
     */
    private static TagObject setTagObject(String text, String tagName) {
        TagObject tagObject = new TagObject();
        tagObject.desc = text;

        // When no ">" follows the first "<", that "<" is swapped for [-LESSER-] so the main loop
        // can move past it.
        if (!text.contains("<") || !text.substring(text.indexOf("<")).contains(">")) {
            //If there is an invalid tag, Replace the "<" with [-LESSER-]
            String strStartToTag = text.substring(text.indexOf("<"));
            // E.g. "a<b" becomes "a[-LESSER-]b".
            String strTagEndToLast = strStartToTag.substring(1);
            tagObject.desc = text.substring(0, text.indexOf("<")) + "[-LESSER-]" + strTagEndToLast;
            return tagObject;
        }

        switch (tagName) {
            case "<img"://If its a image, Get the image and add it to Array
                tagObject.tagStart = "<img ";
                tagObject.tagEnd = ">";
                tagObject.tag = "[-IMAGE-]";
                break;

            case "<a"://If its a ref link, Get the href value and add it to Array
                tagObject.tagStart = "<a ";
                tagObject.tagEnd = "</a>";
                tagObject.tag = "[-LINK-]";
                break;

            case "<script"://If its a script, Get the whole script and add it to Array
                tagObject.tagStart = "<script ";
                tagObject.tagEnd = "</script>";
                tagObject.tag = "[-SCRIPT-]";
                break;

            case "<iframe"://If its a script, Get the whole script and add it to Array
                tagObject.tagStart = "<iframe ";
                tagObject.tagEnd = "</iframe>";
                tagObject.tag = "[-SCRIPT-]";
                break;

            case "<embed":
                tagObject.tagStart = "<embed ";
                tagObject.tagEnd = "</embed>";
                tagObject.tag = "[-SCRIPT-]";
                break;

            // The list cases match only the bare forms; "<ul class=x>" falls to the default case
            // and is deleted.
            case "<ul>":
                tagObject.tagStart = "<ul>";
                tagObject.tagEnd = "</ul>";
                tagObject.tag = "[-UN_BULLET-]";
                break;

            case "<ol>":
                tagObject.tagStart = "<ol>";
                tagObject.tagEnd = "</ol>";
                tagObject.tag = "[-ORD_BULLET-]";
                break;

            case "<li>":
                tagObject.tagStart = "<li>";
                tagObject.tagEnd = "</li>";
                tagObject.tag = "[-BULLET-]";
                break;

            case "<strong>":
            case "<b>":
            case "<B>":
                // Declared inside the switch block, so the later "<p", "<br", "<mark" and default
                // cases can assign the same variable.
                String strStartToTag;
                switch (tagName) {
                    case "<strong>":
                        tagObject.tagStart = "<strong>";
                        tagObject.tagEnd = "</strong>";
                        tagObject.tag = "{-BOLD-}";
                        break;
                    case "<b>"://If its a bold text, Get the whole script and add it to Array
                        tagObject.tagStart = "<b>";
                        tagObject.tagEnd = "</b>";
                        tagObject.tag = "{-BOLD-}";
                        break;
                    default:
                        tagObject.tagStart = "<B>";
                        tagObject.tagEnd = "</B>";
                        tagObject.tag = "{-BOLD-}";
                        break;
                }
                break;
            case "<i>"://If its script italic text, Get the whole script and add it to Array
                tagObject.tagStart = "<i>";
                tagObject.tagEnd = "</i>";
                tagObject.tag = "{-ITALIC-}";
                break;

            case "<strike>":
                tagObject.tagStart = "<strike>";
                tagObject.tagEnd = "</strike>";
                tagObject.tag = "{-STRIKE-}";
                break;

            case "<u>":
                tagObject.tagStart = "<u>";
                tagObject.tagEnd = "</u>";
                tagObject.tag = "{-UNDERLINE-}";
                break;

            // tagStart has no trailing space, so it matches "<font" followed by any attributes.
            case "<font":
                tagObject.tagStart = "<font";
                tagObject.tagEnd = "</font>";
                tagObject.tag = "[-FONT-]";
                break;

            // Like img, hr has no closing tag and ends at its own ">", found by getFinishPoint.
            case "<hr>":
                tagObject.tagStart = "<hr>";
                tagObject.tagEnd = ">";
                tagObject.tag = "[-LINE-]";
                break;

            // E.g. "x<p align=\"center\">y" becomes "x\n[-PARA margin= align=center -]y".
            case "<p"://Start a new line and replace the paragraph tag with its params
            case "<p>":
                strStartToTag = text.substring(text.indexOf("<"));
                String strWhole = text.substring(0, text.indexOf("<")) + "\n" + strStartToTag;
                String tag = strStartToTag.substring(0, strStartToTag.indexOf(">") + 1);

                tagObject.desc = replace(strWhole, tag, readParagraphParams(tag));
                break;

            case "</p>":
                tagObject.desc = replace(text, "</p>", "{-PARA-}");
                break;

            // Inserts a newline before the "<" and deletes the tag through its first ">".
            case "<br":
                strStartToTag = text.substring(text.indexOf("<"));
                tagObject.desc = removeString(text.substring(0, text.indexOf("<")) + "\n" + strStartToTag,
                        strStartToTag.substring(0, strStartToTag.indexOf(">") + 1));
                break;

            // Inserts a newline and a [-MARK background=... -] marker; the later "</mark>" is
            // deleted by the default case.
            case "<mark":
                strStartToTag = text.substring(text.indexOf("<"));
                strWhole = text.substring(0, text.indexOf("<")) + "\n" + strStartToTag;
                tag = strStartToTag.substring(0, strStartToTag.indexOf(">") + 1);

                tagObject.desc = replace(strWhole, tag, readMarkParams(tag));
                break;

            // Any other tag is deleted and its content kept. This covers closing tags and unlisted
            // forms such as "<b class=x>".
            default:
                strStartToTag = text.substring(text.indexOf("<"));
                tagObject.desc = removeString(text, strStartToTag.substring(0, strStartToTag.indexOf(">") + 1));
                break;
        }

        return tagObject;
    }

    private static String readParagraphParams(String tag) {
        String marginLeft = "";
        if (tag.contains("style")) {
            marginLeft = getTagVariableValue(tag, "style=");
            if (marginLeft.contains("margin-left")) {
                marginLeft = getStyleVariableValue(marginLeft, "margin-left");
            }
        }
        // Alignment defaults to "left" when the tag has no align attribute.
        String align = tag.contains("align=") ? getTagVariableValue(tag, "align=") : "left";
        return String.format(Locale.getDefault(), PARAGRAPH_PARAM_STRING, marginLeft, align);
    }

    /**
     * The background comes from the style's background-color, or is "" when the style lacks it.
     */
    private static String readMarkParams(String tag) {
        String style = getTagVariableValue(tag, "style=");
        String background = getStyleVariableValue(style, "background-color");
        return String.format(Locale.getDefault(), MARK_PARAM_STRING, background);
    }

    /**
     * Inline and list tags are unwrapped into a marker pair around the content, e.g. "x<b>y</b>z":
     * elementFrom 1 and finishPoint 5 give "x{-BOLD-}y{-BOLD-}z".
     */
    private static String replaceWithCustomTag(TagObject tagObject, String text, String element, int elementFrom, int finishPoint) {
        int fontTagLen;
        switch (tagObject.tag) {
            // The whole anchor, including its visible text, becomes one marker.
            case "[-LINK-]":
                text = replace(text, element, tagObject.tag);
                break;
            case "{-BOLD-}":
            case "{-ITALIC-}":
            case "{-UNDERLINE-}":
            case "{-STRIKE-}":
            case "[-UN_BULLET-]":
            case "[-ORD_BULLET-]":
            case "[-BULLET-]":
                text = text.substring(0, elementFrom) + tagObject.tag
                        + text.substring(elementFrom + tagObject.tagStart.length(), finishPoint)
                        + tagObject.tag + text.substring(finishPoint + tagObject.tagEnd.length());
                break;
            // E.g. "x<font size=\"3\">y</font>": the opening tag is 15 characters long, giving
            // "x[-FONT-][-FONT_PARA size=3 color= -]y[-FONT-]".
            case "[-FONT-]":
                fontTagLen = getTag(element).length();

                text = text.substring(0, elementFrom) + tagObject.tag + String.format(Locale.getDefault(), FONT_PARAM_STRING,
                        getTagVariableValue(element, "size="),
                        getTagVariableValue(element, "color="))
                        + text.substring(fontTagLen + elementFrom, finishPoint) + tagObject.tag
                        + text.substring(finishPoint + tagObject.tagEnd.length());
                break;
            // Images, scripts and lines replace the first occurrence of the element text with the
            // marker.
            default:
                text = replace(text, element, tagObject.tag);
                break;
        }
        return text;
    }

    /**
     * E.g. "<iframe width=\"560\" height=\"315\" src=x></iframe>" becomes "<div align=\"center\">
     * <iframe width=\"80\" height=\"55\" src=x></iframe> </div>". Only attributes already present
     * are changed.
     */
    private static String setWebViewParams(String element) {
        int quoteWidth = 80;
        int quoteHeight = 55;

        element = "<div align=\"center\"> " + setTagVariableValue(element, "width",
                String.format(Locale.getDefault(), QUOTES_INT, quoteWidth));
        element = setTagVariableValue(element, "height",
                String.format(Locale.getDefault(), QUOTES_INT, quoteHeight));
        element = setTagVariableValue(element, "frameborder",
                String.format(Locale.getDefault(), QUOTES_INT, 0));
        element += " </div>";
        return element;
    }

    /**
     * Replaces only the first occurrence, and returns null when subString is absent.
     */
    private static String replace(String text, String subString, String replace) {
        int replacePoint = text.indexOf(subString);
        int subStringLen = subString.length();
        String newStr = null;

        if (replacePoint != -1) {
            newStr = text.substring(0, replacePoint) + replace +
                    text.substring(replacePoint + subStringLen);
        }
        return newStr;
    }

    private static String validateRefLinks(String element) {
        // Empties the href value when it is not a valid URL
        if (element.contains("href=\"")) {
            String tagVar = element.substring(element.indexOf("href=\"") + "href=\"".length());
            // Validity is judged by URLUtil.isValidUrl, e.g. href="foo" becomes href="". Only the
            // first double-quoted href is checked.
            if (!URLUtil.isValidUrl(tagVar.substring(0, tagVar.indexOf("\"")))) {
                String substring = element.substring(element.indexOf("href=\"") + "href=\"".length());
                substring = substring.substring(substring.indexOf("\"") + 1);
                element = element.substring(0, element.indexOf("href=\"") + "href=\"".length());
                element += "\"" + substring;
            }
        }
        return element;
    }

    private static String getHrefLink(String line) {
        return getTagVariableValue(line, "href=");
    }

    private static String getSrcLink(String line) {
        return getTagVariableValue(line, "src=");
    }

    /**
     * Picks the quoting style by what follows the key, e.g. `src="a.png" w` with "src=" gives
     * "a.png". An absent key gives "".
     */
    private static String getTagVariableValue(String line, String val) {
        String value;
        if (line.contains(val + "\"")) {
            value = getValueInsideQuotes(line, "\"", val);
        } else if (line.contains(val + "'")) {
            value = getValueInsideQuotes(line, "'", val);
        } else {
            value = getValueInsideQuotes(line, "", val);
        }
        return value;
    }

    /**
     * Expects val to be followed by one separator character (the ":") and a value ending in ";"
     * or at the end of the style. The result is trimmed, and "" when the style lacks val.
     */
    private static String getStyleVariableValue(String line, String val) {
        if (!line.contains(val)) {
            return "";
        }
        line = line.substring(line.indexOf(val) + val.length() + 1);
        String value = line.contains(";") ? line.substring(0, line.indexOf(";")) : line;
        value = value.trim();
        return value;
    }

    /**
     * 300 is the fallback size for anything that does not parse as an int.
     */
    private static int getIntValue(String text) {
        int value = 300;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * An empty split means an unquoted value, which ends at the next space or runs to the end of
     * the text.
     */
    private static String getValueInsideQuotes(String strText, String split, String key) {
        String value = "";
        if (strText.contains(key)) {
            value = strText.substring(strText.indexOf(key + split) + (key + split).length());
            if (split.equals("")) {
                split = " ";
            }
            if (value.contains(split)) {
                value = value.substring(0, value.indexOf(split));
            }
        }
        return value;
    }

    /**
     * Scans from "from" and rewrites every occurrence of key in turn, moving "from" past each
     * rewritten key so the loop ends when none remains.
     */
    private static String setTagVariableValue(String strText, String key, String newValue) {
        int from = 0;
        while (strText.length() > from) {
            if (strText.indexOf(key + "\"", from) != -1) {
                strText = setValueInsideQuotes(strText, "\"", key, newValue, from);
                from = strText.indexOf(key + "\"") + key.length() + 1;
            } else if (strText.indexOf(key + "'", from) != -1) {
                strText = setValueInsideQuotes(strText, "'", key, newValue, from);
                from = strText.indexOf(key + "'") + key.length() + 1;
            } else {
                if (strText.indexOf(key, from) != -1) {
                    strText = setValueInsideQuotes(strText, "", key, newValue, from);
                    from = strText.indexOf("" + key, from) + key.length();
                } else {
                    break;
                }
            }
        }
        return strText;
    }

    /**
     * leftStr keeps one character after key plus split, which is the "=" in the unquoted form. The
     * old value is taken to end at the next space; when no space follows, the text is returned
     * unchanged.
     */
    private static String setValueInsideQuotes(String strText, String split, String key, String newValue, int from) {
        if (strText.contains(key)) {
            String leftStr = strText.substring(0, strText.indexOf(key + split, from) + (key + split).length() + 1);
            String valueStr = strText.substring(strText.indexOf(key + split, from) + (key + split).length());
            if (split.equals("")) {
                split = " ";
            }
            if (valueStr.contains(split)) {
                strText = leftStr + newValue + valueStr.substring(valueStr.indexOf(split));
            }
        }
        return strText;
    }

    /**
     * line starts just after the "<", and the result is the position of ">" plus one, which the
     * caller offsets by elementFrom. If the text up to the first ">" contains a "<", the ">" after
     * the first one is used instead.
     */
    private static int getFinishPoint(String line) {
        int finishPoint = line.indexOf(">") + 1;
        int newFrom = 0;
        String tag = line.substring(0, finishPoint);
        while (tag.indexOf("<", newFrom) != -1) {
            newFrom = line.indexOf(">") + 1;
            finishPoint = line.indexOf(">", newFrom);
            tag = line.substring(newFrom, finishPoint);
        }
        return finishPoint;
    }

    /**
     * The link pattern comes from the string resource link_pattern. Links ending in media, i.e.
     * those containing ".mp3" or "youtube", become iframe scripts and the rest become ref links.
     */
    private static String replaceDefaultLinks(Context context, String description, ViewContent viewContent) {
        String pattern = context.getString(R.string.link_pattern);
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(description);
        while (m.find()) {
            String link = m.group(0);
            if (link.contains(".mp3") || link.contains("youtube")) {
                viewContent.addScript(addIframeCode(link));
                description = replace(description, link, "[-SCRIPT-]");
            } else {
                viewContent.addRefLink(link);
                description = replace(description, link, "[-LINK-]");
            }
            // The matcher is rebuilt on the edited text, because replace returns a new string and
            // the old matcher still reads the previous one.
            m = p.matcher(description);
        }

        return description;
    }

    private static String addIframeCode(String link) {
        return IFRAME_MP3_START + link + IFRAME_MP3_END;
    }

    /**
     * The name stops before the first space of the tag. A tag with no space keeps its ">", and
     * text with no ">" is returned whole.
     */
    private static String getTagName(int from, String description) {
        String startToN = description.substring(from);
        String tagName;
        if (startToN.contains(">")) {
            tagName = startToN.substring(0, startToN.indexOf(">"));
            if (tagName.indexOf("<br") != 0) {
                if (tagName.contains(" ")) {
                    tagName = tagName.substring(0, tagName.indexOf(" "));
                } else if (startToN.contains(" ")) {
                    tagName = startToN.substring(0, startToN.indexOf(" "));
                    if (tagName.contains(">")) {
                        tagName = tagName.substring(0, tagName.indexOf(">") + 1);
                    }
                } else {
                    tagName = startToN.substring(0, startToN.indexOf(">") + 1);
                }
            } else {
                tagName = "<br";
            }
        } else {
            tagName = startToN;
        }
        return tagName;
    }

    /**
     * Returns the first "<...>" in element, or "" when there is none.
     */
    private static String getTag(String element) {
        String value = "";
        if (element.contains("<")) {
            String temp = element.substring(element.indexOf("<"));
            if (temp.contains(">")) {
                value = temp.substring(0, temp.indexOf(">") + 1);
            }
        }
        return value;
    }

    /**
     * Deletes only the first occurrence of tag.
     */
    private static String removeString(String text, String tag) {
        if (text.contains(tag)) {
            int tagPos = text.indexOf(tag);
            if (tagPos != -1) {
                text = text.substring(0, tagPos) + text.substring(tagPos + tag.length());
            }
        }
        return text;
    }


    /**
     * Working state for one pass of the tag loop: desc is the current text, tagStart and tagEnd
     * delimit the element, and tag is its marker. The empty default tag tells getAllTheTags that
     * setTagObject handled the text itself.
     */
    private static class TagObject {
        String desc;
        String tagStart;
        String tagEnd;
        String tag = "";
    }
}
