// Stand-in for Firebase Messaging: a token issued once per install; a test may set failuresToGive.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public final class FirebaseMessaging {
   private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
   public static int failuresToGive;

   public static FirebaseMessaging getInstance() {
      return INSTANCE;
   }

   public Task<String> getToken() {
      // Each call fails and counts failuresToGive down while it is positive; Firebase Messaging
      // has no such switch.
      if (failuresToGive > 0) {
         failuresToGive--;
         return new Task<>(null, new IOException("SERVICE_NOT_AVAILABLE"));
      }
      SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("fcm_stand_in", 0);
      String token = prefs.getString("token", null);
      if (token == null) {
         token = "fcm-" + UUID.randomUUID();
         prefs.edit().putString("token", token).apply();
      }
      return new Task<>(token, null);
   }
}
