/*
 * Keeps a sliding window of the latest signal samples for each address and returns their integer
 * mean. addSample creates an address's window on first use, and average only reads it.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.logging.TraceLogger;
import com.fenrirel.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignalSmoother {

	private static final TraceLogger log = AppUtils.newTraceLogger(SignalSmoother.class
			.getSimpleName());

	private Map<String, List<Integer>> samples;
	
	private int windowSize;
	
	public SignalSmoother(int windowSize) {
		this.windowSize = windowSize;
		samples = new HashMap<String, List<Integer>>();
	}
	
	public final void addSample(String address, int sample) {
		List<Integer> list;
		if (samples.containsKey(address)) {
			list = samples.get(address);
		} else {
			list = new ArrayList<Integer>();
			samples.put(address, list);
			
			}
		// readings above -25 are replaced by the previous sample when there is one
		if (sample > -25) {
			// The first sample for an address is kept even above -25, since there is nothing yet
			// to replace it with.
			if (!list.isEmpty()) {
				
				Integer previousSample = list.get(list.size() - 1);
				sample = previousSample;
				
			}
		}
		list.add(sample);
		// Drops the oldest sample once the window is over size: with windowSize 3, after -60, -62,
		// -64, -66 the list holds -62, -64, -66.
		if (list.size() > windowSize) {
			list.remove(0);
		}
	}
	
	public final int average(String address) {
		int result = 0;
		
		if (address != null && samples.get(address) != null) {
			List<Integer> list = samples.get(address);
			if (list != null && !list.isEmpty()) {
				int sum = 0;
				for (int item : list) {
					sum += item;
				}
				// Integer division truncates toward zero, so -60 and -61 give -121 / 2 = -60. A
				// null or unknown address gives 0.
				result = sum / list.size();
			}
		}
		
		return result;

	}
}
