/*
 * Example: rate 30 is true when the draw from 0 to 99 lands in 0..29.
 */
package utils

import kotlin.random.Random

object RateUtil {
    /** True with a probability of [rate] percent: 0 or less never, 100 or more always. */
    fun calculation(rate: Int): Boolean = Random.nextInt(100) < rate
}
