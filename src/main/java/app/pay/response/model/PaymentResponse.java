/*
 * Plain holder for a decrypted payment result, filled by ResponseParser through its setters. Any
 * field can be null, because the parser stores whatever its map returns for a missing key.
 */
package app.pay.response.model;

import java.util.LinkedHashMap;

public class PaymentResponse {
    /**
     * Status text exactly as received; it is not interpreted here.
     */
    private String status;
    private String statusMessage; 
    private String approvalCode; 
    private String uuid; 
    private String transId; 
    private String traceNo; 
    /**
     * Card number exactly as decrypted; no masking or formatting is applied here.
     */
    private String cardNo; 
    private String cardType; 
    private String cardHolder; 
    /**
     * Parsed custom_field pairs in their original order, or null when the field was absent or
     * empty.
     */
    private LinkedHashMap<String,String> customFields; 

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Stores the given map itself, so later changes to it by the caller show through.
     */
    public void setCustomFields(LinkedHashMap<String, String> customFields) {
        this.customFields = customFields;
    }
}
