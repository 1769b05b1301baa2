/*
 * Runs three widget checks under Robolectric. The first checks how TabLayoutSkinItem maps skin
 * attributes onto a TabLayout's text colours and background. The second checks BaseLayout's pixel
 * helpers on a 750dp mdpi screen. The third checks that ApkFileHelper.getApkFileSize reads the
 * size of an installed package's source file only after storage permission is granted.
 */
package com.zm.common

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayout
import com.mx.obrilio.R
import com.zm.common.layout.BaseLayout
import com.zm.common.util.ApkFileHelper
import com.zm.lib.skinmanager.attr.SkinAttr
import com.zm.lib.skinmanager.skinitem.TabLayoutSkinItem
import com.zm.lib.skinmanager.skinresources.SkinResourcesManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FrameWidgetsTest {

    @Test
    fun tabLayoutSkinItemAppliesTheColours() {
        val tabs = TabLayout(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val item = TabLayoutSkinItem(tabs)
        val resources = SkinResourcesManager()
        val before = tabs.tabTextColors
        item.applySkin(SkinAttr("app_tabTextColor", android.R.color.black), resources)
        // Applying only the normal text colour leaves tabTextColors unchanged; the list is rebuilt
        // when the selected colour arrives and then holds both colours.
        assertEquals(before, tabs.tabTextColors)
        item.applySkin(SkinAttr("app_tabSelectedTextColor", android.R.color.white), resources)
        val colours = tabs.tabTextColors!!
        assertEquals(Color.BLACK, colours.defaultColor)
        assertEquals(Color.WHITE, colours.getColorForState(intArrayOf(android.R.attr.state_selected), 0))
        item.applySkin(SkinAttr("background", android.R.color.white), resources)
        assertEquals(Color.WHITE, (tabs.background as ColorDrawable).color)
        // attributeNames holds exactly the four attribute names the item handles.
        assertEquals(setOf("background", "app_tabIndicatorColor", "app_tabSelectedTextColor", "app_tabTextColor"), item.attributeNames)
    }

    @Test
    @Config(qualifiers = "w750dp-mdpi")
    fun baseLayoutScalesTheDesignWidthToTheScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val layout = object : BaseLayout(activity) {
            override fun getChildView() = FrameLayout(activity)
        }
        // The expected values double each pxN: px1 is 2, px20 is 40, px230 is 460 and px313 is
        // 626.
        assertEquals(2, layout.px1)
        assertEquals(40, layout.px20)
        assertEquals(460, layout.px230)
        assertEquals(626, layout.px313)
    }

    @Test
    fun apkFileHelperGivesTheInstalledApkSize() {
        val app = RuntimeEnvironment.getApplication()
        // 12345 bytes are written, so the expected size is exactly this file's length.
        val apk = File(app.cacheDir, "demo.apk").apply { writeBytes(ByteArray(12345)) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.demo"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.demo"; sourceDir = apk.path }
        })
        // Without READ_EXTERNAL_STORAGE the helper reports 0 even for an installed package.
        assertEquals(0L, ApkFileHelper.getApkFileSize(app, "com.example.demo"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(12345L, ApkFileHelper.getApkFileSize(app, "com.example.demo"))
        // A package that is not installed also reports 0.
        assertEquals(0L, ApkFileHelper.getApkFileSize(app, "com.example.missing"))
    }
}
