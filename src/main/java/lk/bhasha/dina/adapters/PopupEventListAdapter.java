/*
 * Shows events as rows in the event popup dialog, each row with a delete icon and an edit icon
 * whose tag is its position. The adapter itself handles both icons and requires the context to be
 * MainActivity. Delete removes the event from the database, this list and MainActivity's two event
 * lists, removes its calendar decorator, refreshes the views, dismisses the dialog and cancels its
 * alarm. Edit records the event id on MainActivity and opens EventActivity with the event for a
 * result.
 */
package lk.bhasha.dina.adapters;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lk.bhasha.dina.R;
import lk.bhasha.dina.activities.EventActivity;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.configs.Constants;
import lk.bhasha.dina.db.EventDataBase;
import lk.bhasha.dina.models.BaseHoliday;
import lk.bhasha.dina.models.Event;
import lk.bhasha.dina.util.AlarmReceiver;
import lk.bhasha.dina.util.AppHandler;
import lk.bhasha.dina.util.EventDecorator;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class PopupEventListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context mContext;
    private ArrayList<BaseHoliday> popupEventList;
    private SettRenderingEngine sett;

    public PopupEventListAdapter(Context mContext, ArrayList<BaseHoliday> popupEventList) {
        this.popupEventList = popupEventList;
        this.mContext = mContext;
        sett = new SettRenderingEngine(this.mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(mContext).inflate(R.layout.component_popup_event_item, parent, false);
        return new PopupItemViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setDataToEventItems((PopupItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return popupEventList.size();
    }


    private void setDataToEventItems(PopupItemViewHolder holder, int position) {
        Event event = (Event) popupEventList.get(position);

        // Set different background drawable according to the theme
        if (AppHandler.getThemeOfApp(mContext) == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.layoutParent.setBackground(mContext.getResources().getDrawable(R.drawable.fill_round_rect_shape_in_popup_event));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.layoutParent.setBackground(mContext.getResources().getDrawable(R.drawable.fill_round_rect_shape_in_popup_event_dark));
        }

        holder.tvStartTime.setText(event.getStartTime());
        holder.tvEndTime.setText(event.getEndTome());
        // Html.fromHtml parses the bold markup and toString keeps only the plain text, which is
        // then rendered through the Sett engine.
        holder.tvName.setText(sett.getSettString(Html.fromHtml("<b>" + event.getName() + "</b>").toString()));
        holder.tvLocation.setText(sett.getSettString(event.getLocation()));
        holder.iconDalete.setOnClickListener(this);
        // Tags hold the row position so onClick can look up the Event in popupEventList.
        holder.iconDalete.setTag(position);
        holder.iconEdit.setOnClickListener(this);
        holder.iconEdit.setTag(position);

    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions.
        return position;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.icon_popup_delete) {
            int currentItem = (Integer) v.getTag();
            Event ev = (Event) popupEventList.get(currentItem);

            EventDataBase eventDataBase = new EventDataBase(mContext);
            // Event ids are strings; the same id parsed to an int is used for the database delete
            // and as the alarm request code.
            eventDataBase.deleteEvent(Integer.parseInt(ev.getId()));
            Toast.makeText(mContext, "Successfully Deleted", Toast.LENGTH_SHORT).show();

            // Remove item from popup event list
            popupEventList.remove(popupEventList.get(currentItem));

            // Remove item from all event list
            for (int i = 0; i < ((MainActivity) mContext).getAllEventList().size(); i++) {
                String id = ev.getId();
                if (id.equals(((Event) ((MainActivity) mContext).getAllEventList().get(i)).getId())) {
                    ((MainActivity) mContext).getAllEventList().remove(((MainActivity) mContext).getAllEventList().get(i));
                }
            }

            // Remove item from event array list
            for (int i = 0; i < ((MainActivity) mContext).getEventArrayList().size(); i++) {
                String id = ev.getId();
                if (id.equals(((Event) ((MainActivity) mContext).getEventArrayList().get(i)).getId())) {
                    ((MainActivity) mContext).getEventArrayList().remove(((MainActivity) mContext).getEventArrayList().get(i));

                }
            }

            // To erase event dots on calendar view items
            EventDecorator decorator = ((MainActivity) mContext).getHashMapEvent().get(ev.getId());
            ((MainActivity) mContext).getCalendarView().removeDecorator(decorator);

            // This popup is refreshed first, then MainActivity's own adapter, and only then is the
            // shared dialog dismissed.
            notifyDataSetChanged();

            ((MainActivity) mContext).notifyAdapter();

            ((MainActivity) mContext).getAlertDialog().dismiss();

            // To cancellAlarm
            Intent intent = new Intent(mContext, AlarmReceiver.class);
            // The PendingIntent is built with the event id as request code and an AlarmReceiver
            // intent, then passed to AppHandler.cancelAlarm.
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(mContext,Integer.parseInt(ev.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AppHandler.cancelAlarm(mContext,mAlarmSender);
        } else if (v.getId() == R.id.icon_popup_edit) {
            int currentItem = (Integer) v.getTag();
            Event ev = (Event) popupEventList.get(currentItem);

            //Setting the editable event id to the global variable of the MainActivity
            ((MainActivity) mContext).setEditableEventId(ev.getId());

            Intent i = new Intent(mContext, EventActivity.class);

            Bundle b = new Bundle();

            //Passing the current event so the edit screen can fill its views
            b.putParcelable("key_edit_event", ev);
            i.putExtras(b);
            ((MainActivity) mContext).startActivityForResult(i, Constants.EDIT_EVENT_REQUEST_KEY);

            ((MainActivity) mContext).getAlertDialog().dismiss();
        }


    }

    private static class PopupItemViewHolder extends RecyclerView.ViewHolder {
        private
        TextView tvStartTime;
        private
        TextView tvEndTime;
        private
        TextViewPlus tvName;
        private
        TextViewPlus tvLocation;
        private
        ImageView iconDalete;
        private
        ImageView iconEdit;
        private
        ConstraintLayout layoutParent;

        private PopupItemViewHolder(View itemView) {
            super(itemView);
            layoutParent = itemView.findViewById(R.id.parent_layout_component_popup_event_row);
            tvStartTime = itemView.findViewById(R.id.tv_popup_start_time);
            tvEndTime = itemView.findViewById(R.id.tv_popup_end_time);
            tvName = itemView.findViewById(R.id.tv_popup_event_name);
            tvLocation = itemView.findViewById(R.id.tv_popup_location);
            iconDalete = itemView.findViewById(R.id.icon_popup_delete);
            iconEdit = itemView.findViewById(R.id.icon_popup_edit);
        }
    }


}
