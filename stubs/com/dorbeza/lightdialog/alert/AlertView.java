// Stand-in for AlertView (com.dorbeza.lightdialog): only the members this app calls.
package com.dorbeza.lightdialog.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeza.lightdialog.common.listener.OnDismissListener;
import com.dorbeza.lightdialog.common.listener.OnItemClickListener;

/**
 * A dialog with a title, a message and buttons. The listener gets this AlertView and the position of the
 * button clicked: the cancel button is -1, the destructive buttons are 0.. and the other buttons follow them.
 * A click reports the position and then dismisses the dialog.
 */
public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final Dialog dialog;
    private final float density;
    private OnDismissListener onDismissListener;
    private boolean cancelable = true;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView titleView = text(context, title, 18, Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        if (msg != null) root.addView(text(context, msg, 15, Color.DKGRAY));
        int destructiveCount = destructive == null ? 0 : destructive.length;
        int otherCount = others == null ? 0 : others.length;
        int total = destructiveCount + otherCount + (cancel == null ? 0 : 1);
        LinearLayout buttons = new LinearLayout(context);
        boolean row = style == Style.Alert && total <= 2;
        buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (cancel != null && row) buttons.addView(button(context, cancel, -1, Color.GRAY, listener), weighted(row));
        for (int i = 0; i < destructiveCount; i++) {
            buttons.addView(button(context, destructive[i], i, Color.RED, listener), weighted(row));
        }
        for (int i = 0; i < otherCount; i++) {
            buttons.addView(button(context, others[i], destructiveCount + i, Color.rgb(0x00, 0x7A, 0xFF), listener), weighted(row));
        }
        if (cancel != null && !row) buttons.addView(button(context, cancel, -1, Color.GRAY, listener), weighted(false));
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) onDismissListener.onDismiss(this);
        });
        Window window = dialog.getWindow();
        if (window != null) {
            int width = style == Style.Alert
                    ? (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f)
                    : WindowManager.LayoutParams.MATCH_PARENT;
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    private TextView text(Context context, String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private TextView button(Context context, String label, int position, int color, OnItemClickListener listener) {
        TextView view = text(context, label, 17, color);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(this, position);
            dismiss();
        });
        return view;
    }

    private static LinearLayout.LayoutParams weighted(boolean row) {
        return row ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** When false, neither the back key nor a touch outside closes the dialog. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /** Called with this AlertView each time the dialog closes, after any item click. */
    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }
}
