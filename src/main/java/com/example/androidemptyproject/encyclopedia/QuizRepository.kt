/*
 * Loads quiz questions once from a JSON asset and picks one per calendar day, using a day number
 * taken modulo the question count; load must run before questionForToday.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONObject
import java.util.Calendar

/**
 * answer is the index of the correct entry in options.
 */
data class QuizQuestion(val id: String, val prompt: String, val options: List<String>, val answer: Int, val explain: String)

/** Questions from assets/quiz.json; each day of the year takes the next one in turn. */
object QuizRepository {
    private var questions: List<QuizQuestion> = emptyList()
    private var loaded = false

    fun load(context: Context) {
        if (loaded) return
        val json = context.assets.open("quiz.json").bufferedReader().use { it.readText() }
        val arr = JSONObject(json).getJSONArray("questions")
        questions = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            val opts = o.getJSONArray("options")
            QuizQuestion(
                id = o.getString("id"),
                prompt = o.getString("prompt"),
                options = (0 until opts.length()).map { j -> opts.getString(j) },
                answer = o.getInt("answer"),
                explain = o.optString("explain"),
            )
        }
        loaded = true
    }

    fun questionForToday(calendar: Calendar = Calendar.getInstance()): QuizQuestion {
        // Consecutive days in one year give consecutive numbers: with 7 questions, day 40 and day
        // 41 land one index apart, and the index wraps from 6 to 0.
        val day = calendar.get(Calendar.YEAR) * 366 + calendar.get(Calendar.DAY_OF_YEAR)
        return questions[day % questions.size]
    }
}
