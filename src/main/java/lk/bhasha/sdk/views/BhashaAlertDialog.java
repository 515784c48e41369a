/*
 * Builds a custom dialog from a fixed layout, in the manner of the platform alert builder. The
 * Builder collects a title, message, icon, up to three labelled buttons and a cancel callback.
 * create() makes a new Dialog, fills the layout's views and returns it. Every text shown first
 * passes through SettRenderingEngine.getSettString, and the title and button labels are made bold.
 * Any part left null hides its view, and callbacks receive the Dialog rather than the platform
 * DialogInterface.
 */
package lk.bhasha.sdk.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.util.AppHandler;

public class BhashaAlertDialog {

    /**
     * Shared by every Builder. create() overwrites it; the cancel callback passes the dialog that
     * was cancelled.
     */
    private static Dialog dialog;

    /**
     * These are the builder's own callback types, separate from android.content.DialogInterface,
     * and their handlers receive the Dialog itself.
     */
    public static class DialogInterface {
        public interface OnClickListener {
            void onClick(Dialog dialog);
        }

        public interface OnCancelListener {
            void onClick(Dialog dialog);
        }
    }

    public static class Builder {

        Context context;
        Drawable icon;
        String title;
        String message;
        boolean cancelable = true;
        DialogInterface.OnClickListener positiveAction;
        DialogInterface.OnClickListener NegativeAction;
        DialogInterface.OnClickListener neutralAction;
        DialogInterface.OnCancelListener onCancelAction;
        String btnLabelPositive;
        String btnLabelNegative;
        String btnLabelNeutral;

        SettRenderingEngine settRenderingEngine;

        /**
         * -1 means no theme, and create() then uses the plain Dialog constructor.
         */
        int resId = -1;

        public Builder(Context context) {
            this.context = context;
            settRenderingEngine = new SettRenderingEngine(context);
        }

        public Builder(Context context, int resId) {
            this.context = context;
            this.resId = resId;
            settRenderingEngine = new SettRenderingEngine(context);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(Drawable drawable) {
            this.icon = drawable;
            return this;
        }

        /**
         * The drawable is resolved right away with the builder's context.
         */
        public Builder setIcon(int resId) {
            this.icon = AppHandler.getDrawable(context, resId);
            return this;
        }

        public Builder setCancelable(boolean value) {
            this.cancelable = value;
            return this;
        }

        public Builder setPositiveButton(String label, DialogInterface.OnClickListener action) {
            this.btnLabelPositive = label;
            this.positiveAction = action;
            return this;
        }

        public Builder setNegativeButton(String label, DialogInterface.OnClickListener action) {
            this.btnLabelNegative = label;
            this.NegativeAction = action;
            return this;
        }

        public Builder setNeutralButton(String label, DialogInterface.OnClickListener action) {
            this.btnLabelNeutral = label;
            this.neutralAction = action;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener action) {
            this.onCancelAction = action;
            return this;
        }

        /**
         * Can be called again. Each call makes a new Dialog and rebinds every view from the
         * builder's current values, so setters called afterwards affect only later calls.
         */
        public Dialog create() {

            if (resId == -1) {
                dialog = new Dialog(context);
            } else {
                dialog = new Dialog(context, resId);
            }
            //noinspection ConstantConditions
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The no-title feature has to be requested before the content view is set, or the
            // platform throws.
            dialog.setContentView(R.layout.component_alert_dialog);
            dialog.setCancelable(cancelable);

            // These helpers read the static dialog field, so they must run after it is assigned
            // above.
            setAlertText(title, R.id.txt_title, true);
            setAlertText(message, R.id.txt_message, false);
            if (icon != null) {
                ImageView imgIcon = (ImageView) dialog.findViewById(R.id.img_alert_icon);
                imgIcon.setImageDrawable(icon);
            } else {
                dialog.findViewById(R.id.img_alert_icon).setVisibility(View.GONE);
            }

            // Positive, negative and neutral map to the txt_yes, txt_no and txt_cancel views. A
            // button with a null label stays hidden even if it has an action.
            createActionButton(dialog, btnLabelPositive, R.id.txt_yes, positiveAction);
            createActionButton(dialog, btnLabelNegative, R.id.txt_no, NegativeAction);
            createActionButton(dialog, btnLabelNeutral, R.id.txt_cancel, neutralAction);

            // Fires when the dialog is cancelled, for example by the back key while it is
            // cancelable. Button taps go through createActionButton and do not reach this
            // listener.
            dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface dialogInterface) {
                    if (onCancelAction != null) {
                        onCancelAction.onClick((Dialog) dialogInterface);
                    }
                }
            });

            return dialog;
        }

        /**
         * resId here is a view id and hides the builder's theme field of the same name.
         */
        private void setAlertText(String text, int resId, boolean isTitle) {

            TextViewPlus textViewPlus = (TextViewPlus) dialog.findViewById(resId);
            if (text != null) {
                String finalText = settRenderingEngine.getSettString(text);
                if (isTitle) {
                    textViewPlus.setText(AppHandler.getBoldString(finalText));
                } else {
                    textViewPlus.setText(finalText);
                }
                textViewPlus.setVisibility(View.VISIBLE);
            } else {
                textViewPlus.setVisibility(View.GONE);
            }
        }

        private void createActionButton(final Dialog dialog, final String label, int resId, final DialogInterface.OnClickListener action) {

            TextViewPlus textViewPlus = (TextViewPlus) dialog.findViewById(resId);
            if (label != null) {
                String finalValue = settRenderingEngine.getSettString(label);
                textViewPlus.setText(AppHandler.getBoldString(finalValue));
                // The accent colour is looked up by resource name on each create().
                textViewPlus.setTextColor(AppHandler.getResourceColor(context,"colorAccent"));
                // A tap only runs the action, if one was given; nothing here dismisses the dialog.
                textViewPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (action != null) {
                            action.onClick(dialog);
                        }
                    }
                });
                textViewPlus.setVisibility(View.VISIBLE);
            } else {
                textViewPlus.setVisibility(View.GONE);
            }
        }
    }
}
