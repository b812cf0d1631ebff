/*
 * Builds the almanac home tab. It first loads solar-term, encyclopedia and quiz data from the
 * context, then fills in a card for the current term, a chip row of all terms, previous and next
 * term cards, up to three linked articles and today's quiz prompt. displayTerm is set once in
 * onViewCreated and is read later by the neighbor card click handlers. Journal statistics are read
 * in a coroutine after the view is created and again on every resume, so the numbers update when
 * the user comes back from other screens.
 */
package com.example.androidemptyproject.ui.main

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.encyclopedia.QuizRepository
import com.example.androidemptyproject.ui.journal.QuizActivity
import com.example.androidemptyproject.ui.school.SolarTermDetailActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.SolarTerm
import com.example.androidemptyproject.util.SolarTermUtil
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class AlmanacFragment : Fragment() {

    /**
     * Assigned in onViewCreated before the prev/next card listeners are attached, so those
     * listeners always see a value; reading it before that assignment throws.
     */
    private lateinit var displayTerm: SolarTerm

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_almanac, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TabVisuals.bindBackground(view, R.drawable.bg_tab_home)
        val banner = view.findViewById<View>(R.id.tab_banner)
        TabVisuals.bindBanner(
            banner,
            R.drawable.img_tab_promo_home,
            R.string.banner_almanac_title,
            R.string.banner_almanac_sub,
        )

        val ctx = requireContext()
        // The three loads run before the bind calls below, which read term, article and quiz data
        // through these same objects.
        SolarTermUtil.load(ctx)
        EncyclopediaRepository.load(ctx)
        QuizRepository.load(ctx)

        // The term is picked once per view creation and stays fixed while this view is alive.
        displayTerm = SolarTermUtil.currentTerm()
        bindTermCard(view, displayTerm)
        bindTermChips(view)
        bindNeighbors(view, displayTerm)
        bindArticles(view, displayTerm)
        bindQuiz(view)

        // The safe cast makes each shortcut do nothing when the host activity is not a
        // MainActivity.
        view.findViewById<TextView>(R.id.shortcut_species).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_category)
        }
        view.findViewById<TextView>(R.id.shortcut_school).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_center)
        }
        view.findViewById<TextView>(R.id.shortcut_spot).setOnClickListener {
            (activity as? MainActivity)?.switchToTab(R.id.tab_discover)
        }
        view.findViewById<TextView>(R.id.shortcut_quiz).setOnClickListener {
            startActivity(Intent(ctx, QuizActivity::class.java))
        }
        view.findViewById<View>(R.id.card_prev_term).setOnClickListener {
            // Neighbors are worked out again on click from displayTerm: first is the previous term
            // and second is the next, the same pairing that bindNeighbors shows.
            val prev = SolarTermUtil.neighborTerms(displayTerm).first
            startActivity(SolarTermDetailActivity.intent(ctx, prev.id))
        }
        view.findViewById<View>(R.id.card_next_term).setOnClickListener {
            val next = SolarTermUtil.neighborTerms(displayTerm).second
            startActivity(SolarTermDetailActivity.intent(ctx, next.id))
        }

        refreshJournal(view)
    }

    override fun onResume() {
        super.onResume()
        // view is null when no view exists, and the let skips the refresh in that case.
        view?.let { refreshJournal(it) }
    }

    private fun bindTermCard(root: View, term: SolarTerm) {
        root.findViewById<TextView>(R.id.term_name).text = term.name
        // The meta line joins the date label and the moon-phase label with a middle dot.
        root.findViewById<TextView>(R.id.term_meta).text =
            "${term.dateLabel()} · 月相 ${SolarTermUtil.moonPhaseLabel()}"
        root.findViewById<TextView>(R.id.term_intro).text =
            term.intro.ifBlank { term.tip }
        // Each blank field falls back to other text. A blank intro or bait hint shows the tip
        // instead, and a blank fishing guide becomes a generated sentence that names the term's
        // layer.
        root.findViewById<TextView>(R.id.term_fishing).text =
            term.fishingGuide.ifBlank { "留意 ${term.layer}，结合当日气压与风向微调钓位。" }
        root.findViewById<TextView>(R.id.term_bait).text =
            term.baitHint.ifBlank { term.tip }
        root.findViewById<Chip>(R.id.chip_fish).text = "宜钓 ${term.fish}"
        root.findViewById<Chip>(R.id.chip_layer).text = "钓层 ${term.layer}"
        val avoidView = root.findViewById<TextView>(R.id.term_avoid)
        // GONE, rather than INVISIBLE, means a blank warning takes up no space in the layout.
        if (term.avoid.isNotBlank()) {
            avoidView.visibility = View.VISIBLE
            avoidView.text = "注意：${term.avoid}"
        } else {
            avoidView.visibility = View.GONE
        }
        root.findViewById<TextView>(R.id.btn_term_detail).setOnClickListener {
            startActivity(SolarTermDetailActivity.intent(requireContext(), term.id))
        }
    }

    private fun bindTermChips(root: View) {
        val group = root.findViewById<ChipGroup>(R.id.term_chips)
        // Existing chips are cleared first so that binding again does not add the row twice.
        group.removeAllViews()
        val ctx = requireContext()
        // Each term id is compared with the current id. The matching chip gets the brand color
        // with white text, and every other chip gets the card background with dark text.
        val currentId = SolarTermUtil.currentTerm().id
        SolarTermUtil.allTerms().forEach { term ->
            val chip = Chip(ctx).apply {
                text = term.name
                isCheckable = false
                isChecked = term.id == currentId
                chipBackgroundColor = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        ctx,
                        if (term.id == currentId) R.color.brand_primary else R.color.card_background,
                    )
                )
                setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        if (term.id == currentId) R.color.white else R.color.text_dark,
                    )
                )
                setOnClickListener {
                    startActivity(SolarTermDetailActivity.intent(ctx, term.id))
                }
            }
            group.addView(chip)
        }
    }

    private fun bindNeighbors(root: View, term: SolarTerm) {
        val (prev, next) = SolarTermUtil.neighborTerms(term)
        root.findViewById<TextView>(R.id.prev_term_name).text = prev.name
        root.findViewById<TextView>(R.id.prev_term_tip).text = prev.tip
        root.findViewById<TextView>(R.id.next_term_name).text = next.name
        root.findViewById<TextView>(R.id.next_term_tip).text = next.tip
    }

    private fun bindArticles(root: View, term: SolarTerm) {
        val container = root.findViewById<LinearLayout>(R.id.articles_container)
        container.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        // At most three ids are used, and ids that byId cannot resolve are skipped. For example,
        // ids a, b, c, d with b missing show only a and c.
        val articleIds = term.articleIds.take(3)
        articleIds.forEach { id ->
            val article = EncyclopediaRepository.byId(id) ?: return@forEach
            val itemView = inflater.inflate(R.layout.item_almanac_article, container, false)
            itemView.findViewById<TextView>(R.id.title).text = article.title
            itemView.findViewById<TextView>(R.id.summary).text = article.summary
            itemView.setOnClickListener {
                startActivity(ArticleDetailActivity.intent(requireContext(), article.id))
            }
            container.addView(itemView)
        }
        // When no article was added, because the list was empty or every id was missing, a gray
        // placeholder line is shown so the section is not blank.
        if (container.childCount == 0) {
            val empty = TextView(requireContext()).apply {
                text = "加载百科后即可看到推荐文章"
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
                textSize = 13f
            }
            container.addView(empty)
        }
    }

    private fun bindQuiz(root: View) {
        val q = QuizRepository.questionForToday()
        root.findViewById<TextView>(R.id.quiz_preview).text = q.prompt
        root.findViewById<TextView>(R.id.btn_quiz).setOnClickListener {
            startActivity(Intent(requireContext(), QuizActivity::class.java))
        }
    }

    private fun refreshJournal(root: View) {
        // The work runs on the fragment's lifecycleScope, so the coroutine is cancelled when that
        // lifecycle is destroyed. It writes into the root passed in.
        lifecycleScope.launch {
            val ctx = requireContext()
            val repo = ctx.journalRepository()
            val summary = repo.summary()
            // The read count is the number of rows returned by the read-progress DAO.
            val readCount = repo.readProgressDao().getAll().size
            // Counts the trips from getTrips(false) whose status is exactly the string "planned".
            val planned = repo.getTrips(false).count { it.status == "planned" }
            root.findViewById<TextView>(R.id.stat_trips).text = "${summary.endedTrips}"
            root.findViewById<TextView>(R.id.stat_reads).text = "$readCount"
            root.findViewById<TextView>(R.id.stat_plans).text = "$planned"

            // Takes the first matching element in whatever order the repository returns.
            val latestPlan = repo.getTrips(false).firstOrNull { it.status == "planned" }
            val latestDone = repo.getTrips(true).firstOrNull()
            // A planned trip takes priority over a finished one: if both exist, the plan line is
            // shown. If neither exists, a prompt to add a record is shown. A blank spot name
            // becomes 未命名.
            val line = when {
                latestPlan != null -> {
                    val name = latestPlan.spotNameSnapshot.ifBlank { "未命名" }
                    // Uses the pattern M月d日 in the default time zone, so a date of 5 March prints
                    // as 3月5日.
                    val fmt = SimpleDateFormat("M月d日", Locale.CHINA).format(Date(latestPlan.dateMillis))
                    "最近计划：$name · $fmt"
                }
                latestDone != null -> {
                    val name = latestDone.spotNameSnapshot.ifBlank { "未命名" }
                    val fmt = SimpleDateFormat("M月d日", Locale.CHINA).format(Date(latestDone.dateMillis))
                    "上次出钓：$name · $fmt"
                }
                else -> "记一笔出钓或创建计划，渔历会在这里汇总"
            }
            root.findViewById<TextView>(R.id.journal_line).text = line
        }
    }
}
