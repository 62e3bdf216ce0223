/*
 * An entity's animation state: frames for each facing direction, the animation now shown, its
 * running time and a paused flag.
 */
package uk.me.fantastic.retro.components

import com.artemis.Component
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.TextureRegion

class Anim : Component() {
    class AnimSet(var left: Animation<TextureRegion>? = null,
                  var right: Animation<TextureRegion>? = null,
                  var up: Animation<TextureRegion>? = null,
                  var down: Animation<TextureRegion>? = null)

    var animSet = AnimSet()
    /**
     * Must be set before any system reads it; UniGame sets it to the down frames.
     */
    lateinit var animation: Animation<TextureRegion>
    var timer = 0f
    var paused = false
}
