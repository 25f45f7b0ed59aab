/*
 * Keeps its own copy of the drafts, which setDrafts replaces wholesale and removeDraft trims one
 * row at a time. Each row is a plain TextView built in code. Binding fills it with the draft's
 * text or, when the text is null or empty, an attachment summary built from fileCount and
 * pictureCount. Every scheme-prefixed URL in the row becomes clickable, and taps and long taps go
 * to the listener set with setOnDraftItemListener.
 */
package us.zoom.proguard

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import us.zoom.videomeetings.R

/**
 * A row per draft showing its text, or its file and picture counts when it has no text; links in
 * the text post an [OpenLinkEvent].
 */
class DraftsAdapter(private val context: Context) : RecyclerView.Adapter<DraftsAdapter.ViewHolder>() {

    interface OnDraftItemListener {
        fun onItemLongClick(draftItem: DraftItem?): Boolean
        fun onItemClick(draftItem: DraftItem?)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val drafts = ArrayList<DraftItem>()
    private var listener: OnDraftItemListener? = null

    fun setOnDraftItemListener(listener: OnDraftItemListener?) {
        this.listener = listener
    }

    /**
     * The list is copied, so later changes to the caller's list don't reach the adapter; null
     * empties it.
     */
    fun setDrafts(list: List<DraftItem>?) {
        drafts.clear()
        list?.let { drafts.addAll(it) }
        notifyDataSetChanged()
    }

    /** Removes the row of the draft's session and thread. */
    fun removeDraft(draftItem: DraftItem) {
        // indexOf uses DraftItem.equals, which compares session and thread ids and treats a null
        // thread like an empty one. So any draft of that session and thread matches, whatever its
        // other fields.
        val index = drafts.indexOf(draftItem)
        if (index >= 0) {
            drafts.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount() = drafts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(48, 36, 48, 36)
        // ClickableSpan receives taps only when this movement method is set.
        movementMethod = LinkMovementMethod.getInstance()
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = drafts[position]
        // isNullOrEmpty sends an empty string to the attachment summary as well.
        val text = if (item.text.isNullOrEmpty()) {
            context.getString(R.string.zm_draft_tab_attachments_426252, item.fileCount, item.pictureCount)
        } else item.text
        holder.textView.text = SpannableString(text).apply {
            LINK.findAll(this).forEach { link ->
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        EventBus.getDefault().post(OpenLinkEvent(link.value, item.sessionId))
                    }
                }, link.range.first, link.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        // A tap on a link selects it (LinkMovementMethod); only a tap elsewhere edits the draft.
        holder.itemView.setOnClickListener { if (holder.textView.selectionStart < 0) listener?.onItemClick(item) }
        // Without a listener this returns false, so the long press isn't consumed.
        holder.itemView.setOnLongClickListener { listener?.onItemLongClick(item) ?: false }
    }

    companion object {
        private val LINK = Regex("[a-z]+://\\S+")
    }
}
