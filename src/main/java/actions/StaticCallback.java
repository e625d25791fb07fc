/*
 * Supplies a domain setting on demand: id 15 yields the configured host list, and any other id
 * yields the fallback URL, read fresh on each call.
 */
package actions;

import app.config.DomainConfig;

import kotlin.jvm.functions.Function0;

public final class StaticCallback implements Function0 {
   public final int id;

   public StaticCallback(int id) {
      this.id = id;
   }

   @Override
   public final Object invoke() {
      return this.id == 15 ? DomainConfig.HOSTS : DomainConfig.getFALLBACK_URL();
   }
}
