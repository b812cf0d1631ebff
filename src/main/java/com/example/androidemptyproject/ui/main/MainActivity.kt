/*
 * Hosts five tab views, each mapped to a fragment constructor. Tapping a tab replaces the fragment
 * container with a new instance and recolors every tab. Home is shown only on first creation,
 * because a restored activity gets its fragment back from the fragment manager. Until privacy is
 * agreed, the guide dialog shows at each launch, and disagreeing closes the activity.
 */
package com.example.androidemptyproject.ui.main

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.privacy.PrivacyGuideDialog
import com.example.androidemptyproject.util.UserPrefs

/** The five bottom tabs; the privacy guide shows until it has been agreed to. */
class MainActivity : AppCompatActivity() {

    /**
     * The list order sets the order in which tabs are wired and recolored; each switch builds a
     * fresh fragment.
     */
    private val tabs: List<Pair<Int, () -> Fragment>> = listOf(
        R.id.tab_home to ::AlmanacFragment,
        R.id.tab_category to ::SpeciesFragment,
        R.id.tab_center to ::SchoolFragment,
        R.id.tab_discover to ::SpotFragment,
        R.id.tab_mine to ::MineFragment,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs.forEach { (id, _) -> findViewById<TextView>(id).setOnClickListener { switchToTab(id) } }
        if (savedInstanceState == null) switchToTab(R.id.tab_home)
        if (!UserPrefs.privacyAgreed) {
            PrivacyGuideDialog.show(
                this,
                onAgreed = { UserPrefs.privacyAgreed = true },
                onDisagreed = { finish() },
            )
        }
    }

    fun switchToTab(id: Int) {
        // An id not in tabs returns with nothing changed.
        val create = tabs.firstOrNull { it.first == id }?.second ?: return
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, create())
            .commit()
        tabs.forEach { (tabId, _) ->
            val tab = findViewById<TextView>(tabId)
            // The same color is applied to the text and to the compound-drawable tint, and
            // isSelected is set for state-based styling.
            val color = ContextCompat.getColor(this, if (tabId == id) R.color.tab_selected else R.color.tab_unselected)
            tab.isSelected = tabId == id
            tab.setTextColor(color)
            TextViewCompat.setCompoundDrawableTintList(tab, ColorStateList.valueOf(color))
        }
    }
}
