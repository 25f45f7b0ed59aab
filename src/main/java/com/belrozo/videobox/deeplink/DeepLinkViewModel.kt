/*
 * Links are either resolved at once or queued. The session id of each resolved link is published
 * through sessionToOpen for the UI to observe.
 */
package com.belrozo.videobox.deeplink

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import us.zoom.proguard.DeepLinkRepository

/**
 * Resolves deep links to chat sessions; while paused, links wait until handling resumes.
 */
class DeepLinkViewModel(private val repository: DeepLinkRepository) : ViewModel() {
    val sessionToOpen = MutableLiveData<String?>()
    private val pendingLinks = ArrayList<String>()
    private var paused = false

    fun handleLink(url: String) {
        if (paused) pendingLinks.add(url) else resolve(url)
    }

    fun pauseHandling() {
        paused = true
    }

    fun resumeHandling() {
        paused = false
        // The queue is copied and cleared before resolving, so any handleLink call triggered
        // during resolution can't change the list being walked.
        val links = ArrayList(pendingLinks)
        pendingLinks.clear()
        links.forEach(::resolve)
    }

    private fun resolve(url: String) {
        // A null result leaves sessionToOpen unchanged, so links that name no known session are
        // dropped silently.
        repository.resolve(url)?.let { sessionToOpen.value = it }
    }
}
