package com.solrevia.outthedoor.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.o.j;
import com.solrevia.outthedoor.beans.WeatherIconBean;

public class WeatherIconLoader {

    com.bumptech.glide.p.f_2 requestOptions = com.bumptech.glide.p.f_2
            .a0(j.b);

    /**
     * context must be an Activity, or the cast throws. Nothing loads if the activity is finishing.
     */
    public void loadIcon(final Context context, String url, final int index, final WeatherIconListener listener) {
        final WeatherIconBean bean = new WeatherIconBean();
        // The index goes with the result, so the listener can tell which icon arrived.
        bean.setIndex(index);
        if (!((Activity) context).isFinishing()) {
            Glide.with(context)
                    .p(url)
                    .a(requestOptions)
                    .h0(new com.bumptech.glide.p.j.d_2<Drawable>() {
                        @Override
                        public void b(Drawable resource, com.bumptech.glide.p.k.b_2<? super Drawable> transition) {
                            // Checked again because the activity may have begun finishing while
                            // the image loaded.
                            if (!((Activity) context).isFinishing()) {

                                bean.setWeatherIcon(resource);
                                listener.onIconLoaded(bean);
                            }
                        }
                    });
        }
    }

    public interface WeatherIconListener {
        void onIconLoaded(WeatherIconBean bean);
    }
}
