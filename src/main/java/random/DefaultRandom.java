package random;

/** kotlin's Random.Default: the shared instance that RandomSource keeps as helper. */
public final class DefaultRandom extends RandomSource {
}
