/*
 * Fetches live TV channels, account details, favorites, radio and movie catalogues and the EPG
 * from the server API, and writes them into the local OttDatabase. Each public method reads the
 * stored username and password from the database and hashes the password with md5. It then builds
 * a request URL that carries either those credentials plus the device MAC or, when the shared
 * SingletonFetchAPI is in MAC-login mode, only the MAC address. Requests go through the
 * singleton's queue, and their callbacks parse the JSON, insert rows and report progress through
 * status setters on that singleton. Channels, movie categories and the EPG are refetched only when
 * their table is empty or their stored timestamp is older than the update interval. The category
 * loaders fan out into one request per category through loadMovies and loadRadios.
 */
package eu.evvoza.iptv.arabictv.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.evvoza.iptv.arabictv.Network.PriorityJsonRequest;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContentUpdater {
    /**
     * Used only to look up the OttDatabase instance and the default SharedPreferences.
     */
    private Context context;
    private String channelsUrl;
    /**
     * Shared singleton that supplies the API base URL, the MAC address, the login-mode flag, the
     * update interval and the request queue, and that receives every status value set here.
     */
    SingletonFetchAPI api = SingletonFetchAPI.getInstance();
    /**
     * Reloaded from the database at the start of each request method, so a new login takes effect
     * on the next call.
     */
    private String username;
    private String password;

    /**
     * Account values parsed by the latest successful login response and then passed to
     * insertAccount and the preferences.
     */
    private String customerId;
    private String clientIp= "";
    private String userName;
    private String status;
    private String userEmail ;
    private String userMobile ;
    private String userStartDate ;
    private String userEndDate ;
    private String message ;
    private String companyIcon ;
    private String latitude ;
    private String longitude ;

    /**
     * Overwritten by every loadMovies call. A request that is already built keeps the URL it was
     * created with, so overlapping calls do not interfere.
     */
    private String movieListUrl;

    /**
     * Scratch values for the movie row currently being parsed in loadMovies, overwritten for each
     * item.
     */
    private String movieId;
    private String isSeries;
    private String movieCaption;
    private String posterUrl;
    private String movieCategory;
    private String price;
    private String genre;
    private String movieDescription;

    /**
     * Last built URLs for each endpoint. Each is rebuilt on every call before it is used.
     */
    private String movieCategoriesUrl;
    private String radioCategoriesUrl;
    private String radiosUrl;

    /**
     * Scratch values for the radio row currently being parsed. loadRadios resets them to empty
     * strings before each response loop.
     */
    private String radioId ;
    private String radioUrl ;
    private String radioCaption ;
    private String radioDescription ;
    private String radioLongName ;
    private String radioIconUrl;

    private int requestCount = 0;

    private String addFavoriteUrl;
    private String removeFavoriteUrl;
    private String favoritesUrl;

    /**
     * Raw login credentials kept until the login response arrives, then written to the
     * preferences.
     */
    private String accountUsername;
    private String accountPassword;

    private String epgUrl;

    /**
     * Further account values from the login response. They go only to insertAccount and are not
     * written to the preferences.
     */
    private String stbVersion;
    private String needUpdate ;
    private String customerMessage;
    private String stbBgImage;
    private String tvodImage;
    private String liveTvImage;
    private String svodImage;


    /**
     * Stores the context only. Every method fetches the database itself when it runs.
     */
    public ContentUpdater(Context context) {
        this.context = context;
    }

    // Prints errors from requests and response parsing
    private void handleError(Exception e) {
        // Only prints the stack trace. Each caller sets its own failure status afterwards.
        e.printStackTrace();
    }

    // Hides the password hash when a request URL is printed
    private String hidePassword(String url, String md5Pass) {
        // With either argument null the URL is returned unchanged. Otherwise every occurrence of
        // the hash becomes "***", e.g. "...&password=<hash>&from_mac=..." is printed as
        // "...&password=***&from_mac=...".
        if (url == null || md5Pass == null) {
            return url;
        }
        return url.replace(md5Pass, "***");
    }


    /**
     * Refreshes the channel and TV category tables when they are empty or stale, and stores the
     * channel at the saved position as the current channel. The work is asynchronous: this method
     * only decides whether to refresh and then queues the request.
     */
    public void updateChannels(){
        // Set to 1 up front. Only the no-refresh branch or a fully parsed response sets it back to
        // 0.
        api.setChannelsStatus(1);
        OttDatabase db = OttDatabase.getInstance(context);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        String md5Pass = md5(password);


        // In credential mode the URL carries the username, the password hash and the MAC. In MAC
        // mode it carries only the MAC address, which is why the second log line needs no masking.
        if(!api.macLogin) {
            channelsUrl = api.getApiUrl() + "categories_channels.php?username=" + username + "&password=" + md5Pass + "&from_mac=" + api.getMacAddress();
            System.out.println("UPDATE Username and Password -> Channels " + hidePassword(channelsUrl, md5Pass));
        }
        else{
            channelsUrl = api.getApiUrl() + "categories_channels.php?mac_address=" + api.getMacAddress();
            System.out.println("UPDATE Mac Address -> Channels " + channelsUrl);
        }


        boolean updateJson;

        // A non-empty table is refetched only when it is stale. An empty table always triggers a
        // fetch. The stale check needs ts_channels to hold a number of seconds, or Long.valueOf
        // throws here.
        if(db.getChannelCount()!=0) {

        // Get current timestamp
        Long timestamp = System.currentTimeMillis() / 1000;

        // Format as string
        String ts_string = timestamp.toString();

        // Get last update timestamp
        String ts_stored = db.getGlobalValue("ts_channels");

        // Compare
        Long ts_diff = timestamp - Long.valueOf(ts_stored);
        // Whole minutes since the last refresh. For example, a stored "1000" and a current time of
        // 4600 give a difference of 3600 seconds, which is 60 minutes. With an interval of 30 that
        // refreshes, while exactly 30 minutes would not, because the test is strictly greater.
        int minutes = (int) (ts_diff / 60);

        // Do we have to update this?
        if (minutes > api.getUpdateIntervalMinutes()) {
                // The tables are created before the request is queued, so this runs even if the
                // request later fails.
                db.createChannelsTable();
                db.createTvCategoryTable();
                updateJson = true;
            } else {
                api.setChannelsStatus(0);
                updateJson = false;
            }
        }else {
            // No channels are stored yet, so the tables are created and a fetch is forced without
            // reading ts_channels.
            db.createChannelsTable();
            db.createTvCategoryTable();
            updateJson = true;
        }

        if(updateJson) {
            // The URL is fixed at construction. Priority and queueing are applied after both
            // listeners are defined.
            PriorityJsonRequest req = new PriorityJsonRequest(Request.Method.GET, channelsUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        // Both arrays are read before anything is inserted. A missing key throws
                        // here, reaches the catch block and leaves the status at 1 without new
                        // rows.
                        JSONArray channelArray = jsonObject.getJSONObject("response").getJSONArray("tv_channel");
                        JSONArray tvCategoryArray = jsonObject.getJSONObject("response").getJSONObject("tv_categories").getJSONArray("tv_category");


                        // Two built-in categories with ids 9999 and 9998 are inserted ahead of the
                        // server categories, so they exist on every refresh.
                        String caption = "All Channels";
                        String id = "9999";
                        String iconUrl = "";
                        db.insertTvCategory(caption, id, iconUrl);

                        caption = "Favorites";
                        id = "9998";
                        iconUrl = "";
                        db.insertTvCategory(caption, id, iconUrl);

                        // Each server category is inserted with its own id, caption and icon URL
                        // in server order.
                        for (int i = 0; i < tvCategoryArray.length(); i++) {

                            JSONObject catObject = tvCategoryArray.getJSONObject(i);
                            id = catObject.getString("id");
                            caption = catObject.getString("caption");
                            iconUrl = catObject.getString("icon_url");

                            db.insertTvCategory(caption, id, iconUrl);

                        }

                        // Store the channel at the saved position as the current channel; a missing
                        // position, or one past the end of a shorter list, falls back to the first channel

                        String savedPosition = db.getGlobalValue("channel_position");
                        // For example, a saved "3" with 10 channels selects index 3. A saved "12"
                        // with 10 channels, or a non-numeric value, selects 0. The limit of nine
                        // digits keeps Integer.parseInt within int range.
                        int position = savedPosition.matches("\\d{1,9}") && Integer.parseInt(savedPosition) < channelArray.length() ? Integer.parseInt(savedPosition) : 0;
                        // An empty channel array makes this throw, so no channels are inserted and
                        // the status stays 1.
                        JSONObject jObject = channelArray.getJSONObject(position);
                        String channelItemStreamingUrl = jObject.getString("streaming_url");
                        String channelItemIconUrl = jObject.getString("icon_url");
                        String channelItemNumber = jObject.getString("number");
                        String channelItemCaption = jObject.getString("caption");
                        String channelItemId = jObject.getString("id");
                        db.updateGlobalValue("channel_id", channelItemId);
                        db.updateGlobalValue("channel_streaming_url", channelItemStreamingUrl);
                        db.updateGlobalValue("channel_icon_url", channelItemIconUrl);
                        db.updateGlobalValue("channel_caption", channelItemCaption);
                        db.updateGlobalValue("channel_number", channelItemNumber);

                        // The channel count is saved as text from the server array length, before
                        // the rows themselves are inserted.
                        db.updateGlobalValue("channel_count", String.valueOf(channelArray.length()));

                        // Inserts every channel. A channel missing a key, or one with an empty
                        // tv_categories array, throws and ends the loop, so the remaining channels
                        // and the timestamp update are skipped.
                        for (int i = 0; i < channelArray.length(); i++) {

                            JSONObject jsonObj = channelArray.getJSONObject(i);
                            JSONArray categoryArray = jsonObj.getJSONArray("tv_categories");
                            // Only the first category of each channel is used as its
                            // tv_category_id.
                            JSONObject catObj = categoryArray.getJSONObject(0);

                            String cItemCaption = jsonObj.getString("caption");
                            String cItemIconUrl = jsonObj.getString("icon_url");
                            String cItemId = jsonObj.getString("id");
                            String cItemNumber = jsonObj.getString("number");
                            String cItemChannelStatus = jsonObj.getString("channel_status");
                            String cItemStreamUrl;
                            // The comparison ignores case, so "active" also counts. Any other
                            // status stores the singleton's inactive-channel URL instead of the
                            // channel's own stream.
                            if(cItemChannelStatus.equalsIgnoreCase("ACTIVE")){
                                cItemStreamUrl = jsonObj.getString("streaming_url");
                            }else{
                                cItemStreamUrl =  api.getInactiveChannelUrl();
                            }
                            String cItemPastEpgDays = jsonObj.getString("num_past_epg_days");
                            String cItemFutureEpgDays = jsonObj.getString("num_future_epg_days");
                            String cItemIptvUrl = jsonObj.getString("streaming_iptv_url");
                            String cItemChannelEncryption = jsonObj.getString("channel_encryption");
                            String cItemTvCategoryId = catObj.getString("tv_category_id");

                            // Each row gets the current time in seconds as its own timestamp.
                            Long timestamp = System.currentTimeMillis() / 1000;
                            String ts_string = timestamp.toString();

                            db.insertChannel(cItemCaption, cItemIconUrl, cItemId, cItemStreamUrl, cItemNumber, ts_string, cItemChannelStatus, cItemPastEpgDays, cItemFutureEpgDays, cItemIptvUrl, cItemChannelEncryption, cItemTvCategoryId,
                                    "", "", "");

                        }

                        // Store current timestamp
                        Long timestamp = System.currentTimeMillis() / 1000;
                        // Format as string
                        String ts_string = timestamp.toString();
                        // ts_channels moves forward only after every channel was inserted, so a
                        // parse failure keeps the older timestamp.
                        db.updateGlobalValue("ts_channels", ts_string);
                        api.setChannelsStatus(0);


                    } catch (Exception e) {
                        // Parse failures leave status 1, the same value set while the load was
                        // running.
                        handleError(e);
                        api.setChannelsStatus(1);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP errors also leave the channels status at 1.
                    handleError(error);
                    api.setChannelsStatus(1);
                }


            });
            // High priority lets this request go ahead of lower-priority queued requests.
            req.setPriority(Request.Priority.HIGH);
            api.addToRequestQueue(req);
        }

    }
    /**
     * Asks the server to add a channel to the favorites. The request is fire-and-forget: the local
     * favorites table is not touched here, and the response body is ignored.
     */
    public void addFavorite(String channelId){

        OttDatabase db = OttDatabase.getInstance(context);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        String md5Pass = md5(password);

        if(!api.macLogin) {
            addFavoriteUrl = api.getApiUrl() + "live_favorites.php?username=" + username + "&password=" + md5Pass + "&action=add&channel_id="+channelId+"&from_mac=" + api.getMacAddress();
            System.out.println("UPDATE Favorite: add onResponse:" + hidePassword(addFavoriteUrl, md5Pass));
        }
        else{
            addFavoriteUrl = api.getApiUrl() + "live_favorites.php?mac_address=" + api.getMacAddress() + "&action=add&channel_id="+channelId;
            System.out.println("UPDATE Favorite: add onResponse: " + addFavoriteUrl);
        }
        // The reply is intentionally unused. loadFavorites is what brings the local table in line
        // with the server.
        final Response.Listener<String> addFavoriteListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



            }
        };
        final Response.ErrorListener addFavoriteErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Favorite: add onErrorResponse:" + error);
            }
        };
        // A plain StringRequest is used because the body is never parsed.
        StringRequest addFavoriteRequest = new StringRequest(Request.Method.GET, addFavoriteUrl, addFavoriteListener, addFavoriteErrorListener);
        api.addToRequestQueue(addFavoriteRequest);

    }

    /**
     * Stores the given credentials, then fetches the account for this device and saves it to the
     * database and the default preferences. Later loaders read the username and password written
     * here.
     */
    public void login(String loginUsername, String loginPassword){
        SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor globalPreferencesEditor = globalPreferences.edit();

        accountUsername = loginUsername;
        accountPassword = loginPassword;
        OttDatabase db = OttDatabase.getInstance(context);
        // The account table is created before the request is queued, so this happens even when the
        // login fails.
        db.createAccountTable();
        // The credentials are saved before the server has accepted them, and the other loaders
        // read them from these keys.
        db.updateGlobalValue("username",loginUsername);
        db.updateGlobalValue("password",loginPassword);


        String loginUrl;
        String md5Pass = md5(loginPassword);

        // Login status 2 is set while the request is running. The callbacks set 0 on success and 1
        // on any failure.
        api.setLoginStatus(2);

        if(!api.macLogin) {
            // When the singleton's MAC address is empty, the mobile MAC is sent as from_mac
            // instead.
            if(api.getMacAddress().length()>0){
                loginUrl = api.getApiUrl() + "connect_device.php?username=" + loginUsername + "&password=" + md5Pass + "&from_mac=" + api.getMacAddress();
            }else{
                loginUrl = api.getApiUrl() + "connect_device.php?username=" + loginUsername + "&password=" + md5Pass + "&from_mac=" + api.getMobileMac();
            }
        }
        else{
            loginUrl = api.getApiUrl() + "connect_device.php?mac_address=" + api.getMacAddress();
        }
        // The hash is masked in the log. In MAC mode the URL holds no hash, so it prints
        // unchanged.
        System.out.println("UPDATE Mac Address -> URLaccount:" + hidePassword(loginUrl, md5Pass));

        PriorityJsonRequest accountJson = new PriorityJsonRequest(Request.Method.GET, loginUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                try {

                    System.out.println("RESPONSE: "+jObject);

                    // Every listed key must exist in the account object. One missing key throws,
                    // and none of the values are stored.
                    JSONObject aObject = jObject.getJSONObject("response").getJSONObject("account");

                    // The whole account object is handed to the singleton before the individual
                    // fields are read.
                    api.setAccount(aObject);

                    userName = aObject.getString("user_name");
                    customerId = aObject.getString("customer_id");
                    clientIp = aObject.getString("client_ip");
                    status = aObject.getString("status");
                    userEmail = aObject.getString("user_email");
                    userMobile = aObject.getString("user_mobile");
                    userStartDate = aObject.getString("user_start_date");
                    userEndDate = aObject.getString("user_end_date");
                    message = aObject.getString("message");
                    companyIcon = aObject.getString("company_icon");
                    latitude = aObject.getString("lat");
                    longitude = aObject.getString("long");

                    stbVersion = aObject.getString("stb_version");
                    needUpdate = aObject.getString("need_update");
                    customerMessage = aObject.getString("customer_message");
                    stbBgImage = aObject.getString("stb_bg_image");
                    tvodImage = aObject.getString("tvod_image");
                    liveTvImage = aObject.getString("livetv_image");
                    svodImage = aObject.getString("svod_image");

                    // The account status, user name and login status are set before the database
                    // and preferences writes, so a later exception here still leaves login status
                    // 0.
                    api.setAccountStatus(status);

                    api.setUserName(userName);
                    api.setLoginStatus(0);

                    // Update timestamp in database
                    // Get current timestamp
                    Long timestamp = System.currentTimeMillis() / 1000;
                    // Format as string
                    String ts_string = timestamp.toString();
                    // ts_account and the account row share one timestamp, taken in seconds.
                    db.updateGlobalValue("ts_account",ts_string);
                    // Argument order must match insertAccount: the twelve basic account values,
                    // then the seven device values, then the timestamp.
                    db.insertAccount(customerId, clientIp, userName, status, userEmail, userMobile, userStartDate, userEndDate, message, companyIcon, latitude, longitude,
                            stbVersion, needUpdate, customerMessage, stbBgImage, tvodImage, liveTvImage, svodImage, ts_string);



                    // The raw password goes to the preferences, the same value as stored in the
                    // database above.
                    globalPreferencesEditor.putString("account_username", accountUsername);
                    globalPreferencesEditor.putString("account_password", accountPassword);
                    globalPreferencesEditor.putString("account_customer_id", customerId);
                    globalPreferencesEditor.putString("account_email", userEmail);
                    globalPreferencesEditor.putString("general_client_ip", clientIp);
                    // Combines the message and the status, e.g. message "Active" and status "1"
                    // give "Active - 1".
                    globalPreferencesEditor.putString("account_status", message + " - " + status);
                    // commit writes the preferences synchronously on the calling thread, rather
                    // than in the background as apply would.
                    globalPreferencesEditor.commit();

                } catch (Exception e) {
                    // A parse failure marks the account status "999" and the login status 1, the
                    // same as a network error.
                    handleError(e);
                    api.setAccountStatus("999");
                    api.setLoginStatus(1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
                api.setAccountStatus("999");
                api.setLoginStatus(1);
            }


        });
        accountJson.setPriority(Request.Priority.HIGH);
        api.addToRequestQueue(accountJson);


    }

    /**
     * Fetches the radios of one category and inserts each with the category's id, caption and
     * icon, so callers must pass the values of the category the radios belong to. It does not set
     * the radios status to 1 first.
     */
    public void loadRadios(final String catId, final String catCaption, final String catIconUrl){
        OttDatabase db = OttDatabase.getInstance(context);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        String md5Pass = md5(password);
        if(!api.macLogin) {
            radiosUrl = api.getApiUrl() + "radios.php?username=" + username + "&password=" + md5Pass + "&category_id=" + catId + "&from_mac=" + api.getMacAddress();
        }else{
            // In MAC mode only the MAC address and the category id are sent.
            radiosUrl = api.getApiUrl() + "radios.php?mac_address=" + api.getMacAddress() + "&category_id=" + catId;
        }

        PriorityJsonRequest loadRadioListRequest = new PriorityJsonRequest(Request.Method.GET, radiosUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // A missing "radios" object or "radio" array throws before any row is inserted
                    // and sets the radios status to 1.
                    JSONObject radioObject = jsonObject.getJSONObject("response").getJSONObject("radios");
                    JSONArray radioArray = radioObject.getJSONArray("radio");

                    // The shared fields are cleared so that an empty array leaves them empty
                    // rather than holding values from a previous category.
                    radioId = "";
                    radioUrl = "";
                    radioCaption = "";
                    radioDescription = "";
                    radioLongName = "";
                    radioIconUrl = "";

                    for (int i = 0; i < radioArray.length(); i++) {

                        JSONObject radio = radioArray.getJSONObject(i);
                        radioId = radio.getString("id");
                        radioUrl = radio.getString("url");
                        radioCaption = radio.getString("caption");
                        radioDescription = radio.getString("description");
                        radioLongName = radio.getString("long_name");
                        radioIconUrl = radio.getString("icon_url");

                        // Store the first radio as the current radio
                        if(i==0){
                            // The first radio of each response becomes the current radio. Both the
                            // position and the number are stored as the radio id, not as an index.
                            // With several categories loading, the response that arrives last
                            // decides which radio is current.
                            db.updateGlobalValue("radio_channel_position", radioId);
                            db.updateGlobalValue("radio_channel_id", radioId);
                            db.updateGlobalValue("radio_channel_streaming_url", radioUrl);
                            db.updateGlobalValue("radio_channel_icon_url", radioIconUrl);
                            db.updateGlobalValue("radio_channel_caption", radioCaption);
                            db.updateGlobalValue("radio_channel_number", radioId);
                        }

                        // Each radio row carries its category's id, caption and icon, so no
                        // separate radio category table is written here.
                        db.insertRadio(radioId, radioUrl, radioCaption, radioDescription, radioLongName, radioIconUrl, catId, catCaption, catIconUrl);
                    }
                    // The radios status is shared by all categories, so whichever response
                    // finishes last sets the final value. An empty array still counts as success.
                    api.setRadiosStatus(0);

                } catch (Exception e) {
                    handleError(e);
                    api.setRadiosStatus(1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
                api.setRadiosStatus(1);
            }


        });
        loadRadioListRequest.setPriority(Request.Priority.HIGH);
        api.addToRequestQueue(loadRadioListRequest);
    }

    /**
     * Replaces the local favorite flags with the server's favorites list.
     */
    public void loadFavorites() {

        api.setFavoritesStatus(1);
        OttDatabase db = OttDatabase.getInstance(context);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");

        String md5Pass = md5(password);

        if(!api.macLogin) {
            favoritesUrl = api.getApiUrl() + "live_favorites.php?username=" + username + "&password=" + md5Pass + "&from_mac=" + api.getMacAddress();
            System.out.println("UPDATE Username and Password -> Channels " + hidePassword(favoritesUrl, md5Pass));
        }
        else{
            favoritesUrl = api.getApiUrl() + "live_favorites.php?mac_address=" + api.getMacAddress();
            System.out.println("UPDATE Mac Address -> Channels " + favoritesUrl);
        }

        PriorityJsonRequest favoritesRequest = new PriorityJsonRequest(Request.Method.GET, favoritesUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                try {

                    // The array is read before the table is cleared, so a malformed response
                    // leaves the existing favorites in place.
                    JSONArray favoritesArray = jObject.getJSONObject("response").getJSONArray("favorites");
                    // The table is cleared only after a valid array arrived, so an empty server
                    // list leaves no favorites.
                    db.clearFavorites();




                    for (int i = 0; i < favoritesArray.length(); i++) {

                        JSONObject favoritesObject = favoritesArray.getJSONObject(i);
                        String channelId = favoritesObject.getString("channel_id");
                        // Each channel id is marked as a favorite. A missing channel_id key stops
                        // the loop partway and sets status 1.
                        db.setFavorite(channelId);

                    }
                    api.setFavoritesStatus(0);

                } catch (Exception e) {
                    handleError(e);
                    api.setFavoritesStatus(1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
                api.setFavoritesStatus(1);
            }


        });
        favoritesRequest.setPriority(Request.Priority.HIGH);
        api.addToRequestQueue(favoritesRequest);


    }

    /**
     * Asks the server to delete a channel from the favorites, the counterpart of addFavorite with
     * action=delete. The local table is not changed, and the response is ignored.
     */
    public void removeFavorite(String channelId) {

        OttDatabase db = OttDatabase.getInstance(context);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        String md5Pass = md5(password);

        if(!api.macLogin) {
            removeFavoriteUrl = api.getApiUrl() + "live_favorites.php?username=" + username + "&password=" + md5Pass + "&action=delete&channel_id="+channelId+"&from_mac=" + api.getMacAddress();

            System.out.println("UPDATE Favorite: remove onResponse:" + hidePassword(removeFavoriteUrl, md5Pass));
        }
        else{
            removeFavoriteUrl = api.getApiUrl() + "live_favorites.php?mac_address=" + api.getMacAddress() + "&action=delete&channel_id="+channelId;
            System.out.println("UPDATE Favorite: remove onResponse:" + removeFavoriteUrl);
        }
        // The reply is unused. loadFavorites refreshes the local state.
        final Response.Listener<String> removeFavoriteListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        };
        final Response.ErrorListener removeFavoriteErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("Favorite: remove onErrorResponse: " + error);
            }
        };
        StringRequest removeFavoriteRequest = new StringRequest(Request.Method.GET, removeFavoriteUrl, removeFavoriteListener, removeFavoriteErrorListener);
        api.addToRequestQueue(removeFavoriteRequest);

    }

    /**
     * Refreshes the movie category and movie list tables when they are empty or stale, then queues
     * one loadMovies request for each category.
     */
    public void loadMovieCategories(){
        api.setMovieCategoriesStatus(1);

        OttDatabase db = OttDatabase.getInstance(context);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        String md5Pass = md5(password);
        if(!api.macLogin) {
            movieCategoriesUrl = api.getApiUrl() + "vod_categories.php?username=" + username + "&password=" + md5Pass + "&from_mac=" + api.getMacAddress();

            System.out.println("UPDATE Username and Password -> MovieCatURL: " + hidePassword(movieCategoriesUrl, md5Pass));
        }
        else{
            movieCategoriesUrl =  api.getApiUrl() + "vod_categories.php?mac_address=" + api.getMacAddress();
            System.out.println("UPDATE Mac Address -> MovieCatURL: " + movieCategoriesUrl);
        }

        boolean updateJson;


        // Like the channel check: an empty category table forces a fetch, otherwise ts_movie_cat
        // decides, and it must hold a number of seconds.
        if(db.getCategoryCount()!=0) {

            // Get current timestamp
            Long timestamp = System.currentTimeMillis() / 1000;

            // Format as string
            String ts_string = timestamp.toString();

            // Get last update timestamp
            String ts_stored = db.getGlobalValue("ts_movie_cat");

            // Compare
            Long ts_diff = timestamp - Long.valueOf(ts_stored);
            // Same rule as for channels: for example, 3600 seconds since the last refresh is 60
            // minutes, and the refresh happens only when this is strictly above the interval.
            int minutes = (int) (ts_diff / 60);

            // Do we have to update this?
            if (minutes > api.getUpdateIntervalMinutes()) {
                // Both tables are created before the request, so the movie list is rebuilt
                // together with its categories.
                db.createCategoryTable();
                db.createMovieListTable();
                updateJson = true;
            } else {
                api.setMovieCategoriesStatus(0);
                updateJson = false;
            }
        }else {
            db.createCategoryTable();
            db.createMovieListTable();
            updateJson = true;
        }


        if(updateJson) {

            // The same URL is logged again, masked, just before the request is built.
            System.out.println("UPDATE  -> MovieCatURL: " + hidePassword(movieCategoriesUrl, md5Pass));
            PriorityJsonRequest req = new PriorityJsonRequest(Request.Method.GET, movieCategoriesUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jObject) {
                    try {
                        // A missing key in this path throws before any category is stored, and the
                        // status stays 1.
                        JSONArray categoryArray = jObject.getJSONObject("response").getJSONObject("vod_categories").getJSONArray("vod_category");


                        for (int i = 0; i < categoryArray.length(); i++) {

                            JSONObject jsonObject = categoryArray.getJSONObject(i);
                            String categoryId = jsonObject.getString("id");
                            String categoryName = jsonObject.getString("caption");
                            String url = jsonObject.getString("poster_url");

                            // Queues a separate movie list request for this category. It runs
                            // independently, and its result may arrive before or after this loop
                            // ends.
                            loadMovies(categoryId);

                            // Current time
                            Long timestamp = System.currentTimeMillis() / 1000;
                            String ts_string = timestamp.toString();

                            // The category row is inserted after its movie request has been
                            // queued. Both rows use the time of their own insert.
                            db.insertCategory(categoryId, categoryName, url, ts_string);

                        }


                        // Update timestamp in database
                        // Get current timestamp
                        Long timestamp = System.currentTimeMillis() / 1000;
                        // Format as string
                        String ts_string = timestamp.toString();
                        // ts_movie_cat is updated only once every category was inserted.
                        db.updateGlobalValue("ts_movie_cat", ts_string);

                        api.setMovieCategoriesStatus(0);
                        // The category count is the server array length, set once the status
                        // reaches 0.
                        api.setMovieCategoryCount(categoryArray.length());
                    } catch (Exception e) {
                        handleError(e);
                        api.setMovieCategoriesStatus(1);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleError(error);
                    api.setMovieCategoriesStatus(1);
                }


            });
            req.setPriority(Request.Priority.HIGH);
            api.addToRequestQueue(req);
        }else{
            // Nothing is fetched, and the status was already set back to 0 in the staleness
            // branch.
            System.out.println("JSON: No need to update Movies  at the moment.....");
        }
    }

    /**
     * Fetches the movies of one category and inserts them with that category id. It is called once
     * for each category by loadMovieCategories, and each call queues its own request.
     */
    public void loadMovies(final String id) {

        OttDatabase db = OttDatabase.getInstance(context);
        username = db.getGlobalValue("username");
        password = db.getGlobalValue("password");
        String md5Pass = md5(password);
        if(!api.macLogin) {
            // The category id is appended unencoded to both URL forms.
            movieListUrl = api.getApiUrl() + "vod_movies_list.php?username=" + username + "&password=" + md5Pass  + "&category_id=" + id +"&from_mac=" + api.getMacAddress();
        }else{
            movieListUrl = api.getApiUrl() + "vod_movies_list.php?mac_address=" + api.getMacAddress() + "&category_id=" + id;
        }


        // In MAC mode the hash is absent, so the log line shows the URL as built.
        System.out.println("UPDATE -> MovieListURL: " + hidePassword(movieListUrl, md5Pass));
        PriorityJsonRequest req = new PriorityJsonRequest(Request.Method.GET, movieListUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                try {
                    // A missing "movies" array throws before any row is inserted and sets the
                    // movie list status to 1.
                    JSONArray movieArray = jObject.getJSONObject("response").getJSONArray("movies");

                    for (int i = 0; i < movieArray.length(); i++) {

                        JSONObject jsonObject = movieArray.getJSONObject(i);

                        // The shared fields are overwritten for each movie. Overlapping responses
                        // for different categories reuse the same fields.
                        movieId = jsonObject.getString("id");
                        isSeries = jsonObject.getString("is_series");
                        movieCaption = jsonObject.getString("caption");
                        posterUrl = jsonObject.getString("poster_url");
                        movieCategory = jsonObject.getString("category");
                        price = jsonObject.getString("price");
                        genre = jsonObject.getString("genre");
                        movieDescription = jsonObject.getString("description");

                        // Current time
                        Long timestamp = System.currentTimeMillis() / 1000;
                        String ts_string = timestamp.toString();

                        // The final id is this call's category id, not the item's own "category"
                        // value. Both are stored.
                        db.insertMovieListItem(movieId, isSeries, movieCaption, posterUrl, movieCategory, price, genre, movieDescription, id, ts_string);

                    }



                    // Update timestamp in database
                    // Get current timestamp
                    Long timestamp = System.currentTimeMillis() / 1000;
                    // Format as string
                    String ts_string = timestamp.toString();
                    // Every completed category moves ts_movie_list, so it reflects the latest
                    // category that finished.
                    db.updateGlobalValue("ts_movie_list", ts_string);

                    // One status is shared by all categories, so the last response to arrive
                    // decides its value.
                    api.setMovieListStatus(0);

                } catch (Exception e) {
                    handleError(e);
                    api.setMovieListStatus(1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
                api.setMovieListStatus(1);
            }

        });
        req.setPriority(Request.Priority.HIGH);
        api.addToRequestQueue(req);

    }
        /**
         * Returns the MD5 digest of the string as 32 lowercase hex characters, or null when MD5 is
         * not available.
         */
        public String md5(String s) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                // getBytes uses the platform default charset, so non-ASCII input hashes according
                // to that charset.
                digest.update(s.getBytes());
                byte[] hash = digest.digest();

                int len = hash.length;
                // Room for two hex digits per byte, 32 characters for the 16-byte MD5 digest.
                StringBuilder sb = new StringBuilder(len << 1);
                for (int i = 0; i < len; i++) {
                    // The high nibble is written first, then the low nibble, e.g. the byte 0xA3
                    // becomes "a" then "3". Leading zeros are kept, e.g. 0x05 gives "05".
                    sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                    sb.append(Character.forDigit(hash[i] & 0x0f, 16));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // Callers then build URLs with the text "null" in place of the hash.
                return null;
            }
        }

        /**
         * Fetches the radio categories and queues one loadRadios request for each. The radio table
         * is created here, so loadRadios alone adds rows to whatever table exists.
         */
        public void loadRadioCategories(){
            api.setRadioCategoriesStatus(1);
            OttDatabase db = OttDatabase.getInstance(context);
            username = db.getGlobalValue("username");
            password = db.getGlobalValue("password");
            String md5Pass = md5(password);

            if(!api.macLogin) {

                radioCategoriesUrl = api.getApiUrl() + "radio_categories.php?username=" + username + "&password=" + md5Pass + "&from_mac=" + api.getMacAddress();

            }else{
                radioCategoriesUrl =  api.getApiUrl() + "radio_categories.php?mac_address=" + api.getMacAddress();
            }

            // The radio table is created on every call, before the request and without any
            // staleness check.
            db.createRadioTable();
                PriorityJsonRequest loadRadioCategoriesRequest = new PriorityJsonRequest(Request.Method.GET,radioCategoriesUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jObj) {
                        try {
                            JSONArray categoryArray = jObj.getJSONObject("response").getJSONObject("radio_categories").getJSONArray("radio_category");

                            for (int i = 0; i < categoryArray.length(); i++) {

                                JSONObject jsonObject = categoryArray.getJSONObject(i);
                                String catId = jsonObject.getString("id");
                                String catCaption = jsonObject.getString("caption");
                                String catIconUrl = jsonObject.getString("icon_url");

                                // Each category's radios are fetched in a separate request that
                                // carries the category's id, caption and icon.
                                loadRadios(catId, catCaption, catIconUrl);

                            }

                            // Status 0 is set once the categories are parsed, which can happen
                            // before any radio request has finished.
                            api.setRadioCategoriesStatus(0);
                            api.setRadioCategoryCount(categoryArray.length());
                        } catch (Exception e) {
                            handleError(e);
                            api.setRadioCategoriesStatus(1);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleError(error);
                        api.setRadioCategoriesStatus(1);
                    }


                });  loadRadioCategoriesRequest.setPriority(Request.Priority.HIGH);
                api.addToRequestQueue(loadRadioCategoriesRequest);
        }

        /**
         * Refreshes the flat EPG table when it is empty or stale, using Retrofit instead of the
         * Volley queue. The programme times are shifted by the singleton's hour offset before they
         * are stored.
         */
        public void loadEpg(){

            OttDatabase db = OttDatabase.getInstance(context);
            boolean updateJson;
            // Set to 1 up front. The skip branch and every Retrofit outcome set it back to 0.
            api.setEpgStatus(1);
            username = db.getGlobalValue("username");
            password = db.getGlobalValue("password");

            String md5Pass = md5(password);

            if(!api.macLogin) {
                // epgUrl is only logged. The fetch below goes through ApiService with the username
                // and hash in both login modes.
                epgUrl = api.getApiUrl() + "epg_flat.php?username=" + username + "&password=" + md5Pass + "&from_mac=" + api.getMacAddress();
                System.out.println("UPDATE Username and Password -> EPG " + hidePassword(epgUrl, md5Pass));
            }
            else{
                epgUrl = api.getApiUrl() + "epg.php?mac_address=" + api.getMacAddress();
                System.out.println("UPDATE Mac Address -> EPG" + epgUrl);
            }



            // The same stale rule as above, keyed on ts_epg, which must hold a number of seconds
            // when the table has rows.
            if(db.getEpgFlatCount()!=0) {

                // Get current timestamp
                Long timestamp = System.currentTimeMillis() / 1000;

                // Format as string
                String ts_string = timestamp.toString();

                // Get last update timestamp
                String ts_stored = db.getGlobalValue("ts_epg");


                // Compare
                Long ts_diff = timestamp - Long.valueOf(ts_stored);
                // For example, 7200 seconds since the last refresh is 120 minutes, and it
                // refreshes only when this is above the interval.
                int minutes = (int) (ts_diff / 60);

                // Do we have to update this?
                if (minutes > api.getUpdateIntervalMinutes()) {
                    // The table is created before the call is enqueued, so this happens even if
                    // the call fails.
                    db.createEpgFlatTable();
                    updateJson = true;
                } else {
                    api.setEpgStatus(0);
                    updateJson = false;
                }

            }else {
                db.createEpgFlatTable();
                updateJson = true;
            }
            if(updateJson) {

                // The date format applies only to Date fields. The fields read below are strings,
                // which are parsed here by hand.
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                        .create();

                // A new Retrofit instance and service are built on every refresh, based on the
                // singleton's API URL.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(api.getApiUrl()).addConverterFactory(GsonConverterFactory.create(gson)).build();
                ApiService service = retrofit.create(ApiService.class);
                // enqueue runs the call asynchronously and reports back through the callback
                // below.
                Call<List<EpgEntry>> call = service.getEpg(username, md5Pass);

                call.enqueue(new Callback<List<EpgEntry>>() {
                    // A network failure also sets status 0, and ts_epg keeps its old value.
                    public void onFailure(Call<List<EpgEntry>> call, Throwable throwable) {
                        api.setEpgStatus(0);
                    }

                    public void onResponse(Call<List<EpgEntry>> call, retrofit2.Response<List<EpgEntry>> response) {
                        // Retrofit gives a null body for non-success responses, which the check
                        // below handles.
                        List<EpgEntry> epgFlatArray = response.body();
                        // A refused request (a non-success status) has no body and loads nothing
                        if (epgFlatArray == null) {
                            api.setEpgStatus(0);
                            return;
                        }
                        // Every programme is inserted. A null or non-numeric start or end makes
                        // Long.valueOf throw, and that ends the loop.
                        for (int i = 0; i < epgFlatArray.size(); i++) {

                            String progId = epgFlatArray.get(i).progId;
                            String channelId = epgFlatArray.get(i).channelId;
                            String title = epgFlatArray.get(i).title;

                            String detail = "";
                            // A missing detail is stored as an empty string instead of null.
                            if(epgFlatArray.get(i).detail == null){
                                detail = "";
                            }else{
                                detail = epgFlatArray.get(i).detail;
                            }


                            String category = epgFlatArray.get(i).category;
                            String start = epgFlatArray.get(i).start;
                            String end = epgFlatArray.get(i).end;

                            // The server sends start and end in seconds, and they are converted to
                            // milliseconds here.
                            Long starttimeLocal = (Long.valueOf(start))*1000;
                            Long endtimeLocal = (Long.valueOf(end))*1000;




                            // The hour offset is subtracted. For example, start "3600" with an
                            // offset of 1 gives 3600000 minus 3600000, which is 0 ms.
                            Long starttimeDown = starttimeLocal - (api.getTimeOffsetHours()*3600*1000);
                            Long endtimeDown = endtimeLocal - (api.getTimeOffsetHours()*3600*1000);


                            start = String.valueOf(starttimeDown);
                            end = String.valueOf(endtimeDown);

                            // Whole minutes between the shifted times, truncated by long division
                            // before the rounding. For example, a 5400-second span gives 90
                            // minutes and a 90-second span gives 1.
                            int durationMinutes = Math.round(((endtimeDown-starttimeDown)/1000)/60);
                            String duration = String.valueOf(durationMinutes);

                            // Current time
                            Long timestamp = System.currentTimeMillis() / 1000;
                            String ts_string = timestamp.toString();

                            // Only the channel id, programme id, title, detail, times, duration
                            // and timestamp are filled. The other columns get empty strings.
                            db.insertEpgFlat("", "", channelId, "", "", progId, title, detail, start, end, "", duration, ts_string);

                        }
                        // ts_epg is updated only after the whole list was inserted.
                        db.updateGlobalValue("ts_epg", String.valueOf(System.currentTimeMillis() / 1000));
                        api.setEpgStatus(0);
                    }


                });
            }else{
                // No fetch is made. The status was already reset to 0 in the staleness branch.
                System.out.println("JSON: No need to update EPG at the moment,next update in: ");

            }


        }

}
