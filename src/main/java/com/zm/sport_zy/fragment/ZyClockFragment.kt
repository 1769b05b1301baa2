/*
 * Shows a list of check-in items for the route /sport_zy/zy_clock, fed by an HwClockViewModel
 * shared at activity scope. On first visibility it attaches a linear layout manager, observes
 * viewModel.clockList and then calls loadData. Each emitted list builds a new KotlinDataAdapter
 * that replaces the previous one. Each row's icon and background are picked from fixed drawable
 * lists by the item's index. Tapping the row's hw_clock_img sends that index back to the view
 * model through onClockClick.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.KotlinDataAdapter
import com.zm.sport_zy.bean.ClockItem
import com.zm.sport_zy.modle.HwClockViewModel

@Route(path = "/sport_zy/zy_clock")
class ZyClockFragment : BaseFragment() {

    /**
     * Scoped to the activity, so fragments of that activity share one instance. The fragment must
     * be attached when this is first read.
     */
    private val viewModel: HwClockViewModel by lazy {
        ViewModelProviders.of(activity!!)[HwClockViewModel::class.java]
    }

    val items: List<ClockItem> = emptyList()

    // 打卡图标
    val imageResIds: List<Int> = listOf(
        R.drawable.hw_clock_img0,
        R.drawable.hw_clock_img1,
        R.drawable.hw_clock_img2,
        R.drawable.hw_clock_img3,
        R.drawable.hw_clock_img4,
        R.drawable.hw_clock_img5,
        R.drawable.hw_clock_img6
    )

    // 三种打卡背景 循环使用
    val backgroundResIds: List<Int> = listOf(
        R.drawable.hw_dd_shape_clock0, R.drawable.hw_dd_shape_clock1, R.drawable.hw_dd_shape_clock2
    )

    companion object {
        fun newInstance() = ZyClockFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar's navigation button goes back through the router.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.back() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hw_clock_fragment, container, false)
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.hw_clock_list).layoutManager = manager
        // Each emission replaces the whole adapter instead of updating its data, so every row is
        // bound again.
        viewModel.clockList.observe(this, Observer { items ->
            val adapter = KotlinDataAdapter.Builder<ClockItem>().setData(items)
                .setLayoutId(R.layout.item_clock)
                .bindView { itemView, itemData ->
                    if (itemData.isSelected) {
                        // A selected item gets the solid shape, and any other item gets the white
                        // one.
                        itemView.findViewById<ImageView>(R.id.hw_clock_img).setImageResource(R.drawable.shape_select_solid)
                    } else {
                        itemView.findViewById<ImageView>(R.id.hw_clock_img).setImageResource(R.drawable.shape_select_white)
                    }
                    itemView.findViewById<TextView>(R.id.hw_clock_item_title).setText(itemData.title)
                    itemView.findViewById<TextView>(R.id.hw_clock_item_text).setText("连续${itemData.days}天")
                    // itemData.index must be 0 to 6 to stay inside imageResIds.
                    itemView.findViewById<ImageView>(R.id.hw_clock_img2)
                            .setImageResource(imageResIds[itemData.index])
                    // Backgrounds repeat every three items: index 4 gives 4 % 3 = 1, which is
                    // hw_dd_shape_clock1.
                    itemView.setBackgroundResource(backgroundResIds[itemData.index % 3])
                    itemView.findViewById<ImageView>(R.id.hw_clock_img).setOnClickListener {
                        viewModel.onClockClick(itemData.index)
                    }
                }.build()
            requireView().findViewById<RecyclerView>(R.id.hw_clock_list).adapter = adapter
        })
        // Loading starts only after the observer is registered.
        viewModel.loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
     }

}
