/*
 * Holds one programme row with its channel's values copied beside it. Getters expose only the
 * programme's own id, title, description, start, end and duration, all as strings for callers to
 * parse.
 */
package eu.evvoza.iptv.arabictv.database;

/**
 * One programme of the epg_flat table; start and end are epoch milliseconds, duration minutes.
 */
public class EpgFlatEntry {
    private long id;
    private String channelName, channelIcon, channelId, channelStreamingUrl, channelPosition, programmeId,
            programmeName, programmeDesc, programmeStart, programmeEnd, programmeProgress, programmeDuration, lastUpdate;

    public void setId(long id) { this.id = id; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public void setChannelIcon(String channelIcon) { this.channelIcon = channelIcon; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setChannelStreamingUrl(String channelStreamingUrl) { this.channelStreamingUrl = channelStreamingUrl; }
    public void setChannelPosition(String channelPosition) { this.channelPosition = channelPosition; }
    public void setProgrammeId(String programmeId) { this.programmeId = programmeId; }
    public void setProgrammeName(String programmeName) { this.programmeName = programmeName; }
    public void setProgrammeDesc(String programmeDesc) { this.programmeDesc = programmeDesc; }
    public void setProgrammeStart(String programmeStart) { this.programmeStart = programmeStart; }
    public void setProgrammeEnd(String programmeEnd) { this.programmeEnd = programmeEnd; }
    public void setProgrammeProgress(String programmeProgress) { this.programmeProgress = programmeProgress; }
    public void setProgrammeDuration(String programmeDuration) { this.programmeDuration = programmeDuration; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }

    /**
     * getId returns the programme id, not the row id or the channel id.
     */
    public String getId() { return programmeId; }
    public String getTitle() { return programmeName; }
    public String getDescription() { return programmeDesc; }
    public String getStart() { return programmeStart; }
    /**
     * End stays a string. ProgrammeListAdapter parses it with Long.parseLong and compares it with
     * currentTimeMillis to find the programme on now, and a value that is not a number throws.
     */
    public String getEnd() { return programmeEnd; }
    /**
     * Duration is minutes as a string: "45" at 4 pixels per minute gives a 180-pixel guide slot. A
     * value that is not a number makes Integer.parseInt throw while the row is bound.
     */
    public String getDuration() { return programmeDuration; }
}
