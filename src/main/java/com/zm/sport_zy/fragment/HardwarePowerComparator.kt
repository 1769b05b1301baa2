package com.zm.sport_zy.fragment

import com.zm.sport_zy.bean.AppPowerInfo

 class HardwarePowerComparator<T> : Comparator<T> {

    /**
     * Sorts by power in descending order; any element that is not an AppPowerInfo throws
     * ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int {

        return compareValues((o2 as AppPowerInfo).power, (o1 as AppPowerInfo).power)

    }
}
