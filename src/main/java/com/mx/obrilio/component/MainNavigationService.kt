/*
 * Found by the router's service lookup at /main/service; forwards tab switches to a MainFragment.
 */
package com.mx.obrilio.component

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import service.OnBottomNavigationSelected

/** Hands tab switches to the main page living in the host activity; null when there is none. */
@Route(path = "/main/service")
class MainNavigationService : OnBottomNavigationSelected {

    override fun switchFragment(path: String): Fragment? {
        val host = BaseActivity.activity ?: return null
        // Only fragments added directly to the host's fragment manager are searched, so a nested
        // MainFragment is not found.
        return host.supportFragmentManager.fragments.filterIsInstance<MainFragment>().firstOrNull()?.switchFragment(path)
    }
}
