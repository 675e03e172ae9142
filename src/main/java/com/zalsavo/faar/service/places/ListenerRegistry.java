/*
 * Keeps the user's private places in step with the backend and caches them in memory for lookups
 * by id. Each public method wraps one blocking RestApi call in a Call, which resolves the endpoint
 * URL on the worker thread and then updates the cache and notifies the dispatcher. The cache and
 * the dispatcher are only touched after the REST call has returned without throwing, so a failed
 * request leaves both as they were.
 */
package com.zalsavo.faar.service.places;

import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.faar.service.ServiceCallback;
import com.zalsavo.faar.service.rest.AsyncRestCall;
import com.zalsavo.faar.service.rest.privateapi.RestApi;
import com.dorrizo.usercontext.protocol.PlaceEvent;
import com.dorrizo.usercontext.listeners.PrivatePlaceDispatcher;

import org.springframework.http.HttpHeaders;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's private places on the backend ("users/{id}/places") and place events ("users/{id}/placeevents"), with a copy of the places seen
 * for lookups by id. Each change made here is passed to the private place dispatcher.
 */
public class ListenerRegistry {

    private final RestApi restApi;
    private final EndpointUrls endpoints;
    private final PrivatePlaceDispatcher dispatcher;
    /**
     * Filled by the worker threads of the calls and read by getPlace on the caller's thread, so it
     * is a concurrent map; being a ConcurrentHashMap, it throws NullPointerException on a null id
     * in put, get or remove.
     */
    private final Map<Long, PrivatePlace> places = new ConcurrentHashMap<Long, PrivatePlace>();

    public ListenerRegistry(RestApi restApi, EndpointUrls endpoints, PrivatePlaceDispatcher dispatcher) {
        this.restApi = restApi;
        this.endpoints = endpoints;
        this.dispatcher = dispatcher;
    }

    /**
     * Reads only the cache: it gives null until getPlaces, createPlace or updatePlace has seen the
     * place, and after deletePlace.
     */
    public PrivatePlace getPlace(Long id) {
        return places.get(id);
    }

    /**
     * The fetched list replaces the whole cache, so a place the backend no longer returns also
     * drops out of the cache.
     */
    public void getPlaces(ServiceCallback<List<PrivatePlace>> callback) {
        new Call<List<PrivatePlace>>() {
            @Override
            List<PrivatePlace> call(String url) {
                List<PrivatePlace> all = Arrays.asList(restApi.get(url, PrivatePlace[].class));
                places.clear();
                for (PrivatePlace place : all) places.put(place.getId(), place);
                return all;
            }
        }.run(callback);
    }

    /**
     * Goes to the "placeevents" resource instead of "places"; the events are handed to the
     * callback without being cached or dispatched.
     */
    public void getPlaceEvents(ServiceCallback<List<PlaceEvent>> callback) {
        new Call<List<PlaceEvent>>() {
            @Override
            List<PlaceEvent> call(String url) {
                return Arrays.asList(restApi.get(url, PlaceEvent[].class));
            }
        }.run("placeevents", callback);
    }

    /**
     * Caches and dispatches the object the POST returns, not the one passed in.
     */
    public void createPlace(final PrivatePlace place, ServiceCallback<PrivatePlace> callback) {
        new Call<PrivatePlace>() {
            @Override
            PrivatePlace call(String url) {
                return changed(restApi.post(url, place, PrivatePlace.class));
            }
        }.run(callback);
    }

    /**
     * PUT gives no answer body, so the place as sent is what gets cached, dispatched and handed
     * back.
     */
    public void updatePlace(final PrivatePlace place, ServiceCallback<PrivatePlace> callback) {
        new Call<PrivatePlace>() {
            @Override
            PrivatePlace call(String url) {
                restApi.put(url + "/" + place.getId(), place);
                return changed(place);
            }
        }.run(callback);
    }

    /**
     * The id is removed from the cache and the deletion is dispatched only after the DELETE has
     * returned.
     */
    public void deletePlace(final Long id, ServiceCallback<Void> callback) {
        new Call<Void>() {
            @Override
            Void call(String url) {
                restApi.delete(url + "/" + id);
                places.remove(id);
                dispatcher.dispatchPlaceDeleted(id);
                return null;
            }
        }.run(callback);
    }

    /**
     * Shared by create and update: the cache is written before the dispatcher is told, so a
     * listener looking the place up by id finds the new one.
     */
    private PrivatePlace changed(PrivatePlace place) {
        places.put(place.getId(), place);
        dispatcher.dispatchPrivatePlace(place);
        return place;
    }

    /** One request on its own thread; the URL of the places is resolved there, so a missing user reaches the callback. */
    private abstract class Call<T> extends AsyncRestCall<T> {
        /**
         * Receives the resolved resource URL and does the blocking work on the background thread.
         */
        abstract T call(String url);

        final void run(ServiceCallback<T> callback) {
            run("places", callback);
        }

        /**
         * The resource name travels through executeAsync's first argument and comes back as
         * doRequest's first parameter.
         */
        final void run(String resource, ServiceCallback<T> callback) {
            executeAsync(resource, null, null, callback);
        }

        /**
         * The headers, entity and type given by AsyncRestCall are ignored; each Call carries its
         * own data in its closure.
         */
        @Override
        protected final T doRequest(String resource, HttpHeaders headers, Object entity, Class<T> type) {
            return call(endpoints.getUrl(resource));
        }
    }
}
