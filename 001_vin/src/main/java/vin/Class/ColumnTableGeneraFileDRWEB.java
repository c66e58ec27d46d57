/*
 * Holds one row of sixteen mixed values (integer, text and boolean), each kept in a public JavaFX
 * property field that the constructor fills. Callers can read through the getters or reach the
 * public fields directly. Each setter builds a new property object rather than updating the old
 * one, so a reference taken to the previous field object keeps the previous value. The
 * constructor's parameter order differs from the field order, so arguments must follow the
 * parameter list, not the field list.
 */
package vin.Class;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ColumnTableGeneraFileDRWEB {

    /**
     * These fields are public, so code outside the class can read or replace the property objects
     * without going through the setters.
     */
    public SimpleIntegerProperty column_id;
    public SimpleStringProperty column_codoper;
    public SimpleStringProperty column_dataoper;
    public SimpleIntegerProperty column_progressivo;
    public SimpleStringProperty column_sigladoc;
    public SimpleStringProperty column_numerodoc;
    public SimpleStringProperty column_numerodocgiust;
    public SimpleStringProperty column_datadocgiust;
    public SimpleStringProperty column_codclifordoc;
    public SimpleStringProperty column_codcomm;
    public SimpleStringProperty column_tipooper;
    public SimpleStringProperty column_ragsoccodcomm;
    public SimpleIntegerProperty column_numeroprodriga;
    public SimpleBooleanProperty column_inviosian;
    public SimpleBooleanProperty column_campodup;
    public SimpleStringProperty column_abilsogg;
    
    
    /**
     * The Integer and Boolean arguments are unboxed into int and boolean by the property
     * constructors, so passing null for column_id, column_progressivo, column_numeroprodriga,
     * column_inviosian or column_capodup throws NullPointerException. Null strings are stored as
     * they are and come back as null from the getters. column_numeroprodriga and column_inviosian
     * come before column_codclifordoc in this list.
     */
    public ColumnTableGeneraFileDRWEB(Integer column_id, String column_codoper,
            String column_dataoper, Integer column_progressivo, String column_sigladoc,
            String column_numerodoc, String column_numerodocgiust, String column_datadocgiust,
            Integer column_numeroprodriga, Boolean column_inviosian,
            String column_codclifordoc, String column_codcomm,
            String column_tipooper, Boolean column_capodup,
            String column_ragsoccodcomm, String column_abilsogg) {
        
        this.column_id = new SimpleIntegerProperty(column_id);
        this.column_codoper = new SimpleStringProperty(column_codoper);
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
        this.column_progressivo = new SimpleIntegerProperty(column_progressivo);
        this.column_sigladoc = new SimpleStringProperty(column_sigladoc);
        this.column_numerodoc = new SimpleStringProperty(column_numerodoc);
        this.column_numerodocgiust = new SimpleStringProperty(column_numerodocgiust);
        this.column_datadocgiust = new SimpleStringProperty(column_datadocgiust);
        this.column_numeroprodriga = new SimpleIntegerProperty(column_numeroprodriga);
        this.column_inviosian = new SimpleBooleanProperty(column_inviosian);
        // The parameter spelled column_capodup is the one that fills the field column_campodup.
        this.column_campodup = new SimpleBooleanProperty(column_capodup);
        this.column_codclifordoc = new SimpleStringProperty(column_codclifordoc);
        this.column_codcomm = new SimpleStringProperty(column_codcomm);
        this.column_tipooper = new SimpleStringProperty(column_tipooper);
        this.column_ragsoccodcomm = new SimpleStringProperty(column_ragsoccodcomm);
        this.column_abilsogg = new SimpleStringProperty(column_abilsogg);
    }

    public String getColumn_abilsogg() {
        return column_abilsogg.get();
    }

    public void setColumn_abilsogg(String column_abilsogg) {
        this.column_abilsogg = new SimpleStringProperty(column_abilsogg);
    }
    
    public String getColumn_ragsoccodcomm() {
        return column_ragsoccodcomm.get();
    }

    public void setColumn_ragsoccodcomm(String column_ragsoccodcomm) {
        this.column_ragsoccodcomm = new SimpleStringProperty(column_ragsoccodcomm);
    }
    
    /**
     * Returns the primitive value boxed as Boolean, so the result is never null.
     */
    public Boolean getColumn_campodup() {
        return column_campodup.get();
    }

    /**
     * Unboxes its argument, so a null Boolean throws NullPointerException here; the same holds for
     * every other Boolean and Integer setter in this class.
     */
    public void setColumn_campodup(Boolean column_campodup) {
        this.column_campodup = new SimpleBooleanProperty(column_campodup);
    }
    
    public String getColumn_tipooper() {
        return column_tipooper.get();
    }

    public void setColumn_tipooper(String column_tipooper) {
        this.column_tipooper = new SimpleStringProperty(column_tipooper);
    }
    
    public String getColumn_codcomm() {
        return column_codcomm.get();
    }

    public void setColumn_codcomm(String column_codcomm) {
        this.column_codcomm = new SimpleStringProperty(column_codcomm);
    }

    /**
     * Takes no argument and returns the current value, exactly like getColumn_codclifordoc below;
     * only the one-argument overload further down changes the value.
     */
    public String setColumn_codclifordoc() {
        return column_codclifordoc.get();
    }
    
    public String getColumn_codclifordoc() {
        return column_codclifordoc.get();
    }

    public void setColumn_codclifordoc(String column_codclifordoc) {
        this.column_codclifordoc = new SimpleStringProperty(column_codclifordoc);
    }

    public Boolean getColumn_inviosian() {
        return column_inviosian.get();
    }

    public void setColumn_inviosian(Boolean column_inviosian) {
        this.column_inviosian = new SimpleBooleanProperty(column_inviosian);
    }
    
    /**
     * Boxes the primitive int, so callers never get null, because the constructor always requires
     * a value.
     */
    public Integer getColumn_id() {
        return column_id.get();
    }

    /**
     * Because the property object is replaced, a caller that kept the old column_id object still
     * sees the old number.
     */
    public void setColumn_id(Integer column_id) {
        this.column_id = new SimpleIntegerProperty(column_id);
    }

    public String getColumn_codoper() {
        return column_codoper.get();
    }

    public void setColumn_codoper(String column_codoper) {
        this.column_codoper = new SimpleStringProperty(column_codoper);
    }

    public String getColumn_dataoper() {
        return column_dataoper.get();
    }

    public void setColumn_dataoper(String column_dataoper) {
        this.column_dataoper = new SimpleStringProperty(column_dataoper);
    }

    public Integer getColumn_progressivo() {
        return column_progressivo.get();
    }

    /**
     * For example, after setColumn_progressivo(5), getColumn_progressivo() returns 5 from the new
     * object, while the previously stored object still holds its constructor value.
     */
    public void setColumn_progressivo(Integer column_progressivo) {
        this.column_progressivo = new SimpleIntegerProperty(column_progressivo);
    }

    public String getColumn_sigladoc() {
        return column_sigladoc.get();
    }

    public void setColumn_sigladoc(String column_sigladoc) {
        this.column_sigladoc = new SimpleStringProperty(column_sigladoc);
    }

    public String getColumn_numerodoc() {
        return column_numerodoc.get();
    }

    public void setColumn_numerodoc(String column_numerodoc) {
        this.column_numerodoc = new SimpleStringProperty(column_numerodoc);
    }

    public String getColumn_numerodocgiust() {
        return column_numerodocgiust.get();
    }

    public void setColumn_numerodocgiust(String column_numerodocgiust) {
        this.column_numerodocgiust = new SimpleStringProperty(column_numerodocgiust);
    }

    public String getColumn_datadocgiust() {
        return column_datadocgiust.get();
    }

    public void setColumn_datadocgiust(String column_datadocgiust) {
        this.column_datadocgiust = new SimpleStringProperty(column_datadocgiust);
    }

    public Integer getColumn_numeroprodriga() {
        return column_numeroprodriga.get();
    }

    public void setColumn_numeroprodriga(Integer column_numeroprodriga) {
        this.column_numeroprodriga = new SimpleIntegerProperty(column_numeroprodriga);
    }
    
}
