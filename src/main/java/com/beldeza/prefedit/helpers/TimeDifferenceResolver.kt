package com.beldeza.prefedit.helpers

import android.content.Context

import com.beldeza.prefedit.R

object TimeDifferenceResolver {

    /**
     * Resolves the time difference passed with the value present
     * @param context - A context to access the resources
     * @param targetTime - The target time in millis
     *
     * @return The resolved time from current
     */
    fun resolveTimeDifference(context: Context, targetTime: Long): String {
        val times = intArrayOf(60, 60, 24, 7)
        val timeNames = intArrayOf(R.plurals.second, R.plurals.minute, R.plurals.hour, R.plurals.day, R.plurals.week)
        var k = 0L

        // Elapsed seconds; a target time in the future is clamped to zero below.
        var timeDiff = (System.currentTimeMillis() - targetTime) / 1000

        if (timeDiff < 0)
            timeDiff = 0

        // Climbs units while the next one fits: 7200 s becomes 120 min, then 2 h. Division
        // truncates, so 119 min reads as 1 hour. k stops at weeks.
        while (k < times.size && timeDiff / times[k.toInt()] > 0) {
            timeDiff /= times[k.toInt()].toLong()
            k++
        }

        return context.resources.getQuantityString(timeNames[k.toInt()], timeDiff.toInt(), timeDiff)
    }
}
