// Stand-in for AbstractFuture.Failure: the exception a future failed with.
package concurrent;

public final class FailureValue {
    public final Throwable exception;

    public FailureValue(Throwable exception) {
        this.exception = exception;
    }
}
