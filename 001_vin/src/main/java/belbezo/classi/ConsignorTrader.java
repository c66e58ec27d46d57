/*
 * Holds a consignor's excise number, name, street, postcode and city as JavaFX string properties
 * set by the constructor. It also holds a language property and a plain-string street number,
 * which start empty and are filled only through setters. Getters unwrap values and setters replace
 * the property or string.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ConsignorTrader {
    SimpleStringProperty TraderExciseNumber;
    SimpleStringProperty TraderName; 
    SimpleStringProperty StreetName;
    SimpleStringProperty Postcode; 
    SimpleStringProperty City;   
    SimpleStringProperty language;  
    /**
     * A plain String rather than a property; the constructor sets it to an empty string.
     */
    String StreetNumber;  

    /**
     * Five positional String parameters: excise number, name, street, postcode and city; language
     * and street number are set later or stay empty.
     */
    public ConsignorTrader(String TraderExciseNumber, String TraderName, String StreetName , String Postcode , String City ) {
        this.TraderExciseNumber = new SimpleStringProperty(TraderExciseNumber);
        this.TraderName = new SimpleStringProperty(TraderName);
        this.StreetName = new SimpleStringProperty(StreetName);
        this.Postcode = new SimpleStringProperty(Postcode);
        this.City = new SimpleStringProperty(City);
        // Starts as an empty string so getLanguage returns an empty string, not null, when no
        // language is set.
        this.language = new SimpleStringProperty("");
        this.StreetNumber="";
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
        this.language = new SimpleStringProperty(language);
    }    
    
    public String getTraderExciseNumber() {
        return TraderExciseNumber.get();
    }

    public void setTraderExciseNumber(String TraderExciseNumber) {
        this.TraderExciseNumber = new SimpleStringProperty(TraderExciseNumber);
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
