package eu.evvoza.iptv.arabictv.VideoOnDemand;

/**
 * A VOD category row: its name and the id its movies are stored under.
 */
public class CategoryItem {
    /**
     * Both values are fixed at construction; there are no setters.
     */
    private String name, id;

    public CategoryItem(String name, String id, String imageUrl) {
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }
    public String getId() { return id; }
}
