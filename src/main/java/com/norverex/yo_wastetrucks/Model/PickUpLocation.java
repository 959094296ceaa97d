package com.norverex.yo_wastetrucks.Model;

/**
 * The pick-up point being chosen: a name and its coordinates as decimal strings.
 */
public class PickUpLocation {

    private String name;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * True while the name or either coordinate is null or empty.
     */
    public boolean isMissingField() {
        return isEmpty(name) || isEmpty(latitude) || isEmpty(longitude);
    }

    private boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
