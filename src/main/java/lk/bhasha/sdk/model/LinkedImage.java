package lk.bhasha.sdk.model;

/**
 * An image found in HTML content, with the link it may be wrapped in.
 */
public class LinkedImage {

    private String imgSrc;
    private String imgHref;
    private int height;
    private int width;

    public LinkedImage(String imgSrc, String imgHref) {
        this.imgSrc = imgSrc;
        this.imgHref = imgHref;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getImgHref() {
        return imgHref;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
