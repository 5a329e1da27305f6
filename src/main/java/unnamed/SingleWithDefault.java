/*
 * Turns an observable source into a Single. On completion it succeeds with the source's last item,
 * or with the default value if no item arrived, or fails with NoSuchElementException when both are
 * null. Each subscription wraps the downstream in a DefaultObserver, which subscribes to the
 * source, keeps the latest onNext value and forwards disposal upstream. Errors drop the stored
 * value and pass straight through.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.NoSuchElementException;

public final class SingleWithDefault<T> extends Single<T> {

    public final ObservableSource<T> source;
    public final T defaultValue;

    public SingleWithDefault(ObservableSource<T> source, T defaultValue) {
        this.source = source;
        this.defaultValue = defaultValue;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new DefaultObserver<T>(observer, defaultValue));
    }

    public static final class DefaultObserver<T> implements Observer<T>, Disposable {

        public final SingleObserver<? super T> downstream;
        public final T defaultValue;

        /**
         * Null until onSubscribe, then set to DISPOSED on dispose, error or completion, which is
         * what isDisposed checks.
         */
        public Disposable upstream;
        public T value;

        public DefaultObserver(SingleObserver<? super T> downstream, T defaultValue) {
            this.downstream = downstream;
            this.defaultValue = defaultValue;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == DisposableHelper.DISPOSED;
        }

        @Override
        public void onSubscribe(Disposable upstream) {
            // validate rejects and disposes a second upstream, so only the first is kept and
            // downstream.onSubscribe runs once.
            if (DisposableHelper.validate(this.upstream, upstream)) {
                this.upstream = upstream;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T value) {
            // Each item overwrites the previous one, so for items 1, 2, 3 the Single succeeds with
            // 3.
            this.value = value;
        }

        @Override
        public void onError(Throwable exception) {
            upstream = DisposableHelper.DISPOSED;
            value = null;
            downstream.onError(exception);
        }

        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            T v = value;
            // A null here means no item arrived, so the default value is used instead.
            if (v != null) {
                value = null;
                downstream.onSuccess(v);
            } else {
                v = defaultValue;
                if (v != null) {
                    downstream.onSuccess(v);
                } else {
                    downstream.onError(new NoSuchElementException());
                }
            }
        }
    }
}
