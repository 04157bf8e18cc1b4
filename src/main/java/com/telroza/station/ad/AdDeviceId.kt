package com.telroza.station.ad

import com.telroza.station.common.DeviceIDManager

/** The ad layer's name for the OAID; [DeviceIDManager] holds it. */
object AdDeviceId {
    fun getOaid(): String? = DeviceIDManager.getOaid()
}
