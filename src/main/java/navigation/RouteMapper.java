/*
 * Empty route mapper type, created and passed in by MainActivity.
 */
package navigation;

public final class RouteMapper {
}
