/*
 * Stand-in for the handheld's device manager (android.bld.DeviceManager). Only getSN(), which
 * gives the serial that the device reports: android.os.Build's, which a run sets under Robolectric.
 */
package android.bld;

import android.os.Build;

public class DeviceManager {

    public String getSN() {
        return Build.getSerial();
    }
}
