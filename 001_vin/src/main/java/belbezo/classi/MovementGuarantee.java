/*
 * Holds a set of guarantee values as plain strings. They are grouped as one guarantor type code
 * plus an account code, a type and an import value for each of four roles: consignor, consignee,
 * transport and owner. Callers fill the fields through setters and read them back through getters.
 * No value is derived, validated or cross-checked between roles here.
 */
package belbezo.classi;

/**
 * There are no constructors, so the implicit no-argument one leaves every field at its inline
 * default of "".
 */
public class MovementGuarantee {

    /**
     * A fresh instance returns "" from each of the thirteen getters; null appears only if a setter
     * stored it.
     */
    String GuarantorTypeCode = "";
    String ConsignorGuaranteeAccountCode = "";
    String ConsignorTypeGuarantee = "";
    /**
     * Import values are kept as text with no numeric parsing. A value such as "1.000,50" is stored
     * exactly as given, and any arithmetic must parse it elsewhere.
     */
    String ConsignorImportGuarantee = "";
    String ConsigneeGuaranteeAccountCode = "";
    String ConsigneeTypeGuarantee = "";
    String ConsigneeImportGuarantee = "";
    String TransportGuaranteeAccountCode = "";
    String TransportImportGuarantee = "";
    String TransportTypeGuarantee = "";
    String OwnerGuaranteeAccountCode = "";
    String OwnerTypeGuarantee = "";
    String OwnerImportGuarantee = "";

    public String getGuarantorTypeCode() {
        return GuarantorTypeCode;
    }

    public void setGuarantorTypeCode(String GuarantorTypeCode) {
        // Like every setter here, it assigns the reference directly, so null or "" overwrite the
        // previous value without checks.
        this.GuarantorTypeCode = GuarantorTypeCode;
    }

    public String getConsignorGuaranteeAccountCode() {
        return ConsignorGuaranteeAccountCode;
    }

    public void setConsignorGuaranteeAccountCode(String ConsignorGuaranteeAccountCode) {
        this.ConsignorGuaranteeAccountCode = ConsignorGuaranteeAccountCode;
    }

    public String getConsignorTypeGuarantee() {
        return ConsignorTypeGuarantee;
    }

    public void setConsignorTypeGuarantee(String ConsignorTypeGuarantee) {
        this.ConsignorTypeGuarantee = ConsignorTypeGuarantee;
    }

    public String getConsignorImportGuarantee() {
        return ConsignorImportGuarantee;
    }

    public void setConsignorImportGuarantee(String ConsignorImportGuarantee) {
        // The consignor import value is independent of the other roles' import values. Setting one
        // does not change the others.
        this.ConsignorImportGuarantee = ConsignorImportGuarantee;
    }

    public String getConsigneeGuaranteeAccountCode() {
        return ConsigneeGuaranteeAccountCode;
    }

    public void setConsigneeGuaranteeAccountCode(String ConsigneeGuaranteeAccountCode) {
        this.ConsigneeGuaranteeAccountCode = ConsigneeGuaranteeAccountCode;
    }

    public String getConsigneeTypeGuarantee() {
        return ConsigneeTypeGuarantee;
    }

    public void setConsigneeTypeGuarantee(String ConsigneeTypeGuarantee) {
        this.ConsigneeTypeGuarantee = ConsigneeTypeGuarantee;
    }

    public String getConsigneeImportGuarantee() {
        return ConsigneeImportGuarantee;
    }

    public void setConsigneeImportGuarantee(String ConsigneeImportGuarantee) {
        this.ConsigneeImportGuarantee = ConsigneeImportGuarantee;
    }

    public String getTransportGuaranteeAccountCode() {
        return TransportGuaranteeAccountCode;
    }

    public void setTransportGuaranteeAccountCode(String TransportGuaranteeAccountCode) {
        this.TransportGuaranteeAccountCode = TransportGuaranteeAccountCode;
    }

    public String getTransportImportGuarantee() {
        return TransportImportGuarantee;
    }

    public void setTransportImportGuarantee(String TransportImportGuarantee) {
        this.TransportImportGuarantee = TransportImportGuarantee;
    }

    public String getTransportTypeGuarantee() {
        return TransportTypeGuarantee;
    }

    /**
     * Its getter and setter appear after the TransportImportGuarantee pair, unlike the other roles
     * where the type comes before the import. The fields themselves are separate, so the order has
     * no effect.
     */
    public void setTransportTypeGuarantee(String TransportTypeGuarantee) {
        this.TransportTypeGuarantee = TransportTypeGuarantee;
    }

    public String getOwnerGuaranteeAccountCode() {
        return OwnerGuaranteeAccountCode;
    }

    public void setOwnerGuaranteeAccountCode(String OwnerGuaranteeAccountCode) {
        this.OwnerGuaranteeAccountCode = OwnerGuaranteeAccountCode;
    }

    public String getOwnerTypeGuarantee() {
        return OwnerTypeGuarantee;
    }

    public void setOwnerTypeGuarantee(String OwnerTypeGuarantee) {
        this.OwnerTypeGuarantee = OwnerTypeGuarantee;
    }

    public String getOwnerImportGuarantee() {
        return OwnerImportGuarantee;
    }

    public void setOwnerImportGuarantee(String OwnerImportGuarantee) {
        this.OwnerImportGuarantee = OwnerImportGuarantee;
    }

}
