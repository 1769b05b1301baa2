/*
 * The fragment is nullable, so a caller must handle a path that yields no tab.
 */
package service

import androidx.fragment.app.Fragment

/** Served at "/main/service": selects the main page's tab at [path] and returns its fragment. */
interface OnBottomNavigationSelected {
    fun switchFragment(path: String): Fragment?
}
