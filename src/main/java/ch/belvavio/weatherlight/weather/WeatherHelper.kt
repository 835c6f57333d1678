/*
 * Maps an integer weather state to drawable ids for icons and to scaled background bitmaps. Each
 * icon has a normal and an ambient variant, chosen by a flag. Night icons cover states 1, 2 and 6
 * and defer to the day mapping for the rest, and that mapping falls back to the clear icon.
 * Backgrounds group several states onto one image pair, pick night or day, and are decoded through
 * the given BitmapResizer at its default scale.
 */
package ch.belvavio.weatherlight.weather

import android.graphics.Bitmap
import ch.belvavio.core.data.WeatherState
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.utility.BitmapResizer

object WeatherHelper {

    fun getNightIcon(weatherState: Int, ambient: Boolean): Int {
        // Only states 1, 2 and 6 have moon variants; state 2 gives the cloudy moon at night but
        // the cloudy sun by day.
        return when (weatherState) {
            1 -> if (ambient) R.drawable.icon_moon_clear_ambient else R.drawable.icon_moon_clear
            2 -> if (ambient) R.drawable.icon_moon_cloudy_ambient else R.drawable.icon_moon_cloudy
            6 -> if (ambient) R.drawable.icon_moon_rainy_ambient else R.drawable.icon_moon_rainy
            else -> getDayIcon(weatherState, ambient)
        }
    }

    fun getDayIcon(@WeatherState weatherState: Int, ambient: Boolean): Int {
        // State 1 has no case of its own, so it and any unmapped value get the clear icon.
        return when (weatherState) {
            2 -> if (ambient) R.drawable.icon_sun_cloudy_ambient else R.drawable.icon_sun_cloudy
            3 -> if (ambient) R.drawable.icon_cloudy_ambient else R.drawable.icon_cloudy
            4 -> if (ambient) R.drawable.icon_broken_clouds_ambient else R.drawable.icon_broken_clouds
            5 -> if (ambient) R.drawable.icon_stormy_ambient else R.drawable.icon_stormy
            6 -> if (ambient) R.drawable.icon_sun_drizzle_ambient else R.drawable.icon_sun_drizzle
            7 -> if (ambient) R.drawable.icon_rainy_ambient else R.drawable.icon_rainy
            8 -> if (ambient) R.drawable.icon_snowy_ambient else R.drawable.icon_snowy
            9 -> if (ambient) R.drawable.icon_foggy_ambient else R.drawable.icon_foggy
            else -> if (ambient) R.drawable.icon_clear_ambient else R.drawable.icon_clear
        }
    }

    fun getBackground(@WeatherState weatherState: Int, bitmapResizer: BitmapResizer, isNight: Boolean): Bitmap {
        // States 6, 7 and 9 share the rainy images and states 4 and 5 share the stormy ones, while
        // state 1 and any unknown value get the clear pair.
        return when (weatherState) {
            6,
            7,
            9 -> {
                bitmapResizer.getScaledBitmapFromRes(
                        if (isNight) R.drawable.bg_night_rainy else R.drawable.bg_day_rainy
                )
            }
            2, 3 -> {
                bitmapResizer.getScaledBitmapFromRes(
                        if (isNight) R.drawable.bg_night_cloudy else R.drawable.bg_day_cloudy
                )
            }
            4, 5 -> {
                bitmapResizer.getScaledBitmapFromRes(
                        if (isNight) R.drawable.bg_night_stormy else R.drawable.bg_day_stormy
                )
            }
            8 -> {
                bitmapResizer.getScaledBitmapFromRes(
                        if (isNight) R.drawable.bg_night_snowy else R.drawable.bg_day_snowy
                )
            }
            else -> {
                bitmapResizer.getScaledBitmapFromRes(
                        if (isNight) R.drawable.bg_night_clear else R.drawable.bg_day_clear
                )
            }
        }
    }
}
