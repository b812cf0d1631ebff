/*
 * Robolectric tests for the main screen: the first-run guide dialog (agree, disagree, its links)
 * and the bottom tab bar with its shortcut. Each test starts MainActivity through start, reads the
 * fragment in the container with shown, and reaches the guide through guide. The first test
 * depends on order: agreeing has to be stored before the second start(), and ShadowDialog.reset
 * clears the first dialog so guide() can only find a dialog opened by the new activity.
 */
package com.example.androidemptyproject.main

import android.app.Dialog
import android.widget.CheckBox
import android.widget.TextView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.freshDatabase
import com.example.androidemptyproject.ui.main.AlmanacFragment
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.main.MineFragment
import com.example.androidemptyproject.ui.main.SchoolFragment
import com.example.androidemptyproject.ui.main.SpeciesFragment
import com.example.androidemptyproject.ui.main.SpotFragment
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Runs before each test, so every test begins from the state freshDatabase builds, which the
     * guide assertions treat as a first start.
     */
    @Before
    fun setUp() {
        freshDatabase()
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { waitFor { true } }

    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * A dismissed dialog stays the latest dialog, so without the isShowing check guide() would
     * still return it after agreeing.
     */
    private fun guide(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun firstStartShowsGuideOnAlmanacAndAgreeingIsRemembered() {
        val activity = start()
        assertTrue(shown(activity) is AlmanacFragment)
        assertTrue(activity.findViewById<TextView>(R.id.tab_home).isSelected)
        val dialog = guide()!!
        val agree = dialog.findViewById<TextView>(R.id.btn_agree)
        // The agree button stays disabled until the checkbox is ticked.
        assertFalse(agree.isEnabled)
        dialog.findViewById<CheckBox>(R.id.cb_agree).performClick()
        assertTrue(agree.isEnabled)
        agree.performClick()
        assertFalse(dialog.isShowing)

        // Without the reset, guide() would see the first activity's dialog, and the null check on
        // the second start would only pass because that dialog was dismissed.
        ShadowDialog.reset()
        start()
        assertNull(guide())
    }

    @Test
    fun disagreeingClosesTheApp() {
        val activity = start()
        guide()!!.findViewById<TextView>(R.id.btn_disagree).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun guideLinksOpenTheirPages() {
        val activity = start()
        guide()!!.findViewById<TextView>(R.id.tv_user_agreement).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        // Only the path suffix of the url extra is checked, so the base address can change without
        // breaking the test.
        assertTrue(started.getStringExtra("url")!!.endsWith("/user"))
    }

    @Test
    fun tabsShowTheirFragmentsAndShortcutsSwitchTabs() {
        val activity = start()
        // Home comes last, so the shortcut below is clicked while the home tab is selected again.
        listOf(
            R.id.tab_category to SpeciesFragment::class.java,
            R.id.tab_center to SchoolFragment::class.java,
            R.id.tab_discover to SpotFragment::class.java,
            R.id.tab_mine to MineFragment::class.java,
            R.id.tab_home to AlmanacFragment::class.java,
        ).forEach { (tab, fragment) ->
            activity.findViewById<TextView>(tab).performClick()
            // The fragment swap may land after the click returns, so the test waits for it before
            // checking the tab state.
            waitFor { fragment.isInstance(shown(activity)) }
            assertTrue(activity.findViewById<TextView>(tab).isSelected)
        }
        // The shortcut must change both the fragment and the selected tab, which the last two
        // assertions check.
        activity.findViewById<TextView>(R.id.shortcut_spot).performClick()
        waitFor { shown(activity) is SpotFragment }
        assertTrue(activity.findViewById<TextView>(R.id.tab_discover).isSelected)
        assertFalse(activity.findViewById<TextView>(R.id.tab_home).isSelected)
    }
}
