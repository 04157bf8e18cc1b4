/*
 * Observer that ignores every Boolean value, including null.
 */
package com.telroza.station.ui.main

internal object ObserveViewModelBooleanCallback : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) = Unit
}
