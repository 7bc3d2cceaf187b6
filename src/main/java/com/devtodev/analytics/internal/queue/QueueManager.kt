package com.devtodev.analytics.internal.queue

import com.devtodev.analytics.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * One ordered background queue: blocks run one at a time, in the order they were given.
 */
object QueueManager {
    /**
     * A daemon thread, so the queue never keeps the process alive.
     */
    private val incoming = Executors.newSingleThreadExecutor { Thread(it, "devtodev-incoming").apply { isDaemon = true } }

    fun runIncoming(block: () -> Unit) {
        incoming.execute {
            // A throwing block is only logged, so the blocks after it still run in order.
            try {
                block()
            } catch (t: Throwable) {
                Logger.debug("Queued work failed: " + t.message, t)
            }
        }
    }
}
