package com.zm.sport_zy.fragment

import com.zm.sport_zy.bean.AppPowerInfo

 class SystemAppPowerComparator : Comparator<AppPowerInfo> {

    /**
     * Sorts by power in descending order.
     */
    override fun compare(o1: AppPowerInfo, o2: AppPowerInfo): Int {

        return compareValues(o2.power, o1.power)

    }
}
