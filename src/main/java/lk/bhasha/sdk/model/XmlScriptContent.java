package lk.bhasha.sdk.model;

/**
 * An embedded script, iframe or YouTube element.
 */
public class XmlScriptContent extends XmlParentContent {

    private String scriptContent;

    public String getScriptContent() {
        return scriptContent;
    }

    public XmlScriptContent setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
        return this;
    }
}
