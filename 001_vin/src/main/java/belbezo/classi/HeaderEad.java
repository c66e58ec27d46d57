/*
 * Carries five header strings, each wrapped in a JavaFX string property; the constructor fills all
 * five, and the getters unwrap them to plain Strings. Setters build a new property for the value
 * instead of updating the existing one, so the field's object identity changes on every set.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class HeaderEad {
	
		SimpleStringProperty 					SequenceNumber;
		SimpleStringProperty 					DateAndTimeOfUpdateValidation;
		SimpleStringProperty 					DestinationTypeCode;
		SimpleStringProperty	 				JourneyTime;
		SimpleStringProperty 					TransportArrangement;

		
		/**
		 * Parameter order must match this list: sequence number, validation timestamp, destination
		 * code, journey time, transport arrangement. Every value is stored as text, so no format
		 * or range is checked.
		 */
		public HeaderEad(String SequenceNumber, String DateAndTimeOfUpdateValidation,
				String DestinationTypeCode, String JourneyTime,
				String TransportArrangement) {
			this.SequenceNumber = new SimpleStringProperty(SequenceNumber);
			this.DateAndTimeOfUpdateValidation = new SimpleStringProperty(DateAndTimeOfUpdateValidation);
			this.DestinationTypeCode = new SimpleStringProperty(DestinationTypeCode);
			this.JourneyTime = new SimpleStringProperty(JourneyTime);
			this.TransportArrangement = new SimpleStringProperty(TransportArrangement);
		
		}

		/**
		 * Returns whatever the property holds, which is null if null was passed in.
		 */
		public String getSequenceNumber() {
			return SequenceNumber.get();
		}

		public void setSequenceNumber(String SequenceNumber) {
			this.SequenceNumber = new SimpleStringProperty(SequenceNumber);
		}

		public String getDateAndTimeOfUpdateValidation() {
			return DateAndTimeOfUpdateValidation.get();
		}

		public void setDateAndTimeOfUpdateValidation(String DateAndTimeOfUpdateValidation) {
			this.DateAndTimeOfUpdateValidation = new SimpleStringProperty(DateAndTimeOfUpdateValidation);
		}

		public String getDestinationTypeCode() {
			return DestinationTypeCode.get();
		}

		public void setDestinationTypeCode(String DestinationTypeCode) {
			this.DestinationTypeCode = new SimpleStringProperty(DestinationTypeCode);
		}

		public String getJourneyTime() {
			return JourneyTime.get();
		}

		public void setJourneyTime(String JourneyTime) {
			this.JourneyTime = new SimpleStringProperty(JourneyTime);
		}

		public String getTransportArrangement() {
			return TransportArrangement.get();
		}

		public void setTransportArrangement(String TransportArrangement) {
			this.TransportArrangement = new SimpleStringProperty(TransportArrangement);
		}

		

	

}
