/*
 * Holds only a kind number, fixed at construction.
 */
package loader;

public final class LoaderComponent {
    public final int kind;

    public LoaderComponent(int kind) {
        this.kind = kind;
    }
}
