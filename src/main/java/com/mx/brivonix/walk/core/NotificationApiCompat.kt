/*
 * Reads the stored newcomer flag from the app's shared preferences on every access, false when
 * unset.
 */
package com.mx.brivonix.walk.core

import com.zm.common.Kue
import configs.getSp

object NotificationApiCompat {

    /** Whether the notice the user taps is the newcomer's one: the same "NEWCOMER" flag MyReceiver routes by. */
    val newcomer: Boolean
        get() = Kue.kue.getSp().getBoolean("NEWCOMER", false)
}
