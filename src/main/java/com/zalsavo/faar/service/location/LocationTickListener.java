package com.zalsavo.faar.service.location;

/**
 * The location monitor's thread body and controls: wake it, and shape its interval.
 */
public interface LocationTickListener extends Runnable {
	void requestRefresh();

	void onConfigChanged();

	void limitInterval(long millis);

	void scaleInterval(double factor);

	void setInterval(long millis);
}
