/*
 * Row object for a JavaFX table with eight text columns. Only the last two fields carry the
 * column_ prefix, and each getter name follows its field name exactly. Each value sits in its own
 * SimpleStringProperty: getters unwrap it, and setters replace the property object.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableArticoliImportMX {

    SimpleStringProperty codice;
    SimpleStringProperty descrizione;
    SimpleStringProperty cod_alt;
    SimpleStringProperty qta;
    SimpleStringProperty confez;
    SimpleStringProperty num_creariga;
    /**
     * Held as text like every other field, so comparing two rows by this value as Strings puts
     * "10" before "9". Numeric ordering needs the value parsed first.
     */
    SimpleStringProperty column_ordinamento;
    SimpleStringProperty column_key;

    /**
     * The eight values are taken by position, with the two column_ fields last, after
     * num_creariga. Null values are stored as given and later returned as null by the getters.
     */
    public ColumnTableArticoliImportMX(String codice, String descrizione, String cod_alt, String qta, String confez, String num_creariga, String column_ordinamento, String column_key) {
        this.codice = new SimpleStringProperty(codice);
        this.descrizione = new SimpleStringProperty(descrizione);
        this.cod_alt = new SimpleStringProperty(cod_alt);
        this.qta = new SimpleStringProperty(qta);
        this.confez = new SimpleStringProperty(confez);
        this.num_creariga = new SimpleStringProperty(num_creariga);
        this.column_ordinamento = new SimpleStringProperty(column_ordinamento);
        this.column_key = new SimpleStringProperty(column_key);
    }

    public String getColumn_key() {
        return column_key.get();
    }

    /**
     * Replaces the property rather than calling set on it, so a listener or binding on the
     * previous property sees no change. Every setter in this class works this way.
     */
    public void setColumn_key(String column_key) {
        this.column_key = new SimpleStringProperty(column_key);
    }

    public String getColumn_ordinamento() {
        return column_ordinamento.get();
    }

    public void setColumn_ordinamento(String column_ordinamento) {
        this.column_ordinamento = new SimpleStringProperty(column_ordinamento);
    }

    public String getNum_creariga() {
        return num_creariga.get();
    }

    public void setNum_creariga(String num_creariga) {
        this.num_creariga = new SimpleStringProperty(num_creariga);
    }

    public String getCodice() {
        return codice.get();
    }

    public void setCodice(String codice) {
        this.codice = new SimpleStringProperty(codice);
    }

    public String getDescrizione() {
        return descrizione.get();
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = new SimpleStringProperty(descrizione);
    }

    public String getCod_alt() {
        return cod_alt.get();
    }

    public void setCod_alt(String cod_alt) {
        this.cod_alt = new SimpleStringProperty(cod_alt);
    }

    public String getQta() {
        return qta.get();
    }

    public void setQta(String qta) {
        this.qta = new SimpleStringProperty(qta);
    }

    public String getConfez() {
        return confez.get();
    }

    public void setConfez(String confez) {
        this.confez = new SimpleStringProperty(confez);
    }
}
