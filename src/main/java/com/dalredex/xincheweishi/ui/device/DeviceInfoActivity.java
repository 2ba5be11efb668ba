/*
 * Shows and edits the settings of one device, identified by the "id" bundle extra: its name, its
 * car or motorcycle type, two alarm switches, its group, its member list, and unbinding. initData
 * sends four independent server queries, and each callback fills its own views. Each user action
 * sends one request and changes the views only when the response succeeds. The two alarm switch
 * images keep their current state as an Integer view tag (0 or 1), which the click handlers read
 * to choose the new status. The shared isChange flag records any successful change, so leaving
 * through back() returns RESULT_OK to the caller.
 */
package com.dalredex.xincheweishi.ui.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.DeviceInfo;
import com.dalredex.xincheweishi.bean.entity.MemberUser;
import com.dalredex.xincheweishi.bean.entity.MyGroupContainer;
import com.dalredex.xincheweishi.bean.request.ChangeNikeNameRequest;
import com.dalredex.xincheweishi.bean.request.DeviceInfoRequest;
import com.dalredex.xincheweishi.bean.request.GETAlarmSettingInfoRequest;
import com.dalredex.xincheweishi.bean.request.GetGroupRequest;
import com.dalredex.xincheweishi.bean.request.MemberUserRequest;
import com.dalredex.xincheweishi.bean.request.RemoveManagerRequest;
import com.dalredex.xincheweishi.bean.request.SetAlarmRequest;
import com.dalredex.xincheweishi.bean.request.UnBindRequest;
import com.dalredex.xincheweishi.bean.request.UpdateDiviceRequest;
import com.dalredex.xincheweishi.bean.response.AlarmInfo;
import com.dalredex.xincheweishi.bean.response.DeviceInfoResponse;
import com.dalredex.xincheweishi.bean.response.GETAlarmSettingInfoResult;
import com.dalredex.xincheweishi.bean.response.GroupResponse;
import com.dalredex.xincheweishi.bean.response.MemberUserResponse;
import com.dalredex.xincheweishi.ui.core.CoreActivity;
import com.dalredex.xincheweishi.ui.device.group.SelectGroupForDevice;
import com.dalredex.xincheweishi.ui.home.UnBindPPWindow;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;
import com.jalrator.lib.core.entity.response.GeneralListResponse;
import com.jalrator.lib.core.entity.response.GeneralResponse;

import java.util.List;

import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.IApiHttpCallBack;
import org.kymjs.kjframe.utils.ImageHttpTool;
import org.kymjs.kjframe.utils.StringUtils;

