package requests;

/** The request type of almerio/ConfigSource; nothing in the tree says more. */
public interface RequestParams {
}
