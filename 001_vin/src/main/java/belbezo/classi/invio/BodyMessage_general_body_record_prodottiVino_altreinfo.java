/*
 * Stores a lingua and lingua_valore pair of strings for the altre_informazioni slot of a
 * prodottiVino object, unchecked and replaceable through setters.
 */
package belbezo.classi.invio;

public class BodyMessage_general_body_record_prodottiVino_altreinfo {
    String lingua;
    String lingua_valore;

    /**
     * Both parameters are Strings, with lingua first; a swapped call still compiles.
     */
    public BodyMessage_general_body_record_prodottiVino_altreinfo(String lingua, String lingua_valore) {
        this.lingua = lingua;
        this.lingua_valore = lingua_valore;
    }

    public String getLingua() {
        return lingua;
    }

    public void setLingua(String lingua) {
        this.lingua = lingua;
    }

    public String getLingua_valore() {
        return lingua_valore;
    }

    public void setLingua_valore(String lingua_valore) {
        this.lingua_valore = lingua_valore;
    }
}
