/*
 * Holds one channels row with every column as a string. Several getters are pairs that read the
 * same column: getId and getChannelId, getStreamingUrl and getStreamUrl, getChannelNumber and
 * getNumber. Only getPosition converts its value.
 */
package eu.evvoza.iptv.arabictv.database;

/**
 * One row of the channels table. The position column holds the channel's number, counted from 1.
 */
public class Channel {
    private long id;
    private String name, icon, channelId, streamingUrl, position, channelStatus, numPastEpgDays, numFutureEpgDays,
            streamingIptvUrl, channelEncryption, tvCategoryId, ppvStatus, adultStatus, favoriteStatus, lastUpdate;

    public void setId(long id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setStreamingUrl(String streamingUrl) { this.streamingUrl = streamingUrl; }
    public void setPosition(String position) { this.position = position; }
    public void setChannelStatus(String channelStatus) { this.channelStatus = channelStatus; }
    public void setNumPastEpgDays(String numPastEpgDays) { this.numPastEpgDays = numPastEpgDays; }
    public void setNumFutureEpgDays(String numFutureEpgDays) { this.numFutureEpgDays = numFutureEpgDays; }
    public void setStreamingIptvUrl(String streamingIptvUrl) { this.streamingIptvUrl = streamingIptvUrl; }
    public void setChannelEncryption(String channelEncryption) { this.channelEncryption = channelEncryption; }
    public void setTvCategoryId(String tvCategoryId) { this.tvCategoryId = tvCategoryId; }
    public void setPpvStatus(String ppvStatus) { this.ppvStatus = ppvStatus; }
    public void setAdultStatus(String adultStatus) { this.adultStatus = adultStatus; }
    public void setFavoriteStatus(String favoriteStatus) { this.favoriteStatus = favoriteStatus; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }

    /**
     * getId returns the channel id column, not the row id field.
     */
    public String getId() { return channelId; }
    public String getChannelId() { return channelId; }
    public String getCaption() { return name; }
    // A channel has no text of its own beyond its name.
    public String getDescription() { return name; }
    public String getIconUrl() { return icon; }
    public String getStreamingUrl() { return streamingUrl; }
    public String getStreamUrl() { return streamingUrl; }
    public String getChannelNumber() { return position; }
    public String getNumber() { return position; }
    /**
     * getPosition parses the position column: "12" gives 12. An empty or null position makes
     * Long.parseLong throw NumberFormatException.
     */
    public long getPosition() { return Long.parseLong(position); }
    /**
     * getCategory returns the TV category id, not a category name.
     */
    public String getCategory() { return tvCategoryId; }
}
