/*
 * Each draw call applies the viewport, renders the tile map through the camera, then draws every
 * entity with both a Position and an Image in one batch, so sprites sit above the map. The
 * viewport's world size is the whole map in pixels, and FitViewport keeps that aspect, leaving
 * bars when the window's shape differs.
 */
package uk.me.fantastic.retro.systems

import com.artemis.Aspect
import com.artemis.World
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.viewport.FitViewport
import uk.me.fantastic.retro.components.Image
import uk.me.fantastic.retro.components.Position
import uk.me.fantastic.retro.foreach
import uk.me.fantastic.retro.unigame.Background

/** Draws the map, then each Image centred on its Position, through a viewport over the map. */
class SpriteRenderer(world: World, bg: Background) {
    val camera = OrthographicCamera()
    /**
     * Width and height are tile counts times tile size; the level in the tests is 320 wide, so its
     * centre is 160.
     */
    val viewport = FitViewport((bg.layer.width * bg.layer.tileWidth).toFloat(),
            (bg.layer.height * bg.layer.tileHeight).toFloat(), camera)

    private val mapRenderer = OrthogonalTiledMapRenderer(bg.map)
    private val sprites = world.aspectSubscriptionManager.get(Aspect.all(Position::class.java, Image::class.java))
    private val positionMapper = world.getMapper(Position::class.java)
    private val imageMapper = world.getMapper(Image::class.java)

    /**
     * Turns a screen pixel, whose y grows downwards, into map coordinates, so it depends on the
     * last viewport update from resize.
     */
    fun convertScreenToGameCoords(x: Int, y: Int): Vector3 =
            viewport.unproject(Vector3(x.toFloat(), y.toFloat(), 0f))

    fun draw() {
        viewport.apply()
        mapRenderer.setView(camera)
        mapRenderer.render()
        // Reuses the map renderer's batch, which setView left with the camera's projection.
        val batch = mapRenderer.batch
        batch.begin()
        sprites.foreach {
            val pos = positionMapper.get(it)
            // Batch draws from the bottom left corner, so half the region's size is taken off to
            // centre it on the position.
            imageMapper.get(it).texture?.let { t ->
                batch.draw(t, pos.x - t.regionWidth / 2f, pos.y - t.regionHeight / 2f)
            }
        }
        batch.end()
    }
}
