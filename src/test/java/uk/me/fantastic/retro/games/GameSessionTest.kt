/*
 * Tests that a shown session runs UniGame on the first level with one player for the keyboard and
 * mouse, and that a frame really reaches GL. It also checks that SimpleGameFactory passes its
 * session to the game's constructor and throws NoSuchMethodException when the class has no such
 * constructor. Finally listAllLevels is shown to give only names ending in lowercase .tmx, without
 * the extension.
 */
package uk.me.fantastic.retro.games

import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import java.io.File
import java.nio.file.Files as NioFiles
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyInt
import org.mockito.Mockito.`when`
import org.mockito.Mockito.atLeastOnce
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import uk.me.fantastic.retro.Headless
import uk.me.fantastic.retro.components.Image
import uk.me.fantastic.retro.components.InputSource
import uk.me.fantastic.retro.listAllLevels
import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.unigame.UniGame

class GameSessionTest {
    @Test
    fun `start runs the first level with a player for each device and draws it`() {
        val session = Headless.session()
        val game = session.getGame() as UniGame
        assertEquals(listAllLevels().first(), game.background.name)

        // single() fails if any controller is found beside the keyboard and mouse.
        val device = session.devices.single()
        // The player starts at the map's centre, half of 320.
        assertEquals(160f, game.mapper.positionMapper.get(device.entity).x)
        assertSame(device, game.world.getMapper(InputSource::class.java).get(device.entity).input)

        // One 1/60 s frame of logic and drawing through the mocked GL.
        session.render(1 / 60f)
        // The mocked GL20 records its calls, so a glDrawElements call shows the batch flushed to
        // GL.
        verify(Gdx.gl20, atLeastOnce()).glDrawElements(anyInt(), anyInt(), anyInt(), any(java.nio.Buffer::class.java))
        // The player's image is the 12 pixel wide down frame.
        assertEquals(12, game.world.getMapper(Image::class.java).get(device.entity).texture!!.regionWidth)
    }

    /**
     * Its constructor also takes a level, so no constructor takes only a GameSession.
     */
    class NoSessionGame(session: GameSession, val level: Int) : Game(session) {
        override val spriteRenderer = null
        override fun doLogic(deltaTime: Float) = Unit
        override fun doDraw() = Unit
    }

    @Test
    fun `the factory creates its class with the session, gives its image, and needs a session constructor`() {
        Headless.keys()
        val factory = SimpleGameFactory("UniGame", UniGame::class.java)
        val session = GameSession(factory)
        assertSame(session, factory.create(session).session)
        // UniGame's factory image is 64 pixels wide.
        assertEquals(64, factory.image.width)

        // The extra constructor parameter makes the factory's reflective constructor lookup fail.
        assertThrows<NoSuchMethodException> { SimpleGameFactory("x", NoSessionGame::class.java).create(session) }
    }

    @Test
    fun `levels are the tmx files of levels without extension`() {
        Headless
        val dir = NioFiles.createTempDirectory("levels").toFile()
        // Empty files are enough, since only the names are read.
        listOf("one.tmx", "map.TMX", "tiles.png").forEach { File(dir, it).writeText("") }
        val files = Gdx.files
        // Gdx.files is swapped for a mock that points internal levels at the temporary folder, and
        // restored in finally.
        Gdx.files = mock(Files::class.java)
        `when`(Gdx.files.internal("levels")).thenReturn(FileHandle(dir))
        try {
            // map.TMX and tiles.png are left out, so the .tmx match is case-sensitive.
            assertEquals(listOf("one"), listAllLevels())
        } finally {
            Gdx.files = files
        }
    }
}
