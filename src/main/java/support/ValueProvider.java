/*
 * Single-method interface exposing a debug upload interval as an untyped value.
 */
package support;

public interface ValueProvider {
   Object getDebugUploadInterval();
}
