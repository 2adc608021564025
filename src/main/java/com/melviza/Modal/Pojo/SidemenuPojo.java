package com.melviza.Modal.Pojo;

/**
 * A row of the side menu: its title, icon and whether it is the selected row.
 */
public class SidemenuPojo {

    private String title;
    private int icon;
    /**
     * Starts false. Setting one row does not clear the others, so the caller must unmark the rest.
     */
    private boolean selected;

    public SidemenuPojo(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
