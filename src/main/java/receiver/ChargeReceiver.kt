/*
 * Registered with createFilter's three actions, onReceive writes the shared Constants fields
 * before it calls the listener, so a listener that reads Constants sees the new values. A battery
 * change is turned into a percent. Connect and disconnect report whatever CUR_POWER last held, and
 * that stays at its earlier value until a battery broadcast carries a usable level.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import configs.Constants

/**
 * Turns the system's battery broadcasts into ChargeStateListener calls, each with the battery
 * level in percent, and keeps Constants.CHARGE_CONNECTED and Constants.CUR_POWER current.
 */
class ChargeReceiver(private val listener: ChargeStateListener) : BroadcastReceiver() {

    interface ChargeStateListener {
        fun onPowerConnected(currentPower: Int)
        fun onPowerChanger(current: Int, total: Int)
        fun onPowerDisConnected(currentPower: Int)
    }

    companion object {
        fun createFilter(): IntentFilter {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_BATTERY_CHANGED)
            filter.addAction(Intent.ACTION_POWER_CONNECTED)
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
            return filter
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BATTERY_CHANGED -> {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // CHARGE_CONNECTED is overwritten only when the plugged extra is present, so a
                // broadcast without it keeps the state set by the connect and disconnect actions.
                if (intent.hasExtra(BatteryManager.EXTRA_PLUGGED)) {
                    Constants.CHARGE_CONNECTED = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                }
                // Example: level 45 at scale 50 gives 45 * 100 / 50 = 90, and integer division
                // turns 1 of 3 into 33. A missing level (-1) or a zero scale skips both the update
                // and the callback.
                if (level >= 0 && scale > 0) {
                    Constants.CUR_POWER = level * 100 / scale
                    listener.onPowerChanger(Constants.CUR_POWER, 100)
                }
            }
            Intent.ACTION_POWER_CONNECTED -> {
                Constants.CHARGE_CONNECTED = true
                listener.onPowerConnected(Constants.CUR_POWER)
            }
            Intent.ACTION_POWER_DISCONNECTED -> {
                Constants.CHARGE_CONNECTED = false
                listener.onPowerDisConnected(Constants.CUR_POWER)
            }
        }
    }
}
