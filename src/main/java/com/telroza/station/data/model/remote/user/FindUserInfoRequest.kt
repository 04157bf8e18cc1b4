/*
 * User info lookup body carrying only the ad id, which may be null.
 */
package com.telroza.station.data.model.remote.user

data class FindUserInfoRequest(val adId: String?)
