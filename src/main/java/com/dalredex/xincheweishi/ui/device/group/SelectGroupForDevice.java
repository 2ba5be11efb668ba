/*
 * Lists the device groups of the user id held in LoginCache and lets the user pick one or create a
 * new one. On each load the server's groups are shown after a local default entry, and the row
 * whose id equals the groupId extra is ticked. With no id extra, picking a row returns its name
 * and id at once. With an id, the device is first moved to that group on the server, and the
 * activity closes only on success. New groups come from DeviceGroupPPwindow, whose confirm click
 * is routed back into widgetClick because the activity is its listener.
 */
package com.dalredex.xincheweishi.ui.device.group;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.MyGroupContainer;
import com.dalredex.xincheweishi.bean.request.ChangeDeviceGroupRequest;
import com.dalredex.xincheweishi.bean.request.GetGroupRequest;
import com.dalredex.xincheweishi.bean.request.NewGroupRequest;
import com.dalredex.xincheweishi.bean.request.base.MyRequestList;
import com.dalredex.xincheweishi.bean.response.GroupResponse;
import com.dalredex.xincheweishi.ui.core.SwipeRecycleViewActivity;
import com.jalrator.lib.core.adapter.MySgrAdapter;
import com.jalrator.lib.core.entity.response.GeneralEntityResponse;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.StringUtils;

import java.util.List;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class SelectGroupForDevice extends SwipeRecycleViewActivity {
    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.back, click = true)
    ImageView back;
    @BindView(id = R.id.add_new_group, click = true)
    TextView addNewGroup;

    private DeviceGroupPPwindow mDeviceGroupPPwindow;
    private String mId;
    private String groupId;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_select_group);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        title.setText("分组");
        // mId decides the mode later in itemClick: null means pick-only, otherwise it is the
        // device to move. groupId may be null, in which case no row is ticked.
        mId = myBundle.getString("id");
        groupId = myBundle.getString("groupId");
        // The popup is created once and reused for every add, and nothing here clears its field,
        // so the last typed name stays between openings.
        mDeviceGroupPPwindow = new DeviceGroupPPwindow(activity, this);
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
        mNoData.setVisibility(View.GONE);
        loadData();
    }

    @Override
    protected Class getResponseClazz() {
        return GroupResponse.class;
    }

    @Override
    protected MyRequestList getMyRequestList() {
        GetGroupRequest getGroupRequest = new GetGroupRequest();
        getGroupRequest.setUserClientId(LoginCache.getUserId());
        return getGroupRequest;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    @Override
    protected MySgrAdapter getAdapter() {
        return new MyDeviceGroupAdapter();
    }

    private class MyDeviceGroupAdapter extends MySgrAdapter<MyGroupContainer.GroupListBean, MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.item_device_group, parent, false);
            MyHolder myHolder = new MyHolder(inflate);
            AnnotateUtil.initBindView(myHolder, inflate);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, int position) {
            final MyGroupContainer.GroupListBean entity = getEntity(position);
            holder.itemGroupName.setText(entity.getName());
            holder.group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(entity);
                }
            });
            // The null check comes first because groupId comes from an optional extra. For
            // example, a groupId of "0" ticks the prepended default row.
            if ((groupId != null) && groupId.equals(entity.getGroupId())) {
                holder.selectItem.setVisibility(View.VISIBLE);
            } else {
                holder.selectItem.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.add_new_group:
                mDeviceGroupPPwindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                break;
            case R.id.confirm:
                // This case is reached only for non-blank names, because the popup forwards its
                // confirm view only then. addNewGroup still checks the name again.
                addNewGroup(mDeviceGroupPPwindow.getName());
                break;
        }
    }

    @Override
    public void callback(Object response) {
        // Stops the refresh spinner before the data is handled.
        mSwipeRefreshLayout.setRefreshing(false);
        GeneralEntityResponse<MyGroupContainer> groupResponse = (GeneralEntityResponse<MyGroupContainer>) response;
        MyGroupContainer data = groupResponse.getData();
        // the default group (id "0") always comes first
        MyGroupContainer.GroupListBean defaultGroup = new MyGroupContainer.GroupListBean("默认组", "0");
        List<MyGroupContainer.GroupListBean> groupList = data.getGroupList();
        // Example: a response listing groups A and B reaches the adapter as default, A, B. The
        // default row can therefore be picked even when the user has no groups.
        groupList.add(0, defaultGroup);

        mAdapter.changeList(groupList);
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        @BindView(id = R.id.item_group)
        TextView itemGroupName;
        @BindView(id = R.id.select_item)
        ImageView selectItem;
        @BindView(id = R.id.group)
        RelativeLayout group;

        public MyHolder(View inflate) {
            super(inflate);
        }
    }

    private NewGroupRequest mNewGroupRequest;
    private boolean isChange;

    private void addNewGroup(String name) {
        if (mDeviceGroupPPwindow != null) {
            // The popup is closed before any request, whether or not the name is blank.
            mDeviceGroupPPwindow.dismiss();
        }
        if (!StringUtils.isBlank(name)) {
            // One request object is kept and reused, and each call overwrites its name and user
            // id.
            if (mNewGroupRequest == null) {
                mNewGroupRequest = new NewGroupRequest();
            }
            mNewGroupRequest.setName(name);
            mNewGroupRequest.setUserClientId(LoginCache.getUserId());
            mRemote.query(mNewGroupRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                @Override
                public void callback(GeneralResponse response) {
                    // The status text is shown for both outcomes. Only a success marks the list as
                    // changed and reloads it, so the new group appears and back() later reports
                    // RESULT_OK.
                    activity.showToast(response.getStatus());
                    if (GeneralResponse.isSuccess(response)) {
                        isChange = true;
                        loadData();
                    }
                }
            });
        }
    }

    private void itemClick(final MyGroupContainer.GroupListBean entity) {

        // With no device id the screen acts as a picker, and the chosen name and id go back to the
        // caller without any server call.
        if (mId == null) {
            Intent intent = new Intent();
            intent.putExtra("name", entity.getName());
            intent.putExtra("id", entity.getGroupId());
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        } else {
            ChangeDeviceGroupRequest request = new ChangeDeviceGroupRequest();
            request.setDeviceId(mId);
            request.setGroupId(entity.getGroupId());
            remote.query(request, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                @Override
                public void callback(GeneralResponse response) {
                    activity.showToast(response.getStatus());
                    // On failure the toast is the only feedback, and the activity stays open so
                    // another group can be tried.
                    if (GeneralResponse.isSuccess(response)) {
                        Intent intent = new Intent();
                        intent.putExtra("name", entity.getName());
                        intent.putExtra("id", entity.getGroupId());
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the hardware back key through back(), so a group created here still yields
            // RESULT_OK.
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // The result here carries no intent data, so RESULT_OK with null data tells the caller
        // that groups changed but none was chosen. Without a change, the activity's default result
        // is left in place.
        if (isChange) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
