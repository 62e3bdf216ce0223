/*
 * Tests the helpers of the retro package: OS checks driven by the os.name property, isMobile, sqrt
 * and its rougher form sqrta, Pair.normVector, foreach over an Artemis subscription, pressed, and
 * Prefs falling back to defaults. The first test restores os.name in finally and the last removes
 * the stored preference, so later tests see both as before. Headless is referenced first wherever
 * libGDX state is needed.
 */
package uk.me.fantastic.retro

import com.artemis.Aspect
import com.artemis.World
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import uk.me.fantastic.retro.components.Position
import uk.me.fantastic.retro.components.Velocity

class GlobalsTest {
    @Test
    fun `the OS is told by os name, Windows by elimination, and desktop is not mobile`() {
        val osName = System.getProperty("os.name")
        try {
            // Each name is set in turn and all three checks recorded; lowercase linux counts as
            // Windows, since a name matched as neither Linux nor Mac falls to Windows.
            val seen = listOf("Linux", "Mac OS X", "Windows 11", "linux").map {
                System.setProperty("os.name", it)
                listOf(isLinux(), isOSX(), isWindows())
            }
            assertEquals(listOf(listOf(true, false, false), listOf(false, true, false),
                    listOf(false, false, true), listOf(false, false, true)), seen)
        } finally {
            System.setProperty("os.name", osName)
        }
        // Referencing the object runs its init, starting the headless application before isMobile
        // is called.
        Headless
        assertFalse(isMobile())
    }

    @Test
    fun `the approximate roots and normVector`() {
        assertEquals(4f, sqrt(16f), 0.01f)
        // sqrta is approximate: it differs from sqrt at 16 but stays within 0.2 of 4.
        assertNotEquals(sqrt(16f), sqrta(16f))
        assertEquals(4f, sqrta(16f), 0.2f)
        assertEquals(0f, sqrt(0f))
        // (3, 4) has length 5, so its unit vector is (0.6, 0.8).
        val (x, y) = Pair(3f, 4f).normVector()
        assertEquals(0.6f, x, 0.01f)
        assertEquals(0.8f, y, 0.01f)
    }

    @Test
    fun `foreach gives the subscription's entity ids, pressed polls the key, Prefs numbers fall back to defaults`() {
        val world = World()
        val ids = (1..3).map { world.create() }
        world.edit(ids[1]).create(Position::class.java)
        world.edit(ids[2]).create(Position::class.java)
        // process lets the world apply the new components, so the subscription sees them.
        world.process()
        val seen = mutableListOf<Int>()
        world.aspectSubscriptionManager.get(Aspect.all(Position::class.java)).foreach { seen.add(it) }
        // Only the two entities with a Position are given, in creation order.
        assertEquals(ids.drop(1), seen)
        world.aspectSubscriptionManager.get(Aspect.all(Velocity::class.java)).foreach { seen.add(it) }
        // No entity has a Velocity, so the second foreach adds nothing.
        assertEquals(2, seen.size)

        // keys swaps in a mocked Gdx.input, so pressed reads the held keys set here.
        Headless.keys(Keys.Q)
        assertTrue(pressed(Keys.Q))
        assertFalse(pressed(Keys.E))

        val prefs = Gdx.app.getPreferences("retro")
        // With nothing stored, num falls back to its default of 240.
        assertEquals(240f, Prefs.NumPref.BULLET_SPEED.num)
        prefs.putFloat("BULLET_SPEED", 100f)
        try {
            assertEquals(100f, Prefs.NumPref.BULLET_SPEED.num)
        } finally {
            // Removed in finally so the stored 100 does not reach later tests.
            prefs.remove("BULLET_SPEED")
        }
    }
}
