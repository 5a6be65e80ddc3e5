/*
 * Volley JSON object request whose queue priority can be set after construction; Volley's queue
 * serves higher priorities first, and a request whose priority was never set, or was set to null,
 * reports NORMAL.
 */
package eu.evvoza.iptv.arabictv.Network;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class PriorityJsonRequest extends JsonObjectRequest {

    private Request.Priority priority;

    public PriorityJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        if (priority == null)
            return Request.Priority.NORMAL;
        return priority;
    }
}
