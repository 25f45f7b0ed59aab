/*
 * Wraps the messenger's draft and thread calls in suspend functions, turning callback replies into
 * return values. Each fetch sends a request that yields a request id and registers a listener that
 * acts only on a reply carrying that id. The listener stores the result in a captured local and
 * zeroes a shared retry counter. Meanwhile the coroutine sleeps in steps until that counter
 * reaches zero. Raw draft records become DraftItem through toDraftItem, and sendDraft chains a
 * draft lookup, a send and a delete.
 */
package com.belrozo.videobox.repository

import com.belrozo.videobox.ptapp.DraftMessageMgrUI
import com.belrozo.videobox.ptapp.IMProtos
import com.belrozo.videobox.ptapp.ThreadDataUI
import com.belrozo.videobox.ptapp.ZMsgProtos
import com.belrozo.videobox.util.DraftContent
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.delay
import us.zoom.proguard.DraftItem
import us.zoom.proguard.DraftsManager
import us.zoom.proguard.IDraftsRepository
import us.zoom.proguard.SessionUtils
import us.zoom.proguard.ZmMessengerProvider
import us.zoom.proguard.ZmStringUtils

/**
 * Data layer implementation of [IDraftsRepository].
 * Reads drafts and thread data through the Zoom messenger.
 */
class DraftsRepositoryImpl : IDraftsRepository {

    /**
     * Returns true at once if the thread's messages are already local; otherwise it requests them
     * and waits up to 50 × 100 ms, about 5 s, for the matching reply.
     */
    override suspend fun fetchThreadIfNeeded(
        sessionId: String,
        threadId: String,
        rootMessageTime: Long
    ): Boolean {
        // Stays false if no matching reply arrives before the wait ends.
        var found = false
        val zoomMessenger = ZmMessengerProvider.getZoomMessenger() ?: return false
        val threadDataProvider = zoomMessenger.getThreadDataProvider() ?: return false
        
        // Check local cache
        val localMessages = threadDataProvider.getMessagePtr(sessionId, threadId)
        if (localMessages != null) return true
        
        // Request the thread data; the answer arrives through ThreadDataUI
        val threadData = threadDataProvider.getThreadData(
            sessionId, 1, threadId, rootMessageTime, 1
        )
        // With no request handle there is no request id to match, so waiting would be pointless.
        if (threadData == null) return false
        
        var retryCount = MAX_RETRY_COUNT
        val listener = object : ThreadDataUI.SimpleThreadDataUIListener() {
            override fun OnGetThreadData(result: IMProtos.ThreadDataResult?) {
                super.OnGetThreadData(result)
                // Replies for other requests pass through the same listener and are ignored here.
                if (ZmStringUtils.isSame(threadData.xmsReqId, result?.xmsReqId)) {
                    val zm = ZmMessengerProvider.getZoomMessenger()
                    // The reply only signals completion, so the local lookup is repeated to see
                    // whether messages actually arrived.
                    found = zm?.getThreadDataProvider()?.getMessagePtr(sessionId, threadId) != null
                    // Zeroing the counter ends the polling loop at its next check.
                    retryCount = 0
                }
            }
        }
        ThreadDataUI.getInstance().addListener(listener)
        // Wait until the listener answers or the retries run out
        while (retryCount > 0) {
            // Each pass sleeps one interval, so the loop ends after at most 50 sleeps even if no
            // reply ever comes.
            retryCount--
            delay(RETRY_INTERVAL_MS)
        }
        // Runs whether or not the reply came, so no stale listener outlives this call.
        ThreadDataUI.getInstance().removeListener(listener)
        return found
    }

    /**
     * Returns false only when sessionId is null; otherwise the save is handed to DraftsManager and
     * reported as done.
     */
    override suspend fun saveDraft(
        sessionId: String?,
        threadId: String?,
        time: Long
    ): Boolean {
        val sid = sessionId ?: return false
        val draftMgr = DraftsManager.getInstance()
        draftMgr.saveDraft(sid, threadId, time)
        return true
    }

    /**
     * A missing manager, for which getDraftList returns null, counts as zero drafts.
     */
    override suspend fun getDraftCount(): Int {
        return getDraftList()?.size ?: 0
    }

    override suspend fun isDraftAvailable(sessionId: String, threadId: String?): Boolean {
        return true
    }

    override suspend fun isSessionAvailable(sessionId: String): Boolean {
        val zoomMessenger = ZmMessengerProvider.getZoomMessenger() ?: return false
        return zoomMessenger.findSessionById(sessionId) != null
    }

