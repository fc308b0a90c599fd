/*
 * Binds the main page: inflating fragment_main through DataBindingUtil yields the registered
 * subclass, whose constructor finds the refresh layout and scroll view and then binds the two
 * included sections. Each include is bound by its own layout id, so the top and bottom bindings
 * come from the same mapper.
 */
package com.solrevia.outthedoor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrevia.outthedoor.R;

/**
 * Binding of fragment_main: the refresh layout, its scroll view and the two included sections,
 * whose bindings come from the registered mappers.
 */
public abstract class FragmentMainBinding extends ViewDataBinding {
    public final SwipeRefreshLayout swipeRefresh;
    public final ScrollView scrollView;
    public final FragmentWeatherBindingImpl viewMainTop;
    public final FragmentDetailBindingImpl viewMainBottom;

    protected FragmentMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        scrollView = root.findViewById(R.id.scroll_view);
        // The include's root must carry the tag its layout expects; the mapper test shows a
        // missing or wrong tag throws.
        viewMainTop = DataBindingUtil.bind(root.findViewById(R.id.view_main_top), R.layout.fragment_main_top);
        viewMainBottom = DataBindingUtil.bind(root.findViewById(R.id.view_main_bottom), R.layout.fragment_main_bottom);
    }

    public static FragmentMainBinding inflate(LayoutInflater inflater) {
        // No parent and attachToRoot false: the caller must attach the returned root itself.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_main, null, false);
    }
}
