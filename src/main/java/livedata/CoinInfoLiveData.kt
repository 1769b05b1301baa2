/*
 * refresh requests /user/coin asynchronously, and the answer arrives on an OkHttp thread, hence
 * postValue. A failed or empty answer keeps the previous value, and observers receive nothing
 * before the first success.
 */
package livedata

import androidx.lifecycle.LiveData
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.get
import configs.getErrorCode
import configs.getHttp
import data.CoinInfo

/** The signed-in user's coins; [refresh] loads them again from the server. */
object CoinInfoLiveData : LiveData<CoinInfo>() {

    fun refresh() {
        Kue.kue.getHttp().get {
            url = "/user/coin"
            then {
                val info = it.get(CoinInfo::class.java)
                if (it.getErrorCode() == 0 && info != null) {
                    postValue(info)
                } else {
                    LogUtils.tag("CoinInfoLiveData").d("refresh failed: ${it.getErrorCode()}")
                }
            }
        }
    }
}
