package a7;

/** okhttp's HTTP/2 Settings, passed to the connection listener. */
public final class Settings {
}
