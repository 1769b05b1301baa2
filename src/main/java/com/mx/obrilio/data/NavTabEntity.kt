package com.mx.obrilio.data

/** One bottom tab: its title and its route (query parameters allowed, e.g. "/module_task/index?a=1"). */
data class NavTabEntity(val name: String, val path: String)
