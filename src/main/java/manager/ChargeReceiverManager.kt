/*
 * Receives battery broadcasts with one ChargeReceiver, whose dispatcher forwards each event to a
 * copy of the listener list. The first registration on a new application context resets the list
 * and registers the receiver; later calls only add. unregisterListener only edits the list, and
 * nothing here unregisters the receiver. The list has no lock, and receivers registered without a
 * handler run on the main thread.
 */
package manager

import android.content.Context
import android.os.Build
import receiver.ChargeReceiver

/**
 * Holds one ChargeReceiver on the application context and hands each battery event to every
 * registered listener, in the order they registered.
 */
object ChargeReceiverManager {
    private val listeners = mutableListOf<ChargeReceiver.ChargeStateListener>()
    private var registeredOn: Context? = null

    private val dispatcher = object : ChargeReceiver.ChargeStateListener {
        override fun onPowerConnected(currentPower: Int) {
            // Iterating a copy lets a listener unregister itself while it is being notified.
            listeners.toList().forEach { it.onPowerConnected(currentPower) }
        }

        override fun onPowerChanger(current: Int, total: Int) {
            listeners.toList().forEach { it.onPowerChanger(current, total) }
        }

        override fun onPowerDisConnected(currentPower: Int) {
            listeners.toList().forEach { it.onPowerDisConnected(currentPower) }
        }
    }

    private val receiver = ChargeReceiver(dispatcher)

    /**
     * The receiver is registered once per application; listeners of an earlier application
     * (a process that was torn down) are dropped then. The first listener is added before
     * registering, so the sticky battery broadcast, which may arrive inside registerReceiver,
     * reaches it and the level is known at once.
     */
    fun registerListener(context: Context?, listener: ChargeReceiver.ChargeStateListener) {
        // A null context returns without adding the listener.
        val app = context?.applicationContext ?: return
        if (registeredOn !== app) {
            listeners.clear()
            listeners.add(listener)
            registeredOn = app
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, ChargeReceiver.createFilter(), Context.RECEIVER_NOT_EXPORTED)
            } else {
                app.registerReceiver(receiver, ChargeReceiver.createFilter())
            }
        }
        // This check skips the listener added just above and any repeat, so each listener is
        // called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterListener(listener: ChargeReceiver.ChargeStateListener) {
        listeners.remove(listener)
    }
}
