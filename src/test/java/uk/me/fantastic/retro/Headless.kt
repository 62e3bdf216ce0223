package uk.me.fantastic.retro

import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.GL20
import java.nio.IntBuffer
import org.mockito.Mockito.RETURNS_DEFAULTS
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import uk.me.fantastic.retro.games.SimpleGameFactory
import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.unigame.UniGame

/** libGDX's headless backend with a mocked GL20 whose shaders compile and link. */
object Headless {
    init {
        HeadlessApplication(object : ApplicationAdapter() {})
        Gdx.gl20 = mock(GL20::class.java) {
            val status = it.arguments.getOrNull(1)
            if (it.method.name.startsWith("glGet") && (status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS))
                (it.arguments[2] as IntBuffer).put(0, 1)
            if (it.method.name.startsWith("glCreate")) 1 else RETURNS_DEFAULTS.answer(it)
        }
        Gdx.gl = Gdx.gl20
        // the height that turns the mouse's y, which grows downwards, into the screen's
        Gdx.graphics = mock(Graphics::class.java)
        `when`(Gdx.graphics.height).thenReturn(240)
    }

    /** Holds down these keys, and only these, on a fresh mocked Input. */
    fun keys(vararg held: Int): Input {
        Gdx.input = mock(Input::class.java)
        held.forEach { `when`(Gdx.input.isKeyPressed(it)).thenReturn(true) }
        return Gdx.input
    }

    /** A shown GameSession running UniGame on a 320 x 240 screen, as App starts it. */
    fun session(): GameSession {
        keys()
        val session = GameSession(SimpleGameFactory("UniGame", UniGame::class.java))
        session.show()
        session.resize(320, 240)
        return session
    }
}
