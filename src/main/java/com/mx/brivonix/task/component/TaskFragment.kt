/*
 * Loads the api_base_url string plus /task/page into a WVJBWebView. Before that, WVJBWebViewHelper
 * registers the page's handlers with a GameViewModel scoped to this fragment. refresh() reloads
 * the page. onDestroyView destroys the view and clears the field, so refresh() does nothing until
 * the next view exists.
 */
package com.mx.brivonix.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.task.viewmodel.GameViewModel
import com.mx.obrilio.R
import com.zm.common.TabFragment
import configs.Constants
import configs.TokenHelper
import service.ITaskFragment
import wendu.webviewjavascriptbridge.WVJBWebView

/** The task tab: the server's task page, whose buttons open the sign-in and ad dialogs. */
@Route(path = "/module_task/index")
class TaskFragment : TabFragment(), ITaskFragment {
    private var webView: WVJBWebView? = null

    override fun getPageName(): String = "task_page"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WVJBWebView>(R.id.task_webview)
        this.webView = webView
        // The handlers are registered before the first load, so they already exist when the page
        // calls them.
        WVJBWebViewHelper.registerHandlers(webView, this, ViewModelProvider(this).get(GameViewModel::class.java))
        refresh()
    }

    /** Loads the task page again; before the view exists the page loads when the view is made. */
    override fun refresh() {
        val webView = webView ?: return
        webView.loadUrl(
            getString(R.string.api_base_url).trimEnd('/') + "/task/page",
            mapOf("udi" to Constants.UDI, "token" to TokenHelper.getToken(requireContext()))
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView?.destroy()
        webView = null
    }
}
