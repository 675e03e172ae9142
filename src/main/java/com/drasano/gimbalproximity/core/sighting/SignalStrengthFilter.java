/*
 * Smooths each transmitter's rssi when a supported signal-strength option is set. It keeps a
 * SignalSmoother whose construction level is derived from the same option. filterRssi decides on
 * each call whether to smooth, while setOptions rebuilds the smoother only when the derived level
 * changes, so sample history survives option updates that leave the level unchanged.
 */
package com.drasano.gimbalproximity.core.sighting;

import com.ralrelix.logging.TraceLogger;
import com.ralrelix.proximity.ProximityOptions;
import com.fenrirel.util.AppUtils;

import java.util.Map;

public class SignalStrengthFilter implements SignalPolicy 
{

	private static TraceLogger LOG = AppUtils.newTraceLogger(SignalStrengthFilter.class.getSimpleName());
	private SignalSmoother smoother;
	private ProximityOptions options;

	public SignalStrengthFilter()
	{
		super();
		this.smoother = new SignalSmoother(this.resolveStrengthLevel());
	}

	@Override
	public final void setOptions(ProximityOptions options)
	{
		int originalLevel = this.resolveStrengthLevel();
		this.options = options;
		int currentLevel = this.resolveStrengthLevel();
		// Replacing the smoother discards the per-transmitter samples, so it happens only on a
		// real level change.
		if (currentLevel != originalLevel)
		{
			this.smoother = new SignalSmoother(this.resolveStrengthLevel());
		}
	}

	@Override
	final public int filterRssi(int rssi, String transmitterId)
	{
		int attenuation;
		if (!this.hasNoOptions())
		{
			// A missing option, or no options at all, counts as 10. Values 0, 2, 5 and 10 are
			// smoothed, and any other value returns the rssi untouched.
			Integer strengthOption = this.options.getOptions().get("sighting-options-signal-strength-key");
			attenuation = strengthOption == null ? 10 : strengthOption;
		}
		else
		{
			attenuation = 10;
		}
		int ret;
		switch (attenuation)
		{
			case 0:
			case 2:
			case 5:
			case 10:
				this.smoother.addSample(transmitterId, rssi);
				ret = this.smoother.average(transmitterId);
				break;
			default:
				ret = rssi;
				break;
		}
		return ret;
	}

	/**
	 * Example: option 0 builds the smoother with 1; 2, 5 and 10 pass through; 7 falls back to 10,
	 * even though filterRssi then skips smoothing for 7.
	 */
	private int resolveStrengthLevel()
	{
		int ret;
		if (this.hasNoOptions())
		{
			ret = 10;
		}
		else
		{
			Map<String, Integer> originaloptions = this.options.getOptions();
			if (originaloptions.containsKey("sighting-options-signal-strength-key"))
			{
				int strengthLevel = originaloptions.get("sighting-options-signal-strength-key");
				switch (strengthLevel)
				{
					case 0:
					{
						strengthLevel = 1;
						break;
					}
					case 2:
					case 5:
					case 10:
					{
						break;
					}
					
					default:
					{
						strengthLevel = 10;
					}
				}

				ret = strengthLevel;
			}
			else
			{
				ret = 10;
			}
		}

		return ret;
	}

	private boolean hasNoOptions()
	{
		// A null options object, a null map or an empty map all mean the defaults apply.
		return this.options == null || this.options.getOptions() == null || this.options.getOptions().isEmpty();
	}

}
