package model;

/** A source city. */
public class CityInfo {
    /**
     * A city with id 0 is not stored, and orderBy sets the listing order.
     */
    public int cityId;
    public String cityName;
    public int orderBy;
}
