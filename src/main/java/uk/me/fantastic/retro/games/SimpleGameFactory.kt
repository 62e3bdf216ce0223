/*
 * Builds games by reflection through the game class's constructor that takes a GameSession; the
 * image texture is loaded once, on first access.
 */
package uk.me.fantastic.retro.games

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture

import uk.me.fantastic.retro.screens.GameSession

class SimpleGameFactory(name: String, val gameClazz: Class<out Game>) : AbstractGameFactory(name) {

    override fun create(session: GameSession): Game = gameClazz.getConstructor(GameSession::class.java).newInstance(session)

    override val image: Texture by lazy { Texture(Gdx.files.internal("badlogic.jpg")) }
}
