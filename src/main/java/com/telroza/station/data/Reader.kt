/*
 * Turns loose JSON-like text into nested LinkedHashMap, List and String values without throwing.
 * Every scalar, numbers and true/false included, comes back as a trimmed String. One cursor, pos,
 * walks the text: readValue picks the object, array, quoted or bare reader from the next
 * character, and each reader leaves pos just past what it consumed. Single or double quotes,
 * unquoted keys and missing commas, colons or closing brackets are accepted, so broken input gives
 * partial results.
 */
package com.telroza.station.data

// ---- 手写极简 JSON 解析器 ----
internal class Reader(private val text: String) {
    private var pos = 0

    /** JSON 片段边界：只认 , : { [ } ] 空白 */
    private fun isBareEnd(c: Char): Boolean =
        c == ',' || c == ':' || c == '{' || c == '[' || c == '}' || c == ']' || c.isWhitespace()

    /**
     * Returns null only when nothing but whitespace remains; a bare 42, for example, yields the
     * String "42".
     */
    fun readValue(): Any? {
        skipSpace()
        if (pos >= text.length) return null
        val c = text[pos]
        return when {
            c == '{' -> readObject()
            c == '[' -> readArray()
            c == '\'' || c == '"' -> readString()
            else -> readBare()
        }
    }

    private fun readObject(): Map<String, Any?> {
        val map = linkedMapOf<String, Any?>()
        // Skips the opening brace. A later duplicate key overwrites the value but keeps the key's
        // first position.
        pos++
        while (pos < text.length && text[pos] != '}') {
            skipSpace()
            if (pos >= text.length || text[pos] == '}') break
            if (text[pos] == ',') { pos++; continue }
            // If an iteration consumes nothing, pos is forced forward at the end of the loop so it
            // cannot spin forever.
            val before = pos
            val key = readKey()
            if (key != null) {
                skipSpace()
                // The colon is optional, so {a 1} maps a to "1".
                if (pos < text.length && text[pos] == ':') pos++
                map[key] = readValue()
            } else {
                // A key slot that starts with a bracket or colon drops the whole entry: in
                // {[1,2],a:1} the [1,2] is skipped and a still maps to "1".
                skipEntry()
            }
            skipSpace()
            if (pos < text.length && text[pos] == ',') pos++
            if (pos == before) pos++ // 垃圾兜底
        }
        // Consumes the closing brace when present; an unterminated object just ends at the end of
        // the text.
        if (pos < text.length) pos++
        return map
    }

    private fun readKey(): String? {
        skipSpace()
        if (pos >= text.length) return null
        val c = text[pos]
        return when {
            c == '\'' || c == '"' -> readString()
            c == '{' || c == '[' || c == '}' || c == ']' || c == ',' || c == ':' -> null
            else -> readBare().takeIf { it.isNotEmpty() }
        }
    }

    private fun readArray(): List<Any?> {
        val list = mutableListOf<Any?>()
        pos++
        while (pos < text.length && text[pos] != ']') {
            skipSpace()
            if (pos >= text.length || text[pos] == ']') break
            if (text[pos] == ',') { pos++; continue }
            val before = pos
            list.add(readValue())
            skipSpace()
            if (pos < text.length && text[pos] == ',') pos++
            if (pos == before) pos++
        }
        if (pos < text.length) pos++
        return list
    }

    private fun readString(): String {
        // Only the same quote that opened the string ends it, so the other kind of quote is
        // literal. An unterminated string runs to the end of the text.
        val quote = text[pos]
        pos++
        val sb = StringBuilder()
        while (pos < text.length) {
            val ch = text[pos]
            if (ch == '\\' && pos + 1 < text.length) {
                val n = text[pos + 1]
                val code = if (n == 'u' && pos + 5 < text.length)
                    text.substring(pos + 2, pos + 6).toIntOrNull(16) else null
                if (code != null) { sb.append(code.toChar()); pos += 6; continue }
                sb.append(
                    when (n) {
                        'n' -> '\n'
                        't' -> '\t'
                        'r' -> '\r'
                        else -> n
                    },
                )
                pos += 2
                continue
            }
            if (ch == quote) { pos++; break }
            sb.append(ch); pos++
        }
        return sb.toString()
    }

    private fun readBare(): String {
        val start = pos
        while (pos < text.length && !isBareEnd(text[pos])) pos++
        return text.substring(start, pos).trim()
    }

    /** 跳过当前垃圾 entry 到下一个同级 */
    private fun skipEntry() {
        // Stops without consuming at a depth-0 comma or closing bracket, so the calling loop still
        // sees the separator or the end.
        var depth = 0
        while (pos < text.length) {
            val d = text[pos]
            when {
                d == '{' || d == '[' -> depth++
                d == '}' || d == ']' -> if (depth == 0) return else depth--
                d == ',' && depth == 0 -> return
            }
            pos++
        }
    }

    private fun skipSpace() { while (pos < text.length && text[pos].isWhitespace()) pos++ }
}
