package data

/** The user's coins and what they are worth in yuan (as the server formats it, e.g. "0.35"). */
data class CoinInfo(val coin: Int, val coin_rmb: String)
