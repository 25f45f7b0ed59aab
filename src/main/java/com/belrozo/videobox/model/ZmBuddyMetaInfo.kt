/*
 * Pairs a contact's jid with a screen name that may be null.
 */
package com.belrozo.videobox.model

class ZmBuddyMetaInfo(val jid: String, val screenName: String?)
