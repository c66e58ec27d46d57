/*
 * Holds one table row of twelve text columns, arranged as five rosso/bianco pairs followed by
 * column_mostoconc and column_mostoconcrett, each kept in a JavaFX string property. The
 * constructor wraps every argument in a new property, getters unwrap with get(), and setters build
 * a fresh property around the new value. There is no id column and no numeric typing, so every
 * value stays exactly the string the caller supplied.
 */
package vin.Class;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableDichiarazioneGiacenze {
    /**
     * Declared in pairs, each rosso field directly followed by its bianco counterpart, and the
     * constructor parameters keep this same order.
     */
    SimpleStringProperty column_tavolarosso, column_tavolabianco, column_varietalerosso, column_varietalebianco, column_doprosso, column_dopbianco,
            column_igprosso, column_igpbianco, column_altrimostirosso, column_altrimostibianco, column_mostoconc, column_mostoconcrett;
    
    /**
     * All twelve parameters are Strings, so the compiler cannot catch swapped arguments; callers
     * must pass them in declaration order, for example the fifth argument becomes column_doprosso
     * and the sixth column_dopbianco.
     */
    public ColumnTableDichiarazioneGiacenze(String column_tavolarosso, String column_tavolabianco, String column_varietalerosso, String column_varietalebianco, String column_doprosso, String column_dopbianco,
            String column_igprosso, String column_igpbianco, String column_altrimostirosso, String column_altrimostibianco, String column_mostoconc, String column_mostoconcrett){
        // A null argument is kept inside the property and comes back as null from the getter, not
        // as an empty string.
        this.column_tavolarosso = new SimpleStringProperty(column_tavolarosso);
        this.column_tavolabianco = new SimpleStringProperty(column_tavolabianco);
        this.column_varietalerosso = new SimpleStringProperty(column_varietalerosso);
        this.column_varietalebianco = new SimpleStringProperty(column_varietalebianco);
        this.column_doprosso = new SimpleStringProperty(column_doprosso);
        this.column_dopbianco = new SimpleStringProperty(column_dopbianco);
        this.column_igprosso = new SimpleStringProperty(column_igprosso);
        this.column_igpbianco = new SimpleStringProperty(column_igpbianco);
        this.column_altrimostirosso = new SimpleStringProperty(column_altrimostirosso);
        this.column_altrimostibianco = new SimpleStringProperty(column_altrimostibianco);
        this.column_mostoconc = new SimpleStringProperty(column_mostoconc);
        this.column_mostoconcrett = new SimpleStringProperty(column_mostoconcrett);
    }

    public String getColumn_tavolarosso() {
        return column_tavolarosso.get();
    }

    /**
     * Replaces the property object rather than setting its value, so any listener or binding on
     * the earlier instance is not notified; every setter below behaves the same way.
     */
    public void setColumn_tavolarosso(String column_tavolarosso) {
        this.column_tavolarosso = new SimpleStringProperty(column_tavolarosso);
    }

    public String getColumn_tavolabianco() {
        return column_tavolabianco.get();
    }

    public void setColumn_tavolabianco(String column_tavolabianco) {
        this.column_tavolabianco = new SimpleStringProperty(column_tavolabianco);
    }

    public String getColumn_varietalerosso() {
        return column_varietalerosso.get();
    }

    public void setColumn_varietalerosso(String column_varietalerosso) {
        this.column_varietalerosso = new SimpleStringProperty(column_varietalerosso);
    }

    public String getColumn_varietalebianco() {
        return column_varietalebianco.get();
    }

    public void setColumn_varietalebianco(String column_varietalebianco) {
        this.column_varietalebianco = new SimpleStringProperty(column_varietalebianco);
    }

    public String getColumn_doprosso() {
        return column_doprosso.get();
    }

    public void setColumn_doprosso(String column_doprosso) {
        this.column_doprosso = new SimpleStringProperty(column_doprosso);
    }

    public String getColumn_dopbianco() {
        return column_dopbianco.get();
    }

    public void setColumn_dopbianco(String column_dopbianco) {
        this.column_dopbianco = new SimpleStringProperty(column_dopbianco);
    }

    public String getColumn_igprosso() {
        return column_igprosso.get();
    }

    public void setColumn_igprosso(String column_igprosso) {
        this.column_igprosso = new SimpleStringProperty(column_igprosso);
    }

    public String getColumn_igpbianco() {
        return column_igpbianco.get();
    }

    public void setColumn_igpbianco(String column_igpbianco) {
        this.column_igpbianco = new SimpleStringProperty(column_igpbianco);
    }

    public String getColumn_altrimostirosso() {
        return column_altrimostirosso.get();
    }

    public void setColumn_altrimostirosso(String column_altrimostirosso) {
        this.column_altrimostirosso = new SimpleStringProperty(column_altrimostirosso);
    }

    public String getColumn_altrimostibianco() {
        return column_altrimostibianco.get();
    }

    public void setColumn_altrimostibianco(String column_altrimostibianco) {
        this.column_altrimostibianco = new SimpleStringProperty(column_altrimostibianco);
    }

    /**
     * column_mostoconc has no rosso/bianco split, unlike the five pairs above it.
     */
    public String getColumn_mostoconc() {
        return column_mostoconc.get();
    }

    public void setColumn_mostoconc(String column_mostoconc) {
        this.column_mostoconc = new SimpleStringProperty(column_mostoconc);
    }

    public String getColumn_mostoconcrett() {
        return column_mostoconcrett.get();
    }

    /**
     * Last setter; like the rest it accepts null and stores it as the new value.
     */
    public void setColumn_mostoconcrett(String column_mostoconcrett) {
        this.column_mostoconcrett = new SimpleStringProperty(column_mostoconcrett);
    }
    
    
    
    
}
