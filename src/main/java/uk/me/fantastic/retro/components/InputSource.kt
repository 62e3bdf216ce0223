/*
 * The device steering this entity; null leaves its velocity as it is.
 */
package uk.me.fantastic.retro.components

import com.artemis.Component
import uk.me.fantastic.retro.input.InputDevice

class InputSource : Component() {
    var input: InputDevice? = null
}
