package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for Baidu location's client, without a device: each request of a started client
 * reports one fix to the registered listeners, on the main thread. The fix is read from the
 * setting location.properties next to this class (latitude, longitude, province, city).
 */
public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * The option is ignored, unlike Baidu's client, where a scan span above zero makes a started
     * client report fixes repeatedly; here each request gives exactly one fix.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = readFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void requestOfflineLocation() {
        requestLocation();
    }

    private static BDLocation readFix() {
        Properties setting = new Properties();
        try (InputStream in = LocationClient.class.getResourceAsStream("location.properties")) {
            setting.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
        return new BDLocation(Double.parseDouble(setting.getProperty("latitude", "0")),
                Double.parseDouble(setting.getProperty("longitude", "0")),
                setting.getProperty("province"), setting.getProperty("city"));
    }
}
