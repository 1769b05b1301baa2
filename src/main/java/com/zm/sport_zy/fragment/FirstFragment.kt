/*
 * Hosts the route /sport_zy/zy_index, and its view comes from one LayoutHolder held in the
 * companion object. When the view is created, it starts the dialog pool named main. It also clears
 * the stored record if the saved date is outdated, and computes a weekday index that starts at
 * Monday. On first visibility it puts the user agreement dialog into that pool, unless a
 * preferences flag says the dialog was already shown. When Constants.DYNAMIC_REVIEW_STATE is set,
 * it queues the dialog again each time UserAgreementLiveData emits true.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.walk.component.UserAgreementDialog
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.sport_zy.layout.LayoutHolder
import com.zm.sport_zy.util.DateUtils
import configs.Constants
import configs.H5
import configs.getSp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.UserAgreementLiveData
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import kotlin.system.exitProcess

@Route(path = "/sport_zy/zy_index")
class FirstFragment : BaseFragment() {

    /**
     * Weekday taken in onViewCreated, from 1 for Monday to 7 for Sunday.
     */
    private var currentWeekDay = 0

    private var weekDayIndex = 0

    private val recordKey = "KEY_RECORD"

    private val dateKey = "KEY_DATE"

    /**
     * One dialog instance per fragment is reused for every re-show, and its callbacks are set
     * again each time it is queued.
     */
    private var userAgreementDialog: UserAgreementDialog = UserAgreementDialog.newInstance()

    private fun showUserAgreementDialog() {
        // 已展示过协议弹框则不再弹出
        if (Kue.kue.getSp().getBoolean("isShowedUserZyAgreement", false)) {
            return
        }
        val isYunkong = Constants.FLAVOR_IS_YUNKONG
        try {
            // Dismissing an instance that is still added lets the same dialog be queued again when
            // the live data asks for a re-show.
            if (userAgreementDialog.isAdded) {
                userAgreementDialog.dismissAllowingStateLoss()
            }
            // 不同意协议：关闭页面后延迟退出进程
            userAgreementDialog.setOnNotAgreeAndInYunkongChannel {
                // The activity is finished first, and the 300 ms delay gives it time to close
                // before exitProcess(0) ends the process.
                MainScope().launch {
                    activity?.finish()
                    delay(300)
                    exitProcess(0)
                }
            }
            userAgreementDialog.setUserAgreementCallback {
                if (isYunkong) {
                    userAgreementDialog.dismissAllowingStateLoss()
                } else {
                    // Outside that flavor only the dialog window is hidden, so the dialog fragment
                    // stays added while the agreement page is open.
                    userAgreementDialog.dialog?.hide()
                }
                router.push("/module_mine/index/secrets", mapOf("url" to H5.HW_USER_AGREEMENT))
            }
            userAgreementDialog.setPrivacyPolicyCallback {
                if (isYunkong) {
                    userAgreementDialog.dismissAllowingStateLoss()
                } else {
                    userAgreementDialog.dialog?.hide()
                }
                router.push("/module_mine/index/secrets", mapOf("url" to H5.HW_PRIVACE_POLICY))
            }
            childFragmentManager?.let {
                DialogPoolManager.create("main")
                    .put(DialogPool.PriorityDialog(userAgreementDialog, "ZyHealthFragment", it))
            }
        } catch (t: Throwable) {
            Timber.tag("ZyHealthFragment").d(t)
        }
    }



    companion object {
        /**
         * Created once from BaseActivity.activity when the companion initializes, so every
         * FirstFragment returns the same child view.
         */
        var layout = LayoutHolder(BaseActivity.activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layout.getChildView()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        showUserAgreementDialog()
        if (Constants.DYNAMIC_REVIEW_STATE) {
            UserAgreementLiveData.observe(this, Observer<Boolean> { showAgain ->
                if (showAgain) showUserAgreementDialog()
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogPoolManager.create("main").start()
        val sp = Kue.kue.getSp()
        // With no saved date the default 0 gives the epoch, which is passed to
        // DateUtils.isOutdated like any other date.
        val date = Date(sp.getLong(dateKey, 0L))

        if (DateUtils.isOutdated(date)) {
            sp.edit {
                remove(recordKey)
            }
        }

        val cal = Calendar.getInstance()
        //西方的周日是1，周六是7
        weekDayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1

        if (weekDayIndex == 0) {
            weekDayIndex = 7
        }

        currentWeekDay = weekDayIndex
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
