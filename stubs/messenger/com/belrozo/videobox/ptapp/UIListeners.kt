// Stand-in for the native chat messenger's UI callbacks: listeners that its answers are delivered to.
package com.belrozo.videobox.ptapp

import java.util.concurrent.CopyOnWriteArrayList

open class ListenerList<T> {
    val listeners = CopyOnWriteArrayList<T>()

    fun addListener(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }
}

class ThreadDataUI : ListenerList<ThreadDataUI.SimpleThreadDataUIListener>() {
    open class SimpleThreadDataUIListener {
        open fun OnGetThreadData(result: IMProtos.ThreadDataResult?) {}
    }

    companion object {
        private val instance = ThreadDataUI()
        fun getInstance() = instance
    }
}

class DraftMessageMgrUI : ListenerList<DraftMessageMgrUI.DraftMessageMgrUIListener>() {
    open class DraftMessageMgrUIListener {
        open fun onGetSessionMessageDrafts(reqId: String, sessionId: String?, draftItem: ZMsgProtos.DraftItemInfoList?) {}
        open fun onGetMessageDraft(reqId: String, draftItem: ZMsgProtos.DraftItemInfo?) {}
    }

    companion object {
        private val instance = DraftMessageMgrUI()
        fun getInstance(): DraftMessageMgrUI? = instance
    }
}

open class SimpleZoomMessengerUIListener {
    open fun onCustomizedComposeShortcutsUpdated(requestId: String, errorCode: Int) {}
}

class ZoomMessengerUIListenerMgr : ListenerList<SimpleZoomMessengerUIListener>() {
    companion object {
        private val instance = ZoomMessengerUIListenerMgr()
        fun getInstance() = instance
    }
}
