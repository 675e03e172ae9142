/*
 * SQL column lists for the engine's tables. DBUtil.create and recreate append each list after the
 * table name, so every constant must stay one parenthesised definition. The Wi-Fi and Bluetooth
 * scan and connection tables share one layout and point to their info table through infoRow.
 */
package com.qualcomm.denali.contextEngineService;

/** Column lists of the Denali tables, for DBUtil.create/recreate. */
public final class DenaliContextEngineConstants {
    private DenaliContextEngineConstants() {
    }

    /**
     * When an insert leaves timestamp out, the column takes -1.
     */
    public static final String DataLoggerInfoTableSchema =
            "(component_name TEXT, version TEXT, timestamp INTEGER DEFAULT -1)";
    /**
     * Duration rows refer to cluster rows by clusterId. Each end of a stay carries a time, an
     * offset and a TOW column.
     */
    public static final String VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA =
            "(clusterId INTEGER, startTime INTEGER, startTimeOffset INTEGER, startTimeTOW INTEGER,"
            + " endTime INTEGER, endTimeOffset INTEGER, endTimeTOW INTEGER)";
    /**
     * left and right are quoted because both are SQLite keywords and would break the CREATE
     * statement unquoted.
     */
    public static final String VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA =
            "(clusterId INTEGER, lat REAL, long REAL, N INTEGER, top REAL, \"left\" REAL, bottom REAL,"
            + " \"right\" REAL, chargeTime INTEGER)";
    public static final String WifiInfoTableSchema = "(bssid TEXT, ssid TEXT)";
    public static final String WifiScanTableSchema =
            "(infoRow INTEGER, scanTimestamp INTEGER, scanLevel INTEGER, scanTimestampTow INTEGER)";
    public static final String WifiConnectionTableSchema =
            "(infoRow INTEGER, connectionStart INTEGER, connectionEnd INTEGER,"
            + " connectionStartTow INTEGER, connectionEndTow INTEGER)";
    public static final String BluetoothInfoTableSchema = "(address TEXT, name TEXT)";
    /**
     * Shares the Wi-Fi layout, so any change to WifiScanTableSchema changes this table too.
     */
    public static final String BluetoothScanTableSchema = WifiScanTableSchema;
    public static final String BluetoothConnectionTableSchema = WifiConnectionTableSchema;
    public static final String ChargingStateTableSchema = "(state INTEGER, timestamp INTEGER)";
    public static final String ContactsInteractionTableSchema =
            "(contactId INTEGER, lookupKey TEXT, number TEXT, timestamp INTEGER, normalizedTime INTEGER,"
            + " length INTEGER, type INTEGER)";
}
