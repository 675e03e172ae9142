package com.dorrizo.usercontext.listeners;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.PrivatePlace;
import com.zalsavo.faar.service.util.WeakReferenceCollection;

/**
 * This class notifies the registered {@link PlaceChangeSink}s of a changed {@link PrivatePlace} or a deleted place id.
 * 
 */
public class PrivatePlaceDispatcher extends WeakReferenceCollection<PlaceChangeSink>
{

   private static final Logger logger = AppUtils.newLogger(PrivatePlaceDispatcher.class.getName());

   public final void dispatchPrivatePlace(PrivatePlace place)
   {
      // Each listener gets its own try block, so one failing listener does not stop delivery to
      // the rest. The place is passed on as given, null included.
      for (PlaceChangeSink listener : this)
      {
         try
         {
            listener.dispatchPlaceChanged(place);
         }
         catch (Exception exception)
         {
            logger.warn("Listener failed", exception);
         }
      }
   }
   
   public final void dispatchPlaceDeleted(Long placeId)
   {
      for (PlaceChangeSink listener : this)
      {
         try
         {
            // Listeners are isolated here in the same way as for places. The id is a boxed Long
            // and may reach listeners as null.
            listener.dispatchPlaceDeleted(placeId);
         }
         catch (Exception exception)
         {
            logger.warn("Listener failed", exception);
         }
      }
   }

}
