/*
 * Opens the user app's login screen while the local backend runs, and the screen that the videobox
 * drafts launcher starts, then prints the visible texts of each screen and of any dialog still
 * showing. Where the native graphics library is found, StartRunner switches Robolectric to native
 * graphics, and show then also writes the window as a PNG.
 */
package com.belrozo.videobox

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import com.pl.userapp.LoginActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Robolectric's native graphics is on where its library is on the class path (linux x86_64), for the screenshot. */
val nativeGraphics = ProgramStart::class.java.classLoader.getResource(
    "native/linux/" + System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so"
) != null

/**
 * The property is set while the superclass argument is evaluated, so it is in place before
 * RobolectricTestRunner's constructor runs; without the library it stays unset.
 */
class StartRunner(klass: Class<*>) :
    RobolectricTestRunner(klass.also { if (nativeGraphics) System.setProperty("robolectric.graphicsMode", "NATIVE") })

/** Starts a program (see the README): prints the texts on screen and, where native graphics loads, writes a screenshot. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProgramStart {
    @Test
    fun userapp() {
        val backend = BackendServer.start()
        // finally stops the backend even when setup or show throws, so port 8061 is free for the
        // next start.
        try {
            show("userapp", Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        } finally {
            backend.stop()
        }
    }

    @Test
    fun videobox() {
        val launcher = Robolectric.buildActivity(DraftsLauncherActivity::class.java).setup().get()
        // The screen that is printed is built from the intent the launcher started, read from the
        // launcher's shadow.
        show("videobox", Robolectric.buildActivity(SimpleActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get())
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // This case comes before the ViewGroup case because TextInputLayout is itself a group: its
        // hint comes first, then only its first child's texts.
        view is TextInputLayout -> listOfNotNull(view.hint?.toString()) + texts(view.getChildAt(0))
        // Empty text falls back to the hint, and blank results are dropped.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(name: String, activity: Activity) {
        // Gives 600 ms of real sleep in all, between idleFor calls, so answers from other threads
        // can land before the screen is read.
        repeat(30) {
            Thread.sleep(20)
            idleFor(100)
        }
        val root = activity.window.decorView
        println("== $name: ${activity.javaClass.simpleName}\n" + texts(root).joinToString("\n"))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("== dialog\n" + texts(it.window!!.decorView).joinToString("\n")) }
        if (nativeGraphics) {
            // xhdpi is density 2, so the 360x640 dp screen is 720x1280 pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: $file")
        }
    }
}
