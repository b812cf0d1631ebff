// Stand-in for the SMS sign-in service, which is not rebuilt: it issues a random 6-digit code for a
// phone, writes it to the log as the SMS would bring it, and checks a phone+code pair against the
// code it issued. Only the members LoginActivity calls.
package com.example.androidemptyproject.auth

import android.util.Log
import kotlin.random.Random

object SmsSignIn {
    private val issued = mutableMapOf<String, String>()

    /** Issues a new code for the phone, replacing any earlier one, and returns it. */
    fun sendCode(phone: String): String {
        val code = Random.nextInt(1_000_000).toString().padStart(6, '0')
        issued[phone] = code
        Log.i("SmsSignIn", "SMS to $phone: $code")
        return code
    }

    fun verify(phone: String, code: String): Boolean = issued[phone] == code
}
