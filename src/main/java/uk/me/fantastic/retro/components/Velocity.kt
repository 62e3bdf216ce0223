/*
 * Movement per second in map units, with positive y pointing up.
 */
package uk.me.fantastic.retro.components

import com.artemis.Component

class Velocity : Component() {
    var x = 0f
    var y = 0f
}
