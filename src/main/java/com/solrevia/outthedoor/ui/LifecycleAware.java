package com.solrevia.outthedoor.ui;

public interface LifecycleAware {

    /**
     * True while the implementer is at least in the created state.
     */
    boolean isCreated();
}
