/*
 * An entity's box and tile test for wall hits, with the factors that scale its velocity on impact.
 */
package uk.me.fantastic.retro.components

import com.artemis.Component
import com.badlogic.gdx.math.Rectangle
import uk.me.fantastic.retro.unigame.Background

class CollisionBox : Component() {
    var rect = Rectangle()
    var bgTest = Background.BlockedTile()
    var tilesColliding = 0
    var bounciness = 0f
    var antifriction = 1f
}
