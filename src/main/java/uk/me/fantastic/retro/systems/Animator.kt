/*
 * Advances each animated entity's timer by the frame delta unless it is paused, then puts that
 * time's frame into the entity's image, so a paused animation keeps showing its current frame.
 */
package uk.me.fantastic.retro.systems

import com.artemis.Aspect
import com.artemis.ComponentMapper
import com.artemis.systems.IteratingSystem
import uk.me.fantastic.retro.components.Anim
import uk.me.fantastic.retro.components.Image

class Animator : IteratingSystem(Aspect.all(Image::class.java,
        Anim::class.java)) {

    internal lateinit var imageMapper: ComponentMapper<Image>
    internal lateinit var animMapper: ComponentMapper<Anim>

    override fun process(entityId: Int) {

        val anim = animMapper.get(entityId)
        val tex = imageMapper.get(entityId)

        if (!anim.paused) anim.timer += world.delta

        tex.texture = anim.animation.getKeyFrame(anim.timer)
    }
}
