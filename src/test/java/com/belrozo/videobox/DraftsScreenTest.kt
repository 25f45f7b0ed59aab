/*
 * Robolectric UI tests of the drafts screen at phone size, with one case on a landscape tablet.
 * Each test starts from the sample messenger and may reload smaller data files mid-run to stage
 * deleted chats, unfetchable threads or an empty list. Rows are driven by taps, by the long-press
 * menu, whose items 1 and 2 delete and send, and by finger taps on links. await and idleFor
 * advance the main looper so that loads and dialogs settle.
 */
package com.belrozo.videobox

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrozo.videobox.deeplink.DeepLinkViewModel
import com.belrozo.videobox.fragment.ChatSessionFragment
import com.belrozo.videobox.fragment.MMDraftsFragment
import com.belrozo.videobox.ptapp.ZoomMessenger
import com.belrozo.videobox.view.mm.ThreadCommentsFragment
import com.belrozo.videobox.viewmodel.DraftsViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import us.zoom.proguard.MessengerHelper
import us.zoom.proguard.SuspiciousLinkDialog

/**
 * At 360 dp the smallest width is under 600 dp; one test overrides this with sw720dp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class DraftsScreenTest {
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun loadSample() {
        ZoomMessenger.load(SAMPLE)
    }

    @After
    fun closeScreens() {
        // runCatching lets teardown carry on past activities that have already finished or fail to
        // pause.
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Starts the launcher and the drafts screen it opens, then waits for rowCount rows. */
    private fun open(rowCount: Int = 5): SimpleActivity {
        // The launcher must finish after starting the drafts screen, whose intent is then replayed
        // in a SimpleActivity.
        val launcher = Robolectric.buildActivity(DraftsLauncherActivity::class.java).also { controllers.add(it) }.setup().get()
        assertTrue(launcher.isFinishing)
        val controller = Robolectric.buildActivity(SimpleActivity::class.java, shadowOf(launcher).nextStartedActivity)
        // The list fills asynchronously, so the helper waits until rowCount rows are laid out.
        return controller.also { controllers.add(it) }.setup().get().also { screen -> await { screen.texts().size == rowCount } }
    }

    /**
     * Rows are the RecyclerView's current children, each a TextView, so only laid-out rows count.
     */
    private fun SimpleActivity.rows() = findViewById<RecyclerView>(R.id.draft_recyclerview).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun SimpleActivity.texts() = rows().map { it.text.toString() }
    private val SimpleActivity.fragment get() = supportFragmentManager.fragments.first { it is MMDraftsFragment } as MMDraftsFragment
    /**
     * ViewModelProvider on the fragment returns the instance already stored for it, so the test
     * drives the screen's own view model.
     */
    private val SimpleActivity.viewModel get() = ViewModelProvider(fragment)[DraftsViewModel::class.java]
    private fun SimpleActivity.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Builds a minimal messenger file holding only the given sessions and drafts, with every other
     * list empty.
     */
    private fun data(sessions: String, drafts: String) = File.createTempFile("messenger", ".json").apply {
        deleteOnExit()
        writeText("""{"myself": "me", "suspiciousHosts": [], "sessions": [$sessions], "threads": [], "drafts": [$drafts],
            "shortcuts": [], "apps": [], "robots": {}}""")
    }.path

    private val ann = """{"id": "b1", "name": "Ann Lee", "group": false}"""
    private val hello = """{"sessionId": "b1", "draft": "{\"text\":\"Hello\"}", "createdTime": 7}"""

    private fun latestMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() }

    /**
     * A long-press opens the row menu as a dialog; after 100 ms of looper time the item is clicked
     * by index.
     */
    private fun chooseFromMenu(row: TextView, item: Int) {
        row.performLongClick()
        idleFor(100)
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(item)
    }

    @Test
    fun listsDraftsShowsEmptyStateAndRefreshes() {
        val screen = open()
        assertEquals(
            listOf("Lunch at noon? Menu: https://food.example/menu", "Ship it on Friday",
                "Try the blue one, see http://phish.example/logo", "Old thread, see videobox://chat/b1", "Files: 1, pictures: 1"),
            screen.texts()
        )
        // After reloading with no drafts, the private mListener is read by reflection and called,
        // as a pull gesture would.
        assertTrue(screen.isShown(R.id.draft_swipe_refresh_layout))
        ZoomMessenger.load(data(ann, ""))
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.draft_swipe_refresh_layout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // An empty result swaps the list for the empty layout and hides the swipe container.
        await { screen.isShown(R.id.empty_draft_layout) }
        assertEquals(View.GONE, swipe.visibility)
    }

    @Test
    fun editDeleteAndTheErrorDialogs() {
        var screen = open()
        // Tapping g1/t1 opens MMCommentActivity, and the row count drops to four.
        screen.rows()[1].performClick()
        await { screen.texts().size == 4 }
        assertEquals(MMCommentActivity::class.java.name, screen.nextStarted().component?.className)
        // Menu item 0 on the b1 row also removes it from the list.
        chooseFromMenu(screen.rows()[0], 0)
        await { screen.texts() == listOf("Try the blue one, see http://phish.example/logo", "Old thread, see videobox://chat/b1", "Files: 1, pictures: 1") }
        // rows()[1] is now g1/t9, whose thread cannot be fetched.
        screen.rows()[1].performClick()
        await { latestMessage() == "This thread is no longer available." }

        // b1 gets a session draft and a draft in thread zz, yet only one row is expected.
        ZoomMessenger.load(data(ann, """$hello, {"sessionId": "b1", "threadId": "zz", "draft": "remember the milk", "createdTime": 6}"""))
        screen = open(1)
        // Menu item 1 deletes: the list empties and the draft is gone from the messenger too.
        chooseFromMenu(screen.rows()[0], 1)
        await { screen.isShown(R.id.empty_draft_layout) }
        assertEquals(0, screen.rows().size)
        assertNull(MessengerHelper.getMessenger()!!.getDraftMessageMgr()!!.findDraft("b1", null))

        ZoomMessenger.load(data(ann, hello))
        screen = open(1)
        // Reloading without sessions after the list has loaded turns b1 into a deleted chat at tap
        // time.
        ZoomMessenger.load(data("", hello))
        screen.rows()[0].performClick()
        await { latestMessage() == "This chat is no longer available." }
    }

    private fun SimpleActivity.nextStarted(): Intent {
        await { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Builds the target activity from the intent and reads the TextView placed first in its
     * content view.
     */
    private fun shownText(intent: Intent, activity: Class<out MMChatActivity>) =
        (Robolectric.buildActivity(activity, intent).setup().get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text

    @Test
    fun phoneOpensChatsInTheirOwnScreensAndBackCloses() {
        val screen = open()
        // Menu item 2 sends the draft and opens its chat.
        chooseFromMenu(screen.rows()[0], 2)
        val chat = screen.nextStarted()
        assertEquals(MMChatActivity::class.java.name, chat.component?.className)
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(listOf(false, "b1", false, false), chat.run {
            listOf(getBooleanExtra("isGroup", true), getStringExtra("buddyId"), getBooleanExtra("pushNotification", true),
                getBooleanExtra("jump_to_chat_thread", true))
        })
        assertEquals("Ann Lee", shownText(chat, MMChatActivity::class.java))
        // There is no wait after the first send, so rows()[1] is still g1/t1, as the sent messages
        // confirm.
        chooseFromMenu(screen.rows()[1], 2)
        val thread = screen.nextStarted()
        assertEquals(MMCommentActivity::class.java.name, thread.component?.className)
        assertEquals(listOf(true, "g1", "t1"), thread.run { listOf(getBooleanExtra("isGroup", false), getStringExtra("groupId"), getStringExtra("threadId")) })
        assertEquals("Release plan", shownText(thread, MMCommentActivity::class.java))
        // The b1 line has two spaces because its thread id is empty; a null would print "null".
        assertEquals(listOf("b1  Lunch at noon? Menu: https://food.example/menu", "g1 t1 Ship it on Friday"),
            MessengerHelper.getMessenger()!!.sentMessages.map { "${it.sessionId} ${it.threadId} ${it.text}" })

        // On a phone, back shows and close is hidden, and back finishes the screen.
        assertTrue(screen.isShown(R.id.btnBack))
        assertTrue(!screen.isShown(R.id.btnClose))
        screen.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    fun tabletRoutesChatsBesideTheListAndCloseSendsTheRoute() {
        // The tablet layout shows close and hides back. A session draft opens ChatSessionFragment
        // in the right pane, and a thread draft replaces it with ThreadCommentsFragment carrying
        // threadId.
        val screen = open()
        assertTrue(screen.isShown(R.id.btnClose))
        assertTrue(!screen.isShown(R.id.btnBack))
        screen.viewModel.requestToSend("b1", null)
        await { screen.supportFragmentManager.findFragmentById(R.id.rightFragmentContainer) is ChatSessionFragment }
        screen.viewModel.requestToSend("g1", "t1")
        await { screen.supportFragmentManager.findFragmentById(R.id.rightFragmentContainer) is ThreadCommentsFragment }
        assertEquals("t1", screen.supportFragmentManager.findFragmentById(R.id.rightFragmentContainer)!!.requireArguments().getString("threadId"))

        // Switching the fragment to portrait swaps close for back, and back then finishes the
        // screen.
        screen.fragment.onConfigurationChanged(Configuration(screen.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertTrue(screen.isShown(R.id.btnBack))
        assertTrue(!screen.isShown(R.id.btnClose))
        screen.findViewById<View>(R.id.btnBack).performClick()
        idleFor(100)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun linksInDrafts() {
        val screen = open()
        /** Taps the row's link with a finger: down and up on the link's "://". */
        fun clickLink(row: Int): Intent? {
            val text = screen.rows()[row]
            val at = text.text.indexOf("://")
            // Layout coordinates exclude padding, so the total paddings shift them into view
            // coordinates; y sits one pixel above the baseline to stay within the line.
            val x = text.totalPaddingLeft + text.layout.getPrimaryHorizontal(at)
            val y = text.totalPaddingTop + text.layout.getLineBaseline(text.layout.getLineForOffset(at)) - 1f
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { text.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
            idleFor(100)
            // Null means the tap started no activity.
            return shadowOf(screen).nextStartedActivity
        }
        fun openSuspicious(remind: Boolean) {
            // Row 2's link starts nothing and instead shows SuspiciousLinkDialog in the fragment's
            // child manager.
            assertNull(clickLink(2))
            assertTrue(screen.fragment.childFragmentManager.findFragmentByTag(SuspiciousLinkDialog::class.java.name) is SuspiciousLinkDialog)
            assertEquals("This link may be unsafe:\nhttp://phish.example/logo", latestMessage())
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(dialog).view as CheckBox).isChecked = remind
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idleFor(100)
            // Open starts the browser with the URL whether or not the box is checked.
            assertEquals("http://phish.example/logo", shadowOf(screen).nextStartedActivity.dataString)
        }
        // Left unchecked, the next tap warns again; once checked, the stored preference lets row
        // 2's link open directly.
        openSuspicious(false)
        assertEquals(5, screen.texts().size)
        openSuspicious(true)
        assertEquals(Intent.ACTION_VIEW to "http://phish.example/logo", clickLink(2)!!.run { action to dataString })
        // Row 0's link opens at once, with no warning.
        assertEquals("https://food.example/menu", clickLink(0)!!.dataString)
        // While the screen is paused, a link tap starts nothing.
        controllers.last().pause()
        assertNull(clickLink(0))
        controllers.last().resume()
        val deepLinks = ViewModelProvider(screen)[DeepLinkViewModel::class.java]
        // With deep-link handling paused, the videobox link starts nothing. Resuming delivers it,
        // opening b1's chat and finishing the drafts screen.
        deepLinks.pauseHandling()
        assertNull(clickLink(3))
        deepLinks.resumeHandling()
        idleFor(100)
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(MMChatActivity::class.java.name to "b1", chat.component?.className to chat.getStringExtra("buddyId"))
        assertTrue(screen.isFinishing)
    }
}
