/*
 * Row object with seven text columns, each wrapped in its own JavaFX SimpleStringProperty built
 * from the constructor argument of the same name. The getters unwrap the current property's value.
 * The setters swap in a fresh property instead of updating the old one, so no observable state
 * carries across a set call.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnRicercaDAAie815Prodotti {

    /**
     * Takes the seven values by position. A null argument is accepted and simply held, so the
     * matching getter later returns null rather than throwing.
     */
    public ColumnRicercaDAAie815Prodotti(String column_id, String column_progressivo, String column_cpa, String column_prodotto, String column_codicenc, String column_aliquota, String column_qta) {
        this.column_id = new SimpleStringProperty(column_id);
        this.column_progressivo = new SimpleStringProperty(column_progressivo);
        this.column_cpa = new SimpleStringProperty(column_cpa);
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
        this.column_codicenc = new SimpleStringProperty(column_codicenc);
        this.column_aliquota = new SimpleStringProperty(column_aliquota);
        this.column_qta = new SimpleStringProperty(column_qta);
    }


    /**
     * These fields are declared after the constructor but have no initialisers, so nothing
     * overwrites the values the constructor assigned.
     */
    SimpleStringProperty column_id;
    SimpleStringProperty column_progressivo;
    SimpleStringProperty column_cpa;
    SimpleStringProperty column_prodotto;
    SimpleStringProperty column_codicenc;
    SimpleStringProperty column_aliquota;
    SimpleStringProperty column_qta;

    public String getColumn_id() {
        return column_id.get();
    }

    /**
     * Replaces the property object instead of calling set on it. Anything that kept a reference to
     * the old property, such as a listener or a binding, still sees the old value, while
     * getColumn_id returns the new one. Every other setter here works the same way.
     */
    public void setColumn_id(String column_id) {
        this.column_id = new SimpleStringProperty(column_id);
    }

    public String getColumn_progressivo() {
        return column_progressivo.get();
    }

    public void setColumn_progressivo(String column_progressivo) {
        this.column_progressivo = new SimpleStringProperty(column_progressivo);
    }

    public String getColumn_cpa() {
        return column_cpa.get();
    }

    public void setColumn_cpa(String column_cpa) {
        this.column_cpa = new SimpleStringProperty(column_cpa);
    }

    public String getColumn_prodotto() {
        return column_prodotto.get();
    }

    public void setColumn_prodotto(String column_prodotto) {
        this.column_prodotto = new SimpleStringProperty(column_prodotto);
    }

    public String getColumn_codicenc() {
        return column_codicenc.get();
    }

    public void setColumn_codicenc(String column_codicenc) {
        this.column_codicenc = new SimpleStringProperty(column_codicenc);
    }

    public String getColumn_aliquota() {
        return column_aliquota.get();
    }

    public void setColumn_aliquota(String column_aliquota) {
        this.column_aliquota = new SimpleStringProperty(column_aliquota);
    }

    public String getColumn_qta() {
        return column_qta.get();
    }

    public void setColumn_qta(String column_qta) {
        this.column_qta = new SimpleStringProperty(column_qta);
    }
}
