package uk.me.fantastic.retro.games

import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.systems.SpriteRenderer

/** One game, run by its GameSession: a logic step, then a draw step, each frame. */
abstract class Game(val session: GameSession) {
    abstract val spriteRenderer: SpriteRenderer?

    abstract fun doLogic(deltaTime: Float)

    abstract fun doDraw()
}
