package com.example.androidemptyproject.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReadTimeFormat {
    /** Today's reads show the time alone, earlier ones the date too, e.g. 3月5日 08:30. */
    fun formatReadAt(millis: Long, now: Long = System.currentTimeMillis()): String {
        val day = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val pattern = if (day.format(Date(millis)) == day.format(Date(now))) "今天 HH:mm" else "M月d日 HH:mm"
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))
    }
}
