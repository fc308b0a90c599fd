/*
 * Fetches an icon image from a URL with Glide and hands it to a listener, wrapped in a
 * WeatherIconBean that carries the caller's index. Results from several loads can then be told
 * apart, whatever order they arrive in. The context is cast to Activity, and loads are neither
 * started nor delivered while that activity is finishing.
 */
package com.solrevia.outthedoor.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrevia.outthedoor.beans.WeatherIconBean;

public class WeatherIconLoader {

    /**
     * Disk caching is off, so an icon is not kept on disk between loads.
     */
    RequestOptions requestOptions = RequestOptions
            .diskCacheStrategyOf(DiskCacheStrategy.NONE);

    public void loadIcon(final Context context, String url, final int index, final WeatherIconListener listener) {
        final WeatherIconBean bean = new WeatherIconBean();
        bean.setIndex(index);
        if (!((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Checked again because the activity may start finishing while the
                            // image loads.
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
