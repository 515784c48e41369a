/*
 * Reply body of CalendarService.getHolidays: nested holiday lists, with no setter.
 */
package lk.bhasha.dina.models;

import java.util.ArrayList;

public class HolidayList {

    private ArrayList<ArrayList<Holiday>>holidays;

    public ArrayList<ArrayList<Holiday>> getHolidays() {
        return holidays;
    }
}
