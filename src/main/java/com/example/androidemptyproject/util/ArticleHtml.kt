/*
 * Adds line breaks around h3 headings, paragraphs, lists and list items, then parses the result in
 * compact mode into styled text for display.
 */
package com.example.androidemptyproject.util

import androidx.core.text.HtmlCompat

/**
 * 在标题、段落、列表前后补换行，再转成可显示的 Spanned 文本。
 */
object ArticleHtml {
    fun toSpanned(html: String): CharSequence {
        var normalized = html
        // Each pattern matches only a bare tag, case-insensitively, so a tag with attributes such
        // as <p class="x"> gets no extra break.
        normalized = normalized.replace(Regex("</h3>", RegexOption.IGNORE_CASE), "</h3><br/><br/>")
        normalized = normalized.replace(Regex("<h3>", RegexOption.IGNORE_CASE), "<br/><h3>")
        normalized = normalized.replace(Regex("</p>", RegexOption.IGNORE_CASE), "</p><br/>")
        normalized = normalized.replace(Regex("<ul>", RegexOption.IGNORE_CASE), "<br/><ul>")
        normalized = normalized.replace(Regex("</ul>", RegexOption.IGNORE_CASE), "</ul><br/>")
        normalized = normalized.replace(Regex("<li>", RegexOption.IGNORE_CASE), "<br/><li>")
        // Compact mode puts only single line breaks between blocks, so the added <br/> tags supply
        // the extra spacing.
        return HtmlCompat.fromHtml(normalized, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
