/*
 * Collects RxJava subscriptions in one CompositeDisposable. addTo registers a Disposable and
 * returns it so it chains after subscribe. The observer must be added to a lifecycle for
 * ON_DESTROY to reach it.
 */
package com.teldaza.hxb.mobile.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Added to a lifecycle: disposes every subscription handed to it once the owner is destroyed. */
class AutoDisposableLifecycleAware : LifecycleEventObserver {
    private val compositeDisposable = CompositeDisposable()

    fun add(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // clear disposes the held subscriptions but keeps the container usable, so later adds
            // still work.
            compositeDisposable.clear()
        }
    }
}

fun Disposable.addTo(autoDisposable: AutoDisposableLifecycleAware): Disposable {
    autoDisposable.add(this)
    return this
}
