package com.dalredex.xincheweishi.ui.home;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 逆地理编码
 * 根据经纬度获取中文地址
 */

public class GeocodeSearchUtils {

    /**
     * One shared instance; the null check is repeated inside the lock so two racing callers build
     * only one.
     */
    private static GeocodeSearchUtils geocode;
    private GeocodeSearch geocoderSearch;
    private GetAddressListener mListener;

    private GeocodeSearchUtils(){}

    public static GeocodeSearchUtils getInstance(){
        if (geocode==null){
            synchronized (MQTTUtils.class){
                if (geocode==null){
                    geocode = new GeocodeSearchUtils();
                }
            }
        }
        return geocode;

    }

    //根据经纬度获取中文地址
    public void getAddress(Context context,LatLonPoint latLonPoint, GetAddressListener listener) {
        // Only the latest listener is kept, so a pending earlier request reports to the newest
        // caller.
        mListener = listener;
        if (geocoderSearch == null) {
            // Application context, because the search object lives in a static singleton.
            geocoderSearch = new GeocodeSearch(context.getApplicationContext());
        }
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // Result code 1000 gives the address; any other code is reported as an error.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                        String addressName =  regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        if (mListener!=null){
                            mListener.callAddressback(addressName);
                        }
                    } else {
                        if (mListener!=null){
                            // rCode is always 1000 here, so the message reads "错误：1000".
                            mListener.callAddressback("错误：" + rCode);
                        }
                    }
                } else if (mListener!=null){
                    mListener.callAddressback("错误：" + rCode);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Search radius of 200 around the point, whose coordinates are given in the AMAP system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    //回调接口
    public interface GetAddressListener {
        public void callAddressback(String message);
    }

    /**
     * After this, the next getAddress builds a fresh GeocodeSearch.
     */
    public void remove(){
        mListener=null;
        if (geocoderSearch!=null){
            geocoderSearch.setOnGeocodeSearchListener(null);
            geocoderSearch=null;
        }
    }
}
