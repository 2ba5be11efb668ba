/*
 * Shows the user's devices as one flat list of group headers and device rows, with menus for
 * binding a device and creating or managing groups. The adapter inserts a group's device rows
 * right after its header when it is tapped, and removes the rows of any other open group, so only
 * one group is open at a time. It likewise keeps at most one device row showing its action panel.
 * It tracks this through the inherited fields mExpandGroup, mExpandGroupPosition, mExpandEntity
 * and mExpandPotition. onPause, also driven by tab visibility changes, clears these flags and
 * reopens the first group.
 */
package com.dalredex.xincheweishi.ui.device;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.Alarm;
import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.dalredex.xincheweishi.bean.entity.GroupAndDeviceData;
import com.dalredex.xincheweishi.bean.request.BindInfomationRequest;
import com.dalredex.xincheweishi.bean.request.NewGroupRequest;
import com.dalredex.xincheweishi.bean.request.base.MyRequestList;
import com.dalredex.xincheweishi.ui.core.CoreApplication;
import com.dalredex.xincheweishi.ui.device.group.DeviceGroupPPwindow;
import com.dalredex.xincheweishi.ui.device.group.GroupManagerPPwindow;
import com.dalredex.xincheweishi.ui.device.group.SettingDeviceGroup;
import com.dalredex.xincheweishi.ui.home.HomeFragment;
import com.dalredex.xincheweishi.ui.message.MessageActivity;
import com.dalredex.xincheweishi.ui.rial.DeviceRailActivity;
import com.dalredex.xincheweishi.ui.traject.DeviceHistoryActivity;
import com.jalrator.lib.core.adapter.MySgrAdapter;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.util.StringUtils;

import java.util.ArrayList;

import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Supplies the layout, the list request and the adapter to the base fragment. The fields listed
 * above are shared between the adapter's click handlers and onPause.
 */
public class DeviceFragment extends DeviceBaseFragment {

