package app.album.core.model;

/**
 * One picture of the single-photo album: its path and whether it is selected. Written in Java
 * because its Kotlin callers use both the bean methods (getPath(), isSelected(), setSelected())
 * and the property forms (isSelected), which only a Java bean offers at once.
 */
public class AlbumPhoto {
    private String path;
    /**
     * Defaults to false, so a new photo starts unselected.
     */
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The picture shown in the grid: the same file as {@link #getPath()}. */
    public String getImageUrl() {
        // There is no separate field: setPath changes the image URL too.
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
