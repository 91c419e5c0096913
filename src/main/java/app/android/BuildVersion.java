package app.android;

/**
 * Reading by reflection lets this class load where android.os.Build is absent.
 */
public abstract class BuildVersion {
	// Android SDK level read reflectively; null off Android or when not positive.
	public static final Integer sdkInt;

	static {

		Integer value;
		try {
			final Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
			value = obj instanceof Integer ? (Integer) obj : null;
		} catch (final Throwable e) {
			value = null;
		}
		sdkInt = value != null && value > 0 ? value : null;
	}
}
