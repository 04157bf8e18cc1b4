package com.telroza.station.common

import com.telroza.station.ad1.App
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.SpUtil
import java.util.UUID
import oaid.OaidListener

/** Device ids: box id (made once, kept), OAID (from the OAID SDK, kept), umid (made at UM init, kept). */
object DeviceIDManager {
    private const val TAG = "DeviceIDManager"
    private const val KEY_BOX_ID = "BOX_ID"
    private const val KEY_OAID = "OAID"
    private const val KEY_UMID = "UMID"

    @Volatile private var oaid: String? = null
    @Volatile private var oaidRequested = false

    /** Null before App.attach. */
    @Synchronized
    fun getBoxId(): String? {
        if (!App.isAttached) return null
        val ctx = App.applicationContext
        return SpUtil.getString(ctx, KEY_BOX_ID)?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString().replace("-", "").also { SpUtil.putString(ctx, KEY_BOX_ID, it) }
    }

    /** The OAID once the SDK has answered (asked on first call); null until then. */
    fun getOaid(): String? {
        oaid?.let { return it }
        if (!App.isAttached) return null
        val ctx = App.applicationContext
        SpUtil.getString(ctx, KEY_OAID)?.takeIf { it.isNotEmpty() }?.let { oaid = it; return it }
        synchronized(this) {
            if (!oaidRequested) {
                oaidRequested = true
                val code = OaidListener { id ->
                    if (!id.isNullOrEmpty()) {
                        oaid = id
                        SpUtil.putString(ctx, KEY_OAID, id)
                    }
                }.init(ctx)
                LogUtil.d(TAG, "OAID SDK init -> $code")
            }
        }
        return oaid
    }

    fun getUmid(): String? = if (App.isAttached) SpUtil.getString(App.applicationContext, KEY_UMID) else null

    /** Stand-in for the UM SDK init the login asks for (umInit): makes and keeps the umid. */
    fun initUMConfigure() {
        if (!App.isAttached || !getUmid().isNullOrEmpty()) return
        val umid = UUID.randomUUID().toString().replace("-", "")
        SpUtil.putString(App.applicationContext, KEY_UMID, umid)
        LogUtil.d(TAG, "UM init, umid made")
    }
}
