package lk.bhasha.sdk.model;

public class XmlImageContent extends XmlParentContent {

    private LinkedImage image;

    public LinkedImage getImage() {
        return image;
    }

    public XmlImageContent setImage(LinkedImage image) {
        this.image = image;
        return this;
    }
}
