/*
 * Titles the view with the thread's text from the messenger, reading threadId from the arguments.
 * It falls back to the id itself when the thread isn't found.
 */
package com.belrozo.videobox.view.mm

import com.belrozo.videobox.fragment.ChatSessionFragment
import us.zoom.proguard.MessengerHelper

/** Shows the thread that its arguments name. */
class ThreadCommentsFragment : ChatSessionFragment() {
    override fun title(): String? {
        val threadId = requireArguments().getString("threadId")
        return MessengerHelper.getMessenger()?.findThread(sessionId, threadId)?.text ?: threadId
    }
}
