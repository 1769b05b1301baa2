/*
 * Receiver base that redeclares onReceive as abstract, so every subclass must handle the click
 * intent itself.
 */
package com.mx.brivonix.walk.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The receiver a notification's click is sent to; each subclass decides what the click opens.
 */
abstract class BaseClickBroadcast : BroadcastReceiver() {
    abstract override fun onReceive(context: Context, intent: Intent)
}
