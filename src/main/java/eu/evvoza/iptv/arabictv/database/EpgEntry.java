package eu.evvoza.iptv.arabictv.database;

/**
 * One programme of the middleware's epg_flat.php list; start and end are epoch seconds.
 */
public class EpgEntry {
    /**
     * All fields are public strings, numbers included, exactly as the list gives them.
     */
    public String progId;
    public String channelId;
    public String title;
    public String detail;
    public String category;
    public String start;
    public String end;
}
