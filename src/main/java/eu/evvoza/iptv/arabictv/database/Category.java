/*
 * Holds one TV category row. Getters expose its category id, and getCategoryName returns its name.
 */
package eu.evvoza.iptv.arabictv.database;

/**
 * One TV category of the tv_category table.
 */
public class Category {
    private long id;
    private String name, categoryId, icon;

    public void setId(long id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setIcon(String icon) { this.icon = icon; }

    public String getCategoryId() { return categoryId; }
    public String getCategoryName() { return name; }
}
