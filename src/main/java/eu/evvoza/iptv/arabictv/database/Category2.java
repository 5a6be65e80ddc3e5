/*
 * Holds one VOD category row. Getters expose its category id and its name, and getImageUrl returns
 * the icon column, which makes that icon the category's image.
 */
package eu.evvoza.iptv.arabictv.database;

/**
 * One VOD category of the category table.
 */
public class Category2 {
    private long id;
    private String categoryId, name, icon, lastUpdate;

    public void setId(long id) { this.id = id; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }

    public String getCategoryId() { return categoryId; }
    public String getCategoryName() { return name; }
    public String getImageUrl() { return icon; }
}
