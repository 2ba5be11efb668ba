/*
 * Shows the device groups held in CoreApplication.groupDeviceList and lets the user add, rename
 * and delete them through popup windows and remote requests. Adding and renaming share one
 * DeviceGroupPPwindow, and its type decides on confirm which request is sent. Each row hides a
 * delete button that widens when the row's open icon is tapped. mOpenDelete tracks that expanded
 * button, and dispatchTouchEvent collapses it when a touch lands elsewhere. Each successful change
 * edits the shared list in place, hands it back to the adapter and sets isChange, so leaving
 * reports RESULT_OK.
 */
package com.dalredex.xincheweishi.ui.device.group;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.dalredex.xincheweishi.bean.entity.GroupAndDeviceData;
import com.dalredex.xincheweishi.bean.request.DeleteGroupRequest;
import com.dalredex.xincheweishi.bean.request.NewGroupRequest;
import com.dalredex.xincheweishi.bean.request.UpdateGroupRequest;
import com.dalredex.xincheweishi.bean.request.base.MyRequestList;
import com.dalredex.xincheweishi.bean.response.AddNewGroupResponse;
import com.dalredex.xincheweishi.common.weight.ViewSizeAnimation;
import com.dalredex.xincheweishi.ui.core.CoreApplication;
import com.dalredex.xincheweishi.ui.core.SwipeRecycleViewActivity;
import com.dalredex.xincheweishi.ui.home.UnBindPPWindow;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.jalrator.lib.core.adapter.MySgrAdapter;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.StringUtils;

