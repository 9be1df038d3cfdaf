/* Stand-in for the data-binding runtime's ObservableInt: a type only. */
package android.databinding;

/**
 * This class is empty here, unlike the library class, which has get and set.
 */
public class ObservableInt {
}
