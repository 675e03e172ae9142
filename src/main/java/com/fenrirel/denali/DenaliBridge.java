/*
 * Looks up query plugins on the context engine service through the connector, which may or may not
 * have a bound service at the moment of each call. Each getter builds the plugin's full class name
 * from a shared package prefix and asks the service for it. The two contacts getters fetch the
 * same contacts plugin and return one of its two query services. Nothing is cached, so every call
 * reflects the binding state at that moment.
 */
package com.fenrirel.denali;

import com.qualcomm.denali.contextEngineService.ContactsPluginImpl;
import com.qualcomm.denali.contextEngineService.DenaliContextEnginePlugin;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.cxsinterface.ContactsQueryInterface;
import com.qualcomm.denali.cxsinterface.PhoneNumbersQueryInterface;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryInterface;
import com.qualcomm.denali.cxsinterface.WIFIAccessPointsQueryInterface;
import com.zalsavo.gojira.denali.DenaliServiceConnector;

/**
 * The device locator: reaches the Denali query plugins of the bound service. Each getter returns
 * null while the service is not bound or the plugin is not running.
 */
public class DenaliBridge {
    private static final String PLUGINS = "com.qualcomm.denali.contextEngineService.";
    private final DenaliServiceConnector connector;

    public DenaliBridge(DenaliServiceConnector connector) {
        this.connector = connector;
    }

    /**
     * Returns null when the connector has no service. Otherwise it returns the plugin the service
     * gives for the prefixed name, e.g. the prefix followed by "PointsOfInterestQueryImpl".
     */
    private DenaliContextEnginePlugin plugin(String simpleName) {
        DenaliContextEngineService service = connector.getService();
        return service == null ? null : service.getPlugin(PLUGINS + simpleName);
    }

    public PointsOfInterestQueryInterface getPointsOfInterest() {
        // A null plugin casts to null. A plugin of another type under this name throws
        // ClassCastException.
        return (PointsOfInterestQueryInterface) plugin("PointsOfInterestQueryImpl");
    }

    public WIFIAccessPointsQueryInterface getWifiAccessPoints() {
        return (WIFIAccessPointsQueryInterface) plugin("WIFIAccessPointsQueryImpl");
    }

    public ContactsQueryInterface getContacts() {
        // Contacts and phone-number queries share this plugin. A null plugin yields null rather
        // than being dereferenced.
        ContactsPluginImpl contacts = (ContactsPluginImpl) plugin("ContactsPluginImpl");
        return contacts == null ? null : contacts.get_contactsQueryService();
    }

    public PhoneNumbersQueryInterface getPhoneNumbers() {
        ContactsPluginImpl contacts = (ContactsPluginImpl) plugin("ContactsPluginImpl");
        return contacts == null ? null : contacts.get_phoneNumbersQueryService();
    }
}
