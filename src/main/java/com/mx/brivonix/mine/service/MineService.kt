/*
 * Registered with ARouter at /mine/service as the IMineService implementation. initUserTemp posts
 * to /user/temp. On error code 0 with a string token in the reply, it saves the token and sets
 * Constants.UID from the reply's uid.
 */
package com.mx.brivonix.mine.service

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseApplication
import com.zm.common.Kue.Companion.kue
import configs.Constants
import configs.TokenHelper
import configs.get
import configs.getErrorCode
import configs.getHttp
import service.IMineService

@Route(path = "/mine/service")
class MineService : IMineService {

    /** Blocks. The server answers the new user's uid and token. */
    override fun initUserTemp(): Boolean {
        var created = false
        kue.getHttp().post {
            url = "/user/temp"
            // created is read right after post returns, so the request must be synchronous for a
            // success to be seen. A failed request, a non-zero code or a reply without a string
            // token all give false.
            isSynch = true
            then {
                val user = if (it.getErrorCode() == 0) it.get(Map::class.java) else null
                val token = user?.get("token") as? String
                if (user != null && token != null) {
                    TokenHelper.saveToken(BaseApplication.app, token)
                    Constants.UID = user["uid"].toString()
                    created = true
                }
            }
        }
        return created
    }
}
