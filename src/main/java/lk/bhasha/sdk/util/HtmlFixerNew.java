/*
 * Splits an HTML description into an ordered list of display pieces: text runs, images and
 * embeddable script markup. getAllTheTags decodes entities, then repeatedly takes the first "<",
 * classifies it with setTagObject and finds its end. It either rewrites the tag in place as a
 * bracketed marker such as {-BOLD-} or [-LINK-], or cuts the text there and appends an image or
 * script piece through addToList. Each text piece keeps its link markup in the same order as its
 * [-LINK-] markers. replaceDefaultLinks then does the same for bare URLs.
 */
package lk.bhasha.sdk.util;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.model.LinkedImage;
import lk.bhasha.sdk.model.XmlImageContent;
import lk.bhasha.sdk.model.XmlParentContent;
import lk.bhasha.sdk.model.XmlScriptContent;
import lk.bhasha.sdk.model.XmlStringContent;

/**
 * All members are static, and the class keeps no state between calls.
 */
public class HtmlFixerNew {

    private static final String TAG = HtmlFixerNew.class.getSimpleName();


    /**
     * Builds the pieces in document order. content is the text piece being filled. When an image
     * or script is found, the text before it is flushed into the list first, so pieces keep their
     * order. When the decoded text is empty, it logs and returns an empty list.
     */
    public static List<XmlParentContent> getAllTheTags(Context context, String desc) {
        String finalDesc = convertHtmlToString(desc);
        List<XmlParentContent> Xmls = new ArrayList<>();
        if (finalDesc != null && !finalDesc.isEmpty()) {
            XmlStringContent content = new XmlStringContent();
            // Each pass works on the first "<" left in the text. A "<" with no ">" after it
            // becomes [-LESSER-] in setTagObject, so it is not seen again.
            while (finalDesc.contains("<") || finalDesc.indexOf("</") > 0) {
                String tagName = getTagName(finalDesc.indexOf("<"), finalDesc);
                TagObject tagObject = setTagObject(finalDesc, tagName);
                finalDesc = tagObject.desc;
                // An empty tag means setTagObject already rewrote or deleted the markup itself (p,
                // mark, br, unknown tags, a bare "<"), so only its new text is kept.
                if (!tagObject.tag.equals("")) {
                    int tagStartPos = finalDesc.indexOf(tagObject.tagStart);
                    // This is the index of the closing literal, or of the final ">" for tags
                    // closed by ">", or -1 when there is none.
                    int tagEndPos = getEndOfTagPos(tagObject, finalDesc, tagStartPos);
                    String foundTag;
                    // Normal case: the closing tag lies after the opening one, and foundTag runs
                    // from the opening "<" to the end of the closing literal.
                    if (tagEndPos != -1 && tagStartPos < (tagEndPos + tagObject.tagEnd.length())) {
                        foundTag = finalDesc.substring(tagStartPos, tagEndPos + tagObject.tagEnd.length());
                        // The text before the tag is stored now, ready in case this tag becomes a
                        // separate piece. For inline tags it is overwritten later by the final
                        // text.
                        content.setXmlString(finalDesc.substring(0, tagStartPos));
                        // An img with a src becomes its own piece. Clearing the tag drops
                        // readImage's marker, so replaceWithCustomTag simply deletes the markup.
                        // Cutting finalDesc at the tag also drops the text already flushed.
                        if(foundTag.contains("<img ") && foundTag.contains("src")) {
                            XmlParentContent imgContent = readImage(tagObject, foundTag, "");
                            content = addToList(Xmls, imgContent, content);
                            finalDesc = finalDesc.substring(finalDesc.indexOf(foundTag));
                            tagObject.tag = "";
                        }
                        // The original markup is kept for searching, because validateRefLinks and
                        // setWebViewParams return edited copies that no longer match the text.
                        String unmodifiedTag = foundTag;
                        foundTag = validateRefLinks(foundTag);
                        //replace the value of the links with attribute values vs text
                        switch (tagObject.tag) {
                            case "[-SCRIPT-]":
                                foundTag = setWebViewParams(foundTag);
                                content = addToList(Xmls, new XmlScriptContent().setScriptContent(foundTag), content);
                                // Same cut as for images: the flushed text leaves finalDesc here,
                                // and the script markup leaves through the deletion in
                                // replaceWithCustomTag.
                                finalDesc = finalDesc.substring(finalDesc.indexOf(unmodifiedTag));
                                tagObject.tag = "";
                                break;

                            case "[-LINK-]":
                                // The stored link markup has its ampersands decoded. In the text,
                                // replaceWithCustomTag puts a [-LINK-] marker in its place, so
                                // markers and stored links stay in the same order.
                                foundTag = foundTag.replaceAll("&amp;", "&");
                                content.setRefLinks(foundTag);//add refer links to textView object(content). so it can add it a arraylist later
                                break;

                        }
                        finalDesc = replaceWithCustomTag(tagObject, finalDesc, unmodifiedTag, tagStartPos, tagEndPos);

                    } else if (tagEndPos != -1) {
                        finalDesc = finalDesc.substring(0, tagEndPos) + finalDesc.substring(tagEndPos + tagObject.tagEnd.length());
                    } else {
                        // No closing tag: the text from the opening "<" up to and including the
                        // next "<" is dropped, or everything from the opening "<" if there is no
                        // other. Example: "a<b>c<d" becomes "ad".
                        String next, finishedSection;

                        next = finalDesc.substring(tagStartPos+1);
                        finishedSection = finalDesc.substring(0, tagStartPos);
                        if (next.contains("<")) {
                            finishedSection += next.substring(next.indexOf("<") + 1);
                        }
                        finalDesc = finishedSection;
                    }
                }
            }
            // Bare "<" characters are restored only after the loop, since inside it they would be
            // read as tags again.
            while (finalDesc.contains("[-LESSER-]")) {
                finalDesc = finalDesc.replace("[-LESSER-]", "<");
            }
            // Strips the characters U+00C2 and U+FFFC and all tabs, caps line break runs at two
            // newlines, and squeezes space runs to one space.
            finalDesc = finalDesc.replaceAll("\u00c2", "");
            finalDesc = finalDesc.replaceAll("\uFFFC", "");
            finalDesc = finalDesc.replaceAll("\t", "");//tab space
            finalDesc = finalDesc.replaceAll("(\n){2,}", "\n\n");//remove extra  line break
            finalDesc = finalDesc.replaceAll("( )+", " ");//remove extra spaces
            // The remaining text, with all its markers, becomes the last piece.
            content.setXmlString(finalDesc);
            Xmls.add(new XmlStringContent(content));
            // Bare URLs are handled after every markup link already has its marker.
            replaceDefaultLinks(context, Xmls);
        } else {
            Log.e(TAG, "No value for Description found to process in HTML fixer");
        }
        return Xmls;
    }


