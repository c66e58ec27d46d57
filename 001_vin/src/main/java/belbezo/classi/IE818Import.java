/*
 * Holds one IE818 record as twenty-six text properties and one boolean flag, filled field by field
 * through setters and read back through getters that return plain values. The constructor gives
 * every text property an empty string, so each getter returns "" rather than null until a setter
 * runs. Every setter wraps the new value in a fresh property object instead of updating the
 * existing one. A listener, binding or table cell that took the old property object through
 * package access keeps that object and does not see the change.
 */
package belbezo.classi;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Row model for one IE818 record. Every field is a JavaFX string property holding text, plus one
 * boolean flag. The fields are package-private, so other classes in belbezo.classi can reach the
 * property objects directly as well as through the getters.
 */
public class IE818Import {

    SimpleStringProperty column_MessageSender;
    SimpleStringProperty column_MessageRecipient;
    SimpleStringProperty column_DateOfPreparation;
    SimpleStringProperty column_TimeOfPreparation;
    SimpleStringProperty column_MessageIdentifier;
    SimpleStringProperty column_AcceptedOrRejectedReportOfReceiptExport;
    SimpleStringProperty column_DateAndTimeOfValidationOfReportOfReceiptExport;
    SimpleStringProperty column_destTraderid;
    SimpleStringProperty column_destTraderName;
    SimpleStringProperty column_destStreetName;
    SimpleStringProperty column_destStreetNumber;
    SimpleStringProperty column_destPostcode;
    SimpleStringProperty column_destCity;
    SimpleStringProperty column_AdministrativeReferenceCode;
    SimpleStringProperty column_SequenceNumber;
    SimpleStringProperty column_ldestTraderid;
    SimpleStringProperty column_ldestLingua;
    SimpleStringProperty column_destLingua;
    SimpleStringProperty column_ldestTraderName;
    SimpleStringProperty column_ldestStreetNumber;
    SimpleStringProperty column_ldestStreetName;
    SimpleStringProperty column_ldestPostcode;
    SimpleStringProperty column_ldestCity;
    SimpleStringProperty column_ufficiodestReferenceNumber;
    SimpleStringProperty column_DateOfArrivalOfExciseProducts;
    SimpleStringProperty column_GlobalConclusionOfReceipt;
    /**
     * Starts false without any constructor work; getIe818 reads this primitive and boxes it into a
     * Boolean.
     */
    SimpleBooleanProperty ie818 = new SimpleBooleanProperty(false);

    // Constructor
    public IE818Import() {
        // Each of the twenty-six text fields must be assigned here exactly once, although the
        // order differs from the declarations. A field left out would stay null, and its getter
        // would then throw NullPointerException on the first read.
        this.column_MessageSender = new SimpleStringProperty("");
        this.column_MessageRecipient = new SimpleStringProperty("");
        this.column_DateOfPreparation = new SimpleStringProperty("");
        this.column_TimeOfPreparation = new SimpleStringProperty("");
        this.column_MessageIdentifier = new SimpleStringProperty("");
        this.column_AcceptedOrRejectedReportOfReceiptExport = new SimpleStringProperty("");
        this.column_DateAndTimeOfValidationOfReportOfReceiptExport = new SimpleStringProperty("");
        this.column_destTraderid = new SimpleStringProperty("");
        this.column_destTraderName = new SimpleStringProperty("");
        this.column_destStreetName = new SimpleStringProperty("");
        this.column_destStreetNumber = new SimpleStringProperty("");
        this.column_destPostcode = new SimpleStringProperty("");
        this.column_destCity = new SimpleStringProperty("");
        this.column_AdministrativeReferenceCode = new SimpleStringProperty("");
        this.column_SequenceNumber = new SimpleStringProperty("");
        this.column_ldestTraderid = new SimpleStringProperty("");
        this.column_ldestTraderName = new SimpleStringProperty("");
        this.column_ldestStreetName = new SimpleStringProperty("");
        this.column_ldestStreetNumber = new SimpleStringProperty("");
        this.column_ldestPostcode = new SimpleStringProperty("");
        this.column_ldestCity = new SimpleStringProperty("");
        this.column_ldestLingua = new SimpleStringProperty("");
        this.column_destLingua = new SimpleStringProperty("");
        this.column_ufficiodestReferenceNumber = new SimpleStringProperty("");
        this.column_DateOfArrivalOfExciseProducts = new SimpleStringProperty("");
        this.column_GlobalConclusionOfReceipt = new SimpleStringProperty("");
    }

