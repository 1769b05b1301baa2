/*
 * Builds the garbage list from a GarbageDetailPresenter created on first visibility and keeps the
 * selected-size label in step with it. Size reports arrive through the item-checked listener on
 * each check change and through the createDetailView callback; both go through showSelectedSize.
 * The tree lives in GarbageDetailPresenter's shared rootNodes, so a later visit can show a size at
 * once. Clean reads the total first, then prunes and loads, and only then pushes the success page
 * with a formatted hint.
 */
package com.mx.brivonix.walk.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.impl.GarbageDetailPresenter
import com.zm.common.BaseFragment

/**
 * Storage clean: lists the garbage the presenter finds, grouped by type and app, with the size of
 * what is checked. Clean removes the checked files and opens the success page.
 */
@Route(path = "/module_walk/clean_storage_page")
class CleanStoragePage : BaseFragment() {
    /**
     * Null until the page first becomes visible, and clean() does nothing before then.
     */
    private var presenter: GarbageDetailPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clean_storage, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val view = requireView()
        val presenter = GarbageDetailPresenter(requireActivity(), router)
        this.presenter = presenter
        presenter.setItemCheckedListener { size -> showSelectedSize(size) }
        // A tree kept from an earlier visit is shown at once; otherwise the listener fires after the scan.
        val list = presenter.createDetailView { showSelectedSize(GarbageDetailPresenter.getTotalSelectedSize()) }
        view.findViewById<FrameLayout>(R.id.fl_garbage_list).addView(list)
        if (GarbageDetailPresenter.rootNodes.isNotEmpty()) showSelectedSize(GarbageDetailPresenter.getTotalSelectedSize())
        view.findViewById<View>(R.id.iv_back).setOnClickListener { router.back() }
        view.findViewById<View>(R.id.tv_clean).setOnClickListener { clean() }
    }

    /**
     * Returns quietly once the view is gone, since presenter callbacks can arrive after that. The
     * clean button appears only after a first size report.
     */
    private fun showSelectedSize(size: Long) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_selected_size).text =
            getString(R.string.clean_selected_size, GarbageDetailPresenter.formatSize(size))
        view.findViewById<View>(R.id.tv_clean).visibility = View.VISIBLE
    }

    private fun clean() {
        val presenter = presenter ?: return
        // Read before pruning, so the hint reports what was checked rather than what remains.
        val size = GarbageDetailPresenter.getTotalSelectedSize()
        // pruneSelected moves the checked nodes out of the tree; loadData then removes their files.
        presenter.pruneSelected()
        presenter.loadData()
        // The "hintText" key must match the one CleanSuccessPage's injector reads.
        router.push(
            "/module_walk/clean_storage_success_page",
            mapOf("hintText" to getString(R.string.clean_success_hint, GarbageDetailPresenter.formatSize(size)))
        )
    }
}
