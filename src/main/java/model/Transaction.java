/*
 * Holds one wallet transaction row. Amounts, the credit flag and the date are all kept as the
 * strings they were set to, so any parsing or arithmetic is left to the reader.
 */
package model;

/** One wallet transaction row (ITSWalletTranscationDetail). */
public class Transaction {
    /**
     * Both amounts are strings as received, so an empty value stays empty instead of becoming
     * zero.
     */
    private String creditAmount;
    private String debitAmount;
    /** "1" for a credit. */
    private String transactionType;
    /** "dd-MM-yyyy h:mm a". */
    private String dateTime;
    private String reason;
    /** Wallet balance after this row. */
    private String payableAmount;

    public String getCreditAmount() { return creditAmount; }
    public void setCreditAmount(String creditAmount) { this.creditAmount = creditAmount; }
    public String getDebitAmount() { return debitAmount; }
    public void setDebitAmount(String debitAmount) { this.debitAmount = debitAmount; }
    public String getTransactionType() { return transactionType; }
    public void setTransactionType(String transactionType) { this.transactionType = transactionType; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public String getPayableAmount() { return payableAmount; }
    public void setPayableAmount(String payableAmount) { this.payableAmount = payableAmount; }
}
