package results;

/** The result type of almerio/ConfigSource; nothing in the tree says more. */
public interface ResultHolder {
}
