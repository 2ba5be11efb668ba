package com.dalredex.xincheweishi.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.BindInfomation;
import com.dalredex.xincheweishi.bean.entity.MyMarker;
import com.dalredex.xincheweishi.ui.core.CoreApplication;

import java.util.List;

/**
 * Device markers on the home map: a car marker with the device's icon and a bubble marker with its
 * name above it. Both carry the device's index as their object. A selected device is drawn on top
 * and the others are dimmed.
 */
public class DeviceOnMapStatusUtils {

    private static final float DIMMED = 0.5f;

    public static MyMarker setDeviceMarkerOnMAp(int index, BindInfomation b, AMap map) {
        int icon;
        // Type 1 uses the device icons and any other type the bike icons; status 0 is offline.
        if (b.getDeviceType() == 1) {
            icon = b.getStatus() == 0 ? R.mipmap.device_offline : R.mipmap.device_online;
        } else {
            icon = b.getStatus() == 0 ? R.mipmap.bike_offline : R.mipmap.bike_online;
        }
        Bitmap carBitmap = BitmapFactory.decodeResource(CoreApplication.mContext.getResources(), icon);
        LatLng latLng = new LatLng(b.getLat(), b.getLon());
        Marker carMarker = map.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(carBitmap)).anchor(0.5f, 0.5f).infoWindowEnable(false));
        carMarker.setObject(index);

        // The bubble's bottom padding of half the car's height lifts the name above the car.
        TextView name = (TextView) LayoutInflater.from(CoreApplication.mContext).inflate(R.layout.traject_marker, null);
        name.setText(b.getDeviceName());
        LinearLayout bubble = new LinearLayout(CoreApplication.mContext);
        bubble.setPadding(0, 0, 0, carBitmap.getHeight() / 2);
        bubble.addView(name);
        Marker bubbleMarker = map.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromView(bubble)).anchor(0.5f, 1f).infoWindowEnable(false));
        bubbleMarker.setObject(index);

        return new MyMarker(index, carMarker, bubbleMarker, latLng, b.getDeviceType(), b.getStatus(),
                b.getDeviceId(), b.getDeviceName(), 0, b.getRealTopic());
    }

    /**
     * No device selected: every marker at full opacity.
     */
    public static void setMarkerbackToOriginal(SparseArray<MyMarker> markers) {
        for (int i = 0; i < markers.size(); i++) {
            setLook(markers.valueAt(i), false, 1f);
        }
    }

    public static void changeMarkeColor(SparseArray<MyMarker> markers, MyMarker selected) {
        selectMarker(markers, selected);
    }

    /**
     * The selected marker is brought to the top at full opacity; the others are dimmed.
     */
    public static void selectMarker(SparseArray<MyMarker> markers, MyMarker selected) {
        for (int i = 0; i < markers.size(); i++) {
            MyMarker marker = markers.valueAt(i);
            if (marker != selected) {
                setLook(marker, false, DIMMED);
            }
        }
        setLook(selected, true, 1f);
        selected.getCarMarker().setToTop();
        selected.getBubbleMarker().setToTop();
    }

    /**
     * Moves the markers of the device whose real topic is topic to the new position and heading.
     */
    public static void invalidateMarker(SparseArray<MyMarker> markers, List<BindInfomation> data, Double lat, Double lon,
                                        String topic, Double speed, float angle) {
        for (int i = 0; i < markers.size(); i++) {
            MyMarker marker = markers.valueAt(i);
            if (topic != null && topic.equals(marker.getRealTopic())) {
                marker.setPosition(new LatLng(lat, lon));
                marker.setAngle(angle);
            }
        }
    }

    private static void setLook(MyMarker marker, boolean select, float alpha) {
        marker.setSelect(select);
        marker.getCarMarker().setAlpha(alpha);
        marker.getBubbleMarker().setAlpha(alpha);
    }
}
