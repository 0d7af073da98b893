// Stand-in for androidx.concurrent's AbstractFuture: a future whose value is set once, by compare-and-set.
package concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class FutureBase<V> implements Future<V> {
    public static final AtomicHelper atomicHelper = new AtomicHelper();

    volatile Object value;

    /**
     * Only wakes threads blocked in get here; AbstractFuture's complete also runs the listeners
     * added to the future.
     */
    public static void complete(FutureBase<?> future) {
        synchronized (future) {
            future.notifyAll();
        }
    }

    /**
     * Cancelling never succeeds in this stub, unlike AbstractFuture, which cancels a future that
     * is not yet done and returns true.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            while (value == null) {
                wait();
            }
        }
        return report();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (value == null) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return report();
    }

    @SuppressWarnings("unchecked")
    private V report() throws ExecutionException {
        if (value instanceof FailureValue) {
            throw new ExecutionException(((FailureValue) value).exception);
        }
        return (V) value;
    }

    public static final class AtomicHelper {
        private static final AtomicReferenceFieldUpdater<FutureBase, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(FutureBase.class, Object.class, "value");

        public boolean casValue(FutureBase<?> future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }
}
