/*
 * Helpers for an AMap map view: they show and follow the user's position with a custom pulsing
 * marker, center or zoom the camera, switch traffic, zoom controls and rotation, and fit the
 * camera around a list of devices. toDingwei installs a location listener that stores each
 * accepted fix in the static myLocation and in CoreApplication.mLocation, creates the shared
 * static marker on the first fix and moves it on later fixes. toLocation and addMyLocation read
 * those stored fixes afterwards. The public isFirst flag makes the next accepted fix center the
 * camera once, and destory removes the shared marker so the next fix builds it again.
 */
package com.dalredex.xincheweishi.common.utils;

import android.app.Activity;
import android.location.Location;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.dalredex.xincheweishi.ui.core.CoreApplication;

import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * All state is static, so every instance returned by getInstance and every map passed in shares
 * the same marker, last fix and isFirst flag.
 */
public class MapStateUtlis {
    /**
     * Created lazily by the location callback and reused for every later fix; it is only cleared
     * by destory.
     */
    private static Marker mLocationmarker;
    /**
     * Last accepted fix from the listener set up in toDingwei; toLocation reads it to decide
     * whether it can jump straight to the user.
     */
    private static Location myLocation ;
    /**
     * Set to true by callers before locating; the next accepted fix animates the camera to zoom 17
     * and resets the flag, so the jump happens once per setting.
     */
    public static boolean isFirst = false;
    private static MapStateUtlis mapStateUtlis;

