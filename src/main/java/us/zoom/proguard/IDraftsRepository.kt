/*
 * DraftsViewModel receives an implementation through DraftsViewModelFactory and calls these
 * suspending operations. Save, lookup, delete and send accept null ids; the tests expect saveDraft
 * with a null session to return false, and getDraftList may return null.
 */
package us.zoom.proguard

interface IDraftsRepository {
    suspend fun fetchThreadIfNeeded(sessionId: String, threadId: String, rootMessageTime: Long): Boolean
    suspend fun saveDraft(sessionId: String?, threadId: String?, time: Long): Boolean
    suspend fun getDraftCount(): Int
    suspend fun isDraftAvailable(sessionId: String, threadId: String?): Boolean
    suspend fun isSessionAvailable(sessionId: String): Boolean
    suspend fun getDraftList(): List<DraftItem>?
    suspend fun getDraftItem(sessionId: String?, threadId: String?): DraftItem?
    suspend fun deleteDraft(sessionId: String?, threadId: String?, createdTime: Long): Boolean
    suspend fun sendDraft(sessionId: String?, threadId: String?): Boolean
}
