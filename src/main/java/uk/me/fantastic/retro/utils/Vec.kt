/*
 * A 2D value such as a stick reading; normVector scales it to length one, (3, 4) to (0.6, 0.8).
 */
package uk.me.fantastic.retro.utils

import uk.me.fantastic.retro.normVector

data class Vec(val x: Float, val y: Float) {
    fun xy(): Pair<Float, Float> = Pair(x, y)

    fun normVector(): Vec {
        val (a, b) = xy().normVector()
        return Vec(a, b)
    }
}
