/*
 * Mutable holder for one picked seat, filled field by field through setters. Only the seat number,
 * category, berth, gender, the three fare parts and the surcharge have getters; the layout and
 * availability values are written here but never read back through this class.
 */
package model;

/** A seat the user picked on the seat map, with the values of its ITSSeatDetails row. */
public class SelectedSeat {
    private String seatNo;
    private int seatId;
    private String ladiesSeat;
    private int seatType;
    private int seatCategory;
    private double seatRate;
    /**
     * Returned as set by getFare; it is not computed from baseFare and serviceTax, so changing
     * those does not change it.
     */
    private double totalFare;
    private int row;
    private int column;
    private int rowSpan;
    private int columnSpan;
    private int blockType;
    /**
     * Read back through getSeatInfo.
     */
    private String upLowBerth;
    private String available;
    private int lowPrice;
    /**
     * Read back through getAmount.
     */
    private double baseFare;
    /**
     * Read back through getTaxAmount.
     */
    private double serviceTax;
    private double surcharge;
    private String gender;

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public void setLadiesSeat(String ladiesSeat) {
        this.ladiesSeat = ladiesSeat;
    }

    public void setSeatType(int seatType) {
        this.seatType = seatType;
    }

    public void setSeatCategory(int seatCategory) {
        this.seatCategory = seatCategory;
    }

    public void setSeatRate(double seatRate) {
        this.seatRate = seatRate;
    }

    /**
     * Callers must set this separately from the base fare and tax; for example, base 500 and tax
     * 25 give a fare of 525 only if 525 is set here.
     */
    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public void setUpLowBerth(String upLowBerth) {
        this.upLowBerth = upLowBerth;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setLowPrice(int lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public void setSurcharge(double surcharge) {
        this.surcharge = surcharge;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public int getSeatCategory() {
        return seatCategory;
    }

    /** The berth, "LB" or "UB". */
    public String getSeatInfo() {
        return upLowBerth;
    }

    public String getGender() {
        return gender;
    }

    /** The seat's total fare (base fare plus tax). */
    public double getFare() {
        return totalFare;
    }

    /** The seat's tax (GST). */
    public double getTaxAmount() {
        return serviceTax;
    }

    /** The seat's base fare. */
    public double getAmount() {
        return baseFare;
    }

    public double getSurcharge() {
        return surcharge;
    }
}
