/*
 * Names a kind of game, builds one for a given session, and supplies an image of it.
 */
package uk.me.fantastic.retro.games

import com.badlogic.gdx.graphics.Texture
import uk.me.fantastic.retro.screens.GameSession

abstract class AbstractGameFactory(val name: String) {
    abstract fun create(session: GameSession): Game

    abstract val image: Texture
}
