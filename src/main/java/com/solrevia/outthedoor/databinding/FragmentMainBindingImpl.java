/*
 * Concrete main-page binding that adds nothing; the mapper returns it, as the test's instanceof
 * check expects.
 */
package com.solrevia.outthedoor.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentMainBindingImpl extends FragmentMainBinding {

    public FragmentMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
