/*
 * Mutable holder for an option's title, subtitle and description strings plus selected and enabled
 * flags; both flags start false and the strings stay null until set.
 */
package com.valvato.app.rosegal.bean.product;

public class ProductOptions {

    private String title,subtitle,description;
    private boolean selected,enabled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
