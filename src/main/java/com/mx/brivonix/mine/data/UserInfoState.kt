package com.mx.brivonix.mine.data

/**
 * The result of a sign-in: [errorCode] 0 with the user's [member] value, or the error and its
 * [errorMessage].
 */
data class UserInfoState(
    val errorCode: Int,
    val member: Int,
    val errorMessage: String?
)
