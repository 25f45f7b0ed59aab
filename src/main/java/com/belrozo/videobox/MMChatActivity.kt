/*
 * Each activity adds one fragment, chosen by the overridable fragmentClass, over the whole content
 * area. The fragment gets the launching intent's extras as its arguments. MMCommentActivity reuses
 * onCreate and only swaps in ThreadCommentsFragment.
 */
package com.belrozo.videobox

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.belrozo.videobox.fragment.ChatSessionFragment
import com.belrozo.videobox.view.mm.ThreadCommentsFragment
import us.zoom.uicommon.activity.ZMActivity

/** Shows the chat session that its extras name. */
open class MMChatActivity : ZMActivity() {
    protected open val fragmentClass: Class<out Fragment> = ChatSessionFragment::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the fragment manager restores the existing fragment, so
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragmentClass, intent.extras).commit()
        }
    }
}

/** Shows the thread that its extras name. */
class MMCommentActivity : MMChatActivity() {
    override val fragmentClass: Class<out Fragment> = ThreadCommentsFragment::class.java
}
