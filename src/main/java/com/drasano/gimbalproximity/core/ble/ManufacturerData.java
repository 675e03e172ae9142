/*
 * Holds the three pieces that Advertisement cuts from a manufacturer block: the two-byte id, the
 * remaining data, and extraData covering the whole block. The setters store the arrays as given,
 * and toString prints only id and data.
 */
package com.drasano.gimbalproximity.core.ble;

/**
 * ManufacturerData
 * Manufacturer specific data of an advertisement
 */
public final class ManufacturerData {
    private byte[] data;
    private byte[] extraData;
    private byte[] id;

    public final void setId(byte[] id) {
        this.id = id;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getExtraData() {
        return extraData;
    }

    public final void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    @Override public final String toString() {
        return String.format("ManufacturerSpecificData: [id:%s], [data:%s]", com.fenrirel.util.AppUtils.toHexString(id), com.fenrirel.util.AppUtils.toHexString(data));
    }
}
