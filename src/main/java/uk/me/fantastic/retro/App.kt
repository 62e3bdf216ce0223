/*
 * Starts the desktop program: main opens a 640 x 480 window titled Retro and hands it App, whose
 * create shows a GameSession running UniGame.
 */
package uk.me.fantastic.retro

import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import uk.me.fantastic.retro.games.SimpleGameFactory
import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.unigame.UniGame

class App : Game() {
    override fun create() {
        setScreen(GameSession(SimpleGameFactory("UniGame", UniGame::class.java)))
    }

    companion object {
        /**
         * Logs under the tag App through Gdx.app, so a libGDX application must already be running.
         */
        fun log(message: String) = Gdx.app.log("App", message)
    }
}

fun main() {
    val config = Lwjgl3ApplicationConfiguration()
    config.setTitle("Retro")
    config.setWindowedMode(640, 480)
    Lwjgl3Application(App(), config)
}
