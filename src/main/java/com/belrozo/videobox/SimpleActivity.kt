/*
 * Builds the hosted fragment from the class name in the intent and gives it the intent's argument
 * bundle. show is the entry point: it packs both extras and starts the activity, asking for a
 * result only when requestCode is positive. A fragment result under tablet_chats_fragment_route
 * whose route_action is fragment_route_close finishes the activity.
 */
package com.belrozo.videobox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import us.zoom.uicommon.activity.ZMActivity

/**
 * Hosts one fragment, named by class; on tablets its layout also holds rightFragmentContainer.
 */
class SimpleActivity : ZMActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zm_simple_activity)
        // The listener is tied to this activity's lifecycle, so it is registered on every create,
        // including restores.
        supportFragmentManager.setFragmentResultListener("tablet_chats_fragment_route", this) { _, result ->
            if (result.getString("route_action") == "fragment_route_close") finish()
        }
        val fragmentClass = intent.getStringExtra(ARG_FRAGMENT)
        if (savedInstanceState == null && fragmentClass != null) {
            // The fragment factory needs a class it can build without arguments; an unknown class
            // name throws here.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass)
            fragment.arguments = intent.getBundleExtra(ARG_ARGS)
            supportFragmentManager.beginTransaction().add(R.id.fragmentContent, fragment).commit()
        }
    }

    companion object {
        private const val ARG_FRAGMENT = "fragmentClass"
        private const val ARG_ARGS = "fragmentArgs"

        /** The options after requestCode are display hints of the caller's; this host shows every fragment alike. */
        fun show(activity: Activity, fragmentClass: String, args: Bundle?, requestCode: Int, vararg options: Boolean) {
            val intent = Intent(activity, SimpleActivity::class.java)
                .putExtra(ARG_FRAGMENT, fragmentClass)
                .putExtra(ARG_ARGS, args)
            // A requestCode of zero or below starts without a result. For example, show(activity,
            // name, null, 0) calls startActivity.
            if (requestCode > 0) activity.startActivityForResult(intent, requestCode) else activity.startActivity(intent)
        }
    }
}
