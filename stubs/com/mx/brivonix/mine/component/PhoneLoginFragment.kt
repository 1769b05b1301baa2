/*
 * Stand-in for the phone-number sign-in page, a sign-in service that is not in this code: a plain
 * page that says so, so the login page's phone button leads somewhere.
 */
package com.mx.brivonix.mine.component

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.R
import com.zm.common.BaseFragment

@Route(path = "/module_mine/index/phonelogin")
class PhoneLoginFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            setText(R.string.login_phone_missing)
            gravity = Gravity.CENTER
            setTextColor(Color.DKGRAY)
            setBackgroundColor(Color.WHITE)
            setOnClickListener { router.back() }
        }
    }
}
