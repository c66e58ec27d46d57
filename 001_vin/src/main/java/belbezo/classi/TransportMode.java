/*
 * Wraps one transport mode code in a JavaFX SimpleStringProperty and hands the value back to
 * callers as a plain String through the getter.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class TransportMode {
    SimpleStringProperty TransportModeCode;

    public TransportMode(String TransportModeCode) {
        this.TransportModeCode = new SimpleStringProperty(TransportModeCode);
    }

    public String getTransportModeCode() {
        return TransportModeCode.get();
    }

    public void setTransportModeCode(String TransportModeCode) {
        this.TransportModeCode = new SimpleStringProperty(TransportModeCode);
    }
}
