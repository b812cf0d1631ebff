package com.example.androidemptyproject

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.androidemptyproject.data.local.AppDatabase
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (advancing its clock a little) until cond() holds: covers Dispatchers.IO and Room's executors. */
fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(5)
    }
}

/** Robolectric keeps static state between tests: close the database and drop its instance, so each test starts empty. */
fun freshDatabase(): Context {
    val context = ApplicationProvider.getApplicationContext<Context>()
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
    context.deleteDatabase("fishing_journal.db")
    return context
}
