package eu.evvoza.iptv.arabictv.Network;

import android.content.Context;

import com.b.a.e_2;
import com.b.a.f_2;

public class GlideConfiguration implements com.b.a.f.a_2 {
    @Override
    public void a(Context context, e_2 glide) {
    }

    @Override
    public void a(Context context, f_2 builder) {
        // Glide decodes images in ARGB_8888, trading memory for quality, instead of its default
        // format.
        builder.a(com.b.a.d.a_2.PREFER_ARGB_8888);
    }

}
