package androidx.databinding;

/**
 * Written by hand in place of the class that the data-binding compiler generates for an app: the
 * component that binding adapters could ask for. This app's bindings use only static adapters, so
 * it has no members.
 */
public interface DataBindingComponent {
}
