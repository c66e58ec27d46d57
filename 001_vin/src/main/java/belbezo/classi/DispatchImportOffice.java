/*
 * Wraps one reference-number string that starts empty; the setter stores whatever it is given,
 * null included.
 */
package belbezo.classi;

public class DispatchImportOffice {
	
	String 							ReferenceNumber;

	
	public DispatchImportOffice() {
		ReferenceNumber = "";
	}

	public String getReferenceNumber() {
		return ReferenceNumber;
	}

	public void setReferenceNumber(String ReferenceNumber) {
		this.ReferenceNumber = ReferenceNumber;
	}

}
