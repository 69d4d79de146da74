/*
 * Mutable holder of ids, title, kind, size, position and description, with no behavior.
 */
package app.graphics;

/**
 * Container for item metadata.
 */
public final class ItemInfo {
    public int[] ids;
    public String title;
    public int kind;
    public int width, height;
    public int left, top;
    public String description;
}
