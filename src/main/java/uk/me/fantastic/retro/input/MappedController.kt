/*
 * Each method looks up the controller's current mapping and reads the raw axis value or button
 * state behind that code, so callers never handle mapping codes.
 */
package uk.me.fantastic.retro.input

import com.badlogic.gdx.controllers.Controller

/**
 * Reads a gdx-controllers Controller through its mapping, so every pad names its sticks and
 * buttons alike.
 */
class MappedController(val controller: Controller) {
    /**
     * A getter, so the mapping is fetched from the controller on every read rather than held.
     */
    private val mapping get() = controller.mapping

    /**
     * Axis values come straight from the controller, with no dead zone applied here.
     */
    fun LStickHorizontalAxis() = controller.getAxis(mapping.axisLeftX)
    fun LStickVerticalAxis() = controller.getAxis(mapping.axisLeftY)
    fun RStickHorizontalAxis() = controller.getAxis(mapping.axisRightX)
    fun RStickVerticalAxis() = controller.getAxis(mapping.axisRightY)

    fun a() = controller.getButton(mapping.buttonA)
    fun b() = controller.getButton(mapping.buttonB)
    fun x() = controller.getButton(mapping.buttonX)
    fun y() = controller.getButton(mapping.buttonY)
    fun lBumper() = controller.getButton(mapping.buttonL1)
    fun rBumper() = controller.getButton(mapping.buttonR1)
    /**
     * The triggers are read as buttons, so they give only pressed or not.
     */
    fun lTrigger() = controller.getButton(mapping.buttonL2)
    fun rTrigger() = controller.getButton(mapping.buttonR2)
}
