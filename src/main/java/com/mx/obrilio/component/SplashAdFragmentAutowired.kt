/*
 * Sets SplashAdFragment's isHotstartBack from its route arguments, in ARouter's Autowired injector
 * form.
 */
package com.mx.obrilio.component

import com.alibaba.android.arouter.facade.template.ISyringe

class `SplashAdFragment$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any) {
        val substitute = target as SplashAdFragment
        // No arguments or no key: a cold start.
        substitute.isHotstartBack = substitute.arguments?.getBoolean("isHotstartBack") ?: false
    }
}