    /**
     * Returns null when the manager, the UI hub or the request id is missing; on timeout it
     * returns an empty list instead.
     */
    override suspend fun getDraftList(): List<DraftItem>? {
        val draftItemInfoList = mutableListOf<DraftItem>()
        val draftMessageMgr = ZmMessengerProvider.getZoomMessenger()?.getDraftMessageMgr() ?: return null
        val draftMessageMgrUI = DraftMessageMgrUI.getInstance() ?: return null
        val sessionMessageDrafts = draftMessageMgr.getSessionMessageDrafts(null) ?: return null
        var retryCount = MAX_RETRY_COUNT
        val listener = object : DraftMessageMgrUI.DraftMessageMgrUIListener() {
            override fun onGetSessionMessageDrafts(
                reqId: String,
                sessionId: String?,
                draftItem: ZMsgProtos.DraftItemInfoList?
            ) {
                // The list is shared by all listeners, so it is filled only from the reply to this
                // request.
                if (!ZmStringUtils.isSame(sessionMessageDrafts, reqId)) return
                DraftMessageMgrUI.getInstance()?.removeListener(this)
                if (draftItem != null) {
                    draftItem.draftItemList?.let { items ->
                        for (draftItemInfo in items) {
                            // Drafts of invalid sessions are purged from DraftsManager and left
                            // out of the result.
                            if (SessionUtils.isInvalidSession(draftItemInfo.sessionId)) {
                                DraftsManager.getInstance().removeSessionDrafts(draftItemInfo.sessionId)
                            } else {
                                toDraftItem(draftItemInfo)?.let {
                                    draftItemInfoList.add(it)
                                }
                            }
                        }
                    }
                }
                // Sorted so the item with the highest sort key comes first.
                draftItemInfoList.sortByDescending { it.getSortKey() }
                retryCount = 0
            }
        }
        draftMessageMgrUI.addListener(listener)
        
        // Wait until the listener answers or the retries run out
        while (retryCount > 0) {
            retryCount--
            delay(RETRY_INTERVAL_MS)
        }
        draftMessageMgrUI.removeListener(listener)
        return draftItemInfoList
    }

    /**
     * Same request-and-poll scheme as getDraftList, for a single draft of one session and thread.
     */
    override suspend fun getDraftItem(sessionId: String?, threadId: String?): DraftItem? {
        val sid = sessionId ?: return null
        var draftItemInfo: DraftItem? = null
        val draftMessageMgr = ZmMessengerProvider.getZoomMessenger()?.getDraftMessageMgr() ?: return null
        val draftMessageMgrUI = DraftMessageMgrUI.getInstance() ?: return null
        val messageDraft = draftMessageMgr.getMessageDraft(sid, threadId) ?: return null
        var retryCount = MAX_RETRY_COUNT
        val listener = object : DraftMessageMgrUI.DraftMessageMgrUIListener() {
            override fun onGetMessageDraft(
                reqId: String,
                draftItem: ZMsgProtos.DraftItemInfo?
            ) {
                if (!ZmStringUtils.isSame(messageDraft, reqId)) return
                DraftMessageMgrUI.getInstance()?.removeListener(this)
                if (draftItem != null) {
                    // Stays null if the record fails toDraftItem's checks.
                    draftItemInfo = toDraftItem(draftItem)
                }
                retryCount = 0
            }
        }
        draftMessageMgrUI.addListener(listener)
        
        while (retryCount > 0) {
            retryCount--
            delay(RETRY_INTERVAL_MS)
        }
        draftMessageMgrUI.removeListener(listener)
        return draftItemInfo
    }

    /**
     * Deletes without a lookup; returns false on a null session or a missing manager, otherwise
     * the manager's result.
     */
    override suspend fun deleteDraft(sessionId: String?, threadId: String?, createdTime: Long): Boolean {
        val sid = sessionId ?: return false
        val draftMessageMgr = ZmMessengerProvider.getZoomMessenger()?.getDraftMessageMgr() ?: return false
        return draftMessageMgr.deleteDraft(sid, threadId, createdTime)
    }

    /**
     * Returns false if the draft cannot be loaded, sending fails, or the delete does not report
     * true.
     */
    override suspend fun sendDraft(sessionId: String?, threadId: String?): Boolean {
        val draft = getDraftItem(sessionId, threadId) ?: return false
        val zoomMessenger = ZmMessengerProvider.getZoomMessenger() ?: return false
        // The draft is dropped only once its text went out.
        if (!zoomMessenger.sendMessage(draft.sessionId, threadId, draft.text)) return false
        return zoomMessenger.getDraftMessageMgr()?.deleteDraft(draft.sessionId, threadId) == true
    }

    /**
     * Returns null when the draft JSON fails to parse or when it has neither text nor style items.
     */
    private fun toDraftItem(draftItemInfo: ZMsgProtos.DraftItemInfo): DraftItem? {
        // A parse failure is treated as an unusable draft rather than thrown.
        val draftContent = try {
            Gson().fromJson(
                draftItemInfo.draft,
                DraftContent::class.java
            )
        } catch (e: JsonParseException) {
            null
        }
        var fileCount = 0
        var pictureCount = 0
        // Count the style items by type
        if (draftItemInfo.hasOffset()) {
            for (value in draftItemInfo.offset.itemList) {
                // Three type codes count as files and one as a picture; other types are skipped.
                // For example, items of types 8388608, 33554432 and 1 give fileCount 1 and
                // pictureCount 1.
                if (value.type == 8388608L || value.type == 1048576L || value.type == 16777216L) {
                    fileCount++
                } else if (value.type == 33554432L) {
                    pictureCount++
                }
            }
        }
        // A draft made only of style items still counts, so an attachment-only draft with empty
        // text is kept.
        if (draftContent != null && (!ZmStringUtils.isEmptyOrNull(draftContent.text) || (draftItemInfo.offset?.itemCount ?: 0) != 0)) {
            return DraftItem(
                draftItemInfo.sessionId,
                draftItemInfo.threadId,
                draftItemInfo.threadServerTime,
                draftItemInfo.lastEditingTime,
                draftItemInfo.createdTime,
                draftContent.text,
                draftItemInfo.offset,
                fileCount,
                pictureCount
            )
        }
        return null
    }

    companion object {
        /**
         * Together with the interval this bounds every wait at 50 × 100 ms = 5 s.
         */
        private const val MAX_RETRY_COUNT = 50
        private const val RETRY_INTERVAL_MS = 100L
    }
}
