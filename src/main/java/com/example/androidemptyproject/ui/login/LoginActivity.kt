/*
 * Signs in with a phone number and a code. The send button checks for an 11-digit number, asks
 * SmsSignIn to send a code and disables itself for a 60-second countdown. The login button checks
 * the phone, then the privacy checkbox, then the code, and shows the first failure in tv_error; on
 * success it stores the login and finishes with a result.
 */
package com.example.androidemptyproject.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.auth.SmsSignIn
import com.example.androidemptyproject.util.UserPrefs
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/** 手机号 + 验证码登录；成功后以 RESULT_OK 和 extra_login_success 返回「我的」。 */
class LoginActivity : AppCompatActivity() {
    /**
     * Held so onDestroy can cancel it; the disabled send button keeps a second timer from starting
     * while one runs.
     */
    private var countdown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        val etPhone = findViewById<TextInputEditText>(R.id.et_phone)
        val etCode = findViewById<TextInputEditText>(R.id.et_code)
        val cbPrivacy = findViewById<CheckBox>(R.id.cb_privacy)
        val tvError = findViewById<TextView>(R.id.tv_error)
        val btnSend = findViewById<MaterialButton>(R.id.btn_send_code)
        fun phone() = etPhone.text?.toString().orEmpty().trim()
        // The whole trimmed string must be exactly 11 digits, so inner spaces fail; an invalid
        // number also writes the error text.
        fun phoneValid() = phone().matches(Regex("\\d{11}")).also { if (!it) tvError.text = "请输入 11 位手机号" }

        btnSend.setOnClickListener {
            if (!phoneValid()) return@setOnClickListener
            tvError.text = ""
            SmsSignIn.sendCode(phone())
            Toast.makeText(this, R.string.login_code_sent, Toast.LENGTH_SHORT).show()
            btnSend.isEnabled = false
            countdown = object : CountDownTimer(60_000, 1_000) {
                override fun onTick(left: Long) {
                    // Rounds up, so 58,001 ms left shows 59 and the label reaches 1 rather than 0
                    // before onFinish.
                    btnSend.text = getString(R.string.login_countdown, ((left + 999) / 1000).toInt())
                }

                override fun onFinish() {
                    btnSend.isEnabled = true
                    btnSend.setText(R.string.login_send_code)
                }
            }.start()
        }

        findViewById<MaterialButton>(R.id.btn_login).setOnClickListener {
            when {
                // Order matters: verify is only reached once the phone is valid and privacy is
                // accepted.
                !phoneValid() -> return@setOnClickListener
                !cbPrivacy.isChecked -> tvError.setText(R.string.login_privacy_required)
                !SmsSignIn.verify(phone(), etCode.text?.toString().orEmpty().trim()) -> tvError.text = "验证码错误"
                else -> {
                    UserPrefs.saveLogin(phone())
                    Toast.makeText(this, R.string.login_success_toast, Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK, Intent().putExtra("extra_login_success", true))
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops the ticks from touching the button after the activity is gone.
        countdown?.cancel()
        super.onDestroy()
    }
}
