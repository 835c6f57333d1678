package ch.belvavio.core.data

import androidx.annotation.IntDef

/**
 * 1 clear, 2 sun and clouds, 3 cloudy, 4 broken clouds, 5 storm, 6 drizzle, 7 rain, 8 snow, 9 fog.
 */
@IntDef(1, 2, 3, 4, 5, 6, 7, 8, 9)
@Retention(AnnotationRetention.SOURCE)
annotation class WeatherState
