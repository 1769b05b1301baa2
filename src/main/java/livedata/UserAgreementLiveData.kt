/*
 * liveData returns this same object, so both names share one value and one set of observers.
 */
package livedata

import androidx.lifecycle.MutableLiveData

/** true asks the pages to show the user agreement dialog again (after its linked page was left). */
object UserAgreementLiveData : MutableLiveData<Boolean>() {
    val liveData: MutableLiveData<Boolean>
        get() = this
}
