/*
 * Declares an empty class in this package with no fields or methods.
 */
package dalvenor.kamap.spolecznosciowe;

public class RouteShareDialogFragment {

}
