// Stand-in for AndroidEventBus (org.simple:androideventbus), which no registry here serves.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers an event posted under a tag to every registered {@link Subscriber} method of that tag
 * whose parameter accepts the event.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "EventBus-async");
        thread.setDaemon(true);
        return thread;
    });

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Finds the object's one-parameter subscriber methods, its superclasses' too. A second
     * register of the same object adds nothing.
     */
    public synchronized void register(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.target == subscriber) {
                return;
            }
        }
        Set<String> seen = new HashSet<>();
        for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                // An overriding method stands for the one it overrides.
                if (annotation == null || method.getParameterTypes().length != 1
                        || !seen.add(method.getName() + method.getParameterTypes()[0].getName())) {
                    continue;
                }
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method, annotation));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.target == subscriber) {
                subscriptions.remove(subscription);
            }
        }
    }

    /**
     * A null event reaches every subscriber of the tag.
     */
    public void post(Object event, String tag) {
        for (Subscription subscription : subscriptions) {
            if (!subscription.annotation.tag().equals(tag)
                    || (event != null && !subscription.method.getParameterTypes()[0].isInstance(event))) {
                continue;
            }
            Runnable delivery = () -> subscription.deliver(event);
            switch (subscription.annotation.mode()) {
                case POST:
                    delivery.run();
                    break;
                case ASYNC:
                    asyncExecutor.execute(delivery);
                    break;
                default:
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        delivery.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(delivery);
                    }
                    break;
            }
        }
    }

    private static class Subscription {
        final Object target;
        final Method method;
        final Subscriber annotation;

        Subscription(Object target, Method method, Subscriber annotation) {
            this.target = target;
            this.method = method;
            this.annotation = annotation;
        }

        /**
         * A subscriber that throws is logged; the others still get the event.
         */
        void deliver(Object event) {
            try {
                method.invoke(target, event);
            } catch (Exception e) {
                Log.e("EventBus", "subscriber " + method + " failed", e);
            }
        }
    }
}
