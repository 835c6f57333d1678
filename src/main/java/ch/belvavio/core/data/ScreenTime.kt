package ch.belvavio.core.data

import androidx.annotation.IntDef

/**
 * Seconds the screen stays on.
 */
@IntDef(5, 10, 15, 20, 30, 60)
@Retention(AnnotationRetention.SOURCE)
annotation class ScreenTime
