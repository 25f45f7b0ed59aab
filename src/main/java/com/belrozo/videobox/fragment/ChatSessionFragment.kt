/*
 * Shows one padded TextView whose title is the session's name from the messenger. When there is no
 * messenger or no such session, it falls back to the raw id. Subclasses override title to show
 * something else.
 */
package com.belrozo.videobox.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import us.zoom.proguard.MessengerHelper

/** Shows the chat session that its arguments name. */
open class ChatSessionFragment : Fragment() {
    /**
     * Throws if the fragment has no arguments. A missing isGroup reads as false, so buddyId is
     * used.
     */
    protected val sessionId: String?
        get() = requireArguments().run { getString(if (getBoolean("isGroup")) "groupId" else "buddyId") }

    protected open fun title(): String? = MessengerHelper.getMessenger()?.getSessionById(sessionId)?.name ?: sessionId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            text = title()
            setPadding(48, 48, 48, 48)
        }
}
