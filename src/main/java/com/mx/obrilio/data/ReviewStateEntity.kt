package com.mx.obrilio.data

/** state 1: this build is under store review (the review pages are shown), otherwise the normal pages. */
data class ReviewStateEntity(val state: Int)
