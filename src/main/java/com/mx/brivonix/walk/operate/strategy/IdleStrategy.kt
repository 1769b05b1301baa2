/*
 * Strategy whose fragment setter, start and stop all do nothing.
 */
package com.mx.brivonix.walk.operate.strategy

import androidx.fragment.app.Fragment

class IdleStrategy : Strategy {
    override fun setFragment(fragment: Fragment) {}

    override fun start() {}

    override fun stop() {}
}
