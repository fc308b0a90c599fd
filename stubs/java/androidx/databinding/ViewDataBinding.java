// Stand-in for the androidx data-binding runtime, which no package registry serves: only what this app calls.
package androidx.databinding;

import android.view.View;

/**
 * Base of the bindings: holds the root view of the bound layout.
 */
public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
