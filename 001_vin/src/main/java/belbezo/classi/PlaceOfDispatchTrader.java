/*
 * Holds one dispatch place's warehouse reference, name and address. Five values arrive through the
 * constructor, and the language and street number start empty. Most values sit in JavaFX string
 * properties, but the street number is a plain String.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class PlaceOfDispatchTrader {

    SimpleStringProperty ReferenceOfTaxWarehouse;
    SimpleStringProperty TraderName;
    SimpleStringProperty StreetName;
    SimpleStringProperty Postcode;
    SimpleStringProperty City;
    SimpleStringProperty language;
    /**
     * Not set by the constructor, so it stays "" until setStreetNumber runs. Because it is not a
     * property, it cannot be observed or bound.
     */
    String StreetNumber = "";

    /**
     * Each argument is wrapped as given, so a null argument makes the matching getter return null.
     */
    public PlaceOfDispatchTrader(String ReferenceOfTaxWarehouse, String TraderName, String StreetName, String Postcode, String City) {

        this.ReferenceOfTaxWarehouse = new SimpleStringProperty(ReferenceOfTaxWarehouse);
        this.TraderName = new SimpleStringProperty(TraderName);
        this.StreetName = new SimpleStringProperty(StreetName);
        this.Postcode = new SimpleStringProperty(Postcode);
        this.City = new SimpleStringProperty(City);
        // Language starts as "" rather than null, so getLanguage is usable before setLanguage.
        this.language = new SimpleStringProperty("");
    }

    public String getStreetNumber() {
        return StreetNumber;
    }

    public void setStreetNumber(String StreetNumber) {
        this.StreetNumber = StreetNumber;
    }

    public String getLanguage() {
        return language.get();
    }

    public void setLanguage(String language) {
        // Installs a new property object instead of updating the old one. Anything holding the
        // previous object keeps the old value.
        this.language = new SimpleStringProperty(language);
    }

    public String getReferenceOfTaxWarehouse() {
        return ReferenceOfTaxWarehouse.get();
    }

    public void setReferenceOfTaxWarehouse(String ReferenceOfTaxWarehouse) {
        this.ReferenceOfTaxWarehouse = new SimpleStringProperty(ReferenceOfTaxWarehouse);
    }

    public String getTraderName() {
        return TraderName.get();
    }

    public void setTraderName(String TraderName) {
        this.TraderName = new SimpleStringProperty(TraderName);
    }

    public String getStreetName() {
        return StreetName.get();
    }

    public void setStreetName(String StreetName) {
        this.StreetName = new SimpleStringProperty(StreetName);
    }

    public String getPostcode() {
        return Postcode.get();
    }

    public void setPostcode(String Postcode) {
        this.Postcode = new SimpleStringProperty(Postcode);
    }

    public String getCity() {
        return City.get();
    }

    public void setCity(String City) {
        this.City = new SimpleStringProperty(City);
    }

}
