package com.telroza.station.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GameScriptParserTest {
    @Test
    fun goodScriptGivesItsGroups() {
        val panel = GameScriptParser.parse(
            """{"groups":[{"title":"Graphics","options":["Low","Medium","High"]},{"title":"Frame rate","options":["30 FPS","60 FPS"]}]}""",
            "Star Raid",
        )!!
        assertEquals("Star Raid", panel.gameName)
        assertEquals(
            listOf(TuneGroup("Graphics", listOf("Low", "Medium", "High")), TuneGroup("Frame rate", listOf("30 FPS", "60 FPS"))),
            panel.groups,
        )
    }

    @Test
    fun scriptWithoutGroupGivesNull() {
        assertNull(GameScriptParser.parse("""{"groups":[]}""", "G"))
        assertNull(GameScriptParser.parse("""{"groups":[{"title":"Empty","options":[]}]}""", "G"))
        assertNull(GameScriptParser.parse(null, "G"))
        assertEquals(3, GameTuneOptionsProvider.resolve("G").groups.size)
    }
}
