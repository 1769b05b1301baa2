/*
 * Shows a view built by ChargeOptimizationLayout from the hosting activity, returning that
 * layout's childView from onCreateView. An HwRunViewModel scoped to the activity is held lazily,
 * so it is looked up only on first read.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.zm.common.BaseFragment
import com.zm.sport_zy.layout.ChargeOptimizationLayout
import com.zm.sport_zy.modle.HwRunViewModel

class ChargOptimizationFragment : BaseFragment() {
    companion object {

        fun newInstance() = ChargOptimizationFragment()

    }
    /**
     * Scoped to the activity through ViewModelProviders, so fragments of the same activity share
     * one instance; activity!! requires the fragment to be attached at first read.
     */
    private val viewModel: HwRunViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HwRunViewModel::class.java)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return ChargeOptimizationLayout(activity).childView
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
