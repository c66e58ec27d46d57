/*
 * Plain holder for a member state code and an exemption certificate serial number, both starting
 * as empty strings, so the getters return an empty string rather than null until they are set.
 */
package belbezo.classi;

public class ComplementConsigneeTrader {
    String MemberStateCode="";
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
