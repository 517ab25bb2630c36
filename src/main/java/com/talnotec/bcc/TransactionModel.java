/*
 * Holds one payment record together with the subscription period it paid for. Public fields and a
 * no-argument constructor let the Firebase database map a stored record onto it and back. toMap
 * builds the same key set explicitly for writes that take a map. The field names are the keys that
 * SubscriberDashboard reads from a subscriptions row.
 */
package com.talnotec.bcc;

import java.util.HashMap;
import java.util.Map;

public class TransactionModel {
    public String transaction_gateway;
    public String transaction_id;
    public String transaction_amount;
    public String transaction_status;
    public String currency;
    /**
     * SubscriberDashboard parses both period strings with the pattern yyyy-MM-dd HH:mm:ss, so
     * values stored here must follow it or parsing there throws.
     */
    public String start_period;
    public String end_period;
    public String phoneNum;
    /**
     * A raw Map that is stored and returned exactly as given; nothing checks its contents.
     */
    public Map timestamp;

    /**
     * Firebase database reads that build this class through getValue need this no-argument
     * constructor.
     */
    public TransactionModel() {

    }

    /**
     * The argument order differs from the field order: currency comes second, and phoneNum comes
     * before the two periods. Positional calls must follow this signature, not the field list.
     */
    public TransactionModel(String transaction_gateway, String currency, String transaction_id, String transaction_amount,
                            String transaction_status, String phoneNum,
                            String start_period, String end_period, Map timestamp) {
        this.transaction_gateway = transaction_gateway;
        this.transaction_id = transaction_id;
        this.transaction_amount = transaction_amount;
        this.transaction_status = transaction_status;
        this.phoneNum = phoneNum;
        this.start_period = start_period;
        this.end_period = end_period;
        this.currency = currency;
        this.timestamp = timestamp;
    }


    public String getCurrency() {
        return currency;
    }

    public String getEnd_period() {
        return end_period;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getStart_period() {
        return start_period;
    }

    public Map getTimestamp() {
        return timestamp;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public String getTransaction_gateway() {
        return transaction_gateway;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEnd_period(String end_period) {
        this.end_period = end_period;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setStart_period(String start_period) {
        this.start_period = start_period;
    }

    public void setTimestamp(Map timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransaction_amount(String transaction_amount) {
        this.transaction_amount = transaction_amount;
    }

    public void setTransaction_gateway(String transaction_gateway) {
        this.transaction_gateway = transaction_gateway;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setTransaction_status(String transaction_status) {
        this.transaction_status = transaction_status;
    }

    /**
     * The keys match the field names exactly, so a written map and a reflection-based read agree
     * on names. Fields that are null are put in as null entries, not left out.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("transaction_gateway", transaction_gateway);
        result.put("currency", currency);
        result.put("transaction_id", transaction_id);
        result.put("transaction_amount", transaction_amount);
        result.put("transaction_status", transaction_status);
        result.put("phoneNum", phoneNum);
        result.put("start_period", start_period);
        result.put("end_period", end_period);
        result.put("timestamp", timestamp);
        return result;
    }


    @Override
    public String toString() {
        // Lists every field, including the phone number and the timestamp map's own string form.
        return "TransactionModel{" +
                "transaction_gateway='" + transaction_gateway + '\'' +
                ", transaction_id='" + transaction_id + '\'' +
                ", transaction_amount='" + transaction_amount + '\'' +
                ", transaction_status='" + transaction_status + '\'' +
                ", currency='" + currency + '\'' +
                ", start_period='" + start_period + '\'' +
                ", end_period='" + end_period + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
