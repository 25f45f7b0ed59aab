/*
 * One eagerly created instance holds the drafts and session repositories, so all getInstance
 * callers share the same draft state. DraftsViewModelFactory hands that pair to each
 * DraftsViewModel it builds.
 */
package us.zoom.proguard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belrozo.videobox.repository.DraftsRepositoryImpl
import com.belrozo.videobox.viewmodel.DraftsViewModel

class DraftsDependencies private constructor() {
    private val draftsRepository = DraftsRepositoryImpl()
    private val sessionRepository = ChatInfoRepository()

    fun getDraftsRepository(): IDraftsRepository = draftsRepository
    fun getSessionRepository() = sessionRepository

    companion object {
        private val instance = DraftsDependencies()
        fun getInstance() = instance
    }
}

class DraftsViewModelFactory(
    private val drafts: IDraftsRepository,
    private val chatInfo: ChatInfoRepository,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never consulted: any requested class gets a DraftsViewModel, so this factory
     * serves only that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = DraftsViewModel(drafts, chatInfo) as T
}
