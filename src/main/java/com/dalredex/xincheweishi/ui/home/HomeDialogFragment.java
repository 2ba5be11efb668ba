/*
 * Shows one bound device's summary card inside a home dialog page and sends its buttons to other
 * screens. initWidget takes the BindInfomation passed under the "data" argument, fills the labels,
 * starts an asynchronous AMap reverse geocode for the address and registers with EventBus. The
 * three subscribers then keep the arrow, the alarm badge and the speed, time and position current.
 * onResume reloads the arrow and badge from a stored preference and the database, onPause hides
 * the address again, and setUserVisibleHint maps page visibility onto those two. mData is the
 * device record every handler reads; initWidget sets it and onDestroy clears it.
 */
package com.dalredex.xincheweishi.ui.home;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.Alarm;
import com.dalredex.xincheweishi.bean.entity.AlarmEvent;
import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.dalredex.xincheweishi.bean.entity.DeviceEvent;
import com.dalredex.xincheweishi.bean.entity.DialogEvent;
import com.dalredex.xincheweishi.ui.core.CoreApplication;
import com.dalredex.xincheweishi.ui.device.DeviceInfoActivity;
import com.dalredex.xincheweishi.ui.message.MessageActivity;
import com.dalredex.xincheweishi.ui.rial.DeviceRailActivity;
import com.dalredex.xincheweishi.ui.traject.DeviceHistoryActivity;
import com.jalrator.lib.core.custom.CustomFragment;
import com.jalrator.lib.tool.SP;
import com.jalrator.lib.util.DateUtils;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class HomeDialogFragment extends CustomFragment {

    @BindView(id = R.id.device_id)
    TextView deviceId;
    @BindView(id = R.id.device_name)
    TextView deviceName;
    @BindView(id = R.id.off_line_days)
    TextView offLineDays;
    @BindView(id = R.id.last_dingwei_time)
    TextView lastTime;
    @BindView(id = R.id.device_speed)
    TextView deviceSpeed;
    @BindView(id = R.id.fragemnt_viewgroup)
    LinearLayout fragemntViewgroup;
    @BindView(id = R.id.alarm_num)
    TextView alarmNum;

    @BindView(id = R.id.top)
    ImageView top;
    @BindView(id = R.id.device_address)
    TextView deviceAddress;
    /**
     * Each field marked click = true has a matching case in widgetClick, so a new button needs
     * both the flag and a case there.
     */
    @BindView(id = R.id.look_address, click = true)
    LinearLayout lookAddress;
    @BindView(id = R.id.see_trtaject, click = true)
    ImageView seeTrtaject;
    @BindView(id = R.id.see_message, click = true)
    ImageView see_message;
    @BindView(id = R.id.setting, click = true)
    ImageView setting;
    @BindView(id = R.id.see_rail, click = true)
    ImageView seeRail;
    @BindView(id = R.id.navigation_to_device, click = true)
    ImageView navigation_to_device;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        return inflater.inflate(R.layout.fragemnt_empty, container, false);
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Tapping the address row swaps it for the address text. onPause swaps them back, and
            // updateDeviceState only geocodes again while the text is showing.
            case R.id.look_address:
                lookAddress.setVisibility(View.GONE);
                deviceAddress.setVisibility(View.VISIBLE);
                break;
            case R.id.see_trtaject:
                toDeviceHistoryActivity();
                break;
            case R.id.see_message:
                toMessageActivity();
                break;
            case R.id.setting:
                toDeviceInfo();
                break;
            case R.id.see_rail:
                toRailActivity();
                break;
            case R.id.navigation_to_device:
                toRouteActivity();
                break;
        }
    }
    private void toMessageActivity(){
        // The keys here are "deviceId" and "deviceName", unlike the "id" and "name" keys the other
        // launchers use, so each target screen has its own key set.
        String deviceId = mData.getDeviceId();
        String deviceName = mData.getDeviceName();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId",deviceId);
        bundle.putString("deviceName",deviceName);
        activity.showActivity(MessageActivity.class,bundle);
    }

    private void toDeviceHistoryActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("id", mData.getDeviceId());
        // The position is the one last stored in mData, which updateDeviceState overwrites on each
        // matching DeviceEvent, so this always sends the newest known location.
        bundle.putParcelable("latlng", new LatLng(mData.getLat(), mData.getLon()));
        bundle.putString("name", mData.getDeviceName());
        // The device type goes in as an int here, while toDeviceInfo and toRailActivity pass it as
        // a string through "" +, so the receiving screens read it with different getters.
        bundle.putInt("type", mData.getDeviceType());
        activity.showActivity(DeviceHistoryActivity.class, bundle);
    }

    private void toDeviceInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("name", mData.getDeviceName());
        bundle.putString("id", mData.getDeviceId());
        bundle.putString("type", "" + mData.getDeviceType());
        Intent intent = new Intent(activity, DeviceInfoActivity.class);
        intent.putExtras(bundle);
        // The request is started through the host activity, so its result code 3333 reaches the
        // activity's onActivityResult and not this fragment.
        activity.startActivityForResult(intent, 3333);
    }

    private void toRouteActivity() {
        try {
            //设备位置的经纬度坐标
            Uri mUri = Uri.parse("geo:" + mData.getLat() + "," + mData.getLon());
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(mIntent);
        } catch (Exception e) {
            KJLoger.debug(e.getMessage());
            Toast.makeText(activity, "设备上未安装地图", Toast.LENGTH_SHORT).show();
        }
    }

    private void toRailActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("id", mData.getDeviceId());
        bundle.putString("type", "" + mData.getDeviceType());
        bundle.putInt("status", mData.getStatus());
        bundle.putParcelable("loc", new LatLng(mData.getLat(), mData.getLon()));
        Intent intent = new Intent(activity, DeviceRailActivity.class);
        intent.putExtras(bundle);
        // Like toDeviceInfo, this goes through the host activity, here with request code 888,
        // together with the online status and the current position.
        activity.startActivityForResult(intent, 888);
    }

    private GeocodeSearch mGeocoderSearch;
    private BindInfomation mData;

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // A fragment created without arguments fails on this line, and one without a "data" entry
        // fails at the first mData call below.
        mData = ((BindInfomation) getArguments().get("data"));
        Resources r = activity.getResources();
        mGeocoderSearch = new GeocodeSearch(activity.getApplicationContext());
        mGeocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The text is written only when a result exists and deviceAddress is still bound,
                // because onDestroy nulls that field while a lookup may still be running.
                if (result != null) {
                    String addressName = result.getRegeocodeAddress().getFormatAddress();
                    if (deviceAddress != null && addressName != null) {
                        deviceAddress.setText(addressName);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        LatLonPoint latLng = new LatLonPoint(mData.getLat(),
                mData.getLon());
        // Asks for the address within a 200 metre radius in AMap coordinates. The answer arrives
        // later in onRegeocodeSearched above, so the address label stays empty until then.
        RegeocodeQuery query = new RegeocodeQuery(latLng, 200f, GeocodeSearch.AMAP);
        mGeocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求


        deviceName.setText(mData.getDeviceName());
        // A null speed shows "0km/h". Otherwise the value gets a km/h suffix, so 12.5 becomes
        // "12.5km/h". updateDeviceState repeats this same rule.
        deviceSpeed.setText((mData.getDeviceSpeed() == null ? "0km/h" : mData.getDeviceSpeed() + "km/h"));
        lastTime.setText(mData.getDingWeiTime());
        deviceId.setText(StringUtils.deviceIdTruncation(mData.getDeviceId()));
        // Status 0 counts as offline and shows the grey text_four colour. Any other value counts
        // as online and uses main_color.
        if (mData.getStatus() == 0) {
            if (mData.getOldmillstime() < System.currentTimeMillis()) {
                //过去时间
                DateUtils.timeDifference(System.currentTimeMillis(), mData.getOldmillstime());
            }
            offLineDays.setText("离线");
            offLineDays.setTextColor(r.getColor(R.color.text_four));
        } else {
            offLineDays.setText("在线");
            offLineDays.setTextColor(r.getColor(R.color.main_color));
        }
        // The isRegistered check prevents EventBus from raising an error if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateArrow(DialogEvent dialogEvent) {
        // While the page is showing, the style of each DialogEvent sets the arrow image. onResume
        // later sets it again from the saved preference.
        if (dialogEvent.getStyle() == 0) {
            top.setImageResource(R.mipmap.home_dialog_down);
        } else {
            top.setImageResource(R.mipmap.home_dialog_up);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAlarm(AlarmEvent messageAlarm) {
        // Type 3 clears the badge whatever the device id. For an event with this device's id, type
        // 0 adds one to the shown count, and any other type hides the badge and resets it to "0".
        if (messageAlarm.getType() == 3 && alarmNum != null) {
            alarmNum.setVisibility(View.GONE);
            alarmNum.setText("0");
        } else {
            if (alarmNum != null && mData.getDeviceId().equals(messageAlarm.getDeviceId())) {
                // The count is kept only in the badge text, e.g. "2" is parsed and then shown as
                // "3". Every write in this class stores a plain integer, which keeps this parse
                // working.
                Integer count = Integer.valueOf(alarmNum.getText().toString());
                if (messageAlarm.getType() == 0) {
                    alarmNum.setVisibility(View.VISIBLE);
                    alarmNum.setText(""+(count+1));
                } else {
                    alarmNum.setVisibility(View.GONE);
                    alarmNum.setText("0");
                }
            }
        }
    }

    /**
     * Runs on the main thread, as onDestroy does, so the fields checked here stay set while it
     * runs. Events whose topic differs from this device's real-time topic are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDeviceState(DeviceEvent messageEvent) {
        if (activity != null && mData != null && messageEvent.getTopic().equals(mData.getRealTopic())) {
            // The new coordinates are stored back in mData as strings. After this, the history,
            // rail and navigation launchers all use the newest position.
            mData.setDeviceSpeed(BigDecimal.valueOf(messageEvent.getSpeed().doubleValue()));
            mData.setDingWeiTime();
            mData.setLat(String.valueOf(messageEvent.getLatitude()));
            mData.setLon(String.valueOf(messageEvent.getLongitude()));
            if (deviceSpeed != null && lastTime != null) {
                deviceSpeed.setText((mData.getDeviceSpeed() == null ? "0km/h" : mData.getDeviceSpeed() + "km/h"));
                lastTime.setText(mData.getDingWeiTime());
            }
            // A new address is looked up only while the address text is expanded. While it is
            // hidden, no geocode request is sent for position updates.
            if (deviceAddress.getVisibility() == View.VISIBLE) {
                if (mGeocoderSearch != null) {
                    LatLonPoint latLng = new LatLonPoint(mData.getLat(),
                            mData.getLon());
                    RegeocodeQuery query = new RegeocodeQuery(latLng, 200f, GeocodeSearch.AMAP);
                    mGeocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
                }
            }
        }
    }

    /**
     * fragemnt的生命过程与activity无关,所以fragent的切换与生命过程无关,
     * 这里使用此方法来判断是否为当前显示的fragemnt
     * 如果是就调用对应生命过程方法
     *
     * @param isVisibleToUser true表示显示
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isOnCreatedView flag holds back these calls until the view exists, because onResume
        // and onPause change bound views.
        if (isOnCreatedView) {
            if (isVisibleToUser && isOnCreatedView) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    /**
     * 刷新弹窗箭头状态和未读报警数量
     */
    @Override
    public void onResume() {
        super.onResume();
        // Arrow state comes from the "status" preference. 0 gives the down arrow and anything else
        // the up arrow, the same rule updateArrow applies to DialogEvent styles.
        int status = SP.getInstance("status").getInt("status");
        if (status == 0) {
            top.setImageResource(R.mipmap.home_dialog_down);
        } else {
            top.setImageResource(R.mipmap.home_dialog_up);
        }
        // The badge count comes from the Alarm row stored under this device's id in the app's
        // KJDB. A missing row or a count of 0 hides the badge, while a messageNum of 4 shows "4".
        KJDB xdDB = CoreApplication.getXdDB();
        Alarm oldAlarm = xdDB.findById(mData.getDeviceId(), Alarm.class);
        if (alarmNum != null && oldAlarm != null && oldAlarm.getMessageNum() > 0) {
            alarmNum.setVisibility(View.VISIBLE);
            alarmNum.setText(""+oldAlarm.getMessageNum());
        } else if (alarmNum != null) {
            alarmNum.setText("0");
            alarmNum.setVisibility(View.GONE);
        }
    }

    /**
     * 切换时重新隐藏地址
     */
    @Override
    public void onPause() {
        super.onPause();
        // These checks let onPause run without failing after onDestroy has nulled deviceAddress.
        if (lookAddress != null)
            lookAddress.setVisibility(View.VISIBLE);
        if (deviceAddress != null)
            deviceAddress.setVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The geocode listener is cleared and EventBus is unregistered so that late callbacks stop
        // reaching this fragment.
        fragemntViewgroup.removeAllViews();
        // With activity set to null, updateDeviceState ignores any event that still reaches this
        // fragment before the unregister call below.
        activity = null;
        alarmNum = null;
        deviceId = null;
        deviceName = null;
        deviceSpeed = null;
        deviceAddress = null;
        mGeocoderSearch.setOnGeocodeSearchListener(null);
        mGeocoderSearch = null;
        mData = null;
        EventBus.getDefault().unregister(this);
    }


}
