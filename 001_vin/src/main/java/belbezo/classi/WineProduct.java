/*
 * Describes a wine product with four text attributes and a list of WineOperation entries, all
 * reachable through getters and setters.
 */
package belbezo.classi;

import java.util.ArrayList;
import java.util.List;

public class WineProduct {
    String WineProductCategory;
    String WineGrowingZoneCode;
    String ThirdCountryOfOrigin;
    String OtherInformation;

    /**
     * Each instance gets its own empty ArrayList; the getter hands out this same list, so a caller
     * that adds to it changes the product directly.
     */
    List<WineOperation> WineOperation = new ArrayList<WineOperation>();

    /**
     * Stores the four descriptive strings as given, with no null or format checks; the
     * WineOperation list still holds no entries when the constructor returns.
     */
    public WineProduct(String WineProductCategory, String WineGrowingZoneCode, String ThirdCountryOfOrigin, String OtherInformation, String WineOperation) {
        this.WineProductCategory = WineProductCategory;
        this.WineGrowingZoneCode = WineGrowingZoneCode;
        this.ThirdCountryOfOrigin = ThirdCountryOfOrigin;
        this.OtherInformation = OtherInformation;
    }

    public String getWineProductCategory() {
        return WineProductCategory;
    }

    public void setWineProductCategory(String wineProductCategory) {
        WineProductCategory = wineProductCategory;
    }

    public String getWineGrowingZoneCode() {
        return WineGrowingZoneCode;
    }

    public void setWineGrowingZoneCode(String wineGrowingZoneCode) {
        WineGrowingZoneCode = wineGrowingZoneCode;
    }

    public String getThirdCountryOfOrigin() {
        return ThirdCountryOfOrigin;
    }

    public void setThirdCountryOfOrigin(String thirdCountryOfOrigin) {
        ThirdCountryOfOrigin = thirdCountryOfOrigin;
    }

    public String getOtherInformation() {
        return OtherInformation;
    }

    public void setOtherInformation(String otherInformation) {
        OtherInformation = otherInformation;
    }

    public List<WineOperation> getWineOperation() {
        return WineOperation;
    }

    /**
     * Replaces the list reference itself, so a null argument makes later getWineOperation calls
     * return null.
     */
    public void setWineOperation(List<WineOperation> wineOperation) {
        WineOperation = wineOperation;
    }
}