public class DeviceInfoActivity extends CoreActivity implements TextView.OnEditorActionListener {

    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.device_id)
    TextView deviceId;
    @BindView(id = R.id.device_name)
    EditText deviceName;
    @BindView(id = R.id.point_moto)
    ImageView pointMoto;
    @BindView(id = R.id.point_car)
    ImageView pointCar;
    @BindView(click = true, id = R.id.select_car)
    LinearLayout selectCar;
    @BindView(click = true, id = R.id.select_moto)
    LinearLayout selectMoto;
    @BindView(click = true, id = R.id.set_rial_alarm)
    ImageView setRialAlarm;
    @BindView(click = true, id = R.id.set_electric_alarm)
    ImageView setElectricAlarm;
    @BindView(click = true, id = R.id.un_binding)
    TextView unBinding;
    @BindView(click = true, id = R.id.invitation_new_user)
    TextView invitationNewUser;
    @BindView(id = R.id.user_list)
    RecyclerView userRecycleView;
    @BindView(click = true, id = R.id.back)
    ImageView back;
    @BindView(click = true, id = R.id.device_group)
    TextView deviceGroup;

    /**
     * Device id taken from the bundle. It is sent with every request, and getGroup matches it
     * against the server's device list.
     */
    private String mId;
    private String type;

    /**
     * 1 means car and any other value shows as motorcycle, as initView and the two type clicks use
     * it. It is sent by updata and passed as a string "type" to the invite screen.
     */
    private int mDeviceType;
    private String mRole;
    private LayoutInflater mInflater;
    private MemberAdapter mMemberAdapter;
    private List<MemberUser> mList;
    /**
     * Set while rows are bound, to the last bound member whose role is "admin". Only rows that
     * have been bound can set it. A row tap uses it to decide whether the logged-in user is the
     * admin.
     */
    private MemberUser mAdminUser;

    /**
     * Becomes true after any successful rename, type change, unbind, remark change or group
     * selection. back() reads it to decide whether to report RESULT_OK.
     */
    private boolean isChange;

    private UnBindPPWindow mUnBindPPWindow;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_deviceinfo);
    }

    /**
     * Starts as the "name" extra. onEditorAction replaces it with the trimmed edited text, and
     * updata sends it.
     */
    private String mName;

    @Override
    public void initData() {
        super.initData();
        mName = myBundle.getString("name");
        deviceName.setText(mName);
        // The cursor stays hidden until the touch listener below shows it on the first
        // ACTION_DOWN. updata hides it again after a successful save.
        deviceName.setCursorVisible(false);
        deviceName.setOnEditorActionListener(this);
        deviceName.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceName.setCursorVisible(true);
                }
                // Returning false leaves the touch to the EditText's own handling, so focus and
                // the keyboard still work.
                return false;
            }
        });
        mId = myBundle.getString("id");
        title.setText("设备设置");
        mInflater = LayoutInflater.from(activity);
        userRecycleView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        userRecycleView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.pager_bg)));
        // The four requests are sent back to back without waiting for each other. Only the first
        // two are sent through queryForLoading.
        getDeviceInfo();
        getMemberUser();
        getAlarmDetile();
        getGroup();
    }

    /**
     * On success, initView marks the type and shows the truncated id. On failure, the server
     * status is shown as a toast. onActivityResult runs this again after the invite screen
     * returns.
     */
    private void getDeviceInfo() {
        DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
        deviceInfoRequest.setDeviceId(mId);
        remote.queryForLoading(deviceInfoRequest, DeviceInfoResponse.class, new IApiHttpCallBack<DeviceInfoResponse>() {
            @Override
            public void callback(DeviceInfoResponse response) {
                if (GeneralResponse.isSuccess(response)) {
                    initView(response.getData());
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });
    }

    /**
     * On success, addMemberUser replaces the list and rebinds the recycler. This also runs again
     * after the invite screen returns.
     */
    public void getMemberUser() {
        MemberUserRequest memberUserRequest = new MemberUserRequest();
        memberUserRequest.setDeviceId(mId);
        remote.queryForLoading(memberUserRequest, MemberUserResponse.class, new IApiHttpCallBack<MemberUserResponse>() {
            @Override
            public void callback(MemberUserResponse response) {
                if (GeneralListResponse.isSuccess(response)) {
                    addMemberUser(response);
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });
    }

    private void getAlarmDetile() {
        // Both tags default to 1 before the asynchronous query. A tap before the reply, or a
        // switch the reply does not mention, therefore reads 1 and sends status 0. The (int) cast
        // in the click handlers never sees a null tag.
        setRialAlarm.setTag(1);
        setElectricAlarm.setTag(1);
        GETAlarmSettingInfoRequest alarmSettingInfoRequest = new GETAlarmSettingInfoRequest();
        alarmSettingInfoRequest.setType(0);
        alarmSettingInfoRequest.setDeviceId(mId);
        remote.query(alarmSettingInfoRequest, GETAlarmSettingInfoResult.class, new IApiHttpCallBack<GETAlarmSettingInfoResult>() {
            @Override
            public void callback(GETAlarmSettingInfoResult response) {
                if (GETAlarmSettingInfoResult.isSuccess(response)) {
                    List<AlarmInfo> list = response.getData().getList();
                    // Type 1 entries drive the rail alarm switch and every other type drives the
                    // electric one. Status 0 gives tag 0 and image zuohua; any other status gives
                    // tag 1 and youhua. If several entries map to one switch, the last entry wins.
                    for (AlarmInfo a : list) {
                        if (a.getType() == 1) {
                            if (a.getStatus() == 0) {
                                setRialAlarm.setImageResource(R.mipmap.zuohua);
                                setRialAlarm.setTag(0);
                            } else {
                                setRialAlarm.setTag(1);
                                setRialAlarm.setImageResource(R.mipmap.youhua);
                            }
                        } else {
                            if (a.getStatus() == 0) {
                                setElectricAlarm.setTag(0);
                                setElectricAlarm.setImageResource(R.mipmap.zuohua);
                            } else {
                                setElectricAlarm.setTag(1);
                                setElectricAlarm.setImageResource(R.mipmap.youhua);
                            }
                        }
                    }
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });

    }

    /**
     * Queries with the logged-in user's id and mobile. It finds the device entry whose id equals
     * mId and looks up that entry's group id in the group list to show the group name. mGroupId is
     * assigned inside the inner loop, so it stays "0" when the group list is empty.
     */
    public void getGroup() {
        GetGroupRequest getGroupRequest = new GetGroupRequest();
        getGroupRequest.setUserClientId(LoginCache.getUserId());
        getGroupRequest.setMobile(LoginCache.getMobilePhone());
        remote.query(getGroupRequest, GroupResponse.class, new IApiHttpCallBack<GroupResponse>() {
            @Override
            public void callback(GroupResponse response) {
                if (GroupResponse.isSuccess(response)) {
                    List<MyGroupContainer.DeviceListBean> deviceList = response.getData().getDeviceList();
                    List<MyGroupContainer.GroupListBean> groupList = response.getData().getGroupList();
                    for (MyGroupContainer.DeviceListBean d : deviceList) {
                        if (mId.equals(d.getDeviceId())) {
                            String groupId = d.getGroupId();
                            for (MyGroupContainer.GroupListBean g : groupList) {
                                mGroupId = groupId;
                                if (groupId.equals(g.getGroupId())) {
                                    deviceGroup.setText(g.getName());
                                }
                            }
                        }
                    }
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });
    }

    /**
     * One request object, created on first use and reused by both alarm toggles. Each call
     * overwrites its type, status and device id before sending.
     */
    private SetAlarmRequest mAlarmRequest;

    /**
     * Sends the opposite of the current tag with type 2. Tag 0 sends status 1; any other tag sends
     * status 0. The tag and image change only on success, so a failed request leaves the switch as
     * it was. For example, a switch showing youhua has tag 1, so status 0 is sent, and on success
     * it shows zuohua with tag 0.
     */
    private void setElectricAlarm() {
        int tag = (int) setElectricAlarm.getTag();
        final int status;
        if (tag == 0) {
            status = 1;
        } else {
            status = 0;
        }
        if (mAlarmRequest == null) {
            mAlarmRequest = new SetAlarmRequest();
        }
        mAlarmRequest.setType(2);
        mAlarmRequest.setStatus(status);
        mAlarmRequest.setDeviceId(mId);
        remote.queryForLoading(mAlarmRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    if (status == 0) {
                        setElectricAlarm.setTag(0);
                        setElectricAlarm.setImageResource(R.mipmap.zuohua);
                    } else {
                        setElectricAlarm.setTag(1);
                        setElectricAlarm.setImageResource(R.mipmap.youhua);
                    }
                }
            }
        });
    }

    /**
     * Same toggle as setElectricAlarm, for the rail alarm with type 1. The shared mAlarmRequest is
     * overwritten with type 1 before sending.
     */
    private void setRialAlarm() {
        int tag = (int) setRialAlarm.getTag();
        final int status;
        if (tag == 0) {
            status = 1;
        } else {
            status = 0;
        }
        if (mAlarmRequest == null) {
            mAlarmRequest = new SetAlarmRequest();
        }
        mAlarmRequest.setType(1);
        mAlarmRequest.setStatus(status);
        mAlarmRequest.setDeviceId(mId);
        remote.queryForLoading(mAlarmRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    if (status == 0) {
                        setRialAlarm.setTag(0);
                        setRialAlarm.setImageResource(R.mipmap.zuohua);
                    } else {
                        setRialAlarm.setTag(1);
                        setRialAlarm.setImageResource(R.mipmap.youhua);
                    }
                }
            }
        });
    }

    /**
     * RESULT_OK is set only when something changed. Otherwise finish() runs without setting a
     * result here.
     */
    private void back() {
        if (isChange) {
            setResult(Activity.RESULT_OK, null);
        }
        finish();
    }

    /**
     * Sends the current mName and mDeviceType together, so renaming and switching type share this
     * request and each resends the other field. On success it marks isChange and writes the name
     * into both the edit box and the title.
     */
    private void updata() {
        UpdateDiviceRequest updateDiviceRequest = new UpdateDiviceRequest();
        updateDiviceRequest.setDeviceId(mId);
        updateDiviceRequest.setDeviceName(mName);
        updateDiviceRequest.setDeviceType(mDeviceType);
        remote.queryForLoading(updateDiviceRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    isChange = true;
                    deviceName.setText(mName);
                    deviceName.setCursorVisible(false);
                    title.setText(mName);
                }
            }
        });
    }


    /**
     * Receives clicks for the fields bound with click = true.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.select_car:
                // The request is skipped when the tapped type is already selected. The selection
                // images change before updata's reply arrives.
                if (mDeviceType != 1) {
                    pointCar.setImageResource(R.mipmap.type_point_select);
                    pointMoto.setImageResource(R.mipmap.type_point);
                    mDeviceType = 1;
                    updata();
                }
                break;
            case R.id.select_moto:
                if (mDeviceType != 2) {
                    pointCar.setImageResource(R.mipmap.type_point);
                    pointMoto.setImageResource(R.mipmap.type_point_select);
                    mDeviceType = 2;
                    updata();
                }
                break;
            case R.id.invitation_new_user:
                Bundle bundle = new Bundle();
                bundle.putString("name", mName);
                bundle.putString("id", mId);
                // The type is passed as a string, for example "1" for car.
                bundle.putString("type", "" + mDeviceType);
                activity.showActivityForResult(InviteMemberActivity.class, bundle);
                break;
            case R.id.set_rial_alarm:
                setRialAlarm();
                break;
            case R.id.set_electric_alarm:
                setElectricAlarm();
                break;
            case R.id.device_group:
                Bundle groupBundle = new Bundle();
                groupBundle.putString("id", mId);
                groupBundle.putString("groupId", mGroupId);
                // Request code 123 is matched in onActivityResult to apply the chosen group.
                activity.showActivityForResult(SelectGroupForDevice.class, groupBundle, 123);
                break;
            case R.id.un_binding:
                unBinding();
                break;
        }
    }

    /**
     * Stays "0" until getGroup or a group selection sets it. It is passed as "groupId" to the
     * group picker.
     */
    private String mGroupId = "0";

    private void unBinding() {
        // The confirm click sends the unbind request and then dismisses the popup.
        mUnBindPPWindow = new UnBindPPWindow("确定对该设备进行删除操作吗?", activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUnBind();
                mUnBindPPWindow.dismiss();
            }
        });
        mUnBindPPWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * On success it sets isChange and calls back(), so the caller gets RESULT_OK and this screen
     * closes.
     */
    private void requestUnBind() {
        UnBindRequest unBindRequest = new UnBindRequest();
        unBindRequest.setDeviceId(mId);
        remote.queryForLoading(unBindRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                activity.showToast(response.getStatus());
                if (GeneralResponse.isSuccess(response)) {
                    isChange = true;
                    back();
                }
            }
        });
    }

    /**
     * Only the selected point image is set here. The other point keeps the image from the layout.
     */
    private void initView(DeviceInfo data) {
        mDeviceType = data.getDeviceType();
        if (mDeviceType == 1) {
            pointCar.setImageResource(R.mipmap.type_point_select);
        } else {
            pointMoto.setImageResource(R.mipmap.type_point_select);
        }
        mRole = data.getRole();
        deviceId.setText(StringUtils.deviceIdTruncation(data.getDeviceId()));
    }

    /**
     * mList is replaced before setAdapter runs. The adapter is created once, and setting it again
     * makes the recycler rebind every row from the new list.
     */
    public void addMemberUser(MemberUserResponse response) {
        mList = response.getData().getList();
        if (mMemberAdapter == null) {
            mMemberAdapter = new MemberAdapter();
        }
        userRecycleView.setAdapter(mMemberAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so that the result is set before finishing. The key is
        // then reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only IME_ACTION_NEXT saves the name. Text that is empty after trimming is ignored and mName
     * is kept. For example, "  Car A " is saved as "Car A". Returning false leaves the action's
     * default handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            String s = deviceName.getText().toString().trim();
            if (s != null && s.length() > 0) {
                mName = s;
                updata();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK under DEFAULT_REQ_CODE reloads the device info and the member list.
        if (requestCode == DEFAULT_REQ_CODE && resultCode == Activity.RESULT_OK) {
            getDeviceInfo();
            getMemberUser();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            isChange = true;
            // isChange is already set even when no intent comes back. The group text and mGroupId
            // are updated only when an intent is returned.
            if (data != null) {
                String name = data.getStringExtra("name");
                mGroupId = data.getStringExtra("id");
                deviceGroup.setText(name);
            }
        }
    }

    /**
     * Sends the member's mobile with the device id. On success it swaps the roles locally:
     * adminUser becomes "nomal" and m becomes "admin". It then rebinds every row so the admin
     * badge moves.
     */
    private void setManager(final MemberUser m, final MemberUser adminUser) {
        RemoveManagerRequest managerRequest = new RemoveManagerRequest();
        managerRequest.setDeviceId(mId);
        managerRequest.setMobile(m.getMobile());
        remote.queryForLoading(managerRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
            @Override
            public void callback(GeneralResponse response) {
                if (GeneralResponse.isSuccess(response)) {
                    adminUser.setRole("nomal");
                    m.setRole("admin");
                    userRecycleView.getAdapter().notifyDataSetChanged();
                } else {
                    activity.showToast(response.getStatus());
                }
            }
        });
    }

    /**
     * Blank text shows a prompt and sends nothing. On success the member's remark is stored and
     * only that row is rebound. The remark then takes precedence over the nick in the row.
     */
    private void changeRemark(final String text, final MemberUser m, final int position) {
        if (com.jalrator.lib.util.StringUtils.isBlank(text)) {
            activity.showToast("请填写昵称");
        } else {
            ChangeNikeNameRequest nikeNameRequest = new ChangeNikeNameRequest();
            nikeNameRequest.setMobile(m.getMobile());
            nikeNameRequest.setRemark(text);
            remote.queryForLoading(nikeNameRequest, GeneralResponse.class, new IApiHttpCallBack<GeneralResponse>() {
                @Override
                public void callback(GeneralResponse response) {
                    activity.showToast(response.getStatus());
                    if (GeneralResponse.isSuccess(response)) {
                        m.setRemark(text);
                        userRecycleView.getAdapter().notifyItemChanged(position);
                        isChange = true;
                    }
                }
            });
        }
    }

    /**
     * Binds mList rows, each with icon, display name, admin badge and mobile. Tapping a row opens
     * MemberInfoActivity.
     */
    private class MemberAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_member_user, parent, false);

            return new MHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final MemberUser m = mList.get(position);
            MHolder h = (MHolder) holder;
            ImageHttpTool.display(h.userIcon, m.getIcon());
            String s;
            // The display name falls back from remark to nick to mobile. For example, a blank
            // remark with nick "Li" shows "Li".
            if (com.jalrator.lib.util.StringUtils.isNotBlank(m.getRemark())) {
                s = m.getRemark();
            } else if (com.jalrator.lib.util.StringUtils.isNotBlank(m.getNick())) {
                s = m.getNick();
            } else {
                s = m.getMobile();
            }
            h.mName.setText(s);
            if ("admin".equals(m.getRole())) {
                // Binding a row has a side effect: it records this member as the admin that later
                // taps compare with the logged-in user.
                mAdminUser = m;
                h.mIsAdmin.setVisibility(View.VISIBLE);
            } else {
                h.mIsAdmin.setVisibility(View.GONE);
            }
            h.mPhone.setText(m.getMobile());
            h.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Uses the position captured when the row was bound.
                    bundle.putSerializable("entity", mList.get(position));
                    boolean meIsAdmim = false;
                    // meIsAdmim is true only when a known admin's mobile equals the logged-in
                    // mobile.
                    if (mAdminUser != null) {
                        if (mAdminUser.getMobile().equals(LoginCache.getMobilePhone())) {
                            meIsAdmim = true;
                        }
                    }
                    bundle.putBoolean("meIsAdmim", meIsAdmim);
                    bundle.putString("deviceId", mId);
                    activity.showActivityForResult(MemberInfoActivity.class, bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    private class MHolder extends RecyclerView.ViewHolder {

        private TextView mName;
        private ImageView mIsAdmin;
        private TextView mPhone;
        private ImageView userIcon;
        private RelativeLayout item;

        public MHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.user_name);
            mIsAdmin = (ImageView) itemView.findViewById(R.id.is_admin);
            mPhone = (TextView) itemView.findViewById(R.id.user_phone);
            userIcon = (ImageView) itemView.findViewById(R.id.user_icon);
            item = (RelativeLayout) itemView.findViewById(R.id.item);
        }

    }
}
