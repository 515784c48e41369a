/*
 * Lists language names in a dialog and switches the app language when a row is tapped. Row 0 maps
 * to the default "si" locale and any other row to "en". Choosing "en" saves the row number plus
 * one under the language preference, applies the locale and restarts MainActivity. Choosing the
 * default only closes the dialog.
 */
package lk.bhasha.dina.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lk.bhasha.dina.R;
import lk.bhasha.dina.activities.MainActivity;
import lk.bhasha.dina.util.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class LanguageAlertAdapter extends RecyclerView.Adapter<LanguageAlertAdapter.AlertViewHolder> {

    private SettRenderingEngine renderingEngine;
    /**
     * Picking this locale changes nothing except closing the dialog.
     */
    private static final String DEFAULT_LOCALE = "si";
    private ArrayList<String> displayString;
    private Activity activity;
    private AlertDialog alertDialog;


    public LanguageAlertAdapter(Activity activity, ArrayList<String> displayString, AlertDialog alertDialog) {
        this.displayString = displayString;
        this.activity = activity;
        renderingEngine = new SettRenderingEngine(activity);
        this.alertDialog = alertDialog;
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_alert_dialog_row, parent, false);
        return new AlertViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, final int position) {
        // Each label is rendered through the Sett engine before display.
        holder.tvStr.setText(renderingEngine.getSettString(displayString.get(position)));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice depends only on position. For example, position 1 gives "en" and
                // stores "2" as the preference value.
                String locale = position != 0 ? "en" : DEFAULT_LOCALE;
                if (!DEFAULT_LOCALE.equals(locale)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putString(activity.getResources().getString(R.string.language), String.valueOf(position + 1));
                    editor.apply();
                    AppHandler.setLocale(activity, locale);
                    // The current activity is finished and MainActivity started again, so the
                    // screen is rebuilt with the new locale.
                    activity.finish();
                    activity.startActivity(new Intent(activity, MainActivity.class));
                }
                // The dialog is dismissed whichever row was tapped.
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        return displayString.size();
    }


    static class AlertViewHolder extends RecyclerView.ViewHolder {

        private TextViewPlus tvStr;
        private RelativeLayout rootView;

        public AlertViewHolder(View itemView) {
            super(itemView);
            tvStr = itemView.findViewById(R.id.tv_language_component_alert_dialog_row);
            rootView = itemView.findViewById(R.id.layout_parent_component_alert_dialog_row);
        }
    }
}
