/*
 * Mutable holder for one stop of a route, filled through setters and read through getters, several
 * of which expose the same field under two names. Every value is kept as a String except the int
 * selection flag.
 */
package app.common;

/**
 * One boarding or dropping point of a route, as GetBoardingDropDetails returns it. PickupDrop "1"
 * marks a boarding point and "2" a dropping point.
 */
public class BoardingPoint {
    private String pickUpTime;
    private String pickUpId;
    private String pickUpAddress;
    private String pickUpName;
    private String pickupPhone;
    private String departTime;
    private String pickupDrop;
    /**
     * Coordinates are stored as text and are not parsed.
     */
    private String latitude;
    private String longitude;
    /**
     * Set through setSelected and read back unchanged by both getSelected and getIsSelected.
     */
    private int selected;

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public void setPickUpId(String pickUpId) {
        this.pickUpId = pickUpId;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public void setPickUpName(String pickUpName) {
        this.pickUpName = pickUpName;
    }

    public void setPickupPhone(String pickupPhone) {
        this.pickupPhone = pickupPhone;
    }

    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    public void setPickupDrop(String pickupDrop) {
        this.pickupDrop = pickupDrop;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /** "1" boarding point, "2" dropping point. */
    public String getType() {
        return pickupDrop;
    }

    /**
     * The raw pick-up id, possibly several ids joined as getPointIds describes.
     */
    public String getId() {
        return pickUpId;
    }

    /** The point's id or ids, "|"-separated. */
    public String getPointIds() {
        // Returns the same field as getId.
        return pickUpId;
    }

    public String getName() {
        return pickUpName;
    }

    /**
     * Same value as getName.
     */
    public String getPickupName() {
        return pickUpName;
    }

    public String getTime() {
        return pickUpTime;
    }

    /**
     * The landmark is the stored pick-up address.
     */
    public String getLandmark() {
        return pickUpAddress;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Alias of getSelected.
     */
    public int getIsSelected() {
        return selected;
    }
}
