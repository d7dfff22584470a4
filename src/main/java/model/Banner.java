package model;

/** A banner from the server's splash-screen list: its image (message), type, dates and seconds shown. */
public class Banner {
    public String id;
    /**
     * Kept as text; getBannersType1 and getBannersType4 select banners by it.
     */
    public String type;
    public String message;
    public String fromDate;
    public String toDate;
    public String duration;
}
