/*
 * Base for popup strategies, owning a main-thread coroutine scope, a single reusable OperateDialog
 * and a stopped flag. Subclasses launch their timing coroutines in this scope, poll with
 * awaitForShow until their checker passes, then call doShow, which fills the dialog from an
 * OperateConfig and queues it in the "main" dialog pool with a FragmentChecker. stop cancels the
 * scope, marks the strategy stopped and detaches the dialog. Because the job is cancelled for
 * good, a stopped strategy cannot run again, and a new instance is needed.
 */
package com.mx.brivonix.walk.operate.strategy

import androidx.fragment.app.Fragment
import com.mx.brivonix.walk.data.OperateConfig
import com.mx.brivonix.walk.operate.OperateDialog
import com.mx.brivonix.walk.operate.check.FragmentChecker
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.CoroutineContext

abstract class AbstractStrategy : Strategy, CoroutineScope {

    /** One job for the strategy's whole life, so stop cancels every coroutine it launched. */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /**
     * One dialog instance per strategy; every doShow reconfigures and re-queues this same object.
     */
    private val dialog = OperateDialog.newInstance()

    /**
     * Read by subclasses so a show already in progress can bail out after stop.
     */
    var stopped = false

    abstract fun scheduleNext()

    // Polls method every `time` ms until it returns true or the scope is no longer active.
    suspend fun awaitForShow(time: Long = 1000, method: () -> Boolean = { false }) {
        while (isActive) {
            delay(time)
            if (method()) break
        }
    }

    fun doShow(
        fragment: Fragment,
        config: OperateConfig,
        dismiss: () -> Unit = {},
        show: () -> Unit = {}
    ) {
        val pool = DialogPoolManager.create("main")
        dialog.setCoin(config.coin)
        dialog.setAdPos(config.ad_pos)
        dialog.setUrl(config.url)
        dialog.setPopType(config.pop_type)
        dialog.setPopStyle(config.pop_style)
        dialog.setPopId(config.pop_id.toString())
        dialog.setCloseBtn(config.close_btn ?: 0)
        // close_btn of 1 makes the dialog cancelable; a null close_btn becomes 0, so the dialog is
        // not cancelable.
        val cancelable = dialog.getCloseBtn() == 1
        dialog.setCancelable(cancelable)
        dialog.setPic(config.pic)
        // The dismiss listener calls dismiss and the show listener calls show, so the subclass
        // learns both when the dialog appears and when it goes away.
        dialog.setDismissListener(DismissListener(dismiss, show))
        dialog.setShowListener(ShowListener(dismiss, show))
        pool.put(
            DialogPool.PriorityDialog(
                dialog,
                "OperateDialog",
                fragment.childFragmentManager,
                100,
                FragmentChecker(fragment)
            )
        )
    }

    override fun stop() {
        // Cancelling first makes later launch calls, such as a scheduleNext from a dismiss
        // callback, start no work.
        cancel()
        stopped = true
        if (dialog.isAdded) {
            // commitAllowingStateLoss lets the removal go through even if the fragment manager has
            // already saved its state, as can happen during destroy.
            dialog.fragmentManager?.beginTransaction()?.run {
                remove(dialog)
                commitAllowingStateLoss()
            }
        }
    }
}
