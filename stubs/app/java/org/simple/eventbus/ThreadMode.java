// Stand-in for AndroidEventBus (org.simple:androideventbus), which no registry here serves.
package org.simple.eventbus;

/**
 * MAIN delivers on the main thread, POST on the posting thread, ASYNC on a background thread.
 */
public enum ThreadMode {
    MAIN, POST, ASYNC
}
