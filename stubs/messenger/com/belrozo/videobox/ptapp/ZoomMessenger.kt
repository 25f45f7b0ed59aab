// Stand-in for the native chat messenger: sessions, threads, drafts and compose shortcuts held in memory,
// loaded from a JSON data file (-Dmessenger.data); requests are answered later, on the main thread.
package com.belrozo.videobox.ptapp

import android.os.Handler
import android.os.Looper
import com.belrozo.videobox.ptapp.mm.ZoomChatSession
import com.google.gson.Gson
import java.io.File
import java.net.URI
import java.util.UUID

class ZoomMessage(val sessionId: String, val threadId: String, val text: String?, var cached: Boolean)

class Draft(
    val sessionId: String, val threadId: String?, var draft: String?, val threadServerTime: Long,
    var lastEditingTime: Long, val createdTime: Long, val offset: List<Long>?,
) {
    fun isFor(sessionId: String, threadId: String?) =
        this.sessionId == sessionId && (this.threadId ?: "") == (threadId ?: "")

    fun toProto(): ZMsgProtos.DraftItemInfo = ZMsgProtos.DraftItemInfo.newBuilder()
        .setSessionId(sessionId).setThreadId(threadId ?: "").setDraft(draft ?: "")
        .setThreadServerTime(threadServerTime).setLastEditingTime(lastEditingTime).setCreatedTime(createdTime)
        .apply {
            this@Draft.offset?.let { types ->
                setOffset(ZMsgProtos.FontStyle.newBuilder().addAllItem(types.map { ZMsgProtos.FontStyleItem.newBuilder().setType(it).build() }))
            }
        }.build()
}

class Shortcut(val shortcutId: String, val isHide: Boolean, val isInternal: Boolean, val available: Boolean)

class ChatApp(val shortcutId: String, val robotName: String, val robotJid: String)

class SentMessage(val sessionId: String, val threadId: String?, val text: String?)

private class MessengerData(
    val myself: String, val suspiciousHosts: List<String>, val sessions: List<ZoomChatSession>,
    val threads: List<ZoomMessage>, val drafts: MutableList<Draft>, val shortcuts: List<Shortcut>,
    val apps: List<ChatApp>, val robots: Map<String, String>,
)

