/*
 * Records the running application in onCreate so that code without a Context can reach it.
 * getNonNullInstance throws IllegalStateException before that.
 */
package com.belrozo.videobox

import android.app.Application

class VideoBoxApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: VideoBoxApplication? = null
        fun getNonNullInstance(): VideoBoxApplication = checkNotNull(instance)
    }
}
