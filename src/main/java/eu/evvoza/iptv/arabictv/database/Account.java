/*
 * Carries one account row. A setter takes each column, and getters expose only the image values
 * the screens draw with. The company icon is returned by three getters, so the logo URL, the
 * company logo URL and the logo status always hold the same value.
 */
package eu.evvoza.iptv.arabictv.database;

/**
 * One row of the account table, as the middleware's login answer stored it.
 */
public class Account {
    private long id;
    private String customerId, clientIp, userName, status, userEmail, userMobile, userStartDate, userEndDate, message,
            companyIcon, latitude, longitute, stbVersion, needUpdate, customerMessage, stbBgImage, tvodImage,
            livetvImage, svodImage, lastUpdate;

    /**
     * No setter checks or converts its value, so an empty or null column is kept as given and
     * returned unchanged by the getters.
     */
    public void setId(long id) { this.id = id; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public void setClientIp(String clientIp) { this.clientIp = clientIp; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setStatus(String status) { this.status = status; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    public void setUserMobile(String userMobile) { this.userMobile = userMobile; }
    public void setUserStartDate(String userStartDate) { this.userStartDate = userStartDate; }
    public void setUserEndDate(String userEndDate) { this.userEndDate = userEndDate; }
    public void setMessage(String message) { this.message = message; }
    public void setCompanyIcon(String companyIcon) { this.companyIcon = companyIcon; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitute(String longitute) { this.longitute = longitute; }
    public void setStbVersion(String stbVersion) { this.stbVersion = stbVersion; }
    public void setNeedUpdate(String needUpdate) { this.needUpdate = needUpdate; }
    public void setCustomerMessage(String customerMessage) { this.customerMessage = customerMessage; }
    public void setStbBgImage(String stbBgImage) { this.stbBgImage = stbBgImage; }
    public void setTvodImage(String tvodImage) { this.tvodImage = tvodImage; }
    public void setLivetvImage(String livetvImage) { this.livetvImage = livetvImage; }
    public void setSvodImage(String svodImage) { this.svodImage = svodImage; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }

    /**
     * The background URL comes from the stbBgImage column; it is null if that setter was never
     * called.
     */
    public String getBackgroundUrl() { return stbBgImage; }
    /**
     * getLogoUrl and getCompanyLogoUrl both return the company icon, so changing one means
     * changing what the other returns.
     */
    public String getLogoUrl() { return companyIcon; }
    public String getCompanyLogoUrl() { return companyIcon; }
    // The company icon doubles as the logo status: empty when the operator has no logo.
    public String getLogoStatus() { return companyIcon; }
}
