/*
 * Robolectric tests of the drafts repository and view models against the sample messenger data,
 * which loadSample reloads before each test. Repository calls run on the main dispatcher through
 * onMain. View-model tests capture every LiveData emission with values() and poll with await,
 * which advances the main looper's clock, while the debounce test steps that clock with idleFor to
 * bound the saving delay.
 */
package com.belrozo.videobox

import com.belrozo.videobox.ptapp.ThreadDataUI
import com.belrozo.videobox.ptapp.ZoomMessenger
import com.belrozo.videobox.repository.DraftsRepositoryImpl
import com.belrozo.videobox.viewmodel.CustomizeComposeShortcutsViewModel
import com.belrozo.videobox.viewmodel.DraftsSavingViewModel
import com.belrozo.videobox.viewmodel.DraftsViewModel
import com.belrozo.videobox.viewmodel.DraftsViewModel.DraftsErrorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import us.zoom.proguard.ComposeServiceProvider
import us.zoom.proguard.DraftsDependencies
import us.zoom.proguard.DraftsViewModelFactory
import us.zoom.proguard.IDraftsRepository
import us.zoom.proguard.ShortcutOptItem

@RunWith(RobolectricTestRunner::class)
class DraftsDataTest {
    private lateinit var messenger: ZoomMessenger

    @Before
    fun loadSample() {
        messenger = ZoomMessenger.load(SAMPLE)
    }

    @Test
    fun repositoryReadsDraftsAndThreads() = onMain {
        val repository = DraftsRepositoryImpl()
        val drafts = repository.getDraftList()!!
        // Session-level drafts print as "b1/" with nothing after the slash, so their thread id is
        // empty, since a null would print "null".
        assertEquals(listOf("b1/", "g1/t1", "g1/t2", "g1/t9", "g1/"), drafts.map { it.sessionId + "/" + it.threadId })
        assertEquals(1, drafts[4].fileCount)
        assertEquals(1, drafts[4].pictureCount)
        assertNull(messenger.getDraftMessageMgr()!!.findDraft("gone", null))
        assertEquals("Ship it on Friday", repository.getDraftItem("g1", "t1")?.text)
        assertNull(repository.getDraftItem("b1", "t5"))
        assertEquals(5, repository.getDraftCount())
        assertTrue(repository.isSessionAvailable("g1"))
        assertFalse(repository.isSessionAvailable("gone"))
        assertTrue(repository.fetchThreadIfNeeded("g1", "t1", 100))
        // t2 starts with no message, yet fetching it must succeed. t9 must fail, and the view
        // model later reports that thread as NoThread.
        assertNull(messenger.getThreadDataProvider()!!.getMessagePtr("g1", "t2"))
        assertTrue(repository.fetchThreadIfNeeded("g1", "t2", 200))
        assertFalse(repository.fetchThreadIfNeeded("g1", "t9", 900))
        // No listener may stay registered on ThreadDataUI once the fetches return.
        assertTrue(ThreadDataUI.getInstance().listeners.isEmpty())
        // A null session cannot be saved. Re-saving g1/t9 at time 9000 is expected to move it to
        // the head of the list.
        assertFalse(repository.saveDraft(null, "t1", 1))
        assertTrue(repository.saveDraft("g1", "t9", 9000))
        assertEquals("g1/t9", repository.getDraftList()!![0].run { "$sessionId/$threadId" })
    }

    @Test
    fun draftsViewModelEditsDeletesAndSends() {
        val repository = DraftsDependencies.getInstance().getDraftsRepository()
        val viewModel = DraftsViewModelFactory(repository, DraftsDependencies.getInstance().getSessionRepository())
            .create(DraftsViewModel::class.java)
        val loading = viewModel.loadingState.values()
        val errors = viewModel.errorState.values()
        val edits = viewModel.editTarget.values()

        // Session "gone" does not exist, and g1/t9's thread cannot be fetched, so the errors come
        // as NoSession and then NoThread.
        viewModel.requestToEdit("gone", null)
        await { errors == listOf(DraftsErrorType.NoSession) }
        viewModel.requestToEdit("g1", "t9")
        await { errors.last() == DraftsErrorType.NoThread }
        // b1/t5 has no draft, so it yields neither an error nor an edit; the test waits for its
        // loading pair instead.
        viewModel.requestToEdit("b1", "t5")
        await { loading.size == 6 }
        viewModel.requestToEdit("g1", "t2")
        await { edits == listOf<Pair<String?, String?>>("g1" to "t2") }
        // Each of the four requests emits true then false. Only g1/t2 reached editTarget.
        assertEquals(listOf(true, false, true, false, true, false, true, false), loading)
        assertEquals(2, errors.size)

        viewModel.loadDraftsList()
        await { viewModel.drafts.value != null }
        assertEquals(5, viewModel.drafts.value!!.size)
        assertEquals(false, viewModel.emptyState.value)

        // Two deletes of g1/t2 with different created times; the test waits only for the delete
        // target to read g1 to t2.
        viewModel.requestToDelete("g1", "t2", 999)
        viewModel.requestToDelete("g1", "t2", 300)
        await { viewModel.deleteTarget.value == "g1" to "t2" }
        // Removing every g1 draft directly leaves only b1's, so sending that draft must empty the
        // list.
        messenger.getDraftMessageMgr()!!.removeSessionDrafts("g1")
        viewModel.requestToSend("b1", null)
        await { viewModel.sendTarget.value == "b1" to null && viewModel.emptyState.value == true }
        assertEquals("Lunch at noon? Menu: https://food.example/menu", messenger.sentMessages.single().text)
        viewModel.loadDraftsList()
        await { viewModel.drafts.value!!.isEmpty() }

        // Kotlin's by-delegation keeps every call of the real repository except getDraftList,
        // which returns null; loading must still end as false.
        val noList = DraftsViewModelFactory(object : IDraftsRepository by repository {
            override suspend fun getDraftList() = null
        }, DraftsDependencies.getInstance().getSessionRepository()).create(DraftsViewModel::class.java)
        noList.loadDraftsList()
        await { noList.loadingState.value == false }
    }

