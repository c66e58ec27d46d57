/*
 * Holds two string values in JavaFX properties. Both start as empty strings, so the getters return
 * "" rather than null before any setter runs.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ExciseMovementEad {
	
	SimpleStringProperty 						AdministrativeReferenceCode;
	SimpleStringProperty 						DateAndTimeOfValidationOfEad;
	
	
	public ExciseMovementEad() {
		this.AdministrativeReferenceCode = new SimpleStringProperty("");
		this.DateAndTimeOfValidationOfEad = new SimpleStringProperty("");
	}


	public String getAdministrativeReferenceCode() {
		return AdministrativeReferenceCode.get();
	}


	/**
	 * Swaps in a new property holding the value; a null argument makes the getter return null.
	 */
	public void setAdministrativeReferenceCode(String AdministrativeReferenceCode) {
		this.AdministrativeReferenceCode = new SimpleStringProperty(AdministrativeReferenceCode);
	}


	public String getDateAndTimeOfValidationOfEad() {
		return DateAndTimeOfValidationOfEad.get();
	}


	public void setDateAndTimeOfValidationOfEad(String DateAndTimeOfValidationOfEad) {
		this.DateAndTimeOfValidationOfEad = new SimpleStringProperty(DateAndTimeOfValidationOfEad);
	}
	

}
