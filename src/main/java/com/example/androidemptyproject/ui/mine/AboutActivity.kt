/*
 * Shows a static About screen. The toolbar's navigation button closes it. The version label is
 * read from the installed package, and the intro, feature list and compliance notice are fixed
 * text.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // versionName can be null, and orEmpty turns that into "". In that case the label shows
        // only its prefix with no number.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        findViewById<TextView>(R.id.about_version).text = "版本 $versionName"
        findViewById<TextView>(R.id.about_intro).text =
            "识饵垂钓面向喜欢系统学习与记录的钓友：以二十四节气渔历把握季节节奏，" +
                "用鱼种图鉴与钓鱼学堂啃透百科，在钓点与计划中安排每一次出行，" +
                "并用渔记与调漂笔记沉淀经验。"
        // Each feature is ended by "\n", so the TextView shows one feature per line.
        findViewById<TextView>(R.id.about_features).text =
            "· 节气渔历：当前节气作钓建议、月相提示与百科推荐\n" +
            "· 鱼种图鉴：按对象鱼筛选百科条目，收藏常看\n" +
            "· 钓鱼学堂：分类学习路径与进度\n" +
            "· 钓点计划：收藏钓点、创建出钓计划\n" +
            "· 我的渔记：行程、鱼获与统计\n" +
            "· 调漂笔记：记录目数与配置，场场可查"
        // The notice ends with a blank line and then a feedback contact line.
        findViewById<TextView>(R.id.about_compliance).text =
            "百科与节气文案仅供钓鱼技术学习与出行参考，不构成任何法律意见。" +
                "请遵守《中华人民共和国渔业法》及当地禁渔区、禁渔期规定，保护水生生物资源。\n\n" +
                "问题反馈：feedback@mail.example"
    }
}
