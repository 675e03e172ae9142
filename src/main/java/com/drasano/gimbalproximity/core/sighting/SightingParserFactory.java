/*
 * Picks a parser for one advertisement by its service ID and returns that parser's sighting. The
 * service ID bytes become a hex string, which is reduced with ServiceUuids.strip. The result is
 * compared case-insensitively with the beacon, transmitter and URL transmitter types from
 * ServiceTypes, each passed through AppUtils.removeFormatting, and anything else goes to
 * FallbackParser. One shared instance is handed out by getInstance.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;
import com.drasano.gimbalproximity.core.ble.Advertisement;
import com.drasano.gimbalproximity.core.ble.ServiceTypes;
import com.drasano.gimbalproximity.core.ble.ServiceUuids;
import com.drasano.gimbalproximity.core.sighting.parser.BeaconParser;
import com.drasano.gimbalproximity.core.sighting.parser.FallbackParser;
import com.drasano.gimbalproximity.core.sighting.parser.TransmitterParser;
import com.drasano.gimbalproximity.core.sighting.parser.UrlParser;

public class SightingParserFactory implements SightingFactory {
	
	private static final TraceLogger log = AppUtils.newTraceLogger(SightingParserFactory.class.getSimpleName());

	private static SightingParserFactory instance = null;

	private SightingParserFactory() {

	}

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized SightingParserFactory getInstance() {
		if (instance == null) {
			instance = new SightingParserFactory();
		}

		return instance;
	}

	@Override
	public final Sighting parse(Advertisement advertisement, int rssi) {
		
		byte[] serviceIdBytes = advertisement.getServiceId();
		String serviceHexString = AppUtils.toHexString(serviceIdBytes);
		String typeIdentifier = ServiceUuids
				.strip(serviceHexString);

		
		SightingFactory parser;
		
		if (typeIdentifier.equalsIgnoreCase(AppUtils.removeFormatting(ServiceTypes.BEACON))) {

			parser = new BeaconParser();
			
		} else if (typeIdentifier.equalsIgnoreCase(AppUtils.removeFormatting(ServiceTypes.TRANSMITTER))) {

			parser = new TransmitterParser();
			
		} else if (typeIdentifier.equalsIgnoreCase(AppUtils.removeFormatting(ServiceTypes.URL_TRANSMITTER))) {

			parser = new UrlParser();
		
		} else {

			parser = new FallbackParser();

		}


		// A fresh parser is created on each call and used once, so no parser state carries over
		// between advertisements.
		return parser.parse(advertisement, rssi);
		
	}
	
}
