package dranoro;

/**
 * A company entry of FormAddLoginController's company combo (written from that caller): the
 * code and the name the combo shows.
 */
public class CodiceDescrizione2 {

    String codice;
    String descrizione;

    public CodiceDescrizione2(String codice, String descrizione) {
        this.codice = codice;
        this.descrizione = descrizione;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * A ComboBox with no cell factory lists its items by toString, so the combo shows descrizione.
     */
    @Override
    public String toString() {
        return descrizione;
    }
}
