/*
 * Opens the drafts screen through MMDraftsFragment.start, then finishes at once so the launcher
 * itself doesn't stay on the back stack.
 */
package com.belrozo.videobox

import android.os.Bundle
import com.belrozo.videobox.fragment.MMDraftsFragment
import us.zoom.uicommon.activity.ZMActivity

/** The launcher: opens the drafts screen. */
class DraftsLauncherActivity : ZMActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MMDraftsFragment.start(this)
        finish()
    }
}
