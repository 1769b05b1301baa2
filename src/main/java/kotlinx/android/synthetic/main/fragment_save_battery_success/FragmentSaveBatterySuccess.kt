/*
 * The views of layout fragment_save_battery_success by id, as the Kotlin Android Extensions plugin
 * made them (no Maven build runs that plugin): each property finds its view in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_save_battery_success

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.mx.brivonix.walk.R

/**
 * Each property looks its view up anew on every access. Because the type is non-null, an id
 * missing from the current layout fails with an exception instead of giving null.
 */
val Fragment.frame_ad: FrameLayout get() = requireView().findViewById(R.id.frame_ad)
val Fragment.txt_dialog_dismiss: TextView get() = requireView().findViewById(R.id.txt_dialog_dismiss)
val Fragment.img_dialog_dismiss: ImageView get() = requireView().findViewById(R.id.img_dialog_dismiss)
val Fragment.iv_back: ImageView get() = requireView().findViewById(R.id.iv_back)
val Fragment.animation_view: LottieAnimationView get() = requireView().findViewById(R.id.animation_view)
/**
 * Being extensions, these lose to any member or local of the same name in the calling code.
 */
val Fragment.title: TextView get() = requireView().findViewById(R.id.title)
val Fragment.name_toolbar: TextView get() = requireView().findViewById(R.id.name_toolbar)
