/*
 * Holds a movie's id, name and image URL for a category row. The fields are package-visible, so
 * code in the same package can also change them directly.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

/**
 * A movie in a category row.
 */
public class MovieItem {
    String id, name, image;

    public MovieItem(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
}
