/*
 * Keeps entities with a position, velocity and collision box out of blocked background tiles. Each
 * frame it may first nudge a player-controlled ship around a corner. It then counts the distinct
 * blocked tiles under the box's four corners. If that count rose since the last frame, it moves
 * the entity back on x, y or both and reflects its velocity. The count is stored in the collision
 * box, so the next frame compares against it.
 */
package uk.me.fantastic.retro.systems

import com.artemis.Aspect
import com.artemis.systems.IteratingSystem
import com.badlogic.gdx.math.Rectangle
import java.util.HashSet
import uk.me.fantastic.retro.App
import uk.me.fantastic.retro.components.CollisionBox
import uk.me.fantastic.retro.components.InputSource
import uk.me.fantastic.retro.components.Position
import uk.me.fantastic.retro.components.ShipEngine
import uk.me.fantastic.retro.components.Velocity
import uk.me.fantastic.retro.unigame.Background
import uk.me.fantastic.retro.utils.Vec

class BackgroundCollider(val bg: Background) : IteratingSystem(Aspect.all(Position::class.java,
        Velocity::class.java,
        CollisionBox::class.java)) {

    /**
     * Scratch set reused by every collideCorners call, so a tile touched by several corners counts
     * once. Each call clears it, so read a result before the next call.
     */
    val cornerTiles = HashSet<Pair<Int, Int>>()


    override fun process(entityId: Int) {
        val pos = world.getMapper(Position::class.java).getSafe(entityId, null)
        val vel = world.getMapper(Velocity::class.java).getSafe(entityId, null)
        val body = world.getMapper(CollisionBox::class.java).getSafe(entityId, null)

        if (pos != null && vel != null && body != null) {

            val input = world.getMapper(InputSource::class.java).getSafe(entityId, null)
            // The box is centred on the current position; the fallback boxes below use px and py
            // in place of x and y.
            val currentPosition = Rectangle(body.rect).setCenter(pos.x, pos.y)
            val ship = world.getMapper(ShipEngine::class.java).getSafe(entityId, null)
            val tests = body.bgTest

            //apply slippage. If player is near corner, they will be moved subtly to round it
            if (ship != null) {
                input?.let {
                    it.input?.let {
                        it.getLeftStick().let {
                            // Slip scales with frame time, so cornerSlip acts as a rate; zero or
                            // negative disables the nudge.
                            val slip = world.delta * ship.cornerSlip
                            if (slip > 0) doSlippage(currentPosition, it, pos, slip, tests)
                        }
                    }
                }
            }

            val oldXPosition = Rectangle(body.rect).setCenter(pos.px, pos.y)
            val oldYPosition = Rectangle(body.rect).setCenter(pos.x, pos.py)
            val oldXYPosition = Rectangle(body.rect).setCenter(pos.px, pos.py)

            //are we colliding with anything?
            if (collideCorners(currentPosition, tests) > body.tilesColliding) {
                //maybe we should just be moved back on one axis? (x)
                if (collideCorners(oldXPosition, tests) <= body.tilesColliding) {
                    pos.x = pos.px
                    // Velocity on the reverted axis reverses, scaled by bounciness, while the
                    // other axis is scaled by antifriction.
                    vel.x = -vel.x * body.bounciness
                    vel.y = vel.y * body.antifriction
                    body.tilesColliding = collideCorners(oldXPosition, tests)
                    //or maybe we should move back on the y axis instead
                } else if (collideCorners(oldYPosition, tests) <= body.tilesColliding) {
                    pos.y = pos.py
                    vel.y = -vel.y * body.bounciness
                    vel.x = vel.x * body.antifriction
                    body.tilesColliding = collideCorners(oldYPosition, tests)

                } else {
                    //we have to be moved back on both axis
                    pos.x = pos.px
                    pos.y = pos.py
                    vel.x = -vel.x * body.bounciness
                    vel.y = -vel.y * body.bounciness
                    // The stored count comes from the restored position, not the rejected one.
                    body.tilesColliding = collideCorners(oldXYPosition, tests)
                    App.log("collide corners ${collideCorners(currentPosition, tests)}")
                }
            } else {
                //set the current number of corners colliding with
                body.tilesColliding = collideCorners(currentPosition, tests)
            }
        }

    }

    /**
     * Acts only when exactly one corner hits a tile, sliding the entity along the axis the stick
     * is not mainly pushing. A mostly vertical stick shifts x, with left corners pushing right and
     * right corners pushing left; otherwise y shifts, with top corners pushing down and bottom
     * corners pushing up. Equal stick axes count as horizontal.
     */
    private fun doSlippage(collisionRectInPosition: Rectangle, stickDirection: Vec, pos: Position, slipAmount: Float, tests: Background.BlockedTile) {
        val tl = topleft(collisionRectInPosition, tests) != null
        val tr = topright(collisionRectInPosition, tests) != null
        val bl = bottomleft(collisionRectInPosition, tests) != null
        val br = bottomright(collisionRectInPosition, tests) != null

        val xstick = Math.abs(stickDirection.x) < Math.abs(stickDirection.y)

        if (xstick) {
            when {
                tl && !tr && !bl && !br -> pos.x += slipAmount
                !tl && tr && !bl && !br -> pos.x -= slipAmount
                !tl && !tr && bl && !br -> pos.x += slipAmount
                !tl && !tr && !bl && br -> pos.x -= slipAmount
            }

        } else {
            when {
                tl && !tr && !bl && !br -> pos.y -= slipAmount
                !tl && tr && !bl && !br -> pos.y -= slipAmount
                !tl && !tr && bl && !br -> pos.y += slipAmount
                !tl && !tr && !bl && br -> pos.y += slipAmount
            }
        }
    }

    /**
     * A non-null result is treated as the coordinates of a blocked tile at that point.
     */
    fun collide(x: Float, y: Float, tests: Background.BlockedTile): Pair<Int, Int>? = bg.collidedTile(x, y, tests)

    fun collideCorners(r: Rectangle, tests: Background.BlockedTile): Int {
        cornerTiles.clear()
        addIfNotNull(cornerTiles, topleft(r, tests))
        addIfNotNull(cornerTiles, topright(r, tests))
        addIfNotNull(cornerTiles, bottomleft(r, tests))
        addIfNotNull(cornerTiles, bottomright(r, tests))
        return cornerTiles.size
    }

    private fun addIfNotNull(set: HashSet<Pair<Int, Int>>, pair: Pair<Int, Int>?) {
        when (pair) {
            null -> Unit
            else -> set.add(pair)

        }
    }

    /**
     * Top corners use y plus height, so these corners assume y grows upward.
     */
    fun topleft(r: Rectangle, tests: Background.BlockedTile): Pair<Int, Int>? = collide(r.x, r.y + r.height, tests)
    fun topright(r: Rectangle, tests: Background.BlockedTile): Pair<Int, Int>? = collide(r.x + r.width, r.y + r.height, tests)
    fun bottomleft(r: Rectangle, tests: Background.BlockedTile): Pair<Int, Int>? = collide(r.x, r.y, tests)
    fun bottomright(r: Rectangle, tests: Background.BlockedTile): Pair<Int, Int>? = collide(r.x + r.width, r.y, tests)
}
