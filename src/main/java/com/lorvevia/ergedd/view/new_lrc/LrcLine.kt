package com.lorvevia.ergedd.view.new_lrc

/**
 * One lyric line: its time tag as written ("mm:ss.xx"), that time in whole seconds, and the text.
 */
class LrcLine(val timeText: String, val time: Int, val text: String)
