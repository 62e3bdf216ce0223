/*
 * Turns keyboard and mouse state into stick vectors and button flags. Movement reads WASD; aiming
 * uses the arrow keys when any is held, otherwise aims from the player's predicted position at the
 * mouse, which needs a UniGame and an entity id set.
 */
package uk.me.fantastic.retro.input

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.math.Vector3

import uk.me.fantastic.retro.Prefs
import uk.me.fantastic.retro.pressed
import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.unigame.UniGame
import uk.me.fantastic.retro.utils.Vec

class KeyboardMouseInput(val session: GameSession) : InputDevice() {
    override val fire: Boolean
        get() = Gdx.input.isButtonPressed(Input.Buttons.LEFT) || Gdx.input.isKeyPressed(Input.Keys.SPACE) || Gdx.input.isKeyPressed(
                Input.Keys.ENTER)

    /**
     * Checks run in order, so D overrides A and S overrides W when both are held; up is -1.
     */
    override fun getLeftStick(): Vec {
        var x = 0f
        var y = 0f

        if (Gdx.input.isKeyPressed(Input.Keys.A)) {
            x = -1f
        }
        if (Gdx.input.isKeyPressed(Input.Keys.D)) {
            x = 1f
        }
        if (Gdx.input.isKeyPressed(Input.Keys.W)) {
            y = -1f
        }
        if (Gdx.input.isKeyPressed(Input.Keys.S)) {
            y = 1f
        }

        return Vec(x, y)
    }

    override val a: Boolean
        get() = Gdx.input.isKeyPressed(Input.Keys.SPACE)

    override fun getRightStick(): Vec {
        if (pressed(Input.Keys.UP) || pressed(Input.Keys.DOWN) || pressed(Input.Keys.LEFT) || pressed(
                        Input.Keys.RIGHT)) {
            return keyboardAsRightStick()
        } else {
            val bulletV = Prefs.NumPref.BULLET_SPEED.num
            val game = session.getGame()
            val target = getMouse()
            // No mouse position, or a game other than UniGame, gives a zero vector, meaning no
            // aim.
            if (target != null && game is UniGame) {
                val source = game.mapper.positionMapper.get(entity)
                val playerVelocity = game.mapper.velocityMapper.get(entity)

                // aim ahead of the mouse to allow for the player's own movement while the bullet travels
                val distance = source.distanceTo(target)
                // Example: player at (0,0) moving (0,50), mouse at (100,0), bullet speed 200: time
                // 0.5, predicted (0,25), offset (100,-25), returned as the unit vector of
                // (100,25).
                val time = distance / bulletV

                val pX = source.x + playerVelocity.x * time
                val pY = source.y + playerVelocity.y * time

                val x = target.x - pX
                val y = target.y - pY


                return Vec(x, -y).normVector()
            } else {
                return Vec(0f, 0f)
            }
        }
    }

    /**
     * Same ordering as the left stick: RIGHT overrides LEFT and DOWN overrides UP.
     */
    private fun keyboardAsRightStick(): Vec {
        var x = 0f
        var y = 0f

        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            x = -1f
        }
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            x = 1f
        }
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            y = -1f
        }
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            y = 1f
        }

        return Vec(x, y)
    }

    fun getMouse(): Vector3? {
        val x = Gdx.input.getX()
        val y = Gdx.input.getY()
        // Null when there is no game or no sprite renderer.
        return session.getGame()?.spriteRenderer?.convertScreenToGameCoords(x, y)
    }
}
