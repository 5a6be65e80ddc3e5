/*
 * Holds one radio row. Getters expose its number, stream URL, caption and icon URL.
 */
package eu.evvoza.iptv.arabictv.database;

/**
 * One radio station of the RADIO table; its radio id is also its number.
 */
public class ChannelSummary {
    private long id;
    private String radioId, url, caption, description, longName, iconUrl, catId, catName, catIconUrl;

    public void setId(long id) { this.id = id; }
    public void setRadioId(String radioId) { this.radioId = radioId; }
    public void setUrl(String url) { this.url = url; }
    public void setCaption(String caption) { this.caption = caption; }
    public void setDescription(String description) { this.description = description; }
    public void setLongName(String longName) { this.longName = longName; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setCatId(String catId) { this.catId = catId; }
    public void setCatName(String catName) { this.catName = catName; }
    public void setCatIconUrl(String catIconUrl) { this.catIconUrl = catIconUrl; }

    /**
     * getNumber returns the radio id as given, so it is not parsed and not checked to be numeric.
     */
    public String getNumber() { return radioId; }
    /**
     * getStreamingUrl returns the url column.
     */
    public String getStreamingUrl() { return url; }
    public String getCaption() { return caption; }
    public String getIconUrl() { return iconUrl; }
}
