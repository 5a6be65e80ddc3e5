/*
 * Holds a card's title, image URL, movie id and category id for the category grid. The constructor
 * sets them once, and after that they are only read through the getters.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

/**
 * A movie in the category grid.
 */
public class MovieCard {
    private String title, image, movieId, categoryId;

    public MovieCard(String title, String image, String movieId, String categoryId, String categoryName) {
        this.title = title;
        this.image = image;
        this.movieId = movieId;
        this.categoryId = categoryId;
    }

    public String getTitle() { return title; }
    public String getImage() { return image; }
    public String getMovieId() { return movieId; }
    public String getCategoryId() { return categoryId; }
}
