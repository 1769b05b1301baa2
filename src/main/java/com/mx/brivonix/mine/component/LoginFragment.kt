/*
 * Login screen that lets the user start WeChat authorization or open phone login, but only after
 * ticking the agreement checkbox. onCreateView creates the WeChat API and inflates the layout. The
 * listeners and observers are attached later, in initView, when the fragment first becomes
 * visible. Two LiveData sources drive the loading spinner: user-info results and the shared login
 * state. A successful result for a member closes the screen and reports the login. Umeng page
 * timing starts in onResume and ends in onPause.
 */
package com.mx.brivonix.mine.component

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.chongdian.datareport.BigDataReportHelp
import com.mx.obrilio.wxapi.WxPayHelper
import com.mx.brivonix.mine.R
import com.mx.brivonix.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseFragment
import com.zm.common.util.ToastUtils
import configs.Constants
import configs.H5
import helpers.BigDataReportHelper
import livedata.LoginLiveData

@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {
    /**
     * Assigned by regToWx from onCreateView, so wechatLogin can only run once the view has been
     * created.
     */
    lateinit var iwxapi: IWXAPI
    /**
     * Built on first access, which happens when initView subscribes to its LiveData.
     */
    private val viewModel by lazy {
        UserInfoViewModel()
    }

    var from:String? = null
    /**
     * Shared gate for both login buttons: when the agreement box is unticked it shows a toast and
     * returns false, so no login starts.
     */
    private fun check():Boolean{
        val cbCheck = requireView().findViewById<CheckBox>(R.id.cbCheck)
        if(!cbCheck.isChecked){
            ToastUtils.toast("请先勾选同意用户协议和隐私政策")
            return false
        }
        return true
    }

    private fun initView(){
        requireView().findViewById<TextView>(R.id.show_user).setOnClickListener {
            // The flag picks between two agreement URLs; either way the same secrets route opens
            // with the URL passed as "url".
            if(Constants.DYNAMIC_REVIEW_STATE) {
                router.push(
                    "/module_mine/index/secrets",
                    mapOf("url" to H5.HW_USER_AGREEMENT)
                )
            }
            else{
                router.push("/module_mine/index/secrets", mapOf("url" to H5.USER_AGREEMENT))
            }
        }
        requireView().findViewById<TextView>(R.id.show_mis).setOnClickListener {
            if(Constants.DYNAMIC_REVIEW_STATE) {
                router.push(
                    "/module_mine/index/secrets",
                    mapOf("url" to H5.HW_PRIVACE_POLICY)
                )
            }
            else{
                router.push("/module_mine/index/secrets", mapOf("url" to H5.PRIVACE_POLICY))
            }
        }
        // The safe call means a layout without this toolbar simply gets no back handler.
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.back()
        }
        requireView().findViewById<TextView>(R.id.login_by_wx).setOnClickListener {
            // The event is reported before check runs, so taps are counted even when the agreement
            // box is unticked.
            BigDataReportHelp.reportLoginPage("wx_c")
            if(check())
            wechatLogin()
        }
        requireView().findViewById<TextView>(R.id.button_login).setOnClickListener {
            BigDataReportHelp.reportLoginPage("oc_c")
            if(check())
            router.push("/module_mine/index/phonelogin")
        }
        // Every emission hides the spinner. Only errorCode 0 with member == 1 closes the screen;
        // any other member value leaves it open. Nonzero codes with a message are only logged.
        viewModel.userInfoLiveData().observe(this,{ state->

            (requireView().findViewById<ProgressBar>(R.id.progressbar_loading)).visibility = View.GONE
            if(state.errorCode==0){
                if(state.member==1){
                    router.back()
                    // Tracking happens only when the fragment was opened with a "from" argument,
                    // which becomes the last of five fields.
                    val source = arguments?.getString("from")
                    source?.let {
                        BigDataReportHelper.trackAction(
                            "user_action",
                            listOf("login", "login_success", "null", "null", it)
                        )
                    }
                }
            }else if(!TextUtils.isEmpty(state.errorMessage)){
                val message = state.errorMessage
                // Logs only while the router is still on this login route.
                if(message != null && router.currentLocation == "/module_mine/index/login") {
                    Log.d("LoginError", message)
                }
            }
        })

        // A state of 0 shows the spinner; any other value hides it.
        LoginLiveData.loginState.observe(this, {
            if (it == 0) {
                (requireView().findViewById<ProgressBar>(R.id.progressbar_loading)).visibility = View.VISIBLE
            } else {
                (requireView().findViewById<ProgressBar>(R.id.progressbar_loading)).visibility = View.GONE
            }
        })


    }
    private fun regToWx() {
        // 获取IWXAPI的实例
        iwxapi = WxPayHelper.helper.createApi()
    }


    private fun wechatLogin(){
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        // Asks WeChat for user-info authorization; the result comes back through WeChat's
        // callback, not through this method.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "app_cddq"
        iwxapi.sendReq(req)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Runs before inflation so iwxapi exists before any click can reach wechatLogin.
        regToWx()
        return inflater.inflate(R.layout.fragment_login, container, false)
    }



    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the soft keyboard as the view is torn down.
        closeSoftInput()
    }

    /**
     * Wiring is deferred until the view exists, because initView relies on requireView.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }
    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same class simple name, so each visible
        // period is timed.
        MobclickAgent.onPageStart(LoginFragment::class.java.simpleName)
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(LoginFragment::class.java.simpleName)
    }
}
