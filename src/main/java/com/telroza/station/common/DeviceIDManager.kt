package com.telroza.station.common

import com.telroza.station.ad1.App
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.SpUtil
import java.util.UUID
import oaid.OaidListener

/** Device ids: box id (made once, kept), OAID (from the OAID SDK, which keeps it), umid (made at UM init, kept). */
object DeviceIDManager {
    private const val TAG = "DeviceIDManager"
    private const val KEY_BOX_ID = "BOX_ID"
    private const val KEY_UMID = "UMID"

    @Volatile private var oaid: String? = null
    private var oaidRequested = false

    @Synchronized
    fun getBoxId(): String? {
        val ctx = App.applicationContext
        return SpUtil.getString(ctx, KEY_BOX_ID)?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString().replace("-", "").also { SpUtil.putString(ctx, KEY_BOX_ID, it) }
    }

    /** The OAID once the SDK has answered (asked on first call); null until then. */
    @Synchronized
    fun getOaid(): String? {
        if (!oaidRequested) {
            oaidRequested = true
            val code = OaidListener { id -> if (!id.isNullOrEmpty()) oaid = id }.init(App.applicationContext)
            LogUtil.d(TAG, "OAID SDK init -> $code")
        }
        return oaid
    }

    fun getUmid(): String? = SpUtil.getString(App.applicationContext, KEY_UMID)

    /** Stand-in for the UM SDK init the login asks for (umInit): makes and keeps the umid. */
    fun initUMConfigure() {
        if (!getUmid().isNullOrEmpty()) return
        SpUtil.putString(App.applicationContext, KEY_UMID, UUID.randomUUID().toString().replace("-", ""))
        LogUtil.d(TAG, "UM init, umid made")
    }
}
