/*
 * Pure lookups that map charge and coin state to drawable ids or animation file names; nothing is
 * stored between calls.
 */
package com.mx.brivonix.walk.utils

import com.mx.brivonix.walk.R
import com.zm.common.util.LogUtils

object ChargeResources {
    /**
     * A full day of coins overrides optionStatus. Otherwise statuses 0 to 3, the values
     * MainPageWrapper.getOptionStatus returns, each pick a button, and any other status keeps the
     * analog charge default.
     */
    fun getOptionBtnRes(optionStatus: Int,isTodayCoinFull: Boolean): Int {
        LogUtils.d("====================getOptionBtnRes===$optionStatus=====$isTodayCoinFull")
         var res = R.drawable.ic_analog_charge_btn
        if (isTodayCoinFull){
            res = R.drawable.ic_earn_more_coin_btn
        }else{
            when (optionStatus) {
                0 -> {
                    res =  R.drawable.ic_analog_charge_btn
                }
                1 -> {
                    res = R.drawable.ic_chage_make_money_btn
                }
                2 -> {
                    res = R.drawable.ic_take_money_btn
                }
                3 -> {
                    res = R.drawable.ic_earn_more_coin_btn
                }
            }
        }
        return res
    }

    /**
     * The bands are below 20, 20–49, 50–79, 80–99 and exactly 100, so 65 gives the third icon.
     * Negatives fall in the first band, and values over 100 fall back to the first icon.
     */
    fun getBatteryIconRes(curPower: Int): Int{
        return if (curPower<20){
            R.drawable.ic_battery_one
        } else if (curPower<50){
            R.drawable.ic_battery_two
        } else if (curPower<80){
            R.drawable.ic_battery_three
        } else if (curPower<100){
            R.drawable.ic_battery_four
        } else if (curPower == 100){
            R.drawable.ic_battery_five
        } else{
            R.drawable.ic_battery_one
        }
    }

    /**
     * Uses the same bands as getBatteryIconRes, so 100 gives charge_five.zip and 101 gives
     * charge_one.zip.
     */
    fun getChargeAnimName(actualCurBattery: Int): String{
        return if (actualCurBattery<20){
             "charge_one.zip"
        } else if (actualCurBattery<50){
            "charge_two.zip"
        } else if (actualCurBattery<80){
            "charge_three.zip"
        } else if (actualCurBattery<100){
            "charge_four.zip"
        } else if (actualCurBattery == 100){
            "charge_five.zip"
        } else{
            "charge_one.zip"
        }
    }
}
