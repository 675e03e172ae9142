package com.qualcomm.denali.cxsinterface;

/** Query arguments that mean "no filter". */
public final class DenaliContextEngineServiceConstants {
    private DenaliContextEngineServiceConstants() {
    }

    /** Any place: a location no fix can have. */
    public static final DenaliLocation AnyPOI = new DenaliLocation(Double.NaN, Double.NaN);
    /** The whole week: seven one-day segments from Sunday 00:00. */
    public static final DenaliTimeWindow AnyTimeWindow = new DenaliTimeWindow(0, 0, 7, 1);
}
