/*
 * Gives each owner one main-thread scope, created on first request. The map is synchronized and
 * weakly keyed, so it never keeps an owner alive.
 */
package scopes;

import java.util.Map;
import java.util.WeakHashMap;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class ModelScopes {
   private static final Map<Object, CoroutineScope> SCOPES = new WeakHashMap<>();

   public static synchronized CoroutineScope of(Object owner) {
      return SCOPES.computeIfAbsent(owner, key -> CoroutineScopeKt.MainScope());
   }
}
