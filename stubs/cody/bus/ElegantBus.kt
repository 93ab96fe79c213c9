// Stand-in for ElegantBus (cody.bus, JitPack com.github.codyer.ElegantBus): not served by any registry
// here. Written from the app's callers: named event channels backed by androidx LiveData.
package cody.bus

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Process-wide event bus: one [LiveDataWrapper] per event name. The same name always gives the same
 * channel, whichever getDefault overload is used.
 */
object ElegantBus {
    private val channels = HashMap<String, LiveDataWrapper<*>>()

    @JvmStatic
    fun getDefault(eventName: String): LiveDataWrapper<Any> = channel(eventName)

    @JvmStatic
    fun <T> getDefault(eventName: String, type: Class<T>): LiveDataWrapper<T> = channel(eventName)

    @Suppress("UNCHECKED_CAST")
    private fun <T> channel(eventName: String): LiveDataWrapper<T> = synchronized(channels) {
        channels.getOrPut(eventName) { LiveDataWrapper<Any?>(eventName) } as LiveDataWrapper<T>
    }
}

/**
 * One event channel. [post] may be called from any thread; every posted value is delivered, in order,
 * on the main thread to each observer whose owner is at least STARTED. Observers only get values
 * posted after they subscribed (no replay of an older event).
 */
class LiveDataWrapper<T> internal constructor(private val eventName: String) {

    private class Event<T>(val seq: Long, val value: T?)

    private val liveData = MutableLiveData<Event<T>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var lastSeq = 0L

    fun post(value: T) {
        val deliver = Runnable {
            lastSeq += 1
            liveData.value = Event(lastSeq, value)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else mainHandler.post(deliver)
    }

    fun observe(owner: LifecycleOwner, observer: ObserverWrapper<in T>) {
        liveData.observe(owner, wrap(observer))
    }

    private fun wrap(observer: ObserverWrapper<in T>): Observer<Event<T>> {
        val startSeq = lastSeq
        return Observer { event ->
            if (event != null && event.seq > startSeq) observer.onChanged(event.value)
        }
    }
}

/** Receives the values posted to a channel; override [onChanged]. */
abstract class ObserverWrapper<T> {
    abstract fun onChanged(value: T?)
}
