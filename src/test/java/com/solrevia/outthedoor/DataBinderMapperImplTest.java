/*
 * Checks the generated DataBinderMapperImpl under Robolectric: inflating the main layout must come
 * back as the main binding with both includes bound, a layout id and tag must pick the matching
 * binding class, a wrong or missing tag must throw, and the view-array form must bind nothing.
 * Each test inflates fresh views from the application's inflater.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.solrevia.outthedoor.databinding.FragmentDetailBindingImpl;
import com.solrevia.outthedoor.databinding.FragmentMainBinding;
import com.solrevia.outthedoor.databinding.FragmentMainBindingImpl;
import com.solrevia.outthedoor.databinding.FragmentWeatherBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
    private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    @Test
    public void inflatingTheTodayLayoutBindsItAndItsIncludesThroughTheMapper() {
        FragmentMainBinding binding = FragmentMainBinding.inflate(inflater);

        assertTrue(binding instanceof FragmentMainBindingImpl);
        // The refresh layout is the main layout's root view, so getRoot and the looked-up field
        // must be the same object.
        assertSame(binding.getRoot(), binding.swipeRefresh);
        assertEquals(R.id.text_place, binding.viewMainTop.textPlace.getId());
        assertEquals(R.id.bar_chart, binding.viewMainBottom.barChart.getId());
        // The top binding wraps the very include view found in the main tree, not a copy.
        assertSame(binding.viewMainTop.getRoot(), binding.getRoot().findViewById(R.id.view_main_top));
    }

    @Test
    public void layoutIdAndTagPickTheBinding() {
        View top = inflater.inflate(R.layout.fragment_main_top, null);
        View bottom = inflater.inflate(R.layout.fragment_main_bottom, null);

        assertTrue(mapper.getDataBinder(null, top, R.layout.fragment_main_top) instanceof FragmentWeatherBindingImpl);
        assertTrue(mapper.getDataBinder(null, bottom, R.layout.fragment_main_bottom) instanceof FragmentDetailBindingImpl);
        // A layout the mapper does not handle yields null instead of a binding or an exception.
        assertNull("a layout this mapper doesn't know", mapper.getDataBinder(null, top, R.layout.item_wind));
    }

    @Test
    public void aMissingOrWrongTagThrows() {
        View top = inflater.inflate(R.layout.fragment_main_top, null);

        // A tag naming the other layout makes the mapper reject the top layout with
        // IllegalArgumentException.
        top.setTag("layout/fragment_main_bottom_0");
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, top, R.layout.fragment_main_top));
        top.setTag(null);
        // With the tag cleared, both the single-view form and the array form throw, whatever
        // RuntimeException subclass is used.
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, top, R.layout.fragment_main_top));
        assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, new View[]{top}, R.layout.fragment_main_top));
    }

    @Test
    public void theArrayFormBindsNothing() {
        View top = inflater.inflate(R.layout.fragment_main_top, null);

        // The array form returns null for a null array, an empty one, and one holding a view that
        // still has its tag.
        assertNull(mapper.getDataBinder(null, (View[]) null, R.layout.fragment_main_top));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.fragment_main_top));
        assertNull(mapper.getDataBinder(null, new View[]{top}, R.layout.fragment_main_top));
    }
}
