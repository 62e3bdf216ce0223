/*
 * Common interface for player input sources, with a deadzone helper for analogue axes.
 */
package uk.me.fantastic.retro.input

import uk.me.fantastic.retro.utils.Vec

abstract class InputDevice {
    var entity = -1

    abstract fun getLeftStick(): Vec

    abstract fun getRightStick(): Vec

    abstract val a: Boolean

    abstract val fire: Boolean

    /** Zeroes both axes when the stick lies entirely within the deadzone. */
    internal fun filterDeadzone(deadzone: Float, axisX: Float, axisY: Float): Pair<Float, Float> =
            if (axisX < deadzone && axisX > -deadzone && axisY < deadzone && axisY > -deadzone)
                /**
                 * Both axes must lie inside, so with 0.15, (0.1, -0.1) is zeroed but (0.2, 0.05)
                 * keeps its 0.05 too.
                 */
                0f to 0f
            else
                axisX to axisY
}
