/*
 * BaseHoliday subtype carrying only a package-private colour int, with no accessors and no
 * declared constructor.
 */
package lk.bhasha.dina.models;

public class EventSeparator extends BaseHoliday {

    int color;
}
