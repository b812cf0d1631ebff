/*
 * Binds data to shared tab views: a background image, a banner card and an empty-state guide card.
 * Each method finds views by fixed ids under the given root and sets them. It keeps no state, so
 * each call overwrites what it sets. Most lookups use ?. and skip views the layout lacks. The chip
 * group and the two action buttons in setupEmptyState are looked up without it, so that layout
 * must contain them.
 */
package com.example.androidemptyproject.ui.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.example.androidemptyproject.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * Tab 的视觉组件绑定工具。
 * 所有方法只做"数据 -> View"赋值，不持有自身状态。
 */
object TabVisuals {

    /** 给 fragment 根布局绑定装饰背景图。 */
    fun bindBackground(root: View, @DrawableRes bgRes: Int) {
        // If the root has no tab_bg view, nothing happens.
        root.findViewById<ImageView>(R.id.tab_bg)?.setImageResource(bgRes)
    }

    /**
     * 绑定顶部 Banner 卡片。
     * @param hero true 时使用更大的 hero 高度。
     */
    fun bindBanner(
        bannerRoot: View,
        @DrawableRes imageRes: Int,
        title: CharSequence,
        subtitle: CharSequence,
        hero: Boolean = false,
    ) {
        // When there is no tab_banner_card child, the root itself is treated as the card and gets
        // resized.
        val card: View = bannerRoot.findViewById<MaterialCardView>(R.id.tab_banner_card) ?: bannerRoot
        // Height is only changed when hero is true. A later call with hero false does not restore
        // the old height.
        if (hero) {
            val h = bannerRoot.resources.getDimensionPixelSize(R.dimen.tab_banner_height_hero)
            // Reassigning the mutated params, instead of only editing them, makes the view lay out
            // again at the new height.
            card.layoutParams = card.layoutParams.apply { height = h }
        }
        bannerRoot.findViewById<ImageView>(R.id.banner_image)?.setImageResource(imageRes)
        bannerRoot.findViewById<TextView>(R.id.banner_title)?.text = title
        bannerRoot.findViewById<TextView>(R.id.banner_subtitle)?.text = subtitle
    }

    fun bindBanner(
        bannerRoot: View,
        @DrawableRes imageRes: Int,
        @StringRes titleRes: Int,
        @StringRes subtitleRes: Int,
        hero: Boolean = false,
    ) {
        // Resolves both string resources through the banner's context, then delegates to the
        // CharSequence overload.
        bindBanner(
            bannerRoot, imageRes,
            bannerRoot.context.getString(titleRes),
            bannerRoot.context.getString(subtitleRes),
            hero = hero,
        )
    }

    /**
     * 填充空状态引导卡：插画 + 标题 + 文案 + 引导按钮 + 流程标签。
     * @param chipLabels 流程标签，用 ChipGroup 展示。
     */
    fun setupEmptyState(
        root: View,
        @DrawableRes illustrationRes: Int,
        title: String,
        message: String,
        chipLabels: List<String>,
        primaryText: String? = null,
        secondaryText: String? = null,
        onPrimary: (() -> Unit)? = null,
        onSecondary: (() -> Unit)? = null,
    ) {
        root.findViewById<ImageView>(R.id.empty_illustration)?.setImageResource(illustrationRes)
        root.findViewById<TextView>(R.id.empty_title)?.text = title
        root.findViewById<TextView>(R.id.empty_message)?.text = message

        val group = root.findViewById<ChipGroup>(R.id.empty_chips)
        // Clearing first keeps repeated calls from stacking duplicate chips. An empty chipLabels
        // leaves the group empty.
        group.removeAllViews()
        chipLabels.forEach { label ->
            group.addView(
                Chip(root.context).apply {
                    text = label
                    // The chips are display-only step labels, not toggles or buttons.
                    isClickable = false
                    isCheckable = false
                    chipBackgroundColor = ContextCompat.getColorStateList(root.context, R.color.card_background)
                    setTextColor(ContextCompat.getColor(root.context, R.color.text_primary))
                }
            )
        }

        // The button is shown only when primaryText is non-null. If onPrimary is null, a click
        // does nothing. If primaryText is null, the button is hidden even when onPrimary is given.
        root.findViewById<TextView>(R.id.empty_primary).apply {
            if (primaryText != null) {
                visibility = View.VISIBLE
                text = primaryText
                setOnClickListener { onPrimary?.invoke() }
            } else {
                visibility = View.GONE
            }
        }
        // The secondary button follows the same rule, using secondaryText and onSecondary.
        root.findViewById<TextView>(R.id.empty_secondary).apply {
            if (secondaryText != null) {
                visibility = View.VISIBLE
                text = secondaryText
                setOnClickListener { onSecondary?.invoke() }
            } else {
                visibility = View.GONE
            }
        }
    }
}
