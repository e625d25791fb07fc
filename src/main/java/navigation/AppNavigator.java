/*
 * Empty navigator type, passed to the web screen and held by clients.
 */
package navigation;

public final class AppNavigator {
}
