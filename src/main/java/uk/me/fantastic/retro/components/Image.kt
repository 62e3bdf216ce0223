/*
 * The texture drawn centred on the entity; null draws nothing.
 */
package uk.me.fantastic.retro.components

import com.artemis.Component
import com.badlogic.gdx.graphics.g2d.TextureRegion

class Image : Component() {
    var texture: TextureRegion? = null
}
