/*
 * The returned list is filled only if the then-block has run before get returns, which isSynch =
 * true asks for. A non-zero error code leaves list null, and callers get that null.
 */
package repository

import com.zm.common.Kue
import configs.getArray
import configs.getErrorCode
import configs.getHttp
import data.SysNotifyEntity

object SysNotifyRepository {

    /** The system notifications the backend lists for this device; null when the request fails. */
    fun getNotifyList(): List<SysNotifyEntity?>? {
        var list: List<SysNotifyEntity?>? = null
        Kue.kue.getHttp().get {
            url = "/sys_notify/list"
            isSynch = true
            then {
                if (it.getErrorCode() == 0) {
                    list = it.getArray(SysNotifyEntity::class.java)
                }
            }
        }
        return list
    }
}
