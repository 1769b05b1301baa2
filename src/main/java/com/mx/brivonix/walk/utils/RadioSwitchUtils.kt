/*
 * Turns mobile data, Wi-Fi and Bluetooth on or off through system services, each call standing
 * alone with no shared state.
 */
package com.mx.brivonix.walk.utils

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import java.lang.reflect.Method

/**
 * 处理蓝牙、移动网络、WiFi的工具类
 */
object RadioSwitchUtils {

    fun setMobileDataEnabled(context: Context, enabled: Boolean) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE)
        try {
            // setDataEnabled is looked up by reflection on the telephony service's own class; any
            // failure to find or invoke it, or a null service, is caught and only printed.
            val setDataEnabled: Method? = tm!!.javaClass.getDeclaredMethod("setDataEnabled", Boolean::class.java)
            setDataEnabled?.invoke(tm, enabled)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setWifiEnabled(context: Context, enabled: Boolean) {
        val applicationContext = context.applicationContext
        val mWifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        mWifiManager.setWifiEnabled(enabled)
    }

    fun setBluetoothEnabled(enabled: Boolean) {
        val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if(enabled) mBluetoothAdapter.enable() else mBluetoothAdapter.disable()
    }

}
