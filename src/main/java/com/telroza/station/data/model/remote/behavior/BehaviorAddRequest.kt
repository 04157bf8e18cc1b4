/*
 * Body of one behaviour report sent to behavior/add; every field is a required string.
 */
package com.telroza.station.data.model.remote.behavior

data class BehaviorAddRequest(
    val triggerPoint: String,
    val behaviorType: String,
    val behaviorCode: String,
    val pageName: String,
    val behaviorDesc: String,
    val targetId: String,
    val targetName: String,
    val sourcePage: String,
    val extra: String,
)
