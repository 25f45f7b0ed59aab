package us.zoom.proguard

import com.belrozo.videobox.ptapp.ZMsgProtos

/**
 * One draft of a chat session or thread. Two drafts of the same session and thread are equal.
 */
class DraftItem(
    val sessionId: String,
    val threadId: String?,
    val threadTime: Long = 0,
    val lastEditingTime: Long = 0,
    val draftId: Long = 0,
    val text: String? = null,
    val offset: ZMsgProtos.FontStyle? = null,
    val fileCount: Int = 0,
    val pictureCount: Int = 0,
) {
    fun getSortKey(): Long = lastEditingTime

    override fun equals(other: Any?) =
        other is DraftItem && other.sessionId == sessionId && (other.threadId ?: "") == (threadId ?: "")

    override fun hashCode() = sessionId.hashCode()
}
