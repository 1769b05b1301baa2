/*
 * Shows dialog_back with a stay button that only dismisses and an exit button that also finishes
 * the host activity. The next-day mark is written as soon as the view is created, so it holds
 * whichever button is pressed.
 */
package component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.mx.obrilio.R
import com.zm.common.Kue
import configs.Constants
import configs.getSp
import java.util.Calendar

/**
 * Asks before leaving the app. Once shown it stays away until the next day: it stores that time under
 * "onBackPress_<uid>", which the main page reads before showing it.
 */
class BackDialog : DialogFragment() {

    companion object {
        fun newInstance() = BackDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The day is added before the time is zeroed: shown at 23:50 on the 5th, the dialog stores
        // 00:00 on the 6th.
        val nextDay = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        getSp(Kue.kue).edit().putLong("onBackPress_" + Constants.UID, nextDay.timeInMillis).apply()
        view.findViewById<View>(R.id.back_dialog_stay).setOnClickListener { dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.back_dialog_exit).setOnClickListener {
            dismissAllowingStateLoss()
            // With no attached activity, only the dialog closes.
            activity?.finish()
        }
    }
}