    /**
     * Never returns null, because the field always holds a property object and the primitive value
     * it holds is boxed on the way out.
     */
    public Boolean getIe818() {
        return ie818.get();
    }

    /**
     * The SimpleBooleanProperty constructor takes a primitive, so a null argument is unboxed and
     * throws NullPointerException before any assignment happens. On success the flag lives in a
     * new property object and the previous one is dropped.
     */
    public void setIe818(Boolean ie818) {
        this.ie818 = new SimpleBooleanProperty(ie818);
    }

    /**
     * Reads whichever property object the most recent setter installed, or the constructor's empty
     * one if no setter has run.
     */
    public String getColumn_ldestStreetNumber() {
        return column_ldestStreetNumber.get();
    }

    public void setColumn_ldestStreetNumber(String column_ldestStreetNumber) {
        // A null argument is accepted. The new property then holds null, and the getter returns
        // null instead of "".
        this.column_ldestStreetNumber = new SimpleStringProperty(column_ldestStreetNumber);
    }

    public String getColumn_MessageSender() {
        return column_MessageSender.get();
    }

    public void setColumn_MessageSender(String column_MessageSender) {
        this.column_MessageSender = new SimpleStringProperty(column_MessageSender);
    }

    public String getColumn_MessageRecipient() {
        return column_MessageRecipient.get();
    }

    public void setColumn_MessageRecipient(String column_MessageRecipient) {
        this.column_MessageRecipient = new SimpleStringProperty(column_MessageRecipient);
    }

    public String getColumn_DateOfPreparation() {
        return column_DateOfPreparation.get();
    }

    /**
     * Dates and times are kept as raw text. Nothing here parses or checks their format, so the
     * getter returns exactly the string the caller passed.
     */
    public void setColumn_DateOfPreparation(String column_DateOfPreparation) {
        this.column_DateOfPreparation = new SimpleStringProperty(column_DateOfPreparation);
    }

    public String getColumn_TimeOfPreparation() {
        return column_TimeOfPreparation.get();
    }

    public void setColumn_TimeOfPreparation(String column_TimeOfPreparation) {
        this.column_TimeOfPreparation = new SimpleStringProperty(column_TimeOfPreparation);
    }

    public String getColumn_MessageIdentifier() {
        return column_MessageIdentifier.get();
    }

    public void setColumn_MessageIdentifier(String column_MessageIdentifier) {
        this.column_MessageIdentifier = new SimpleStringProperty(column_MessageIdentifier);
    }

    public String getColumn_AcceptedOrRejectedReportOfReceiptExport() {
        return column_AcceptedOrRejectedReportOfReceiptExport.get();
    }

    public void setColumn_AcceptedOrRejectedReportOfReceiptExport(String column_AcceptedOrRejectedReportOfReceiptExport) {
        // Stores the text unchanged. Nothing here restricts it to a fixed set of values, so any
        // string, including "", is kept.
        this.column_AcceptedOrRejectedReportOfReceiptExport = new SimpleStringProperty(column_AcceptedOrRejectedReportOfReceiptExport);
    }

    public String getColumn_DateAndTimeOfValidationOfReportOfReceiptExport() {
        return column_DateAndTimeOfValidationOfReportOfReceiptExport.get();
    }

    public void setColumn_DateAndTimeOfValidationOfReportOfReceiptExport(String column_DateAndTimeOfValidationOfReportOfReceiptExport) {
        this.column_DateAndTimeOfValidationOfReportOfReceiptExport = new SimpleStringProperty(column_DateAndTimeOfValidationOfReportOfReceiptExport);
    }

    public String getColumn_destTraderid() {
        return column_destTraderid.get();
    }

    public void setColumn_destTraderid(String column_destTraderid) {
        this.column_destTraderid = new SimpleStringProperty(column_destTraderid);
    }

    public String getColumn_destTraderName() {
        return column_destTraderName.get();
    }

    public void setColumn_destTraderName(String column_destTraderName) {
        this.column_destTraderName = new SimpleStringProperty(column_destTraderName);
    }

    public String getColumn_destStreetName() {
        return column_destStreetName.get();
    }

    /**
     * The parameter name lacks the dest part, but the value still lands in column_destStreetName.
     */
    public void setColumn_destStreetName(String column_StreetName) {
        this.column_destStreetName = new SimpleStringProperty(column_StreetName);
    }

    public String getColumn_destStreetNumber() {
        return column_destStreetNumber.get();
    }

