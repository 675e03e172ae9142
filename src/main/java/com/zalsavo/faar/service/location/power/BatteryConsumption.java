package com.zalsavo.faar.service.location.power;

/**
 * How much battery location monitoring may use.
 */
public enum BatteryConsumption {
	HIGH_BATTERY_CONSUMPTION, LOW_BATTERY_CONSUMPTION, ULTRA_LOW_BATTERY_CONSUMPTION
}
