/*
 * Feeds messages and clicks into the Getui, JPush and vivo receivers, then reads the next activity
 * the app started. It checks that the activity is MainActivity and what push extra it carries.
 * opened() takes entries off Robolectric's started-activity queue, so every check sees only the
 * start the step just caused, or null. The vivo tests also cover saving the registration id.
 */
package com.mx.obrilio.push

import android.content.Intent
import cn.jpush.android.service.JPushMessageReceiver
import com.igexin.sdk.GTIntentService
import com.mx.obrilio.MainActivity
import com.mx.obrilio.push.getui.GetuiIntentService
import com.mx.obrilio.push.jiguang.JiGuangReceiver
import com.mx.obrilio.push.vivo.VIVOPushReceiver
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.zm.common.Kue
import configs.Constants
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Messages and clicks the push channels deliver, and what each opens. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Takes the next started intent off the queue, or null when nothing was started.
     */
    private fun opened(): Intent? = shadowOf(app).nextStartedActivity

    private fun assertOpensMain(intent: Intent?, push: String?) {
        assertEquals(MainActivity::class.java.name, intent?.component?.className)
        assertEquals(push, intent?.getStringExtra("push"))
    }

    private fun getuiPayload(text: String): Intent? {
        // The payload travels as bytes, and the service handles it on a single start command.
        val intent = Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, text.toByteArray())
        Robolectric.buildService(GetuiIntentService::class.java, intent).create().startCommand(0, 1)
        return opened()
    }

    @Test
    fun getuiPayload() {
        assertOpensMain(getuiPayload("""{"jumpUri":"/module_task/index"}"""), "/module_task/index")
        // The push is also stored as a key and value on Constants.
        assertEquals("push" to "/module_task/index", Constants.intentKey to Constants.intentValue)
        // A payload with taskNotify opens nothing, even though it has a jumpUri.
        assertNull(getuiPayload("""{"taskNotify":1,"jumpUri":"/module_walk/index"}"""))
        // A payload that is not JSON opens nothing and logs a JSONException under the service's
        // tag.
        assertNull(getuiPayload("charging is done"))
        assertTrue(ShadowLog.getLogsForTag(GetuiIntentService.TAG).any { it.msg.contains("JSONException") })
    }

    private fun openJPush(extras: String?): Intent? {
        JiGuangReceiver().onReceive(app, Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra(JPushMessageReceiver.EXTRA_EXTRA, extras))
        return opened()
    }

    @Test
    fun jPushNotificationOpened() {
        assertOpensMain(openJPush("""{"jumpUri":"/module_walk/index"}"""), "/module_walk/index")
        // JSON without jumpUri, or no extras at all, still opens the main page but without a push
        // extra.
        assertOpensMain(openJPush("""{"from":"jpush"}"""), null)
        assertOpensMain(openJPush(null), null)
    }

    private fun vivoClick(skipContent: String): Intent? {
        VIVOPushReceiver().onReceive(app, Intent()
            .putExtra(OpenClientPushMessageReceiver.EXTRA_MSG_ID, 7L)
            .putExtra(OpenClientPushMessageReceiver.EXTRA_SKIP_CONTENT, skipContent))
        return opened()
    }

    @Test
    fun vivoNotificationClicked() {
        // An empty skip content, or one that is not JSON, opens the main page with no push.
        assertOpensMain(vivoClick(""), null)
        assertOpensMain(vivoClick("""{"jumpUri":"/module_news/index"}"""), "/module_news/index")
        assertOpensMain(vivoClick("https://example.com/page"), null)
    }

    @Test
    fun vivoRegIdSaved() {
        val sp = getSp(Kue.kue)
        val receiver = VIVOPushReceiver()
        receiver.onReceive(app, Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, "reg-1"))
        assertEquals("reg-1", sp.getString("VIVO_CID", null))
        // An empty id leaves the earlier saved id unchanged.
        receiver.onReceive(app, Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, ""))
        assertEquals("reg-1", sp.getString("VIVO_CID", null))
    }
}
