/*
 * Wraps Context.bindService in an RxJava Observable. Each subscription creates a BinderConnection,
 * binds with it, and emits the service's binder when the connection arrives. Observable.using ties
 * the binding to the subscription, so disposal or termination calls unbindService. The stream
 * completes only when the service disconnects.
 */
package com.melnotia.appupdate.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;

public class ServiceBinder {

    public <B extends Binder> Observable<B> bind(Context context, Intent intent) {
        return bind(context, intent, Context.BIND_AUTO_CREATE);
    }

    // Binds the service on subscribe and unbinds it when the subscription ends
    public <B extends Binder> Observable<B> bind(final Context context, final Intent intent, final int flags) {
        return Observable.using(new Callable<BinderConnection<B>>() {
            @Override
            public BinderConnection<B> call() throws Exception {
                return new BinderConnection<B>();
            }
        }, new Function<BinderConnection<B>, ObservableSource<? extends B>>() {
            @SuppressWarnings("unchecked")
            @Override
            public ObservableSource<? extends B> apply(BinderConnection<B> connection) throws Exception {
                // The same connection object serves as the ServiceConnection passed here and as
                // the source given to Observable.create, so service callbacks feed straight into
                // this stream.
                context.bindService(intent, connection, flags);
                return Observable.create(connection);
            }
        }, new Consumer<BinderConnection<B>>() {
            @Override
            public void accept(BinderConnection<B> connection) throws Exception {
                // Runs when the subscription is disposed or the stream ends, and releases the
                // binding made for this connection.
                context.unbindService(connection);
            }
        });
    }

    /**
     * One instance per subscription. It holds the emitter that the service callbacks write to.
     */
    private static class BinderConnection<B extends Binder> implements ServiceConnection, ObservableOnSubscribe<B> {
        private ObservableEmitter<? super B> emitter;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A callback that arrives before subscribe has stored an emitter, or that carries a
            // null binder, emits nothing. The generic cast is unchecked here, so a binder of the
            // wrong type only fails where a caller casts it.
            if (emitter != null && service != null) {
                @SuppressWarnings("unchecked")
                B binder = (B) service;
                emitter.onNext(binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Completing the stream makes Observable.using call unbindService.
            if (emitter != null) emitter.onComplete();
        }

        @Override
        public void subscribe(ObservableEmitter<B> e) throws Exception {
            emitter = e;
        }

    }
}
