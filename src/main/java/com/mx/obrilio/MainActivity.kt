/*
 * Hosts every page in one container driven by a KueRouter, and routes intents that arrive while
 * the app runs. ActivityUtil tracks it from onCreate to onDestroy. intentTask holds an intent
 * waiting for a hot-start splash, which takes it through consumeIntentTask. Taking it clears it,
 * so each intent is delivered at most once.
 */
package com.mx.obrilio

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import app.HotStartBridge
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.obrilio.component.SplashFragment
import com.mx.obrilio.manager.ActivityUtil
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.router.KueRouter

/**
 * The launcher and the only page host: pages are fragments in one container, opened by the
 * router, starting at the splash.
 */
class MainActivity : BaseActivity(), HotStartBridge {

    private lateinit var router: KueRouter
    private var intentTask: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pages are not restored from a saved state: the router's stack starts again at the splash.
        super.onCreate(null)
        ActivityUtil.instance!!.pushActivity(this)
        setContentView(FrameLayout(this).apply { id = R.id.main_container })
        router = KueRouter(this, R.id.main_container)
        router.push("/app/splash")
    }

    /**
     * A push or shortcut while the app runs. During the cold start's splash it becomes the activity's
     * intent, whose "push" the main page opens when it opens, as a launch's own. During a hot start's
     * splash, or when it brings the app back from the background (a hot start, see [onRestart]), the
     * intent waits for that splash ([consumeIntentTask]); otherwise it is posted on "PUSHGO" for the
     * main page.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a cold-start splash takes this branch. With no splash on top the safe call yields
        // null, which is not false, so it falls through.
        if ((KueRouter.getCurrentFragment() as? SplashFragment)?.isHotstartBack == false) {
            setIntent(intent)
            return
        }
        intentTask = intent
        // Posting now needs both a started activity and no current splash. Otherwise the intent
        // waits in intentTask.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && router.currentLocation != "/app/splash") {
            consumeIntentTask()?.let { LiveEventBus.get("PUSHGO", Intent::class.java).post(it) }
        }
    }

    /**
     * Back from the background: the splash shows again as a hot start (an ad, or the intent that brought
     * the app back). Not over the login page, which the app left for WeChat's sign-in and whose answer
     * closes it.
     */
    override fun onRestart() {
        super.onRestart()
        // Skipped when a splash is already current, so no second splash is stacked on the first.
        if (router.currentLocation != "/app/splash" && router.currentLocation != "/module_mine/index/login") {
            router.push("/app/splash", mapOf("isHotstartBack" to true))
        }
    }

    /**
     * Returns the pending intent and clears it, so a second call returns null.
     */
    override fun consumeIntentTask(): Intent? = intentTask.also { intentTask = null }

    override fun onBackPressed() {
        // The current page handles back first. The router pops only when it returns false or is
        // not a BaseFragment.
        if ((KueRouter.getCurrentFragment() as? BaseFragment)?.onBackPressed() == true) return
        router.back()
    }

    override fun onDestroy() {
        ActivityUtil.instance?.removeActivity(this)
        super.onDestroy()
    }
}
