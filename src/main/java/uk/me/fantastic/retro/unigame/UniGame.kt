/*
 * Builds one game: loads the first level, makes an Artemis world with movement, background
 * collision, animation choice and animation registered in that order, and adds a player entity for
 * each session device at the map's centre. Each logic step sets the world's delta and processes
 * all systems; each draw step hands off to SpriteRenderer. Properties and the init block run in
 * the order written, so background, world, mapper and playerAnims all exist before players are
 * added.
 */
package uk.me.fantastic.retro.unigame

import com.artemis.ComponentMapper
import com.artemis.World
import com.artemis.WorldConfigurationBuilder
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.TextureRegion
import uk.me.fantastic.retro.STANDARD_DELAY
import uk.me.fantastic.retro.components.Anim
import uk.me.fantastic.retro.components.CollisionBox
import uk.me.fantastic.retro.components.Image
import uk.me.fantastic.retro.components.InputSource
import uk.me.fantastic.retro.components.Position
import uk.me.fantastic.retro.components.ShipEngine
import uk.me.fantastic.retro.components.Velocity
import uk.me.fantastic.retro.games.Game
import uk.me.fantastic.retro.input.InputDevice
import uk.me.fantastic.retro.listAllLevels
import uk.me.fantastic.retro.screens.GameSession
import uk.me.fantastic.retro.systems.AnimationSelector
import uk.me.fantastic.retro.systems.Animator
import uk.me.fantastic.retro.systems.BackgroundCollider
import uk.me.fantastic.retro.systems.Movement
import uk.me.fantastic.retro.systems.SpriteRenderer

/** The first level of levels/, with a player for each input device of the session. */
class UniGame(session: GameSession) : Game(session) {
    /**
     * first() throws when levels holds no tmx file.
     */
    val background = Background(listAllLevels().first())

    val world = World(WorldConfigurationBuilder()
            .with(Movement(), BackgroundCollider(background), AnimationSelector(), Animator())
            .build())

    /**
     * Must come after world, since its mappers are fetched from it when it is built.
     */
    val mapper = Mapper()

    /**
     * Non-null here, so GameSession.resize always finds a viewport to update.
     */
    override val spriteRenderer = SpriteRenderer(world, background)

    /**
     * One set shared by every player, so changing a direction in it changes it for all of them.
     */
    private val playerAnims = Anim.AnimSet(frames("left"), frames("right"), frames("up"), frames("down"))

    inner class Mapper {
        val positionMapper: ComponentMapper<Position> = world.getMapper(Position::class.java)
        val velocityMapper: ComponentMapper<Velocity> = world.getMapper(Velocity::class.java)
    }

    init {
        session.devices.forEach { addPlayer(it) }
    }

    /**
     * Each direction is a single-frame animation from player_<direction>.png, and each call loads
     * a new Texture.
     */
    private fun frames(direction: String) =
            Animation(STANDARD_DELAY, TextureRegion(Texture(Gdx.files.internal("player_$direction.png"))))

    private fun addPlayer(device: InputDevice) {
        val e = world.create()
        // Lets the device find its own entity; the tests reach the player this way.
        device.entity = e
        val edit = world.edit(e)
        val pos = edit.create(Position::class.java)
        // The map's centre in pixels: a 320 wide map gives x 160, as GameSessionTest expects.
        pos.x = background.layer.width * background.layer.tileWidth / 2f
        pos.y = background.layer.height * background.layer.tileHeight / 2f
        // px, py equal x, y so the first step sees no earlier move.
        pos.px = pos.x
        pos.py = pos.y
        edit.create(Velocity::class.java)
        edit.create(ShipEngine::class.java)
        edit.create(InputSource::class.java).input = device
        val anim = edit.create(Anim::class.java)
        anim.animSet = playerAnims
        // The !! holds because playerAnims is built with all four directions.
        anim.animation = playerAnims.down!!
        // The first frame sizes the collision box to the sprite, 12 wide in the tests.
        val image = anim.animation.getKeyFrame(0f)
        edit.create(Image::class.java).texture = image
        edit.create(CollisionBox::class.java).rect.setSize(image.regionWidth.toFloat(), image.regionHeight.toFloat())
    }

    override fun doLogic(deltaTime: Float) {
        // Systems read world.delta, so it must be set before process.
        world.setDelta(deltaTime)
        world.process()
    }

    override fun doDraw() = spriteRenderer.draw()
}
