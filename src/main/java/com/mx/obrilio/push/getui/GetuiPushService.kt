/*
 * Subclasses the Getui SDK PushService unchanged, giving the app its own service class.
 */
package com.mx.obrilio.push.getui

import com.igexin.sdk.PushService

class GetuiPushService : PushService()
