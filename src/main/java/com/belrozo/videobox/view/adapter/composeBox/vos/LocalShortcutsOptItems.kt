/*
 * Maps each built-in shortcut to a ShortcutOptItem with zero icon and label resources. from finds
 * an entry by its string id and returns null for a null or unknown id.
 */
package com.belrozo.videobox.view.adapter.composeBox.vos

import us.zoom.proguard.ShortcutOptItem

/** The built-in compose shortcuts. */
enum class LocalShortcutsOptItems(private val shortcutId: String, private val id: Int, private val label: String) {
    EMOJI("emoji", 1, "Emoji"),
    GIPHY("giphy", 2, "GIF"),
    FILE("file", 3, "File");

    val optItem get() = ShortcutOptItem(id, 0, 0, label, null, shortcutId)

    companion object {
        fun from(shortcutId: String?) = values().find { it.shortcutId == shortcutId }
    }
}
