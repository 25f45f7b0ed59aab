package us.zoom.proguard

import com.belrozo.videobox.ptapp.ZoomMessenger

object ZmMessengerProvider {
    fun getZoomMessenger(): ZoomMessenger? = ZoomMessenger.getInstance()
}

object MessengerHelper {
    fun getMessenger(): ZoomMessenger? = ZmMessengerProvider.getZoomMessenger()

    /** The key of a preference of the signed-in user. */
    fun getUserPreferenceKey(key: String) = key + "_" + getMessenger()?.myself
}

object SessionUtils {
    /** A session is invalid when it has no id or the messenger no longer knows it. */
    fun isInvalidSession(sessionId: String?) =
        ZmStringUtils.isEmptyOrNull(sessionId) || ZmMessengerProvider.getZoomMessenger()?.findSessionById(sessionId) == null
}

class ChatInfoRepository {
    fun isSessionValid(sessionId: String) = !SessionUtils.isInvalidSession(sessionId)
}
