package uk.me.fantastic.retro

import com.badlogic.gdx.Gdx

object Prefs {
    /** A number kept in the libGDX Preferences under its own name, with a default. */
    enum class NumPref(val default: Float) {
        BULLET_SPEED(240f);

        val num: Float
            get() = Gdx.app.getPreferences("retro").getFloat(name, default)
    }
}
