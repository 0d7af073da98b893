// Stand-in for androidx.concurrent's ResolvableFuture: a future that is completed from outside.
package futures;

import concurrent.FutureBase;

public final class PendingFuture<V> extends FutureBase<V> {
}
