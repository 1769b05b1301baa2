package com.mx.brivonix.mine.data

/**
 * The signed-in user as the server returns it: [member] is 1 for a member.
 */
data class UserInfoEntity(
    val uid: String = "",
    val token: String = "",
    val member: Int = 0
)
