package com.telroza.station.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The tune script parser over [Reader]; a null panel sends MainActivity to the local fallback. */
class GameScriptParserTest {
    @Test
    fun scriptWithoutGroupGivesNull() {
        assertNull(GameScriptParser.parse("""{"groups":[{"title":"Empty","options":[]}]}""", "G"))
        assertNull(GameScriptParser.parse(null, "G"))
    }

    /** Reader's lenient rules: bare keys and values, single quotes, \u escapes, repeated commas, a
     *  missing colon, an entry with a structural key skipped, input that ends inside the groups. */
    @Test
    fun lenientScriptStillGivesGroups() {
        val panel = GameScriptParser.parse(
            """{ junk, [x]: {a:1}, groups: [{title: 'Graph\u0069cs', options: [Low,, 'Very high']},""" +
                """ {title "Empty" options []}, {'title':"Frame rate",options:["30 FPS","60 FPS"""",
            "G",
        )!!
        assertEquals(
            listOf(TuneGroup("Graphics", listOf("Low", "Very high")), TuneGroup("Frame rate", listOf("30 FPS", "60 FPS"))),
            panel.groups,
        )
    }
}
