package com.dalredex.xincheweishi.ui.traject;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Moves a marker along a track, one point every eachTimes ms, on a background timer. The listener
 * hears the index of each point reached; when the last point has been reported it hears 0, which
 * the player reads as the end of the run. stopMove pauses, startSmoothMove resumes.
 */
public class MySmoothMoveMarker {

    public interface MoveListener {
        void move(int index);
    }

    private final AMap mMap;
    private Marker mMarker;
    private BitmapDescriptor mDescriptor;
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    private long mEachTimes = 1000;
    private int mIndex;
    private Timer mTimer;
    private MoveListener mMoveListener;

    public MySmoothMoveMarker(AMap map) {
        mMap = map;
    }

    public synchronized void setDescriptor(BitmapDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    /**
     * Puts the marker on the first point; a marker is added to the map on the first call.
     */
    public synchronized void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
        mIndex = 0;
        if (mMarker == null) {
            mMarker = mMap.addMarker(new MarkerOptions().position(mPoints.get(0)).icon(mDescriptor).anchor(0.5f, 0.5f));
        } else {
            mMarker.setPosition(mPoints.get(0));
        }
    }

    /**
     * Milliseconds per step; a running move continues at the new pace.
     */
    public synchronized void setEachTimes(double eachTimes) {
        mEachTimes = Math.max(1, (long) eachTimes);
        if (mTimer != null) {
            stopMove();
            startSmoothMove();
        }
    }

    public synchronized Marker getMarker() {
        return mMarker;
    }

    public synchronized LatLng getPosition() {
        return mMarker != null ? mMarker.getPosition() : mPoints.get(mIndex);
    }

    public void setMoveListener(MoveListener listener) {
        mMoveListener = listener;
    }

    public synchronized void startSmoothMove() {
        if (mTimer != null || mPoints.isEmpty()) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                step();
            }
        }, mEachTimes, mEachTimes);
    }

    private void step() {
        int index;
        boolean end;
        synchronized (this) {
            if (mTimer == null) {
                return;
            }
            if (mIndex < mPoints.size() - 1) {
                mIndex++;
                if (mMarker != null) {
                    mMarker.setPosition(mPoints.get(mIndex));
                }
            }
            index = mIndex;
            end = mIndex >= mPoints.size() - 1;
            if (end) {
                stopMove();
                mIndex = 0;
            }
        }
        MoveListener listener = mMoveListener;
        if (listener != null) {
            if (index > 0) {
                listener.move(index);
            }
            if (end) {
                listener.move(0);
            }
        }
    }

    public synchronized void stopMove() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Jumps to the point at pointIndex, clamped to the track, without telling the listener.
     */
    public synchronized void setProgress(int pointIndex) {
        if (mPoints.isEmpty()) {
            return;
        }
        mIndex = Math.max(0, Math.min(pointIndex, mPoints.size() - 1));
        if (mMarker != null) {
            mMarker.setPosition(mPoints.get(mIndex));
        }
    }

    public synchronized void setVisible(boolean visible) {
        if (mMarker != null) {
            mMarker.setVisible(visible);
        }
    }

    /**
     * Stops moving and removes the marker from the map.
     */
    public synchronized void destroy() {
        stopMove();
        if (mMarker != null) {
            mMarker.remove();
            mMarker = null;
        }
    }
}
