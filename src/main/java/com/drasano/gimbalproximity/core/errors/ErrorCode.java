package com.drasano.gimbalproximity.core.errors;

/** Internal failures of the proximity engine. */
public enum ErrorCode {
    PROXIMITY_INTERNAL_BLE_ADV_INVALID,
    PROXIMITY_INTERNAL_BLE_ADV_NON_QC,
    PROXIMITY_INTERNAL_JSON_PARSE_ERROR,
    PROXIMITY_INTERNAL_JSONIFY_ERROR
}
