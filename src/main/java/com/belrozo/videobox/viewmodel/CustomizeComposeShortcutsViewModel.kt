/*
 * Backs a screen that edits the compose-box shortcut bar. It reads the shortcut list from a
 * ComposeShortcutService flow, turns each entry into a ComposeShortcutItem and posts the list to
 * customizedComposeShortcutsLiveData. Updates and resets go to the same service inside
 * viewModelScope, and each result's success flag is posted to its own live data. A messenger UI
 * listener is registered only while refreshComposeShortcuts has active observers, and it forwards
 * the request id and error code of each update report to that live data.
 */
package com.belrozo.videobox.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belrozo.videobox.model.ZmBuddyMetaInfo
import com.belrozo.videobox.ptapp.IMProtos
import com.belrozo.videobox.ptapp.SimpleZoomMessengerUIListener
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr
import com.belrozo.videobox.view.adapter.composeBox.vos.LocalShortcutsOptItems
import com.belrozo.videobox.view.mm.MMMessageItem
import java.lang.ref.WeakReference
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import us.zoom.proguard.ComposeServiceProvider
import us.zoom.proguard.ComposeShortcutItem
import us.zoom.proguard.ComposeShortcutService
import us.zoom.proguard.ShortcutOptItem
import us.zoom.proguard.ShortcutOptItemFactory

/**
 * @description  Customize Compose Box Shortcuts View Model
 */
