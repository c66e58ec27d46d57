/*
 * Holds a transport arranger's VAT number, name, address and language as plain strings. All fields
 * start as "", and each setter stores its argument directly.
 */
package belbezo.classi;

public class TransportArrangerTraderType {

    /**
     * With no constructors, every field keeps its "" default until set, so getters on a fresh
     * instance never return null.
     */
    String VatNumber = "";
    String TraderName = "";
    String StreetName = "";
    String StreetNumber = "";
    String Postcode = "";
    String City = "";
    String language = "";

    public String getVatNumber() {
        return VatNumber;
    }

    public void setVatNumber(String VatNumber) {
        this.VatNumber = VatNumber;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        // Assigns the argument unchanged, so null is stored and later returned by getLanguage.
        this.language = language;
    }

}