    /**
     * Flushes the pending text as a new XmlStringContent built from it and appends the new piece
     * after it. Returns an empty piece, so later text and links collect separately.
     */
    private static XmlStringContent addToList(List<XmlParentContent> contents, XmlParentContent addContent, XmlStringContent rawStringXml) {
        contents.add(new XmlStringContent(rawStringXml));
        contents.add(addContent);
        return new XmlStringContent();
    }

    /**
     * For paired tags this is the first index of the closing literal anywhere in the text. For
     * tags closed by ">", the search starts after the opening "<". Example: "ab<img src=x>" with
     * tagStartPos 2 passes "img src=x>", which returns 10, giving 12, the index of ">".
     */
    private static int getEndOfTagPos(TagObject tagObject, String finalDesc, int tagStartPos) {
        int tagEndPos = finalDesc.indexOf(tagObject.tagEnd);
        if (tagObject.tagEnd.equals(">")) {
            tagEndPos = getFinishPoint(finalDesc.substring(tagStartPos + 1)) + tagStartPos;
        }
        return tagEndPos;
    }


    /**
     * A youtube href (but not img.youtube) keeps the whole markup as a script piece. Otherwise
     * width and height are read, each defaulting to 300 when it is not a plain integer, and the
     * tag becomes [-IMAGE-]. The tag is then prefixed with desc, which getAllTheTags passes as
     * empty.
     */
    private static XmlParentContent readImage(TagObject tagObject, String foundTag, String desc) {
        XmlParentContent xmlParentContent;
        LinkedImage linkedImage = new LinkedImage(getSrcLink(foundTag), getHrefLink(foundTag));
        if (linkedImage.getImgHref().contains("youtube") && !linkedImage.getImgHref().contains("img.youtube")) {
            xmlParentContent = new XmlScriptContent().setScriptContent(foundTag);
        } else {
            linkedImage.setHeight(getIntValue(getTagVariableValue(foundTag, "height=")));
            linkedImage.setWidth(getIntValue(getTagVariableValue(foundTag, "width=")));
            tagObject.tag = "[-IMAGE-]";
            xmlParentContent = new XmlImageContent().setImage(linkedImage);
        }
        tagObject.tag = desc + tagObject.tag;

        return xmlParentContent;
    }

