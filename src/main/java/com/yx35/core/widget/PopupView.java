/*
 * Builds a fresh horizontal row of text items on each show call and displays it in a focusable
 * PopupWindow centred in the window that holds the anchor. setItems must come before show for the
 * menu to have entries, and an empty list shows an empty bar.
 */
package com.yx35.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of PopItems in a row, shown over the anchor's window. Tapping an item dismisses the menu
 * and runs the item's listener; with outsideDismiss a touch outside dismisses it too.
 */
public class PopupView {
    private final Context context;
    private final View anchor;
    private final boolean outsideDismiss;
    /**
     * setItems keeps the caller's list itself, so changes made to that list before show appear in
     * the menu.
     */
    private List<PopItem> items = new ArrayList<>();
    /**
     * Replaced on each show; the click handlers dismiss whichever window this field holds at the
     * time of the tap.
     */
    private PopupWindow popupWindow;

    public PopupView(Context context, View anchor, boolean outsideDismiss) {
        this.context = context;
        this.anchor = anchor;
        this.outsideDismiss = outsideDismiss;
    }

    public void setItems(List<PopItem> items) {
        this.items = items;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        // The final true makes the window focusable, so it takes focus while it is shown.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final PopItem item : items) {
            TextView itemView = new TextView(context);
            itemView.setText(item.getTitle());
            itemView.setTextColor(Color.WHITE);
            itemView.setPadding(30, 20, 30, 20);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed before the listener runs, so it closes even if the
                    // listener throws or opens another window.
                    popupWindow.dismiss();
                    item.getListener().onClick();
                }
            });
            content.addView(itemView);
        }
        popupWindow.setOutsideTouchable(outsideDismiss);
        // PopupWindow handles outside touches through its background, so a transparent one lets
        // outsideDismiss work without drawing anything.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Gravity.CENTER with zero offsets centres the popup in the anchor's window rather than
        // placing it next to the anchor.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
