/*
 * Shows a full-width group menu popup from the poupwindow_group_manager layout. Tapping the manage
 * entry closes the popup and hands that view to the caller's listener, while two other views only
 * close it. The dimmed, focusable setup is the same as in the delete popup.
 */
package com.dalredex.xincheweishi.ui.device.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalredex.xincheweishi.R;

public class GroupManagerPPwindow extends PopupWindow {
    public GroupManagerPPwindow(final Activity context, final View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mMenuView = inflater.inflate(R.layout.poupwindow_group_manager, null);
        mMenuView.findViewById(R.id.manager_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the caller's handler runs with the menu already gone. The
                // handler receives the manager_group view, so it can branch on that id.
                dismiss();
                itemsOnClick.onClick(v);
            }
        });
        mMenuView.findViewById(R.id.btn__cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cancel views only close the menu and never call the listener.
                dismiss();
            }
        });
        mMenuView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // semi-transparent black background
        ColorDrawable dw = new ColorDrawable(0xa6000000);
        this.setBackgroundDrawable(dw);
    }
}
