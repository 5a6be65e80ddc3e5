/*
 * Keeps the app's local SQLite store of account, channel, programme guide, category, movie list,
 * radio and key/value settings data, and turns rows into plain objects. Each insert method writes
 * one row through ContentValues, reads that row back by the id SQLite returned, and hands the
 * cursor to a private mapper that reads columns by position. Because of that, each column array,
 * its mapper and the matching create statement must list columns in the same order. The
 * create...Table methods drop and rebuild one table, emptying it; onCreate builds every other
 * table at first open, but not mlist, which only createMovieListTable creates. Reads walk the
 * whole cursor into a list or count its rows, and close the cursor before returning.
 */
package eu.evvoza.iptv.arabictv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SQLiteOpenHelper opens ott.db on the first getReadableDatabase or getWritableDatabase call and
 * runs onCreate or onUpgrade before that call returns, so every method here can assume the schema
 * exists, except for mlist.
 */
public class OttDatabase extends SQLiteOpenHelper {

    /**
     * Key/value settings table: getGlobalValue reads a property's value, updateGlobalValue changes
     * it, and insertGlobal adds it.
     */
    public static final String GLOBAL = "global";
    public static final String GLOBAL_ID = "_id";
    public static final String GLOBAL_PROPERTY = "global_property";
    public static final String GLOBAL_VALUE = "global_value";

    /**
     * One row per stored account; every column is text and not null, including dates, coordinates
     * and flags.
     */
    public static final String ACCOUNT = "account";
    public static final String ACCOUNT_ID = "_id";
    public static final String ACCOUNT_CUSTOMER_ID = "customer_id";
    public static final String ACCOUNT_CLIENT_IP = "client_ip";
    public static final String ACCOUNT_USER_NAME = "user_name";
    public static final String ACCOUNT_STATUS = "status";
    public static final String ACCOUNT_USER_EMAIL = "user_email";
    public static final String ACCOUNT_USER_MOBILE = "user_mobile";
    public static final String ACCOUNT_USER_START_DATE = "user_start_date";
    public static final String ACCOUNT_USER_END_DATE = "user_end_date";
    public static final String ACCOUNT_MESSAGE = "message";
    public static final String ACCOUNT_COMPANY_ICON = "company_icon";
    public static final String ACCOUNT_LATITUDE = "latitude";
    public static final String ACCOUNT_LONGITUTE = "longitute";
    public static final String ACCOUNT_STB_VERSION = "stb_version";
    public static final String ACCOUNT_NEED_UPDATE = "need_update";
    public static final String ACCOUNT_CUSTOMER_MESSAGE = "customer_message";
    public static final String ACCOUNT_STB_BG_IMAGE = "stb_bg_image";
    public static final String ACCOUNT_TVOD_IMAGE = "tvod_image";
    public static final String ACCOUNT_LIVETV_IMAGE = "livetv_image";
    public static final String ACCOUNT_SVOD_IMAGE = "svod_image";
    public static final String ACCOUNT_LAST_UPDATE = "last_update";


    /**
     * Channel list; every column is text, so favorite_status holds the strings '1', '0' or ''
     * written by setFavorite, unsetFavorite and clearFavorites, and channel_position is matched as
     * text.
     */
    public static final String CHANNELS = "channels";
    public static final String CHANNELS_ID = "_id";
    public static final String CHANNELS_CHANNEL_NAME = "channel_name";
    public static final String CHANNELS_CHANNEL_ICON = "channel_icon";
    public static final String CHANNELS_CHANNEL_ID = "channel_id";
    public static final String CHANNELS_CHANNEL_STREAMING_URL = "channel_streaming_url";
    public static final String CHANNELS_CHANNEL_POSITION = "channel_position";
    public static final String CHANNELS_CHANNEL_STATUS = "channel_status";
    public static final String CHANNELS_NUM_PAST_EPG_DAYS = "num_past_epg_days";
    public static final String CHANNELS_NUM_FUTURE_EPG_DAYS = "num_future_epg_days";
    public static final String CHANNELS_STREAMING_IPTV_URL = "streaming_iptv_url";
    public static final String CHANNELS_CHANNEL_ENCRYPTION = "channel_encryption";
    public static final String CHANNELS_TV_CATEGORY_ID = "tv_category_id";
    public static final String CHANNELS_PPV_STATUS = "ppv_status";
    public static final String CHANNELS_ADULT_STATUS = "adult_status";
    public static final String CHANNELS_FAVORITE_STATUS = "favorite_status";
    public static final String CHANNELS_LAST_UPDATE = "last_update";


    /**
     * onCreate creates this table with the same column set as epg_flat; it has no column constants
     * of its own.
     */
    public static final String EPG = "epg";

    /**
     * Each row pairs one programme with a copy of its channel's name, icon, id, URL and position,
     * so a guide line can be built from a single row without a join.
     */
    public static final String EPG_FLAT = "epg_flat";
    public static final String EPGF_ID = "_id";
    public static final String EPGF_CHANNEL_NAME = "channel_name";
    public static final String EPGF_CHANNEL_ICON = "channel_icon";
    public static final String EPGF_CHANNEL_ID = "channel_id";
    public static final String EPGF_CHANNEL_STREAMING_URL = "channel_streaming_url";
    public static final String EPGF_CHANNEL_POSITION = "channel_position";
    public static final String EPGF_PROGRAMME_ID = "programme_id";
    public static final String EPGF_PROGRAMME_NAME = "programme_name";
    public static final String EPGF_PROGRAMME_DESC = "programme_desc";
    public static final String EPGF_PROGRAMME_START = "programme_start";
    public static final String EPGF_PROGRAMME_END = "programme_end";
    public static final String EPGF_PROGRAMME_PROGRESS = "programme_progress";
    public static final String EPGF_PROGRAMME_DURATION = "programme_duration";
    public static final String EPGF_LAST_UPDATE = "last_update";


    /**
     * Unlike the other tables, these columns are created without not null, so rows may hold nulls.
     */
    public static final String WEATHER = "weather";
    public static final String WEATHER_ID = "_id";
    public static final String WEATHER_WEATHER_ID = "weather_id";
    public static final String WEATHER_WEATHER_MAIN = "weather_main";
    public static final String WEATHER_WEATHER_DESCRIPTION = "weather_description";
    public static final String WEATHER_WEATHER_ICON = "weather_icon";
    public static final String WEATHER_WEATHER_TEMP = "weather_temp";
    public static final String WEATHER_WEATHER_TEMP_MIN = "weather_temp_min";
    public static final String WEATHER_WEATHER_HUMIDITY = "weather_humidity";
    public static final String WEATHER_WEATHER_PRESSURE = "weather_pressure";
    public static final String WEATHER_WEATHER_TEMP_MAX = "weather_temp_max";
    public static final String WEATHER_WEATHER_SPEED = "weather_speed";
    public static final String WEATHER_WEATHER_CLOUDS_ALL = "weather_clouds_all";
    public static final String WEATHER_WEATHER_SUNRISE = "weather_sunrise";
    public static final String WEATHER_WEATHER_SUNSET = "weather_sunset";
    public static final String WEATHER_WEATHER_COUNTRY = "weather_country";
    public static final String WEATHER_WEATHER_W_IDW = "weather_w_id";
    public static final String WEATHER_WEATHER_BASE_STATION = "weather_base_station";
    public static final String WEATHER_WEATHER_DT = "weather_dt";
    public static final String WEATHER_WEATHER_LOCATION_NAME = "weather_location_name";
    public static final String WEATHER_WEATHER_RESPONSE_CODE = "weather_response_code";
    public static final String WEATHER_WEATHER_VOLLEY_STATUS = "weather_volley_status";


