/*
 * Picks a directional animation for each entity that has input, an animation and a ship engine,
 * based on the left stick of its input device. The stronger stick axis chooses the left, right, up
 * or down animation from the entity's animation set. A centred stick pauses the animation, so
 * Animator stops advancing its timer.
 */
package uk.me.fantastic.retro.systems

import com.artemis.Aspect
import com.artemis.ComponentMapper
import com.artemis.systems.IteratingSystem
import uk.me.fantastic.retro.components.Anim
import uk.me.fantastic.retro.components.InputSource
import uk.me.fantastic.retro.components.ShipEngine
import uk.me.fantastic.retro.input.InputDevice

class AnimationSelector : IteratingSystem(Aspect.all(InputSource::class.java,
        Anim::class.java,
        ShipEngine::class.java)) {
    internal lateinit var inputSourceMapper: ComponentMapper<InputSource>
    internal lateinit var shipEngineMapper: ComponentMapper<ShipEngine>
    internal lateinit var animMapper: ComponentMapper<Anim>

    override fun process(entityId: Int) {
        val input = inputSourceMapper.get(entityId).input
        val engine = shipEngineMapper.get(entityId)
        val anim = animMapper.get(entityId)

        // Entities whose input source has no device attached are left unchanged.
        input?.run { processAcceleration(world.delta, this, engine, anim) }
    }

    private fun processAcceleration(delta: Float, input: InputDevice, engine: ShipEngine, anim: Anim) {

        var (x, y) = input.getLeftStick().xy()
        val magX = Math.abs(x)
        val magY = Math.abs(y)

        // Paused only when both axes are exactly zero, so even slight stick drift keeps it
        // playing.
        anim.paused = !(magX > 0 || magY > 0)


        if (magX > magY) {
            if (x < 0) {
                anim.animSet.left?.let { anim.animation = it }
            } else if (x > 0) {
                anim.animSet.right?.let { anim.animation = it }
            }
        } else {
            // Equal magnitudes fall through to this vertical branch, and positive y maps to down.
            // A missing entry in the set keeps the current animation.
            if (y > 0) {
                anim.animSet.down?.let { anim.animation = it }
            } else if (y < 0) {
                anim.animSet.up?.let { anim.animation = it }
            }
        }

    }


}
