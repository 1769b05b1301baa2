/*
 * Drives MainViewModel.initPush under Robolectric with the build's manufacturer and brand faked,
 * then waits until the channel's client ID is written to the Kue preferences and the same value is
 * served back by the backend's /push/cid lookup for this device. registerDevice must run first: it
 * starts the backend, wipes preferences and waits for a UDI, because the lookup URL is keyed by
 * that UDI. One case also runs the started GetuiIntentService by hand, and one checks that a
 * closed push switch leaves no service started and no CID saved.
 */
package com.mx.obrilio.push

import android.os.Looper
import com.google.gson.JsonParser
import com.mx.obrilio.R
import com.mx.obrilio.push.getui.GetuiIntentService
import com.mx.obrilio.viewmodule.MainViewModel
import com.zm.common.Kue
import configs.getSp
import java.net.URL
import magicx.device.DeviceRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import testsupport.Backend

/** MainViewModel.initPush on each maker's device: the channel's CID is saved and reaches the backend. */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access reads the preferences tied to Kue.kue at that moment instead of
     * holding one fetched when the test instance was built.
     */
    private val sp get() = getSp(Kue.kue)

    @Before
    fun registerDevice() {
        Backend.start()
        // Cleared with commit rather than apply, so no CID or push switch from an earlier test is
        // visible when initPush runs.
        sp.edit().clear().commit()
        DeviceRepository.createUDI(object : DeviceRepository.DeviceCall {
            override fun onUDIReceive() {}
        })
        // Pumps the backend until a UDI exists; uploaded() builds its query from it, and an empty
        // UDI would query the wrong device.
        Backend.idleUntil { DeviceRepository.udi.isNotEmpty() }
    }

    private fun initPushOn(maker: String) {
        // Manufacturer and brand get the same string, so the maker is detected the same way
        // whichever field the code reads.
        ShadowBuild.setManufacturer(maker)
        ShadowBuild.setBrand(maker)
        MainViewModel().initPush()
    }

    /** The CIDs the backend keeps for this device, by channel. */
    private fun uploaded(): Map<String, String> {
        val text = URL(app.getString(R.string.api_base_url) + "/push/cid?udi=" + DeviceRepository.udi).readText()
        // Expects a body shaped like {"data": {"channel": "cid"}}; every entry under data becomes
        // a channel-to-CID pair.
        return JsonParser.parseString(text).asJsonObject["data"].asJsonObject.entrySet().associate { it.key to it.value.asString }
    }

    private fun assertSavedAndUploaded(key: String, channel: String) {
        // First waits for the key to be written, then reads it once; the second wait compares the
        // backend's entry for the channel with that exact value, so a mismatch keeps it polling.
        Backend.idleUntil { !sp.getString(key, null).isNullOrEmpty() }
        val cid = sp.getString(key, null)
        Backend.idleUntil { uploaded()[channel] == cid }
    }

    @Test
    fun oppoDevice() {
        initPushOn("OPPO")
        assertSavedAndUploaded("OPPO_CID", "oppo")
    }

    @Test
    fun vivoDevice() {
        initPushOn("vivo")
        assertSavedAndUploaded("VIVO_CID", "vivo")
    }

    @Test
    fun huaweiDevice() {
        initPushOn("HUAWEI")
        assertSavedAndUploaded("HUAWEI_CID", "huawei")
    }

    /** Xiaomi has no CID of its own in the app: Getui's, which every ROM registers, is saved and uploaded. */
    @Test
    fun xiaomiDevice() {
        initPushOn("Xiaomi")
        Backend.idleUntil { shadowOf(app).allStartedServices.any { it.component?.className == GetuiIntentService::class.java.name } }
        val getui = shadowOf(app).allStartedServices.first { it.component?.className == GetuiIntentService::class.java.name }
        // Robolectric only records started services, so the recorded intent is used to build
        // GetuiIntentService and its startCommand is called directly.
        Robolectric.buildService(GetuiIntentService::class.java, getui).create().startCommand(0, 1)
        assertSavedAndUploaded("GETUI_CID", "getui")
        // None of the three per-maker keys is written on this path.
        assertEquals(listOf(null, null, null), listOf("OPPO_CID", "VIVO_CID", "HUAWEI_CID").map { sp.getString(it, null) })
    }

    @Test
    fun pushClosedRegistersNothing() {
        sp.edit().putBoolean("push_open", false).commit()
        initPushOn("OPPO")
        // Real time passes, then the main looper is drained, so background work from initPush has
        // a chance to show up before asserting that nothing happened.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(app).allStartedServices.isEmpty())
        assertNull(sp.getString("OPPO_CID", null))
    }
}
