/*
 * Mutable pair of strings, IterationNumber and WineOperationCode, each read and replaced through
 * its own accessor.
 */
package belbezo.classi;

public class WineOperation {
    String IterationNumber;
    String WineOperationCode;

    /**
     * Both fields begin empty, not null; IterationNumber is kept as text, so no parsing or range
     * check happens here.
     */
    public WineOperation() {
        this.IterationNumber = "";
        this.WineOperationCode = "";
    }

    public String getIterationNumber() {
        return IterationNumber;
    }

    public void setIterationNumber(String iterationNumber) {
        IterationNumber = iterationNumber;
    }

    public String getWineOperationCode() {
        return WineOperationCode;
    }

    public void setWineOperationCode(String wineOperationCode) {
        WineOperationCode = wineOperationCode;
    }
}
