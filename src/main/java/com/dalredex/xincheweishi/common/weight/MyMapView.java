/*
 * Map view that fetches the rail list from the server and draws each rail as a circle or polygon
 * overlay, then recolours them to show which rails cover a chosen device. initWeilan replaces
 * every overlay held in mCircles and mPolygons with fresh ones built from the response, all drawn
 * transparent. showDeviceWeilan and hideAllRail only change the colours of the overlays already in
 * those lists. Callers use them after the lists are filled: either through initWeilan with a
 * device id, or once an earlier load has finished.
 */
package com.dalredex.xincheweishi.common.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.dalredex.xincheweishi.R;
import com.dalredex.xincheweishi.bean.entity.ELeRail;
import com.dalredex.xincheweishi.bean.entity.MyCircle;
import com.dalredex.xincheweishi.bean.entity.MyCircleRail;
import com.dalredex.xincheweishi.bean.request.GetRailListRequest;
import com.dalredex.xincheweishi.bean.response.ELeRailResponse;
import com.dalredex.xincheweishi.common.utils.GeneralRemote;
import com.jalrator.lib.core.entity.entity.BaseListEntity;
import com.jalrator.lib.core.entity.response.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.IApiHttpCallBack;

public class MyMapView extends TextureMapView {
    private int onRailColor;
    private int offRailColor;
    private int transparent;
    private int onStrokeRailColor;
    /**
     * Public and shared with the network callback, which clears and refills it on each successful
     * load.
     */
    public ArrayList<MyMapCircle> mCircles;
    public ArrayList<MyMapPolygon> mPolygons;
    private AMap mMap;

    public MyMapView(Context context) {
        super(context);
        initView(context);
    }


    public MyMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public MyMapView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    /**
     * Colours are resolved once from resources and reused for every overlay.
     */
    private void initView(Context context) {
        mMap = getMap();
        transparent = context.getResources().getColor(R.color.transparent);
        onRailColor = context.getResources().getColor(R.color.onRailColor);
        onStrokeRailColor = context.getResources().getColor(R.color.onStrokeRailColor);
        offRailColor = context.getResources().getColor(R.color.offRailColor);
        mCircles = new ArrayList<>();
        mPolygons = new ArrayList<>();
        // A null device id loads and draws the rails but leaves them all transparent, so nothing
        // is visible until showDeviceWeilan is called.
        initWeilan(null);
    }

    /**
     * The list reload runs asynchronously in the callback, so code right after this call still
     * sees the previous overlays.
     */
    public void initWeilan(final String deviceId) {
        GetRailListRequest request = new GetRailListRequest();
        new GeneralRemote<>().query(request, ELeRailResponse.class, new IApiHttpCallBack<ELeRailResponse>() {
            @Override
            public void callback(ELeRailResponse response) {
                // A failed response leaves the existing overlays and lists untouched.
                if (GeneralResponse.isSuccess(response)) {
                    // Old overlays are removed from the map before the lists are cleared; clearing
                    // alone would leave them drawn with no way to reach them.
                    for (MyMapCircle c : mCircles) {
                        c.getCircle().remove();
                    }
                    for (MyMapPolygon p : mPolygons) {
                        p.getPolygon().remove();
                    }
                    mCircles.clear();
                    mPolygons.clear();
                    List<ELeRail> data = ((BaseListEntity) response.getData()).getList();
                    for (ELeRail e : data) {

                        String scopeName = e.getScopeName();
                        String scopeId = e.getScopeId();
                        MyCircleRail scope = e.getScope();
                        String shape = scope.getShape();
                        String status = e.getStatus();
                        String railDeviceIds = e.getDeviceId();
                        // Any shape other than "circle" is built as a polygon from the scope's
                        // vertex list.
                        if ("circle".equals(shape)) {
                            MyCircle circleScope = e.getScope().getScope();
                            double radius = circleScope.getRadius();
                            LatLng latLng = new LatLng(circleScope.getCenter().getLat(), circleScope.getCenter().getLon());

                            CircleOptions circleOptions = new CircleOptions().center(latLng).radius(radius)
                                    .fillColor(transparent).strokeWidth(4).strokeColor(transparent);
                            Circle circle = mMap.addCircle(circleOptions);
                            mCircles.add(new MyMapCircle(circle, scopeName, scopeId, status, railDeviceIds));

                        } else {
                            List<MyCircleRail.VertexesBean> vertexes = e.getScope().getVertexes();
                            ArrayList<LatLng> lgs = new ArrayList<>();
                            for (MyCircleRail.VertexesBean v : vertexes) {
                                lgs.add(new LatLng(v.getLat(), v.getLon()));
                            }
                            PolygonOptions polygonOptions = new PolygonOptions();
                            polygonOptions.addAll(lgs);
                            polygonOptions.strokeWidth(4)
                                    .strokeColor(transparent)
                                    .fillColor(transparent);
                            Polygon polygon = mMap.addPolygon(polygonOptions);
                            mPolygons.add(new MyMapPolygon(polygon, scopeName, scopeId, status, railDeviceIds));
                        }
                    }
                    // Colouring waits until the lists are rebuilt, so the chosen device's rails
                    // appear as soon as the new data is drawn.
                    if (deviceId != null) {
                        showDeviceWeilan(deviceId);
                    }
                }
            }
        });

    }

