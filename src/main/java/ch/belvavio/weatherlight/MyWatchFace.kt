package ch.belvavio.weatherlight

/**
 * Message code for time updates; it is the only code this file declares.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * Update rate in milliseconds for interactive mode.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000