    /**
     * Separate from tv_category: this table has a last_update column, stores category_id before
     * category_name, and is listed sorted by name.
     */
    public static final String CATEGORY = "category";
    public static final String CATEGORY_ID = "_id";
    public static final String CATEGORY_CATEGORY_ID = "category_id";
    public static final String CATEGORY_CATEGORY_NAME = "category_name";
    public static final String CATEGORY_CATEGORY_ICON = "category_icon";
    public static final String CATEGORY_LAST_UPDATE = "last_update";


    /**
     * mlist_cat_id is the key getMovieListItemsByCategory and getMovieListItemCount filter on;
     * mlist_category is a separate text column.
     */
    public static final String MLIST = "mlist";
    public static final String MLIST_ID = "_id";
    public static final String MLIST_MLIST_MOVIE_ID = "mlist_movie_id";
    public static final String MLIST_MLIST_IS_SERIES = "mlist_is_series";
    public static final String MLIST_MLIST_CAPTION = "mlist_caption";
    public static final String MLIST_MLIST_POSTER_URL = "mlist_poster_url";
    public static final String MLIST_MLIST_CATEGORY = "mlist_category";
    public static final String MLIST_MLIST_PRICE = "mlist_price";
    public static final String MLIST_MLIST_GENRE = "mlist_genre";
    public static final String MLIST_MLIST_DESCRIPTION = "mlist_description";
    public static final String MLIST_LAST_UPDATE = "last_update";
    public static final String MLIST_MLIST_CAT_ID = "mlist_cat_id";


    /**
     * recording_status values outside a fixed set are rewritten to 'FAILED' by
     * markFailedRecordings.
     */
    public static final String PVR = "pvr";
    public static final String PVR_ID = "_id";
    public static final String PVR_RECORDING_ID = "recording_id";
    public static final String PVR_RECORDING_NAME = "recording_name";
    public static final String PVR_RECORDING_DESCRIPTION = "recording_description";
    public static final String PVR_RECORDING_START = "recording_start";
    public static final String PVR_RECORDING_END = "recording_end";
    public static final String PVR_RECORDING_DURATION = "recording_duration";
    public static final String PVR_RECORDING_PROGRESS = "recording_progress";
    public static final String PVR_RECORDING_STATUS = "recording_status";
    public static final String PVR_RECORDING_URL = "recording_url";


    /**
     * The table is named in upper case; SQLite table names are case-insensitive, so 'RADIO' and
     * 'radio' name the same table.
     */
    public static final String RADIO = "RADIO";
    public static final String RADIO_ID = "_id";
    public static final String RADIO_RADIO_ID = "radio_id";
    public static final String RADIO_RADIO_URL = "radio_url";
    public static final String RADIO_RADIO_CAPTION = "radio_caption";
    public static final String RADIO_RADIO_DESC = "radio_desc";
    public static final String RADIO_RADIO_LONG_NAME = "radio_long_name";
    public static final String RADIO_RADIO_ICON_URL = "radio_icon_url";
    public static final String RADIO_RADIO_CAT_ID = "radio_cat_id";
    public static final String RADIO_RADIO_CAT_NAME = "radio_cat_name";
    public static final String RADIO_RADIO_CAT_ICON_URL = "radio_cat_icon_url";


    /**
     * Favorite column names with no table name constant of their own; they are gathered in
     * favoriteColumns.
     */
    public static final String FAVORITE_ID = "_id";
    public static final String FAVORITE_FAVORITE_CHANNEL_NAME = "favorite_channel_name";
    public static final String FAVORITE_FAVORITE_CHANNEL_ICON = "favorite_channel_icon";
    public static final String FAVORITE_FAVORITE_CHANNEL_ID = "favorite_channel_id";
    public static final String FAVORITE_FAVORITE_CHANNEL_STREAMING_URL = "favorite_channel_streaming_url";
    public static final String FAVORITE_FAVORITE_CHANNEL_POSITION = "favorite_channel_position";

    /**
     * TV category table; its column order (name, then category id) differs from the category
     * table's.
     */
    public static final String TV_CATEGORY = "tv_category";
    public static final String TV_CATEGORY_ID = "_id";
    public static final String TV_CATEGORY_CATEGORY_NAME = "category_name";
    public static final String TV_CATEGORY_CATEGORY_ID = "category_id";
    public static final String TV_CATEGORY_CATEGORY_ICON = "category_icon";


    /**
     * Shared helper handed out by getInstance: created on the first call and reused afterwards.
     */
    private static OttDatabase instance;

    /**
     * Holds the application context rather than the caller's, so the long-lived helper does not
     * keep an Activity reachable.
     */
    private final Context context;

