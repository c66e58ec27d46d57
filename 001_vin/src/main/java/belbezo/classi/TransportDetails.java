/*
 * Holds a transport unit code and its identity as JavaFX string properties. The constructor wraps
 * the two given strings, and each setter replaces its property object.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class TransportDetails {

    SimpleStringProperty TransportUnitCode;
    SimpleStringProperty IdentityOfTransportUnits;
    SimpleStringProperty CommercialSealIdentification;

    public String getTransportUnitCode() {
        return TransportUnitCode.get();
    }

    public void setTransportUnitCode(String TransportUnitCode) {
        this.TransportUnitCode = new SimpleStringProperty(TransportUnitCode);
    }

    public String getIdentityOfTransportUnits() {
        return IdentityOfTransportUnits.get();
    }

    public void setIdentityOfTransportUnits(String IdentityOfTransportUnits) {
        this.IdentityOfTransportUnits = new SimpleStringProperty(IdentityOfTransportUnits);
    }

    /**
     * A null argument is wrapped as is, so the matching getter returns null.
     */
    public TransportDetails(String TransportUnitCode, String IdentityOfTransportUnits) {

        this.TransportUnitCode = new SimpleStringProperty(TransportUnitCode);
        this.IdentityOfTransportUnits = new SimpleStringProperty(IdentityOfTransportUnits);
    }
}
