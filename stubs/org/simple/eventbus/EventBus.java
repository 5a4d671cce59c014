// Stand-in for AndroidEventBus's EventBus: register() finds an object's @Subscriber methods by
// reflection; post() delivers an event to every registered method with the same tag whose parameter
// type fits the event, on the thread the method's mode asks for.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike AndroidEventBus, this stub keeps no sticky events: it offers no postSticky or
 * registerSticky.
 */
public class EventBus {

	private static EventBus defaultBus;

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

	public static synchronized EventBus getDefault() {
		if (defaultBus == null) {
			defaultBus = new EventBus();
		}
		return defaultBus;
	}

	/** An object without @Subscriber methods is accepted and simply gets nothing. */
	public synchronized void register(Object subscriber) {
		if (subscriber == null || isRegistered(subscriber)) {
			return;
		}
		for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Subscriber annotation = m.getAnnotation(Subscriber.class);
				if (annotation != null && m.getParameterTypes().length == 1) {
					m.setAccessible(true);
					subscriptions.add(new Subscription(subscriber, m, annotation.tag(), annotation.mode()));
				}
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = subscriptions.size() - 1; i >= 0; i--) {
			if (subscriptions.get(i).subscriber == subscriber) {
				subscriptions.remove(i);
			}
		}
	}

	public void post(Object event) {
		post(event, Subscriber.DEFAULT_TAG);
	}

	public void post(Object event, String tag) {
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (Subscription s : subscriptions) {
				if (s.tag.equals(tag) && s.method.getParameterTypes()[0].isInstance(event)) {
					targets.add(s);
				}
			}
		}
		for (final Subscription s : targets) {
			final Object e = event;
			Runnable call = new Runnable() {
				@Override
				public void run() {
					s.invoke(e);
				}
			};
			switch (s.mode) {
			case MAIN:
				new Handler(Looper.getMainLooper()).post(call);
				break;
			case ASYNC:
				asyncExecutor.execute(call);
				break;
			default:
				call.run();
				break;
			}
		}
	}

	private boolean isRegistered(Object subscriber) {
		for (Subscription s : subscriptions) {
			if (s.subscriber == subscriber) {
				return true;
			}
		}
		return false;
	}

	private static class Subscription {
		final Object subscriber;
		final Method method;
		final String tag;
		final ThreadMode mode;

		Subscription(Object subscriber, Method method, String tag, ThreadMode mode) {
			this.subscriber = subscriber;
			this.method = method;
			this.tag = tag;
			this.mode = mode;
		}

		void invoke(Object event) {
			try {
				method.invoke(subscriber, event);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
