/*
 * Runs the game's systems through a headless session with one keyboard player: movement and
 * animation choice from keys, and a wall stopping the player. A second world holds only a
 * BackgroundCollider on level1, and collide places a 12 x 12 box with given previous and new
 * positions and velocity there and reads back the result. Those cases cover reverting x first,
 * then y, then both, scaling velocity by bounciness and antifriction, counting blocked corners,
 * and slipping round a single blocked corner toward the stick. JUnit makes a new instance for each
 * test, so each starts with a fresh session and player.
 */
package uk.me.fantastic.retro.systems

import com.artemis.World
import com.artemis.WorldConfigurationBuilder
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.Rectangle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import uk.me.fantastic.retro.Headless
import uk.me.fantastic.retro.components.Anim
import uk.me.fantastic.retro.components.CollisionBox
import uk.me.fantastic.retro.components.InputSource
import uk.me.fantastic.retro.components.Position
import uk.me.fantastic.retro.components.ShipEngine
import uk.me.fantastic.retro.components.Velocity
import uk.me.fantastic.retro.games.SimpleGameFactory
import uk.me.fantastic.retro.input.KeyboardMouseInput
import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.unigame.Background
import uk.me.fantastic.retro.unigame.UniGame

class SystemsTest {
    /**
     * Fields run in order, so the session exists before the game, player and components are read
     * from it.
     */
    private val session = Headless.session()
    private val game = session.getGame() as UniGame
    private val player = session.devices.single().entity
    private val pos = game.mapper.positionMapper.get(player)
    private val anim = game.world.getMapper(Anim::class.java).get(player)

    @Test
    fun `the keyboard moves the player, its animation follows the stick and pauses when centred`() {
        Headless.keys(Keys.D)
        // Speed 60 for 0.1 s moves 6 right, from 160 to 166.
        session.render(0.1f)
        assertEquals(166f, pos.x)
        assertSame(anim.animSet.right, anim.animation)
        Headless.keys(Keys.W)
        // W is stick up, so y rises 6 from 120 to 126.
        session.render(0.1f)
        assertEquals(126f, pos.y)
        assertSame(anim.animSet.up, anim.animation)

        // With no keys the engine sets velocity to zero, so the player stays at 126.
        Headless.keys()
        session.render(0.1f)
        session.render(0.1f)
        assertTrue(anim.paused)
        assertEquals(0.2f, anim.timer, 1e-6f)
        assertEquals(126f, pos.y)
    }

    @Test
    fun `ties choose the vertical animation and a missing direction keeps the current one`() {
        // D and S give equal axes, and the tie goes to the vertical: down.
        Headless.keys(Keys.D, Keys.S)
        session.render(0.01f)
        assertSame(anim.animSet.down, anim.animation)
        // animSet is shared by every player, so this clears left for the whole session.
        anim.animSet.left = null
        Headless.keys(Keys.A)
        session.render(0.01f)
        assertSame(anim.animSet.down, anim.animation)
        // The stick is off centre, so the animation runs even though it kept down.
        assertFalse(anim.paused)
    }

    @Test
    fun `a wall stops the player`() {
        Headless.keys(Keys.D)
        // Thirty 0.1 s steps of 6 each would carry the player well past the pillar.
        repeat(30) { session.render(0.1f) }
        // the pillar starts at x 240; the 12 wide player stops on the last 6 step before it
        assertEquals(232f, pos.x)
    }

    /**
     * A second world holding only the collider, so Movement never runs and the positions set in
     * collide are what it sees.
     */
    private val collider = BackgroundCollider(Background("level1"))
    private val world = World(WorldConfigurationBuilder().with(collider).build())

    /** Moves a 12 x 12 box from (px, py) to (x, y) with velocity (vx, vy) into the level's walls. */
    private fun collide(px: Float, py: Float, x: Float, y: Float, vx: Float = 0f, vy: Float = 0f, vararg keys: Int): Pair<Position, Velocity> {
        // Each call makes, processes and deletes its own entity, so one case cannot block another.
        val e = world.create()
        val edit = world.edit(e)
        val p = edit.create(Position::class.java)
        p.px = px; p.py = py; p.x = x; p.y = y
        val v = edit.create(Velocity::class.java)
        v.x = vx; v.y = vy
        val box = edit.create(CollisionBox::class.java)
        box.rect.setSize(12f, 12f)
        box.bounciness = 0.5f
        box.antifriction = 0.8f
        if (keys.isNotEmpty()) {
            Headless.keys(*keys)
            // Only with keys does the box get a device and an engine, which the corner slip reads.
            edit.create(InputSource::class.java).input = KeyboardMouseInput(GameSession(SimpleGameFactory("UniGame", UniGame::class.java)))
            edit.create(ShipEngine::class.java).cornerSlip = 30f
        }
        // With a 0.1 s delta, a cornerSlip of 30 gives 3 units of slip.
        world.setDelta(0.1f)
        world.process()
        // This process applies the delete, leaving the world empty for the next call.
        world.delete(e)
        world.process()
        return Pair(p, v)
    }

    @Test
    fun `a collision reverts x, else y, else both, bouncing and scaling velocity`() {
        // diagonally onto a block's corner: either axis alone is free, x is tried first
        val (xPos, xVel) = collide(70f, 40f, 76f, 46f, 50f, 50f)
        // x goes back to 70; its velocity bounces to -50 × 0.5 = -25, while y's 50 is scaled by
        // antifriction 0.8 to 40.
        assertEquals(listOf(70f, 46f, -25f, 40f), listOf(xPos.x, xPos.y, xVel.x, xVel.y))
        // down into the floor: only the y revert frees it
        val (yPos, yVel) = collide(40f, 30f, 42f, 20f, 20f, -50f)
        // Reverting x alone still hits the floor, so y goes back to 30: vy -50 × -0.5 = 25 and vx
        // 20 × 0.8 = 16.
        assertEquals(listOf(42f, 30f, 16f, 25f), listOf(yPos.x, yPos.y, yVel.x, yVel.y))
        // into the bottom left corner: both axes go back
        val (bothPos, bothVel) = collide(30f, 30f, 20f, 20f, -50f, -50f)
        // Both axes bounce: each -50 becomes 25, and the box returns to (30, 30).
        assertEquals(listOf(30f, 30f, 25f, 25f), listOf(bothPos.x, bothPos.y, bothVel.x, bothVel.y))

        val floor = Background.BlockedTile()
        // Rectangle takes its bottom left corner; collideCorners counts blocked corners, 1 at (2,
        // 2) and 3 at (10, 10).
        assertEquals(1, collider.collideCorners(Rectangle(2f, 2f, 12f, 12f), floor))
        assertEquals(3, collider.collideCorners(Rectangle(10f, 10f, 12f, 12f), floor))
    }

    @Test
    fun `near a single blocked corner the player slips sideways to the stick`() {
        // the top right corner of the box touches the block at column 5, row 3
        val (up, _) = collide(76f, 40f, 76f, 44f, 0f, 60f, Keys.W)
        // Going up, y is held at 40 and x slips 3 left, 30 × 0.1 s, off the blocked corner.
        assertEquals(listOf(73f, 40f), listOf(up.x, up.y))
        val (right, _) = collide(70f, 44f, 76f, 44f, 60f, 0f, Keys.D)
        // Going right, x is held at 70 and y slips 3, from 44 down to 41.
        assertEquals(listOf(70f, 41f), listOf(right.x, right.y))
    }
}