    /**
     * Decodes a fixed set of entities and turns break, paragraph and div tags into newlines, all
     * by literal replacement. &nbsp; is removed, not turned into a space. Plain <p>, <span> and
     * their closings vanish here, so later stages see these tags only when they carry attributes.
     */
    public static String convertHtmlToString(String description) {
        String decoded;
        decoded = description.replaceAll("&quot;", "\"");
        decoded = decoded.replaceAll("&apos;", "'");
        decoded = decoded.replaceAll("&amp;", "&");
        decoded = decoded.replaceAll("&lt;", "<");
        decoded = decoded.replaceAll("&gt;", ">");
        decoded = decoded.replaceAll("&gt;", ">");
        decoded = decoded.replaceAll("&nbsp;", "");
        // The doubled form goes first, so a pair of &zwj; yields a single U+200D rather than two.
        decoded = decoded.replaceAll("&zwj;&zwj;", "\u200d");
        decoded = decoded.replaceAll("&zwj;", "\u200d");
        decoded = decoded.replaceAll("<br>", "\n");
        decoded = decoded.replaceAll("<br/>", "\n");
        decoded = decoded.replaceAll("<br />", "\n");
        decoded = decoded.replaceAll("</br>", "\n");
        decoded = decoded.replaceAll("<p>", "");
        decoded = decoded.replaceAll("</p>", "\n\n");
        decoded = decoded.replaceAll("<div>", "\n");
        decoded = decoded.replaceAll("</div>", "\n");
        decoded = decoded.replaceAll("<span>", "");
        decoded = decoded.replaceAll("</span>", "");
        return decoded;
    }