    /**
     * Rails that match deviceId get the "on" colours when their status is "on" and the off fill
     * with no stroke otherwise. Rails that do not match are made transparent. This runs on the UI
     * thread, after any reload of the lists.
     */
    public void showDeviceWeilan(final String deviceId) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Each rail falls into one of three cases. It may cover the device and be "on",
                // cover it with any other status, or not cover it at all; so with one "on" and one
                // "off" rail both covering the device, the first gets fill plus stroke and the
                // second gets fill only.
                for (MyMapCircle c : mCircles) {
                    Circle circle = c.getCircle();
                    if (circle == null) {
                        return;
                    }
                    if (c.isContanDevice(deviceId)) {
                        if ("on".equals(c.getStatus())) {
                            circle.setFillColor(onRailColor);
                            circle.setStrokeColor(onStrokeRailColor);
                        } else {
                            circle.setFillColor(offRailColor);
                            circle.setStrokeColor(transparent);
                        }
                    } else {
                        circle.setFillColor(transparent);
                        circle.setStrokeColor(transparent);
                    }
                }
                for (MyMapPolygon p : mPolygons) {
                    Polygon polygon = p.getPolygon();
                    if (polygon == null) {
                        return;
                    }
                    if (p.isContanDevice(deviceId)) {
                        if ("on".equals(p.getStatus())) {
                            polygon.setFillColor(onRailColor);
                            polygon.setStrokeColor(onStrokeRailColor);
                        } else {
                            polygon.setFillColor(offRailColor);
                            polygon.setStrokeColor(transparent);
                        }
                    } else {
                        polygon.setFillColor(transparent);
                        polygon.setStrokeColor(transparent);
                    }
                }

            }
        };
        try {
            // post queues the work on the view's message queue, so the overlays are recoloured on
            // the UI thread after any pending work there.
            post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes every rail invisible without removing it from the map, so showDeviceWeilan can bring
     * rails back without another fetch.
     */
    public void hideAllRail() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                for (MyMapCircle c : mCircles) {
                    Circle circle = c.getCircle();
                    if (circle == null) {
                        return;
                    }
                    circle.setFillColor(transparent);
                    circle.setStrokeColor(transparent);
                }
                for (MyMapPolygon p : mPolygons) {
                    Polygon polygon = p.getPolygon();
                    if (polygon == null) {
                        return;
                    }
                    polygon.setFillColor(transparent);
                    polygon.setStrokeColor(transparent);
                }

            }
        };
        try {
            post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