    /**
     * Fixes the file name ott.db and schema version 1; raising that number makes SQLiteOpenHelper
     * call onUpgrade on the next open, which drops and rebuilds the tables.
     */
    public OttDatabase(Context context) {
        super(context, "ott.db", null, 1);
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the same
     * instance.
     */
    public static OttDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new OttDatabase(context);
        }
        return instance;
    }

    /**
     * Order matters: toAccount reads index 0 as _id, 1 as customer_id and so on up to 20 as
     * last_update, so a new column must be added here and in toAccount at the same position.
     */
    private String[] accountColumns = {
            ACCOUNT_ID,
            ACCOUNT_CUSTOMER_ID,
            ACCOUNT_CLIENT_IP,
            ACCOUNT_USER_NAME,
            ACCOUNT_STATUS,
            ACCOUNT_USER_EMAIL,
            ACCOUNT_USER_MOBILE,
            ACCOUNT_USER_START_DATE,
            ACCOUNT_USER_END_DATE,
            ACCOUNT_MESSAGE,
            ACCOUNT_COMPANY_ICON,
            ACCOUNT_LATITUDE,
            ACCOUNT_LONGITUTE,
            ACCOUNT_STB_VERSION,
            ACCOUNT_NEED_UPDATE,
            ACCOUNT_CUSTOMER_MESSAGE,
            ACCOUNT_STB_BG_IMAGE,
            ACCOUNT_TVOD_IMAGE,
            ACCOUNT_LIVETV_IMAGE,
            ACCOUNT_SVOD_IMAGE,
            ACCOUNT_LAST_UPDATE,
    };

    /**
     * Reads the row the cursor currently sits on; the cursor must come from a query using
     * accountColumns, otherwise values land in the wrong fields. getString returns null for a null
     * column.
     */
    private Account toAccount(Cursor cursor) {
        Account a = new Account();
        a.setId(cursor.getLong(0));
        a.setCustomerId(cursor.getString(1));
        a.setClientIp(cursor.getString(2));
        a.setUserName(cursor.getString(3));
        a.setStatus(cursor.getString(4));
        a.setUserEmail(cursor.getString(5));
        a.setUserMobile(cursor.getString(6));
        a.setUserStartDate(cursor.getString(7));
        a.setUserEndDate(cursor.getString(8));
        a.setMessage(cursor.getString(9));
        a.setCompanyIcon(cursor.getString(10));
        a.setLatitude(cursor.getString(11));
        a.setLongitute(cursor.getString(12));
        a.setStbVersion(cursor.getString(13));
        a.setNeedUpdate(cursor.getString(14));
        a.setCustomerMessage(cursor.getString(15));
        a.setStbBgImage(cursor.getString(16));
        a.setTvodImage(cursor.getString(17));
        a.setLivetvImage(cursor.getString(18));
        a.setSvodImage(cursor.getString(19));
        a.setLastUpdate(cursor.getString(20));
        return a;
    }

    /**
     * Every account column is not null, so a null argument makes insert fail and return -1, and
     * the read-back query that follows then matches no row.
     */
    public Account insertAccount(String customerId, String clientIp, String userName, String status, String userEmail, String userMobile, String userStartDate, String userEndDate, String message, String companyIcon, String latitude, String longitute, String stbVersion, String needUpdate, String customerMessage, String stbBgImage, String tvodImage, String livetvImage, String svodImage, String lastUpdate) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ACCOUNT_CUSTOMER_ID, customerId);
        values.put(ACCOUNT_CLIENT_IP, clientIp);
        values.put(ACCOUNT_USER_NAME, userName);
        values.put(ACCOUNT_STATUS, status);
        values.put(ACCOUNT_USER_EMAIL, userEmail);
        values.put(ACCOUNT_USER_MOBILE, userMobile);
        values.put(ACCOUNT_USER_START_DATE, userStartDate);
        values.put(ACCOUNT_USER_END_DATE, userEndDate);
        values.put(ACCOUNT_MESSAGE, message);
        values.put(ACCOUNT_COMPANY_ICON, companyIcon);
        values.put(ACCOUNT_LATITUDE, latitude);
        values.put(ACCOUNT_LONGITUTE, longitute);

        values.put(ACCOUNT_STB_VERSION, stbVersion);
        values.put(ACCOUNT_NEED_UPDATE, needUpdate);
        values.put(ACCOUNT_CUSTOMER_MESSAGE, customerMessage);
        values.put(ACCOUNT_STB_BG_IMAGE, stbBgImage);
        values.put(ACCOUNT_TVOD_IMAGE, tvodImage);
        values.put(ACCOUNT_LIVETV_IMAGE, livetvImage);
        values.put(ACCOUNT_SVOD_IMAGE, svodImage);
        values.put(ACCOUNT_LAST_UPDATE, lastUpdate);

        // insertId is the new row's autoincrement _id; it is a long produced by SQLite, so putting
        // it into the selection string adds only digits.
        long insertId = db.insert(ACCOUNT, null, values);
        Cursor cursor = db.query(ACCOUNT,
                accountColumns, ACCOUNT_ID + " = " + insertId, null,
                null, null, null);

        // Positions on the single matching row before mapping; the cursor is closed before
        // returning, so the Account no longer depends on it.
        cursor.moveToFirst();
        Account a = toAccount(cursor);
        cursor.close();
        return a;
    }

    /**
     * Read by toGlobalEntry by position: 0 is _id, 1 the property, 2 the value.
     */
    private String[] globalColumns = {
            GLOBAL_ID,
            GLOBAL_PROPERTY,
            GLOBAL_VALUE
    };

    /**
     * Same order as the channels create statement, which lets getChannelsByChannelId and
     * getChannelsByPosition feed SELECT * rows into toChannel with the same indices.
     */
    private String[] channelColumns = {
            CHANNELS_ID,
            CHANNELS_CHANNEL_NAME,
            CHANNELS_CHANNEL_ICON,
            CHANNELS_CHANNEL_ID,
            CHANNELS_CHANNEL_STREAMING_URL,
            CHANNELS_CHANNEL_POSITION,
            CHANNELS_CHANNEL_STATUS,
            CHANNELS_NUM_PAST_EPG_DAYS,
            CHANNELS_NUM_FUTURE_EPG_DAYS,
            CHANNELS_STREAMING_IPTV_URL,
            CHANNELS_CHANNEL_ENCRYPTION,
            CHANNELS_TV_CATEGORY_ID,
            CHANNELS_PPV_STATUS,
            CHANNELS_ADULT_STATUS,
            CHANNELS_FAVORITE_STATUS,
            CHANNELS_LAST_UPDATE,
    };

    /**
     * Same order as the epg_flat create statement, so toEpgFlatEntry also works on the SELECT *
     * rows from getEpgFlatForChannel.
     */
    private String[] epgFlatColumns = {
            EPGF_ID,
            EPGF_CHANNEL_NAME,
            EPGF_CHANNEL_ICON,
            EPGF_CHANNEL_ID,
            EPGF_CHANNEL_STREAMING_URL,
            EPGF_CHANNEL_POSITION,
            EPGF_PROGRAMME_ID,
            EPGF_PROGRAMME_NAME,
            EPGF_PROGRAMME_DESC,
            EPGF_PROGRAMME_START,
            EPGF_PROGRAMME_END,
            EPGF_PROGRAMME_PROGRESS,
            EPGF_PROGRAMME_DURATION,
            EPGF_LAST_UPDATE,
    };

    /**
     * Listed in the weather table's creation order, _id first.
     */
    private String[] weatherColumns = {
            WEATHER_ID,
            WEATHER_WEATHER_ID,
            WEATHER_WEATHER_MAIN,
            WEATHER_WEATHER_DESCRIPTION,
            WEATHER_WEATHER_ICON,
            WEATHER_WEATHER_TEMP,
            WEATHER_WEATHER_TEMP_MIN,
            WEATHER_WEATHER_HUMIDITY,
            WEATHER_WEATHER_PRESSURE,
            WEATHER_WEATHER_TEMP_MAX,
            WEATHER_WEATHER_SPEED,
            WEATHER_WEATHER_CLOUDS_ALL,
            WEATHER_WEATHER_SUNRISE,
            WEATHER_WEATHER_SUNSET,
            WEATHER_WEATHER_COUNTRY,
            WEATHER_WEATHER_W_IDW,
            WEATHER_WEATHER_BASE_STATION,
            WEATHER_WEATHER_DT,
            WEATHER_WEATHER_LOCATION_NAME,
            WEATHER_WEATHER_RESPONSE_CODE,
            WEATHER_WEATHER_VOLLEY_STATUS
    };

    /**
     * category_id sits at index 1 and category_name at 2, as toCategory reads them;
     * tvCategoryColumns puts the same two the other way round.
     */
    private String[] categoryColumns = {
            CATEGORY_ID,
            CATEGORY_CATEGORY_ID,
            CATEGORY_CATEGORY_NAME,
            CATEGORY_CATEGORY_ICON,
            CATEGORY_LAST_UPDATE
    };

    /**
     * mlist_cat_id comes before last_update both here and in the mlist create statement, matching
     * toMovieListItem's indices 9 and 10.
     */
    private String[] movieListColumns = {
            MLIST_ID,
            MLIST_MLIST_MOVIE_ID,
            MLIST_MLIST_IS_SERIES,
            MLIST_MLIST_CAPTION,
            MLIST_MLIST_POSTER_URL,
            MLIST_MLIST_CATEGORY,
            MLIST_MLIST_PRICE,
            MLIST_MLIST_GENRE,
            MLIST_MLIST_DESCRIPTION,
            MLIST_MLIST_CAT_ID,
            MLIST_LAST_UPDATE
    };

    /**
     * Listed in the pvr table's creation order, _id first.
     */
    private String[] pvrColumns = {
            PVR_ID,
            PVR_RECORDING_ID,
            PVR_RECORDING_NAME,
            PVR_RECORDING_DESCRIPTION,
            PVR_RECORDING_START,
            PVR_RECORDING_END,
            PVR_RECORDING_DURATION,
            PVR_RECORDING_PROGRESS,
            PVR_RECORDING_STATUS,
            PVR_RECORDING_URL,
    };

    /**
     * Read by toRadio by position, 0 to 9, in the RADIO table's creation order.
     */
    private String[] radioColumns = {
            RADIO_ID,
            RADIO_RADIO_ID,
            RADIO_RADIO_URL,
            RADIO_RADIO_CAPTION,
            RADIO_RADIO_DESC,
            RADIO_RADIO_LONG_NAME,
            RADIO_RADIO_ICON_URL,
            RADIO_RADIO_CAT_ID,
            RADIO_RADIO_CAT_NAME,
            RADIO_RADIO_CAT_ICON_URL
    };


    /**
     * Favorite channel columns in the order name, icon, id, streaming URL, position, after _id.
     */
    private String[] favoriteColumns = {
            FAVORITE_ID,
           FAVORITE_FAVORITE_CHANNEL_NAME,
           FAVORITE_FAVORITE_CHANNEL_ICON,
           FAVORITE_FAVORITE_CHANNEL_ID,
           FAVORITE_FAVORITE_CHANNEL_STREAMING_URL,
           FAVORITE_FAVORITE_CHANNEL_POSITION,
    };


    /**
     * Name at 1 and category id at 2, the reverse of categoryColumns; toTvCategory depends on this
     * order.
     */
    private String[] tvCategoryColumns = {
            TV_CATEGORY_ID,
            TV_CATEGORY_CATEGORY_NAME,
            TV_CATEGORY_CATEGORY_ID,
            TV_CATEGORY_CATEGORY_ICON
    };

    /**
     * Global rows are carried in ChannelEntry objects: index 1 goes to setProperty and index 2 to
     * setValue.
     */
    private ChannelEntry toGlobalEntry(Cursor cursor) {
        ChannelEntry ge = new ChannelEntry();
        ge.setId(cursor.getLong(0));
        ge.setProperty(cursor.getString(1));
        ge.setValue(cursor.getString(2));
        return ge;
    }
    /**
     * Adds a row without looking for an existing row with the same property, so a second insert
     * for a key leaves two rows; getGlobalValue then returns whichever row the query yields first,
     * and updateGlobalValue changes all of them.
     */
    public ChannelEntry insertGlobal(String property,String value) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(GLOBAL_PROPERTY, property);
        values.put(GLOBAL_VALUE, value);

        long insertId = db.insert(GLOBAL, null, values);
        Cursor cursor = db.query(GLOBAL,
                globalColumns, GLOBAL_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();
        ChannelEntry ge = toGlobalEntry(cursor);
        cursor.close();
        return ge;
    }

    /**
     * Index 5 (position) and index 15 (last_update) follow channelColumns order, not the order of
     * insertChannel's parameters.
     */
    private Channel toChannel(Cursor cursor) {
        Channel c = new Channel();
        c.setId(cursor.getLong(0));
        c.setName(cursor.getString(1));
        c.setIcon(cursor.getString(2));
        c.setChannelId(cursor.getString(3));
        c.setStreamingUrl(cursor.getString(4));
        c.setPosition(cursor.getString(5));

        c.setChannelStatus(cursor.getString(6));
        c.setNumPastEpgDays(cursor.getString(7));
        c.setNumFutureEpgDays(cursor.getString(8));
        c.setStreamingIptvUrl(cursor.getString(9));
        c.setChannelEncryption(cursor.getString(10));

        c.setTvCategoryId(cursor.getString(11));
        c.setPpvStatus(cursor.getString(12));
        c.setAdultStatus(cursor.getString(13));
        c.setFavoriteStatus(cursor.getString(14));
        c.setLastUpdate(cursor.getString(15));

        return c;
    }

    /**
     * The parameter order differs from the column order: last_update is the sixth argument but the
     * last column, so callers must pass arguments by this signature. Every value is required by
     * the not null schema.
     */
    public Channel insertChannel(String name,String icon,String id,String streaming_url,String position,String last_update, String channel_status,
                                String num_past_epg_days,
                                String num_future_epg_days,
                                String streaming_iptv_url,
                                String channel_encryption,
                                String tv_category_id, String ppvStatus, String adult,String favorite) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CHANNELS_CHANNEL_NAME, name);
        values.put(CHANNELS_CHANNEL_ICON, icon);
        values.put(CHANNELS_CHANNEL_ID, id);
        values.put(CHANNELS_CHANNEL_STREAMING_URL, streaming_url);
        values.put(CHANNELS_CHANNEL_POSITION, position);
        values.put(CHANNELS_CHANNEL_STATUS, channel_status);
        values.put(CHANNELS_NUM_PAST_EPG_DAYS, num_past_epg_days);
        values.put(CHANNELS_NUM_FUTURE_EPG_DAYS, num_future_epg_days);
        values.put(CHANNELS_STREAMING_IPTV_URL, streaming_iptv_url);
        values.put(CHANNELS_CHANNEL_ENCRYPTION, channel_encryption);
        values.put(CHANNELS_TV_CATEGORY_ID, tv_category_id);
        values.put(CHANNELS_PPV_STATUS, ppvStatus);
        values.put(CHANNELS_ADULT_STATUS, adult);
        values.put(CHANNELS_FAVORITE_STATUS, favorite);
        values.put(CHANNELS_LAST_UPDATE, last_update);

        // The new row's _id is used at once to read the row back through channelColumns, so the
        // returned Channel carries the stored id.
        long insertId = db.insert(CHANNELS, null, values);
        Cursor cursor = db.query(CHANNELS,
                channelColumns, CHANNELS_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();
        Channel c = toChannel(cursor);
        cursor.close();
        return c;
    }


    /**
     * Indices 0 to 13 follow epgFlatColumns; start, end, progress and duration come back as the
     * same strings that were stored.
     */
    private EpgFlatEntry toEpgFlatEntry(Cursor cursor) {
        EpgFlatEntry epg = new EpgFlatEntry();
        epg.setId(cursor.getLong(0));
        epg.setChannelName(cursor.getString(1));
        epg.setChannelIcon(cursor.getString(2));
        epg.setChannelId(cursor.getString(3));
        epg.setChannelStreamingUrl(cursor.getString(4));
        epg.setChannelPosition(cursor.getString(5));
        epg.setProgrammeId(cursor.getString(6));
        epg.setProgrammeName(cursor.getString(7));
        epg.setProgrammeDesc(cursor.getString(8));
        epg.setProgrammeStart(cursor.getString(9));
        epg.setProgrammeEnd(cursor.getString(10));
        epg.setProgrammeProgress(cursor.getString(11));
        epg.setProgrammeDuration(cursor.getString(12));
        epg.setLastUpdate(cursor.getString(13));
        return epg;
    }

    /**
     * Adds one programme row, with the channel fields repeated on every row. All values must be
     * non-null, and programme_end must be epoch milliseconds for the time-window queries.
     */
    public EpgFlatEntry insertEpgFlat(String channelName,
                                      String channelIcon,
                                      String channelId,
                                      String channelStreamingUrl,
                                      String channelPosition,
                                      String p_id,
                                      String p_name,
                                      String p_desc,
                                      String p_start,
                                      String p_end,
                                      String p_progress,
                                      String p_duration,
                                      String last_update) {
        // Each call writes a single row, so loading a full guide means one call per programme, and
        // each call also re-reads its row.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
          values.put(EPGF_CHANNEL_NAME, channelName);
        values.put(EPGF_CHANNEL_ICON, channelIcon);
        values.put(EPGF_CHANNEL_ID, channelId);
        values.put(EPGF_CHANNEL_STREAMING_URL, channelStreamingUrl);
        values.put(EPGF_CHANNEL_POSITION, channelPosition);

        values.put(EPGF_PROGRAMME_ID, p_id);
        values.put(EPGF_PROGRAMME_NAME, p_name);
        values.put(EPGF_PROGRAMME_DESC, p_desc);
        values.put(EPGF_PROGRAMME_START, p_start);
        values.put(EPGF_PROGRAMME_END, p_end);
        values.put(EPGF_PROGRAMME_PROGRESS, p_progress);
        values.put(EPGF_PROGRAMME_DURATION, p_duration);
        values.put(EPGF_LAST_UPDATE, last_update);

        // Same read-back as the other inserts: the returned entry carries the new _id.
        long insertId = db.insert(EPG_FLAT, null, values);
        Cursor cursor = db.query(EPG_FLAT,
                epgFlatColumns, EPGF_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();
        EpgFlatEntry epg = toEpgFlatEntry(cursor);
        cursor.close();
        return epg;
    }

    /**
     * Index 1 is the name and index 2 the category id, as tvCategoryColumns orders them; the
     * Category object has no last_update because the table has none.
     */
    private Category toTvCategory(Cursor cursor) {
        Category cat = new Category();
        cat.setId(cursor.getLong(0));
        cat.setName(cursor.getString(1));
        cat.setCategoryId(cursor.getString(2));
        cat.setIcon(cursor.getString(3));
        return cat;
    }

/**
 * The arguments go into three not null columns; the returned Category is read back with its new
 * _id.
 */
public Category insertTvCategory(String category_name,
                                  String category_id,
                                  String category_icon) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TV_CATEGORY_CATEGORY_NAME, category_name);
        values.put(TV_CATEGORY_CATEGORY_ID, category_id);
         values.put(TV_CATEGORY_CATEGORY_ICON, category_icon);

        long insertId = db.insert(TV_CATEGORY, null, values);
        Cursor cursor = db.query(TV_CATEGORY,
                tvCategoryColumns, TV_CATEGORY_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();
        Category cat = toTvCategory(cursor);
        cursor.close();
        return cat;
    }


    /**
     * Radio rows are returned as ChannelSummary objects; indices follow radioColumns, with
     * category id, name and icon URL copied onto each station.
     */
    private ChannelSummary toRadio(Cursor cursor) {
        ChannelSummary r = new ChannelSummary();
        r.setId(cursor.getLong(0));
        r.setRadioId(cursor.getString(1));
        r.setUrl(cursor.getString(2));
        r.setCaption(cursor.getString(3));
        r.setDescription(cursor.getString(4));
        r.setLongName(cursor.getString(5));
        r.setIconUrl(cursor.getString(6));
        r.setCatId(cursor.getString(7));
        r.setCatName(cursor.getString(8));
        r.setCatIconUrl(cursor.getString(9));

        return r;
    }
    /**
     * Writes one station with its category fields repeated on the row; every column is not null,
     * so each argument must be non-null.
     */
    public ChannelSummary insertRadio(String radio_id,String radio_url,String radio_caption,String radio_desc,String radio_long_name,String radio_icon_url,String radio_cat_id,String radio_cat_name,String radio_cat_icon_url) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RADIO_RADIO_ID, radio_id);
         values.put(RADIO_RADIO_URL, radio_url);
        values.put(RADIO_RADIO_CAPTION, radio_caption);
        values.put(RADIO_RADIO_DESC, radio_desc);
        values.put(RADIO_RADIO_LONG_NAME, radio_long_name);
        values.put(RADIO_RADIO_ICON_URL, radio_icon_url);
        values.put(RADIO_RADIO_CAT_ID, radio_cat_id);
        values.put(RADIO_RADIO_CAT_NAME, radio_cat_name);
        values.put(RADIO_RADIO_CAT_ICON_URL, radio_cat_icon_url);
        long insertId = db.insert(RADIO, null, values);
        Cursor cursor = db.query(RADIO,
                radioColumns, RADIO_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();
        ChannelSummary r = toRadio(cursor);
        cursor.close();
        return r;
    }


    /**
     * Reads the category table's order, category_id before name, which differs from
     * toTvCategory's.
     */
    private Category2 toCategory(Cursor cursor) {
        Category2 cat = new Category2();
        cat.setId(cursor.getLong(0));
        cat.setCategoryId(cursor.getString(1));
        cat.setName(cursor.getString(2));
        cat.setIcon(cursor.getString(3));
        cat.setLastUpdate(cursor.getString(4));
        return cat;
    }

    /**
     * Arguments are listed id first, then name, matching the category table's column order.
     */
    public Category2 insertCategory(String category_id,String category_name,
                                  String category_icon,
                                  String last_update) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CATEGORY_CATEGORY_ID, category_id);
        values.put(CATEGORY_CATEGORY_NAME, category_name);
        values.put(CATEGORY_CATEGORY_ICON, category_icon);
        values.put(CATEGORY_LAST_UPDATE, last_update);

        long insertId = db.insert(CATEGORY, null, values);
        Cursor cursor = db.query(CATEGORY,
                categoryColumns, CATEGORY_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();
        Category2 cat = toCategory(cursor);
        cursor.close();
        return cat;
    }

    /**
     * Index 9 is mlist_cat_id and index 10 last_update, the order of movieListColumns and of the
     * mlist table.
     */
    private MovieListItem toMovieListItem(Cursor cursor) {
        MovieListItem mli = new MovieListItem();
        mli.setId(cursor.getLong(0));
             mli.setMovieId(cursor.getString(1));
        mli.setIsSeries(cursor.getString(2));
        mli.setCaption(cursor.getString(3));
        mli.setPosterUrl(cursor.getString(4));
        mli.setCategory(cursor.getString(5));
        mli.setPrice(cursor.getString(6));
        mli.setGenre(cursor.getString(7));
        mli.setDescription(cursor.getString(8));
        mli.setCatId(cursor.getString(9));
        mli.setLastUpdate(cursor.getString(10));
        return mli;
    }


    /**
     * Writes into mlist, which onCreate does not create, so createMovieListTable must have run on
     * this database before this call.
     */
    public MovieListItem insertMovieListItem(String mlist_movie_id,
                                                String mlist_is_series,
                                                String mlist_caption,
                                                String mlist_poster_url,
                                                String mlist_category,
                                                String mlist_price,
                                                String mlist_genre,
                                                String mlist_description,
                                             String mlist_cat_id,
                                                String last_update) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MLIST_MLIST_MOVIE_ID, mlist_movie_id);
        values.put(MLIST_MLIST_IS_SERIES, mlist_is_series);
        values.put(MLIST_MLIST_CAPTION, mlist_caption);
        values.put(MLIST_MLIST_POSTER_URL, mlist_poster_url);
        values.put(MLIST_MLIST_CATEGORY, mlist_category);
            values.put(MLIST_MLIST_PRICE, mlist_price);
        values.put(MLIST_MLIST_GENRE, mlist_genre);
        values.put(MLIST_MLIST_DESCRIPTION, mlist_description);
        values.put(MLIST_MLIST_CAT_ID, mlist_cat_id);
        values.put(MLIST_LAST_UPDATE, last_update);

        // Read-back by the new _id, as in the other inserts; the returned item includes
        // mlist_cat_id, the key that category listing filters on.
        long insertId = db.insert(MLIST, null, values);
        Cursor cursor = db.query(MLIST,
                movieListColumns, MLIST_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToFirst();
        MovieListItem mli = toMovieListItem(cursor);
        cursor.close();
        return mli;
    }


    /**
     * Returns the value of the first row whose property matches, or an empty string when none
     * does, so a missing key and a stored empty value look the same to the caller.
     */
    public String getGlobalValue(String property){
         String selectQuery = "SELECT * FROM global WHERE " + "global_property" + "=?";
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf on a null String gives the text "null", so a null property looks up the
        // literal key "null" instead of failing.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(property)});
        String result = "";
        if (cursor.moveToFirst()) {
            // Looks the column up by name, so the SELECT * column order does not matter here.
            result = cursor.getString(cursor.getColumnIndex(GLOBAL_VALUE));
        }
        cursor.close();
        return result;
    }

    /**
     * Drops the account table with all its rows and recreates it with the same definition as
     * onCreate, leaving it empty.
     */
    public void createAccountTable(){
        String sql = null;
        SQLiteDatabase db = this.getWritableDatabase();
        sql = "DROP TABLE IF EXISTS account";
        db.execSQL(sql);
         sql = "create table account(_id integer primary key autoincrement, customer_id text not null, client_ip text not null, user_name text not null, status text not null, user_email text not null, user_mobile text not null, user_start_date text not null, user_end_date text not null, message text not null, company_icon text not null, latitude text not null, longitute text not null, stb_version text not null, need_update text not null, customer_message text not null, stb_bg_image text not null, tvod_image text not null, livetv_image text not null, svod_image text not null, last_update text not null);";
        db.execSQL(sql);
    }

    /**
     * Value is bound before property to match the order of the two placeholders. No row is added
     * when the property is absent, so a key must first be written with insertGlobal.
     */
    public void updateGlobalValue(String property,String value){
        String selectQuery = "UPDATE  global SET global_value=? where global_property=?";
        SQLiteDatabase database = this.getWritableDatabase();
        // rawQuery only compiles the UPDATE; the statement runs when the cursor is first stepped,
        // which moveToFirst does below, so that call must stay before close.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(value), String.valueOf(property)});
        if(cursor != null && !cursor.isClosed()){
            cursor.moveToFirst();
            cursor.close();
        }

    }

    /**
     * Counts by loading every account row into the cursor and calling getCount; an empty table
     * gives 0.
     */
    public int getAccountCount(){
        String countQuery = "SELECT  * FROM account";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }


    /**
     * On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero times and
     * an empty list is returned; every list method below relies on the same pattern.
     */
    public List<ChannelEntry> getGlobals() {
        List<ChannelEntry> out = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(GLOBAL,
                globalColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChannelEntry ge = toGlobalEntry(cursor);
            out.add(ge);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }

    /**
     * channel_id has no unique constraint, so the result is a list; SELECT * works with toChannel
     * because the channels table was created in channelColumns order.
     */
    public List<Channel> getChannelsByChannelId(String id) {
        List<Channel> out = new ArrayList<>();

        String selectQuery = "SELECT * FROM channels WHERE channel_id=? ";

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Channel c = toChannel(cursor);
            out.add(c);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }

    /**
     * Returns every account row in the order SQLite yields them, mapped through toAccount.
     */
    public List<Account> getAccounts() {
        List<Account> out = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(ACCOUNT,
                accountColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Account ac = toAccount(cursor);
            out.add(ac);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }

    /**
     * channel_position is text and the argument is bound as text, so the match is a string
     * comparison: '5' does not match '05'.
     */
    public List<Channel> getChannelsByPosition(String id) {
        List<Channel> out = new ArrayList<>();

        String selectQuery = "SELECT * FROM channels WHERE channel_position=? ";

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Channel c = toChannel(cursor);
            out.add(c);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }
    /**
     * Counts global rows, including duplicates left by repeated insertGlobal calls for one
     * property.
     */
    public int getGlobalCount(){
        String countQuery = "SELECT  * FROM global";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * Sets the flag on every channels row with that channel_id; an unknown id changes nothing. As
     * in updateGlobalValue, moveToFirst is what executes the UPDATE.
     */
    public void setFavorite(String cid){
        String selectQuery = "UPDATE  channels SET favorite_status='1' where channel_id=?";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(cid)});
        if(cursor != null && !cursor.isClosed()){
            cursor.moveToFirst();
            cursor.close();
        }

    }

    /**
     * Writes '0', which differs from the empty string that clearFavorites writes; of the three
     * values only '1' marks a favorite.
     */
    public void unsetFavorite(String cid){
        String selectQuery = "UPDATE  channels SET  favorite_status='0' where channel_id=?";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(cid)});
        if(cursor != null && !cursor.isClosed()){
            cursor.moveToFirst();
            cursor.close();
        }

    }


    /**
     * Returns the programmes of one channel whose end falls in a window from about the start of
     * the current hour to six hours ahead.
     */
    public List<EpgFlatEntry> getEpgFlatForChannel(String channelId) {
        List<EpgFlatEntry> out = new ArrayList<>();

        String now = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("mm");
        String strMinutes = mdformat.format(calendar.getTime());
        // Minute of the current local time: at 14:37 this gives 37 and 2220 seconds. The seconds
        // within the minute are not removed, so at 14:37:25 the lower bound works out to 14:00:25.
        int num_minutes = Integer.parseInt(strMinutes);
        int num_seconds_to_remove = 0;
        num_seconds_to_remove = num_minutes * 60;

        // Window: programme_end later than the start of the current hour and earlier than now plus
        // 21600 seconds (6 hours). The bounds are turned into epoch milliseconds, the unit loadEpg
        // stores programme_end in. The channel id is bound as a parameter, and only the
        // computed integer is concatenated into the SQL.
        String selectQuery = "SELECT * FROM epg_flat WHERE channel_id=? and programme_end > ((strftime('%s','now')" +"-"+ num_seconds_to_remove + ")*1000)" +  " and programme_end < ((strftime('%s','now')+21600)*1000)";
        SQLiteDatabase database = this.getReadableDatabase();
        // There is no ORDER BY, so the list follows the order SQLite returns rows in, not
        // programme_start.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(channelId)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EpgFlatEntry c = toEpgFlatEntry(cursor);
            out.add(c);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }



    /**
     * Drops the channels table, favorite flags included, and recreates it empty with the same
     * definition as onCreate.
     */
    public void createChannelsTable(){
        String sql = null;
        SQLiteDatabase db = this.getWritableDatabase();
        sql = "DROP TABLE IF EXISTS channels";
        db.execSQL(sql);
        sql = "create table channels(_id integer primary key autoincrement, channel_name text not null, channel_icon text not null, channel_id text not null, channel_streaming_url text not null, channel_position text not null, channel_status text not null, num_past_epg_days text not null, num_future_epg_days text not null, streaming_iptv_url text not null, channel_encryption text not null, tv_category_id text not null, ppv_status text not null, adult_status text not null, favorite_status text not null, last_update text not null);";
        db.execSQL(sql);
    }


    /**
     * Counts every channel row by loading them all into the cursor; 0 for an empty table.
     */
    public int getChannelCount(){
        String countQuery = "SELECT  * FROM channels";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * Same window and bounds as getEpgFlatForChannel, so the count equals that list's size when
     * both run at the same moment.
     */
    public int getEpgFlatCountForChannel(String channelId){

        String now = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("mm");
        String strMinutes = mdformat.format(calendar.getTime());
        int num_minutes = Integer.parseInt(strMinutes);
        int num_seconds_to_remove = 0;
          num_seconds_to_remove = num_minutes * 60;
        String countQuery = "SELECT * FROM epg_flat WHERE channel_id=? and programme_end > ((strftime('%s','now')" +"-"+ num_seconds_to_remove + ")*1000)" +  " and programme_end < ((strftime('%s','now')+21600)*1000)";

        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(channelId)});
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * Returns every channel in the order SQLite yields them; callers needing position order must
     * sort the list themselves.
     */
    public List<Channel> getChannels() {
        List<Channel> out = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CHANNELS,
                channelColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Channel c = toChannel(cursor);
            out.add(c);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }

    /**
     * Sorted by caption with SQLite's default BINARY collation, so upper-case captions come before
     * lower-case ones: 'Zorro' sorts ahead of 'alpha'.
     */
    public List<MovieListItem> getMovieListItemsByCategory(String catId) {
        List<MovieListItem> out = new ArrayList<>();

        String selectQuery = "SELECT * FROM mlist WHERE mlist_cat_id=? ORDER BY mlist_caption ASC";

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(catId)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MovieListItem c = toMovieListItem(cursor);
            out.add(c);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }

    /**
     * Counts the same rows getMovieListItemsByCategory would return for this catId, without
     * mapping them.
     */
    public int getMovieListItemCount(String catId){

        String countQuery = "SELECT * FROM mlist WHERE mlist_cat_id=?";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, new String[]{String.valueOf(catId)});
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * There is no WHERE clause, so every channels row gets an empty favorite_status; moveToFirst
     * is what runs the UPDATE.
     */
    public void clearFavorites(){
         String selectQuery = "UPDATE  channels SET  favorite_status='' " ;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cursor.moveToFirst();
            cursor.close();
        }

    }


    /**
     * Counts every epg_flat row regardless of time, unlike the windowed per-channel count.
     */
    public int getEpgFlatCount(){
        String countQuery = "SELECT  * FROM epg_flat";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * Drops epg_flat with all programme rows and recreates it empty, using the same definition as
     * onCreate.
     */
    public void createEpgFlatTable(){
        String sql = null;
        SQLiteDatabase db = this.getWritableDatabase();
        sql = "DROP TABLE IF EXISTS epg_flat";
        db.execSQL(sql);
         sql = "create table epg_flat(_id integer primary key autoincrement, channel_name text not null, channel_icon text not null, channel_id text not null, channel_streaming_url text not null, channel_position text not null, programme_id text not null, programme_name text not null, programme_desc text not null, programme_start text not null, programme_end text not null, programme_progress text not null, programme_duration text not null, last_update text not null);";
        db.execSQL(sql);
    }

    /**
     * Runs once, when ott.db does not yet exist, inside the helper's transaction; it builds ten
     * tables, and weather is the only one whose columns allow nulls.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = null;

        sql = "create table global(_id integer primary key autoincrement, global_property text not null, global_value text not null);";
        db.execSQL(sql);
        sql = "create table channels(_id integer primary key autoincrement, channel_name text not null, channel_icon text not null, channel_id text not null, channel_streaming_url text not null, channel_position text not null, channel_status text not null, num_past_epg_days text not null, num_future_epg_days text not null, streaming_iptv_url text not null, channel_encryption text not null, tv_category_id text not null, ppv_status text not null, adult_status text not null, favorite_status text not null, last_update text not null);";
        db.execSQL(sql);
        sql = "create table epg(_id integer primary key autoincrement, channel_name text not null, channel_icon text not null, channel_id text not null, channel_streaming_url text not null, channel_position text not null, programme_id text not null, programme_name text not null, programme_desc text not null, programme_start text not null, programme_end text not null, programme_progress text not null, programme_duration text not null, last_update text not null);";
        db.execSQL(sql);
         sql = "create table epg_flat(_id integer primary key autoincrement, channel_name text not null, channel_icon text not null, channel_id text not null, channel_streaming_url text not null, channel_position text not null, programme_id text not null, programme_name text not null, programme_desc text not null, programme_start text not null, programme_end text not null, programme_progress text not null, programme_duration text not null, last_update text not null);";
        db.execSQL(sql);
         sql = "create table weather(_id integer primary key autoincrement, weather_id text, weather_main text, weather_description, weather_icon text, weather_temp text, weather_temp_min text, weather_humidity text, weather_pressure text, weather_temp_max text, weather_speed text, weather_clouds_all text, weather_sunrise text, weather_sunset text, weather_country text, weather_w_id text, weather_base_station text, weather_dt text, weather_location_name text, weather_response_code text, weather_volley_status text );";
        db.execSQL(sql);
        sql = "create table account(_id integer primary key autoincrement, customer_id text not null, client_ip text not null, user_name text not null, status text not null, user_email text not null, user_mobile text not null, user_start_date text not null, user_end_date text not null, message text not null, company_icon text not null, latitude text not null, longitute text not null, stb_version text not null, need_update text not null, customer_message text not null, stb_bg_image text not null, tvod_image text not null, livetv_image text not null, svod_image text not null, last_update text not null);";
        db.execSQL(sql);
        sql = "create table category(_id integer primary key autoincrement, category_id text not null, category_name text not null, category_icon text not null, last_update text not null);";
        db.execSQL(sql);
         sql = "create table pvr(_id integer primary key autoincrement, recording_id text not null, recording_name text not null, recording_description text not null, recording_start text not null, recording_end text not null, recording_duration text not null, recording_progress text not null, recording_status text not null, recording_url text not null);";
        db.execSQL(sql);
        sql = "create table RADIO(_id integer primary key autoincrement, radio_id text not null, radio_url text not null, radio_caption text not null, radio_desc text not null, radio_long_name text not null, radio_icon_url text not null, radio_cat_id text not null, radio_cat_name text not null, radio_cat_icon_url text not null);";
        db.execSQL(sql);
        sql = "create table tv_category(_id integer primary key autoincrement, category_name text not null, category_id text not null, category_icon text not null);";
        db.execSQL(sql);
    }

    /**
     * Called when the version passed to super in the constructor is higher than the file's; every
     * row in the dropped tables is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(OttDatabase.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + GLOBAL);
        db.execSQL("DROP TABLE IF EXISTS " + CHANNELS);
        db.execSQL("DROP TABLE IF EXISTS " + EPG);
        db.execSQL("DROP TABLE IF EXISTS " + EPG_FLAT);
        db.execSQL("DROP TABLE IF EXISTS " + WEATHER);
        db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT);
        db.execSQL("DROP TABLE IF EXISTS " + CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + PVR);
        db.execSQL("DROP TABLE IF EXISTS " + RADIO);
        db.execSQL("DROP TABLE IF EXISTS " + TV_CATEGORY);

        // The drops must come first: each create statement lacks IF NOT EXISTS and would fail on a
        // table that still exists.
        onCreate(db);
    }

    /**
     * Rewrites every status outside the four listed values; the check is case-sensitive, so
     * 'Finished' or 'recording' becomes 'FAILED', and rows already 'FAILED' are rewritten to the
     * same value.
     */
    public void markFailedRecordings(){
        String sql = "UPDATE  pvr SET recording_status='FAILED' where recording_status NOT IN ('NOW','NEW','finished','success')";
        SQLiteDatabase database = this.getWritableDatabase();
        // As with the other UPDATE calls, moveToFirst steps the cursor and so executes the
        // statement.
        Cursor cursor = database.rawQuery(sql, null);
        if(cursor != null && !cursor.isClosed()){
            cursor.moveToFirst();
            cursor.close();
        }
    }

    /**
     * Drops the RADIO table with all stations and recreates it empty, using the same definition as
     * onCreate.
     */
    public void createRadioTable(){
        String sql = null;
        SQLiteDatabase db = this.getWritableDatabase();
         sql = "DROP TABLE IF EXISTS RADIO";
        db.execSQL(sql);
        sql = "create table RADIO(_id integer primary key autoincrement, radio_id text not null, radio_url text not null, radio_caption text not null, radio_desc text not null, radio_long_name text not null, radio_icon_url text not null, radio_cat_id text not null, radio_cat_name text not null, radio_cat_icon_url text not null);";
        db.execSQL(sql);
    }

    /**
     * Counts every station row by loading them into the cursor; 0 for an empty table.
     */
    public int getRadioCount(){
        String countQuery = "SELECT  * FROM RADIO";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * Returns every station in the order SQLite yields them, each mapped to a ChannelSummary by
     * toRadio.
     */
    public List<ChannelSummary> getRadios() {
        List<ChannelSummary> out = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(RADIO,
                radioColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChannelSummary r = toRadio(cursor);
            out.add(r);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }

    /**
     * Drops tv_category with all rows and recreates it empty; the next inserts get new _id values,
     * which getTvCategories sorts on.
     */
    public void createTvCategoryTable(){
        String sql = null;
        SQLiteDatabase db = this.getWritableDatabase();
        sql = "DROP TABLE IF EXISTS tv_category";
        db.execSQL(sql);
        sql = "create table tv_category(_id integer primary key autoincrement, category_name text not null, category_id text not null, category_icon text not null);";
        db.execSQL(sql);
    }

    /**
     * Counts all tv_category rows; 0 for an empty table.
     */
    public int getTvCategoryCount(){
        String countQuery = "SELECT  * FROM tv_category";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }


    /**
     * Drops the category table and recreates it empty with the same definition as onCreate.
     */
    public void createCategoryTable(){
        String sql = null;
        SQLiteDatabase db = this.getWritableDatabase();
        sql = "DROP TABLE IF EXISTS category";
        db.execSQL(sql);
        sql = "create table category(_id integer primary key autoincrement, category_id text not null, category_name text not null, category_icon text not null, last_update text not null);";
        db.execSQL(sql);
    }

    /**
     * Counts all category rows; 0 for an empty table.
     */
    public int getCategoryCount(){
        String countQuery = "SELECT  * FROM category";
        int cnt = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(countQuery, null);
        if(cursor != null && !cursor.isClosed()){
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * The only place mlist is created, so it must run before any mlist insert, list or count on a
     * new database.
     */
    public void createMovieListTable(){
        String sql = null;
        SQLiteDatabase db = this.getWritableDatabase();
        sql = "DROP TABLE IF EXISTS mlist";
        db.execSQL(sql);
        sql = "create table mlist(_id integer primary key autoincrement, mlist_movie_id text not null, mlist_is_series text not null, mlist_caption text not null, mlist_poster_url text not null, mlist_category text not null, mlist_price text not null, mlist_genre text not null, mlist_description text not null, mlist_cat_id text not null, last_update text not null);";
        db.execSQL(sql);
    }

    /**
     * Sorted by category_name ascending with the default case-sensitive collation.
     */
    public List<Category2> getCategories() {
        List<Category2> out = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(CATEGORY,
                categoryColumns, null, null, null, null, "category_name ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Category2 ms = toCategory(cursor);
            out.add(ms);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }

    /**
     * Sorted by _id; with autoincrement ids that is the order the rows were inserted in.
     */
    public List<Category> getTvCategories() {
        List<Category> out = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TV_CATEGORY,
                tvCategoryColumns, null, null, null, null, "_id ASC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Category ms = toTvCategory(cursor);
            out.add(ms);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return out;
    }


}
