/*
 * Stand-in for the ad SDK (an outside ad service, not rebuilt here): the answer of an ad request.
 * success is true when the slot is configured with a script to show; the script is the placeholder
 * the stand-in renders in place of a real ad.
 */
package ad.repository

class AdInfo internal constructor(val sspName: String, val success: Boolean, internal val script: AdScript?)
