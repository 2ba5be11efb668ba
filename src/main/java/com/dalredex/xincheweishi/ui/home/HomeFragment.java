/*
 * Shows the user's bound devices as markers on an AMap map, with a bottom sheet whose ViewPager
 * holds one page per device. initWidget centres the map, wires the listeners and requests the bind
 * list. Each response clears the markers, rebuilds the pager and markers, and passes the MQTT
 * topics to HomeActivity. Picking a marker or a pager page selects that device: the camera moves
 * to it, its fence is shown and its marker is recoloured on a pool thread. Live DeviceEvent posts
 * move the markers, and the camera follows only the selected device's topic; mData order, pager
 * positions and marker keys are kept in step.
 */
package com.dalredex.xincheweishi.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.dalredex.xincheweishi.bean.entity.DeviceEvent;
import com.dalredex.xincheweishi.bean.entity.DeviceStatusEvent;
import com.dalredex.xincheweishi.bean.entity.DialogEvent;
import com.dalredex.xincheweishi.bean.entity.MyMarker;
import com.dalredex.xincheweishi.bean.request.BindInfomationRequest;
import com.dalredex.xincheweishi.bean.response.BindInfomationResponse;
import com.dalredex.xincheweishi.common.utils.DeviceOnMapStatusUtils;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.dalredex.xincheweishi.common.utils.MapStateUtlis;
import com.dalredex.xincheweishi.common.utils.PoolThreadUtils;
import com.dalredex.xincheweishi.common.weight.MyMapView;
import com.dalredex.xincheweishi.ui.device.BindActivity;
import com.jalrator.lib.core.custom.CustomFragment;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralResponse;
import com.jalrator.lib.tool.SP;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.kymjs.kjframe.LoginCache;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.IApiHttpCallBack;

/**
 * Forwards each lifecycle call to the map view, so the AMap view is created, paused, resumed,
 * saved and destroyed along with the fragment.
 */
public class HomeFragment extends CustomFragment {

    @BindView(id = R.id.rootView)
    private CoordinatorLayout rootView;
    @BindView(id = R.id.bottom_sheet)
    LinearLayout bottomSheet;   //下拉菜单的视图元素

    @BindView(id = R.id.map_zoom_control)
    private LinearLayout mapZoomControl; //放大和缩小的视图元素
    @BindView(click = true, id = R.id.dingwei)
    ImageView myLocation; //到我的位置视图元素
    @BindView(id = R.id.dialog_viewPager)
    ViewPager mDialogViewPager; //dialogLogViewpager
    /**
     * The selected device's marker, or null when nothing is selected; the hidden-sheet callback
     * clears it, and initWeilan reads it.
     */
    private MyMarker mSelectMarker;
    /**
     * The last bind list that arrived; its index order matches both the pager pages and the keys
     * in mDiviceMarkes.
     */
    private List<BindInfomation> mData;

    @BindView(click = true, id = R.id.add_map_zoom)
    ImageView addMapZoom;
    @BindView(click = true, id = R.id.cut_map_zoom)
    ImageView cutMapZoom;
    @BindView(click = true, id = R.id.weixin_map)
    public ImageView weixinMap;
    @BindView(click = true, id = R.id.traffic)
    ImageView mTraffic;
    public MyMapView mMapView;
    public AMap mMap;

    private BottomSheetBehavior<LinearLayout> mBehavior;
    /**
     * Keyed by the list index given in initMarker, so key 2 is mData.get(2); every bind response
     * empties and refills it.
     */
    public SparseArray<MyMarker> mDiviceMarkes = new SparseArray<MyMarker>();

    private HomeActivity mHomeActivity;
    public FragmentManager mManager;

    private PoolThreadUtils mPoolThreadUtils;

    /**
     * Mirrors the value stored under "status" in SP: 0 after the sheet expands, 1 after it
     * collapses. It lets repeated states skip the write.
     */
    private int status;
    /**
     * showTraffic holds the current traffic layer state; isMoveToMe makes the location button
     * alternate between two actions.
     */
    private boolean showTraffic = false;
    private boolean isMoveToMe = false;
    /**
     * True while the satellite type is shown; changeMapType flips it.
     */
    private boolean isStandardMap;
    /**
     * Topic of the selected device; update() moves the camera only for events on this topic.
     */
    private String mSelectRealTopic;
    /**
     * Ensures the empty-list bind dialog is offered at most once per fragment instance.
     */
    private boolean isFirst = true;

