package androidx.databinding;

/**
 * Written as the data binding compiler generates it for an app without binding adapters of its
 * own: DataBinderMapper's signatures name it.
 */
public interface DataBindingComponent {
}
