/*
 * Holds six name and street texts for consignor, consignee and delivery place, each in a JavaFX
 * string property. The constructor fills the consignor and consignee pairs and leaves the delivery
 * place pair empty, so those two get content only through their setters after construction.
 * Getters unwrap the current property value and setters replace the property object.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ComplementaryInformation {
    SimpleStringProperty ConsignorTraderNameSEED;
    SimpleStringProperty ConsignorTraderStreetSEED;
    SimpleStringProperty ConsigneeTraderNameSEED;
    SimpleStringProperty ConsigneeTraderStreetSEED; 
    /**
     * Not a constructor argument; it starts as an empty string, not null.
     */
    SimpleStringProperty DeliveryPlaceTraderNameSEED; 
    SimpleStringProperty DeliveryPlaceTraderStreetSEED; 

    
    /**
     * Four positional String parameters in the order consignor name, consignor street, consignee
     * name, consignee street; a swapped pair compiles silently.
     */
    public  ComplementaryInformation(String ConsignorTraderNameSEED, String ConsignorTraderStreetSEED, String ConsigneeTraderNameSEED , String ConsigneeTraderStreetSEED ) {
        this.ConsignorTraderNameSEED = new SimpleStringProperty(ConsignorTraderNameSEED);
        this.ConsignorTraderStreetSEED = new SimpleStringProperty(ConsignorTraderStreetSEED);
        this.ConsigneeTraderNameSEED = new SimpleStringProperty(ConsigneeTraderNameSEED);
        this.ConsigneeTraderStreetSEED = new SimpleStringProperty(ConsigneeTraderStreetSEED);        
        // Set to an empty string so the delivery place getters return an empty string instead of
        // null when no delivery place is given.
        this.DeliveryPlaceTraderNameSEED = new SimpleStringProperty("");
        this.DeliveryPlaceTraderStreetSEED = new SimpleStringProperty("");                
    }


    public String getDeliveryPlaceTraderNameSEED() {
        return DeliveryPlaceTraderNameSEED.get();
    }

    /**
     * A null argument is stored as is, so the getter then returns null instead of the empty
     * default.
     */
    public void setDeliveryPlaceTraderNameSEED(String DeliveryPlaceTraderNameSEED) {
        this.DeliveryPlaceTraderNameSEED = new SimpleStringProperty(DeliveryPlaceTraderNameSEED);
    }

    public String getDeliveryPlaceTraderStreetSEED() {
        return DeliveryPlaceTraderStreetSEED.get();
    }

    public void setDeliveryPlaceTraderStreetSEED(String DeliveryPlaceTraderStreetSEED) {
        this.DeliveryPlaceTraderStreetSEED = new SimpleStringProperty(DeliveryPlaceTraderStreetSEED);
    }    
    
    
    public String getConsignorTraderNameSEED() {
        return ConsignorTraderNameSEED.get();
    }

    public void setConsignorTraderNameSEED(String ConsignorTraderNameSEED) {
        this.ConsignorTraderNameSEED = new SimpleStringProperty(ConsignorTraderNameSEED);
    }   

    public String getConsignorTraderStreetSEED() {
        return ConsignorTraderStreetSEED.get();
    }

    public void setConsignorTraderStreetSEED(String ConsignorTraderStreetSEED) {
        this.ConsignorTraderStreetSEED = new SimpleStringProperty(ConsignorTraderStreetSEED);
    }   
    
    public String getConsigneeTraderNameSEED() {
        return ConsigneeTraderNameSEED.get();
    }

    public void setConsigneeTraderNameSEED(String ConsigneeTraderNameSEED) {
        this.ConsigneeTraderNameSEED = new SimpleStringProperty(ConsigneeTraderNameSEED);
    }   

    public String getConsigneeTraderStreetSEED() {
        return ConsigneeTraderStreetSEED.get();
    }

    public void setConsigneeTraderStreetSEED(String ConsigneeTraderStreetSEED) {
        this.ConsigneeTraderStreetSEED = new SimpleStringProperty(ConsigneeTraderStreetSEED);
    }      
}
