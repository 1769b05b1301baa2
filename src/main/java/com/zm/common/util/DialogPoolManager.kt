/*
 * Pools are kept by name, so callers that use the same name share one queue; after destroy, a
 * later create makes a fresh pool.
 */
package com.zm.common.util

/** Named dialog pools: `create` gives the pool of that name, making it on first use. */
object DialogPoolManager {
    private val pools = HashMap<String, DialogPool>()

    @JvmStatic
    fun create(name: String): DialogPool = pools.getOrPut(name) { DialogPool(name) }

    /** Drops the pool and the dialogs still waiting in it. */
    @JvmStatic
    fun destroy(name: String) {
        pools.remove(name)?.clear()
    }
}
