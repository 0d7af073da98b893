// Stand-in for a dependency-injection factory interface that R8 merged into the dispatchers.
package factory;

public interface Factory {
    Object get();
}
