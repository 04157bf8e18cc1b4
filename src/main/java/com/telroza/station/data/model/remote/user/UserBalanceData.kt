/*
 * Balance answer wrapping a nested data object whose memberStatus defaults to 0.
 */
package com.telroza.station.data.model.remote.user

data class UserBalanceData(val data: Balance? = null) {
    data class Balance(val memberStatus: Int = 0)
}
