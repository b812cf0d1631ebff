/*
 * Shows a bottom sheet for editing the nickname and bio kept in JournalPrefs. The two fields are
 * filled from JournalPrefs when the view is created. Save writes both values back, runs the
 * optional onSaved callback, then dismisses; Cancel only dismisses. Callers go through show, which
 * sets the callback before the sheet is attached.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.util.JournalPrefs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class EditProfileBottomSheet : BottomSheetDialogFragment() {

    /**
     * A plain field, not saved state, so a sheet the system recreates holds null here and Save
     * skips the callback.
     */
    var onSaved: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.dialog_edit_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nick = view.findViewById<TextInputEditText>(R.id.input_nickname)
        val bio = view.findViewById<TextInputEditText>(R.id.input_bio)
        nick.setText(JournalPrefs.nickname)
        bio.setText(JournalPrefs.bio)

        view.findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            // Null text becomes empty; an empty or blank nickname such as "   " is replaced by a
            // fixed default, while the bio may be stored empty.
            JournalPrefs.nickname = nick.text?.toString().orEmpty().ifBlank { "钓友" }
            JournalPrefs.bio = bio.text?.toString().orEmpty()
            // Runs after both writes, so a listener reading JournalPrefs sees the new values.
            onSaved?.invoke()
            dismiss()
        }
    }

    companion object {
        const val TAG = "EditProfileBottomSheet"

        /**
         * Uses the manager the host is attached to, not its child manager; TAG lets the sheet be
         * found there.
         */
        fun show(host: Fragment, onSaved: () -> Unit) {
            EditProfileBottomSheet().also { sheet ->
                sheet.onSaved = onSaved
            }.show(host.parentFragmentManager, TAG)
        }
    }
}
