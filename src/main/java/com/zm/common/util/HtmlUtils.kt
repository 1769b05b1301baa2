/*
 * Turns an HTML string into styled text in HtmlCompat's legacy mode, which puts blank lines
 * between block elements.
 */
package com.zm.common.util

import androidx.core.text.HtmlCompat

object HtmlUtils {
    @JvmStatic
    fun fromHtml(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
