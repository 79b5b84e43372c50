package com.teldaza.hxb.mobile.util.RxBus;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus over RxJava subjects. Each register gets its own subject under a tag (a string, or the
 * event class); post hands the event to every subject registered under that tag.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();

    private final ConcurrentHashMap<Object, List<Subject<Object>>> subjects = new ConcurrentHashMap<>();

    public static RxBus get() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag, Class<T> clazz) {
        Subject<Object> subject = PublishSubject.create().toSerialized();
        subjects.computeIfAbsent(tag, t -> new CopyOnWriteArrayList<>()).add(subject);
        return (Observable<T>) subject;
    }

    /** Registers under the event class itself, the tag post(content) uses. */
    public <T> Observable<T> register(Class<T> clazz) {
        return register(clazz, clazz);
    }

    /** Removes and completes an observable that register returned. */
    public void unregister(Object tag, Observable<?> observable) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null && list.remove(observable)) {
            ((Subject<?>) observable).onComplete();
        }
    }

    public void post(Object tag, Object content) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null) {
            for (Subject<Object> subject : list) {
                subject.onNext(content);
            }
        }
    }

    /** Posts under the event's class. */
    public void post(Object content) {
        post(content.getClass(), content);
    }
}
