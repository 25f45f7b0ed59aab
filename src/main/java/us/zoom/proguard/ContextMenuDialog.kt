/*
 * Shows ContextMenuItem rows in an AlertDialog list. Each row is drawn in the item's colour, with
 * its icon at the start. Callers set the adapter, listener and style through Builder, then build
 * or show it; only onContextMenuClick is ever called by this dialog.
 */
package us.zoom.proguard

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

open class ContextMenuItem(val action: Int, val label: String, val color: Int, val icon: Int) {
    /**
     * ArrayAdapter's default row displays toString, so the label is the visible text.
     */
    override fun toString() = label
}

class ContextMenuListAdapter<T : ContextMenuItem>(context: Context) : ArrayAdapter<T>(context, android.R.layout.simple_list_item_1) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply {
            val item = getItem(position)!!
            setTextColor(item.color)
            // icon is a drawable resource id; 0 draws no icon.
            setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        }
}

/**
 * Lists the menu's items; a tap reports the item's action and closes the menu.
 */
class ContextMenuDialog : DialogFragment() {

    interface OnMenuListener {
        fun onContextMenuClick(view: View?, action: Int)
        fun onMenuAction(index: Int)
        fun onMenuItemSelected(view: View?, index: Int, label: CharSequence?, data: Any?)
    }

    /**
     * These fields are set only through Builder and are not kept in saved state. A recreated
     * instance starts with them null and with menuStyle 0.
     */
    private var adapter: ContextMenuListAdapter<out ContextMenuItem>? = null
    private var listener: OnMenuListener? = null
    /**
     * 0 puts the window at the bottom; any other value keeps the default gravity.
     */
    private var menuStyle = 0

    /**
     * Setting an adapter on the builder makes the AlertDialog dismiss itself after the click
     * callback runs.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setAdapter(adapter) { _, which ->
            adapter?.getItem(which)?.let { listener?.onContextMenuClick(null, it.action) }
        }.create().apply {
            // Phones show the menu at the bottom, tablets in the middle.
            if (menuStyle == 0) window?.setGravity(Gravity.BOTTOM)
        }

    /**
     * Each Builder wraps one new dialog. Every setter changes it in place and returns the builder
     * for chaining.
     */
    class Builder {
        private val dialog = ContextMenuDialog()

        fun setMenu(adapter: ContextMenuListAdapter<out ContextMenuItem>, listener: OnMenuListener) = apply {
            dialog.adapter = adapter
            dialog.listener = listener
        }

        fun setMenuStyle(style: Int) = apply { dialog.menuStyle = style }

        fun build() = dialog

        fun show(fragmentManager: FragmentManager) {
            // Tagged with the class name, so findFragmentByTag with that name finds the dialog.
            dialog.show(fragmentManager, ContextMenuDialog::class.java.name)
        }
    }

    companion object {
        /**
         * Each call returns a fresh Builder and therefore a fresh dialog.
         */
        fun builder(activity: FragmentActivity) = Builder()
    }
}
