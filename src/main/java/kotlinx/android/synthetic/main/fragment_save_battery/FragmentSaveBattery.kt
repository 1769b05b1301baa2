/*
 * The views of layout fragment_save_battery by id, as the Kotlin Android Extensions plugin made
 * them (no Maven build runs that plugin): each property finds its view in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_save_battery

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.mx.brivonix.walk.R

/**
 * Each access calls requireView and searches again, so it throws before the fragment's view exists
 * or after it is destroyed. The declared type acts as the cast, so a view of another class throws
 * ClassCastException.
 */
val Fragment.cl_step_one: View get() = requireView().findViewById(R.id.cl_step_one)
val Fragment.cl_step_two: View get() = requireView().findViewById(R.id.cl_step_two)
/**
 * iv_back and animation_view are also declared in the save_battery_success package, so a file
 * importing both packages must alias one.
 */
val Fragment.iv_back: ImageView get() = requireView().findViewById(R.id.iv_back)
val Fragment.tv_fix: TextView get() = requireView().findViewById(R.id.tv_fix)
val Fragment.tv_warn: TextView get() = requireView().findViewById(R.id.tv_warn)
val Fragment.animation_view: LottieAnimationView get() = requireView().findViewById(R.id.animation_view)
val Fragment.tv_cur_power: TextView get() = requireView().findViewById(R.id.tv_cur_power)
val Fragment.tv_charge_status: TextView get() = requireView().findViewById(R.id.tv_charge_status)
val Fragment.rv_app: RecyclerView get() = requireView().findViewById(R.id.rv_app)