class ZoomMessenger private constructor(private val data: MessengerData) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val threadDataProvider = ThreadDataProvider()
    private val draftMessageMgr = DraftMessageMgr()
    val myself get() = data.myself
    val sentMessages = mutableListOf<SentMessage>()
    private var customizedShortcuts: List<IMProtos.CustomizedComposeShortcutItem>? = null

    fun getThreadDataProvider(): ThreadDataProvider? = threadDataProvider
    fun getDraftMessageMgr(): DraftMessageMgr? = draftMessageMgr
    fun findSessionById(sessionId: String?): ZoomChatSession? = data.sessions.find { it.id == sessionId }
    fun getSessionById(sessionId: String?) = findSessionById(sessionId)
    fun findThread(sessionId: String?, threadId: String?) =
        data.threads.find { it.sessionId == sessionId && it.threadId == threadId }

    fun isSuspiciousWhenOpenLink(url: String, sessionId: String?): Boolean =
        runCatching { URI(url).host }.getOrNull() in data.suspiciousHosts

    /** Sends a message to the session, or to the thread when threadId is not empty. */
    fun sendMessage(sessionId: String, threadId: String?, text: String?): Boolean {
        findSessionById(sessionId) ?: return false
        synchronized(sentMessages) { sentMessages.add(SentMessage(sessionId, threadId, text)) }
        return true
    }

    fun getComposeShortcuts(): List<IMProtos.CustomizedComposeShortcutItem> = customizedShortcuts
        ?: data.shortcuts.map {
            IMProtos.CustomizedComposeShortcutItem.newBuilder().setShortcutId(it.shortcutId)
                .setIsHide(it.isHide).setIsInternal(it.isInternal).build()
        }

    fun isShortcutAvailable(shortcutId: String) =
        data.shortcuts.find { it.shortcutId == shortcutId }?.available ?: data.apps.any { it.shortcutId == shortcutId }

    fun getChatApp(shortcutId: String) = data.apps.find { it.shortcutId == shortcutId }
    fun getRobotName(jid: String?) = data.robots[jid]

    /** Stores the customized set (null restores the default one); the UI listeners then hear the request id and error 0. */
    fun updateComposeShortcuts(shortcuts: IMProtos.ChatAppsCustomizedComposeShortcuts?, requestId: String): Boolean {
        customizedShortcuts = shortcuts?.customizedComposeShortcutsList
        answer { ZoomMessengerUIListenerMgr.getInstance().listeners.forEach { it.onCustomizedComposeShortcutsUpdated(requestId, 0) } }
        return true
    }

    private fun answer(block: () -> Unit) = mainHandler.post(block)
    private fun newRequestId() = UUID.randomUUID().toString()

    inner class ThreadDataProvider {
        fun getMessagePtr(sessionId: String, threadId: String): ZoomMessage? =
            findThread(sessionId, threadId)?.takeIf { it.cached }

        fun getThreadData(sessionId: String, dir: Int, threadId: String, rootMessageTime: Long, count: Int): IMProtos.ThreadDataResult? {
            val result = IMProtos.ThreadDataResult.newBuilder().setXmsReqId(newRequestId()).build()
            answer {
                findThread(sessionId, threadId)?.cached = true
                ThreadDataUI.getInstance().listeners.forEach { it.OnGetThreadData(result) }
            }
            return result
        }
    }

    inner class DraftMessageMgr {
        private val drafts get() = data.drafts

        fun getSessionMessageDrafts(sessionId: String?): String? {
            val reqId = newRequestId()
            answer {
                val list = ZMsgProtos.DraftItemInfoList.newBuilder().addAllDraftItem(
                    synchronized(drafts) { drafts.filter { sessionId == null || it.sessionId == sessionId }.map { it.toProto() } }
                ).build()
                DraftMessageMgrUI.getInstance()?.listeners?.forEach { it.onGetSessionMessageDrafts(reqId, sessionId, list) }
            }
            return reqId
        }

        fun getMessageDraft(sessionId: String, threadId: String?): String? {
            val reqId = newRequestId()
            answer {
                val draft = findDraft(sessionId, threadId)?.toProto()
                DraftMessageMgrUI.getInstance()?.listeners?.forEach { it.onGetMessageDraft(reqId, draft) }
            }
            return reqId
        }

        fun findDraft(sessionId: String, threadId: String?) = synchronized(drafts) { drafts.find { it.isFor(sessionId, threadId) } }

        /** Marks the draft of the session or thread as edited at time, making an empty one when there is none. */
        fun saveDraft(sessionId: String, threadId: String?, time: Long) = synchronized(drafts) {
            findDraft(sessionId, threadId)?.let { it.lastEditingTime = time }
                ?: drafts.add(Draft(sessionId, threadId, null, 0, time, time, null))
        }

        fun removeSessionDrafts(sessionId: String) = synchronized(drafts) { drafts.removeAll { it.sessionId == sessionId } }

        fun deleteDraft(sessionId: String, threadId: String?, createdTime: Long) = synchronized(drafts) {
            drafts.removeAll { it.isFor(sessionId, threadId) && it.createdTime == createdTime }
        }

        fun deleteDraft(sessionId: String, threadId: String?) = synchronized(drafts) { drafts.removeAll { it.isFor(sessionId, threadId) } }
    }

    companion object {
        @Volatile
        private var instance: ZoomMessenger? = null

        fun getInstance(): ZoomMessenger = instance ?: load(System.getProperty("messenger.data", "stubs/messenger/sample.json"))

        /** Loads the messenger's state from the data file, replacing the running one. */
        fun load(path: String): ZoomMessenger = ZoomMessenger(Gson().fromJson(File(path).readText(), MessengerData::class.java))
            .also { instance = it }
    }
}
