/*
 * Observes what requestAd returns for sspName and loads each successful result into fl_frame_ad,
 * destroying the view loaded before. Every ending runs closeCallback: a null or failed result, no
 * view made, no ad, or a closed ad. The dialog never dismisses itself. sspName is read once when
 * the view is created, so setSspName must come before showing; the callback is read only when it
 * fires.
 */
package component

import ad.AdPoolFactory
import ad.AdView
import ad.AdViewFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.zm.common.util.LogUtils
import com.zm.libSettings.R

/**
 * The after-splash self-render ad dialog: shows the ad of [setSspName] alone. When the ad closes, or
 * there is no ad to show, the close callback runs (the caller dismisses the dialog there).
 */
class OnlyCustomerRenderDialog : DialogFragment() {
    private var sspName: String = ""
    /**
     * This is a no-op until set, so an ending with no callback set does nothing.
     */
    private var closeCallback: () -> Unit = {}
    private var adView: AdView? = null

    fun setSspName(name: String) {
        sspName = name
    }

    fun setCloseCallback(callback: () -> Unit) {
        closeCallback = callback
    }

    override fun getTheme(): Int = R.style.NoBackGroundDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_only_customer_render, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AdViewFactory.requestAd(sspName).observe(this, Observer { info ->
            if (info == null || !info.success) {
                closeCallback()
                return@Observer
            }
            adView?.destroy()
            adView = AdPoolFactory.loadAd(info, view.findViewById<FrameLayout>(R.id.fl_frame_ad))
            // When loadAd returns null the callback runs, and the null-safe calls below are
            // skipped.
            if (adView == null) closeCallback()
            adView?.onNoAD { closeCallback() }
            adView?.onAdClose {
                LogUtils.tag("OnlyCustomerRenderDialog").d("ad closed: $sspName")
                closeCallback()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
        // Cleared so that the view destroyed here is not destroyed a second time.
        adView = null
    }

    companion object {
        fun newInstance(): OnlyCustomerRenderDialog = OnlyCustomerRenderDialog()
    }
}
