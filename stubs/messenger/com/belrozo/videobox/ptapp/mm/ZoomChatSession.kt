// Stand-in for the native chat messenger's session: a chat with a buddy or a group.
package com.belrozo.videobox.ptapp.mm

class ZoomChatSession(val id: String, val name: String?, private val group: Boolean) {
    fun isGroup(): Boolean = group
}
