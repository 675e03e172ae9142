package com.ralrelix.scanning;

/** A scanner that can switch between foreground (fast) and background (balanced) scanning. */
public interface ScanModeSwitch {
    void useForegroundScanning();

    void useBackgroundScanning();
}
