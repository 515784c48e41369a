package lk.bhasha.sdk.model;

/**
 * One piece of HTML content: text, an image or a script.
 */
public abstract class XmlParentContent {
}
