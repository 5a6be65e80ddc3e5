package eu.evvoza.iptv.arabictv.database;

/**
 * One row of the global table: a named setting and its value.
 */
public class ChannelEntry {
    private long id;
    private String property;
    private String value;

    public void setId(long id) { this.id = id; }
    public void setProperty(String property) { this.property = property; }
    public void setValue(String value) { this.value = value; }

    /**
     * Returns the setting's key, such as "channel_caption".
     */
    public String getName() { return property; }
    public String getValue() { return value; }
}
