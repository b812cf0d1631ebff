// Stand-in for Tencent's MMKV key-value store, whose native library is built for Android devices
// only. It keeps the values in the app's SharedPreferences: only the members the app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor() {
    // Looked up on each call, so an instance follows the newest initialize().
    private val prefs: SharedPreferences
        get() = checkNotNull(appContext) { "MMKV.initialize was not called" }
            .getSharedPreferences("mmkv_default", Context.MODE_PRIVATE)

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun removeValuesForKeys(keys: Array<String>) {
        prefs.edit().apply { keys.forEach { remove(it) } }.commit()
    }

    companion object {
        private var appContext: Context? = null
        private val default = MMKV()

        @JvmStatic
        fun initialize(context: Context): String {
            appContext = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = default
    }
}
