/*
 * Plain value holder for one donation record: donor name, donation date and amount, all kept as
 * strings, with getters, setters and a toString that prints each field in single quotes.
 */
package com.talnotec.bcc;

public class DonationModel {
    private String name;
    private String donation_date;
    private String amount;

    @Override
    public String toString() {
        // A null field prints as the text null inside its quotes, because string concatenation
        // converts null that way.
        return "DonationModel{" +
                "name='" + name + '\'' +
                ", donation_date='" + donation_date + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }

    public DonationModel(String name, String donation_date, String amount) {
        this.name = name;
        this.donation_date = donation_date;
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getDonation_date() {
        return donation_date;
    }

    public String getName() {
        return name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDonation_date(String donation_date) {
        this.donation_date = donation_date;
    }

    public void setName(String name) {
        this.name = name;
    }
}
