/*
 * Makes random identifiers as UUID strings with the dashes removed, which leaves 32 hex
 * characters.
 */
package com.telroza.station.ad1

import java.util.UUID

object AdIdGenerator {
    /**
     * 生成UUID 去除UUID中的 - 横线
     */
    fun generateIdForAdGroupId(): String {
        // A 36-character UUID string minus its four dashes gives 32 characters.
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * 生成UUID 去除UUID中的 - 横线
     */
    fun generateIdForKS(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }
}
