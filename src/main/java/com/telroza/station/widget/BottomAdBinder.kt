package com.telroza.station.widget

import androidx.core.view.isVisible
import com.telroza.station.databinding.ItemHomeAdBinding
import com.telroza.station.model.HomeListItem

/** 将广告数据绑定到 item_home_ad.xml 根布局 */
fun ItemHomeAdBinding.bindAdInfo(ad: HomeListItem.AdInfo) {
    // A recycled row may have been closed before, so each bind shows it again.
    root.isVisible = true
    tvAdTitle.text = ad.title
    tvAdSubtitle.text = ad.subtitle
    tvAdDetail.text = buildString {
        // Null fields show as "--".
        append("应用名称：").append(ad.appName ?: "--")
        append(" | 应用版本：").append(ad.appVersion ?: "--")
        append(" | 应用大小：").append(ad.appSize ?: "--")
        append(" | 开发者：").append(ad.developer ?: "--")
        append(" | 权限详情>")
        append(" | 隐私协议 >")
        append(" | 功能介绍>")
    }
    // Closing only hides this root view until it is bound again.
    ivAdClose.setOnClickListener { root.isVisible = false }
}
