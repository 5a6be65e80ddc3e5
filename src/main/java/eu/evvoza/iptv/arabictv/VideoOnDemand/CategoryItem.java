package eu.evvoza.iptv.arabictv.VideoOnDemand;

/**
 * A VOD category row: its name, the id its movies are stored under, and its image.
 */
public class CategoryItem {
    private String name, id, imageUrl;

    public CategoryItem(String name, String id, String imageUrl) {
        this.name = name;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public String getName() { return name; }
    public String getId() { return id; }
}
