/*
 * Maps layout resource ids to generated binding classes for Android data binding. A static table
 * turns each of three layout ids into a local number from 1 to 3. getDataBinder looks that number
 * up, requires the root view to carry a tag, checks the tag against the layout's expected string
 * and constructs the matching binding. Layouts outside the table yield null, and
 * collectDependencies names the library's base-adapter mapper as its one dependency.
 */
package com.solrevia.outthedoor;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrevia.outthedoor.databinding.FragmentDetailBindingImpl;
import com.solrevia.outthedoor.databinding.FragmentMainBindingImpl;
import com.solrevia.outthedoor.databinding.FragmentWeatherBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Absent keys read back as 0 from a SparseIntArray, so local numbers start at 1 and any value
     * above 0 means the layout is known.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        layoutIds.put(R.layout.fragment_main, 1);
        layoutIds.put(R.layout.fragment_main_bottom, 2);
        layoutIds.put(R.layout.fragment_main_top, 3);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // For example, a layout id that was never put in the table reads as 0, skips the tag check
        // and returns null below.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/fragment_main_0".equals(tag)) {
                        return new FragmentMainBindingImpl(bindingComponent, view);
                    }
                    // A known layout with a different tag throws here rather than falling through
                    // to null.
                    throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/fragment_main_bottom_0".equals(tag)) {
                        return new FragmentDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_main_bottom is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/fragment_main_top_0".equals(tag)) {
                        return new FragmentWeatherBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_main_top is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Checked before indexing, so views[0] below always exists.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // With no cases here, a known layout whose first view is tagged still ends at null.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }
}
