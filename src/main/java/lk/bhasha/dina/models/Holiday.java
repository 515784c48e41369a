/*
 * Data holder for one holiday from the server reply: an id, a date, a type and three description
 * strings whose field names end in en, si and ta. Every value is a String that is set and returned
 * unchanged, with no parsing or checks.
 */
package lk.bhasha.dina.models;

import java.io.Serializable;

public class Holiday extends BaseHoliday implements Serializable{

    private String id;
    /**
     * Date text is stored as given; no format is enforced here.
     */
    private String date;
    private String desc_en;
    private String desc_si;
    private String desc_ta;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc_en() {
        return desc_en;
    }

    public void setDesc_en(String desc_en) {
        this.desc_en = desc_en;
    }

    public String getDesc_si() {
        return desc_si;
    }

    public void setDesc_si(String desc_si) {
        this.desc_si = desc_si;
    }

    public String getDesc_ta() {
        return desc_ta;
    }

    public void setDesc_ta(String desc_ta) {
        this.desc_ta = desc_ta;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
