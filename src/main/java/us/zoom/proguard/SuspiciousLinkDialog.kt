/*
 * show puts the URL into the fragment's arguments, which survive recreation, and tags the dialog
 * with the class name, which callers can use to find it again. onCreateDialog rebuilds the alert
 * from those arguments, with the checkbox as its only custom view.
 */
package us.zoom.proguard

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import us.zoom.libtools.storage.PreferenceUtil
import us.zoom.videomeetings.R

/**
 * Warns before a suspicious link opens: Open opens it in the browser, Cancel closes. Open with
 * "Don't remind me again" checked stores FTE_SUSPICIOUS_LINK_REMIND, so later links open at once.
 */
class SuspiciousLinkDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing argument gives an empty URL rather than a crash.
        val url = requireArguments().getString(ARG_URL).orEmpty()
        val remind = CheckBox(requireContext()).apply { setText(R.string.zm_suspicious_link_remind) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.zm_suspicious_link_title)
            .setMessage(getString(R.string.zm_suspicious_link_message, url))
            .setView(remind)
            .setPositiveButton(R.string.zm_btn_open) { _, _ ->
                if (remind.isChecked) {
                    // getUserPreferenceKey appends "_" and the messenger's myself value, so the
                    // choice is kept per signed-in user.
                    PreferenceUtil.saveBooleanValue(MessengerHelper.getUserPreferenceKey("FTE_SUSPICIOUS_LINK_REMIND"), true)
                }
                // activity is null once the fragment is detached, and openUrl then starts nothing.
                BrowserUtils.openUrl(activity, url)
            }
            .setNegativeButton(R.string.zm_btn_cancel, null)
            .create()
    }

    companion object {
        private const val ARG_URL = "url"

        fun show(fragmentManager: FragmentManager, sessionId: String?, url: String) {
            SuspiciousLinkDialog().apply { arguments = bundleOf(ARG_URL to url) }
                .show(fragmentManager, SuspiciousLinkDialog::class.java.name)
        }
    }
}
