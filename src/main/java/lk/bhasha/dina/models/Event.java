package lk.bhasha.dina.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One calendar event as EventDataBase stores it. Parcelable, as it travels in Bundles under
 * "event" and "key_edit_event".
 */
public class Event extends BaseHoliday implements Parcelable {

    private String id;
    private String date;
    private String name;
    private String startTime;
    private String endTime;
    private String location;
    private String remindTime;

    public Event() {
    }

    protected Event(Parcel in) {
        id = in.readString();
        date = in.readString();
        name = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        location = in.readString();
        remindTime = in.readString();
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTome() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(location);
        dest.writeString(remindTime);
    }
}
