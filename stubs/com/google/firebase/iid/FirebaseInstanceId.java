// A plain stand-in for Firebase's instance id, whose tokens come only from Google's servers: the
// token is a random id made once on this device and kept in the app's preferences. Like the real
// one, the first call has no token yet; it makes one and starts the app's
// FirebaseInstanceIdService, which then has onTokenRefresh called.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        Context context = Utility.context.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            preferences.edit().putString("token", UUID.randomUUID().toString()).commit();
            context.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                    .setPackage(context.getPackageName()));
        }
        return token;
    }
}
