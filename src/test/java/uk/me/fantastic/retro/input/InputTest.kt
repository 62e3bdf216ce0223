/*
 * Tests how the keyboard and mouse, and a gamepad, become sticks and buttons. WASD give the left
 * stick with up negative; the mouse gives a right stick aimed from the player and led by the
 * player's velocity, with arrow keys overriding it; fire and a come from the mouse and keys or
 * from pad buttons. Each case swaps in a fresh mocked Input through Headless.keys, and devices
 * built earlier read whatever Input is current, so the same device sees the new keys.
 */
package uk.me.fantastic.retro.input

import com.badlogic.gdx.Input.Buttons
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.controllers.Controller
import com.badlogic.gdx.controllers.ControllerMapping
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import uk.me.fantastic.retro.Headless
import uk.me.fantastic.retro.games.SimpleGameFactory
import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.unigame.UniGame
import uk.me.fantastic.retro.utils.Vec

class InputTest {
    /**
     * Compares with a 0.01 tolerance, since these values come from normalising.
     */
    private fun assertVec(x: Float, y: Float, v: Vec) {
        assertEquals(x, v.x, 0.01f)
        assertEquals(y, v.y, 0.01f)
    }

    @Test
    fun `WASD give the left stick, D over A and S over W, up negative`() {
        // With opposing keys both held, D wins over A and S over W.
        Headless.keys(Keys.A, Keys.D, Keys.W, Keys.S)
        val input = KeyboardMouseInput(GameSession(SimpleGameFactory("UniGame", UniGame::class.java)))
        // S gives +1 in y, because the stick's up is negative.
        assertEquals(Vec(1f, 1f), input.getLeftStick())
        Headless.keys(Keys.A, Keys.W)
        // A and W alone give (-1, -1).
        assertEquals(Vec(-1f, -1f), input.getLeftStick())
    }

    @Test
    fun `the mouse aims from the player led by its velocity, arrow keys override, no game gives no aim`() {
        val session = Headless.session()
        val input = session.devices.single() as KeyboardMouseInput
        val game = session.getGame() as UniGame
        // A fresh mocked Input, so the mouse position can be stubbed on it.
        val mouse = Headless.keys()
        // With a 320 x 240 screen matching the map, screen (260, 120) becomes map (260, 120), 100
        // right of the player at (160, 120), so the aim is (1, 0).
        `when`(mouse.x).thenReturn(260)
        `when`(mouse.y).thenReturn(120)
        assertVec(1f, 0f, input.getRightStick())

        // distance 100 at bullet speed 240 leads the player 20 up: aim at (100, -20) in game space
        game.mapper.velocityMapper.get(input.entity).y = 48f
        // The stick flips y, so game (100, -20), about 101.98 long, becomes (0.981, 0.196).
        assertVec(0.981f, 0.196f, input.getRightStick())

        Headless.keys(Keys.UP, Keys.LEFT)
        // Arrow keys win over the mouse and give whole values, with the same up-negative sign as
        // WASD.
        assertEquals(Vec(-1f, -1f), input.getRightStick())

        Headless.keys()
        // A session that was never shown has no game, so there is no player to aim from.
        val notShown = KeyboardMouseInput(GameSession(SimpleGameFactory("UniGame", UniGame::class.java)))
        assertEquals(Vec(0f, 0f), notShown.getRightStick())
    }

    @Test
    fun `fire on the left button, space or enter, a on space`() {
        // The left mouse button fires but is not a.
        `when`(Headless.keys().isButtonPressed(Buttons.LEFT)).thenReturn(true)
        val input = KeyboardMouseInput(GameSession(SimpleGameFactory("UniGame", UniGame::class.java)))
        assertTrue(input.fire && !input.a)
        // Enter fires only; space, below, fires and also counts as a.
        Headless.keys(Keys.ENTER)
        assertTrue(input.fire && !input.a)
        Headless.keys(Keys.SPACE)
        assertTrue(input.fire && input.a)
        Headless.keys()
        assertFalse(input.fire || input.a)
    }

    @Test
    fun `a gamepad reads its mapping with dead zones, fires on any button and a on A`() {
        // Distinct codes for every axis and button, so each stub below answers only its own input.
        val mapping = object : ControllerMapping(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19) {}
        val controller = mock(Controller::class.java)
        `when`(controller.mapping).thenReturn(mapping)
        val pad = GamepadInput(MappedController(controller))

        // Both sticks sit inside their dead zones here, so each reads zero.
        `when`(controller.getAxis(mapping.axisLeftX)).thenReturn(0.1f)
        `when`(controller.getAxis(mapping.axisLeftY)).thenReturn(-0.1f)
        `when`(controller.getAxis(mapping.axisRightX)).thenReturn(0.5f)
        `when`(controller.getAxis(mapping.axisRightY)).thenReturn(-0.5f)
        assertEquals(Vec(0f, 0f), pad.getLeftStick())
        assertEquals(Vec(0f, 0f), pad.getRightStick())

        // x stays 0.1, which read zero before, so the dead zone weighs both axes together; past it
        // the raw values come through unscaled.
        `when`(controller.getAxis(mapping.axisLeftY)).thenReturn(-0.2f)
        `when`(controller.getAxis(mapping.axisRightX)).thenReturn(0.7f)
        assertEquals(Vec(0.1f, -0.2f), pad.getLeftStick())
        assertEquals(Vec(0.7f, -0.5f), pad.getRightStick())

        // Nothing stubbed yet, so the mock's getButton gives false.
        assertFalse(pad.fire || pad.a)
        // R2 fires without being a; a comes only from button A.
        `when`(controller.getButton(mapping.buttonR2)).thenReturn(true)
        assertTrue(pad.fire && !pad.a)
        `when`(controller.getButton(mapping.buttonA)).thenReturn(true)
        assertTrue(pad.a)
    }
}
