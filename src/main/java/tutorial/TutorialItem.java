/*
 * Holds the image resource id and description text that the adapter binds into one tutorial row.
 */
package tutorial;

public final class TutorialItem {
    public final int imageResId;
    public final String description;

    public TutorialItem(String label, int imageResId, String description) {
        this.imageResId = imageResId;
        this.description = description;
    }
}