    /*
     * @param: mMap
     */
    @SuppressWarnings("deprecation")
    public void toDingwei(final AMap mMap) {
        // FOLLOW_NO_CENTER keeps receiving fixes every 5000 ms without the SDK moving the camera,
        // so camera moves happen only through isFirst or toLocation.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        myLocationStyle.interval(5000);
        int color = CoreApplication.mContext.getResources().getColor(R.color.transparent);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.location));
        myLocationStyle.strokeColor(color);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(color);// 设置圆形的填充颜色
        // The built-in location dot is hidden; the custom marker below draws the position instead,
        // and the transparent stroke and fill colors hide the accuracy circle.
        myLocationStyle.showMyLocation(false);
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // Calling toDingwei again installs a new listener on this map, and that listener replaces
        // the previous one.
        mMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // 定位回调监听
                if (location.getLongitude() > 0 && location.getLatitude() > 0) {
                    // Only fixes with positive longitude and latitude get here, so a zero fix such
                    // as (0, 0) is ignored and both stored locations keep their previous value.
                    myLocation = location;
                    CoreApplication.mLocation = location;
                    // zIndex -1 keeps the position marker below other markers; the anchor 0.5, 0.5
                    // centers the icon on the coordinate.
                    if (mLocationmarker == null) {
                        mLocationmarker = mMap.addMarker(
                                new MarkerOptions().position(new LatLng(location.getLatitude(), location
                                        .getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location))
                                        .anchor(0.5f, 0.5f).zIndex(-1));
                    }
                    mLocationmarker.setPosition(new LatLng(location.getLatitude(),
                            location.getLongitude()));
                    // Each fix starts a pulse: 1500 ms from full opacity down to 0.4, then the
                    // listener below fades it back over another 1500 ms.
                    AlphaAnimation scal = new AlphaAnimation(1f, 0.4f);
                    scal.setDuration(1500);
                    mLocationmarker.setAnimation(scal);
                    mLocationmarker.startAnimation();
                    mLocationmarker.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            // The listener is cleared before the return fade starts, so the
                            // fade-back does not trigger itself again and the pulse stops after
                            // one cycle until the next fix arrives.
                            mLocationmarker.setAnimationListener(null);
                            AlphaAnimation scal = new AlphaAnimation(0.4f, 1f);
                            scal.setDuration(1500);
                            mLocationmarker.setAnimation(scal);
                            mLocationmarker.startAnimation();
                        }
                    });
                    // With isFirst true, the first fix at lat 39.9, lon 116.4 moves the camera
                    // there at zoom 17. Later fixes leave the camera alone.
                    if (isFirst == true) {// 第一次定位时把地图移到我的位置
                        KJLoger.debug("isFirst=" + isFirst);
                        isFirst = false;
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()), 17));
                    }
                }
            }
        });
    }

    /**
     * Uses the fix shared through CoreApplication.mLocation and does nothing if no fix has been
     * stored yet.
     */
    public static void addMyLocation(AMap mMap) {
        if (CoreApplication.mLocation != null) {
            double latitude = CoreApplication.mLocation.getLatitude();
            double longitude = CoreApplication.mLocation.getLongitude();
            // Unlike the location callback, this accepts negative coordinates and rejects only a
            // zero latitude or longitude.
            if (latitude != 0 && longitude != 0) {
                // A new marker is added on every call and is not kept in a field, so destory does
                // not remove it.
                Marker myLocMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location)).anchor(0.5f, 0.5f)
                        .zIndex(-1));
                myLocMarker.setPosition(new LatLng(latitude, longitude));
                // changeLatLng recenters the camera and keeps the current zoom level.
                mMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
            }
        }
    }

    /**
     * Jumps to the last fix at zoom 17 when one exists. Otherwise it starts locating through
     * toDingwei, and the camera then moves on the first fix only if isFirst is set.
     */
    public void toLocation(AMap mMap) {
        if (myLocation != null) {
            double latitude = myLocation.getLatitude();
            double longitude = myLocation.getLongitude();
            if (latitude != 0 && longitude != 0) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
            } else {
                toDingwei(mMap);
            }
        } else {
            toDingwei(mMap);
        }

    }

    public static void setZoomControl(AMap map) {
        map.getUiSettings().setZoomControlsEnabled(false);
    }

    public static void addMapZoom(AMap map) {
        // Relative to the current camera zoom, so a map at zoom 15 is animated to 16; cutMapZoom
        // takes it to 14.
        float zoom = map.getCameraPosition().zoom + 1;
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public static void cutMapZoom(AMap map) {
        float zoom = map.getCameraPosition().zoom - 1;
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    public static void setTrafficEnabled(AMap map, boolean enAble) {
        // 设置路况图层
        map.setTrafficEnabled(enAble);
    }

    public static void setRotateGesture(AMap map, boolean enabled) {
        UiSettings mUiSettings;
        // Rotation is switched through the map's UiSettings and affects only the map passed in.
        mUiSettings = map.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(enabled);
    }

    /*
     * 获取对象
     */
    public static MapStateUtlis getInstance() {
        // Double-checked locking: the second null test inside the lock stops two threads from each
        // creating an instance.
        if (mapStateUtlis == null) {
            synchronized (MapStateUtlis.class) {
                if (mapStateUtlis == null) {
                    mapStateUtlis = new MapStateUtlis();
                }
            }
        }
        return mapStateUtlis;
    }

    public static void destory() {
        // Setting the field to null makes the location callback create a fresh marker on its next
        // fix.
        if (mLocationmarker != null) {
            mLocationmarker.remove();
            mLocationmarker = null;
        }
    }

    /*
     * 调整镜头，使所有设备都显示在地图上
     */
    public static void seeALLDevice(final Activity activity,final List<BindInfomation> data,final AMap map) {
        // A null or empty list leaves the camera unchanged. One device is centered at zoom 13,
        // because a bounding box around a single point has no size.
        if (data != null && !data.isEmpty()) {
            if(data.size()==1){
                BindInfomation b1 = data.get(0);
                LatLng latLng = new LatLng(b1.getLat(), b1.getLon());
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,13));
            }else{
                // Bounds are computed on a new thread; the camera is moved on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is read on this background thread, so callers should not change
                        // it until the camera has moved.
                        BindInfomation b1 = data.get(0);
                        double minLng = b1.getLon();
                        double maxLng = b1.getLon();
                        double minLat = b1.getLat();
                        double maxLat = b1.getLat();

                        // Builds the bounding box. For devices at (30, 120) and (31, 121.5),
                        // minLat 30, maxLat 31, minLng 120, maxLng 121.5, giving southwest (30,
                        // 120) and northeast (31, 121.5).
                        for (int i = 0; i < data.size(); i++) {
                            BindInfomation bindInfomation = data.get(i);
                            double lat = bindInfomation.getLat();
                            double lng = bindInfomation.getLon();
                            if (minLat > lat) {
                                minLat = lat;
                            }
                            if (maxLat < lat) {
                                maxLat = lat;
                            }
                            if (minLng > lng) {
                                minLng = lng;
                            }
                            if (maxLng < lng) {
                                maxLng = lng;
                            }
                        }
                        final LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
                        // The camera is changed on the activity's UI thread, and newLatLngBounds
                        // leaves 150 pixels of padding around the box.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                            }
                        });
                    }
                }).start();
            }
        }
    }
    /**
     * A smaller radius gives a closer zoom: 49 gives 18, 50 gives 17, 150 gives 16, 999 gives 14,
     * 1500 gives 13, and 2000 or more gives 12. Negative values give 18.
     */
    public static int getZoom(int radius){
        if(radius<50){
            return 18;
        }else if(radius<100){
            return 17;
        }else if(radius<300){
            return 16;
        }else if(radius<1000){
            // Radii from 300 to 999 go straight to 14, so no radius maps to zoom 15.
            return 14;
        }else if(radius<2000){
            return 13;
        }
        return 12 ;
    }
}
