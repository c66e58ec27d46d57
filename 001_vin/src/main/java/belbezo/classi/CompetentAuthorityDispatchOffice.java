/*
 * Wraps a single reference number in a JavaFX string property, read through the getter and
 * replaced wholesale by the setter.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class CompetentAuthorityDispatchOffice {
    SimpleStringProperty ReferenceNumber;

    public CompetentAuthorityDispatchOffice(String ReferenceNumber) {
        this.ReferenceNumber = new SimpleStringProperty(ReferenceNumber);
    }

    public String getReferenceNumber() {
        return this.ReferenceNumber.get();
    }

    public void setReferenceNumber(String ReferenceNumber) {
        // Builds a new property on each call rather than updating the existing one.
        this.ReferenceNumber = new SimpleStringProperty(ReferenceNumber);
    }
    
}
