package ch.belvavio.weatherlight.config

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import ch.belvavio.weatherlight.R

/**
 * ConfigActivity uses TYPE_HEADER with bgColor 0 for the title and blank end rows; other rows
 * keep TYPE_ITEM.
 */
data class Config(
        @ColorRes val bgColor: Int = R.color.app_color_primary_light,
        @DrawableRes val imageId: Int = 0,
        @ColorRes val imageTint: Int = R.color.bg,
        val title: String,
        var subtitle: String? = null,
        val enabled: Boolean = true,
        internal val type: Int = TYPE_ITEM,
        val value: Int = -1,
        val id: Int = -1
)
