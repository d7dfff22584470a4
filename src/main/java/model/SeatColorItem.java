package model;

/** The colours the seat map draws each kind of seat in. */
public class SeatColorItem {
    public int seatId;
    /**
     * Colour strings such as "#FFFFFF", read back unchanged.
     */
    public String availableColor;
    public String bookedColor;
    public String ladiesColor;
    public String selectedColor;
}
