package ch.belvavio.core.data

import androidx.annotation.IntDef

/**
 * 1 and 2 OpenWeatherMap, 3 the test provider.
 */
@IntDef(1, 2, 3)
@Retention(AnnotationRetention.SOURCE)
annotation class WeatherProviderApi
