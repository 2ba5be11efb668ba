/*
 * Hosts the group-name dialog. The caller picks a mode with setAddTitle or setEditTitle, may
 * prefill the field with setText, may record a group with setGroupId, and then shows the popup. On
 * confirm the popup closes and, only for a non-blank name, passes the confirm view to the caller's
 * listener. That listener then reads getName, getType and getGroupId.
 */
package com.dalredex.xincheweishi.ui.device.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.jalrator.lib.util.StringUtils;

/**
 * Full-screen dialog for entering a group name, shared by the "add" and "edit" flows. type tells
 * the caller which mode was last set, and it stays null until setEditTitle or setAddTitle runs.
 */
public class DeviceGroupPPwindow extends PopupWindow {
    private final EditText mEditText;
    private final TextView describe;
    private String type;

    public String getType() {
        return type;
    }

    private final TextView mTitle;
    private String mGroupId;

    public DeviceGroupPPwindow(Context context, final View.OnClickListener listener) {
        super();
        final View inflate = LayoutInflater.from(context).inflate(R.layout.popu_device_group, null, false);
        inflate.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Taps that no child view consumes, such as those on the dimmed area, land on the root and
        // close the dialog.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTitle = (TextView) inflate.findViewById(R.id.title);
        describe = (TextView) inflate.findViewById(R.id.describe);
        mEditText = (EditText) inflate.findViewById(R.id.input_name);
        inflate.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the check, so a blank or all-space name simply
                // closes it without notifying the caller. The listener receives the confirm view,
                // which lets it switch on R.id.confirm.
                dismiss();
                String name = mEditText.getText().toString().trim();
                if (StringUtils.isNotBlank(name)) {
                    listener.onClick(v);
                }
            }
        });
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT height makes the content layout cover the whole screen, and that is what
        // lets the root click act as tap-outside-to-close.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
    }

    public void setEditTitle() {
        type = "edit";
        mTitle.setText("编辑分组");
        describe.setText("请输入新的分组名称");
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Moves the cursor to the end of the prefilled name. text must be non-null because its
        // length is read.
        mEditText.setSelection(text.length());
    }

    public void setAddTitle() {
        type = "add";
        mTitle.setText("新建分组");
        describe.setText("请为新分组设置名称");
    }

    public String getName() {
        // Trims before returning, so input such as "  Fleet " comes back as "Fleet". This matches
        // the blank test used on confirm.
        return mEditText.getText().toString().trim();
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }
}
