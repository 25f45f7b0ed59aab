/*
 * Carries one thread message's session, thread, text, group flag and contact info.
 */
package com.belrozo.videobox.view.mm

import com.belrozo.videobox.model.ZmBuddyMetaInfo

class MMMessageItem(val sessionId: String, val threadId: String, val text: String?, val isGroup: Boolean, val metaInfo: ZmBuddyMetaInfo?)
