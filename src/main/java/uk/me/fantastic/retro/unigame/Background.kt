package uk.me.fantastic.retro.unigame

import com.badlogic.gdx.maps.tiled.TiledMap
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer
import com.badlogic.gdx.maps.tiled.TmxMapLoader
import com.badlogic.gdx.math.MathUtils

/** One level's map, levels/NAME.tmx, whose first layer holds the tiles. */
class Background(val name: String) {
    val map: TiledMap = TmxMapLoader().load("levels/$name.tmx")
    val layer = map.layers[0] as TiledMapTileLayer

    /** A cell blocks when it holds a tile. */
    class BlockedTile {
        fun blocks(cell: TiledMapTileLayer.Cell?) = cell?.tile != null
    }

    /** The column and row of the tile under the point when it blocks, else null. */
    fun collidedTile(x: Float, y: Float, tests: BlockedTile): Pair<Int, Int>? {
        val column = MathUtils.floor(x / layer.tileWidth)
        val row = MathUtils.floor(y / layer.tileHeight)
        return if (tests.blocks(layer.getCell(column, row))) Pair(column, row) else null
    }
}
