/*
 * UI tests, run under Robolectric, for the spot tab, spot editor and detail, trip plans, the trip
 * editor and detail, the journal list, stats, and float notes. Each test seeds or checks data
 * through `repo` on a fresh database. A launched activity is built from the intent its parent last
 * started. Asynchronous loads are awaited with waitFor. pause().resume() re-runs a screen's
 * onResume reload after data has changed elsewhere.
 */
package com.example.androidemptyproject.journal

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.freshDatabase
import com.example.androidemptyproject.ui.journal.MyJournalActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.journal.TripDetailActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.ui.journal.TripPlanCreateActivity
import com.example.androidemptyproject.ui.main.SpotFragment
import com.example.androidemptyproject.ui.school.FloatNoteEditorActivity
import com.example.androidemptyproject.ui.school.FloatNoteListActivity
import com.example.androidemptyproject.ui.spot.SpotDetailActivity
import com.example.androidemptyproject.ui.spot.SpotEditorActivity
import com.example.androidemptyproject.util.journalRepository
import com.example.androidemptyproject.waitFor
import com.google.android.material.slider.Slider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JournalTest {
    /**
     * JUnit creates a new instance for every test, so each test gets its own empty database.
     */
    private val context = freshDatabase()
    private val repo = journalRepository(context)

    /**
     * SpotFragment is hosted in a bare FragmentActivity. The app theme is set before the fragment
     * inflates its views, and commitNow makes the views exist by the time this returns.
     */
    private fun spotTab(): ActivityController<FragmentActivity> = Robolectric.buildActivity(FragmentActivity::class.java).setup().apply {
        get().setTheme(R.style.Theme_AndroidEmptyProject)
        get().supportFragmentManager.beginTransaction().replace(android.R.id.content, SpotFragment()).commitNow()
    }

    /** Builds the activity the given one started last. */
    private fun <T : Activity> Activity.next(cls: Class<T>): T = Robolectric.buildActivity(cls, shadowOf(this).nextStartedActivity).setup().get()
    /**
     * The click goes through performClick, so the view's registered listener runs as if tapped.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.rows(): RecyclerView = findViewById(R.id.list)
    /**
     * Reads from the RecyclerView's laid-out child at `row`, so callers first wait until
     * childCount shows the rows exist.
     */
    private fun RecyclerView.text(id: Int, row: Int = 0) = getChildAt(row).findViewById<TextView>(id).text.toString()
    /**
     * Clicking the second child of spot_mode_filters is how these tests switch the tab to plan
     * mode.
     */
    private fun FragmentActivity.planMode() = findViewById<LinearLayout>(R.id.spot_mode_filters).getChildAt(1).performClick()

    @Test
    fun spotCreatedAndListedWithStats() {
        val tab = spotTab()
        val activity = tab.get()
        // Waiting for the empty panel confirms the first load finished before the fab is tapped.
        waitFor { activity.findViewById<View>(R.id.empty_panel).isShown }
        activity.click(R.id.fab)
        val editor = activity.next(SpotEditorActivity::class.java)
        // Saving with an empty name only shows a toast; the editor stays open.
        editor.click(R.id.btn_save)
        assertEquals("请填写钓点名称", ShadowToast.getTextOfLatestToast())
        editor.type(R.id.name, "东湖湾")
        // Setting the slider in code still fires its change listener, so the label updates.
        editor.findViewById<Slider>(R.id.rating_slider).value = 4f
        assertEquals("评分 4", editor.findViewById<TextView>(R.id.rating_label).text.toString())
        editor.click(R.id.btn_save)
        waitFor { editor.isFinishing }
        val spot = runBlocking { repo.getSpots() }.single()
        // An ended trip with 4 × 0.5 kg gives the spot 2.0 kg in its stats row.
        runBlocking { repo.saveTrip(TripEntity(spotId = spot.id, status = "ended"), listOf(CatchEntity(count = 4, singleWeightKg = 0.5))) }
        // pause/resume makes the tab reload and show the new spot.
        tab.pause().resume()
        waitFor { activity.rows().childCount == 1 }
        assertEquals("东湖湾", activity.rows().text(R.id.name))
        assertEquals("出钓 1 次 · 累计 2.0 kg · 评分 4", activity.rows().text(R.id.stats))
    }

    @Test
    fun spotDetailEditsAndDeletes() {
        val id = runBlocking { repo.saveSpot(SpotEntity(name = "老河口", rating = 2, note = "水深两米")) }
        runBlocking { repo.saveTrip(TripEntity(spotId = id, remark = "夜钓"), emptyList()) }
        val activity = spotTab().get()
        waitFor { activity.rows().childCount == 1 }
        activity.rows().getChildAt(0).performClick()
        // The controller is kept so the detail screen can be resumed again after the edit.
        val controller = Robolectric.buildActivity(SpotDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val detail = controller.get()
        waitFor { detail.rows().childCount == 1 }
        assertEquals("水深两米", detail.findViewById<TextView>(R.id.note).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.meta).text.startsWith("评分 2"))
        // The trip row shows the trip's remark.
        assertEquals("夜钓", detail.rows().text(R.id.catches_summary))

        detail.click(R.id.btn_edit)
        val editor = detail.next(SpotEditorActivity::class.java)
        // The test waits for the async load first; otherwise the loaded name could overwrite the
        // typed one.
        waitFor { editor.findViewById<EditText>(R.id.name).text.toString() == "老河口" }
        editor.type(R.id.name, "新河口")
        editor.click(R.id.btn_save)
        waitFor { editor.isFinishing }
        // Resuming the detail screen reloads the spot and shows the edited name.
        controller.pause().resume()
        waitFor { detail.findViewById<TextView>(R.id.name).text.toString() == "新河口" }
        // Still one spot with the same id, so the edit updated the spot instead of inserting a new
        // one.
        assertEquals(listOf(id), runBlocking { repo.getSpots() }.map { it.id })

        detail.click(R.id.btn_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { detail.isFinishing }
        assertTrue(runBlocking { repo.getSpots() }.isEmpty())
    }

    @Test
    fun planCreatedAndListedInPlanMode() {
        val tab = spotTab()
        val activity = tab.get()
        activity.planMode()
        activity.click(R.id.fab)
        val create = activity.next(TripPlanCreateActivity::class.java)
        // A whitespace-only destination is rejected with a toast.
        create.type(R.id.input_spot, "  ")
        create.click(R.id.btn_save)
        assertEquals("请填写钓点或目的地", ShadowToast.getTextOfLatestToast())
        create.type(R.id.input_spot, "青龙水库")
        create.click(R.id.btn_save)
        waitFor { create.isFinishing }
        tab.pause().resume()
        waitFor { activity.rows().childCount == 1 }
        assertEquals("青龙水库", activity.rows().text(R.id.spot_name))
        // A plan row shows "计划出钓" where an ended trip would show its catches.
        assertEquals("计划出钓", activity.rows().text(R.id.catches_summary))
    }

    @Test
    fun departTurnsPlanIntoEndedTrip() {
        val id = runBlocking { repo.saveTrip(TripEntity(spotNameSnapshot = "南湾", status = "planned"), emptyList()) }
        val activity = spotTab().get()
        activity.planMode()
        waitFor { activity.rows().childCount == 1 }
        activity.rows().getChildAt(0).performClick()
        val detailController = Robolectric.buildActivity(TripDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val detail = detailController.get()
        val depart = detail.findViewById<View>(R.id.btn_depart)
        // The depart button shows only once the planned trip has loaded.
        waitFor { depart.isShown }
        depart.performClick()
        // The editor is started asynchronously, so the test waits for that start.
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val editor = detail.next(TripEditorActivity::class.java)
        waitFor { editor.findViewById<EditText>(R.id.spot_picker).text.toString() == "南湾" }
        // Departing already marks the trip "ended" before anything is saved in the editor.
        assertEquals(listOf(id to "ended"), runBlocking { repo.getTrips() }.map { it.id to it.status })
        // Back on the detail screen, the trip is read again: no depart button for an ended trip.
        detailController.pause().stop().restart().resume()
        waitFor { !depart.isShown }
        // The reloaded summary shows the new status.
        assertTrue(detail.findViewById<TextView>(R.id.summary).text.contains("状态：ended"))
    }

    @Test
    fun tripSavedWithCatchesShownInJournal() {
        val spotId = runBlocking { repo.saveSpot(SpotEntity(name = "东湖")) }
        val controller = Robolectric.buildActivity(MyJournalActivity::class.java).setup()
        val journal = controller.get()
        journal.click(R.id.fab)
        val editor = journal.next(TripEditorActivity::class.java)
        // With no destination, saving as ended is refused with a toast.
        editor.click(R.id.btn_save_ended)
        assertEquals("请填写钓点或目的地", ShadowToast.getTextOfLatestToast())
        // The typed name matches the saved spot "东湖", so the trip is linked to that spot's id.
        editor.type(R.id.spot_picker, "东湖")
        editor.type(R.id.duration, "90")
        editor.click(R.id.btn_add_catch)
        editor.click(R.id.btn_add_catch)
        val rows = editor.findViewById<LinearLayout>(R.id.catches_container)
        rows.getChildAt(0).run { type(R.id.species, "鲫鱼"); type(R.id.count, "3"); type(R.id.weight, "1.5") }
        // The second catch has no count typed, so it is saved with count 1 and both weight fields
        // null.
        rows.getChildAt(1).run { type(R.id.species, "鲤鱼"); findViewById<CheckBox>(R.id.released).isChecked = true }
        editor.click(R.id.btn_save_ended)
        waitFor { editor.isFinishing }
        val trip = runBlocking { repo.getTrips() }.single()
        assertEquals(listOf(spotId, "东湖", 90, "ended"), listOf(trip.spotId, trip.spotNameSnapshot, trip.durationMinutes, trip.status))
        // Catches get ids 1 and 2 in row order, both pointing at the new trip.
        assertEquals(
            listOf(CatchEntity(1, trip.id, "鲫鱼", 3, null, 1.5, false), CatchEntity(2, trip.id, "鲤鱼", 1, null, null, true)),
            runBlocking { repo.allCatches() },
        )
        controller.pause().resume()
        waitFor { journal.rows().childCount == 1 }
        // The row summary joins each catch as "species N尾" with " · ".
        assertEquals("鲫鱼 3尾 · 鲤鱼 1尾", journal.rows().text(R.id.catches_summary))
    }

    @Test
    fun editedTripKeepsItsCatchesAsDraft() {
        // An ended trip with one 草鱼 catch is the starting point for the edit.
        val id = runBlocking { repo.saveTrip(TripEntity(method = "台钓", status = "ended"), listOf(CatchEntity(species = "草鱼"))) }
        val detail = Robolectric.buildActivity(TripDetailActivity::class.java, TripDetailActivity.intent(context, id)).setup().get()
        detail.click(R.id.btn_edit)
        val editor = detail.next(TripEditorActivity::class.java)
        val rows = editor.findViewById<LinearLayout>(R.id.catches_container)
        // The editor fills its catch rows asynchronously, so the test waits for the single row.
        waitFor { rows.childCount == 1 }
        assertEquals("台钓", editor.findViewById<EditText>(R.id.method).text.toString())
        editor.type(R.id.spot_picker, "西坝")
        rows.getChildAt(0).type(R.id.count, "5")
        editor.click(R.id.btn_save_draft)
        waitFor { editor.isFinishing }
        // Saving as a draft changes the status of the same trip id to "draft".
        assertEquals(listOf(id to "draft"), runBlocking { repo.getTrips() }.map { it.id to it.status })
        // The existing catch is updated to count 5 rather than a second one being added.
        assertEquals(listOf("草鱼" to 5), runBlocking { repo.allCatches() }.map { it.species to it.count })
    }

    @Test
    fun journalFilters() {
        val controller = Robolectric.buildActivity(MyJournalActivity::class.java).setup()
        val journal = controller.get()
        val empty = journal.findViewById<View>(R.id.empty_panel)
        waitFor { empty.isShown }
        val now = System.currentTimeMillis()
        runBlocking {
            // Four trips: ended today, draft today, ended 366 days ago (always another month), and
            // planned.
            listOf(now to "ended", now to "draft", now - 366L * 86_400_000 to "ended", now to "planned").forEach { (date, status) ->
                repo.saveTrip(TripEntity(dateMillis = date, status = status), emptyList())
            }
        }
        controller.pause().resume()
        val adapter = journal.rows().adapter!!
        // The planned trip is left out of the journal, so 3 rows show after the reload.
        waitFor { adapter.itemCount == 3 && !empty.isShown }
        val chips = journal.findViewById<LinearLayout>(R.id.filters)
        // Each chip is clicked in order, and the adapter's count is recorded under that chip's
        // label.
        val counts = (0 until chips.childCount).associate { i ->
            chips.getChildAt(i).performClick()
            (chips.getChildAt(i) as TextView).text.toString() to adapter.itemCount
        }
        // 本月 keeps the two trips from today, 已结束 keeps both ended trips, and 草稿 keeps the one
        // draft.
        assertEquals(mapOf("全部" to 3, "本月" to 2, "已结束" to 2, "草稿" to 1), counts)
    }

    @Test
    fun statsFigures() {
        runBlocking {
            // The weight comes from 1.5 kg total plus 2 × 0.5 kg, giving 2.5 kg over 5 fish. The
            // planned trip adds no trip to the count.
            repo.saveTrip(TripEntity(status = "ended"), listOf(CatchEntity(count = 3, totalWeightKg = 1.5), CatchEntity(count = 2, singleWeightKg = 0.5)))
            repo.saveTrip(TripEntity(status = "planned"), emptyList())
        }
        val journal = Robolectric.buildActivity(MyJournalActivity::class.java).setup().get()
        journal.click(R.id.btn_stats)
        val stats = journal.next(StatsActivity::class.java)
        val ids = listOf(R.id.stat_trips, R.id.stat_fish, R.id.stat_weight)
        // The figures arrive asynchronously; the weight text is the one this test waits on.
        waitFor { stats.findViewById<TextView>(R.id.stat_weight).text.isNotEmpty() }
        assertEquals(listOf("已结束出钓 1 次", "累计渔获 5 尾", "总重量 2.5 kg"), ids.map { stats.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun floatNoteCreatedThenEdited() {
        val controller = Robolectric.buildActivity(FloatNoteListActivity::class.java).setup()
        val notes = controller.get()
        notes.click(R.id.fab)
        val editor = notes.next(FloatNoteEditorActivity::class.java)
        editor.type(R.id.input_tune, "8")
        editor.type(R.id.input_fish, "2")
        editor.type(R.id.input_depth, "1.5米")
        editor.click(R.id.btn_save)
        waitFor { editor.isFinishing }
        controller.pause().resume()
        waitFor { notes.rows().childCount == 1 }
        // A note shows as "调 <tune> 钓 <fish> · 水深 <depth>", built from the three inputs.
        assertEquals("调 8 钓 2 · 水深 1.5米", notes.rows().text(android.R.id.text1))

        // Tapping the row opens the editor for that note.
        notes.rows().getChildAt(0).performClick()
        val edit = notes.next(FloatNoteEditorActivity::class.java)
        // The test waits for the note to load before changing the tune value.
        waitFor { edit.findViewById<EditText>(R.id.input_tune).text.toString() == "8" }
        edit.type(R.id.input_tune, "6")
        edit.click(R.id.btn_save)
        waitFor { edit.isFinishing }
        controller.pause().resume()
        waitFor { notes.rows().text(android.R.id.text1).startsWith("调 6 钓 2") }
        // Still one note, so saving an edit updated it instead of adding another.
        assertEquals(1, runBlocking { repo.getFloatNotes() }.size)
    }
}
