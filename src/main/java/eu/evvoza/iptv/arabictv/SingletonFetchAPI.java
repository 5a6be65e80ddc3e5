/*
 * Gives the whole process one place where a screen can leave values for another screen to read
 * later, plus the single Volley request queue. getInstance lazily creates the only instance. Most
 * fields are plain and unsynchronized. Only the download states are volatile, so a value set on
 * the UI thread is seen by a background poll without locking. Values live as long as the process
 * and are lost when it ends.
 */
package eu.evvoza.iptv.arabictv;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

/**
 * State shared by every screen: the account, the download states (0 done, 1 loading or failed, 2
 * login waiting), the device values, the current channel and programmes, and the focused movie.
 * The download states are written on the UI thread and polled from background tasks.
 */
public class SingletonFetchAPI {

    /**
     * Null until the first getInstance call. After that it holds the same object for the life of
     * the process.
     */
    private static SingletonFetchAPI instance;

    // Middleware, movie-search and movie-image addresses; system properties point them elsewhere.
    private String apiUrl = System.getProperty("middleware.url", "http://127.0.0.1:8080/");
    /**
     * Each address falls back to the one declared before it, so setting only middleware.url points
     * all three at the middleware. This relies on field initializers running top to bottom. The
     * properties are read once, when the instance is built.
     */
    private String movieSearchUrl = System.getProperty("moviesearch.url", apiUrl);
    private String movieImageUrl = System.getProperty("movieimage.url", movieSearchUrl);

    /**
     * These flags are public, so other code reads and writes them directly without accessors.
     * Timeshift is on by default.
     */
    public boolean macLogin = false;
    public boolean stbMode = false;
    public boolean timeshiftEnabled = true;
    // Length of a channel's archive in seconds.
    public int timeshiftDuration = 3600;

    private RequestQueue requestQueue;

    /**
     * Empty until an account status is set. It is read back through getStatusCode.
     */
    private volatile String accountStatus = "";
    /**
     * Every download state starts at 0, which reads as done, so a poll made before any download
     * begins sees nothing pending.
     */
    private volatile int loginState = 0;
    private volatile int channelsState = 0;
    private volatile int epgState = 0;
    private volatile int favoritesState = 0;
    private volatile int movieCategoriesState = 0;
    private volatile int movieListState = 0;
    private volatile int radioCategoriesState = 0;
    private volatile int radiosState = 0;
    private JSONObject account;
    private String userName = "";
    private int movieCategoryCount;
    private int radioCategoryCount;

    private String ethMac = "";
    private String wifiMac = "";
    private String resolution = "";
    private String resolutionDp = "";
    private String density = "";
    private float dpHeight;
    private float dpWidth;
    private int epgHour0Width, epgHour1Width, epgHour2Width, epgHour3Width, epgHour4Width;
    /**
     * Guide scale: slot width is minutes times this value. It is zero until set, which makes every
     * programme slot zero pixels wide.
     */
    private int pixelsPerMinute;

    private int channelPosition = 0;
    private int radioPosition = 0;
    /**
     * Empty until a channel is chosen. A click in the guide writes that channel's stream here.
     */
    private String streamingUrl = "";
    private String currentFrame = "";
    private int subscriptionCheckCounter = 0;
    private String programmeName = "";
    private String programmeDescription = "";
    /**
     * Of the current programme's fields, only title, start and end start as empty strings, so
     * their getters return "" rather than null before any set. The other fields stay null until
     * set.
     */
    private String nowProgrammeInfo, nowProgrammeId, nowProgrammeTitle = "", nowProgrammeDescription, nowProgrammeStart = "", nowProgrammeEnd = "";
    /**
     * Only the next programme's title starts empty; its other fields stay null until set.
     */
    private String nextProgrammeInfo, nextProgrammeId, nextProgrammeTitle = "", nextProgrammeDescription, nextProgrammeStart, nextProgrammeEnd;
    private int nowProgress;

    private String focusedMovieId;
    private String detailsMovieId;
    private String posterUrl;
    private String movieTitle;
    /**
     * backdropUrl and movieUrl start empty rather than null, so isEmpty checks on them work before
     * any movie's details arrive. The other movie fields start null.
     */
    private String backdropUrl = "";
    private String movieDescription, movieDuration, movieYear, movieGenre, movieUrl = "", movieIsSeries, movieCountry,
            movieDirector, movieActors, movieProducer, moviePrice, movieContentRating, movieCategory,
            movieContentRatingImage, movieTrailerUrl, movieTicketStatus, movieDateEnd;

