/*
 * Builds a fake external storage with place, which writes zero-filled files of known sizes, then
 * opens the clean-storage page and checks both the presenter's node tree and the files left on
 * disk. The first test walks the flow in order: scan, group, untick, clean, success page, leave.
 * The second round-trips CleanSpicialPicEntity through its JSON and map forms. The tall
 * w400dp-h1200dp window gives the list room to lay out the rows the test reaches by position.
 */
package com.mx.brivonix.walk.clean

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.adapter.GarbageDetailAdapter
import com.mx.brivonix.walk.component.CleanSuccessPage
import com.mx.brivonix.walk.data.CleanSpicialPicEntity
import com.mx.brivonix.walk.impl.GarbageDetailPresenter
import com.mx.brivonix.walk.info.GarbageNode
import com.zm.common.router.KueRouter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.Backend

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class CleanStorageTest {

    private fun place(path: String, bytes: Int) =
        File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    @Test
    fun `clean storage scans files you placed, groups them by type and app with the right sizes, cleans the selected ones and opens the success page`() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.game"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.game"; nonLocalizedLabel = "Game" }
        })
        val cached = listOf(place("Android/data/com.example.game/cache/a.tmp", 1000), place("Android/data/com.example.game/cache/img/b.tmp", 500))
        val apk = place("Download/old.apk", 2000)
        val sdkAd = place("SomeSdk/ads/splash.jpg", 400)
        val otherAd = place("Other/ad/banner.png", 200)
        val leftover = place("Android/data/com.gone.app/files/x.dat", 300)
        // not garbage: an installed app's own files, a photo, a system package's folder
        val kept = listOf(place("Android/data/com.example.game/files/save.dat", 700), place("DCIM/photo.jpg", 100),
            place("Android/data/com.android.providers.media/x.dat", 50))

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val router = KueRouter.of(activity)
        router.push("/module_walk/clean_storage_page")
        val page = { KueRouter.getCurrentFragment()!!.requireView() }
        val selected = { page().findViewById<TextView>(R.id.tv_selected_size).text.toString() }
        // 4.3KB is the total garbage: 1000 + 500 cache, 2000 apk, 400 + 200 ads and 300 leftovers
        // make 4400 bytes, and 4400 / 1024 shows as 4.3.
        Backend.idleUntil { selected() == "已选择 4.3KB" }

        val tree = GarbageDetailPresenter.rootNodes.map { it as GarbageNode }.associateBy { it.name }
        fun apps(type: String) = tree.getValue(type).children.map { (it as GarbageNode).let { n -> n.name to n.size } }.toSet()
        // Cache groups under the installed app's label (1500 in all), the apk under its name
        // without extension, ads under their top folder, and leftovers under the missing package's
        // name.
        assertEquals(setOf("TYPE_CACHE", "TYPE_APK", "TYPE_AD", "TYPE_UNINSTALL"), tree.keys)
        assertEquals(setOf("Game" to 1500L), apps("TYPE_CACHE"))
        assertEquals(setOf("old" to 2000L), apps("TYPE_APK"))
        assertEquals(setOf("SomeSdk" to 400L, "Other" to 200L), apps("TYPE_AD"))
        assertEquals(setOf("com.gone.app" to 300L), apps("TYPE_UNINSTALL"))
        // The ad type's size is the sum of its two apps, 400 + 200.
        assertEquals(600L, tree.getValue("TYPE_AD").size)

        // untick the leftovers' type row and one of the two ad apps
        val list = page().findViewById<FrameLayout>(R.id.fl_garbage_list).getChildAt(0) as RecyclerView
        // tick finds a row by node name in the adapter's flat data and clicks its checkbox, which
        // toggles it.
        fun tick(name: String) {
            val position = (list.adapter as GarbageDetailAdapter).data.indexOfFirst { (it as GarbageNode).name == name }
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.cb_garbage_check).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        tick("TYPE_UNINSTALL")
        tick("Other")
        // Unticking one of the two ad apps unchecks the ad type row too; the selection drops by
        // 300 + 200 to 3900 bytes, shown as 3.8KB.
        assertEquals(false, tree.getValue("TYPE_AD").isChecked)
        assertEquals("已选择 3.8KB", selected())

        page().findViewById<TextView>(R.id.tv_clean).performClick()
        // Only the selected files are deleted: the 400-byte SDK ad goes, while the unticked
        // 200-byte ad, the leftovers and the non-garbage files stay.
        Backend.idleUntil { (cached + apk + sdkAd).none { it.exists() } }
        assertTrue((kept + otherAd + leftover).all { it.exists() })
        assertEquals("/module_walk/clean_storage_success_page", router.currentLocation)
        assertEquals("已清理 3.8KB 垃圾", (KueRouter.getCurrentFragment() as CleanSuccessPage).hintText)
        // The remaining roots are the types that still hold unticked items.
        assertEquals(setOf("TYPE_AD", "TYPE_UNINSTALL"), GarbageDetailPresenter.rootNodes.map { (it as GarbageNode).name }.toSet())
        // leaving the success page mid-countdown by the router stops its ticks
        router.back()
        // 3100 ms after back lets any surviving countdown tick fire; staying on the clean page
        // shows none navigated.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100))
        assertEquals("/module_walk/clean_storage_page", router.currentLocation)
    }

    @Test
    fun pictureEntityReadsAndWritesItsJson() {
        // The entity is parsed, mapped, and reparsed from its own toString, which must give the
        // same map, so toString and jsonToObject agree on these keys.
        val entity = CleanSpicialPicEntity.jsonToObject("""{"filePath":"/sdcard/a.jpg","garbageName":"截图","garbagetype":"pic"}""")
        assertEquals("/sdcard/a.jpg", entity.filePath)
        assertEquals(mapOf("filePath" to "/sdcard/a.jpg", "garbageName" to "截图", "garbagetype" to "pic"), entity.toMap())
        assertEquals(entity.toMap(), CleanSpicialPicEntity.jsonToObject(entity.toString()).toMap())
    }
}
