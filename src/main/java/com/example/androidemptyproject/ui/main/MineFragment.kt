/*
 * Builds the "Mine" tab: on view creation it styles the background and banner, loads encyclopedia
 * data, fills a grid of shortcut tiles, labels the settings rows and wires clicks that open other
 * activities or in-app web pages. Login state is read from UserPrefs, and the header, hint text
 * and logout button are redrawn from it on every resume, after a successful login result and after
 * a confirmed logout. Nickname, bio and the read, favorite and badge counters come from
 * JournalPrefs and the journal repository. They are reloaded in a coroutine on resume and after
 * the profile editor finishes. The lateinit views are bound in onViewCreated, which must run
 * before onResume reads them.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.journal.MyJournalActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.mine.EditProfileBottomSheet
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.ui.school.FloatNoteListActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/**
 * 「我的」Tab：生长向快捷区，设置、隐私、关于等沉到列表。
 */
class MineFragment : Fragment() {

    /**
     * Bound in onViewCreated; refreshLoginState and refreshStats read these, so they rely on that
     * binding having already happened.
     */
    private lateinit var tvUserInfo: TextView
    private lateinit var tvLoginHint: TextView
    private lateinit var btnLogout: MaterialButton
    private lateinit var tvNickname: TextView
    private lateinit var tvBio: TextView

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires; registering later in the lifecycle is not allowed.
     */
    private val loginLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // Both a RESULT_OK code and a true "extra_login_success" extra are needed; a missing data
        // intent or extra counts as failure, and the header then waits for the next onResume to
        // refresh.
        val loginSuccess = result.data?.getBooleanExtra("extra_login_success", false) == true
        if (loginSuccess) refreshLoginState()
    }

    /**
     * Inflated with attachToRoot false, so the fragment machinery adds the view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TabVisuals.bindBackground(view, R.drawable.bg_tab_mine)
        val bannerIncl = view.findViewById<View>(R.id.tab_banner)
        TabVisuals.bindBanner(
            bannerIncl,
            R.drawable.img_tab_promo_mine,
            R.string.banner_mine_title,
            R.string.banner_mine_sub
        )

        // Loaded here because refreshStats, run afterwards from onResume, counts read articles
        // from EncyclopediaRepository.articles.
        EncyclopediaRepository.load(requireContext())

        setupGrowthGrid(view)
        bindMenuTitles(view)

        tvUserInfo = view.findViewById(R.id.tv_user_info)
        tvLoginHint = view.findViewById(R.id.tv_login_hint)
        btnLogout = view.findViewById(R.id.btn_logout)
        tvNickname = view.findViewById(R.id.tv_nickname)
        tvBio = view.findViewById(R.id.tv_bio)

        // The header row and the hint text act the same way: logged-in users get the logout
        // confirmation, everyone else goes to the login screen.
        view.findViewById<LinearLayout>(R.id.ll_user_info).setOnClickListener {
            if (UserPrefs.isLoggedIn()) showLogoutConfirm() else goLogin()
        }
        tvLoginHint.setOnClickListener {
            if (UserPrefs.isLoggedIn()) showLogoutConfirm() else goLogin()
        }
        // This button is only visible while logged in (see refreshLoginState), and it still asks
        // for confirmation before clearing anything.
        btnLogout.setOnClickListener { showLogoutConfirm() }

        view.findViewById<View>(R.id.row_faq).setOnClickListener {
            startActivity(Intent(requireContext(), FaqActivity::class.java))
        }
        view.findViewById<View>(R.id.row_about).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        // The privacy policy and user agreement open in the in-app WebViewActivity with localized
        // titles, while FAQ and About are native activities.
        view.findViewById<View>(R.id.row_privacy).setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                "https://app.example/agreement/YOUR_APP_ID/privacy",
                getString(R.string.privacy_policy_title)
            )
        }
        view.findViewById<View>(R.id.row_agreement).setOnClickListener {
            WebViewActivity.start(
                requireContext(),
                "https://app.example/agreement/YOUR_APP_ID/user",
                getString(R.string.user_agreement_title)
            )
        }
    }

    /**
     * One shortcut tile: label text, drawable resource id and the action run on tap.
     */
    private data class ShortcutSpec(val title: String, val icon: Int, val onClick: () -> Unit)

    private fun setupGrowthGrid(root: View) {
        val grid = root.findViewById<GridLayout>(R.id.mine_shortcuts)
        /**
         * Cleared first so a recreated view never stacks duplicate tiles on top of ones already in
         * the grid.
         */
        grid.removeAllViews()
        val items = listOf(
            ShortcutSpec("我的收藏", R.drawable.ic_mine_fav) {
                startActivity(ArticleListActivity.intent(requireContext(), "fav"))
            },
            ShortcutSpec("阅读记录", R.drawable.ic_mine_read) {
                startActivity(ArticleListActivity.intent(requireContext(), "read"))
            },
            ShortcutSpec("勋章墙", R.drawable.ic_mine_badge) {
                startActivity(Intent(requireContext(), BadgeListActivity::class.java))
            },
            ShortcutSpec("我的渔记", R.drawable.ic_mine_journal) {
                startActivity(Intent(requireContext(), MyJournalActivity::class.java))
            },
            ShortcutSpec("调漂笔记", R.drawable.ic_mine_float) {
                startActivity(Intent(requireContext(), FloatNoteListActivity::class.java))
            },
            ShortcutSpec("编辑资料", R.drawable.ic_mine_profile) {
                showEditProfile()
            }
        )
        /**
         * Each spec becomes its own inflated tile, appended in list order, so the list order is
         * the on-screen order.
         */
        items.forEach { spec ->
            val item = layoutInflater.inflate(R.layout.item_mine_shortcut, grid, false)
            item.findViewById<ImageView>(R.id.icon).setImageResource(spec.icon)
            item.findViewById<TextView>(R.id.label).text = spec.title
            item.setOnClickListener { spec.onClick() }
            val lp = GridLayout.LayoutParams().apply {
                // Width 0 plus a column weight of 1 makes GridLayout share row width evenly; if
                // the layout declares 3 columns, each of the six tiles takes a third of the width,
                // filling two rows.
                width = 0
                height = GridLayout.LayoutParams.WRAP_CONTENT
                columnSpec = GridLayout.spec(
                    GridLayout.UNDEFINED,
                    1f
                )
                // These margins are raw pixels, not dp, so the gap looks smaller on denser
                // screens.
                setMargins(4, 4, 4, 4)
            }
            item.layoutParams = lp
            grid.addView(item)
        }
    }

    /**
     * Every row is expected to contain a TextView with id row_title; the safe calls skip a missing
     * row or title view instead of crashing.
     */
    private fun bindMenuTitles(root: View) {
        mapOf(
            R.id.row_faq to "常见问题",
            R.id.row_about to "关于",
            R.id.row_privacy to getString(R.string.privacy_policy_link),
            R.id.row_agreement to getString(R.string.user_agreement_link)
        ).forEach { (rowId, title) ->
            root.findViewById<View>(rowId)?.findViewById<TextView>(R.id.row_title)?.text = title
        }
    }

    /**
     * Runs on each return to the tab, so changes made on the login, profile or other screens
     * appear without a manual refresh.
     */
    override fun onResume() {
        super.onResume()
        refreshLoginState()
        refreshStats()
    }

    private fun refreshStats() {
        tvNickname.text = JournalPrefs.nickname
        val bio = JournalPrefs.bio
        // An empty or whitespace-only bio shows the placeholder prompt instead.
        tvBio.text = bio.ifBlank { "写一句签名，记录你的渔路" }
        // The repository reads run in lifecycleScope, which is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            val repository = requireContext().journalRepository()
            val progressDao = repository.readProgressDao()
            // Read-progress rows become a set of article ids; yuleiRead then counts encyclopedia
            // articles in category "yulei" whose id is in that set, e.g. 5 such articles with 2 of
            // them read gives 2.
            val readIds = progressDao.getAll().map { it.articleId }.toSet()
            val yuleiRead = EncyclopediaRepository.articles.count {
                it.categoryId == "yulei" && readIds.contains(it.id)
            }
            // Badges are computed from trips, catches, spot count, read progress, float-note count
            // and yuleiRead; only the number unlocked is displayed.
            val badges = BadgeCalculator.compute(
                repository.getTrips(true),
                repository.allCatches(),
                repository.spotCount(),
                repository.readProgressDao().getAll(),
                repository.floatNoteCount(),
                yuleiRead
            )
            // 视图已销毁时跳过对应计数的查询
            view?.findViewById<TextView>(R.id.stat_read_num)?.text = "${repository.readCount()}"
            view?.findViewById<TextView>(R.id.stat_fav_num)?.text = "${repository.favoriteCount()}"
            view?.findViewById<TextView>(R.id.stat_badge_num)?.text =
                BadgeCalculator.unlockedCount(badges).toString()
        }
    }

    private fun showEditProfile() {
        // The callback reruns refreshStats so the nickname and bio on screen match what was just
        // saved.
        EditProfileBottomSheet.show(this) { refreshStats() }
    }

    private fun refreshLoginState() {
        // Guards against callbacks that arrive while the fragment is not attached, where getString
        // would throw.
        if (!isAdded) return
        val logged = UserPrefs.isLoggedIn()
        if (logged) {
            val phoneMask = UserPrefs.maskPhone(UserPrefs.getUserPhone())
            val nickname = UserPrefs.getNickname()
            // With nickname "abc" the header reads "账号 · abc · " followed by the masked phone; an
            // empty nickname drops the middle part, leaving "账号 · " plus the mask.
            val title = buildString {
                append("账号 · ")
                if (nickname.isNotEmpty()) {
                    append(nickname)
                    append(" · ")
                }
                append(phoneMask)
            }
            tvUserInfo.text = title
            tvLoginHint.text = getString(R.string.mine_logout)
            btnLogout.visibility = View.VISIBLE
        } else {
            tvUserInfo.text = "未登录也可使用记录与百科"
            tvLoginHint.text = getString(R.string.mine_login_now)
            btnLogout.visibility = View.GONE
        }
    }

    private fun goLogin() {
        // The outcome is handled by loginLauncher, which refreshes the header only on confirmed
        // success.
        loginLauncher.launch(Intent(requireContext(), LoginActivity::class.java))
    }

    /**
     * Cancel has a null listener, so it only dismisses the dialog and leaves the stored login
     * untouched.
     */
    private fun showLogoutConfirm() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.mine_logout_confirm_title)
            .setMessage(R.string.mine_logout_confirm_message)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                UserPrefs.clear()
                // After the stored user data is cleared, this switches the header to the
                // logged-out text and hides the logout button.
                refreshLoginState()
                Toast.makeText(requireContext(), R.string.mine_logout_done, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }
}
