/*
 * Keeps place-monitoring filters in a weak-reference collection and decides whether a place is
 * monitored. Only organization places are checked: any other place is monitored. An organization
 * place is converted once, before the first filter, and is monitored only if no filter rejects it.
 * A filter that throws is logged and skipped, counting as acceptance.
 */
package com.dorrizo.usercontext.internal.place;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.protocol.Place;
import com.zalsavo.faar.service.util.WeakReferenceCollection;
import com.dorrizo.usercontext.ContextPlaceMonitoringFilter;
import com.dorrizo.usercontext.internal.converters.OrganizationPlaceConverter;

public class PlaceMonitoringFilters extends WeakReferenceCollection<ContextPlaceMonitoringFilter> {

	private static Logger log = AppUtils.newLogger(PlaceMonitoringFilters.class.getName());

	private final OrganizationPlaceConverter converter;

	public PlaceMonitoringFilters(OrganizationPlaceConverter converter) {
		this.converter = converter;
	}

	public final void addFilter(ContextPlaceMonitoringFilter filter) {
		add(filter);
	}

	public final void removeFilter(ContextPlaceMonitoringFilter filter) {
		remove(filter);
	}

	public final boolean isMonitored(Place place) {
		if (place instanceof OrganizationPlace ) {
			OrganizationPlace candidate = (OrganizationPlace) place;

			com.dorrizo.usercontext.protocol.Place converted = null;

			for (ContextPlaceMonitoringFilter filter : this) {
				// Lazy conversion: with no filters the converter is never called.
				if (converted == null) converted = converter.toPlace(candidate);

				// Without this catch one failing filter would abort the whole check.
				try {
					if (!filter.shouldMonitor(converted))
						return false;
				} catch (Exception e) {
					log.warn("Place monitoring filter failed", e);
				}
			}
		}

		return true;
	}


}
