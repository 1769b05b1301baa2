/*
 * Implemented by anything ZMSkinManager paints; applySkin runs when the object registers.
 */
package com.zm.lib.skinmanager.skinitem

/** Something that paints itself with the current skin. */
interface Skinnable {
    fun applySkin()
}
