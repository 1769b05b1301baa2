/*
 * Lists installed apps ranked by a power figure in two groups, system apps and the rest, and
 * labels each group's share of the combined power. On first visibility, initView attaches an
 * adapter to each RecyclerView and registers a report listener with BatteryReportManager. Then
 * initData reads the package list, gives each app a power value, and posts the sorted top-ten
 * lists and the percentage labels to the main thread. Later reports from the manager overwrite the
 * labels and the list contents. Both adapters are fields filled by initView, so it must run before
 * initData for setData to reach them.
 */
package com.zm.sport_zy.fragment

import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zm.common.TabFragment
import com.zm.common.util.AppInstallHelper
import com.zm.common.util.LogUtils
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.BatteryListAdapter
import com.zm.sport_zy.bean.AppPowerInfo
import com.zm.sport_zy.manager.BatteryReportManager
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BatteryStatisFragment : TabFragment() {

    /**
     * Created once in initView; the coroutines in initData and the report listener push lists into
     * it through setData.
     */
    private var softAdapter: BatteryListAdapter? = null
    private var hardAdapter: BatteryListAdapter? = null

    /**
     * Splits the apps by whether the package manager reports a system app. It sorts each group in
     * descending order of power, keeps at most ten entries, and derives both percentage labels
     * from the summed power.
     */
    private fun initData() {
        val packageNameList = AppInstallHelper.getAppList(context)
        var softList = mutableListOf<AppPowerInfo>()
        var hardList = mutableListOf<AppPowerInfo>()
        packageNameList.forEach { packageName ->
            val appName = AppInstallHelper.getAppNameByPackageName(context, packageName)
            val icon = AppInstallHelper.getIconByPackageName(context, packageName)
            // The value lies in [0, 20): nextInt(20) gives 0–19 and nextFloat adds a fraction
            // below 1, so 7 and 0.42 give 7.42.
            val electricity = Random().nextInt(20).toFloat() + Random().nextFloat()
            var packageManager = context!!.packageManager
            var packageInfo: PackageInfo? = null
            try {
                if (packageManager == null) {
                    packageManager = context!!.packageManager
                }
                packageInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: Throwable) {
                // an unreadable package is treated as a non-system app
            }
            // A null packageInfo goes to softList, so only packages that were read successfully
            // and flagged as system apps reach hardList.
            if (packageInfo != null && AppInstallHelper.isSystemApp(packageInfo)) {
                hardList.add(AppPowerInfo(icon, appName, electricity))
            } else {
                softList.add(AppPowerInfo(icon, appName, electricity))
            }
            LogUtils.d("=============package name ===$packageName====$appName====$electricity")
        }

        if (hardList.isNotEmpty()) {
            // The sort, the trim and setData run on the main thread because setData changes a
            // RecyclerView adapter.
            GlobalScope.launch(Dispatchers.Main) {
                if (hardList.size > 1) {
                    hardList.sortWith(SystemAppPowerComparator())
                }
                // Runs after the descending sort, so the ten highest remain; with 14 system apps,
                // the last 4 are dropped.
                if (hardList.size > 10) {
                    hardList = hardList.subList(0, 10)
                }
                hardAdapter?.setData(hardList)
            }

        }
        if (softList.isNotEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                if (softList.size > 1) {
                    softList.sortWith(UserAppPowerComparator())
                }
                if (softList.size > 10) {
                    softList = softList.subList(0, 10)
                }
                softList.filter {
                    it.appName == "充电得趣"
                }
                softAdapter?.setData(softList)
            }
        }


        // Each label is its group's share of the combined power, formatted with %.2f; soft 30 and
        // hard 10 give 75.00 and 25.00.
        var softWareElectricity = 0f
        softList?.forEach {
            softWareElectricity += it.power
        }

        var hardWareElectricity = 0f
        hardList?.forEach {
            hardWareElectricity += it.power
        }

        GlobalScope.launch(Dispatchers.Main) {
            requireView().findViewById<TextView>(R.id.tv_soft_ware).text =
                "软件耗电${String.format("%.2f", ((softWareElectricity) / (softWareElectricity + hardWareElectricity) * 100))}%"
            requireView().findViewById<TextView>(R.id.tv_soft_hardware).text =
                "系统应用耗电${String.format("%.2f", (hardWareElectricity / (softWareElectricity + hardWareElectricity)) * 100)}%"

        }
    }

    /**
     * Binds both RecyclerViews and the settings icon, then subscribes to manager reports that
     * later replace what initData showed.
     */
    private fun initView() {
        val softRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_soft_list)
        softRecyclerView?.let {
            softRecyclerView.layoutManager = LinearLayoutManager(context)
            // The null check keeps an existing adapter, so setData calls already made stay with
            // the same instance.
            if (softAdapter == null) {
                softAdapter = BatteryListAdapter()
            }

            softRecyclerView.adapter = softAdapter
        }

        val hardRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_hard_list)

        hardRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(context)
            if (hardAdapter == null) {
                hardAdapter = BatteryListAdapter()
            }

            it.adapter = hardAdapter
        }

        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {

            router.push("/sport_zy/zy_setting")
        }

        // refresh the percentages and both lists from the manager's report
        BatteryReportManager.getInstance(activity)
            .setReportListener(object : BatteryReportManager.ReportListener {
                // The percentages arrive as strings and are shown unchanged. The lists are sorted
                // in descending order but, unlike in initData, they are not cut to ten.
                override fun report(hard: String?,
                    soft: String?,
                    softList: MutableList<AppPowerInfo>?,
                    hardList: MutableList<AppPowerInfo>?) {

                    GlobalScope.launch(Dispatchers.Main) {

                        requireView().findViewById<TextView>(R.id.tv_soft_ware).text = "软件耗电${soft}%"
                        requireView().findViewById<TextView>(R.id.tv_soft_hardware).text = "系统应用耗电${hard}%"


                        hardList?.let {
                            if (hardList.size > 1) {
                                hardList.sortWith(HardwarePowerComparator())
                            }

                            hardAdapter?.setData(hardList)
                        }
                        softList?.let {
                            if (softList.size > 1) {
                                softList.sortWith(SoftwarePowerComparator())
                            }
                            softList.filter {
                                it.appName == "充电得趣"
                            }
                            softAdapter?.setData(softList)
                        }
                    }

                }

            })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; views are looked up later with requireView once the fragment
        // is first visible.
        return inflater.inflate(R.layout.fragment_battery_statis_layout, container, false)
    }


    override fun getPageName(): String {
        return ""
    }

    /**
     * Runs initView and then initData here because they use requireView, which needs the inflated view.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
        initData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
