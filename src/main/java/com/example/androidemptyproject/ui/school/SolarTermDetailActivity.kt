/*
 * Shows the detail screen for one solar term. onCreate reads the term id from the launching intent
 * and calls the two load methods before any lookup. It then fills the toolbar and text views from
 * the chosen term. Last, it inflates one clickable row for each related article it can find.
 * Callers should start the screen with intent(ctx, id) so the extra key matches the one onCreate
 * reads.
 */
package com.example.androidemptyproject.ui.school

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.SolarTermUtil
import com.google.android.material.appbar.MaterialToolbar

/** 二十四节气详情：氛围散文、钓鱼指导、贴士、闲钓百科、注意事项。 */
class SolarTermDetailActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_ID = "term_id"
        /**
         * Puts the id under EXTRA_ID, the same key onCreate reads back.
         */
        fun intent(ctx: Context, id: String): Intent =
            Intent(ctx, SolarTermDetailActivity::class.java).putExtra(EXTRA_ID, id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_solar_term_detail)

        // A missing extra becomes an empty string, so id is never null when passed to termById.
        val id = intent.getStringExtra(EXTRA_ID) ?: ""
        SolarTermUtil.load(this)
        EncyclopediaRepository.load(this)

        // If termById finds no match, the current term is shown instead of failing.
        val term = SolarTermUtil.termById(id) ?: SolarTermUtil.currentTerm()

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = term.name
        toolbar.setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.detail_meta).text =
            "${term.dateLabel()} · 月相 ${SolarTermUtil.moonPhaseLabel()}"
        // 氛围散文优先；intro 为空时回退到 tip，保证不空白
        findViewById<TextView>(R.id.detail_intro).text =
            term.intro.ifBlank { term.tip }
        findViewById<TextView>(R.id.detail_tip).text = term.tip
        findViewById<TextView>(R.id.detail_fishing).text = term.fishingGuide
        findViewById<TextView>(R.id.detail_bait).text = term.baitHint
        findViewById<TextView>(R.id.detail_fish_layer).text =
            "宜钓 ${term.fish} · 建议钓层 ${term.layer}"

        val avoidView = findViewById<TextView>(R.id.detail_avoid)
        // A blank avoid hides the row, so no bare "注意事项：" label appears.
        if (term.avoid.isNotBlank()) {
            avoidView.visibility = View.VISIBLE
            avoidView.text = "注意事项：${term.avoid}"
        } else {
            avoidView.visibility = View.GONE
        }

        val container = findViewById<LinearLayout>(R.id.articles_container)
        val inflater = LayoutInflater.from(this)
        // Rows follow the order of articleIds. An id with no match in EncyclopediaRepository is
        // skipped, so there may be fewer rows than ids.
        term.articleIds.forEach { aid ->
            val article = EncyclopediaRepository.byId(aid) ?: return@forEach
            // Passing attachToRoot false lets the container's layout params apply, and the view is
            // added explicitly at the end of the loop.
            val itemView = inflater.inflate(R.layout.item_almanac_article, container, false)
            itemView.findViewById<TextView>(R.id.title).text = article.title
            itemView.findViewById<TextView>(R.id.summary).text = article.summary
            itemView.setOnClickListener {
                startActivity(ArticleDetailActivity.intent(this, article.id))
            }
            container.addView(itemView)
        }
    }
}
