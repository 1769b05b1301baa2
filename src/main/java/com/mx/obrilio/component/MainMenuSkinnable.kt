/*
 * Applies the skin to a BottomNavigationView, pairing each tab with the menu item id at the same
 * index in menuIndexs.
 */
package com.mx.obrilio.component

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mx.obrilio.R
import com.mx.obrilio.data.NavTabEntity
import com.zm.lib.skinmanager.ZMSkinManager
import com.zm.lib.skinmanager.skinitem.Skinnable

/** Paints the bottom navigation: each tab's icon (by its route) and the tab text colours. */
class MainMenuSkinnable(
    private val navigation: BottomNavigationView,
    private val tabs: List<NavTabEntity>?,
    private val menuIndexs: List<Int>,
    private val menuIcons: Map<String, Int>
) : Skinnable {

    override fun applySkin() {
        tabs?.forEachIndexed { index, tab ->
            val icon = menuIcons[tab.path.split("?")[0]] ?: return@forEachIndexed
            navigation.menu.findItem(menuIndexs.getOrNull(index) ?: return@forEachIndexed)?.setIcon(icon)
        }
        navigation.setItemTextColor(
            ZMSkinManager.getInstance().zMSkinResources?.getColor(navigation.context, R.color.skin_main_tab_color)
        )
    }
}