import java.util.ArrayList;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class SettingDeviceGroup extends SwipeRecycleViewActivity {
    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.back, click = true)
    ImageView back;
    @BindView(id = R.id.add_new_group, click = true)
    TextView addNewGroup;

    /**
     * The delete button now expanded, or null. Set by a row's open icon and cleared when a
     * collapse ends or an add succeeds.
     */
    private TextView mOpenDelete;
    /**
     * Adapter position of the expanded row, -1 when none; it moves together with mOpenDelete.
     */
    private int mOpenPosition = -1;
    private DeviceGroupPPwindow mDeviceGroupPPwindow;
    private UnBindPPWindow mUnBindPPWindow;
    private DeleteGroupPpWindow mDeleteGroupPpWindow;
    private NewGroupRequest mNewGroupRequest;
    /**
     * Set by any successful add, rename or delete; back() reads it to choose the activity result.
     */
    private boolean isChange;

    public void setRootView() {
        setContentView(R.layout.activity_select_group);
    }

    public void initWidget() {
        super.initWidget();
        mDeviceGroupPPwindow = new DeviceGroupPPwindow(activity, this);
        title.setText("分组管理");
        mSwipeMenuRecyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(activity, R.color.pager_bg)));
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
        // No request or response type is given below, so rows come straight from the shared
        // in-memory list rather than from a load.
        mNoData.setVisibility(View.GONE);
        mAdapter.changeList(CoreApplication.groupDeviceList);
    }


    @Override
    protected Class getResponseClazz() {
        return null;
    }

    @Override
    protected MyRequestList getMyRequestList() {
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    @Override
    protected MySgrAdapter getAdapter() {
        return new MyDeviceGroupAdapter();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            // Switches the shared popup to add mode and empties its text, so a name left from an
            // earlier rename does not carry over.
            case R.id.add_new_group:
                mDeviceGroupPPwindow.setAddTitle();
                mDeviceGroupPPwindow.setText("");

                mDeviceGroupPPwindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            // Confirm comes from the popup, which was built with this activity. The type "add"
            // creates a group; any other type renames the group whose id was stored when its row
            // was tapped.
            case R.id.confirm:
                if ("add".equals(mDeviceGroupPPwindow.getType())) {
                    addNewGroup(mDeviceGroupPPwindow.getName());
                } else {
                    editGroup(mDeviceGroupPPwindow.getName(), mDeviceGroupPPwindow.getGroupId());
                }
                break;
        }
    }

    /**
     * While a delete button is expanded, touches are hit-tested in raw screen coordinates against
     * its on-screen rectangle, with strict bounds. For a button at x=900 that is 180 wide, ex=1000
     * is inside but ex=900 counts as outside. An outside touch collapses the button over 200 ms
     * and returns true, so that tap never reaches the list. An inside touch passes on, so the
     * delete click can fire.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int ex = (int) ev.getRawX();
        int ey = (int) ev.getRawY();
        boolean outsideX = true;
        boolean outsideY = true;
        if (mOpenDelete != null) {
            int[] location = new int[2];
            mOpenDelete.getLocationOnScreen(location);
            if (ex > location[0] && ex < (location[0] + mOpenDelete.getWidth())) {
                outsideX = false;
            }
            if (ey > location[1] && ey < (location[1] + mOpenDelete.getHeight())) {
                outsideY = false;
            }
            if (outsideX || outsideY) {
                ViewSizeAnimation mAnim = new ViewSizeAnimation(mOpenDelete, 0);
                mAnim.setDuration(200);
                mOpenDelete.startAnimation(mAnim);
                mAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // State is cleared only when the collapse ends. More outside touches
                        // during those 200 ms start new collapses on the same view.
                        mOpenDelete.clearAnimation();
                        mOpenDelete = null;
                        mOpenPosition = -1;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        @BindView(id = R.id.item_group)
        TextView itemGroup;
        @BindView(id = R.id.open_delete)
        ImageView openDelete;
        @BindView(id = R.id.delete_group)
        TextView deleteGroup;

        public MyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The row last opened for renaming; editGroup changes this object's name in place on success.
     */
    private GroupAndDeviceData selectGroup;

    private class MyDeviceGroupAdapter extends MySgrAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.item_setting_device_group, parent, false);
            MyHolder myHolder = new MyHolder(inflate);
            AnnotateUtil.initBindView(myHolder, inflate);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MyHolder myHolder = (MyHolder) holder;
            final GroupAndDeviceData entity = (GroupAndDeviceData) getList().get(position);
            myHolder.itemGroup.setText(entity.getGroupName());
            myHolder.itemGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id "0" marks the default group, which cannot be renamed; tapping it does
                    // nothing.
                    if (!"0".equals(entity.getId())) {
                        String name = entity.getGroupName();
                        mDeviceGroupPPwindow.setText(name);
                        mDeviceGroupPPwindow.setEditTitle();
                        mDeviceGroupPPwindow.setGroupId(entity.getId());
                        selectGroup = entity;
                        mDeviceGroupPPwindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                }
            });
            // Reset on every bind so a recycled view never shows another row's expanded button.
            myHolder.deleteGroup.setWidth(0);
            myHolder.openDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reached only when no button is open, because dispatchTouchEvent consumes any
                    // touch outside an open one, so at most one row is ever expanded. Any running
                    // animation is cleared before the widening to 60 dp, which is 180 px at
                    // density 3.
                    mOpenDelete = myHolder.deleteGroup;
                    mOpenPosition = position;
                    myHolder.deleteGroup.clearAnimation();
                    ViewSizeAnimation mAnim = new ViewSizeAnimation(myHolder.deleteGroup, DensityUtils.dip2px(activity, 60));
                    mAnim.setDuration(200);
                    myHolder.deleteGroup.startAnimation(mAnim);
                }
            });
            myHolder.deleteGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is reachable only while expanded, so mOpenDelete is this row's
                    // button when removeGroup reads it.
                    removeGroup(entity);
                }
            });
        }

        @Override
        public int getItemCount() {
            return getList().size();
        }
    }
    /**
     * The popup is dismissed before the name is checked. A blank name sends nothing and gives no
     * message. The request object is created once and reused for later adds.
     */
    private void addNewGroup(final String groupName) {
        if (mDeviceGroupPPwindow != null) {
            mDeviceGroupPPwindow.dismiss();
        }
        if (!StringUtils.isBlank(groupName)) {
            if (mNewGroupRequest == null) {
                mNewGroupRequest = new NewGroupRequest();
            }
            mNewGroupRequest.setName(groupName);
            mNewGroupRequest.setUserClientId(LoginCache.getUserId());
            mRemote.query(mNewGroupRequest, AddNewGroupResponse.class, new IApiHttpCallBack<AddNewGroupResponse>() {

                @Override
                public void callback(AddNewGroupResponse response) {
                    // The status is shown whether or not the add succeeded.
                    activity.showToast(response.getStatus());
                    if (AddNewGroupResponse.isSuccess(response)) {
                        isChange = true;
                        mOpenDelete = null;
                        GroupAndDeviceData groupAndDeviceData = new GroupAndDeviceData();
                        groupAndDeviceData.setGroupName(groupName);
                        groupAndDeviceData.setId(response.getData().getGroupId());
                        // The new group goes in at index 1, just below the first entry, and takes
                        // the id the server returned.
                        CoreApplication.groupDeviceList.add(1, groupAndDeviceData);
                        mAdapter.changeList(CoreApplication.groupDeviceList);
                    }
                }
            });
        }
    }

    /**
     * The popup is not dismissed here. The rename reaches the list only through selectGroup and
     * only after the server reports success.
     */
    private void editGroup(final String name, String groupId) {
        UpdateGroupRequest updateGroupRequest = new UpdateGroupRequest();
        updateGroupRequest.setName(name);
        updateGroupRequest.setGroupId(groupId);
        mRemote.query(updateGroupRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    if (selectGroup != null) {
                        selectGroup.setGroupName(name);
                    }
                    isChange = true;
                    // The list itself is unchanged; passing it again redraws the renamed row.
                    mAdapter.changeList(CoreApplication.groupDeviceList);
                }
            }
        });

    }

    /**
     * Deletion is sent only for a group that is not the default and whose "all" child list is
     * empty; any other case shows an explanation instead.
     */
    private void removeGroup(final GroupAndDeviceData group) {
        final ArrayList<BindInfomation> childList = group.getChildList("all");
        // The row's button is kept now: an outside touch before the answer collapses it and
        // clears mOpenDelete.
        final TextView button = mOpenDelete;

        if (childList.size() == 0 && !"0".equals(group.getId())) {
            DeleteGroupRequest deleteGroupRequest = new DeleteGroupRequest();
            deleteGroupRequest.setGroupId(group.getId());
            mRemote.query(deleteGroupRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {

                @Override
                public void callback(GeneralResponse response) {
                    activity.showToast(response.getStatus());
                    if (GeneralResponse.isSuccess(response)) {
                        isChange = true;
                        // The delete button is reachable only while expanded, so button is that
                        // row's button. It collapses almost at once, and the row leaves the list
                        // only after the collapse ends.
                        ViewSizeAnimation animation = new ViewSizeAnimation(button, 0);
                        animation.setDuration(10);
                        button.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                button.clearAnimation();
                                mOpenDelete = null;
                                mOpenPosition = -1;
                                // The contains check keeps the removal from acting twice on a
                                // group already gone from the shared list.
                                if (CoreApplication.groupDeviceList.contains(group)) {
                                    CoreApplication.groupDeviceList.remove(group);
                                }
                                // Refreshing also rebinds every row, which resets each delete
                                // button's width to zero.
                                mAdapter.changeList(CoreApplication.groupDeviceList);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });

        } else {
            // The explanation popup is built on first need and reused.
            if (mDeleteGroupPpWindow == null) {
                mDeleteGroupPpWindow = new DeleteGroupPpWindow(activity, null);
            }
            // The default group is checked first, so a default group that holds devices still
            // shows the default-group message.
            if ("0".equals(group.getId())) {
                mDeleteGroupPpWindow.setText("默认组不能删除");

            } else if (childList.size() != 0) {
                mDeleteGroupPpWindow.setText("请先清空设备");
            }
            // This popup appears at the bottom, while the name popup is centred.
            mDeleteGroupPpWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs back(), which finishes with a result, and the key still goes on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void back() {
        // RESULT_OK is set only after a successful add, rename or delete; otherwise the result is
        // left as it was.
        if (isChange) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
