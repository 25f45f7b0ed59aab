/*
 * Wraps a draft's text, which may be null.
 */
package com.belrozo.videobox.util

class DraftContent(val text: String?)
