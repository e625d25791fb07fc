/*
 * Page load states: initial, loading, loaded, and two error kinds.
 */
package app.viewmodel;

public enum PageStatus {
   INITIAL,
   LOADING,
   LOADED,
   NETWORK_ERROR,
   LOAD_ERROR
}
