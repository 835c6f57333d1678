package ch.belvavio.core.data

import androidx.annotation.IntDef

/**
 * 70 Fahrenheit, 71 Celsius.
 */
@IntDef(70, 71)
@Retention(AnnotationRetention.SOURCE)
annotation class WeatherUnit
