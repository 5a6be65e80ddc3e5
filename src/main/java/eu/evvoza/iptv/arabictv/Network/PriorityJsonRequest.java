package eu.evvoza.iptv.arabictv.Network;

import com.a.a.a.h;
import com.a.a.n;
import com.a.a.p;

import org.json.JSONObject;

/**
 * JSON request whose queue priority can be set after it is built.
 */
public class PriorityJsonRequest extends h {

    private n.a_2 priority;

    public PriorityJsonRequest(int method, String url, JSONObject jsonRequest, p.b_2<JSONObject> listener, p.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setPriority(n.a_2 priority) {
        this.priority = priority;
    }

    @Override
    public n.a_2 s() {
        // With no priority set, the request reports NORMAL, so it is never null.
        if (priority == null)
            return n.a_2.NORMAL;
        return priority;
    }
}