    public void setColumn_destStreetNumber(String column_destStreetNumber) {
        this.column_destStreetNumber = new SimpleStringProperty(column_destStreetNumber);
    }

    public String getColumn_destPostcode() {
        return column_destPostcode.get();
    }

    public String getColumn_ldestLingua() {
        return column_ldestLingua.get();
    }

    public void setColumn_ldestLingua(String column_ldestLingua) {
        this.column_ldestLingua = new SimpleStringProperty(column_ldestLingua);
    }

    public String getColumn_destLingua() {
        return column_destLingua.get();
    }

    public void setColumn_destLingua(String column_destLingua) {
        this.column_destLingua = new SimpleStringProperty(column_destLingua);
    }

    /**
     * Sits apart from getColumn_destPostcode but works on the same field, replacing its property
     * object like the other setters.
     */
    public void setColumn_destPostcode(String column_destPostcode) {
        this.column_destPostcode = new SimpleStringProperty(column_destPostcode);
    }

    public String getColumn_destCity() {
        return column_destCity.get();
    }

    public void setColumn_destCity(String column_destCity) {
        this.column_destCity = new SimpleStringProperty(column_destCity);
    }

    public String getColumn_AdministrativeReferenceCode() {
        return column_AdministrativeReferenceCode.get();
    }

    public void setColumn_AdministrativeReferenceCode(String column_AdministrativeReferenceCode) {
        // The code is kept as text, so leading zeros or spaces in the argument survive unchanged
        // into the getter's result.
        this.column_AdministrativeReferenceCode = new SimpleStringProperty(column_AdministrativeReferenceCode);
    }

    public String getColumn_SequenceNumber() {
        return column_SequenceNumber.get();
    }

    public void setColumn_SequenceNumber(String column_SequenceNumber) {
        // Held as text, so any ordering by this value is lexical: "10" sorts before "2" because
        // '1' precedes '2'.
        this.column_SequenceNumber = new SimpleStringProperty(column_SequenceNumber);
    }

    public String getColumn_ldestTraderid() {
        return column_ldestTraderid.get();
    }

    public void setColumn_ldestTraderid(String column_ldestTraderid) {
        this.column_ldestTraderid = new SimpleStringProperty(column_ldestTraderid);
    }

    public String getColumn_ldestTraderName() {
        return column_ldestTraderName.get();
    }

    public void setColumn_ldestTraderName(String column_ldestTraderName) {
        this.column_ldestTraderName = new SimpleStringProperty(column_ldestTraderName);
    }

    public String getColumn_ldestStreetName() {
        return column_ldestStreetName.get();
    }

    public void setColumn_ldestStreetName(String column_ldestStreetName) {
        this.column_ldestStreetName = new SimpleStringProperty(column_ldestStreetName);
    }

    public String getColumn_ldestPostcode() {
        return column_ldestPostcode.get();
    }

    public void setColumn_ldestPostcode(String column_ldestPostcode) {
        this.column_ldestPostcode = new SimpleStringProperty(column_ldestPostcode);
    }

    public String getColumn_ldestCity() {
        return column_ldestCity.get();
    }

    public void setColumn_ldestCity(String column_ldestCity) {
        this.column_ldestCity = new SimpleStringProperty(column_ldestCity);
    }

    public String getColumn_ufficiodestReferenceNumber() {
        return column_ufficiodestReferenceNumber.get();
    }

    public void setColumn_ufficiodestReferenceNumber(String column_ufficiodestReferenceNumber) {
        // Stores the text as given. An empty string and null both come back unchanged from the
        // getter, and they are not equivalent.
        this.column_ufficiodestReferenceNumber = new SimpleStringProperty(column_ufficiodestReferenceNumber);
    }

    public String getColumn_DateOfArrivalOfExciseProducts() {
        return column_DateOfArrivalOfExciseProducts.get();
    }

    public void setColumn_DateOfArrivalOfExciseProducts(String column_DateOfArrivalOfExciseProducts) {
        this.column_DateOfArrivalOfExciseProducts = new SimpleStringProperty(column_DateOfArrivalOfExciseProducts);
    }

    public String getColumn_GlobalConclusionOfReceipt() {
        return column_GlobalConclusionOfReceipt.get();
    }

    public void setColumn_GlobalConclusionOfReceipt(String column_GlobalConclusionOfReceipt) {
        // Replaces the property object like every other setter, so the last call wins and earlier
        // objects are no longer reachable through this instance.
        this.column_GlobalConclusionOfReceipt = new SimpleStringProperty(column_GlobalConclusionOfReceipt);
    }

}