    /**
     * tagName comes from the first "<" in desc. Paired tags only get tagStart, tagEnd and a marker
     * for the caller to search. p, mark, br and unknown tags are rewritten right here and leave
     * tag empty. When no ">" follows the first "<", that "<" becomes [-LESSER-].
     */
    private static TagObject setTagObject(String desc, String tagName) {
        TagObject tagObject = new TagObject();
        tagObject.desc = desc;
        if (!desc.contains("<") || !desc.substring(desc.indexOf("<")).contains(">")) {
            String nonClosingTag = desc.substring(desc.indexOf("<"));
            tagObject.desc = desc.substring(0, desc.indexOf("<")) + "[-LESSER-]" + nonClosingTag.substring(1);
        } else {
            switch (tagName) {
                case "<a":
                    tagObject.tagStart = "<a ";
                    tagObject.tagEnd = "</a>";
                    tagObject.tag = "[-LINK-]";
                    break;
                // Puts a newline before the mark and swaps its opening tag for a [-MARK ...]
                // marker. The closing </mark> is deleted later by the default case.
                case "<mark":
                    String tag = desc.substring(desc.indexOf("<"));
                    desc = desc.substring(0, desc.indexOf("<")) + "\n" + tag;
                    String markTag = tag.substring(0, tag.indexOf(">") + 1);
                    tagObject.desc = replace(desc, markTag, readMarkParams(markTag));
                    break;
                // Same as mark, with a [-PARA ...] marker carrying margin and alignment.
                case "<p":
                case "<p>":
                    tag = desc.substring(desc.indexOf("<"));
                    desc = desc.substring(0, desc.indexOf("<")) + "\n" + tag;
                    String paragraphTag = tag.substring(0, tag.indexOf(">") + 1);
                    tagObject.desc = replace(desc, paragraphTag, readParagraphParams(paragraphTag));
                    break;
                case "</p>":
                    tagObject.desc = replace(desc, "</p>", "{-PARA-}");
                    break;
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
                // A br with attributes, since plain forms were replaced earlier: a newline is
                // inserted and the tag is deleted.
                case "<br":
                    tag = desc.substring(desc.indexOf("<"));
                    desc = desc.substring(0, desc.indexOf("<")) + "\n" + tag;
                    String foundTag = tag.substring(0, tag.indexOf(">") + 1);
                    desc = removeString(desc, foundTag);
                    tagObject.desc = desc;
                    break;
                // The three spellings share one marker but need their own literals, because the
                // closing tag is searched for exactly.
                case "<b>":
                case "<strong>":
                case "<B>":
                    switch (tagName) {
                        case "<strong>":
                            tagObject.tagStart = "<strong>";
                            tagObject.tagEnd = "</strong>";
                            tagObject.tag = "{-BOLD-}";
                            break;
                        case "<b>":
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
                case "<i>":
                    tagObject.tagStart = "<i>";
                    tagObject.tagEnd = "</i>";
                    tagObject.tag = "{-ITALIC-}";
                    break;
                case "<u>":
                    tagObject.tagStart = "<u>";
                    tagObject.tagEnd = "</u>";
                    tagObject.tag = "{-UNDERLINE-}";
                    break;
                case "<strike>":
                    tagObject.tagStart = "<strike>";
                    tagObject.tagEnd = "</strike>";
                    tagObject.tag = "{-STRIKE-}";
                    break;
                // Tags closed by ">" end at the next ">" through getEndOfTagPos. hr becomes
                // [-LINE-] through the default branch of replaceWithCustomTag.
                case "<hr>":
                    tagObject.tagStart = "<hr>";
                    tagObject.tagEnd = ">";
                    tagObject.tag = "[-LINE-]";
                    break;
                // An img without src skips the caller's image path and is replaced by a [-IMAGE-]
                // marker.
                case "<img":
                    tagObject.tagStart = "<img ";
                    tagObject.tagEnd = ">";
                    tagObject.tag = "[-IMAGE-]";
                    break;
                case "<iframe":
                    tagObject.tagStart = "<iframe ";
                    tagObject.tagEnd = "</iframe>";
                    tagObject.tag = "[-SCRIPT-]";
                    break;
                case "<embed":
                    tagObject.tagStart = "<embed ";
                    tagObject.tagEnd = "</embed>";
                    tagObject.tag = "[-SCRIPT-]";
                    break;
                case "<script":
                    tagObject.tagStart = "<script ";
                    tagObject.tagEnd = "</script>";
                    tagObject.tag = "[-SCRIPT-]";
                    break;
                // tagStart has no trailing space so that any font tag matches. Its size and color
                // go into a [-FONT_PARA ...] marker.
                case "<font":
                    tagObject.tagStart = "<font";
                    tagObject.tagEnd = "</font>";
                    tagObject.tag = "[-FONT-]";
                    break;
                // Unknown tags and unpaired closing tags are deleted by removing the first "<...>"
                // in desc. Example: "x<span class=a>y" becomes "xy".
                default:
                    String fromTag = desc.substring(desc.indexOf("<"));
                    String remove = fromTag.substring(0, fromTag.indexOf(">") + 1);
                    desc = removeString(desc, remove);
                    tagObject.desc = desc;
                    break;
            }
        }
        return tagObject;
    }

    /**
     * Example: <p style="margin-left: 40px;" align="center"> gives "[-PARA margin=40px
     * align=center -]". When the style lacks margin-left, the whole style value is used as the
     * margin. Without an align attribute, left is used.
     */
    private static String readParagraphParams(String paragraphTag) {
        String style = "", marginLeft = "", align = "left";
        if (paragraphTag.contains("style")) {
            style = getTagVariableValue(paragraphTag, "style=");
            marginLeft = style;
            if (style.contains("margin-left")) {
                marginLeft = getStyleVariableValue(style, "margin-left");
            }
        }
        if (paragraphTag.contains("align=")) {
            align = getTagVariableValue(paragraphTag, "align=");
        }
        return  String.format(Locale.getDefault(),PARAGRAPH_PARAM_STRING, marginLeft, align) ;
    }

    /**
     * Example: <mark style="background-color: yellow"> gives "[-MARK background=yellow -]".
     * Without a style, the field is empty.
     */
    private static String readMarkParams(String markTag){
        String  style = getTagVariableValue(markTag, "style=");
        String  backgroundColour = getStyleVariableValue(style, "background-color");
        return  String.format(Locale.getDefault(),MARK_PARAM_STRING, backgroundColour);
    }

    /**
     * Inline tags wrap their inner text in the marker on both sides. Example: "x<b>hi</b>y" with
     * tagStartPos 1 and tagEndPos 6 becomes "x{-BOLD-}hi{-BOLD-}y".
     */
    private static String replaceWithCustomTag(TagObject tagObject, String desc, String foundTag, int tagStartPos, int tagEndPos) {

        switch (tagObject.tag) {
            case "[-BULLET-]":
            case "[-UN_BULLET-]":
            case "[-ORD_BULLET-]":
            case "{-BOLD-}":
            case "{-ITALIC-}":
            case "{-UNDERLINE-}":
            case "{-STRIKE-}":
                desc = desc.substring(0, tagStartPos) + tagObject.tag +
                        desc.substring(tagStartPos + tagObject.tagStart.length(), tagEndPos) +
                        tagObject.tag + desc.substring(tagEndPos + tagObject.tagEnd.length());

                break;
            case "[-FONT-]":
                // pos skips the whole opening tag. Example: <font color="red">Hi</font> at 0
                // becomes "[-FONT-][-FONT_PARA size= color=red -]Hi[-FONT-]".
                int pos = tagStartPos + getTag(foundTag).length();

                desc = desc.substring(0, tagStartPos) + tagObject.tag
                        + String.format(Locale.getDefault(),FONT_PARAM_STRING, getTagVariableValue(foundTag, "size="), getTagVariableValue(foundTag, "color="))
                        + desc.substring(pos, tagEndPos) + tagObject.tag + desc.substring(tagEndPos + tagObject.tagEnd.length());
                break;

            // Links, lines, and the empty tag of image and script pieces replace the first copy of
            // the original markup with the marker. An empty marker deletes it.
            default:
                desc = replace(desc, foundTag, tagObject.tag);
                break;
        }
        return desc;
    }

    /**
     * Example: <iframe width="560" height="315" src=...> becomes <div align="center"> <iframe
     * width="80" height="55" src=...> </div>. Attributes that are missing are not added.
     */
    private static String setWebViewParams(String foundTag) {
        foundTag = setTagVariableValue(foundTag, "width", String.format(Locale.getDefault(), QUOTES_INT, 80));
        foundTag = setTagVariableValue(foundTag, "height", String.format(Locale.getDefault(),QUOTES_INT, 55));
        foundTag = setTagVariableValue(foundTag, "frameborder", String.format(Locale.getDefault(),QUOTES_INT, 0));
        foundTag = "<div align=\"center\"> " + foundTag + " </div>";
        return foundTag;
    }

    /**
     * Only the first occurrence is replaced. Returns null when foundTag is not in desc.
     */
    private static String replace(String desc, String foundTag, String replacement) {
        int start = desc.indexOf(foundTag);
        int foundTagLen = foundTag.length();
        if (start != -1) {
            desc = desc.substring(0, start) + replacement + desc.substring(start +
                    foundTagLen);
        } else {
            desc = null;
        }
        return desc;
    }

    /**
     * Example: <a href="foo">t</a> has an invalid URL and becomes <a href="">t</a>. A valid URL
     * leaves the markup as it is.
     */
    private static String validateRefLinks(String foundTag) {
        //clear the href value when it is not a valid url
        if (foundTag.contains("href=\"")) {
            String link = foundTag.substring(foundTag.indexOf("href=\"") + "href=\"".length());
            link = link.substring(0, link.indexOf("\""));
            if (!URLUtil.isValidUrl(link)) {
                link = foundTag.substring(foundTag.indexOf("href=\"") + "href=\"".length());
                link = link.substring(link.indexOf("\"") + 1);
                link = foundTag.substring(0, foundTag.indexOf("href=\"") + "href=\"".length()) +
                        "\"" + link;
                foundTag = link;
            }
        }
        return foundTag;
    }

    private static String getHrefLink(String markup) {
        return getTagVariableValue(markup, "href=");
    }

    private static String getSrcLink(String markup) {
        return getTagVariableValue(markup, "src=");
    }

    private static String getTagVariableValue(String markup, String tag) {
        /**
         * often this variables value like link is surrounded by " mark or ' mark
         * but sometime has no quotes around it, then we have to check till end of the word with
         * finding blank space/tag close
         *
         * variable in the xml, have the value followed by variable. like
         * href="www.google.com", height=102px, so with each params we can find values
         */

        //usually variable with "value", so check till quotes
        if (markup.contains(tag + "\"")) {
            return getValueInsideQuotes(markup, "\"", tag);
        } else if (markup.contains(tag + "'")) {
            return getValueInsideQuotes(markup, "'", tag);
        }
        // An unquoted value ends at the next space, or at the end of markup if there is none.
        return getValueInsideQuotes(markup, "", tag);
    }

    /**
     * Skips one character after the name (the colon in "name: value"), cuts at the next ";" and
     * trims. Returns "" when the name is absent.
     */
    private static String getStyleVariableValue(String style, String variableTag) {
        if (!style.contains(variableTag)) {
            return "";
        }
        String markup = style.substring(style.indexOf(variableTag) + variableTag.length() + 1);
        if (markup.contains(";")) {
            markup = markup.substring(0, markup.indexOf(";"));
        }
        return markup.trim();
    }

    /**
     * Falls back to 300 for anything that is not a plain integer, such as "100px" or "".
     */
    private static int getIntValue(String data) {
        int value;
        try {
            value = Integer.parseInt(data);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            value = 300;
        }

        return value;
    }

    /**
     * variable have the value in between two quotes
     * markup have the text to check this.
     * e.g. like - href="https://www.google.com"
     *
     * return the string inside the quotes
     *
     * @param markup
     * @param quotes
     * @param tag
     * @return value between quotes
     */
    private static String getValueInsideQuotes(String markup, String quotes, String tag) {
        if (!markup.contains(tag)) {
            return "";
        }
        markup = markup.substring(markup.indexOf(tag +
                quotes) + (tag + quotes).length());
        if(quotes.equals("")){
           quotes = " ";
        }
       // A value with no closing quote or space runs to the end of markup.
       if(markup.contains(quotes)) {
           markup = markup.substring(0, markup.indexOf(quotes));
       }
        return markup;
    }

    /**
     * value is inserted as given, quotes included. tag is passed without "=", so a normal
     * width="560" goes through the bare branch, where setValueInsideQuotes also keeps the "=".
     * start moves past each rewritten occurrence.
     */
    private static String setTagVariableValue(String markup, String tag, String value) {
        int start = 0;
        while (markup.length() > start) {
            if ((markup.indexOf(tag + "\"", start)) != -1) {
                markup = setValueInsideQuotes(markup, "\"", tag, value, start);
                start = markup.indexOf(tag + "\"") + tag.length() + 1;
            } else if ((markup.indexOf(tag + "'", start)) != -1) {
                markup = setValueInsideQuotes(markup, "'", tag, value, start);
                start = markup.indexOf(tag + "'") + tag.length() + 1;
            } else if ((markup.indexOf(tag, start)) != -1) {
                markup = setValueInsideQuotes(markup, "", tag, value, start);
                start = markup.indexOf(tag + "", start) + tag.length();
            } else {
                break;
            }
        }
        return markup;
    }

    private static String setValueInsideQuotes(String markup, String quotes, String tag, String value, int start) {
        if (!markup.contains(tag)) {
            return markup;
        }
        // leadingMarkup keeps one character past tag+quotes (the "=" in the bare case). The old
        // value is dropped up to the next quote or space. When none follows, markup comes back
        // unchanged.
        String leadingMarkup = markup.substring(0, markup.indexOf(tag + quotes, start) +
                (tag + quotes).length() + 1);
        String restMarkup = markup.substring(markup.indexOf(tag + quotes, start) + (tag +
                quotes).length());
        if(quotes.equals("")){
            quotes = " ";
        }
        if (restMarkup.contains(quotes)) {
            markup = leadingMarkup + value + restMarkup.substring(restMarkup.indexOf(quotes));
        }
        return markup;
    }

    /**
     * Returns the first complete "<...>" in desc, or "" when there is none.
     */
    private static String getTag(String desc) {
        //returns the tag we need to remove from desc
        String check;
        if (desc.contains("<")) {
            check = desc.substring(desc.indexOf("<"));
            if (check.contains(">")) {
                check = check.substring(0, check.indexOf(">") + 1);
                return check;
            }
        }
        return "";
    }

    /**
     * Examples: "<a href=x>" gives "<a", "<b>bold</b> x" gives "<b>", and anything starting with
     * <br gives "<br". With no ">" ahead, the rest of desc is returned.
     */
    private static String getTagName(int pos, String desc) {
        // returns only the tag name
        String value = desc.substring(pos);
        if (value.contains(">")) {
            value = value.substring(0, value.indexOf(">"));
            if (value.indexOf("<br") == 0) {
                return "<br";
            } else if (value.contains(" ")) {
                return value.substring(0, value.indexOf(" "));
            } else {
                value = desc.substring(pos);
                if (value.contains(" ")) {
                    value = value.substring(0, value.indexOf(" "));
                }
                if (value.contains(">")) {
                    value = value.substring(0, value.indexOf(">") + 1);
                }
            }
        }
        return value;
    }

    /**
     * Deletes the first occurrence of tag. desc is unchanged when tag is absent.
     */
    private static String removeString(String desc, String tag) {
        //make sure the tag is part of the desc.
        if (desc.contains(tag)) {
            int start = desc.indexOf(tag);
            if (start != -1) {
                desc = desc.substring(0, start) + desc.substring(start + tag.length());
            }
        }
        return desc;
    }

    /**
     * Works on the text after an opening "<" and returns the index just past its first ">". When
     * another "<" sits before that ">", it moves on to a later ">".
     */
    private static int getFinishPoint(String substring) {
        String openingTag = "<", closingTag = ">";
        int closeStart = substring.indexOf(closingTag) + closingTag.length();
        int openStart = 0, openFound = 0;
        //are there any other open tags
        String word = substring.substring(openFound, closeStart);
        while (word.indexOf(openingTag, openStart) != -1) {//finds another open tag, so go with it
            openStart = substring.indexOf(closingTag) + closingTag.length();
            closeStart = substring.indexOf(closingTag, openStart);
            word = substring.substring(openStart, closeStart);
        }
        return closeStart;
    }

    /**
     * Plain matches of the pattern resource become [-LINK-], and the link goes into the link list
     * at the matching position. A match containing .mp3 or youtube splits the piece: the text
     * before, then an iframe script piece, then a new text piece with the rest. contents.size() is
     * reread, so the new piece is scanned in its turn.
     */
    private static List<XmlParentContent> replaceDefaultLinks(Context context, List<XmlParentContent> contents) {
        String pattern = context.getString(R.string.link_pattern);
        for (int i = 0; i < contents.size(); i++) {
            XmlParentContent content = contents.get(i);
            if (content instanceof XmlStringContent) {
                XmlStringContent stringContent = (XmlStringContent) content;
                String text = stringContent.getXmlString();
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(text);
                while (m.find()) {
                    String link = m.group(0);
                    // The link markers ahead of this link stand for the links ahead of it in the list.
                    int linksBefore = text.substring(0, text.indexOf(link)).split("\\[-LINK-\\]", -1).length - 1;
                    if (link.contains(".mp3") || link.contains("youtube")) {
                        String linkScript = addIframeCode(link);
                        int index = contents.indexOf(content);
                        stringContent.setXmlString(text.substring(0, text.indexOf(link)));
                        contents.add(index + 1, new XmlScriptContent().setScriptContent(linkScript));
                        XmlStringContent rest = new XmlStringContent().setXmlString(text.substring(text.indexOf(link) + link.length()));
                        // Links at index linksBefore and after belong to markers in the moved
                        // text, so they move to the new piece in order. Example: with links [A, B]
                        // and one marker before the audio link, B moves.
                        while (stringContent.getRefLinks().size() > linksBefore)
                            rest.setRefLinks(stringContent.getRefLinks().remove(linksBefore));
                        contents.add(index + 2, rest);
                        // The text after the link is a content of its own, with the links after it, read in its turn.
                        break;
                    } else {
                        // Inserting at linksBefore keeps the list in marker order, even when
                        // earlier markup links follow this one.
                        stringContent.getRefLinks().add(linksBefore, link);
                        text = replace(text, link, "[-LINK-]");
                        stringContent.setXmlString(text);
                    }
                    // A fresh matcher is needed because the text changed, and the replaced match
                    // is no longer in it.
                    m = p.matcher(text);
                }
            }
        }
        return contents;
    }

    /**
     * The src value is not quoted.
     */
    private static String addIframeCode(String link) {
        //wrap the link in an iframe script
        return IFRAME_MP3_START + link + IFRAME_MP3_END;
    }


    /**
     * Result of setTagObject. tag is the marker and stays empty when the text was already handled.
     * desc is the rewritten text. tagStart and tagEnd are the literals searched for.
     */
    private static class TagObject {
        String tag = "", desc, tagStart, tagEnd;
    }

    /**
     * Templates filled by String.format. A missing value leaves an empty field, as in "[-MARK
     * background= -]".
     */
    private static final String FONT_PARAM_STRING = "[-FONT_PARA size=%s color=%s -]" ;
    private static final String MARK_PARAM_STRING = "[-MARK background=%s -]" ;
    private static final String PARAGRAPH_PARAM_STRING = "[-PARA margin=%s align=%s -]" ;
    /**
     * Produces a quoted integer, so 80 gives "80" with its quotes.
     */
    private static final String QUOTES_INT = "\"%d\"" ;
    private static final String IFRAME_MP3_START = "<iframe src=";
    private static final String IFRAME_MP3_END = "></iframe>";


}
