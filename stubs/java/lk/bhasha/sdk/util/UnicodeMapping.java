// Stand-in for the SETT font's glyph mapping (used by SettRenderingEngine only below API 21): the
// SETT glyph table is not known and no package serves it, so the text is handed back unchanged.
package lk.bhasha.sdk.util;

public class UnicodeMapping {

    public static String getSettString(String unicodeString) {
        return unicodeString;
    }

    public static String getReverseSettString(String settString) {
        return settString;
    }
}
