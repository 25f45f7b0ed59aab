/*
 * Drives a drafts screen. Each request method launches a coroutine in viewModelScope that calls
 * the drafts repository. It then reports results through LiveData for the list, the empty, loading
 * and error states, and the session/thread pair chosen for edit, delete or send. Every normal path
 * sets loadingState true at the start and false before it finishes, including early returns.
 * Values go out through postValue, so observers get them later on the main thread, and only the
 * latest pending value is kept.
 */
package com.belrozo.videobox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import us.zoom.proguard.ChatInfoRepository
import us.zoom.proguard.DraftItem
import us.zoom.proguard.IDraftsRepository
import us.zoom.proguard.StringUtils

class DraftsViewModel(
    private val draftsRepository: IDraftsRepository,
    private val chatInfoRepository: ChatInfoRepository,
) : ViewModel() {

    /**
     * These are the reasons requestToEdit can fail. NoSession means a draft without a thread has
     * an unavailable session. NoThread means the draft's thread could not be fetched.
     */
    enum class DraftsErrorType {
        NoSession,
        NoThread,
    }

    private val mutableDrafts = MutableLiveData<List<DraftItem>>()
    val drafts: LiveData<List<DraftItem>>
        get() = mutableDrafts

    private val mutableDeleteTarget = MutableLiveData<Pair<String?, String?>>()
    val deleteTarget: LiveData<Pair<String?, String?>>
        get() = mutableDeleteTarget

    private val mutableEditTarget = MutableLiveData<Pair<String?, String?>>()
    val editTarget: LiveData<Pair<String?, String?>>
        get() = mutableEditTarget

    private val mutableSendTarget = MutableLiveData<Pair<String?, String?>>()
    val sendTarget: LiveData<Pair<String?, String?>>
        get() = mutableSendTarget

    private val mutableEmptyState = MutableLiveData<Boolean>()
    val emptyState: LiveData<Boolean>
        get() = mutableEmptyState

    private val mutableLoadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean>
        get() = mutableLoadingState

    private val mutableErrorState = MutableLiveData<DraftsErrorType>()
    val errorState: LiveData<DraftsErrorType>
        get() = mutableErrorState


    fun requestToEdit(sessionId: String?, threadId: String?): Job {
        return viewModelScope.launch {
            mutableLoadingState.postValue(true)
            // A missing draft ends quietly: loading is cleared, but no error or edit target is
            // posted.
            val draft = draftsRepository.getDraftItem(sessionId, threadId) ?: kotlin.run {
                mutableLoadingState.postValue(false)
                return@launch
            }
            // A draft without a threadId only needs an available session. A draft with a threadId
            // needs its thread fetched when needed, using sessionId, threadId and threadTime.
            if (StringUtils.isEmptyOrNull(draft.threadId)) {
                if (!draftsRepository.isSessionAvailable(draft.sessionId)) {
                    mutableErrorState.postValue(DraftsErrorType.NoSession)
                    mutableLoadingState.postValue(false)
                    return@launch
                }
            } else {
                if (!draftsRepository.fetchThreadIfNeeded(draft.sessionId, draft.threadId, draft.threadTime)) {
                    mutableErrorState.postValue(DraftsErrorType.NoThread)
                    mutableLoadingState.postValue(false)
                    return@launch
                }
            }
            // The caller's ids are posted as the edit target, not the ids read from the draft.
            mutableEditTarget.postValue(sessionId to threadId)
            mutableLoadingState.postValue(false)
        }
    }


    fun requestToDelete(sessionId: String?, threadId: String?, createdTime: Long): Job =
        viewModelScope.launch {
            mutableLoadingState.postValue(true)
            // The delete target is posted only when deletion succeeds, but the empty state is
            // refreshed either way. For example, a remaining count of 0 posts true.
            if (draftsRepository.deleteDraft(sessionId, threadId, createdTime)) {
                mutableDeleteTarget.postValue(sessionId to threadId)
            }
            val count = draftsRepository.getDraftCount()
            mutableEmptyState.postValue(count <= 0)
            mutableLoadingState.postValue(false)
        }

    fun requestToSend(sessionId: String?, threadId: String?): Job = viewModelScope.launch {
        mutableLoadingState.postValue(true)
        if (draftsRepository.sendDraft(sessionId, threadId)) {
            mutableSendTarget.postValue(sessionId to threadId)
        }
        val count = draftsRepository.getDraftCount()
        mutableEmptyState.postValue(count <= 0)
        mutableLoadingState.postValue(false)
    }

    /**
     * Waits a fixed second before reading the list, then keeps only drafts whose session
     * chatInfoRepository reports as valid. A null list leaves drafts and emptyState unchanged.
     */
    fun loadDraftsList(): Job = viewModelScope.launch {
        mutableLoadingState.postValue(true)
        delay(1000)
        val results = draftsRepository.getDraftList() ?: kotlin.run {
            mutableLoadingState.postValue(false)
            return@launch
        }
        val filteredList = ArrayList<DraftItem>()
        for (item in results) {
            if (chatInfoRepository.isSessionValid(item.sessionId)) {
                filteredList.add(item)
            }
        }
        mutableDrafts.postValue(filteredList.toList())
        // Empty state follows the filtered list. If every returned draft has an invalid session,
        // the screen shows as empty even though the repository returned items.
        mutableEmptyState.postValue(filteredList.isEmpty())
        mutableLoadingState.postValue(false)
    }
}
