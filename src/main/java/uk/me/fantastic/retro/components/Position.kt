package uk.me.fantastic.retro.components

import com.artemis.Component
import com.badlogic.gdx.math.Vector3
import uk.me.fantastic.retro.sqrt

/** The centre of the entity; px, py hold where it was before this step's move. */
class Position : Component() {
    var x = 0f
    var y = 0f
    var px = 0f
    var py = 0f

    fun distanceTo(v: Vector3): Float {
        val dx = v.x - x
        val dy = v.y - y
        return sqrt(dx * dx + dy * dy)
    }
}
