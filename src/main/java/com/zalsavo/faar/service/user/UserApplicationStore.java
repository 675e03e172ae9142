package com.zalsavo.faar.service.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsavo.faar.json.JsonMapper;
import com.zalsavo.faar.json.ProtocolMapperFactory;
import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.ServiceCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's registered applications, kept in preferences as JSON.
 */
public class UserApplicationStore {
    private static final String APPLICATIONS = "APPLICATIONS";

    private final SharedPreferences prefs;
    private final JsonMapper mapper = ProtocolMapperFactory.create();

    public UserApplicationStore(Context context) {
        prefs = context.getSharedPreferences("com.zalsavo.faar.applications", Context.MODE_PRIVATE);
    }

    public final synchronized List<UserApplication> getApplications() {
        String json = prefs.getString(APPLICATIONS, null);
        try {
            if (json != null) {
                return new ArrayList<UserApplication>(Arrays.asList(mapper.readValue(UserApplication[].class, json)));
            }
        } catch (Exception e) {
            // an unreadable store counts as empty
        }
        return new ArrayList<UserApplication>();
    }

    private void write(List<UserApplication> applications) {
        try {
            prefs.edit().putString(APPLICATIONS, mapper.writeValueAsString(applications)).commit();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final synchronized void add(UserApplication application) {
        List<UserApplication> applications = getApplications();
        applications.add(application);
        write(applications);
    }

    /**
     * Replaces the stored application with the same id, or adds it.
     */
    public final synchronized void save(UserApplication application) {
        List<UserApplication> applications = getApplications();
        for (int i = 0; i < applications.size(); i++) {
            Long id = applications.get(i).getApplicationId();
            if (id != null && id.equals(application.getApplicationId())) {
                applications.set(i, application);
                write(applications);
                return;
            }
        }
        applications.add(application);
        write(applications);
    }

    public final synchronized void clear() {
        prefs.edit().remove(APPLICATIONS).commit();
    }

    public final void clearApplications(ServiceCallback<Void> callback) {
        clear();
        callback.success(null);
    }
}
