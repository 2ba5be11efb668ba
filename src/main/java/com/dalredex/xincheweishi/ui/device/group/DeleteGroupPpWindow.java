/*
 * Builds a confirmation popup for deleting a group from the poupwindow_group_delete layout. The
 * constructor wires two views that only close it, sizes it to full width and content height, and
 * gives it a dimmed backdrop. setText fills in the prompt before or while it is shown.
 */
package com.dalredex.xincheweishi.ui.device.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;

public class DeleteGroupPpWindow extends PopupWindow {
    private final TextView mTitle;

    public DeleteGroupPpWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.poupwindow_group_delete, null);
        // The title is kept as a field so setText can replace the prompt text at any point after
        // construction.
        mTitle = (TextView) mMenuView.findViewById(R.id.delete_title);
        mMenuView.findViewById(R.id.btn__cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Focusable, so the popup takes key and touch focus from the activity while it is shown.
        this.setFocusable(true);
        // semi-transparent black background
        ColorDrawable dw = new ColorDrawable(0xa6000000);
        this.setBackgroundDrawable(dw);

    }

    public void setText(String text) {
        mTitle.setText(text);
    }
}
