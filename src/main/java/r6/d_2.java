package r6;

/** What z0_2 hands its second value to for a kind it does not know; nothing in the tree says more. */
public interface d_2 {
    void e(Object value);
}
