/*
 * Holds one body record of product data as plain mutable fields, each with a getter and setter,
 * with no logic, validation or conversion between them. Every value is kept as a String, including
 * quantities, weights and strengths, so whoever fills or reads the object does any parsing or
 * formatting. The String fields start as empty text. The package list and the wine product
 * reference start as null until their setters run.
 */
package belbezo.classi;

import java.util.List;

public class BodyEad {

    /**
     * Every String field starts as empty text, so its getter returns "" rather than null if it was
     * never set; a setter called with null does store null. The fields are package-private, so
     * classes in belbezo.classi can also read and write them directly and skip the setters.
     */
    String BodyRecordUniqueReference ="";
    String ExciseProductCode ="";
    String CnCode ="";
    String CaddCode ="";
    /**
     * Quantity, the two weights and the alcoholic strength are text, not numbers. Nothing here
     * checks their format, so "12,5" and "12.5" are both kept exactly as given.
     */
    String Quantity ="";
    String GrossWeight ="";
    String NetWeight ="";
    String AlcoholicStrengthByVolumeInPercentage ="";
    String CommercialDescription ="";
    String BrandNameOfProducts ="";
    String DegreePlato ="";
    String FiscalMark ="";
    String FiscalMarkUsedFlag ="";
    String DesignationOfOrigin ="";
    String SizeOfProducer ="";
    String TARICCode ="";
    String AAMSCode ="";

    /**
     * Declared apart from the other String fields but follows the same rule: it starts as empty
     * text.
     */
    String CPAProductCategory ="";

    public String getCPAProductCategory() {
        return CPAProductCategory;
    }

    public void setCPAProductCategory(String CPAProductCategory) {
        this.CPAProductCategory = CPAProductCategory;
    }

    /**
     * Has no initialiser, so getPackage returns null until setPackage is called, and a caller that
     * iterates the result must check for null first.
     */
    List<Package> Package;

    /**
     * Also starts as null. The field shares its name with its type; inside this class the bare
     * name WineProduct still resolves to the type wherever a type is expected.
     */
    WineProduct WineProduct;

    public WineProduct getWineProduct() {
        return WineProduct;
    }

    public void setWineProduct(WineProduct WineProduct) {
        this.WineProduct = WineProduct;
    }

    public String getBodyRecordUniqueReference() {
        return BodyRecordUniqueReference;
    }

    public void setBodyRecordUniqueReference(String BodyRecordUniqueReference) {
        this.BodyRecordUniqueReference = BodyRecordUniqueReference;
    }

    public String getExciseProductCode() {
        return ExciseProductCode;
    }

    public void setExciseProductCode(String ExciseProductCode) {
        this.ExciseProductCode = ExciseProductCode;
    }

    public String getCnCode() {
        return CnCode;
    }

    public void setCnCode(String CnCode) {
        this.CnCode = CnCode;
    }

    public String getCaddCode() {
        return CaddCode;
    }

    public void setCaddCode(String CaddCode) {
        this.CaddCode = CaddCode;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String Quantity) {
        this.Quantity = Quantity;
    }

    public String getGrossWeight() {
        return GrossWeight;
    }

    public void setGrossWeight(String GrossWeight) {
        this.GrossWeight = GrossWeight;
    }

    public String getNetWeight() {
        return NetWeight;
    }

    public void setNetWeight(String NetWeight) {
        this.NetWeight = NetWeight;
    }

    public String getAlcoholicStrengthByVolumeInPercentage() {
        return AlcoholicStrengthByVolumeInPercentage;
    }

    public void setAlcoholicStrengthByVolumeInPercentage(String AlcoholicStrengthByVolumeInPercentage) {
        this.AlcoholicStrengthByVolumeInPercentage = AlcoholicStrengthByVolumeInPercentage;
    }

    public String getCommercialDescription() {
        return CommercialDescription;
    }

    public void setCommercialDescription(String CommercialDescription) {
        this.CommercialDescription = CommercialDescription;
    }

    public String getBrandNameOfProducts() {
        return BrandNameOfProducts;
    }

    public void setBrandNameOfProducts(String BrandNameOfProducts) {
        this.BrandNameOfProducts = BrandNameOfProducts;
    }

    public String getDegreePlato() {
        return DegreePlato;
    }

    public void setDegreePlato(String DegreePlato) {
        this.DegreePlato = DegreePlato;
    }

    public String getFiscalMark() {
        return FiscalMark;
    }

    public void setFiscalMark(String FiscalMark) {
        this.FiscalMark = FiscalMark;
    }

    public String getFiscalMarkUsedFlag() {
        return FiscalMarkUsedFlag;
    }

    public void setFiscalMarkUsedFlag(String FiscalMarkUsedFlag) {
        this.FiscalMarkUsedFlag = FiscalMarkUsedFlag;
    }

    public String getDesignationOfOrigin() {
        return DesignationOfOrigin;
    }

    public void setDesignationOfOrigin(String DesignationOfOrigin) {
        this.DesignationOfOrigin = DesignationOfOrigin;
    }

    public String getSizeOfProducer() {
        return SizeOfProducer;
    }

    public void setSizeOfProducer(String SizeOfProducer) {
        this.SizeOfProducer = SizeOfProducer;
    }

    public String getTARICCode() {
        return TARICCode;
    }

    public void setTARICCode(String TARICCode) {
        this.TARICCode = TARICCode;
    }

    public String getAAMSCode() {
        return AAMSCode;
    }

    public void setAAMSCode(String AAMSCode) {
        this.AAMSCode = AAMSCode;
    }

    public List<Package> getPackage() {
        return Package;
    }

    /**
     * Stores the caller's list reference itself, not a copy. Later adds or removes on that list
     * show through getPackage, and changes made through the returned list reach the caller's list.
     */
    public void setPackage(List<Package> Package) {
        this.Package = Package;
    }


}
