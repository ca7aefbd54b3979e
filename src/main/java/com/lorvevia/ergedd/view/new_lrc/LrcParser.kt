package com.lorvevia.ergedd.view.new_lrc

/**
 * Parses LRC text: each "[mm:ss.xx]text" line (a line may carry several time tags) becomes an
 * LrcLine; tags that are not times ([ti:...], [ar:...]) are skipped. Lines are sorted by time.
 * Returns null when the text holds no timed line.
 */
class LrcParser {
    private val tagRegex = Regex("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]")

    fun parse(lrc: String): MutableList<LrcLine>? {
        val lines = mutableListOf<LrcLine>()
        for (raw in lrc.split("\n")) {
            val row = raw.trim()
            var rest = row
            val tags = mutableListOf<MatchResult>()
            var match = tagRegex.find(rest)
            while (match != null && match.range.first == 0) {
                tags.add(match)
                rest = rest.substring(match.range.last + 1)
                match = tagRegex.find(rest)
            }
            for (tag in tags) {
                val min = tag.groupValues[1].toInt()
                val sec = tag.groupValues[2].toInt()
                lines.add(LrcLine(tag.value.substring(1, tag.value.length - 1), min * 60 + sec, rest.trim()))
            }
        }
        if (lines.isEmpty()) {
            return null
        }
        lines.sortBy { it.time }
        return lines
    }
}
