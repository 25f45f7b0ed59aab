package com.belrozo.videobox

import android.os.Looper
import androidx.lifecycle.LiveData
import java.time.Duration
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

const val SAMPLE = "stubs/messenger/sample.json"

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper, 100 ms of its clock at a time, until the condition holds. */
fun await(condition: () -> Boolean) {
    repeat(300) {
        if (condition()) return
        Thread.sleep(5)
        idleFor(100)
    }
    assertTrue(condition())
}

fun <T> LiveData<T>.values(): MutableList<T> = mutableListOf<T>().also { list -> observeForever { list.add(it) } }

/** Runs the block on the main dispatcher, as the view models do, and waits for its result. */
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
fun <T> onMain(block: suspend () -> T): T {
    val result = GlobalScope.async(Dispatchers.Main) { block() }
    await { result.isCompleted }
    return result.getCompleted()
}
