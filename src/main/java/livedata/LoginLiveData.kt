/*
 * Holds no value until the first sign-in posts one.
 */
package livedata

import androidx.lifecycle.MutableLiveData

/**
 * The state of a sign-in: 0 while it runs, 1 once it is done (whatever its result).
 */
object LoginLiveData {
    val loginState = MutableLiveData<Int>()
}