    /**
     * Synchronized so two threads making the first call at the same time cannot create two
     * instances. Every later call returns the same object.
     */
    public static synchronized SingletonFetchAPI getInstance() {
        if (instance == null) {
            instance = new SingletonFetchAPI();
        }
        return instance;
    }

    /**
     * All requests go through one queue with no disk cache, started on first use. Responses are
     * delivered on the main thread. Spaces in URLs (category ids such as "SVOD/TV Series/...") are
     * sent percent-encoded, as Android's own HTTP client does.
     */
    public synchronized <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request and reused for all later ones. The method's lock
        // stops two first calls from building two queues.
        if (requestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    // Only spaces change: "SVOD/TV Series" becomes "SVOD/TV%20Series". Every other
                    // character passes through unchanged.
                    return url.replace(" ", "%20");
                }
            });
            // NoCache sends every request to the network. start launches Volley's dispatcher
            // threads, and without it added requests would never run.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
            requestQueue.start();
        }
        requestQueue.add(request);
    }

    public String getApiUrl() { return apiUrl; }
    public String getMovieSearchUrl() { return movieSearchUrl; }
    public String getMovieImageUrl() { return movieImageUrl; }
    /**
     * Fixed values: a 60-minute update interval and no hour offset.
     */
    public int getUpdateIntervalMinutes() { return 60; }
    public int getTimeOffsetHours() { return 0; }
    // An inactive channel gets no stream, which the players show as the subscription message.
    public String getInactiveChannelUrl() { return ""; }

    public void setAccountStatus(String status) { accountStatus = status; }
    public String getStatusCode() { return accountStatus; }
    public void setLoginStatus(int state) { loginState = state; }
    public int getLoginState() { return loginState; }
    public void setChannelsStatus(int state) { channelsState = state; }
    public int getChannelsState() { return channelsState; }
    public void setEpgStatus(int state) { epgState = state; }
    public int getEpgState() { return epgState; }
    public void setFavoritesStatus(int state) { favoritesState = state; }
    public int getFavoritesState() { return favoritesState; }
    public void setMovieCategoriesStatus(int state) { movieCategoriesState = state; }
    /**
     * getMoviesState reports the movie category download, not the movie list download, which is
     * set through setMovieListStatus.
     */
    public int getMoviesState() { return movieCategoriesState; }
    public void setMovieListStatus(int state) { movieListState = state; }
    public void setRadioCategoriesStatus(int state) { radioCategoriesState = state; }
    /**
     * getRadioState reports the radio category download, not the radio list download set through
     * setRadiosStatus.
     */
    public int getRadioState() { return radioCategoriesState; }
    public void setRadiosStatus(int state) { radiosState = state; }
    public void setAccount(JSONObject account) { this.account = account; }
    public void setUserName(String name) { userName = name; }
    /**
     * getAccountName returns the name stored by setUserName.
     */
    public String getAccountName() { return userName; }
    public void setMovieCategoryCount(int count) { movieCategoryCount = count; }
    public void setRadioCategoryCount(int count) { radioCategoryCount = count; }

    public void setEthMac(String mac) { ethMac = mac; }
    public void setWifiMac(String mac) { wifiMac = mac; }
    /**
     * getMacAddress returns the Ethernet MAC and getMobileMac returns the Wi-Fi MAC; both are
     * empty until set.
     */
    public String getMacAddress() { return ethMac; }
    public String getMobileMac() { return wifiMac; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public String getResolution() { return resolution; }
    public void setResolutionDp(String resolutionDp) { this.resolutionDp = resolutionDp; }
    public String getResolutionDp() { return resolutionDp; }
    public void setDensity(String density) { this.density = density; }
    public String getDensity() { return density; }
    public void setDpHeight(float dpHeight) { this.dpHeight = dpHeight; }
    public float getDpHeight() { return dpHeight; }
    public void setDpWidth(float dpWidth) { this.dpWidth = dpWidth; }
    public float getDpWidth() { return dpWidth; }
    public void setEpgHour0Width(int width) { epgHour0Width = width; }
    public void setEpgHour1Width(int width) { epgHour1Width = width; }
    public void setEpgHour2Width(int width) { epgHour2Width = width; }
    public void setEpgHour3Width(int width) { epgHour3Width = width; }
    public void setEpgHour4Width(int width) { epgHour4Width = width; }
    public void setPixelsPerMinute(int pixels) { pixelsPerMinute = pixels; }
    public int getPixelsPerMinute() { return pixelsPerMinute; }

    public void setChannelPosition(int position) { channelPosition = position; }
    public int getChannelPosition() { return channelPosition; }
    public void setRadioPosition(int position) { radioPosition = position; }
    public int getRadioPosition() { return radioPosition; }
    public void setStreamingUrl(String url) { streamingUrl = url; }
    public String getStreamingUrl() { return streamingUrl; }
    public void setCurrentFrame(String frame) { currentFrame = frame; }
    public void setSubscriptionCheckCounter(int counter) { subscriptionCheckCounter = counter; }
    public int getSubscriptionCheckCounter() { return subscriptionCheckCounter; }
    public void setProgrammeName(String name) { programmeName = name; }
    public String getProgrammeName() { return programmeName; }
    public void setProgrammeDescription(String description) { programmeDescription = description; }
    public String getProgrammeDescription() { return programmeDescription; }

    public void setNowProgrammeInfo(String info) { nowProgrammeInfo = info; }
    public void setNowProgrammeId(String id) { nowProgrammeId = id; }
    public void setNowProgrammeTitle(String title) { nowProgrammeTitle = title; }
    public String getNowProgrammeTitle() { return nowProgrammeTitle; }
    public void setNowProgrammeDescription(String description) { nowProgrammeDescription = description; }
    public void setNowProgrammeStart(String start) { nowProgrammeStart = start; }
    public String getNowProgrammeStart() { return nowProgrammeStart; }
    public void setNowProgrammeEnd(String end) { nowProgrammeEnd = end; }
    public String getNowProgrammeEnd() { return nowProgrammeEnd; }
    public void setNowProgress(int progress) { nowProgress = progress; }
    public int getNowProgress() { return nowProgress; }
    public void setNextProgrammeInfo(String info) { nextProgrammeInfo = info; }
    public void setNextProgrammeId(String id) { nextProgrammeId = id; }
    public void setNextProgrammeTitle(String title) { nextProgrammeTitle = title; }
    public String getNextProgrammeTitle() { return nextProgrammeTitle; }
    public void setNextProgrammeDescription(String description) { nextProgrammeDescription = description; }
    public void setNextProgrammeStart(String start) { nextProgrammeStart = start; }
    public void setNextProgrammeEnd(String end) { nextProgrammeEnd = end; }

    // The movie focused in the VOD rows, and the details last loaded from the middleware.
    public void setFocusedMovieId(String id) { focusedMovieId = id; }
    /**
     * getSelectedMovie returns the focused movie's id, not the id of the movie whose details were
     * loaded.
     */
    public String getSelectedMovie() { return focusedMovieId; }
    public void setDetailsMovieId(String id) { detailsMovieId = id; }
    /**
     * setCurrentImage and setCurrentTitle fill the poster URL and title that getPosterUrl and
     * getMovieTitle return.
     */
    public void setCurrentImage(String url) { posterUrl = url; }
    public String getPosterUrl() { return posterUrl; }
    public void setCurrentTitle(String title) { movieTitle = title; }
    public String getMovieTitle() { return movieTitle; }
    public void setBackdropUrl(String url) { backdropUrl = url; }
    public String getBackdropUrl() { return backdropUrl; }
    public void setDescription(String description) { movieDescription = description; }
    public String getMovieDescription() { return movieDescription; }
    /**
     * setLength fills the value that getMovieDuration returns.
     */
    public void setLength(String length) { movieDuration = length; }
    public String getMovieDuration() { return movieDuration; }
    public void setYear(String year) { movieYear = year; }
    public String getMovieYear() { return movieYear; }
    public void setGenre(String genre) { movieGenre = genre; }
    public String getMovieGenre() { return movieGenre; }
    /**
     * getPlaybackUrl returns this URL. DetailsActivity clears it before loading a movie, so an
     * empty value means that movie's details have not arrived yet.
     */
    public void setMovieUrl(String url) { movieUrl = url; }
    public String getPlaybackUrl() { return movieUrl; }
    public void setIsSeries(String isSeries) { movieIsSeries = isSeries; }
    public void setCountry(String country) { movieCountry = country; }
    public void setDirector(String director) { movieDirector = director; }
    public String getMovieDirector() { return movieDirector; }
    public void setActors(String actors) { movieActors = actors; }
    public String getMovieActors() { return movieActors; }
    public void setProducer(String producer) { movieProducer = producer; }
    public void setPrice(String price) { moviePrice = price; }
    public void setContentRating(String rating) { movieContentRating = rating; }
    public void setCategory(String category) { movieCategory = category; }
    public void setContentRatingImage(String url) { movieContentRatingImage = url; }
    public void setTrailerUrl(String url) { movieTrailerUrl = url; }
    public void setTicketStatus(String status) { movieTicketStatus = status; }
    public void setDateEnd(String date) { movieDateEnd = date; }
}
