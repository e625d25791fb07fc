// Stand-in for the attribution SDK: its id, made once per install.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AppsFlyerLib {
   private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

   public static AppsFlyerLib getInstance() {
      return INSTANCE;
   }

   public String getAppsFlyerUID(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("attribution_stand_in", Context.MODE_PRIVATE);
      String uid = prefs.getString("uid", null);
      if (uid == null) {
         uid = UUID.randomUUID().toString();
         prefs.edit().putString("uid", uid).apply();
      }
      return uid;
   }
}
