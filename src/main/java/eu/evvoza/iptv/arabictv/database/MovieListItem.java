/*
 * Holds one movie row in plain fields filled through setters. The getters read back only movieId,
 * caption, posterUrl and category, so a caller that wants the long id, the series flag, price,
 * genre, description, category id or last update cannot get them through this class.
 */
package eu.evvoza.iptv.arabictv.database;

/**
 * One movie of the mlist table, listed under the VOD category it was downloaded for.
 */
public class MovieListItem {
    private long id;
    private String movieId, isSeries, caption, posterUrl, category, price, genre, description, catId, lastUpdate;

    public void setId(long id) { this.id = id; }
    public void setMovieId(String movieId) { this.movieId = movieId; }
    public void setIsSeries(String isSeries) { this.isSeries = isSeries; }
    public void setCaption(String caption) { this.caption = caption; }
    public void setPosterUrl(String posterUrl) { this.posterUrl = posterUrl; }
    public void setCategory(String category) { this.category = category; }
    public void setPrice(String price) { this.price = price; }
    public void setGenre(String genre) { this.genre = genre; }
    public void setDescription(String description) { this.description = description; }
    public void setCatId(String catId) { this.catId = catId; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }

    /**
     * Returns the movieId string, not the long value stored by setId.
     */
    public String getId() { return movieId; }
    public String getName() { return caption; }
    public String getImage() { return posterUrl; }
    public String getUrl() { return posterUrl; }
    public String getCategoryName() { return category; }
}
