/*
 * Shows the user's saved message drafts in a pull-to-refresh list and turns taps and long-press
 * menu choices into edit, send and delete requests on DraftsViewModel. The fragment observes the
 * view model's LiveData for the list, the empty and loading states, errors and the send, edit and
 * delete targets. It opens a chosen session or thread in the right-hand pane on tablets through a
 * back-stack transaction, or in a separate chat or comment activity on phones. onViewCreated binds
 * the nullable view fields before any setup or observer method uses them. Links that arrive over
 * EventBus while the fragment is resumed pass a suspicious-link check before opening as a deep
 * link or in the browser.
 */
package com.belrozo.videobox.fragment

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrozo.videobox.MMChatActivity
import com.belrozo.videobox.MMCommentActivity
import com.belrozo.videobox.SimpleActivity
import com.belrozo.videobox.VideoBoxApplication
import com.belrozo.videobox.deeplink.DeepLinkViewModel
import com.belrozo.videobox.ptapp.mm.ZoomChatSession
import com.belrozo.videobox.view.mm.ThreadCommentsFragment
import com.belrozo.videobox.viewmodel.DraftsViewModel
import com.belrozo.videobox.viewmodel.DraftsViewModel.DraftsErrorType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import us.zoom.libtools.storage.PreferenceUtil
import us.zoom.proguard.ActivityStartHelper
import us.zoom.proguard.BaseFragment
import us.zoom.proguard.BrowserUtils
import us.zoom.proguard.ContextMenuDialog
import us.zoom.proguard.ContextMenuItem
import us.zoom.proguard.ContextMenuListAdapter
import us.zoom.proguard.DeepLinkRepository
import us.zoom.proguard.DeepLinkUiHelper
import us.zoom.proguard.DeepLinkViewModelFactory
import us.zoom.proguard.DeviceUtils
import us.zoom.proguard.DraftItem
import us.zoom.proguard.DraftsAdapter
import us.zoom.proguard.DraftsDependencies
import us.zoom.proguard.DraftsViewModelFactory
import us.zoom.proguard.FragmentRouteHelper
import us.zoom.proguard.LinkUtils
import us.zoom.proguard.MessengerHelper
import us.zoom.proguard.OpenLinkEvent
import us.zoom.proguard.StringHelper
import us.zoom.proguard.SuspiciousLinkDialog
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.uicommon.widget.view.ZMDynTextSizeTextView
import us.zoom.uicommon.widget.view.ZMIOSStyleTitlebarLayout
import us.zoom.videomeetings.R

class MMDraftsFragment : BaseFragment() {

    companion object {

        /**
         * backStackListener compares the parent back stack size against this value and reloads the
         * list only on an exact match.
         */
        private const val BACKSTACK_DRAFTS_ENTRY_COUNT = 3
        /**
         * Menu action ids stored in each ContextMenuItem and matched by the when in
         * onContextMenuClick, so the three values must stay distinct.
         */
        private const val ACTION_SEND = -1
        private const val ACTION_EDIT = 0
        private const val ACTION_DELETE = 1

        /**
         * Hosts this fragment inside SimpleActivity by its class name and passes no arguments
         * bundle.
         */
        fun start(zmActivity: ZMActivity, scene: String? = null, sessionId: Long? = null) {
            SimpleActivity.show(
                zmActivity,
                MMDraftsFragment::class.java.name,
                null,
                0,
                false,
                true
            )
        }
    }

    /**
     * Scoped to the activity, so any fragment of the same activity that asks the same provider
     * gets this instance. It stays null until setupDeepLinking runs from onViewCreated, and the
     * safe calls in onPause and onResume skip it until then.
     */
    private var deepLinkViewModel: DeepLinkViewModel? = null

    private var titleBar: ZMIOSStyleTitlebarLayout? = null
    private var titleText: ZMDynTextSizeTextView? = null
    private var backButton: ImageButton? = null
    private var closeButton: Button? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var draftsAdapter: DraftsAdapter? = null
    private var emptyDraftLayout: LinearLayout? = null

