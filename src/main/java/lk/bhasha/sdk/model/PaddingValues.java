package lk.bhasha.sdk.model;

/**
 * Padding in pixels.
 */
public class PaddingValues {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