    @Test
    fun savingViewModelSignalsOnceAfterTheLastEdit() {
        val viewModel = DraftsSavingViewModel()
        val signals = viewModel.publicChangeSignal.values()
        // Calls come at 0 and 400 ms. At 1300 ms nothing has fired, so the first call's timer was
        // reset and the delay after the last call exceeds 900 ms. At 1500 ms one signal has come,
        // so the delay is at most 1100 ms.
        viewModel.notifyTextChanged()
        idleFor(400)
        viewModel.notifyTextChanged()
        idleFor(900)
        assertEquals(0, signals.size)
        idleFor(200)
        assertEquals(1, signals.size)
        viewModel.notifyTextChanged()
        // cancelNotify drops the pending signal, which is still absent after 2000 ms.
        viewModel.cancelNotify()
        idleFor(2000)
        assertEquals(1, signals.size)
    }

    @Test
    fun composeShortcutsViewModel() {
        val context = RuntimeEnvironment.getApplication()
        val viewModel = CustomizeComposeShortcutsViewModel(context)
        val lists = viewModel.customizedComposeShortcutsLiveData.values()
        // For g1, giphy is expected to be both unavailable and hidden, and poll carries its label
        // and description.
        viewModel.getShortcuts("g1", true, false, false)
        await { lists.isNotEmpty() }
        val items = lists.last()
        assertEquals(listOf("emoji", "giphy", "app.poll"), items.map { it.optItem.shortcutId })
        assertEquals(listOf(false, true, false), items.map { it.isUnavailable })
        assertEquals(listOf(false, true, false), items.map { it.isHide })
        assertEquals("Poll" to "Poll Bot", items[2].optItem.run { label to description })

        val updated = viewModel.updateComposeShortcutsResult.values()
        // The first call appends an extra item built from a new ShortcutOptItem; the second keeps
        // emoji and giphy. Only one true result arrives for the two calls, and giphy, though
        // passed in the second, is not stored.
        viewModel.updateScrollableCustomizedComposeShortcuts(items + items[0].copy(optItem = ShortcutOptItem(9, 0, 0, "blank", null, " ")), "r1")
        viewModel.updateScrollableCustomizedComposeShortcuts(items.take(2), "r2")
        await { updated == listOf(true) }
        assertEquals(listOf("emoji"), messenger.getComposeShortcuts().map { it.shortcutId })

        idleFor(100)
        val reports = mutableListOf<Pair<String, Int>>()
        val observer = androidx.lifecycle.Observer<Pair<String, Int>> { reports.add(it) }
        viewModel.refreshComposeShortcuts.observeForever(observer)
        // Reset posts the current request id with 0 on refreshComposeShortcuts and restores four
        // stored shortcuts.
        viewModel.resetScrollableCustomizedComposeShortcuts()
        await { reports == listOf(ComposeServiceProvider.get().requestId to 0) }
        assertEquals(true, viewModel.resetComposeShortcutResult.value)
        assertEquals(4, messenger.getComposeShortcuts().size)
        viewModel.refreshComposeShortcuts.removeObserver(observer)
        // A further update still reports a result; reports stays at one because the observer was
        // removed.
        viewModel.updateScrollableCustomizedComposeShortcuts(items, "r3")
        await { updated.size == 2 }
        idleFor(100)
        assertEquals(1, reports.size)

        // true selects the pending request id, false the current one.
        assertEquals(ComposeServiceProvider.get().pendingRequestId, viewModel.getRequestIdFor(true))
        assertEquals(ComposeServiceProvider.get().requestId, viewModel.getRequestIdFor(false))
        assertTrue(viewModel.isShortcutSupported("g1"))
        assertFalse(viewModel.isShortcutSupported("gone"))
        val buddy = viewModel.getBuddyMetaInfo("b1", false)
        assertEquals("Ann Lee", buddy?.screenName)
        assertEquals("Release plan", viewModel.getMessageItem("g1", "t1", true, buddy, context)?.text)
    }
}
