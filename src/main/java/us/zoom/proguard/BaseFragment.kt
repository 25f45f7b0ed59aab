package us.zoom.proguard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class BaseFragment : Fragment() {

    open fun dismiss() {
        finishFragment(0)
    }

    /** Called when the fragment becomes visible: when it starts, and when it is shown after being hidden. */
    open fun onFragmentVisible() {}

    override fun onStart() {
        super.onStart()
        onFragmentVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) onFragmentVisible()
    }

    fun getFragmentManagerByType(type: Int): FragmentManager? = if (isAdded) parentFragmentManager else null

    /** Closes the hosting activity with that result. */
    fun finishFragment(resultCode: Int) {
        activity?.run {
            setResult(resultCode)
            finish()
        }
    }
}
