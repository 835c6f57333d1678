/*
 * Picks a random float from the smaller bound up to, but not including, the larger; argument order
 * does not matter.
 */
package ch.belvavio.weatherlight.utility

import kotlin.random.Random

object Helper {

    fun getRandomFloatInRange(min: Float, max: Float) : Float {
        val minimum = if(min < max) min else max
        val maximum = if(min < max) max else min
        return Random.nextFloat() * (maximum - minimum) + minimum
    }
}
