package com.dorrizo.usercontext.listeners;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.location.geofence.GeofenceControl;
import com.zalsavo.faar.service.util.WeakReferenceCollection;
import com.dorrizo.usercontext.protocol.PlaceEvent;

/**
 * This class notifies the registered {@link PlaceEventSink}s of a {@link PlaceEvent}.
 * 
 */
public class PlaceEventDispatcher extends WeakReferenceCollection<PlaceEventSink>
{
   
   private GeofenceControl locationMonitor;
   private static final Logger logger = AppUtils.newLogger(PlaceEventDispatcher.class.getName());
   
   /**
    * Passes the event on to every registered listener, but only while the location monitor is enabled.
    * 
    * @param event The {@link PlaceEvent} to pass on.
    */
   
   public final void dispatchPlaceEvent(PlaceEvent event)
   {
      // setLocationMonitor must have been called first, because the monitor is dereferenced with
      // no null check. While it is disabled the event is dropped, not held for later.
      if (locationMonitor.isGeofencingEnabled())
      {
         for (PlaceEventSink listener : this)
         {
            try
            {
               listener.dispatchPlaceEvent(event);
            }
            catch (Exception exception)
            {
               // A listener that throws is logged and skipped, so the remaining listeners still
               // receive the event.
               logger.warn("Listener failed: {}", listener, exception);
            }
         }
      }
   }

   public final void setLocationMonitor(GeofenceControl monitor)
   {
      this.locationMonitor = monitor;
   }
}
