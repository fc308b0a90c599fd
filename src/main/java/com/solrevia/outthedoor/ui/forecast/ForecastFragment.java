package com.solrevia.outthedoor.ui.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevia.outthedoor.R;
import com.solrevia.outthedoor.presenter.ForecastLoader;
import com.solrevia.outthedoor.beans.UVBean;
import com.solrevia.outthedoor.beans.WeatherForecastBean.ListBean;
import com.solrevia.outthedoor.beans.onecallweather.Daily;
import com.solrevia.outthedoor.ui.LifecycleFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the daily forecast rows and loads them itself when its view is created.
 */
public class ForecastFragment extends LifecycleFragment implements ForecastView {
    RecyclerView recyclerView;
    ForecastAdapter adapter;
    /**
     * Shared with the adapter, so both lists are cleared and refilled in place. New list objects
     * would go unseen by it.
     */
    List<ListBean> forecastList = new ArrayList<>();
    List<UVBean> uvList = new ArrayList<>();
    ForecastLoader dataLoader;

    AdView adView;


    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_5days);
        adView = view.findViewById(R.id.adView);
    }

    @Override
    public void showForecasts(List<ListBean> forecasts) {
        forecastList.clear();
        forecastList.addAll(forecasts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Entry order is kept, since row n of the adapter shows UV value n.
     */
    @Override
    public void showUvIndex(List<Daily> dailies) {
        uvList.clear();
        for (Daily daily : dailies) {
            UVBean bean = new UVBean();
            bean.setDate(daily.getDt());
            bean.setValue(daily.getUvi());
            uvList.add(bean);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f5days, container, false);
        bindViews(view);
        adapter = new ForecastAdapter(requireContext(), forecastList, uvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Started after the adapter exists, because both show methods notify it.
        dataLoader = new ForecastLoader(requireContext(), this);
        dataLoader.loadWeather();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.loadAd(new AdRequest.Builder().build());
    }
}
