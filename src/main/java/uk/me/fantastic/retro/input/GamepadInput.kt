/*
 * Reads a mapped controller as an InputDevice, passing each stick through the deadzone filter, the
 * right stick with a far wider threshold.
 */
package uk.me.fantastic.retro.input

import uk.me.fantastic.retro.utils.Vec

class GamepadInput(val controller: MappedController) : InputDevice() {

    override fun getLeftStick(): Vec {
        val x = controller.LStickHorizontalAxis()
        val y = controller.LStickVerticalAxis()
        val (a, b) = filterDeadzone(0.15f, x, y)
        return Vec(a, b)
    }

    override fun getRightStick(): Vec {
        val x = controller.RStickHorizontalAxis()
        val y = controller.RStickVerticalAxis()
        // With 0.6, (0.5, -0.3) becomes (0, 0) while (0.7, 0.1) passes unchanged.
        val (a, b) = filterDeadzone(0.6f, x, y)
        return Vec(a, b)
    }

    override val a: Boolean
        get() = controller.a()

    override val fire: Boolean
        get() {
            // Any face button, bumper or trigger counts as fire.
            return controller.a() || controller.b() || controller.x() || controller.y() || controller.lBumper() || controller.rBumper() || controller.lTrigger() || controller.rTrigger()
        }
}
