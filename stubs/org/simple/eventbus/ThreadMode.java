// Stand-in for AndroidEventBus's ThreadMode: the thread a @Subscriber method is called on.
package org.simple.eventbus;

public enum ThreadMode {
	/** The main (UI) thread, through a main-looper Handler. */
	MAIN,
	/** The thread that posts the event. */
	POST,
	/** A background thread. */
	ASYNC
}