    /**
     * Bound to this fragment's own viewModelStore. The factory, with its two DraftsDependencies
     * repositories, is built only on the first access to value.
     */
    private val draftsViewModelLazy: Lazy<DraftsViewModel> = createViewModelLazy(
        DraftsViewModel::class,
        { viewModelStore },
        {
            DraftsViewModelFactory(
                DraftsDependencies.getInstance().getDraftsRepository(),
                DraftsDependencies.getInstance().getSessionRepository()
            )
        }
    )

    /**
     * The Lazy value is non-null, so this never yields null; the nullable type only lets callers
     * chain safe calls.
     */
    private val draftsViewModel: DraftsViewModel?
        get() = draftsViewModelLazy.value

    /**
     * Registered only on tablets, from onResume. For example, if the count is 3 when
     * openSessionOrThread adds a pane, popping that pane takes it from 4 back to 3 and reloads the
     * drafts.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        if (parentFragmentManager.backStackEntryCount == BACKSTACK_DRAFTS_ENTRY_COUNT) {
            draftsViewModel?.loadDraftsList()
        }
    }

    /**
     * Binding uses viewLifecycleOwner, so this must run after the view exists, which is why
     * onViewCreated calls it last. dismiss() is passed as the trailing callback.
     */
    private fun setupDeepLinking() {
        val deepLinkVmFactory = DeepLinkViewModelFactory(DeepLinkRepository.getInstance())
        deepLinkViewModel = ViewModelProvider(
            requireActivity(),
            deepLinkVmFactory
        )[DeepLinkViewModel::class.java]
        context?.let { ctx ->
            deepLinkViewModel?.let { vm ->
                DeepLinkUiHelper.bind(ctx, vm, viewLifecycleOwner, childFragmentManager, null) {
                    dismiss()
                }
            }
        }
    }

