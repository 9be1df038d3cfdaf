/* Stand-in for the data-binding runtime's ObservableBoolean: a type only. */
package android.databinding;

/**
 * This class is empty here, unlike the library class, which has get and set.
 */
public class ObservableBoolean {
}
