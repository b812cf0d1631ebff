/*
 * Shows today's question as one button per option. On open, a stored answer for today is read from
 * daily_quiz and shown if present; tapping an option stores a new answer for the day and shows it.
 * Showing an answer disables every option and prints the verdict, the correct option and the
 * explanation.
 */
package com.example.androidemptyproject.ui.journal

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.DailyQuizEntity
import com.example.androidemptyproject.encyclopedia.QuizQuestion
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** 每日一题：当天的答案存入 daily_quiz，当天再打开时直接显示。 */
class QuizActivity : AppCompatActivity() {

    /**
     * Computed once when the activity is built, so the key stays fixed even if the screen stays
     * open past midnight; it must match the yyyy-MM-dd form that daily_quiz uses.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
    private lateinit var question: QuizQuestion
    private lateinit var options: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // Must run before questionForToday, which indexes into the loaded list.
        QuizRepository.load(this)
        question = QuizRepository.questionForToday()
        findViewById<TextView>(R.id.prompt).text = question.prompt
        options = findViewById(R.id.options)
        question.options.forEachIndexed { i, label ->
            options.addView(MaterialButton(this).apply {
                text = label
                // i is the option's position, later compared with question.answer.
                setOnClickListener { choose(i) }
            })
        }
        lifecycleScope.launch {
            // Runs after onCreate returns, so the buttons are briefly enabled before a stored
            // answer disables them.
            journalRepository().dailyQuizDao().forDay(day)?.let { show(it) }
        }
    }

    private fun choose(index: Int) {
        val answer = DailyQuizEntity(day, question.id, index, index == question.answer)
        lifecycleScope.launch {
            journalRepository().dailyQuizDao().save(answer)
            show(answer)
        }
    }

    private fun show(answer: DailyQuizEntity) {
        options.children.forEach { it.isEnabled = false }
        val verdict = if (answer.correct) "回答正确" else "回答错误"
        findViewById<TextView>(R.id.result).text =
            "$verdict · 正确答案：${question.options[question.answer]}\n${question.explain}"
    }
}
