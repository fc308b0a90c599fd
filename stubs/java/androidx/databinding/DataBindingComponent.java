// Stand-in for the androidx data-binding runtime, which no package registry serves: only what this app calls.
package androidx.databinding;

public interface DataBindingComponent {
}
