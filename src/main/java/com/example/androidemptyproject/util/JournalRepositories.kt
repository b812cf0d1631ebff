/*
 * Builds a JournalRepository over the shared AppDatabase instance for a given Context.
 */
package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.data.JournalRepository
import com.example.androidemptyproject.data.local.AppDatabase

fun journalRepository(context: Context): JournalRepository = JournalRepository(AppDatabase.getInstance(context))

/**
 * Both functions would compile to the same static journalRepository(Context) signature, so the
 * extension gets a distinct JVM name.
 */
@JvmName("contextJournalRepository")
fun Context.journalRepository(): JournalRepository = journalRepository(this)
