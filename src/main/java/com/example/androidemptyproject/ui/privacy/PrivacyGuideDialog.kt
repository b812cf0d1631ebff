/*
 * Shows a dialog asking the user to accept the privacy policy and user agreement. Two text links
 * open those documents in WebViewActivity. The Agree button is enabled only through the checkbox
 * listener. Agree and Disagree each dismiss the dialog before running their callback. The window
 * size is computed once the dialog is shown.
 */
package com.example.androidemptyproject.ui.privacy

import android.app.Activity
import android.widget.CheckBox
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.view.LayoutInflater
import android.view.View

object PrivacyGuideDialog {

    /**
     * @param onAgreed 点击“同意”后回调（对话框已关闭）
     * @param onDisagreed 点击“不同意”后回调（对话框已关闭）
     */
    fun show(
        activity: Activity,
        onAgreed: () -> Unit,
        onDisagreed: () -> Unit,
    ) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_guide, null)
        view.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            WebViewActivity.start(
                activity,
                "https://app.agreements.example/agreement/APP_ID/privacy",
                activity.getString(R.string.privacy_policy_title),
            )
        }
        view.findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            WebViewActivity.start(
                activity,
                "https://app.agreements.example/agreement/APP_ID/user",
                activity.getString(R.string.user_agreement_title),
            )
        }
        val cbAgree = view.findViewById<CheckBox>(R.id.cb_agree)
        val btnAgree = view.findViewById<MaterialButton>(R.id.btn_agree)
        // The button's starting enabled state comes from the layout; only this listener changes it
        // later.
        cbAgree.setOnCheckedChangeListener { _, checked ->
            btnAgree.isEnabled = checked
        }
        val dialog = MaterialAlertDialogBuilder(activity)
            .setView(view)
            .setCancelable(false)
            .create()
        // 窗口尺寸在对话框显示时（setOnShowListener 里）设置
        dialog.setOnShowListener {
            // Leaves the default size when there is no window.
            val window = dialog.window ?: return@setOnShowListener
            // Clears the default dialog background so only the inflated layout is drawn.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val dm = activity.resources.displayMetrics
            val maxH = activity.resources.getDimensionPixelSize(R.dimen.privacy_dialog_max_height)
            // Height is 82% of the screen, capped at maxH; for example, 2400 px gives 1968, and
            // with a maxH of 1500 the height is 1500.
            val targetH = (dm.heightPixels * 0.82f).toInt().coerceAtMost(maxH)
            val targetW = dm.widthPixels - activity.resources.getDimensionPixelSize(
                R.dimen.privacy_dialog_width_margin,
            ) * 2
            // Gives the content root the same height as the window.
            view.findViewById<View>(R.id.privacy_dialog_root).layoutParams.height = targetH
            // Width is the screen width minus the margin on each side; for example, 1080 − 2×48 =
            // 984. It never goes below 280 px.
            window.setLayout(maxOf(280, targetW), targetH)
        }
        btnAgree.setOnClickListener {
            dialog.dismiss()
            onAgreed()
        }
        view.findViewById<View>(R.id.btn_disagree).setOnClickListener {
            dialog.dismiss()
            onDisagreed()
        }
        dialog.show()
    }
}
