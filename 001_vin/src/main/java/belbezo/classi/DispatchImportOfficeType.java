/*
 * Same shape as the plain office holder: one reference-number string, empty until set, with null
 * accepted by the setter.
 */
package belbezo.classi;

public class DispatchImportOfficeType {
	
	String 							ReferenceNumber;

	
	public DispatchImportOfficeType() {
		ReferenceNumber = "";
	}

	public String getReferenceNumber() {
		return ReferenceNumber;
	}

	public void setReferenceNumber(String ReferenceNumber) {
		this.ReferenceNumber = ReferenceNumber;
	}

}
