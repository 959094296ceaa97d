/*
 * Holds app-wide settings as one object: facility and waste-content data, minimum and latest app
 * versions, a phone key, a source system, two long values, Google Maps keys, and API keys and base
 * URLs for both sandbox and production. The constructor sets all fifteen fields at once, and each
 * field also has its own getter and setter. Nothing here picks between sandbox and production
 * values or validates any of them.
 */
package com.norverex.yo_wastetrucks.Model;

public class FirebaseRemoteConfigurations {

    /**
     * Facility and waste-content data are single strings; this class never parses or splits them,
     * so any structure inside is for the reader to handle.
     */
    private String storageFacilities;
    private String wasteContents;
    /**
     * Versions are plain text, so an ordering check has to parse them, since comparing the strings
     * would rank 1.10 below 1.9.
     */
    private String minimumAppVersion;
    private String latestAppVersion;
    private String destinationFacilities;
    private String phoneKey;
    private String sourceSystem;
    /**
     * Both longs are stored exactly as given, with no unit or range check.
     */
    private long tokenExpiryTime;
    private long timeUpdated;
    /**
     * The Android Maps key and the geocoding key are distinct fields and may hold different
     * values.
     */
    private String googleMapsKeyAndroid;
    /**
     * Sandbox and production keys and URLs sit side by side; callers choose which pair to use, and
     * mixing a sandbox key with the production URL is not prevented here.
     */
    private String norverexApiKeySandbox;
    private String norverexApiKeyProduction;
    private String norverexBaseUrlSandbox;
    /**
     * The field name starts with "get", so its accessors are getGetNorverexBaseUrlProduction and
     * setGetNorverexBaseUrlProduction. Renaming the field changes those public names.
     */
    private String getNorverexBaseUrlProduction;
    private String googleMapsKeyGeocoding;

    /**
     * Takes fifteen arguments in field order, thirteen of them Strings, so swapping two adjacent
     * ones still compiles and stores values in the wrong fields. The two longs sit eighth and
     * ninth, between sourceSystem and googleMapsKeyAndroid.
     */
    public FirebaseRemoteConfigurations(String storageFacilities, String wasteContents, String minimumAppVersion, String latestAppVersion, String destinationFacilities, String phoneKey, String sourceSystem, long tokenExpiryTime, long timeUpdated, String googleMapsKeyAndroid, String norverexApiKeySandbox, String norverexApiKeyProduction, String norverexBaseUrlSandbox, String getNorverexBaseUrlProduction, String googleMapsKeyGeocoding) {
        this.storageFacilities = storageFacilities;
        this.wasteContents = wasteContents;
        this.minimumAppVersion = minimumAppVersion;
        this.latestAppVersion = latestAppVersion;
        this.destinationFacilities = destinationFacilities;
        this.phoneKey = phoneKey;
        this.sourceSystem = sourceSystem;
        this.tokenExpiryTime = tokenExpiryTime;
        this.timeUpdated = timeUpdated;
        this.googleMapsKeyAndroid = googleMapsKeyAndroid;
        this.norverexApiKeySandbox = norverexApiKeySandbox;
        this.norverexApiKeyProduction = norverexApiKeyProduction;
        this.norverexBaseUrlSandbox = norverexBaseUrlSandbox;
        this.getNorverexBaseUrlProduction = getNorverexBaseUrlProduction;
        this.googleMapsKeyGeocoding = googleMapsKeyGeocoding;
    }

    public String getStorageFacilities() {
        return storageFacilities;
    }

    public void setStorageFacilities(String storageFacilities) {
        this.storageFacilities = storageFacilities;
    }

    public String getWasteContents() {
        return wasteContents;
    }

    public void setWasteContents(String wasteContents) {
        this.wasteContents = wasteContents;
    }

    public String getMinimumAppVersion() {
        return minimumAppVersion;
    }

    public void setMinimumAppVersion(String minimumAppVersion) {
        this.minimumAppVersion = minimumAppVersion;
    }

    public String getLatestAppVersion() {
        return latestAppVersion;
    }

    public void setLatestAppVersion(String latestAppVersion) {
        this.latestAppVersion = latestAppVersion;
    }

    public String getDestinationFacilities() {
        return destinationFacilities;
    }

    public void setDestinationFacilities(String destinationFacilities) {
        this.destinationFacilities = destinationFacilities;
    }

    public String getPhoneKey() {
        return phoneKey;
    }

    public void setPhoneKey(String phoneKey) {
        this.phoneKey = phoneKey;
    }

    public long getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public void setTokenExpiryTime(long tokenExpiryTime) {
        this.tokenExpiryTime = tokenExpiryTime;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

    public long getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(long timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public String getGoogleMapsKeyAndroid() {
        return googleMapsKeyAndroid;
    }

    public void setGoogleMapsKeyAndroid(String googleMapsKeyAndroid) {
        this.googleMapsKeyAndroid = googleMapsKeyAndroid;
    }

    public String getNorverexApiKeySandbox() {
        return norverexApiKeySandbox;
    }

    public void setNorverexApiKeySandbox(String norverexApiKeySandbox) {
        this.norverexApiKeySandbox = norverexApiKeySandbox;
    }

    public String getNorverexApiKeyProduction() {
        return norverexApiKeyProduction;
    }

    public void setNorverexApiKeyProduction(String norverexApiKeyProduction) {
        this.norverexApiKeyProduction = norverexApiKeyProduction;
    }

    public String getNorverexBaseUrlSandbox() {
        return norverexBaseUrlSandbox;
    }

    public void setNorverexBaseUrlSandbox(String norverexBaseUrlSandbox) {
        this.norverexBaseUrlSandbox = norverexBaseUrlSandbox;
    }

    public String getGetNorverexBaseUrlProduction() {
        return getNorverexBaseUrlProduction;
    }

    public void setGetNorverexBaseUrlProduction(String getNorverexBaseUrlProduction) {
        this.getNorverexBaseUrlProduction = getNorverexBaseUrlProduction;
    }

    public String getGoogleMapsKeyGeocoding() {
        return googleMapsKeyGeocoding;
    }

    public void setGoogleMapsKeyGeocoding(String googleMapsKeyGeocoding) {
        this.googleMapsKeyGeocoding = googleMapsKeyGeocoding;
    }

    @Override
    public String toString() {
        // Longs print unquoted and strings in single quotes, and the key and URL values appear
        // verbatim in the output.
        return "{" +
                "storageFacilities='" + storageFacilities + '\'' +
                ", wasteContents='" + wasteContents + '\'' +
                ", minimumAppVersion='" + minimumAppVersion + '\'' +
                ", latestAppVersion='" + latestAppVersion + '\'' +
                ", destinationFacilities='" + destinationFacilities + '\'' +
                ", phoneKey='" + phoneKey + '\'' +
                ", sourceSystem='" + sourceSystem + '\'' +
                ", tokenExpiryTime=" + tokenExpiryTime +
                ", timeUpdated=" + timeUpdated +
                ", googleMapsKeyAndroid='" + googleMapsKeyAndroid + '\'' +
                ", norverexApiKeySandbox='" + norverexApiKeySandbox + '\'' +
                ", norverexApiKeyProduction='" + norverexApiKeyProduction + '\'' +
                ", norverexBaseUrlSandbox='" + norverexBaseUrlSandbox + '\'' +
                ", getNorverexBaseUrlProduction='" + getNorverexBaseUrlProduction + '\'' +
                ", googleMapsKeyGeocoding='" + googleMapsKeyGeocoding + '\'' +
                '}';
    }
}
