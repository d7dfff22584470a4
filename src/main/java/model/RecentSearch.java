package model;

import java.io.Serializable;

/** A route the user searched for, with its journey date. */
public class RecentSearch implements Serializable {
    public String fromId;
    public String toId;
    public String fromCity;
    public String toCity;
    /**
     * Only one row is kept per from-to pair, holding the date of the latest search.
     */
    public String date;
}
