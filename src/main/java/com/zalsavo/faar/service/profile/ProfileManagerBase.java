package com.zalsavo.faar.service.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrirel.profile.CustomAttributes;
import com.fenrirel.profile.Profile;
import com.zalsavo.faar.service.profiling.ProfileMapper;
import com.zalsavo.gojira.profile.ProfileManager;

import org.json.JSONException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * On each refresh while profiling is on (the profile job's, or a forced one), runs the rule engine off the
 * caller's thread, hands the profile on (subclasses) and keeps the last one with the app's custom attributes.
 */
public abstract class ProfileManagerBase implements ProfileUploadService {
	private static final String PROFILE = "profile";
	private static final String CUSTOM_ATTRIBUTES = "customAttributes";

	protected final ProfileMapper mapper;
	private final ProfileManager engine;
	private final SharedPreferences store;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final List<ProfileListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean running;

	protected ProfileManagerBase(ProfileMapper mapper, ProfileManager engine) {
		this.mapper = mapper;
		this.engine = engine;
		this.store = engine.getContext().getSharedPreferences("ProfileStore", Context.MODE_PRIVATE);
	}

	/** Hands the profile on; true when it has gone where it belongs. */
	protected abstract boolean handOn(Profile profile);

	@Override
	public final void start() {
		running = true;
	}

	@Override
	public final void stop() {
		running = false;
	}

	@Override
	public final boolean isRunning() {
		return running;
	}

	@Override
	public final void refresh() {
		if (running)
			worker.execute(engine::updateProfile);
	}

	@Override
	public final void addListener(ProfileListener listener) {
		listeners.add(listener);
	}

	/** Called by the engine with each profile it builds. */
	public final void publish(Profile profile) {
		profile.setCustomAttributes(loadCustomAttributes());
		if (!handOn(profile))
			return;
		store.edit().putString(PROFILE, mapper.toJson(profile)).commit();
		for (ProfileListener listener : listeners)
			listener.onProfileUpdated(profile);
	}

	@Override
	public final Profile loadProfile() {
		try {
			String json = store.getString(PROFILE, null);
			return json == null ? null : mapper.toProfile(json);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public final void storeCustomAttributes(CustomAttributes attributes) {
		if (attributes == null)
			store.edit().remove(CUSTOM_ATTRIBUTES).commit();
		else
			store.edit().putString(CUSTOM_ATTRIBUTES, mapper.toJson(attributes)).commit();
	}

	@Override
	public final CustomAttributes loadCustomAttributes() {
		try {
			String json = store.getString(CUSTOM_ATTRIBUTES, null);
			return json == null ? null : mapper.toCustomAttributes(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
