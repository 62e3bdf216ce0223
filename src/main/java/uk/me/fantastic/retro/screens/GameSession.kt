/*
 * Each frame, render runs the game's logic step, clears the screen to black, then draws, so
 * drawing sees the state after this frame's step. show creates the game from the factory, and
 * until then render and resize do nothing. resize refits the game's viewport and centres its
 * camera.
 */
package uk.me.fantastic.retro.screens

import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.controllers.Controllers
import com.badlogic.gdx.utils.ScreenUtils
import uk.me.fantastic.retro.games.AbstractGameFactory
import uk.me.fantastic.retro.games.Game
import uk.me.fantastic.retro.input.GamepadInput
import uk.me.fantastic.retro.input.InputDevice
import uk.me.fantastic.retro.input.KeyboardMouseInput
import uk.me.fantastic.retro.input.MappedController

/** Runs the game its factory creates, for the keyboard and mouse and each connected controller. */
class GameSession(val factory: AbstractGameFactory) : ScreenAdapter() {
    /**
     * Built once with the session: the keyboard and mouse come first, and controllers connected
     * later get no device.
     */
    val devices: List<InputDevice> = listOf(KeyboardMouseInput(this)) +
            Controllers.getControllers().map { GamepadInput(MappedController(it)) }

    private var game: Game? = null

    fun getGame(): Game? = game

    override fun show() {
        // Each call builds a fresh game and drops the old one.
        game = factory.create(this)
    }

    override fun render(delta: Float) {
        game?.doLogic(delta)
        ScreenUtils.clear(0f, 0f, 0f, 1f)
        game?.doDraw()
    }

    override fun resize(width: Int, height: Int) {
        game?.spriteRenderer?.viewport?.update(width, height, true)
    }
}