    /**
     * Top-right menu popup with the "add device" and "add group" entries, created in initWidget.
     */
    private DevicePPwindow mDevicePPwindow;
    /**
     * Popup with a name field. Its confirm button arrives back in widgetClick as R.id.confirm.
     */
    private DeviceGroupPPwindow mDeviceGroupPPwindow;
    //长按分组弹出的分组管理窗口
    private GroupManagerPPwindow mGroupManagerPPwindow;
    //提交新组
    private NewGroupRequest mNewGroupRequest;
    /**
     * Created on first use by getMyRequestList and reused after that, so the base fragment always
     * gets the same request object.
     */
    private BindInfomationRequest mInfomationReqest;
    /**
     * Local database, read once per device row bind to get its unread alarm count.
     */
    private KJDB mXdDB;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_divice, container, false);
    }

    @Override
    protected void initWidget(View parentView) {
        // The popups are built before getGroup so they exist by the time any list click can reach
        // widgetClick.
        super.initWidget(parentView);
        mDevicePPwindow = new DevicePPwindow(activity, this);
        mDeviceGroupPPwindow = new DeviceGroupPPwindow(activity, this);
        mXdDB = CoreApplication.getXdDB();
        //请求分组数据
        getGroup();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager tabs change visibility without lifecycle calls, so this forwards them to onResume
        // and onPause. Only after the view exists, because onPause touches the adapter.
        if(isOnCreatedView){
            if(isVisibleToUser){
                onResume();
            }else{
                onPause();
            }
        }
    }

    /**
     * 跳转主界面
     */
    private void toHomeFragment(String id){
        // Switches to tab 0 first. Marker selection happens only when the home fragment is
        // available; otherwise the switch alone happens.
        mHomeActivity.setCurrentTab(0);
        HomeFragment homeFragment = mHomeActivity.getHomeFragment();
        if(homeFragment!=null){
            homeFragment.fromDeviceFragmentToSelectMarker(id);
        }
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.head_r:
                mDevicePPwindow.show(headRight);
                break;
            case R.id.add_new_car:
                Intent intent = new Intent(activity, BindActivity.class);
                // Request code 3333 is also used when opening device details, so both results come
                // back under the same code.
                activity.startActivityForResult(intent, 3333);
                if(mDevicePPwindow!=null)mDevicePPwindow.dismiss();
                break;
            case R.id.add_new_group:
                if(mDevicePPwindow!=null)mDevicePPwindow.dismiss();
                // Clears the field so a name typed the last time the popup was open does not
                // reappear.
                mDeviceGroupPPwindow.setText("");
                mDeviceGroupPPwindow.showAtLocation(activity.getWindow().getDecorView(),
                        Gravity.CENTER, 0, 0);
                break;
            case R.id.confirm:
                // The name is read from the popup that owns the confirm button; addNewGroup then
                // dismisses that popup.
                String name = mDeviceGroupPPwindow.getName();
                addNewGroup(name);
                break;
            default:
                break;
        }

    }

    /**
     * 通知服务器添加一个新组
     *
     * @param name
     */
    private void addNewGroup(String name) {
        // Dismissed before the blank check, so the popup closes even when nothing is sent.
        if(mDeviceGroupPPwindow!=null)mDeviceGroupPPwindow.dismiss();
        if (!StringUtils.isBlank(name)) {
            // A single request object is kept; its name and user id are overwritten on each
            // submit.
            if (mNewGroupRequest == null) {
                mNewGroupRequest = new NewGroupRequest();
            }
            mNewGroupRequest.setName(name);
            mNewGroupRequest.setUserClientId(LoginCache.getUserId());
            // The server status is toasted whatever the outcome. The group list is reloaded only
            // on success, so a failed add leaves the list unchanged.
            mRemote.query(mNewGroupRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>(){
                @Override
                public void callback(GeneralResponse response) {
                    activity.showToast(response.getStatus());
                    if(GeneralResponse.isSuccess(response)){
                        getGroup();
                    }
                }
            });
        }
    }

    @Override
    protected MyRequestList getMyRequestList() {
        if (mInfomationReqest == null) {
            mInfomationReqest = new BindInfomationRequest();
        }
        return mInfomationReqest;
    }

    @Override
    protected MySgrAdapter getAdapter() {
        // A new adapter is returned on every call, so it starts with no expansion state of its
        // own.
        return new DiviceAdapter();
    }

    /**
     * Row layout depends on item class. Open rows are tracked only through the fragment's fields,
     * so this adapter and onPause must agree on them.
     */
    private class DiviceAdapter extends MySgrAdapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate;
            RecyclerView.ViewHolder mHolder;
            // View type 0 (device) gets the device layout; any other value gets the group header
            // layout.
            if (viewType == 0) {//设备item
                inflate = mInflater.inflate(R.layout.item_fragment_divice, parent, false);
                mHolder = new DiviceHolder(inflate);
            } else {
                inflate = mInflater.inflate(R.layout.item_fragment_divice_group, parent, false);
                mHolder = new DiviceGroupHolder(inflate);
            }
            // Fills the holder's @BindView fields from the inflated view. Without this call every
            // field would be null at bind time.
            AnnotateUtil.initBindView(mHolder, inflate);
            return mHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Object en = getEntity(position);
            if (getItemViewType(position) == 1) {//分组item
                final GroupAndDeviceData myGroup = (GroupAndDeviceData) en;
                final DiviceGroupHolder viewHolder = (DiviceGroupHolder) holder;
                initGroupView(viewHolder, myGroup);
                setGroupLinstener(viewHolder, myGroup, position);
            } else {//设备item
                final BindInfomation entity = (BindInfomation) en;
                DiviceHolder viewHolder = (DiviceHolder) holder;
                initView(position, entity, viewHolder);
                setNotify(viewHolder, position, entity);
                setLinstener(viewHolder, entity);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object entity = getEntity(position);
            // A BindInfomation item is type 0. Anything else is type 1 and is cast to
            // GroupAndDeviceData in onBindViewHolder, so the list must hold only these two
            // classes.
            return  entity instanceof BindInfomation?0:1;
        }

        private void initGroupView(DiviceGroupHolder viewHolder, GroupAndDeviceData entity) {
            //设置组名
            viewHolder.groupName.setText(entity.getGroupName());
            // The count depends on the current tabType, e.g. a group with three matching devices
            // shows "(3)".
            int childSize = entity.getChildSize(tabType);
            //设置组内设备数
            viewHolder.deviceNumber.setText("(" + childSize + ")");
            if (entity.isExpand()) {
                viewHolder.groupExpandState.setImageResource(R.mipmap.group_open);
            } else {
                viewHolder.groupExpandState.setImageResource(R.mipmap.group_close);
            }
        }

        private void setGroupLinstener(DiviceGroupHolder viewHolder, final GroupAndDeviceData entity, final int position) {
            viewHolder.itemGroup.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //弹出设置组窗口
                    showGroupManagerPPwiondow();
                    // Returning true consumes the long press, so the click listener below does not
                    // also fire.
                    return true;
                }
            });
            viewHolder.itemGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A group with no child list for the current tab ignores the tap.
                    ArrayList<BindInfomation> childList = entity.getChildList(tabType);
                    if (childList != null) {
                        if (!entity.isExpand()) {
                            // Opening inserts the children just after the header: a header at
                            // position 2 with three devices puts them at 2, 3 and 4+1 offsets,
                            // i.e. rows 3, 4 and 5. The previously open group's children are then
                            // removed and that group's flag is cleared.
                            getList().addAll(position + 1, childList);
                            entity.setExpand(true);
                            if (mExpandGroup != null) {
                                ArrayList<BindInfomation> expandChildList = mExpandGroup.getChildList(tabType);
                                getList().removeAll(expandChildList);
                                mExpandGroup.setExpand(false);
                            }

                            mExpandGroup = entity;
                            // position is the value captured when this row was bound.
                            mExpandGroupPosition = position;
                            notifyDataSetChanged();
                        } else {
                            // Closing removes this group's device objects from the flat list.
                            // mExpandGroupPosition is left as it was.
                            getList().removeAll(childList);
                            mExpandGroup = null;
                            entity.setExpand(false);
                            notifyDataSetChanged();
                        }
                    }

                }
            });

        }

        private void initView(int position, BindInfomation entity, DiviceHolder viewHolder) {
            //设置名字
            viewHolder.divice_name.setText(entity.getDeviceName());



            // The open device is recorded here at bind time, not on click. mExpandEntity and
            // mExpandPotition therefore follow whichever expanded row was bound last.
            if (entity.isExpand()) {
                mExpandEntity = entity;
                mExpandPotition = position;
                viewHolder.deviceFunction.setVisibility(View.VISIBLE);
                viewHolder.devide.setVisibility(View.VISIBLE);
                viewHolder.seeMore.setText("收起");
                viewHolder.seeMore.setCompoundDrawables(null, null, null, null);
            } else {
                viewHolder.deviceFunction.setVisibility(View.GONE);
                viewHolder.devide.setVisibility(View.GONE);
                //加载右侧更多的图片
                viewHolder.seeMore.setText("");
                Drawable drawable = activity.getResources().getDrawable(R.mipmap.more);
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds must
                // be set first or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.seeMore.setCompoundDrawables(drawable, null, null, null);

            }
            Alarm alarm = mXdDB.findById(entity.getDeviceId(), Alarm.class);
            //验证消息初始化
            if (alarm != null && alarm.getMessageNum() > 0) {
                viewHolder.alarmNum.setText(alarm.getMessageNum()+"");
                viewHolder.alarmNum.setVisibility(View.VISIBLE);
            } else {
                viewHolder.alarmNum.setVisibility(View.GONE);
            }
            viewHolder.deviceId.setText(org.kymjs.kjframe.utils.StringUtils.deviceIdTruncation(entity.getDeviceId()));
            //在线
            int status = entity.getStatus();
            // Only status 1 counts as online; every other value shows as offline in the secondary
            // text colour.
            if (1 == status) {
                viewHolder.state.setText("在线");
                viewHolder.state.setTextColor(mResources.getColor(R.color.main_color));
            } else {
                viewHolder.state.setText("离线");
                viewHolder.state.setTextColor(mResources.getColor(R.color.text_four));
            }
            //设备类型
            int deviceType = entity.getDeviceType();
            // deviceType 1 uses the car_device image; every other type uses the ele_bicycle image.
            if (deviceType == 1) {
                viewHolder.typeDevice.setImageResource(R.mipmap.car_device);
            } else {
                viewHolder.typeDevice.setImageResource(R.mipmap.ele_bicycle);
            }
        }

        /**
         * 展开多余的部分了
         */
        private void setNotify(DiviceHolder viewHolder, final int position, final BindInfomation entity){

            viewHolder.seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the previously open device if it has a different id, which keeps one
                    // panel open at most. Example: A at row 4 is open and B at row 6 is tapped. A
                    // is cleared and row 4 rebinds; B is toggled open and row 6 rebinds. initView
                    // then records B and position 6.
                    if (mExpandEntity != null) {
                        if(!entity.getDeviceId().equals(mExpandEntity.getDeviceId())){
                            mExpandEntity.setExpand(false);
                            notifyItemChanged(mExpandPotition);
                        }
                    }
                    // Toggles this row, so tapping an open row closes it. mExpandEntity still
                    // points to it, but its flag is now false.
                    entity.setExpand(entity.isExpand() ? false : true);
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * 设置监听
         *
         * @param viewHodler
         */
        private void setLinstener(final DiviceHolder viewHodler, final BindInfomation entity) {
            //查看轨迹
            viewHodler.toTraject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTrajectHistory(entity);
                }
            });
            //查看设备信息
            viewHodler.toDeviceDetial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDeviceInfo(entity);

                }
            });
            //显示地图页面
            viewHodler.toNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toRouteActivity(entity);
                }
            });
            //查看消息
            viewHodler.seeMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toMessageDetile(entity);
                }
            });
            viewHodler.myDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the device body leaves the list and selects this device's marker on
                    // the home map.
                    toHomeFragment(entity.getDeviceId());
                }
            });

            viewHodler.toRail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        toRailActivity(entity);
                }
            });
        }

        /**
         * 跳转到车辆详情
         */
        private void toDeviceInfo(BindInfomation entity){
            Bundle bundle = new Bundle();
            // Uses the keys "name" and "id", with request code 3333.
            bundle.putString("name", entity.getDeviceName());
            bundle.putString("id", entity.getDeviceId());
            Intent intent = new Intent(activity, DeviceInfoActivity.class);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 3333);
        }

        /**
         * 跳转到第三发地图中
         */
        private void toRouteActivity(BindInfomation entity){
            try {
                // Builds a geo URI from latitude then longitude, e.g. "geo:30.5,114.3". When no
                // installed app can handle it, startActivity throws; the exception is logged and a
                // "no map installed" toast is shown.
                Uri mUri = Uri.parse("geo:" + entity.getLat() + "," + entity.getLon());
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                startActivity(mIntent);
            }catch (Exception e){
                KJLoger.debug(e.getMessage());
                Toast.makeText(activity,"设备上未安装地图",Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * 跳转到消息明细
         */
        private void toMessageDetile(BindInfomation entity){
            String id = entity.getDeviceId();
            String name = entity.getDeviceName();
            Bundle bundle = new Bundle();
            // This screen takes "deviceId" and "deviceName" rather than the "id" and "name" keys
            // used by the other screens.
            bundle.putString("deviceId",id);
            bundle.putString("deviceName",name);
            activity.showActivity(MessageActivity.class, bundle);
        }


        /**
         * 跳转历史轨迹
         *
         * @param entity
         */
        private void toTrajectHistory(BindInfomation entity) {
            Bundle bundle = new Bundle();
            bundle.putString("id", entity.getDeviceId());
            // The last known position is passed as a LatLng parcelable, and the device type as an
            // int.
            bundle.putParcelable("latlng", new LatLng(entity.getLat(), entity.getLon()));
            bundle.putString("name", entity.getDeviceName());
            bundle.putInt("type", entity.getDeviceType());
            activity.showActivity(DeviceHistoryActivity.class, bundle);
        }


        /**
         * 跳转围栏
         *
         * @param entity
         */
        private void toRailActivity(BindInfomation entity) {
            Bundle bundle = new Bundle();
            bundle.putString("id", entity.getDeviceId());
            // Unlike the history screen, this one receives the type as a String. It also gets the
            // status and position, and its result returns under request code 888.
            bundle.putString("type", entity.getDeviceType() + "");
            bundle.putInt("status", entity.getStatus());
            bundle.putParcelable("loc", new LatLng(entity.getLat(), entity.getLon()));
            Intent intent = new Intent(activity, DeviceRailActivity.class);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 888);
        }

    }

    /**
     * 分组签开关
     */
    private class DiviceGroupHolder extends RecyclerView.ViewHolder {

        /**
         * Filled by AnnotateUtil.initBindView in onCreateViewHolder. The ids must exist in
         * item_fragment_divice_group.
         */
        @BindView(id = R.id.item_group)
        RelativeLayout itemGroup;
        @BindView(id = R.id.group_name)
        TextView groupName;
        @BindView(id = R.id.device_number)
        TextView deviceNumber;
        @BindView(id = R.id.group_expand_state)
        ImageView groupExpandState;

        public DiviceGroupHolder(View inflate) {
            super(inflate);
        }

    }

    /**
     * 我的设备
     */
    private class DiviceHolder extends RecyclerView.ViewHolder {

        /**
         * Filled by AnnotateUtil.initBindView from item_fragment_divice. Each id here must exist
         * in that layout, or the field stays null.
         */
        @BindView(id = R.id.my_device)
        LinearLayout myDevice;
        @BindView(id = R.id.device_function)
        LinearLayout deviceFunction;
        @BindView(id = R.id.type_device)
        ImageView typeDevice;
        @BindView(id = R.id.to_navigation)
        ImageView toNavigation;
        @BindView(id = R.id.see_message)
        ImageView seeMessage;
        @BindView(id = R.id.state_device)
        TextView state;
        @BindView(id = R.id.device_id)
        TextView deviceId;
        @BindView(id = R.id.alarm_num)
        TextView alarmNum;
        @BindView(id = R.id.divice_name)
        TextView divice_name;
        @BindView(id = R.id.see_trtaject)
        ImageView toTraject;
        @BindView(id = R.id.to_device_detial)
        ImageView toDeviceDetial;
        @BindView(id = R.id.to_rail)
        ImageView toRail;
        @BindView(id = R.id.see_more)
        TextView seeMore;
        @BindView(id = R.id.devide)
        View devide;

        public DiviceHolder(View inflate) {
            super(inflate);

        }
    }

    /**
     * 弹出分组管理窗口
     */
    private void showGroupManagerPPwiondow() {
        // The popup is built once and reused. Its button opens SettingDeviceGroup for a result
        // under code 7777.
        if (mGroupManagerPPwindow == null) {
            mGroupManagerPPwindow = new GroupManagerPPwindow(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showActivityForResult(SettingDeviceGroup.class, new Bundle(),7777);
                }
            });
        }
        mGroupManagerPPwindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        //当前fragment消失或者不可见的时候 需要把上一个展开的属性还原并收起一个item
        if (mExpandEntity != null) {
            //重置expand属性并收缩
            mExpandEntity.setExpand(false);

        }

        if (mExpandGroup != null) {

            // Removes the open group's device rows from the list and clears its flag, returning
            // the list to headers only.
            ArrayList<BindInfomation> expandChildList = mExpandGroup.getChildList(tabType);
            //重置expand并把对应的数据移除数据源并刷新数据源
            mAdapter.getList().removeAll(expandChildList);
            mExpandGroup.setExpand(false);
        }
        if(mAdapter!=null){
            try{
                // Reopens the first item: with a group at 0 holding two devices, they are inserted
                // at rows 1 and 2. If fetching or casting item 0 throws, the exception is caught
                // and printed and the list keeps whatever state it reached.
                mExpandGroup = (GroupAndDeviceData) mAdapter.getEntity(0);
                //添加当前item为展开状态
                mExpandGroup.setExpand(true);
                mExpandGroupPosition=0;
                //把当前的item数据添加至可显示数据源并刷新
                mAdapter.getList().addAll(1, mExpandGroup.getChildList(tabType));
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        //重置展开
        mExpandPotition = 0;
        mExpandGroupPosition = 0;
    }
}
