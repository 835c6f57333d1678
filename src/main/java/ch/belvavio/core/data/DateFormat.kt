package ch.belvavio.core.data

import androidx.annotation.StringDef

/**
 * Date patterns for the face.
 */
@StringDef("dd.MM.yy", "MM.dd.yy")
@Retention(AnnotationRetention.SOURCE)
annotation class DateFormat
