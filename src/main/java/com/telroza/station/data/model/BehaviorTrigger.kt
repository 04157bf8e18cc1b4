package com.telroza.station.data.model

/** Trigger points of behaviour reports (behavior/add); [value] is what the server receives. */
enum class BehaviorTrigger(val value: String) {
    GAME_APP_START("gameAppStart"),
}
