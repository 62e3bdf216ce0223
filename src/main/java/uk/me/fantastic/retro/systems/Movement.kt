package uk.me.fantastic.retro.systems

import com.artemis.Aspect
import com.artemis.ComponentMapper
import com.artemis.systems.IteratingSystem
import uk.me.fantastic.retro.components.InputSource
import uk.me.fantastic.retro.components.Position
import uk.me.fantastic.retro.components.ShipEngine
import uk.me.fantastic.retro.components.Velocity

/**
 * Keeps the last position in px, py, turns the left stick into velocity through the ShipEngine
 * and moves by the velocity.
 */
class Movement : IteratingSystem(Aspect.all(Position::class.java, Velocity::class.java)) {
    internal lateinit var positionMapper: ComponentMapper<Position>
    internal lateinit var velocityMapper: ComponentMapper<Velocity>
    internal lateinit var inputSourceMapper: ComponentMapper<InputSource>
    internal lateinit var shipEngineMapper: ComponentMapper<ShipEngine>

    override fun process(entityId: Int) {
        val pos = positionMapper.get(entityId)
        val vel = velocityMapper.get(entityId)
        val input = inputSourceMapper.getSafe(entityId, null)?.input
        val engine = shipEngineMapper.getSafe(entityId, null)

        if (input != null && engine != null) {
            val (x, y) = input.getLeftStick().xy()
            // The stick's up is negative y, the map's up is positive y.
            vel.x = x * engine.speed
            vel.y = -y * engine.speed
        }

        pos.px = pos.x
        pos.py = pos.y
        pos.x += vel.x * world.delta
        pos.y += vel.y * world.delta
    }
}
