/*
 * Persists the journal nickname, bio and three memo choices as strings in the default MMKV store.
 * Each property reads its key on every get, returning a fixed default when the key is absent, and
 * writes the key on every set.
 */
package com.example.androidemptyproject.util

import com.tencent.mmkv.MMKV

object JournalPrefs {
    /**
     * Lazy, so the store is opened on first property access, and MMKV must be initialized before
     * then.
     */
    private val kv: MMKV by lazy { MMKV.defaultMMKV() }
    private const val KEY_NICK = "journal_nickname"
    private const val KEY_BIO = "journal_bio"
    private const val KEY_MEMO_SEASON = "memo_season"
    private const val KEY_MEMO_TIME = "memo_time"
    private const val KEY_MEMO_WATER = "memo_water"

    var nickname: String
        get() = kv.decodeString(KEY_NICK, "钓友") ?: "钓友"
        set(value) { kv.encode(KEY_NICK, value) }

    /**
     * If decoding yields null, this getter returns an empty string rather than its default
     * sentence.
     */
    var bio: String
        get() = kv.decodeString(KEY_BIO, "写一句心得，复盘时更踏实。") ?: ""
        set(value) { kv.encode(KEY_BIO, value) }

    var memoSeason: String
        get() = kv.decodeString(KEY_MEMO_SEASON, "spring") ?: "spring"
        set(value) { kv.encode(KEY_MEMO_SEASON, value) }

    var memoTime: String
        get() = kv.decodeString(KEY_MEMO_TIME, "dawn") ?: "dawn"
        set(value) { kv.encode(KEY_MEMO_TIME, value) }

    var memoWater: String
        get() = kv.decodeString(KEY_MEMO_WATER, "reservoir") ?: "reservoir"
        set(value) { kv.encode(KEY_MEMO_WATER, value) }
}
