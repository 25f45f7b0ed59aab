package us.zoom.proguard

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import us.zoom.videomeetings.R

/**
 * Warns before a suspicious link opens: Open opens it in the browser, Cancel closes.
 */
class SuspiciousLinkDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val url = requireArguments().getString(ARG_URL).orEmpty()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.zm_suspicious_link_title)
            .setMessage(getString(R.string.zm_suspicious_link_message, url))
            .setPositiveButton(R.string.zm_btn_open) { _, _ -> BrowserUtils.openUrl(activity, url) }
            .setNegativeButton(R.string.zm_btn_cancel, null)
            .create()
    }

    companion object {
        private const val ARG_URL = "url"

        fun show(fragmentManager: FragmentManager, sessionId: String?, url: String) {
            SuspiciousLinkDialog().apply { arguments = bundleOf("sessionId" to sessionId, ARG_URL to url) }
                .show(fragmentManager, SuspiciousLinkDialog::class.java.name)
        }
    }
}
