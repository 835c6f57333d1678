package ch.belvavio.core.data

import androidx.annotation.IntDef

/**
 * 12 or 24 hours.
 */
@IntDef(12, 24)
@Retention(AnnotationRetention.SOURCE)
annotation class TimeFormat
