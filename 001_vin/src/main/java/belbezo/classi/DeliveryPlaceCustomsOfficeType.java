/*
 * Holds one reference number as a plain string, empty until setReferenceNumber is called.
 */
package belbezo.classi;

public class DeliveryPlaceCustomsOfficeType {
    String ReferenceNumber="";

    public String getReferenceNumber() {
        return this.ReferenceNumber;
    }

    public void setReferenceNumber(String ReferenceNumber) {
        this.ReferenceNumber = ReferenceNumber;
    }
    
}
