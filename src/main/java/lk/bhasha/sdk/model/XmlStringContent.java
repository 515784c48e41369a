package lk.bhasha.sdk.model;

import java.util.ArrayList;

/**
 * Text with the custom markers of HtmlFixerNew, and the links its [-LINK-] markers stand for.
 */
public class XmlStringContent extends XmlParentContent {

    private String xmlString = "";
    private ArrayList<String> refLinks = new ArrayList<>();

    public XmlStringContent() {
    }

    public XmlStringContent(XmlStringContent content) {
        this.xmlString = content.xmlString;
        this.refLinks = new ArrayList<>(content.refLinks);
    }

    public String getXmlString() {
        return xmlString;
    }

    public XmlStringContent setXmlString(String xmlString) {
        this.xmlString = xmlString;
        return this;
    }

    /**
     * The links in the order of the text's [-LINK-] markers.
     */
    public ArrayList<String> getRefLinks() {
        return refLinks;
    }

    /**
     * Adds one link.
     */
    public void setRefLinks(String refLink) {
        this.refLinks.add(refLink);
    }
}
