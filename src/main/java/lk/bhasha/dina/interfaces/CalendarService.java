/*
 * Retrofit interface: getHolidays posts the key as form field KEY to holiday-list.php and converts
 * the reply to a HolidayList.
 */
package lk.bhasha.dina.interfaces;

import lk.bhasha.dina.models.HolidayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CalendarService {

    @FormUrlEncoded
    @POST("holiday-list.php")
    Call<HolidayList> getHolidays(@Field("KEY") String key);
}
