/*
 * Robolectric tests for the profile fragment and the screens it launches: login, edit-profile
 * sheet, badge wall, favourite and read-history lists, and the privacy web page. The fragment runs
 * in a bare FragmentActivity. Each test writes its data through repo or EncyclopediaRepository
 * before calling showMine, so the fragment reads that data on its first load. A launched screen is
 * built from the intent the host recorded (shadowOf(mine).nextStartedActivity), so its extras are
 * the real ones. Looper idling after clicks lets posted UI work finish before any assertion.
 */
package com.example.androidemptyproject.mine

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FavoriteEntity
import com.example.androidemptyproject.data.local.FloatNoteEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.freshDatabase
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.main.MineFragment
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import com.example.androidemptyproject.waitFor
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * JUnit creates a new test instance for each test, so these initialisers reset the database
     * and build a new host before every test.
     */
    private val context = freshDatabase()
    private val repo = journalRepository(context)
    private val mine: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun showMine() {
        // Set before the fragment inflates, so its layout resolves the app theme's attributes
        // instead of the bare host's default theme.
        mine.setTheme(R.style.Theme_AndroidEmptyProject)
        // commitNow attaches the fragment synchronously, and idle() then runs the main-looper work
        // it posted during its first load.
        mine.supportFragmentManager.beginTransaction().replace(android.R.id.content, MineFragment()).commitNow()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Finds the tile by its visible label instead of its position. first() throws if no tile has
     * that label, which fails the test.
     */
    private fun shortcut(label: String) {
        val grid = mine.findViewById<ViewGroup>(R.id.mine_shortcuts)
        (0 until grid.childCount).map(grid::getChildAt)
            .first { it.findViewById<TextView>(R.id.label).text == label }.performClick()
        idle()
    }

    @Test
    fun mineShowsCountsShortcutsAndRows() {
        // Loads the article data that byCategory and articles read below.
        EncyclopediaRepository.load(context)
        runBlocking {
            // Three articles from the yulei category are marked read, and one favourite is added,
            // so the read and favourite counters should show 3 and 1.
            EncyclopediaRepository.byCategory("yulei").take(3)
                .forEach { repo.readProgressDao().mark(ReadProgressEntity(it.id)) }
            repo.favoriteDao().insert(FavoriteEntity(EncyclopediaRepository.articles.last().id))
        }
        showMine()
        // Three fish articles read today unlock 识鱼 alone.
        waitFor { text(mine, R.id.stat_badge_num) == "1" }
        assertEquals("3", text(mine, R.id.stat_read_num))
        assertEquals("1", text(mine, R.id.stat_fav_num))
        // Six shortcut tiles are expected.
        assertEquals(6, mine.findViewById<ViewGroup>(R.id.mine_shortcuts).childCount)
        assertEquals("常见问题", mine.findViewById<View>(R.id.row_faq).findViewById<TextView>(R.id.row_title).text)
        assertEquals("《用户协议》", mine.findViewById<View>(R.id.row_agreement).findViewById<TextView>(R.id.row_title).text)
    }

    @Test
    fun loginFromHeaderIsCheckedThenLogoutAfterConfirm() {
        showMine()
        // Tapping the header while logged out starts LoginActivity, and the test builds that
        // activity from the recorded intent.
        mine.findViewById<View>(R.id.ll_user_info).performClick()
        val started = shadowOf(mine).nextStartedActivity
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup().get()
        val phone = login.findViewById<EditText>(R.id.et_phone)
        val code = login.findViewById<EditText>(R.id.et_code)
        // Taps the login button and returns the error text it leaves on screen, so each case below
        // is one call and one compare.
        fun tapLogin(): String {
            login.findViewById<View>(R.id.btn_login).performClick()
            return text(login, R.id.tv_error)
        }

        // Seven digits fail the length check before the code or the privacy box are looked at.
        phone.setText("1381234")
        assertEquals("请输入 11 位手机号", tapLogin())
        phone.setText("13812345678")
        login.findViewById<View>(R.id.btn_send_code).performClick()
        idle()
        // After sending, the button shows the countdown formatted with 60.
        assertEquals(login.getString(R.string.login_countdown, 60), text(login, R.id.btn_send_code))
        // The code arrives as the SMS would: in the stand-in's log line.
        val sent = ShadowLog.getLogsForTag("SmsSignIn").last().msg.takeLast(6)
        code.setText(sent)
        // With the correct code but the privacy box unticked, login is refused with the privacy
        // message.
        assertEquals(login.getString(R.string.login_privacy_required), tapLogin())
        login.findViewById<android.widget.CheckBox>(R.id.cb_privacy).isChecked = true
        // Adding one modulo 1,000,000 and padding to six digits always gives a different six-digit
        // code: "012345" becomes "012346", and "999999" wraps to "000000".
        code.setText(((sent.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        assertEquals("验证码错误", tapLogin())
        assertFalse(login.isFinishing)
        code.setText(sent)
        tapLogin()
        assertTrue(login.isFinishing)
        // A successful login finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

        // The login result is handed back to the host by hand, as if LoginActivity had returned,
        // and the header then shows the masked number.
        shadowOf(mine).receiveResult(started, Activity.RESULT_OK, shadowOf(login).resultIntent)
        assertEquals("账号 · 138****5678", text(mine, R.id.tv_user_info))
        mine.findViewById<View>(R.id.btn_logout).performClick()
        // The logout button only opens a confirm dialog, so the user stays logged in until its
        // positive button is pressed.
        assertTrue(UserPrefs.isLoggedIn())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(UserPrefs.isLoggedIn())
        // After logout the header falls back to the logged-out text and the logout button is
        // hidden.
        assertEquals("未登录也可使用记录与百科", text(mine, R.id.tv_user_info))
        assertEquals(View.GONE, mine.findViewById<View>(R.id.btn_logout).visibility)
    }

    @Test
    fun editProfileSavesNicknameAndBlankGivesDefault() {
        showMine()
        // Each edit opens a new sheet through the shortcut, and getLatestDialog returns that
        // sheet.
        fun edit(nick: String, bio: String) {
            shortcut("编辑资料")
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.input_nickname).setText(nick)
            sheet.findViewById<EditText>(R.id.input_bio).setText(bio)
            sheet.findViewById<View>(R.id.btn_save).performClick()
            idle()
        }
        edit("老李", "夜钓鲫鱼")
        assertEquals("老李", text(mine, R.id.tv_nickname))
        assertEquals("夜钓鲫鱼", text(mine, R.id.tv_bio))
        // A whitespace-only nickname gives the default nickname instead of saving blanks.
        edit("  ", "")
        assertEquals("钓友", text(mine, R.id.tv_nickname))
    }

    @Test
    fun badgeWallCountsSpotsAndFloatNotes() {
        runBlocking {
            // Three spots and two float notes are saved before the fragment loads, so the badge
            // wall counts them.
            repeat(3) { repo.saveSpot(SpotEntity(name = "塘$it")) }
            repeat(2) { repo.saveFloatNote(FloatNoteEntity(tuneMarks = "4")) }
        }
        showMine()
        shortcut("勋章墙")
        val wall = Robolectric.buildActivity(BadgeListActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val grid = wall.findViewById<RecyclerView>(R.id.badge_grid)
        // The test waits until position 3 is bound, because both rows checked below must exist.
        waitFor { grid.findViewHolderForAdapterPosition(3) != null }
        // The summary should match the string formatted with 2 and 6.
        assertEquals(wall.getString(R.string.badge_wall_summary, 2, 6), text(wall, R.id.badge_summary))
        fun status(i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.badge_status).text
        // 调校 (two float notes) is unlocked, 识鱼 (nothing read) is not.
        assertEquals(listOf("未解锁", "已解锁"), listOf(status(0), status(3)))
    }

    @Test
    fun favouritesAndReadHistoryListArticlesNewestFirst() {
        EncyclopediaRepository.load(context)
        // Destructuring takes the first three articles, and the third is used later as the
        // favourite.
        val (older, newer, faved) = EncyclopediaRepository.articles
        val now = System.currentTimeMillis()
        runBlocking {
            // The older article was read 2 × 86,400,000 ms (two days) before now, so it sorts
            // below the newer one.
            repo.readProgressDao().mark(ReadProgressEntity(older.id, now - 2 * 86_400_000L))
            repo.readProgressDao().mark(ReadProgressEntity(newer.id, now))
        }
        showMine()
        shortcut("我的收藏")
        val favController = Robolectric.buildActivity(ArticleListActivity::class.java, shadowOf(mine).nextStartedActivity).setup()
        val favs = favController.get()
        // With no favourites, the list shows its empty panel and the favourites empty title.
        waitFor { favs.findViewById<View>(R.id.empty_panel).visibility == View.VISIBLE }
        assertEquals(favs.getString(R.string.empty_fav_title), text(favs, R.id.empty_title))
        runBlocking { repo.favoriteDao().insert(FavoriteEntity(faved.id)) }
        // Pause and resume make the open list reload, so it picks up the favourite inserted after
        // launch.
        favController.pause().resume()
        val favList = favs.findViewById<RecyclerView>(R.id.list)
        waitFor { favList.findViewHolderForAdapterPosition(0) != null }
        assertEquals(faved.title, favList.getChildAt(0).findViewById<TextView>(R.id.title).text)

        // The same ArticleListActivity class serves read history, and only the launching intent
        // differs.
        shortcut("阅读记录")
        val reads = Robolectric.buildActivity(ArticleListActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val list = reads.findViewById<RecyclerView>(R.id.list)
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        fun row(i: Int, id: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
        assertEquals(listOf(newer.title, older.title), listOf(row(0, R.id.title), row(1, R.id.title)))
        // The expected date text comes from the same ReadTimeFormat call the screen is checked
        // against, so the test does not depend on how dates are worded.
        assertEquals(ReadTimeFormat.formatReadAt(now - 2 * 86_400_000L), row(1, R.id.read_at))
        // Tapping a history row opens ArticleDetailActivity, with the article id in the id extra.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(reads).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, opened.component?.className)
        assertEquals(newer.id, opened.getStringExtra("id"))
    }

    @Test
    fun privacyRowOpensWebPageUnderItsTitle() {
        showMine()
        mine.findViewById<View>(R.id.row_privacy).performClick()
        // The web page is built from the row's intent, and its toolbar title and the URL its
        // WebView loaded are checked.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        assertEquals("隐私政策", page.findViewById<MaterialToolbar>(R.id.toolbar).title)
        assertEquals("https://app.example/agreement/YOUR_APP_ID/privacy", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
