/*
 * Renders a mixed list of BaseHoliday items in a RecyclerView, with the row kind for each position
 * depending on the host: inside MainActivity it shows events, holidays and empty separators,
 * elsewhere month headers and holidays. onBindViewHolder picks a setDataTo method by holder class,
 * and each method casts the item at that position to its model. The adapter is also the click
 * listener for rows. An event row opens a dialog listing that event through PopupEventListAdapter,
 * and the dialog is stored on MainActivity so that adapter can dismiss it later. A holiday row
 * opens HolidayListActivity for currentYear.
 */
package lk.bhasha.dina.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lk.bhasha.dina.R;
import lk.bhasha.dina.activities.EventActivity;
import lk.bhasha.dina.activities.HolidayListActivity;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.models.BaseHoliday;
import lk.bhasha.dina.models.Event;
import lk.bhasha.dina.models.Holiday;
import lk.bhasha.dina.models.MonthHeader;
import lk.bhasha.dina.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

/**
 * One adapter instance is the listener for every clickable row, and onClick tells them apart by
 * view id.
 */
public class HolidayListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    private ArrayList<BaseHoliday> holidays;
    private SettRenderingEngine sett;
    /**
     * Read only when a holiday row is clicked, so setCurrentYear changes only later clicks.
     */
    private int currentYear;

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int HOLIDAY_TYPE = 0;
    private static final int MONTH_HEADER_TYPE = 1;
    private static final int EVENT_TYPE = 2;
    private static final int SEPARATOR_TYPE = 3;


    public HolidayListAdapter(Context mContext, ArrayList<BaseHoliday> holidays, int currentYear) {
        this.holidays = holidays;
        this.mContext = mContext;
        sett = new SettRenderingEngine(this.mContext);
        this.currentYear = currentYear;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case HOLIDAY_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_holiday_row, parent, false);
                return new HolidayItemViewHolder(v);


            case MONTH_HEADER_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_header_row, parent, false);
                return new MonthHeaderViewHolder(v);

            case EVENT_TYPE:
                v = LayoutInflater.from(mContext).inflate(R.layout.component_event_item, parent, false);
                return new EventItemViewHolder(v);
            case SEPARATOR_TYPE:
                // A separator carries no data, so its row is an empty view.
                return new RecyclerView.ViewHolder(new View(mContext)) {
                };
            // getItemViewType yields only the four codes above, so this branch is not reached
            // through it.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A separator holder matches none of these classes, so nothing is bound to it.
        if (holder instanceof HolidayItemViewHolder) {
            setDataToHolidayItems((HolidayItemViewHolder) holder, position);
        } else if (holder instanceof MonthHeaderViewHolder) {
            setDataToMonthHeaders((MonthHeaderViewHolder) holder, position);
        } else if (holder instanceof EventItemViewHolder) {
            setDataToEventItems((EventItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }


    @Override
    public int getItemViewType(int position) {

        // In MainActivity, Event maps to EVENT_TYPE, Holiday to HOLIDAY_TYPE and any other item to
        // a separator. Elsewhere, anything that is not a MonthHeader is treated as a holiday, and
        // setDataToHolidayItems then casts it to Holiday.
        if (mContext instanceof MainActivity) {
            return holidays.get(position) instanceof Event ? EVENT_TYPE : holidays.get(position) instanceof Holiday ? HOLIDAY_TYPE : SEPARATOR_TYPE;
        } else {
            return holidays.get(position) instanceof MonthHeader ? MONTH_HEADER_TYPE : HOLIDAY_TYPE;
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.com_event_item) {

            // The tag is the adapter position stored by setDataToEventItems at bind time.
            final int currentItem = (Integer) v.getTag();
            final Event event = (Event) this.holidays.get(currentItem);

            // The popup list is built fresh and holds only the clicked event.
            ArrayList<BaseHoliday> eventList = new ArrayList<>();
            eventList.add(event);


            final AlertDialog.Builder alertDialogBuilder;

            // Theme value 1 uses the default builder; any other value uses the
            // AlertDialogForDarkTheme style.
            if (AppHandler.getThemeOfApp(mContext) != 1) {
                alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.AlertDialogForDarkTheme);
            } else {
                alertDialogBuilder = new AlertDialog.Builder(mContext);
            }

            View promptUserView = null;
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflaterAndroid != null) {
                promptUserView = layoutInflaterAndroid.inflate(R.layout.event_alert_dialog, null);
            }

            alertDialogBuilder.setView(promptUserView);

            RecyclerView rvPopup = promptUserView.findViewById(R.id.recycler_view_popup_event_list);
            rvPopup.setLayoutManager(new LinearLayoutManager(this.mContext));
            rvPopup.setVerticalScrollBarEnabled(false);

            TextViewPlus tvPopupMonth = promptUserView.findViewById(R.id.tv_popup_month);
            String[] months = this.mContext.getResources().getStringArray(R.array.months_long);
            // The date is split on "-" and the middle part is a 1-based month. For example, a
            // middle part of "04" parses to 4 and selects months_long[3]. The third part is shown
            // as the day text unchanged.
            String[] date = event.getDate().split("-");
            tvPopupMonth.setText(sett.getSettString(months[Integer.parseInt(date[1]) - 1]));

            TextView tvPopupDate = promptUserView.findViewById(R.id.tv_popup_date);
            tvPopupDate.setText(date[2]);

            TextView cancel = promptUserView.findViewById(R.id.tv_popup_cancel);
            ((MainActivity) this.mContext).setAlertDialog(alertDialogBuilder.create());
            final AlertDialog alertD = ((MainActivity) this.mContext).getAlertDialog();


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertD.dismiss();
                }
            });
            TextView tvAddNewEvent = promptUserView.findViewById(R.id.tv_popup_add_new);
            tvAddNewEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bundle is empty, so EventActivity opens with no event to edit, and its
                    // result returns to MainActivity under NEW_EVENT_REQUEST_KEY.
                    Bundle b = new Bundle();
                    Intent i = new Intent(HolidayListAdapter.this.mContext, EventActivity.class);
                    i.putExtras(b);
                    ((MainActivity) HolidayListAdapter.this.mContext).startActivityForResult(i, MainActivity.NEW_EVENT_REQUEST_KEY);

                    alertD.dismiss();
                }
            });

            PopupEventListAdapter popupEventListAdapter = new PopupEventListAdapter(mContext, eventList);
            rvPopup.setAdapter(popupEventListAdapter);

            // Shown only after the popup adapter is attached, so the event row is present when the
            // dialog appears.
            alertD.show();

        } else if (v.getId() == R.id.parent_layout_component_holiday_row) {
            // Only holiday rows in MainActivity get this listener, so the holiday list is opened
            // from the main screen with the year the adapter holds.
            Intent intent = new Intent(this.mContext, HolidayListActivity.class);
            intent.putExtra("extras_current_year", currentYear);
            mContext.startActivity(intent);
        }
    }

    //set the data to views
    private void setDataToHolidayItems(HolidayItemViewHolder holder, int position) {

        // Precondition: the item at this position is a Holiday, which getItemViewType ensures in
        // MainActivity.
        Holiday holiday = (Holiday) holidays.get(position);
        String[] monthAndDay = getMonthAndDayFromDate(holiday.getDate());
        String holidayDescription = getDescription(holiday);

        // monthAndDay is null when the date fails to parse. The row then shows the no-data text as
        // the month and the description without a day.
        if (monthAndDay != null) {
            holder.tvMonth.setText(sett.getSettString(monthAndDay[0]));
            // The format string gets three arguments: a space, the two-digit day and the localized
            // description.
            holder.tvDescription.setText(String.format(mContext.getString(R.string.tv_holiday_description), " ", monthAndDay[1], holidayDescription));

        } else {

            holder.tvMonth.setText(mContext.getString(R.string.tv_holiday_no_data));
            holder.tvDescription.setText(holidayDescription);
        }
        // Holders are recycled, so all four badges are hidden before setHolidayType shows this
        // holiday's ones. Otherwise a badge from an earlier row would stay visible.
        hideColoredTextViews(holder);
        setHolidayType(holder, holiday);


        // Outside MainActivity the rows get no click listener.
        if (mContext instanceof MainActivity) {
            holder.layoutParent.setOnClickListener(this);
        }

    }

    private String getDescription(Holiday holiday) {
        // A saved language of "si" renders the Sinhala description through the Sett engine. "en"
        // and any other value fall back to the English description.
        String localLanguage = AppHandler.getSavedLocaleFromSharedPreference(mContext);

        switch (localLanguage) {
            case "en":
                return holiday.getDesc_en();
            case "si":
                return sett.getSettString(holiday.getDesc_si());
            default:
                return holiday.getDesc_en();
        }
    }

    /**
     * Expects at least three dash-separated parts with a numeric middle part from 1 to 12. That
     * part is turned into a zero-based index into the short months array, and the third part is
     * returned as the day.
     */
    private String[] getMonthAndDateFromEvent(String date) {
        String[] months = this.mContext.getResources().getStringArray(R.array.months);
        String[] eventDate = date.split("-");

        return new String[]{months[Integer.parseInt(eventDate[1]) - 1], eventDate[2]};
    }

    /**
     * Parses the date with AppHandler's formatter. Calendar.MONTH is zero-based, so it indexes the
     * months array directly, and the day is padded to two digits. Returns null when parsing throws
     * ParseException.
     */
    private String[] getMonthAndDayFromDate(String date) {
        Locale myLocale = this.mContext.getResources().getConfiguration().locale;
        String localLanguage = AppHandler.getSavedLocaleFromSharedPreference(mContext);

        // When the saved language is si, the locale is reset before the months array is fetched,
        // so the array is read afterwards.
        if (localLanguage.equals("si"))
            AppHandler.resetLocale(mContext, "si");

        String[] months = this.mContext.getResources().getStringArray(R.array.months);

        try {
            Date d = AppHandler.getSimpleDateFormatter().parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            String dayString = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            // Single-digit days get a leading zero, so 5 becomes "05".
            if (dayString.length() == 1) {
                dayString = "0" + dayString;
            }
            return new String[]{months[c.get(Calendar.MONTH)], dayString};
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Hide all the colored text views
    private void hideColoredTextViews(HolidayItemViewHolder holder) {
        holder.tvPoyaDay.setVisibility(View.GONE);
        holder.tvBankHoliday.setVisibility(View.GONE);
        holder.tvPublicHoliday.setVisibility(View.GONE);
        holder.tvMercantileHoliday.setVisibility(View.GONE);
    }


    //Set the holiday type to the specified textviews of special holiday dates
    private void setHolidayType(HolidayItemViewHolder holder, Holiday holiday) {
        //Split the type column into an array assuming multiple values in type
        String[] typeList = holiday.getType().split(",");
        // Each code must match exactly, so a type of "P,B" shows the public and bank badges.
        // Unknown codes are ignored.
        for (String type : typeList) {
            switch (type) {
                case "P":
                    holder.tvPublicHoliday.setVisibility(View.VISIBLE);
                    break;
                case "B":
                    holder.tvBankHoliday.setVisibility(View.VISIBLE);
                    break;
                case "M":
                    holder.tvMercantileHoliday.setVisibility(View.VISIBLE);
                    break;
                case "PD":
                    holder.tvPoyaDay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    //set the data for month headers
    private void setDataToMonthHeaders(MonthHeaderViewHolder holder, int position) {
        MonthHeader header = (MonthHeader) holidays.get(position);
        holder.tvHeaderTitle.setText(sett.getSettString(header.getTitle()));
        // Theme 1 uses color_separator_bg; any other theme uses color_separator_bg_dark.
        if (AppHandler.getThemeOfApp(mContext) == 1)
            holder.tvSeperator.setBackgroundColor(mContext.getResources().getColor(R.color.color_separator_bg));
        else
            holder.tvSeperator.setBackgroundColor(mContext.getResources().getColor(R.color.color_separator_bg_dark));
    }

    private void setDataToEventItems(EventItemViewHolder holder, int position) {
        Event event = (Event) holidays.get(position);
        String[] monthAndDate = getMonthAndDateFromEvent(event.getDate());
        if (monthAndDate != null) {
            holder.tvEventMonth.setText(sett.getSettString(monthAndDate[0]));
            // The day part is parsed and printed as two digits followed by " -", so "7" becomes
            // "07 -".
            holder.tvEventDate.setText(String.format(Locale.getDefault(), "%02d", Integer.parseInt(monthAndDate[1])) + " -");
            holder.tvEventName.setText(" " + sett.getSettString(event.getName()));
            // The position is stored as a tag so onClick can find this Event in the holidays list.
            holder.eventRowLayout.setTag(position);

        } else {
            holder.tvEventMonth.setText(mContext.getString(R.string.tv_holiday_no_data));
        }

        if (mContext instanceof MainActivity) {
            holder.eventRowLayout.setOnClickListener(this);
        }

    }

    //Holiday Item View Holder
    private static class HolidayItemViewHolder extends RecyclerView.ViewHolder {
        private
        TextViewPlus tvMonth;
        private
        TextViewPlus tvDescription;
        private
        TextView tvPublicHoliday;
        private
        TextView tvBankHoliday;
        private
        TextView tvMercantileHoliday;
        private
        TextView tvPoyaDay;
        private
        RelativeLayout layoutParent;

        private HolidayItemViewHolder(View itemView) {
            super(itemView);
            layoutParent = itemView.findViewById(R.id.parent_layout_component_holiday_row);
            tvMonth = itemView.findViewById(R.id.tv_month_component_holiday_row);
            tvDescription = itemView.findViewById(R.id.tv_description_component_holiday_row);
            tvPublicHoliday = itemView.findViewById(R.id.tv_public_holiday_component_holiday_row);
            tvBankHoliday = itemView.findViewById(R.id.tv_bank_holiday_component_holiday_row);
            tvMercantileHoliday = itemView.findViewById(R.id.tv_mercantile_holiday_component_holiday_row);
            tvPoyaDay = itemView.findViewById(R.id.tv_poya_day_component_holiday_row);

            //Set the width of tvDescription
            Point point = AppHandler.getDisplayMetricsInPointObject(this.layoutParent.getContext());
            int amountToReduce = this.layoutParent.getContext().getResources().getDimensionPixelSize(R.dimen.AMOUNT_TO_REDUCE);
            tvDescription.setMaxWidth(point.x - amountToReduce);
            tvDescription.requestLayout();
        }
    }

    //Header View Holder
    private static class MonthHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextViewPlus tvHeaderTitle;
        private TextView tvSeperator;

        private MonthHeaderViewHolder(View itemVIew) {
            super(itemVIew);
            tvHeaderTitle = itemVIew.findViewById(R.id.tv_header_title_component_header_row);
            tvSeperator = itemVIew.findViewById(R.id.tv_separator_component_header_row);
        }
    }

    //Event Item View Holder
    private static class EventItemViewHolder extends RecyclerView.ViewHolder {

        private TextViewPlus tvEventMonth;
        private TextViewPlus tvEventDate;
        private TextViewPlus tvEventName;
        private LinearLayout eventRowLayout;

        private EventItemViewHolder(View itemView) {
            super(itemView);

            tvEventMonth = itemView.findViewById(R.id.tv_event_month);
            tvEventDate = itemView.findViewById(R.id.tv_event_date);
            tvEventName = itemView.findViewById(R.id.tv_event_name);
            eventRowLayout = itemView.findViewById(R.id.com_event_item);
        }
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

}
