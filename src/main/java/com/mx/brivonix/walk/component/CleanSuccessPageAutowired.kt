/*
 * Fills CleanSuccessPage.hintText from its arguments when ARouter injects fields. The page must
 * have an arguments bundle.
 */
package com.mx.brivonix.walk.component

import com.alibaba.android.arouter.facade.template.ISyringe

class `CleanSuccessPage$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any) {
        val substitute = target as CleanSuccessPage
        // A missing key keeps the field's default.
        substitute.hintText = substitute.arguments!!.getString("hintText", substitute.hintText)
    }
}