    /**
     * On tablets the back button swaps for the close button only when the view is built in
     * landscape; onConfigurationChanged handles later rotations.
     */
    private fun setupViewsAndListeners() {
        if (DeviceUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backButton?.visibility = View.GONE
                closeButton?.visibility = View.VISIBLE
            }
            titleBar?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.zm_white
                )
            )
            titleText?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.zm_v2_txt_primary
                )
            )
            backButton?.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.zm_ic_back_tablet
                )
            )
        }
        backButton?.setOnClickListener { dismiss() }
        closeButton?.setOnClickListener { dismiss() }
        swipeRefreshLayout?.setOnRefreshListener {
            draftsViewModel?.loadDraftsList()
        }
        // Both strings are joined into one content description so accessibility services read the
        // empty-state title and body together.
        emptyDraftLayout?.contentDescription =
            getString(R.string.zm_draft_tab_empty_title_426252) + "\n" + getString(R.string.zm_draft_tab_empty_content_426252)
    }

    /**
     * EventBus delivers OpenLinkEvent between onStart and onStop. onMessageEvent also requires
     * isResumed, so events arriving before onResume are dropped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Removing the listener here pairs with adding it in onResume, so repeated resumes never stack
     * duplicate registrations.
     */
    override fun onPause() {
        super.onPause()
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        deepLinkViewModel?.pauseHandling()
    }

    /**
     * Phones reload the drafts on every resume. Tablets rely on the back-stack listener and
     * onFragmentVisible to reload instead.
     */
    override fun onResume() {
        super.onResume()
        if (DeviceUtils.isTablet(context)) {
            parentFragmentManager.addOnBackStackChangedListener(backStackListener)
        } else {
            draftsViewModel?.loadDraftsList()
        }
        deepLinkViewModel?.resumeHandling()
    }

    private fun setupItemActions() {
        val isTablet = DeviceUtils.isTablet(VideoBoxApplication.getNonNullInstance())
        draftsAdapter?.setOnDraftItemListener(object : DraftsAdapter.OnDraftItemListener {
            // Builds a three-item menu (edit, delete, send) for the pressed draft. Returning true
            // consumes the long press, even when there is no activity and no menu is shown.
            override fun onItemLongClick(draftItem: DraftItem?): Boolean {
                activity?.let {
                    val menuAdapter =
                        ContextMenuListAdapter<ContextMenuItem>(requireContext()).apply {
                            add(
                                ContextMenuItem(
                                    ACTION_EDIT,
                                    getString(R.string.zm_draft_tab_edit_426252),
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.zm_v2_txt_primary
                                    ),
                                    R.drawable.zm_ic_draft_pen
                                )
                            )
                            add(
                                ContextMenuItem(
                                    ACTION_DELETE,
                                    getString(R.string.zm_draft_tab_delete_426252),
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.zm_v2_txt_desctructive
                                    ),
                                    R.drawable.zm_ic_draft_delete
                                )
                            )
                            add(
                                ContextMenuItem(
                                    ACTION_SEND,
                                    getString(R.string.zm_draft_tab_send_426252),
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.zm_v2_txt_primary
                                    ),
                                    R.drawable.zm_ic_draft_send
                                )
                            )
                        }
                    val contextMenu =
                        ContextMenuDialog.builder(it).setMenu(
                            menuAdapter,
                            object : ContextMenuDialog.OnMenuListener {
                                // Each action forwards the draft's session and thread ids. When
                                // draftItem is null, those ids reach the view model as null.
                                override fun onContextMenuClick(view: View?, action: Int) {
                                    when (action) {
                                        ACTION_SEND -> {
                                            draftsViewModel?.requestToSend(draftItem?.sessionId, draftItem?.threadId)
                                        }

                                        ACTION_EDIT -> {
                                            draftsViewModel?.requestToEdit(draftItem?.sessionId, draftItem?.threadId)
                                        }

                                        ACTION_DELETE -> {
                                            // The draft id falls back to 0L when draftItem or its
                                            // draftId is null.
                                            draftsViewModel?.requestToDelete(
                                                draftItem?.sessionId,
                                                draftItem?.threadId,
                                                draftItem?.draftId ?: 0L
                                            )
                                        }
                                    }
                                }

                                override fun onMenuAction(index: Int) {}
                                override fun onMenuItemSelected(view: View?, index: Int, label: CharSequence?, data: Any?) {}
                            }
                        )

                    // The menu style depends only on whether the app runs on a tablet, which is
                    // evaluated once when the listener is set up.
                    contextMenu.setMenuStyle(if (isTablet) 2 else 0)
                    contextMenu.build()
                    contextMenu.show(parentFragmentManager)
                }
                return true
            }

            // A plain tap counts as an edit request, the same as the menu's edit action.
            override fun onItemClick(draftItem: DraftItem?) {
                draftsViewModel?.requestToEdit(draftItem?.sessionId, draftItem?.threadId)
            }
        })
    }

    /**
     * All observers use viewLifecycleOwner, so they detach when the view is destroyed and are
     * registered afresh on the next onViewCreated.
     */
    private fun observeDraftsLiveData() {
        draftsViewModel?.drafts?.observe(viewLifecycleOwner) { list -> draftsAdapter?.setDrafts(list) }
        // deleteTarget carries a (sessionId, threadId) pair. The adapter loses the row only when
        // sessionId is non-null; the pair becomes a DraftItem for removeDraft.
        draftsViewModel?.deleteTarget?.observe(viewLifecycleOwner) { target ->
            target.first?.let { sessionId ->
                draftsAdapter?.removeDraft(DraftItem(sessionId, target.second))
            }
        }
        // Sending opens the conversation without removing the row from the adapter, unlike edit
        // and delete.
        draftsViewModel?.sendTarget?.observe(viewLifecycleOwner) { target ->
            openSessionOrThread(target.first, target.second)
        }
        // Editing removes the row first and then opens the conversation. openSessionOrThread still
        // receives a null sessionId, which it ignores.
        draftsViewModel?.editTarget?.observe(viewLifecycleOwner) { target ->
            target.first?.let { sessionId ->
                draftsAdapter?.removeDraft(DraftItem(sessionId, target.second))
            }
            openSessionOrThread(target.first, target.second)
        }

        draftsViewModel?.emptyState?.observe(viewLifecycleOwner) { isEmpty ->
            updateEmptyState(isEmpty)
        }
        draftsViewModel?.loadingState?.observe(viewLifecycleOwner) { isLoading ->
            setRefreshingState(isLoading)
        }
    }

    private fun observeExtraData() {
        draftsViewModel?.errorState?.observe(viewLifecycleOwner) { errorType ->
            showErrorDialog(errorType)
        }
    }

    /**
     * Only NoSession and NoThread map to a message. Any other value, including null, returns
     * without showing a dialog.
     */
    private fun showErrorDialog(errorType: DraftsErrorType?) {
        val messageId = when (errorType) {
            DraftsErrorType.NoSession -> R.string.zm_draft_tab_error_no_channel_426252
            DraftsErrorType.NoThread -> R.string.zm_draft_tab_error_no_thread_426252
            else -> return
        }
        AlertDialog.Builder(requireContext()).setMessage(messageId)
            .setNeutralButton(R.string.zm_btn_ok, null).show()
    }

    /**
     * Exactly one of the list and the empty layout is visible at any time.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            swipeRefreshLayout?.visibility = View.GONE
            emptyDraftLayout?.visibility = View.VISIBLE
        } else {
            swipeRefreshLayout?.visibility = View.VISIBLE
            emptyDraftLayout?.visibility = View.GONE
        }
    }

    private fun setRefreshingState(isRefreshing: Boolean) {
        swipeRefreshLayout?.isRefreshing = isRefreshing
    }

    /**
     * Returns without doing anything when sessionId is null, no messenger is available, or the
     * messenger has no session with that id.
     */
    private fun openSessionOrThread(sessionId: String?, threadId: String?) {
        if (sessionId == null) {
            return
        }
        val zoomMessenger = MessengerHelper.getMessenger() ?: return
        val session: ZoomChatSession =
            zoomMessenger.getSessionById(sessionId) ?: return
        val isGroup = session.isGroup()
        if (DeviceUtils.isTablet(requireContext())) {
            // The session id goes under groupId or buddyId depending on the session type. For a
            // group session "s1" with no thread, the bundle holds isGroup=true, groupId="s1" and
            // route_classname set to ChatSessionFragment.
            val bundle = Bundle().apply {
                putBoolean("isGroup", isGroup)
                val id = if (isGroup) "groupId" else "buddyId"
                putString(id, sessionId)
                putString("route_action", "fragment_route_open")
                putBoolean("fragment_route_args_returnable", true)
            }
            // A null or empty threadId opens the whole chat; any other value opens that thread's
            // comments.
            if (StringHelper.isEmptyOrNull(threadId)) {
                bundle.putString("route_classname", ChatSessionFragment::class.java.name)
                // add rather than replace keeps the drafts list underneath. addToBackStack lets
                // back pop the pane and also raises the back stack count that backStackListener
                // watches.
                val rightTransaction = parentFragmentManager.beginTransaction()
                rightTransaction.setReorderingAllowed(true)
                rightTransaction.addToBackStack(null)
                rightTransaction.setCustomAnimations(
                    R.anim.zm_slide_in_right,
                    R.anim.zm_fade_out,
                    R.anim.zm_fade_in,
                    R.anim.zm_slide_out_right
                )
                rightTransaction.add(
                    R.id.rightFragmentContainer,
                    ChatSessionFragment::class.java,
                    bundle,
                    null
                )
                rightTransaction.commit()
            } else {
                bundle.putString("threadId", threadId)
                bundle.putLong("threadSvr", 0L)
                bundle.putString("route_classname", ThreadCommentsFragment::class.java.name)
                val rightTransaction = parentFragmentManager.beginTransaction()
                rightTransaction.setReorderingAllowed(true)
                rightTransaction.addToBackStack(null)
                rightTransaction.setCustomAnimations(
                    R.anim.zm_slide_in_right,
                    R.anim.zm_fade_out,
                    R.anim.zm_fade_in,
                    R.anim.zm_slide_out_right
                )
                rightTransaction.add(
                    R.id.rightFragmentContainer,
                    ThreadCommentsFragment::class.java,
                    bundle,
                    null
                )
                rightTransaction.commit()
            }
        } else {
            // Phones launch a separate activity with FLAG_ACTIVITY_SINGLE_TOP and override the
            // transition so it slides in from the right.
            if (StringHelper.isEmptyOrNull(threadId)) {
                val intent = Intent(activity, MMChatActivity::class.java).also {
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    it.putExtra("isGroup", isGroup)
                    val id = if (isGroup) "groupId" else "buddyId"
                    it.putExtra(id, sessionId)
                    it.putExtra("pushNotification", false)
                    it.putExtra("jump_to_chat_thread", false)
                }
                ActivityStartHelper.startActivity(activity, intent)
                activity?.also {
                    it.overridePendingTransition(
                        R.anim.zm_slide_in_right,
                        R.anim.zm_slide_out_left
                    )
                }
            } else {
                // Thread comments open MMCommentActivity with the session id under groupId and
                // isGroup set to true.
                val intent = Intent(activity, MMCommentActivity::class.java).also {
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    it.putExtra("isGroup", true)
                    it.putExtra("groupId", sessionId)
                    it.putExtra("threadId", threadId)
                    it.putExtra("threadSvr", 0)
                }
                ActivityStartHelper.startActivity(activity, intent)
                activity?.also {
                    it.overridePendingTransition(
                        R.anim.zm_slide_in_right,
                        R.anim.zm_slide_out_left
                    )
                }
            }
        }
    }

    /**
     * Reloads whenever the base class reports the fragment as visible, on both phones and tablets.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        draftsViewModel?.loadDraftsList()
    }

    /**
     * Tablets close through a route result on the fragment manager returned by
     * getFragmentManagerByType, and nothing happens if that is null. Phones finish the fragment
     * directly.
     */
    override fun dismiss() {
        if (DeviceUtils.isTablet(activity)) {
            getFragmentManagerByType(1)?.let { fragmentManagerByType ->
                FragmentRouteHelper.sendResult(
                    "route_action",
                    "fragment_route_close",
                    fragmentManagerByType,
                    "tablet_chats_fragment_route"
                )
            }
        } else {
            finishFragment(0)
        }
    }

    /**
     * Only tablets in landscape show the close button. Every other case, including tablet
     * portrait, shows the back button.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (context == null) {
            return
        }
        if (DeviceUtils.isTablet(context) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            backButton?.visibility = View.GONE
            closeButton?.visibility = View.VISIBLE
        } else {
            backButton?.visibility = View.VISIBLE
            closeButton?.visibility = View.GONE
        }
    }

    /**
     * The adapter is created once per fragment instance, so it outlives view recreation, and
     * onViewCreated attaches it to each new RecyclerView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        draftsAdapter = DraftsAdapter(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.zm_fragment_drafts, container, false)
    }

    /**
     * Delivered on the main thread, so the view and dialog calls below may touch UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OpenLinkEvent?) {
        // Returns unless the fragment is added and resumed.
        if (!isAdded || !isResumed) {
            return
        }
        if (event == null || context == null) {
            return
        }
        val zoomMessenger = MessengerHelper.getMessenger() ?: return
        // A suspicious link shows the warning dialog and stops here unless the user preference
        // FTE_SUSPICIOUS_LINK_REMIND is set, which defaults to false when absent.
        val isSusLink =
            zoomMessenger.isSuspiciousWhenOpenLink(event.url, event.sessionId)
        val skipReminder = PreferenceUtil.readBooleanValue(
            MessengerHelper.getUserPreferenceKey("FTE_SUSPICIOUS_LINK_REMIND"),
            false
        )
        if (isSusLink && !skipReminder) {
            SuspiciousLinkDialog.show(
                childFragmentManager,
                event.sessionId,
                event.url
            )
            return
        }
        // Deep links go to the activity-scoped view model; all other URLs open in the browser.
        if (LinkUtils.isDeepLink(event.url)) {
            deepLinkViewModel?.handleLink(event.url)
        } else {
            BrowserUtils.openUrl(context, event.url)
        }
    }

    /**
     * Views are bound first because every setup and observer method below reaches them through the
     * nullable fields. setupItemActions needs the adapter created in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleBar = view.findViewById(R.id.panelTitleBar)
        titleText = view.findViewById(R.id.txtTitle)
        backButton = view.findViewById(R.id.btnBack)
        closeButton = view.findViewById(R.id.btnClose)
        emptyDraftLayout = view.findViewById(R.id.empty_draft_layout)

        swipeRefreshLayout = view.findViewById(R.id.draft_swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.draft_recyclerview)
        recyclerView?.adapter = draftsAdapter
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        setupViewsAndListeners()
        observeDraftsLiveData()
        observeExtraData()
        setupItemActions()
        setupDeepLinking()
    }
}
