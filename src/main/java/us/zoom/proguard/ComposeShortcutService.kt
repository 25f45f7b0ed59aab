/*
 * Exposes the messenger's compose-box shortcuts, chat apps, robot names and thread lookups as
 * plain calls and cold flows. Each call fetches the messenger again from ZmMessengerProvider when
 * it runs. getShortcuts yields an empty list for a session the messenger doesn't know.
 * updateShortcuts and resetShortcuts wrap the stored outcome in a Result. ComposeServiceProvider
 * hands out one lazily built service, and mapShortcutId returns its first argument unchanged.
 */
package us.zoom.proguard

import android.content.Context
import com.belrozo.videobox.model.ZmBuddyMetaInfo
import com.belrozo.videobox.ptapp.ChatApp
import com.belrozo.videobox.ptapp.IMProtos
import com.belrozo.videobox.view.mm.MMMessageItem
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ComposeShortcut(val data: IMProtos.CustomizedComposeShortcutItem, val isAvailable: Boolean)

data class ComposeShortcutItem(val optItem: ShortcutOptItem, val isHide: Boolean, val isUnavailable: Boolean, val isInternal: Boolean)

class ShortcutOptItem(val id: Int, val iconRes: Int, val labelRes: Int, val label: String?, val description: String?, var shortcutId: String?)

object ShortcutOptItemFactory {
    /** The id under which the built-in shortcut is found. */
    fun mapShortcutId(shortcutId: String, isReplyChat: Boolean, metaInfo: ZmBuddyMetaInfo?, sessionId: String, isE2EChat: Boolean) = shortcutId
}

object ComposeServiceProvider {
    /**
     * Built on first get and shared afterwards. Kotlin's lazy is synchronized by default, so
     * concurrent first calls still build only one service.
     */
    private val service by lazy { ComposeShortcutService() }
    fun get() = service
}

/**
 * The compose-box shortcuts of chat sessions, kept by the messenger.
 */
class ComposeShortcutService {
    /**
     * Random per instance; because the provider shares one service, these ids stay fixed for the
     * process.
     */
    val requestId = UUID.randomUUID().toString()
    val pendingRequestId = UUID.randomUUID().toString()

    private val messenger get() = ZmMessengerProvider.getZoomMessenger()

    /**
     * A cold flow: nothing runs until it is collected, and each collection looks up the messenger
     * and the session again. A missing messenger also yields an empty list.
     */
    fun getShortcuts(sessionId: String, isGroup: Boolean): Flow<List<ComposeShortcut>> = flow {
        val zoomMessenger = messenger
        emit(
            if (zoomMessenger?.findSessionById(sessionId) == null) emptyList()
            else zoomMessenger.getComposeShortcuts().map { ComposeShortcut(it, zoomMessenger.isShortcutAvailable(it.shortcutId)) }
        )
    }

    fun getOneChatShortcuts(shortcutId: String): ChatApp? = messenger?.getChatApp(shortcutId)

    fun getRobotName(jid: String?): String? = messenger?.getRobotName(jid)

    fun updateShortcuts(shortcuts: IMProtos.ChatAppsCustomizedComposeShortcuts, requestId: String): Flow<Result<Boolean>> =
        flow { emit(store(shortcuts, requestId)) }

    /**
     * Stores null shortcuts under the service's own requestId.
     */
    fun resetShortcuts(): Flow<Result<Boolean>> = flow { emit(store(null, requestId)) }

    private fun store(shortcuts: IMProtos.ChatAppsCustomizedComposeShortcuts?, requestId: String): Result<Boolean> {
        // A missing messenger becomes a failure value instead of an exception, so collectors
        // receive it as an emitted Result.
        val zoomMessenger = messenger ?: return Result.failure(IllegalStateException("no messenger"))
        return Result.success(zoomMessenger.updateComposeShortcuts(shortcuts, requestId))
    }

    fun isShortcutSupported(sessionId: String) = messenger?.findSessionById(sessionId) != null

    /**
     * Group sessions get no meta info. For a one-to-one session, the session's id and name become
     * the jid and the screen name.
     */
    fun getBuddyMetaInfo(sessionId: String, isGroup: Boolean): ZmBuddyMetaInfo? =
        if (isGroup) null else messenger?.findSessionById(sessionId)?.let { ZmBuddyMetaInfo(it.id, it.name) }

    /**
     * Null when there is no messenger or the thread isn't found; otherwise the item carries the
     * thread's text.
     */
    fun getMessageItem(sessionId: String, threadId: String, isGroup: Boolean, metaInfo: ZmBuddyMetaInfo?, context: Context): MMMessageItem? =
        messenger?.findThread(sessionId, threadId)?.let { MMMessageItem(sessionId, threadId, it.text, isGroup, metaInfo) }
}
