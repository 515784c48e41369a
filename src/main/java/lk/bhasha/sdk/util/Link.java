/*
 * Holds a title, url, type and visible text for one piece of link or media markup. setLink fills
 * these by scanning the markup, while the constructors and setters set them directly.
 */
package lk.bhasha.sdk.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Link {

    private String title;
    private String url;
    private String type;
    private String text;

    /**
     * Reads the text, href, quoted src, bare src and title in that order, then settles the type.
     * Later steps may overwrite type, while src sets url only when it is still null. Returns true
     * in every case.
     */
    public boolean setLink(String link) {
        // This test holds for any string. text is what lies between the first ">" and the next
        // "<". With no "<" after it, both text and url take the whole markup.
        if (link.length() >= (link.indexOf(">") + 1)) {
            String temp = link.substring((link.indexOf(">") + 1));
            if (temp.indexOf("<") != -1) {
                text = temp.substring(0, temp.indexOf("<"));
            } else {
                text = link;
                this.url = link;
            }
        }
        if (link.indexOf("href=\"") != -1 || link.indexOf("href='") != -1) {
            String quote = link.indexOf("href=\"") != -1 ? "\"" : "'";
            // The skip length of href=" also fits href=', since both are six characters.
            String temp = link.substring((link.indexOf("href=" + quote) + "href=\"".length()));
            if (temp.indexOf(quote) != -1) {
                temp = temp.substring(0, temp.indexOf(quote));
            } else {
                temp = temp.substring(0, temp.indexOf("'"));
            }
            url = temp;
            if (temp.indexOf("youtube.com") != -1) {
                type = "youtube";
            }
        }
        // A url already set from href or from the whole markup takes precedence over src.
        if (link.indexOf("src=\"") != -1 || link.indexOf("src='") != -1) {
            String quote = link.indexOf("src=\"") != -1 ? "\"" : "'";
            String temp = link.substring((link.indexOf("src=" + quote) + "src=\"".length()));
            if (temp.indexOf(quote) != -1) {
                temp = temp.substring(0, temp.indexOf(quote));
            } else {
                temp = temp.substring(0, temp.indexOf("'"));
            }

            if (url == null) {
                url = temp;
            }

            if (temp.indexOf("youtube") != -1) {
                type = "youtube_src";
            }
        }

        // This block also runs for quoted src, where the value keeps its opening quote. By then
        // url is already set, so only the youtube check matters.
        if (link.indexOf("src=") != -1) {
            String temp = link.substring((link.indexOf("src=") + "src=".length()));
            if (temp.indexOf(" ") != -1) {
                temp = temp.substring(0, temp.indexOf(" "));
            } else if (temp.indexOf(">") != -1) {
                temp = temp.substring(0, temp.indexOf(">"));
            }

            if (url == null) {
                url = temp;
            }
            if (temp.indexOf("youtube") != -1) {
                type = "youtube_src";
            }
        }

        if ((link.indexOf("title=\"") != -1) || link.indexOf("title='") != -1) {
            String quote = link.indexOf("title=\"") != -1 ? "\"" : "'";
            String temp = link.substring((link.indexOf("title=" + quote) + "title=\"".length()));
            if (temp.indexOf(quote) != -1) {
                temp = temp.substring(0, temp.indexOf(quote));
            } else {
                temp = temp.substring(0, temp.indexOf("'"));
            }
            title = temp;
        }
        // A script tag sets the type whatever came before, while an iframe sets it only when no
        // type is set yet.
        if (link.indexOf("<script ") != -1) {
            type = "script";
        }
        if ((link.indexOf("<iframe ") != -1) && (type == null)) {
            type = "script";
        }
        // Falls back on an image file extension found anywhere in the markup, ignoring case:
        // "PIC.JPG" gives image, and anything else gives default.
        if (type == null) {
            String regex = "\\.(jpg|png|gif|bmp|jpeg)";
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(link);
            if (m.find()) {
                type = "image";
            } else {
                type = "default";
            }

        }

        Log.d("Bhahsha Puvath View", "link type " + type);
        return true;
    }

    public Link() {

    }

    public Link(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
