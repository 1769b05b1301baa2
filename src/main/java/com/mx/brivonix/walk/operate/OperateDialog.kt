/*
 * Shows one pop-up from values given through the setters before it is shown. The dialog's show and
 * each tap on the picture or go button report an operate_pop action. A tap dismisses first and
 * then pushes a non-empty url. It uses the router of the parent fragment or, failing that, of the
 * router's current fragment. The ad view belongs to the fragment's view and is destroyed with it.
 */
package com.mx.brivonix.walk.operate

import ad.AdPoolFactory
import ad.AdView
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.mx.brivonix.walk.R
import com.zm.common.BaseFragment
import com.zm.common.router.KueRouter
import helpers.BigDataReportHelper

/**
 * The operate pop-up: a picture, the coins it offers and an optional ad of slot ad_pos. A tap on the
 * picture or the button opens its url with the router. The close button shows only for close_btn 1.
 */
class OperateDialog : DialogFragment() {
    /**
     * These fields are not put in any saved state, so a recreated dialog starts from these
     * defaults.
     */
    private var coin = 0
    private var adPos: String? = null
    private var url: String? = null
    private var popType = 0
    private var popStyle = 0
    private var popId = ""
    private var closeBtn = 0
    private var pic: String? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var showListener: DialogInterface.OnShowListener? = null
    private var adView: AdView? = null

    fun setCoin(coin: Int) { this.coin = coin }
    fun setAdPos(adPos: String?) { this.adPos = adPos }
    fun setUrl(url: String?) { this.url = url }
    fun setPopType(popType: Int) { this.popType = popType }
    fun setPopStyle(popStyle: Int) { this.popStyle = popStyle }
    fun setPopId(popId: String) { this.popId = popId }
    fun setCloseBtn(closeBtn: Int) { this.closeBtn = closeBtn }
    fun getCloseBtn(): Int = closeBtn
    fun setPic(pic: String?) { this.pic = pic }
    fun setDismissListener(listener: DialogInterface.OnDismissListener) { dismissListener = listener }
    fun setShowListener(listener: DialogInterface.OnShowListener) { showListener = listener }

    override fun getTheme(): Int = R.style.DialogStyle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // The show is tracked before the caller's show listener runs.
            setOnShowListener {
                track("show")
                showListener?.onShow(it)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_operate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val picView = view.findViewById<ImageView>(R.id.operate_pic)
        // A null or empty pic leaves the image view as the layout defines it.
        if (!pic.isNullOrEmpty()) Glide.with(this).load(pic).into(picView)
        view.findViewById<TextView>(R.id.operate_coin).apply {
            // At 0 or below the coin line is hidden, but its text is still formatted, e.g. coin 0
            // formats operate_coin with 0.
            visibility = if (coin > 0) View.VISIBLE else View.GONE
            text = getString(R.string.operate_coin, coin)
        }
        view.findViewById<View>(R.id.operate_close).apply {
            visibility = if (closeBtn == 1) View.VISIBLE else View.GONE
            // Dismissing with state loss allowed means a tap after the host saved its state does
            // not throw.
            setOnClickListener { dismissAllowingStateLoss() }
        }
        picView.setOnClickListener { open() }
        view.findViewById<View>(R.id.operate_go).setOnClickListener { open() }
        loadAd(view.findViewById(R.id.operate_ad))
    }

    private fun loadAd(frame: FrameLayout) {
        val slot = adPos
        // No slot, or a slot with no valid scripts in the ad config, hides the frame and requests
        // nothing.
        if (slot.isNullOrEmpty() || !AdConfigManager.hasValidScripts(slot)) {
            frame.visibility = View.GONE
            return
        }
        // Observed with the view's lifecycle, so results stop once the view is destroyed. A null
        // or unsuccessful result leaves the frame as it is.
        AdViewFactory.requestAd(slot).observe(viewLifecycleOwner, Observer {
            if (it == null || !it.success) return@Observer
            // Each successful result replaces the previous ad view, destroying it first, so at
            // most one is alive.
            adView?.destroy()
            adView = AdPoolFactory.loadAd(it, frame)
            // Both a no-ad report and a close hide the frame.
            adView?.onNoAD { frame.visibility = View.GONE }
            adView?.onAdClose { frame.visibility = View.GONE }
        })
    }

    private fun open() {
        // url is copied before dismissing. The click is tracked even without a url, and then the
        // tap only closes the dialog.
        val target = url
        track("click")
        dismissAllowingStateLoss()
        if (target.isNullOrEmpty()) return
        // If neither the parent nor the current fragment is a BaseFragment, the url is not opened.
        val page = parentFragment as? BaseFragment ?: KueRouter.getCurrentFragment() as? BaseFragment
        page?.router?.pushUrl(target)
    }

    private fun track(action: String) {
        // e.g. a click on popId 7 with popType 1 and popStyle 2 sends [7, click, 1, 2].
        BigDataReportHelper.trackAction("operate_pop", listOf(popId, action, popType.toString(), popStyle.toString()))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling, for the close button, a tap and any
        // other dismissal alike.
        dismissListener?.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
        adView = null
    }

    companion object {
        /**
         * Fill the fields through the setters on the returned dialog before showing it.
         */
        fun newInstance(): OperateDialog = OperateDialog()
    }
}
