/*
 * Turns deep-link URLs into chat screens. DeepLinkRepository yields a session id only for a link
 * whose host is chat and whose last path segment names a session the messenger knows. The
 * factory's view model publishes that id. DeepLinkUiHelper.bind observes it, clears it and starts
 * MMChatActivity with the extras that ChatSessionFragment reads.
 */
package us.zoom.proguard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belrozo.videobox.MMChatActivity
import com.belrozo.videobox.deeplink.DeepLinkViewModel

/** Deep links name a chat: videobox://chat/SESSION_ID. */
object LinkUtils {
    /**
     * A null url yields false.
     */
    fun isDeepLink(url: String?) = url?.startsWith("videobox://") == true
}

class DeepLinkRepository {
    /** The chat session the deep link names, when the messenger knows it. */
    fun resolve(url: String): String? {
        val uri = Uri.parse(url)
        if (!LinkUtils.isDeepLink(url) || uri.host != "chat") return null
        // With no messenger or an unknown session, the result is null.
        return uri.lastPathSegment?.takeIf { MessengerHelper.getMessenger()?.getSessionById(it) != null }
    }

    companion object {
        private val instance = DeepLinkRepository()
        fun getInstance() = instance
    }
}

class DeepLinkViewModelFactory(private val repository: DeepLinkRepository) : ViewModelProvider.Factory {
    /**
     * Returns a DeepLinkViewModel whatever class is requested, so this factory suits only that
     * view model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DeepLinkViewModel(repository) as T
}

object DeepLinkUiHelper {
    /** Opens the chat of each handled deep link, from the activity when one is given, then calls onHandled. */
    fun bind(
        context: Context, viewModel: DeepLinkViewModel, owner: LifecycleOwner, fragmentManager: FragmentManager,
        activity: Activity?, onHandled: () -> Unit,
    ) {
        viewModel.sessionToOpen.observe(owner) { sessionId ->
            val session = sessionId?.let { MessengerHelper.getMessenger()?.getSessionById(it) } ?: return@observe
            // Cleared before the chat starts, because LiveData hands its latest value to new
            // observers and a re-observing owner would otherwise open the same chat again.
            viewModel.sessionToOpen.value = null
            val starter = activity ?: context
            starter.startActivity(Intent(starter, MMChatActivity::class.java).apply {
                // Android requires the new-task flag when an activity is started from a context
                // that isn't an activity.
                if (starter !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("isGroup", session.isGroup())
                putExtra(if (session.isGroup()) "groupId" else "buddyId", sessionId)
            })
            onHandled()
        }
    }
}
