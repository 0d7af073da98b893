// Stand-in for a value supplier interface that R8 merged into the dispatchers.
package supply;

public interface ValueSource {
    Object get();
}
