/*
 * Mutable top-level values shared across the package, starting at neutral defaults.
 */
package ch.belvavio.weatherlight.utility

var batteryPercentage = 0

var centerX = 1F

var centerY = 1F

var scaleFactor = 1F
