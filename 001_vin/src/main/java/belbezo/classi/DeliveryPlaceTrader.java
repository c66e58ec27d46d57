/*
 * Plain holder for a delivery place trader's id, name, street, street number, postcode, city and
 * language. Only language has an initialiser, so it reads as an empty string while the other six
 * getters return null until they are set.
 */
package belbezo.classi;

public class DeliveryPlaceTrader {
    String Traderid;
    String TraderName; 
    String StreetName;
    String StreetNumber; 
    String Postcode; 
    String City;  
    String language="";

    public String getTraderid() {
        return Traderid;
    }

    public void setTraderid(String Traderid) {
        this.Traderid = Traderid;
    }

    public String getTraderName() {
        return TraderName;
    }

    public void setTraderName(String TraderName) {
        this.TraderName = TraderName;
    }

    public String getStreetName() {
        return StreetName;
    }

    public void setStreetName(String StreetName) {
        this.StreetName = StreetName;
    }

    public String getStreetNumber() {
        return StreetNumber;
    }

    public void setStreetNumber(String StreetNumber) {
        this.StreetNumber = StreetNumber;
    }

    public String getPostcode() {
        return Postcode;
    }

    public void setPostcode(String Postcode) {
        this.Postcode = Postcode;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    /**
     * Returns an empty string when setLanguage was never called.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
    
}
