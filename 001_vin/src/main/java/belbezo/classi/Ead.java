/*
 * Keeps six string values of a movement document, each wrapped in a JavaFX string property and
 * read back as a plain String through its getter. All values arrive through the constructor. Each
 * setter stores a fresh property holding the new value instead of changing the current one, so
 * code holding the old property object keeps seeing the old text.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class Ead {

    	SimpleStringProperty 					LocalReferenceNumber;
		SimpleStringProperty	 				InvoiceNumber;
		SimpleStringProperty 					InvoiceDate;
		SimpleStringProperty 					OriginTypeCode;
		SimpleStringProperty 					DateOfDispatch;
		SimpleStringProperty 					TimeOfDispatch;

		
		/**
		 * Arguments are wrapped in the order given, so callers must pass them in exactly this
		 * order; a null argument yields a property whose getter returns null.
		 */
		public Ead(String LocalReferenceNumber, String InvoiceNumber,
				String InvoiceDate, String OriginTypeCode, String DateOfDispatch, 
				String TimeOfDispatch) {
			this.LocalReferenceNumber = new SimpleStringProperty(LocalReferenceNumber);
			this.InvoiceNumber = new SimpleStringProperty(InvoiceNumber);
			this.InvoiceDate = new SimpleStringProperty(InvoiceDate);
			this.OriginTypeCode = new SimpleStringProperty(OriginTypeCode);
			this.DateOfDispatch = new SimpleStringProperty(DateOfDispatch);
			this.TimeOfDispatch = new SimpleStringProperty(TimeOfDispatch);
		}


		public String getLocalReferenceNumber() {
			return LocalReferenceNumber.get();
		}


		/**
		 * Replacing the property rather than calling set() means getLocalReferenceNumber returns
		 * the new value, while the former property object is left unchanged.
		 */
		public void setLocalReferenceNumber(String LocalReferenceNumber) {
			this.LocalReferenceNumber = new SimpleStringProperty(LocalReferenceNumber);
		}


		public String getInvoiceNumber() {
			return InvoiceNumber.get();
		}


		public void setInvoiceNumber(String InvoiceNumber) {
			this.InvoiceNumber = new SimpleStringProperty(InvoiceNumber);
		}


		public String getInvoiceDate() {
			return InvoiceDate.get();
		}


		public void setInvoiceDate(String InvoiceDate) {
			this.InvoiceDate = new SimpleStringProperty(InvoiceDate);
		}


		public String getOriginTypeCode() {
			return OriginTypeCode.get();
		}


		public void setOriginTypeCode(String OriginTypeCode) {
			this.OriginTypeCode = new SimpleStringProperty(OriginTypeCode);
		}


		public String getDateOfDispatch() {
			return DateOfDispatch.get();
		}


		public void setDateOfDispatch(String DateOfDispatch) {
			this.DateOfDispatch = new SimpleStringProperty(DateOfDispatch);
		}


		public String getTimeOfDispatch() {
			return TimeOfDispatch.get();
		}


		public void setTimeOfDispatch(String TimeOfDispatch) {
			this.TimeOfDispatch = new SimpleStringProperty(TimeOfDispatch);
		}






}
