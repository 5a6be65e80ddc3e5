package eu.evvoza.iptv.arabictv.database;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The middleware's programme guide download; the password is sent as its MD5.
 */
public interface ApiService {
    @GET("epg_flat.php")
    Call<List<EpgEntry>> getEpg(@Query("username") String username, @Query("password") String md5Password);
}
