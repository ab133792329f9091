/*
 * Keeps Runnables in a synchronized first-in, first-out list: invokeLater appends, and next
 * removes the oldest.
 */
package com.evberia.SlashDock;

import java.util.ArrayList;
import java.util.List;

public class WorkerThreadQueue {

    private List queue;

    public WorkerThreadQueue() {
        queue = new ArrayList();
    }

    public synchronized void invokeLater(Runnable runnable) {
        queue.add(runnable);
    }

    public synchronized Runnable next() {
        if (queue.isEmpty()) {
            // An empty queue yields null at once instead of waiting for work.
            return null;
        } else {
            return (Runnable) queue.remove(0);
        }
    }

}
