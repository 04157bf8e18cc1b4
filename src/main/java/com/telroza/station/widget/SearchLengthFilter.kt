package com.telroza.station.widget

import android.text.InputFilter
import android.text.Spanned

/** Keeps the search keyword to [MAX_LENGTH] characters; [onExceed] runs when an input is cut. */
class SearchLengthFilter(private val onExceed: () -> Unit) : InputFilter.LengthFilter(MAX_LENGTH) {

    override fun filter(
        source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int,
    ): CharSequence? {
        val kept = super.filter(source, start, end, dest, dstart, dend)
        if (kept != null && end > start) onExceed()
        return kept
    }

    companion object {
        const val MAX_LENGTH = 20
    }
}