class CustomizeComposeShortcutsViewModel(application: Application) :
    AndroidViewModel(application) {


    /**
     * Created on first use and then kept by this view model, so the weak reference given to
     * WeakListenerLiveData stays valid for as long as the view model exists.
     */
    private val mUICallbackListener: SimpleZoomMessengerUIListener by lazy {
        UiCallbackListener(this)
    }

    /**
     * Every method below delegates to this service, which is resolved once on first access.
     */
    val mService: ComposeShortcutService by lazy { ComposeServiceProvider.get() }

    /**
     * Holds the UI listener weakly; it is registered only while the live data is observed.
     */
    val refreshComposeShortcuts: MutableLiveData<Pair<String, Int>> by lazy {
        WeakListenerLiveData(
            WeakReference(mUICallbackListener)
        )
    }

    /**
     * Each of these three holders receives values through postValue from coroutines or callbacks,
     * so observers see only the latest value.
     */
    val resetComposeShortcutResult: MutableLiveData<Boolean> by lazy {MutableLiveData()}
    val updateComposeShortcutsResult: MutableLiveData<Boolean> by lazy {MutableLiveData()}
    val customizedComposeShortcutsLiveData: MutableLiveData<List<ComposeShortcutItem>> by lazy {MutableLiveData()}

    fun getBuddyMetaInfo(sessionId:String,isGroup:Boolean):ZmBuddyMetaInfo?{
        return mService.getBuddyMetaInfo(sessionId,isGroup)
    }
    fun getMessageItem(
        sessionId: String,
        threadId: String,
        isGroup: Boolean,
        metaInfo: ZmBuddyMetaInfo?,
        context: Context
    ): MMMessageItem? {
        return mService.getMessageItem(
            sessionId,threadId,isGroup,metaInfo,context
        )
    }
    /**
     * E2E chats read the service's pending request id, and other chats read its plain request id.
     */
    fun getRequestIdFor(isE2e:Boolean):String{
        return if(isE2e){
            mService.pendingRequestId
        }else{
            mService.requestId
        }
    }

    fun getShortcuts(sessionId:String,isGroup:Boolean,isReplyChat:Boolean,isE2EChat:Boolean,metaInfo: ZmBuddyMetaInfo? =null){
        // The launched work is cancelled with viewModelScope, so results stop being posted once
        // the view model is cleared.
        viewModelScope.launch {
            val flow = mService.getShortcuts(sessionId,isGroup)
            flow.map { shortcutList ->
                val items: MutableList<ComposeShortcutItem> = ArrayList()
                for (itemOld in shortcutList) {

                    // Internal entries are rebuilt from local option items mapped for this chat
                    // context. Other entries are looked up as chat-app shortcuts.
                    val item = if (itemOld.data.isInternal) {
                        //创建内置的内容
                        val itemNewOpt = LocalShortcutsOptItems.from(
                            ShortcutOptItemFactory.mapShortcutId(
                                itemOld.data.shortcutId, isReplyChat, metaInfo, sessionId, isE2EChat
                            )
                        )
                        itemNewOpt?.optItem?.apply {
                            shortcutId = itemOld.data.shortcutId
                        }?.let {
                            ComposeShortcutItem(
                                it,
                                isHide = itemOld.data.isHide, isUnavailable = !itemOld.isAvailable,
                                isInternal = itemOld.data.isInternal,
                            )
                        }
                    }else{
                        // The first value is a fixed offset plus the entry's position, for example
                        // 65536 + 2 for the third entry. indexOf returns the first equal element,
                        // so equal entries share a value.
                        mService.getOneChatShortcuts(itemOld.data.shortcutId)?.let {
                            ComposeShortcutItem(
                                ShortcutOptItem(65536+shortcutList.indexOf(itemOld),0,0, it.robotName,
                                mService.getRobotName(it.robotJid), itemOld.data.shortcutId),
                                isHide = itemOld.data.isHide, isUnavailable = !itemOld.isAvailable,
                                isInternal = itemOld.data.isInternal,
                            )
                        }
                    }
                    item?.apply { items.add(this) }
                }
                items
            }.collect{
                // Each emission of the service flow replaces the whole posted list. Dropped
                // entries simply leave it shorter.
                customizedComposeShortcutsLiveData.postValue( it)
            }
        }
    }

    /**
     *  add/update scrollable customized compose shortcuts.
     */
    fun updateScrollableCustomizedComposeShortcuts(shortcuts: List<ComposeShortcutItem>, requestId: String) {
        viewModelScope.launch {
            val builder = IMProtos.ChatAppsCustomizedComposeShortcuts.newBuilder()
            // Unavailable shortcuts are left out of the request, so they are not sent to the
            // service.
            val customizedShortcutItems = shortcuts.filter {
                !it.isUnavailable
            }.map {
                if(it.optItem.shortcutId.isNullOrBlank()){
                    // A single available item with a null or blank id cancels the coroutine before
                    // anything is sent. In that case updateComposeShortcutsResult receives
                    // nothing.
                    cancel()
                    return@launch
                }
                IMProtos.CustomizedComposeShortcutItem.newBuilder().setShortcutId(it.optItem.shortcutId)
                    .setIsHide(it.isHide).setIsInternal(it.isInternal).build()
            }
            val customizedShortcuts = builder.addAllCustomizedComposeShortcuts(customizedShortcutItems).build()
            mService.updateShortcuts(customizedShortcuts, requestId).collect{
                updateComposeShortcutsResult.postValue(it.isSuccess)
            }
        }

    }

    /**
     * Is the shortcut-bar supported
     */
    fun isShortcutSupported(sessionId: String): Boolean {
        return mService.isShortcutSupported(sessionId)
    }

    /**
     * reset customized shortcuts to default
     */
    fun resetScrollableCustomizedComposeShortcuts() {
        viewModelScope.launch {
            mService.resetShortcuts().collect{
                resetComposeShortcutResult.postValue(it.isSuccess)
            }
        }
    }

    /**
     * Reached from UiCallbackListener and posts the pair as (requestId, errorCode).
     */
    private fun postResult(requestId: String, errorCode: Int) {
        refreshComposeShortcuts.postValue(Pair(requestId,errorCode))
    }

    /** Hands the messenger's report of an update request to refreshComposeShortcuts. */
    class UiCallbackListener(private val viewModel: CustomizeComposeShortcutsViewModel) : SimpleZoomMessengerUIListener() {
        override fun onCustomizedComposeShortcutsUpdated(requestId: String, errorCode: Int) {
            viewModel.postResult(requestId, errorCode)
        }
    }

    /**
     * Registers the listener with ZoomMessengerUIListenerMgr on the first active observer and
     * removes it when none remain. If the weak reference has been cleared, nothing is registered
     * or removed.
     */
    class WeakListenerLiveData<T>(private val mUICallbackListener: WeakReference<SimpleZoomMessengerUIListener>):MutableLiveData<T>(){
        public override fun onActive() {
            mUICallbackListener.get()?.apply {
                ZoomMessengerUIListenerMgr.getInstance().addListener(this)
            }
            super.onActive()
        }

        public override fun onInactive() {
            mUICallbackListener.get()?.apply {
                ZoomMessengerUIListenerMgr.getInstance().removeListener(this)
            }
            super.onInactive()
        }
    }
}
