// Stand-in for a closeable callback that R8 merged into the dispatchers.
package widget;

public interface CloseCallback {
    void close();
}
