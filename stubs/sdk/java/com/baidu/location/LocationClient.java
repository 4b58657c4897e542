/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served): start() delivers the fix
 * from LocationSettings to the registered listeners on the main thread, again every scan span
 * (>= 1000 ms) while started; requestLocation() asks for one more.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;
    private boolean mRequested;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            mRequested = false;
            BDLocation location = new BDLocation();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                l.onReceiveLocation(location);
            }
            if (mStarted && !mRequested && mOption.scanSpan >= 1000) {
                mMain.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mMain.post(mDeliver);
        }
    }

    public void stop() {
        mStarted = false;
        mMain.removeCallbacks(mDeliver);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mRequested = true;
        mMain.removeCallbacks(mDeliver);
        mMain.post(mDeliver);
        return 0;
    }
}
