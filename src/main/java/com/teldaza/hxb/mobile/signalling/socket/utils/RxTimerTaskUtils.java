/*
 * Runs a callback over and over on an RxJava interval timer. The latest subscription is kept in a
 * static field so that cancel can stop it.
 */
package com.teldaza.hxb.mobile.signalling.socket.utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxTimerTaskUtils {
    public interface IRxNext{
        public void doNext();
    }
    /**
     * Holds one subscription only. Calling interval again overwrites it, so cancel disposes only
     * the most recent timer.
     */
    private static Disposable mDisposable;

    public static void interval(long milliseconds, final IRxNext next){
        // interval waits one full period before its first tick. With 5000 ms, doNext first runs
        // after 5 s and then every 5 s. The ticks come from interval's default computation
        // scheduler, not from subscribeOn.
        Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable=d;
                    }
                    @Override
                    public void onNext(Long number) {
                        if(null!=next){
                            next.doNext();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static void cancel(){
        // Skips an already disposed subscription, so calling cancel twice, or before any interval,
        // does nothing.
        if(mDisposable!=null&&!mDisposable.isDisposed()){
            mDisposable.dispose();
        }
    }
}
