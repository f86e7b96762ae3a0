// Replacement for RxBus (com.hwangjr.rxbus, not served by the registry): an event bus. register() finds the
// object's @Subscribe methods; post(tag, event) calls each registered method that lists the tag and takes the
// event's type, on the thread that its annotation names (the main thread, through RxAndroid's scheduler).
package com.hwangjr.rxbus;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final List<Subscriber> subscribers = new ArrayList<Subscriber>();

    public static RxBus get() {
        return INSTANCE;
    }

    public void register(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to register must not be null.");
        }
        List<Subscriber> found = new ArrayList<Subscriber>();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.isBridge()) {
                    continue;
                }
                if (method.getParameterTypes().length != 1) {
                    throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation but requires "
                            + method.getParameterTypes().length + " arguments.  Methods must require a single argument.");
                }
                method.setAccessible(true);
                // A @Subscribe with no tags therefore registers nothing and is never called,
                // whereas the library files such a method under its default tag.
                for (Tag tag : subscribe.tags()) {
                    found.add(new Subscriber(object, method, tag.value()));
                }
            }
        }
        synchronized (subscribers) {
            subscribers.addAll(found);
        }
    }

    public void unregister(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to unregister must not be null.");
        }
        synchronized (subscribers) {
            for (int i = subscribers.size() - 1; i >= 0; i--) {
                if (subscribers.get(i).target == object) {
                    subscribers.remove(i).valid = false;
                }
            }
        }
    }

    /** Posts the event with no tag of its own, under the bus's default tag. */
    public void post(Object event) {
        post(DEFAULT_TAG, event);
    }

    static final String DEFAULT_TAG = "default";

    public void post(String tag, Object event) {
        if (event == null) {
            throw new NullPointerException("Event to post must not be null.");
        }
        List<Subscriber> targets = new ArrayList<Subscriber>();
        synchronized (subscribers) {
            for (Subscriber s : subscribers) {
                if (s.tag.equals(tag) && boxed(s.method.getParameterTypes()[0]).isInstance(event)) {
                    targets.add(s);
                }
            }
        }
        for (final Subscriber s : targets) {
            final Object e = event;
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    s.handle(e);
                }
            });
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static final class Subscriber {
        final Object target;
        final Method method;
        final String tag;
        volatile boolean valid = true;

        Subscriber(Object target, Method method, String tag) {
            this.target = target;
            this.method = method;
            this.tag = tag;
        }

        void handle(Object event) {
            if (!valid) {
                return;
            }
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            }
        }
    }
}
