/*
 * Holds a transport mode code, complementary information and a language as three plain mutable
 * strings, each with its own getter and setter.
 */
package belbezo.classi;

public class TransportModeType {
    String TransportModeCode;
    String ComplementaryInformation;
    String language;

    /**
     * Starts every field as an empty string rather than null, so each getter returns "" until its
     * setter is called.
     */
    public TransportModeType() {
        this.TransportModeCode = "";
        this.ComplementaryInformation = "";
        this.language = "";
    }

    public String getTransportModeCode() {
        return TransportModeCode;
    }

    public String getComplementaryInformation() {
        return ComplementaryInformation;
    }

    public void setComplementaryInformation(String complementaryInformation) {
        ComplementaryInformation = complementaryInformation;
    }

    public void setTransportModeCode(String transportModeCode) {
        TransportModeCode = transportModeCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
