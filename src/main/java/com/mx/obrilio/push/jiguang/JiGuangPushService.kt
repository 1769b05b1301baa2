/*
 * Subclasses JCommonService with no overrides, so all behaviour comes from the JPush base service.
 */
package com.mx.obrilio.push.jiguang

import cn.jpush.android.service.JCommonService

class JiGuangPushService : JCommonService()
