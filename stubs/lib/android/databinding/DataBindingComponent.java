/*
 * Stand-in for the data-binding runtime's android.databinding.DataBindingComponent (the runtime is
 * not served; only its annotations are). It is only handed through to the bindings.
 */
package android.databinding;

public interface DataBindingComponent {
}
