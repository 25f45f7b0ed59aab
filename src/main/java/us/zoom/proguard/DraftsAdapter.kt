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

/**
 * A row per draft showing its text; links in the text post an [OpenLinkEvent].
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

    fun setDrafts(list: List<DraftItem>?) {
        drafts.clear()
        list?.let { drafts.addAll(it) }
        notifyDataSetChanged()
    }

    /** Removes the row of the draft's session and thread. */
    fun removeDraft(draftItem: DraftItem) {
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
        movementMethod = LinkMovementMethod.getInstance()
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = drafts[position]
        holder.textView.text = SpannableString(item.text.orEmpty()).apply {
            LINK.findAll(this).forEach { link ->
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        EventBus.getDefault().post(OpenLinkEvent(link.value, item.sessionId))
                    }
                }, link.range.first, link.range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
        holder.itemView.setOnLongClickListener { listener?.onItemLongClick(item) ?: false }
    }

    companion object {
        private val LINK = Regex("[a-z]+://\\S+")
    }
}
