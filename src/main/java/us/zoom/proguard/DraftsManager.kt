/*
 * Both calls go through the one shared instance to the messenger's draft manager; with no
 * messenger, or no draft manager on it, the call silently does nothing.
 */
package us.zoom.proguard

/**
 * Writes drafts through the messenger's draft store.
 */
class DraftsManager private constructor() {

    fun saveDraft(sessionId: String, threadId: String?, time: Long) {
        ZmMessengerProvider.getZoomMessenger()?.getDraftMessageMgr()?.saveDraft(sessionId, threadId, time)
    }

    fun removeSessionDrafts(sessionId: String) {
        ZmMessengerProvider.getZoomMessenger()?.getDraftMessageMgr()?.removeSessionDrafts(sessionId)
    }

    companion object {
        private val instance = DraftsManager()
        fun getInstance() = instance
    }
}
