/*
 * Checks LocationHelper over the Baidu location client. A request starts the client and delivers
 * one fix to the listener, and only the listener set last receives fixes. Calling stop right after
 * a request keeps that request from reporting. Fixes is the recording listener each test reads.
 */
package com.lorvevio.wewars.utlis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * Records every fix in arrival order, so a test can count and inspect them.
     */
    static class Fixes implements BDLocationListener {
        final List<BDLocation> received = new ArrayList<BDLocation>();

        @Override
        public void onReceiveLocation(BDLocation location) {
            received.add(location);
        }
    }

    @Test
    public void requestStartsTheClientAndTheListenerGetsTheFix() {
        Fixes fixes = new Fixes();
        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication(), fixes);

        helper.requestLocation();
        // Fixes are delivered through the main looper, so it is idled before the listener is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(helper.getLocationClient().isStarted());
        assertEquals(1, fixes.received.size());
        assertEquals("广州市", fixes.received.get(0).getCity());
        assertEquals("广东省", fixes.received.get(0).getProvince());
        // Compared within 1e-9, since longitude is a double.
        assertEquals(113.2644, fixes.received.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void onlyTheNewestListenerGetsResultsAndAStoppedClientReportsNothing() {
        Fixes first = new Fixes();
        Fixes second = new Fixes();
        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication(), first);
        // Replaces the constructor's listener, so first must then receive nothing.
        helper.setLocationListener(second);

        helper.requestOfflineLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, first.received.size());
        assertEquals(1, second.received.size());

        helper.requestLocation();
        // Stopping before the looper runs must drop the request just made, so the count stays at
        // one.
        helper.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, second.received.size());
    }
}
