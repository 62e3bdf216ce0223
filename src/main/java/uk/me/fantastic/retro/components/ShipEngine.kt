package uk.me.fantastic.retro.components

import com.artemis.Component

class ShipEngine : Component() {
    /** Speed at full stick. */
    var speed = 60f
    /** How far a second the ship slips round a single blocked corner. */
    var cornerSlip = 30f
}
