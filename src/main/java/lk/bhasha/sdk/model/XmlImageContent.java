package lk.bhasha.sdk.model;

public class XmlImageContent extends XmlParentContent {

    private LinkedImage image;

    public XmlImageContent setImage(LinkedImage image) {
        this.image = image;
        return this;
    }
}
