/*
 * Formats seconds as zero-padded h:m:s, e.g. 3725 gives 01:02:05 and 90000 gives 25:00:00.
 */
package com.valdetix.dormivox

class formats {
    companion object {
        fun format_hms(seconds: Int): String {
            val h = seconds / 3600
            val m = (seconds % 3600) / 60
            val s = seconds % 60
            return String.format("%02d:%02d:%02d", h, m, s)
        }
    }
}
