/*
 * Holds the fields decoded from a transaction answer. RequestTransactionResponseDeserializer
 * creates an instance, fills it through the setters, and callers read it back through the getters.
 * Every field is an object type that stays null until set, so a missing value or an unmapped code
 * shows up as null. The display text is kept in the message field inherited from Response.
 */
package si.quasara.bankart.protocol;

import java.math.BigDecimal;
import java.util.Date;

import si.quasara.bankart.EmvData;

public class RequestTransactionResponse extends Response {

    /**
     * Decoded from bytes 3 and 4 of the answer; sourceId comes from bytes 5 and 6.
     */
    private Integer terminalId;

    private Integer sourceId;

    /**
     * Decoded from bytes 7 to 10 of the answer.
     */
    private Integer sequentialNumber;

    /**
     * Null when the received code has no TransactionType constant, because forValue then returns
     * null.
     */
    private TransactionType transactionType;

    /**
     * Outcome code from bytes 13 and 14; it is null for a code with no TransactionFlag constant,
     * such as 3.
     */
    private TransactionFlag transactionFlag;

    /**
     * Decoded from the six bytes 15 to 20; batchNumber follows in bytes 21 to 24.
     */
    private Integer transactionNumber;

    private Integer batchNumber;

    /**
     * Built from the twelve bytes 25 to 36.
     */
    private Date transactionDate;

    /**
     * Taken from the separator-delimited section after byte 38, as are the string fields and
     * emvData below.
     */
    private BigDecimal transactionAmount;

    private String TID;

    private String cardNumber;

    private String MID;

    private String currency;

    private String cardCompanyName;

    private String fullResponseCode;

    private EmvData emvData;

    private String authorizationCode;

    /**
     * The deserializer sets this from a comparison, so after deserializing it is true or false,
     * never null.
     */
    private Boolean printSignatureLine;

    public RequestTransactionResponse() {
        // Fixes the identifier to TRANSACTION_ANSWER for every instance.
        super(MessageIdentifier.TRANSACTION_ANSWER);
    }

    public void setTerminalId(Integer terminalId) {
        this.terminalId = terminalId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public void setSequentialNumber(Integer sequentialNumber) {
        this.sequentialNumber = sequentialNumber;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransactionFlag(TransactionFlag transactionFlag) {
        this.transactionFlag = transactionFlag;
    }

    public void setTransactionNumber(Integer transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public void setBatchNumber(Integer batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionAmount(BigDecimal transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public Integer getTerminalId() {
        return terminalId;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public Integer getSequentialNumber() {
        return sequentialNumber;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionFlag getTransactionFlag() {
        return transactionFlag;
    }

    public Integer getTransactionNumber() {
        return transactionNumber;
    }

    public Integer getBatchNumber() {
        return batchNumber;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTID() {
        return TID;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardCompanyName() {
        return cardCompanyName;
    }

    public void setCardCompanyName(String cardCompanyName) {
        this.cardCompanyName = cardCompanyName;
    }

    public String getFullResponseCode() {
        return fullResponseCode;
    }

    public void setFullResponseCode(String fullResponseCode) {
        this.fullResponseCode = fullResponseCode;
    }

    public void setEmvData(EmvData emvData) {
        this.emvData = emvData;
    }

    public EmvData getEmvData() {
        return emvData;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public Boolean getPrintSignatureLine() {
        return printSignatureLine;
    }

    public void setPrintSignatureLine(Boolean printSignatureLine) {
        this.printSignatureLine = printSignatureLine;
    }

}
