/*
 * Plain holder for the same two values as ComplementConsigneeTrader, except that the member state
 * code has no initialiser.
 */
package belbezo.classi;

public class ComplementConsigneeTraderType {
    /**
     * Starts as null, so getMemberStateCode returns null until it is set, while the serial number
     * starts as an empty string.
     */
    String MemberStateCode;
    String SerialNumberOfCertificateOfExemption="";

    public String getMemberStateCode() {
        return MemberStateCode;
    }

    public void setMemberStateCode(String MemberStateCode) {
        this.MemberStateCode = MemberStateCode;
    }

    public String getSerialNumberOfCertificateOfExemption() {
        return SerialNumberOfCertificateOfExemption;
    }

    public void setSerialNumberOfCertificateOfExemption(String SerialNumberOfCertificateOfExemption) {
        this.SerialNumberOfCertificateOfExemption = SerialNumberOfCertificateOfExemption;
    }
    
        
}
