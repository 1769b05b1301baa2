/*
 * First-run agreement dialog that hands its link and close events to callbacks set by the caller.
 * Agree stores both shown flags in one edit and dismisses. Not-agree dismisses, and in the
 * FLAVOR_IS_YUNKONG build it also runs its own callback. Any dismissal then runs the dismiss
 * callback.
 */
package com.mx.brivonix.walk.component

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.mx.brivonix.walk.R
import com.zm.common.Kue
import configs.Constants
import configs.getSp
import livedata.UserAgreementLiveData

/**
 * The user agreement on first run. Agreeing stores the flags the main page ("isShowedUserAgreement") and
 * the review page ("isShowedUserZyAgreement") read, so neither shows it again.
 */
class UserAgreementDialog : DialogFragment() {

    companion object {
        /**
         * Not cancelable, so back presses and outside taps leave the dialog up and only the two
         * buttons close it.
         */
        fun newInstance() = UserAgreementDialog().apply { isCancelable = false }
    }

    /**
     * The callbacks are plain fields. Set them before show; a dialog the system recreates has
     * none, and its buttons then only dismiss.
     */
    private var userAgreementCallback: (() -> Unit)? = null
    private var privacyPolicyCallback: (() -> Unit)? = null
    private var dismissCallback: (() -> Unit)? = null
    private var notAgreeAndInYunkongChannel: (() -> Unit)? = null

    fun setUserAgreementCallback(callback: () -> Unit) {
        userAgreementCallback = callback
    }

    fun setPrivacyPolicyCallback(callback: () -> Unit) {
        privacyPolicyCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        dismissCallback = callback
    }

    fun setOnNotAgreeAndInYunkongChannel(callback: () -> Unit) {
        notAgreeAndInYunkongChannel = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A request to show it again is answered by this showing.
        UserAgreementLiveData.value = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_user_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.user_agreement_link).setOnClickListener { userAgreementCallback?.invoke() }
        view.findViewById<View>(R.id.privacy_policy_link).setOnClickListener { privacyPolicyCallback?.invoke() }
        view.findViewById<View>(R.id.user_agreement_agree).setOnClickListener {
            // apply writes asynchronously. Both flags go in one edit so they change together.
            getSp(Kue.kue).edit()
                .putBoolean("isShowedUserAgreement", true)
                .putBoolean("isShowedUserZyAgreement", true)
                .apply()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.user_agreement_not_agree).setOnClickListener {
            // Dismisses before the flavor callback, and the dismiss callback still runs through
            // onDismiss.
            dismissAllowingStateLoss()
            if (Constants.FLAVOR_IS_YUNKONG) notAgreeAndInYunkongChannel?.invoke()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for either button, so the caller learns of the close but not which button caused
        // it.
        dismissCallback?.invoke()
    }
}
