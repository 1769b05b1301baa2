/*
 * Holds the single skin manager. It keeps registered Skinnables in order of registration and has
 * each one apply the skin as it registers; unregister only forgets the object.
 */
package com.zm.lib.skinmanager

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.zm.lib.skinmanager.skinitem.Skinnable

/**
 * Keeps the registered [Skinnable]s and paints each one as it registers. The skin is the app's
 * own resources, read through [zMSkinResources].
 */
class ZMSkinManager private constructor() {

    /** Colour (state lists included) of the current skin. */
    class ZMSkinResources {
        /**
         * Resolves plain colours and selector colour lists alike, using the context's theme.
         */
        fun getColor(context: Context, resId: Int): ColorStateList? =
            ContextCompat.getColorStateList(context, resId)
    }

    /**
     * A set, so registering the same object twice keeps one entry but still repaints it each time.
     */
    private val skinnables = LinkedHashSet<Skinnable>()

    val zMSkinResources: ZMSkinResources? = ZMSkinResources()

    fun register(skinnable: Skinnable) {
        skinnables.add(skinnable)
        skinnable.applySkin()
    }

    fun unregister(skinnable: Skinnable) {
        skinnables.remove(skinnable)
    }

    companion object {
        private val single by lazy { ZMSkinManager() }

        @JvmStatic
        fun getInstance(): ZMSkinManager = single
    }
}
