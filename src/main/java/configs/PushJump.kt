/*
 * The navigation host gets the path first. The fragment it returns counts only if the route
 * registered for its class equals the path. Otherwise the full URL, query included, goes to the
 * router of the current activity, and with no activity nothing opens.
 */
package configs

import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.router.RouteTable
import com.zm.common.util.LogUtils
import service.OnBottomNavigationSelected

/**
 * Opens what a push URL names: a tab of the main page is selected through [selected]; any other
 * path is opened with the router (the query parameters become the page's arguments).
 */
fun pushJumpRouterByUrl(selected: OnBottomNavigationSelected, url: String) {
    val path = url.substringBefore("?")
    val tab = selected.switchFragment(path)
    if (tab != null && RouteTable.pathOf(tab.javaClass) == path) {
        LogUtils.tag("pushJump").d("tab $path")
        return
    }
    val host = BaseActivity.activity ?: return
    LogUtils.tag("pushJump").d("page $url")
    KueRouter.of(host).pushUrl(url)
}
