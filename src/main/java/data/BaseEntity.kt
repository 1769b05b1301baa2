package data

/** The bare answer of a request that returns no data. */
data class BaseEntity(val errorCode: Int, val message: String?)
