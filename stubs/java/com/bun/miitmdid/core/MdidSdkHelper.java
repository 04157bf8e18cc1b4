// Stand-in for the OAID SDK com.bun.miitmdid: the stand-in device answers at once with an OAID
// made once per installation and kept in the app's preferences.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public final class MdidSdkHelper {
    /** InitSdk's result: the ids were delivered (OnSupport already called). */
    private static final int INIT_INFO_RESULT_OK = 1008610;

    private MdidSdkHelper() {}

    /** Calls listener.OnSupport(true, supplier) before it returns; isLogOn is ignored. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        SharedPreferences sp = context.getSharedPreferences("standin_mdid", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        if (listener != null) listener.OnSupport(true, () -> id);
        return INIT_INFO_RESULT_OK;
    }
}
