/*
 * Initializes MMKV storage once, when the application process is created.
 */
package com.example.androidemptyproject

import android.app.Application
import com.tencent.mmkv.MMKV

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
    }
}
