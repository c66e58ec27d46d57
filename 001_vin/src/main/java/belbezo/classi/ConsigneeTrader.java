/*
 * Holds a consignee's id, name, street, postcode and city as JavaFX string properties set by the
 * constructor. It also holds a language property and plain-string street number and EORI number,
 * which start empty and are filled only through setters. Getters unwrap values and setters replace
 * the property or string.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ConsigneeTrader {
    SimpleStringProperty Traderid;
    SimpleStringProperty TraderName; 
    SimpleStringProperty StreetName;
    SimpleStringProperty Postcode; 
    SimpleStringProperty City;    
    SimpleStringProperty language;
    /**
     * Plain Strings rather than properties; the constructor sets both to an empty string.
     */
    String StreetNumber;
    String EoriNumber;
    

    /**
     * Language, street number and EORI number are not parameters; callers set them afterwards,
     * otherwise they stay as empty strings.
     */
    public ConsigneeTrader(String Traderid, String TraderName, String StreetName , String Postcode , String City ) {
        this.Traderid = new SimpleStringProperty(Traderid);
        this.TraderName = new SimpleStringProperty(TraderName);
        this.StreetName = new SimpleStringProperty(StreetName);
        this.Postcode = new SimpleStringProperty(Postcode);
        this.City = new SimpleStringProperty(City);        
        this.language = new SimpleStringProperty("");
        this.StreetNumber="";
        this.EoriNumber="";
    }
    
    /**
     * Returns an empty string until setEoriNumber is called, and null if null was passed to it.
     */
    public String getEoriNumber() {
        return EoriNumber;
    }

    public void setEoriNumber(String EoriNumber) {
        this.EoriNumber = EoriNumber;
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
    

    public String getTraderid() {
        return Traderid.get();
    }

    public void setTraderid(String Traderid) {
        this.Traderid = new SimpleStringProperty(Traderid);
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
