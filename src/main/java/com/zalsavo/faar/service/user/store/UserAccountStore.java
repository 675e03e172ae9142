package com.zalsavo.faar.service.user.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.User;

/**
 * Keeps the registered user, with its credentials, in preferences.
 */
public class UserAccountStore {
    private static final String USER = "USER";

    private final SharedPreferences prefs;
    private final JsonMapper mapper = ProtocolMapperFactory.create();

    public UserAccountStore(Context context) {
        prefs = context.getSharedPreferences("com.zalsavo.faar.user", Context.MODE_PRIVATE);
    }

    public final synchronized User getUser() {
        String json = prefs.getString(USER, null);
        try {
            return json == null ? null : mapper.readValue(User.class, json);
        } catch (Exception e) {
            return null;
        }
    }

    public final synchronized void save(User user) {
        try {
            prefs.edit().putString(USER, mapper.writeValueAsString(user)).commit();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final synchronized void clear() {
        prefs.edit().remove(USER).commit();
    }
}
