/*
 * Supplies an AMap info window for trajectory markers, showing each marker's title followed by
 * "km/h"; the layout is inflated once and the same view is reused for every marker.
 */
package com.dalredex.xincheweishi.ui.traject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.dalredex.xincheweishi.R;

public class TrajectInfoWindow implements AMap.InfoWindowAdapter{

	private final Context context;
	View infoWindow = null;
	private TextView speedText;

	public TrajectInfoWindow(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns null here; the whole window comes from getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		if (infoWindow == null) {
			infoWindow = LayoutInflater.from(context).inflate(R.layout.device_traject_infowindow, null);
		}
		if(speedText == null){
			speedText = ((TextView)infoWindow.findViewById(R.id.traject_device_speed));
		}
		// The text is refreshed on every call because the view is shared.
		render(marker, speedText);
		return infoWindow;
	}

	public void render(Marker marker,TextView speed){
		speed.setText(marker.getTitle() + "km/h");
	}
}
