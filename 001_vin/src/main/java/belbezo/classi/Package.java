package belbezo.classi;

/**
 * Within belbezo.classi the simple name Package refers to this class, not java.lang.Package. Types
 * of the same package take precedence over the implicit java.lang import, so code in other
 * packages must import or fully qualify it.
 */
public class Package {

    String KindOfPackages = "";
    /**
     * The count is kept as text, so nothing here guarantees it is numeric.
     */
    String NumberOfPackages = "";
    String ShippingMarks = "";
    String CommercialSealIdentification = "";
    String SealInformation = "";
    String LinguaSealInformation = "";

    public String getLinguaSealInformation() {
        return LinguaSealInformation;
    }

    public void setLinguaSealInformation(String LinguaSealInformation) {
        this.LinguaSealInformation = LinguaSealInformation;
    }

    public String getKindOfPackages() {
        return KindOfPackages;
    }

    public void setKindOfPackages(String KindOfPackages) {
        this.KindOfPackages = KindOfPackages;
    }

    public String getNumberOfPackages() {
        return NumberOfPackages;
    }

    public void setNumberOfPackages(String NumberOfPackages) {
        this.NumberOfPackages = NumberOfPackages;
    }

    public String getShippingMarks() {
        return ShippingMarks;
    }

    public void setShippingMarks(String ShippingMarks) {
        this.ShippingMarks = ShippingMarks;
    }

    public String getCommercialSealIdentification() {
        return CommercialSealIdentification;
    }

    public void setCommercialSealIdentification(String CommercialSealIdentification) {
        this.CommercialSealIdentification = CommercialSealIdentification;
    }

    public String getSealInformation() {
        return SealInformation;
    }

    public void setSealInformation(String SealInformation) {
        this.SealInformation = SealInformation;
    }

}
