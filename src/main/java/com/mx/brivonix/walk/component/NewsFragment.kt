/*
 * A tab page that hosts one news list as a child fragment and reports a view event each time the
 * tab becomes visible. The child is created with the arguments 0, 0 and "kk" and placed into the
 * news_fragment container on first visibility only, so later visits keep the same child.
 * onVisible, by contrast, reports on every showing.
 */
package com.mx.brivonix.walk.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.walk.R
import com.zm.common.TabFragment
import helpers.BigDataReportHelper

@Route(path = "/module_news/index")
class NewsFragment : TabFragment() {

    /**
     * Page name handed to TabFragment for this tab.
     */
    override fun getPageName(): String {
        return "kk_page"
    }
    private fun initView() {
        val instance = NewsChildFragment.getInstance(0, 0, "kk")
        val transaction = childFragmentManager.beginTransaction()
        // Replace swaps out any fragment already in the container. The commit is applied
        // asynchronously by the child fragment manager.
        transaction.replace(R.id.news_fragment, instance)
        transaction.commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    override fun onVisible() {
        super.onVisible()
        // Sent on every visibility change to shown, not only the first.
        BigDataReportHelper.trackAction("user_action", listOf("null", "kk_show", "null", "null"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
