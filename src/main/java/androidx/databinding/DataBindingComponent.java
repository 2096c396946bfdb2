package androidx.databinding;

/**
 * Data-binding code generated for the app: no binding adapter takes a component, so the
 * interface has no members.
 */
public interface DataBindingComponent {
}
