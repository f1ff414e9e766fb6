/*
 * Stand-in for the vendor's dual-SIM telephony adaptor, a device layer that is not this project's.
 * It answers each slot's SIM state and SIM operator numeric from the platform's telephony.
 */
package com.melrolia.telephony;

import android.telephony.TelephonyManager;

public class TelephonyManagerFihAdaptorDual {
    private static final TelephonyManagerFihAdaptorDual sInstance = new TelephonyManagerFihAdaptorDual();

    public static TelephonyManagerFihAdaptorDual getDefault() {
        return sInstance;
    }

    public int getSimState(int slot) {
        return TelephonyManager.getDefault().getSimState(slot);
    }

    public String getSimOperator(int slot) {
        return TelephonyManager.getDefault().getSimOperatorNumericForPhone(slot);
    }
}
