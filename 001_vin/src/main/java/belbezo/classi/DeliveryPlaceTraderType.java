package belbezo.classi;

/**
 * Delivery place of an imported e-AD, read by Ie815Controller through IE815Import. Same fields as
 * DeliveryPlaceTrader; only the getters are used.
 */
public class DeliveryPlaceTraderType {
    /**
     * There is no constructor or setter, so each getter returns null until a field is assigned
     * from inside belbezo.classi.
     */
    String Traderid;
    String TraderName;
    String StreetName;
    String StreetNumber;
    String Postcode;
    String City;
    String language;

    public String getTraderid() {
        return Traderid;
    }

    public String getTraderName() {
        return TraderName;
    }

    public String getStreetName() {
        return StreetName;
    }

    public String getStreetNumber() {
        return StreetNumber;
    }

    public String getPostcode() {
        return Postcode;
    }

    public String getCity() {
        return City;
    }

    public String getLanguage() {
        return language;
    }
}
