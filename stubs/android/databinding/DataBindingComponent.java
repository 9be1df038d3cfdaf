/* Stand-in for the data-binding runtime's DataBindingComponent: a type only. */
package android.databinding;

public interface DataBindingComponent {
}