    @SuppressLint("RestrictedApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the map view is destroyed. Clearing mHomeActivity makes a bind response that
        // arrives later return early at its first line.
        MapStateUtlis.destory();
        mMapView.onDestroy();
        if (mPoolThreadUtils != null) {
            mPoolThreadUtils = null;
        }
        mHomeActivity = null;
        // Unregistering stops update() from touching a map that has already been destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMapView!=null){
            mMapView.onPause();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves into the same bundle that inflaterView later passes to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mMapView = (MyMapView) view.findViewById(R.id.home_map);
        // The AMap map view needs onCreate before getMap. mMap is captured here because every
        // later method uses it.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        return view;
    }


    @Override
    protected void initWidget(View parentView) {
        // Order matters: initView creates mBehavior, initlistener attaches its callback, and
        // initDivice hides the sheet and relies on mHomeActivity, which initView sets.
        super.initWidget(parentView);
        //移动到当前定位
        mManager = getChildFragmentManager();
        MapStateUtlis.getInstance().toDingwei(mMap);
        initView();
        initlistener();
        initDivice();
    }

    private void initView() {
        mHomeActivity = (HomeActivity) activity;
        MapStateUtlis.setZoomControl(mMap);
        MapStateUtlis.setRotateGesture(mMap, false);
        //初始化dialog
        mBehavior = BottomSheetBehavior.from(bottomSheet);

        // Removes markers left from an earlier view of this instance, since the SparseArray field
        // outlives the view.
        for (int i = 0; i < mDiviceMarkes.size(); i++) {
            MyMarker myMarker = mDiviceMarkes.valueAt(i);
            myMarker.remove();
        }
        mDiviceMarkes.clear();

        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);//悬浮landing盘在页面最底部，刚开始的时候隐藏
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            // If this fails, mPoolThreadUtils stays null, and the null checks skip every
            // background marker recolouring.
            mPoolThreadUtils = PoolThreadUtils.getInstace();
        } catch (Exception e) {
            Log.e("HomeFragment", e.toString());
        }
    }


    public void initDivice() {
        // Hides the sheet first, so no stale page stays visible while the list is reloaded.
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        BindInfomationRequest infomationReqest = new BindInfomationRequest();
        // Every response, including a failed one, first removes all current markers before
        // anything is rebuilt; one that arrives after onDestroy is dropped.
        new GeneralRemote<BindInfomationResponse>().query(infomationReqest, BindInfomationResponse.class, new IApiHttpCallBack<BindInfomationResponse>() {
            @Override
            public void callback(BindInfomationResponse response) {
                if (mHomeActivity == null) return;
                //清除所有的数据
                for (int i = 0; i < mDiviceMarkes.size(); i++) {
                    MyMarker myMarker = mDiviceMarkes.valueAt(i);
                    myMarker.remove();
                }
                mDiviceMarkes.clear();

                final ArrayList<String> list = new ArrayList<>();
                // The list always starts with the phone topic, so the MQTT listener gets at least
                // one topic even when the request fails or no device is bound.
                list.add("/" + LoginCache.getMobilePhone() + "/");
                if (GeneralResponse.isSuccess(response)) {
                    BaseListEntity<BindInfomation> data = response.getData();
                    if (data != null && data.getList() != null) {
                        mData = data.getList();
                        // The pager is rebuilt even for an empty list, which removes old pages;
                        // markers and device topics are added only when there is at least one
                        // device.
                        initViewPagerData(mData);
                        if (mData.size() > 0) {
                            initMarker(mData);
                            for (BindInfomation b : mData) {
                                list.add(b.getRealTopic());
                            }
                        } else if (isFirst == true) {
                            showBindDialog();
                            isFirst = false;
                        }
                    }
                }
                mHomeActivity.addMqttLisenter(list);

                // A failed response, missing data or zero devices all set MapStateUtlis.isFirst
                // back to true.
                if (!GeneralResponse.isSuccess(response) || response.getData() == null || response.getData().getList() == null || response.getData().getList().size() == 0) {
                    MapStateUtlis.isFirst = true;
                }
                if (!GeneralResponse.isSuccess(response)) {
                    activity.showToast(response.getStatus());
                }
            }
        });
    }

    public void initMarker(List<BindInfomation> data) {
        // Fits the camera to every device before adding markers. Markers get keys 0..n-1, so with
        // three devices keys 0, 1 and 2 match pages 0, 1 and 2.
        MapStateUtlis.seeALLDevice(activity, mData, mMap);
        for (int i = 0; i < data.size(); i++) {
            BindInfomation b = data.get(i);
            MyMarker myMarker = DeviceOnMapStatusUtils.setDeviceMarkerOnMAp(i, b, mMap);
            mDiviceMarkes.put(i, myMarker);
        }
    }

    //刷新任务
    public void changeStatus(DeviceStatusEvent devicestatus) {
        // Ignores the event's content and reloads the whole bind list.
        initDivice();
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.weixin_map://切换地图类型
                changeMapType();
                break;
            case R.id.traffic://交通开关
                // showTraffic still holds the old state. From false, the layer is enabled, the
                // traffic_light image is set, and the flag then becomes true.
                MapStateUtlis.setTrafficEnabled(mMap, !showTraffic);
                if (showTraffic) {
                    mTraffic.setImageResource(R.mipmap.traffic_close);
                } else {
                    mTraffic.setImageResource(R.mipmap.traffic_light);
                }
                showTraffic = !showTraffic;
                break;
            case R.id.dingwei://隐藏dialog，在一览全部设备和移动到当前位置之间切换
                hideBottomSheet();
                // The first press fits all devices and the next one moves to the user's location,
                // alternating. With no devices the first press only hides the sheet and flips the
                // flag.
                if (!isMoveToMe) {
                    if (mData != null && mData.size() > 0)
                        MapStateUtlis.seeALLDevice(activity, mData, mMap);
                } else {
                    MapStateUtlis.getInstance().toLocation(mMap);
                }
                isMoveToMe = !isMoveToMe;
                break;
            case R.id.add_map_zoom://放大视角
                MapStateUtlis.addMapZoom(mMap);
                break;
            case R.id.cut_map_zoom://缩小试角
                MapStateUtlis.cutMapZoom(mMap);
                break;
        }

    }

    //设置视图元素的margin
    private void setViewMargin(View v, int px) {
        // Assumes the view sits in a RelativeLayout. Only the bottom margin moves; the zoom
        // control keeps a 15dp right margin.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (v.getId() == R.id.map_zoom_control)
            lp.setMargins(0, 0, DensityUtils.dip2px(activity, 15), px);
        else
            lp.setMargins(0, 0, 0, px);
        v.setLayoutParams(lp);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initlistener() {
        mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The object attached to the marker is used as its key in mDiviceMarkes. Returning
                // true marks the click as handled, so AMap's default marker click behaviour does
                // not run.
                Integer id = (Integer) marker.getObject();
                if (mDiviceMarkes.get(id) != null && mData != null) {
                    selectMark(mDiviceMarkes.get(id), mData);
                }
                return true;
            }
        });


        //设置bottom_sheet折叠和展开时的回调
        final int px80 = DensityUtils.dip2px(activity, 80);
        final int px130 = DensityUtils.dip2px(activity, 130);
        // Restores the last persisted sheet state, so the first expand or collapse writes only if
        // it differs.
        status = SP.getInstance("status").getInt("status");

        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {     //收起
                    // Hiding scrolls the map 40px back and clears the selection and fences.
                    // Restoring the marker colours runs on the pool thread.
                    mMap.animateCamera(CameraUpdateFactory.scrollBy(0, -40));
                    mSelectRealTopic = null;
                    mSelectMarker = null;
                    mMapView.hideAllRail();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            DeviceOnMapStatusUtils.setMarkerbackToOriginal(mDiviceMarkes);
                        }
                    };
                    if (mPoolThreadUtils != null) {
                        mPoolThreadUtils.setTask(runnable);
                    }
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) { //展开
                    mMap.animateCamera(CameraUpdateFactory.scrollBy(0, 40));
                    // Expanding posts DialogEvent(0) every time. Collapsing posts DialogEvent(1)
                    // only when the stored status changes, so both the SP write and that post are
                    // skipped on a repeat.
                    EventBus.getDefault().post(new DialogEvent(0));
                    if (status != 0) {
                        status = 0;
                        SP.getInstance("status").edit().put("status", 0).commit();
                    }
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) { //折叠
                    if (status != 1) {
                        status = 1;
                        SP.getInstance("status").edit().put("status", 1).commit();
                        EventBus.getDefault().post(new DialogEvent(1));
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Float.equals treats NaN as equal to NaN, unlike ==, so a NaN offset is caught
                // here and treated as collapsed.
                if (Float.valueOf(slideOffset).equals(Float.NaN))
                    slideOffset = 0;
                // Only between hidden (-1) and collapsed (0) do the buttons follow the sheet. At
                // -1 the margin is px80 (80dp). At 0 it is px130 + px80 (210dp). At -0.5 it is
                // 65dp + 80dp = 145dp. Above collapsed they stay put.
                if (!(slideOffset > 0)) {
                    // The (int) cast truncates the pixel sum toward zero.
                    int margin = (int) ((1 + slideOffset) * px130 + px80);
                    setViewMargin(myLocation, margin);
                    setViewMargin(mapZoomControl, margin);
                }
            }
        });

        //给viewpager设置监听器，当selected时候，跳转到当前item当应的视图区域
        mDialogViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Pages were built in mData order, so the page position indexes mData directly.
                BindInfomation bindInfomation = mData.get(position);
                final String deviceId = bindInfomation.getDeviceId();

                mMapView.showDeviceWeilan(deviceId);
                mSelectRealTopic = bindInfomation.getRealTopic();

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        MyMarker marker = null;
                        // The marker lookup, camera move to zoom 19 and recolouring run on the
                        // pool thread. mSelectMarker becomes null when no marker has this device
                        // id.
                        marker = getMarker(deviceId, marker);
                        mSelectMarker = marker;
                        if (marker != null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 19));
                            if (marker != null) {
                                DeviceOnMapStatusUtils.changeMarkeColor(mDiviceMarkes, marker);
                            }
                        }
                    }
                };
                if (mPoolThreadUtils != null) {
                    mPoolThreadUtils.setTask(runnable);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scans every marker and returns the last one whose device id matches. If none matches, it
     * returns the marker passed in, which callers give as null.
     */
    private MyMarker getMarker(String deviceId, MyMarker marker) {
        for (int i = 0; i < mDiviceMarkes.size(); i++) {
            MyMarker myMarker = mDiviceMarkes.valueAt(i);
            if (myMarker.getDeviceId().equals(deviceId)) {
                marker = myMarker;
            }
        }
        return marker;
    }

    private void changeMapType() {
        if (isStandardMap) {
            mMap.setMapType(AMap.MAP_TYPE_NORMAL);
            isStandardMap = false;
            weixinMap.setImageResource(R.mipmap.map_type_nomal);
        } else {
            mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            isStandardMap = true;
            weixinMap.setImageResource(R.mipmap.map_type_satellite);
        }
    }


    public void initWeilan() {        //更新电子栏杆数据
        // Passes null when no device is selected.
        mMapView.initWeilan(mSelectMarker == null ? null : mSelectMarker.getDeviceId());
    }

    //当点击fragment中的选择设备的时候，跳转到相应的ViewPageritem
    public void fromDeviceFragmentToSelectMarker(String deviceId) {
        // Does nothing when the device has no marker, for example before the bind list has loaded.
        MyMarker marker = getMarker(deviceId, null);
        if (marker != null)
            selectMark(marker, mData);
    }

    //选中marker的时候，将marker移动到在页面坐标视图位置，之后弹出dialog，及至viewpager初始化是数据
    private void selectMark(final MyMarker myMarker, List<BindInfomation> data) {

        // Finds the device's pager position by device id. If the id is not in the list, position
        // stays 0.
        String id = myMarker.getDeviceId();
        mMapView.showDeviceWeilan(id);
        BindInfomation bindInfomation = null;
        int position = 0;
        for (int i = 0; i < data.size(); i++) {
            BindInfomation b = data.get(i);
            if (b.getDeviceId().equals(id)) {
                bindInfomation = b;
                position = i;
                break;
            }
        }
        // The camera moves to the marker first, then the sheet opens at that device's page.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), 19));
        showBottomSheet(position);
        final BindInfomation finalBindInfomation = bindInfomation;
        mSelectRealTopic = bindInfomation.getRealTopic();
        mSelectMarker = myMarker;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (finalBindInfomation != null)
                    DeviceOnMapStatusUtils.selectMarker(mDiviceMarkes, myMarker);
            }
        };
        if (mPoolThreadUtils != null) {
            mPoolThreadUtils.setTask(runnable);
        }
    }

    //show dialog
    private void showBottomSheet(final int position) {
        // Only a hidden sheet is collapsed. An expanded sheet stays expanded and only changes
        // page.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            //将dialog状态调为折叠状态
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (mDialogViewPager.getAdapter() != null && mDialogViewPager.getAdapter().getCount() > 0) {
            // runOnUiThread runs at once on the main thread, or posts from any other thread. If
            // the position is already current, ViewPager fires no onPageSelected.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialogViewPager.setCurrentItem(position);
                }
            });
        }
    }


    //初始化Viewpager中的数据
    private void initViewPagerData(List<BindInfomation> data) {
        PagerAdapter adapter = mDialogViewPager.getAdapter();
        // The first response creates the adapter. Later ones reuse it through changeData with a
        // fresh set of page fragments.
        if (adapter == null) {
            ArrayList arrayList = getHomeDialogFragmnetList();
            mDialogViewPager.setAdapter(new HomeDialogAdapter(getChildFragmentManager(), arrayList));
        } else {
            HomeDialogAdapter homeDialogAdapter = (HomeDialogAdapter) adapter;
            ArrayList arrayList = getHomeDialogFragmnetList();
            homeDialogAdapter.changeData(getChildFragmentManager(), arrayList);
        }
    }

    @NonNull
    private ArrayList getHomeDialogFragmnetList() {
        // One HomeDialogFragment per device, with the device passed as the Serializable "data"
        // argument. An empty mData gives an adapter with no pages.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < mData.size(); i++) {
            BindInfomation b = mData.get(i);

            HomeDialogFragment fragment = new HomeDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", b);
            fragment.setArguments(bundle);
            arrayList.add(fragment);
        }
        return arrayList;
    }

    private void hideBottomSheet() {
        if (mBehavior != null)
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    //show 绑定设备的dailog
    private void showBindDialog() {
        // Shown only when LoginCache.getBindDevice() is true. The button starts BindActivity
        // through the host activity with request code 3333, so the result goes to the activity.
        boolean canShow = LoginCache.getBindDevice();
        if (canShow) {
            BindDeviceDialog bindDeviceDialog = new BindDeviceDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, BindActivity.class);
                    activity.startActivityForResult(intent, 3333);
                }
            });
            bindDeviceDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }


    /**
     * Handled on the main thread, where the markers are rebuilt and the map is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(DeviceEvent messageEvent) {
        // Every event updates the markers. The camera pans to the new position only when the
        // event's topic is the selected device's topic.
        DeviceOnMapStatusUtils.invalidateMarker(mDiviceMarkes, mData, messageEvent.getLatitude(), messageEvent.getLongitude(), messageEvent.getTopic(), messageEvent.getSpeed(), messageEvent.getAngle());
        if (mMap != null && activity != null && mSelectRealTopic != null && mSelectRealTopic.equals(messageEvent.getTopic())) {
            mMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(messageEvent.getLatitude(), messageEvent.getLongitude())));
        }
    }
}
