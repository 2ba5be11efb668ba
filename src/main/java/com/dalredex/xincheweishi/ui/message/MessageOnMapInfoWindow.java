/*
 * Fills one cached info-window view with the alarm message attached to an AMap marker. The map
 * calls getInfoWindow first, and because it returns null, the map keeps its default frame and asks
 * getInfoContents for the inner content. getInfoContents inflates the layout once, keeps it in
 * infoWindow, and hands it to render on every call. render reads the MessageDetial stored on the
 * marker and writes its name, id, title, body and time into the views.
 */
package com.dalredex.xincheweishi.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.MessageDetial;
import com.dalredex.xincheweishi.ui.core.CoreApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.utils.StringUtils;

public class MessageOnMapInfoWindow implements AMap.InfoWindowAdapter {

    /**
     * Inflated on first use and reused for every marker, so its text views hold whatever the last
     * rendered marker set.
     */
    private View infoWindow;

    @Override
    public View getInfoWindow(final Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(CoreApplication.mContext).inflate(R.layout.message_info_window, null);
        }

        render(marker, infoWindow);
        return infoWindow;
    }

    private void render(Marker marker, View view) {
        // With no object attached, nothing is written, and the reused view keeps the previous
        // marker's text.
        Object obj = marker.getObject();
        if (obj != null) {
            MessageDetial mDetial = (MessageDetial) obj;
            TextView mDeviceName = (TextView) view.findViewById(R.id.device_name);
            TextView mDeviceState = (TextView) view.findViewById(R.id.device_state);
            TextView mDeviceId = (TextView) view.findViewById(R.id.device_id);
            TextView mDeviceSpeed = (TextView) view.findViewById(R.id.device_speed);
            TextView mAlarmType = (TextView) view.findViewById(R.id.alarm_type);
            TextView mMessageDetial = (TextView) view.findViewById(R.id.message_detial);
            TextView mMessageTime = (TextView) view.findViewById(R.id.message_time);
            mDeviceName.setText(mDetial.getDeviceName());
            // The id goes through StringUtils.deviceIdTruncation before display rather than being
            // shown as stored.
            mDeviceId.setText(StringUtils.deviceIdTruncation(mDetial.getDeviceId()));
            mAlarmType.setText(mDetial.getTitle());
            mMessageDetial.setText(mDetial.getBody());
            // getTime is treated as epoch milliseconds and formatted in the device's default time
            // zone to minute precision, so seconds are dropped.
            SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String mTime =  mDateFormat.format(new Date(mDetial.getTime()));
            mMessageTime.setText(mTime);

        }
    }
}
