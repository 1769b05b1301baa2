/*
 * Inflates fragment_secrets and, when the arguments hold a "url" string, loads it into
 * secrets_web_view; with no url the page stays blank. A back press posts true to
 * UserAgreementLiveData and returns false.
 */
package com.mx.brivonix.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.R
import com.zm.common.BaseFragment
import livedata.UserAgreementLiveData

/** Shows the agreement or policy page at its "url" argument. */
@Route(path = "/module_mine/index/secrets")
class SecretsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_secrets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every onViewCreated, so a recreated view loads the page again from the
        // start.
        arguments?.getString("url")?.let { view.findViewById<WebView>(R.id.secrets_web_view).loadUrl(it) }
    }

    override fun onBackPressed(): Boolean {
        // The page that opened this one shows its agreement dialog again if it is still to be agreed.
        UserAgreementLiveData.value = true
        return false
    }
}
