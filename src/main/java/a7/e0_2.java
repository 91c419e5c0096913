package a7;

/** A library interface of d0_2's that declares nothing it uses. */
public interface e0_2 {
}
