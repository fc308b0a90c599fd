package com.solrevia.outthedoor.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

public class LifecycleFragment extends Fragment implements LifecycleAware {


    @Override
    public boolean isCreated() {
        // True in CREATED, STARTED and RESUMED; false before creation and once destroyed.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED);
    }
}
