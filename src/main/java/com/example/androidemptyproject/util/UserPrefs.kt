package com.example.androidemptyproject.util

import com.tencent.mmkv.MMKV

/** The signed-in account and the privacy consent, kept in MMKV like JournalPrefs. */
object UserPrefs {
    private val kv: MMKV get() = MMKV.defaultMMKV()
    private const val KEY_PHONE = "user_phone"
    private const val KEY_NICKNAME = "user_nickname"
    private const val KEY_PRIVACY_AGREED = "privacy_agreed"

    fun isLoggedIn(): Boolean = getUserPhone().isNotEmpty()

    fun getUserPhone(): String = kv.decodeString(KEY_PHONE, "") ?: ""

    fun getNickname(): String = kv.decodeString(KEY_NICKNAME, "") ?: ""

    fun saveLogin(phone: String) {
        kv.encode(KEY_PHONE, phone)
    }

    /** Logs out; the privacy consent stays. */
    fun clear() {
        kv.removeValuesForKeys(arrayOf(KEY_PHONE))
    }

    var privacyAgreed: Boolean
        get() = kv.decodeBool(KEY_PRIVACY_AGREED, false)
        set(value) { kv.encode(KEY_PRIVACY_AGREED, value) }

    /** 13812345678 gives 138****5678; a number too short to mask is shown as it is. */
    fun maskPhone(phone: String): String =
        if (phone.length < 7) phone else phone.take(3) + "****" + phone.takeLast(4)
}
