/*
 * Carries out ARouter's @Autowired injection for SplashFragment by copying the isHotstartBack
 * boolean out of its arguments bundle. A missing key reads as false, and a fragment without
 * arguments throws.
 */
package com.mx.obrilio.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashFragment$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SplashFragment
        substitute.isHotstartBack = substitute.arguments!!.getBoolean("isHotstartBack")
    }
}
