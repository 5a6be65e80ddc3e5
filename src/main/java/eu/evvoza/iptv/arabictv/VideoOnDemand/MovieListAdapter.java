/*
 * Binds one horizontal row of movie posters and records the selected movie in shared
 * SingletonFetchAPI state. When a play button gains focus, or when the first item of the row
 * chosen for initial focus is bound, it stores that movie's id, image and title in the singleton.
 * It also queues a high-priority GET whose response fills the singleton's detail fields later, in
 * the response listener. Clicking a poster starts DetailsActivity for that movie.
 */
package eu.evvoza.iptv.arabictv.VideoOnDemand;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.evvoza.iptv.arabictv.R;
import eu.evvoza.iptv.arabictv.SingletonFetchAPI;
import eu.evvoza.iptv.arabictv.Network.PriorityJsonRequest;
import eu.evvoza.iptv.arabictv.database.OttDatabase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieListAdapter extends RecyclerView.Adapter<MovieViewHolder> {

    SingletonFetchAPI api = SingletonFetchAPI.getInstance();
    private List<MovieItem> movies;
    private Context context;
    private String categoryId;
    /**
     * Row id chosen by CategoryAdapter for initial focus; it is an empty string for rows that
     * should not take focus on bind.
     */
    private String focusCategoryId;

    public MovieListAdapter(Context context, List<MovieItem> items, String categoryId, String focusCategoryId)
    {
        this.movies = items;
        this.context = context;
        this.categoryId = categoryId;
        this.focusCategoryId = focusCategoryId;
    }

    /**
     * Volley errors and parsing exceptions both end here and are only printed, so a failed load
     * leaves the detail fields unchanged or partly updated.
     */
    private void logError(Exception ex)
    {
        ex.printStackTrace();
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return buildViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final MovieViewHolder movieViewHolder, final int i) {
        bindMovie(movieViewHolder,i);

    }

    public void bindMovie(final MovieViewHolder movieViewHolder, final int i)
    {
        Glide.with(context).load(movies.get(i).image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).into(movieViewHolder.poster);
        // The first movie of the row marked for initial focus is focused and its details are loaded
        if ((i == 0) && (focusCategoryId == categoryId))
        {
            movieViewHolder.playButton.requestFocus();
            System.out.println("onFocusChange title" + movies.get(i).getName() + "," + movies.get(i).image);
            // The focused id is set before loadMovieDetails and the image and title after it, the
            // same order as in the focus listener, so both paths leave the singleton in the same
            // state.
            api.setFocusedMovieId(movies.get(i).getId());
            loadMovieDetails(movies.get(i).getId());
            api.setCurrentImage(movies.get(i).image);
            api.setCurrentTitle(movies.get(i).name);
        }

        movieViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("onClick title" + movies.get(i).getName());

                Intent intent = new Intent(context, DetailsActivity.class);
                // The category id comes from this adapter, so every poster in the row sends the
                // row's category.
                intent.putExtra("title",movies.get(i).getName()).putExtra("image", movies.get(i).getImage()).putExtra("movieID", movies.get(i).getId()).putExtra("categoryID",categoryId);
                context.startActivity(intent);

            }
        });


        movieViewHolder.playButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("onTouch title" + movies.get(i).getName());
                // Returning false lets the touch go on to normal handling, so the click listener
                // above still fires.
                return false;

            }
        });
        movieViewHolder.playButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                // Only the card that gains focus becomes the selected movie.
                if (!hasFocus) return;
                System.out.println("onFocusChange title" + movies.get(i).getName() + "," + movies.get(i).image);
                api.setFocusedMovieId(movies.get(i).getId());
                loadMovieDetails(movies.get(i).getId());
                api.setCurrentImage(movies.get(i).image);
                api.setCurrentTitle(movies.get(i).name);

            }
        });
    }


    /**
     * Builds the details URL from the stored username and hashed password, or from the device MAC
     * address when api.macLogin is set. For example, movie id 42 with MAC login gives getApiUrl()
     * + "vod_movie_details.php?mac_address=" + MAC + "&movie_id=42". The password is hashed in
     * both cases but sent only in the first.
     */
    public void loadMovieDetails(String vodId) {

        OttDatabase db = OttDatabase.getInstance(context);
        String user = db.getGlobalValue("username");
        String pass = db.getGlobalValue("password");
        pass = md5(pass);
        String movie_url;
        if (!api.macLogin) {
            movie_url = api.getApiUrl() + "vod_movie_details.php?username=" + user + "&password=" + pass + "&movie_id=" + vodId;
        } else {
            movie_url = api.getApiUrl() + "vod_movie_details.php?mac_address=" + api.getMacAddress() + "&movie_id=" + vodId;
        }

        // The logged URL shows asterisks in place of the hashed password; when md5 returned null
        // the URL is printed as is.
        System.out.println("UPDATE: movie_url: " + (pass != null ? movie_url.replace(pass, "***") : movie_url));

                                    // The details id is recorded when the request is queued,
                                    // before any response, so it names the last requested movie
                                    // while its details are still loading.
                                    api.setDetailsMovieId(vodId);


        PriorityJsonRequest jsObjRequest = new PriorityJsonRequest(Request.Method.GET, movie_url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expects a body shaped as {"response": {"movie_info": [...]}}; getString
                    // throws on any missing key, so the setters before it have run while later
                    // ones keep their old values.
                    JSONObject obj = response.getJSONObject("response");

                    JSONArray movieInfoArray = obj.getJSONArray("movie_info");


                    // Each entry overwrites the same singleton fields, so with several entries the
                    // last one wins and an empty array changes nothing.
                    for (int i = 0; i < movieInfoArray.length(); i++) {

                        JSONObject movie = movieInfoArray.optJSONObject(i);
                        api.setDescription(movie.getString("description"));
                        api.setLength( movie.getString("length"));
                        api.setYear( movie.getString("year"));
                        api.setGenre( movie.getString("genre"));
                        api.setMovieUrl( movie.getString("movie_url"));
                        api.setIsSeries( movie.getString("is_series"));
                        api.setCountry( movie.getString("country"));

                        api.setDirector( movie.getString("director"));

                        api.setActors( movie.getString("actors"));

                        api.setProducer( movie.getString("producer"));
                        api.setPrice( movie.getString("price"));


                        api.setContentRating( movie.getString("content_rating"));

                        api.setCategory( movie.getString("category"));

                        api.setContentRatingImage( movie.getString("content_rating_image"));

                        api.setTrailerUrl(movie.getString("trailer_url"));

                        api.setTicketStatus( movie.getString("ticket_status"));

                        api.setDateEnd( movie.getString("date_end"));
                    }


                } catch (Exception ex) {
                    logError(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logError(error);
            }
        });

        // HIGH priority lets this request be dispatched ahead of lower-priority requests waiting
        // in the same queue.
        jsObjRequest.setPriority(Request.Priority.HIGH);
// add the request object to the queue to be executed
        api.addToRequestQueue(jsObjRequest);
    }

    // The server expects the password as a lowercase hex MD5 digest
    public String md5(String pass) {
        MessageDigest digest = null;
        try {
            // If MD5 is unavailable, getInstance throws, the trace is printed and the method
            // returns null.
            digest = MessageDigest.getInstance("MD5");

            digest.reset();
            // getBytes uses the platform default charset, so the bytes of a non-ASCII password
            // depend on that charset.
            digest.update(pass.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            // MD5 yields 16 bytes, so the builder is sized for 32 hex characters.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Each byte becomes two digits, high nibble first; for example, byte 0x3A gives
                // '3' then 'a', since Character.forDigit returns lowercase letters.
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MovieViewHolder buildViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vod_list_card_view_list, null);
        return new MovieViewHolder(view);
    }


}
