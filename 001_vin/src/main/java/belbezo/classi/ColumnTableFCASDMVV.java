/*
 * Holds one row of 27 text values, each wrapped in its own JavaFX SimpleStringProperty and grouped
 * under the section headers below. The constructor fills every property at once from positional
 * String arguments. After that, a get method reads each value by unwrapping its property, and a
 * set method changes it by building a fresh property. Rows share no state, and construction is the
 * only call that must come first. The fields have no access modifier, so code in the same package
 * can reach the property objects directly, while other code sees only plain Strings.
 */
package belbezo.classi;

import javafx.beans.property.SimpleStringProperty;

public class ColumnTableFCASDMVV {

    //menu extra
    SimpleStringProperty column_codicewbs;
    SimpleStringProperty column_categoria;
    SimpleStringProperty column_classificazione;

    //TIPOEVENTO      ID=[1]
    SimpleStringProperty column_attocert;
    
    //STATONUOVOVINO      ID=[1]
    SimpleStringProperty column_statofisico;         //Statofisiconv
    /**
     * Volume, vintage, percentage and date values are all kept as text, so no numeric range or
     * date format is checked anywhere in this class; an empty string or a malformed number is
     * stored exactly as given.
     */
    SimpleStringProperty column_volnom;         //Volumenominale
    SimpleStringProperty column_annata;         //Annata
    SimpleStringProperty column_percannata;         //Percannata
    SimpleStringProperty column_numido;         //Numero IDO
    SimpleStringProperty column_dataido;         //Data IDO
    SimpleStringProperty column_colore;         //Colornuovovino
    SimpleStringProperty column_biologico;         //Biologico
        
    //CARATTERISTICHE_NUOVOVINO_1      ID=[1]
    SimpleStringProperty column_coddopigp;         //COD. DOP/IGP
    SimpleStringProperty column_sottozona;         //Sottozonaris
    SimpleStringProperty column_codvigna;         //Codvigna
    SimpleStringProperty column_menzioni;         //Menzionigpcaratvini
    SimpleStringProperty column_ebacchus;         //eBacchus
        
    //CARATTERISTICHE_NUOVOVINO_2      ID=[1]
    SimpleStringProperty column_varieta;         //Variet
    /**
     * Percentages here are text as well, so nothing makes the variety percentage and the other
     * variety values add up to any total.
     */
    SimpleStringProperty column_percvarieta;         //% Var.
    SimpleStringProperty column_origineuve;         //Paesedoorigineuva  A-Uvaal100 B-Uvaaltro C-Altrevar
    SimpleStringProperty column_paeseprov;         //Carvinietracomuescpr Per mosti in conc QSP6x
    SimpleStringProperty column_paese;         //Codpaese
    SimpleStringProperty column_zonaviticola;         //Codzonaris
    SimpleStringProperty column_praticheeno;         //Praticafina Per mosti in conc QSP13 e 15x
    SimpleStringProperty column_massavol;         //Massavolmosticoncentrati  Per mosti in conc QSP4x
    SimpleStringProperty column_altrevarieta;         //Altrevarieta
        
    //QUANTITA_NUOVOVINO      ID=[1]
    SimpleStringProperty column_qta;             //Quantita

    /**
     * All 27 parameters are Strings, so arguments passed in the wrong order still compile and
     * quietly land in the wrong column. The order follows the field order: three extra-menu
     * values, the event value, eight state values, five characteristic-1 values, nine
     * characteristic-2 values, then the quantity. A null argument is accepted and later comes back
     * as null from the matching getter.
     */
    public ColumnTableFCASDMVV(String codicewbs, String categoria, String classificazione, String tepoevent, String statofisico, String volnom, String annata, String percannata, String numido, String dataido, String colore, String biologico, String coddopigp, String sottozona, String codvigna, String menzioni, String eBacchus, String variet, String percvar, String origineuva, String paeseprov, String codpaese, String codzonaris, String praticafina, String massavolmosticoncentrati, String altrevarieta, String qta){
        this.column_codicewbs = new SimpleStringProperty(codicewbs);
        this.column_categoria = new SimpleStringProperty(categoria);
        this.column_classificazione = new SimpleStringProperty(classificazione);
        
        // The argument name tepoevent differs from the field it fills, column_attocert.
        this.column_attocert = new SimpleStringProperty(tepoevent);
        
        // Each of these becomes a separate new property, so two rows built from the same String
        // share the text but never a property object.
        this.column_statofisico = new SimpleStringProperty(statofisico);
        this.column_volnom = new SimpleStringProperty(volnom);
        this.column_annata = new SimpleStringProperty(annata);
        this.column_percannata = new SimpleStringProperty(percannata);
        this.column_numido = new SimpleStringProperty(numido);
        this.column_dataido = new SimpleStringProperty(dataido);
        this.column_colore = new SimpleStringProperty(colore);
        this.column_biologico = new SimpleStringProperty(biologico);
        
        
        this.column_coddopigp = new SimpleStringProperty(coddopigp);
        this.column_sottozona = new SimpleStringProperty(sottozona);
        this.column_codvigna = new SimpleStringProperty(codvigna);
        this.column_menzioni = new SimpleStringProperty(menzioni);
        this.column_ebacchus = new SimpleStringProperty(eBacchus);
        
        // From here several argument names differ from their fields: variet goes to
        // column_varieta, codpaese to column_paese, codzonaris to column_zonaviticola and
        // praticafina to column_praticheeno.
        this.column_varieta = new SimpleStringProperty(variet);
        this.column_percvarieta = new SimpleStringProperty(percvar);
        this.column_origineuve = new SimpleStringProperty(origineuva);
        this.column_paeseprov = new SimpleStringProperty(paeseprov);
        this.column_paese = new SimpleStringProperty(codpaese);
        this.column_zonaviticola = new SimpleStringProperty(codzonaris);
        this.column_praticheeno = new SimpleStringProperty(praticafina);
        this.column_massavol = new SimpleStringProperty(massavolmosticoncentrati);
        this.column_altrevarieta = new SimpleStringProperty(altrevarieta);
        
        this.column_qta = new SimpleStringProperty(qta);
        
      }
    
    //ID=[1]
    public String getColumn_codicewbs() {
        // Getters return the property's current String, which is null whenever null was passed in;
        // callers must handle that before calling methods on the result.
        return column_codicewbs.get();
    }
    /**
     * Each setter in this class swaps in a new SimpleStringProperty instead of calling set on the
     * existing one. A listener or binding attached to the previous property object therefore keeps
     * seeing the old value, and only the getters reflect the change.
     */
    public void setColumn_codicewbs(String codicewbs) {
        this.column_codicewbs = new SimpleStringProperty(codicewbs);
    }
    
    public String getColumn_categoria() {
        return column_categoria.get();
    }
    public void setColumn_categoria(String categoria) {
        this.column_categoria = new SimpleStringProperty(categoria);
    }
    
    public String getColumn_classificazione() {
        return column_classificazione.get();
    }
    public void setColumn_classificazione(String classificazione) {
        this.column_classificazione = new SimpleStringProperty(classificazione);
    }
    
    //TIPOEVENTO      ID=[1]
    public String getColumn_attocert() {
        return column_attocert.get();
    }
    public void setColumn_attocert(String tepoevent) {
        this.column_attocert = new SimpleStringProperty(tepoevent);
    }
    
    //STATONUOVOVINO      ID=[1]
    public String getColumn_statofisico() {
        return column_statofisico.get();
    }
    public void setColumn_statofisico(String statofisico) {
        this.column_statofisico = new SimpleStringProperty(statofisico);
    }
    
    public String getColumn_volnom() {
        return column_volnom.get();
    }
    public void setColumn_volnom(String volnom) {
        this.column_volnom = new SimpleStringProperty(volnom);
    }
    
    public String getColumn_annata() {
        return column_annata.get();
    }
    public void setColumn_annata(String annata) {
        this.column_annata = new SimpleStringProperty(annata);
    }
    
    public String getColumn_percannata() {
        return column_percannata.get();
    }
    public void setColumn_percannata(String percone) {
        // The parameter is named percone but it feeds column_percannata, the value returned by
        // getColumn_percannata.
        this.column_percannata = new SimpleStringProperty(percone);
        
    }
    
    public String getColumn_numido() {
        return column_numido.get();
    }
    public void setColumn_numido(String numido) {
        this.column_numido = new SimpleStringProperty(numido);        
    }
    
    public String getColumn_dataido() {
        return column_dataido.get();
    }
    public void setColumn_dataido(String dataido) {
        this.column_dataido = new SimpleStringProperty(dataido);        
    }
    
    public String getColumn_colore() {
        return column_colore.get();
    }
    public void setColumn_colore(String colore) {
        this.column_colore = new SimpleStringProperty(colore);        
    }
    public String getColumn_biologico() {
        return column_biologico.get();
    }
    public void setColumn_biologico(String biologico) {
        this.column_biologico = new SimpleStringProperty(biologico);        
    }
    
    //CARATTERISTICHE_NUOVOVINO_1      ID=[1]
    public String getColumn_coddopigp() {
        return column_coddopigp.get();
    }
    public void setColumn_coddopigp(String coddopigp) {
        // Replacing the property means any package code that kept a reference to column_coddopigp
        // before this call still holds the earlier value.
        this.column_coddopigp = new SimpleStringProperty(coddopigp);        
    }
    
    public String getColumn_sottozona() {
        return column_sottozona.get();
    }
    public void setColumn_sottozona(String sottozona) {
        this.column_sottozona = new SimpleStringProperty(sottozona);        
    }
    
    public String getColumn_codvigna() {
        return column_codvigna.get();
    }
    public void setColumn_codvigna(String codvigna) {
        this.column_codvigna = new SimpleStringProperty(codvigna);        
    }
    
    public String getColumn_menzioni() {
        return column_menzioni.get();
    }
    public void setColumn_menzioni(String menzioni) {
        this.column_menzioni = new SimpleStringProperty(menzioni);        
    }
    
    public String getColumn_ebacchus() {
        return column_ebacchus.get();
    }
    public void setColumn_ebacchus(String ebacchus) {
        this.column_ebacchus = new SimpleStringProperty(ebacchus);        
    }
    
    //CARATTERISTICHE_NUOVOVINO_2      ID=[1]
    public String getColumn_varieta() {
        return column_varieta.get();
    }
    public void setColumn_varieta(String varieta) {
        this.column_varieta = new SimpleStringProperty(varieta);        
    }
    
    public String getColumn_percvarieta() {
        return column_percvarieta.get();
    }
    public void setColumn_percvarieta(String percvarieta) {
        this.column_percvarieta = new SimpleStringProperty(percvarieta);        
    }
    
    public String getColumn_origineuve() {
        return column_origineuve.get();
    }
    public void setColumn_origineuve(String origineuve) {
        // Whatever code text is passed is stored without checking it against any list of allowed
        // values.
        this.column_origineuve = new SimpleStringProperty(origineuve);        
    }
    
    public String getColumn_paeseprov() {
        return column_paeseprov.get();
    }
    public void setColumn_paeseprov(String paeseprov) {
        this.column_paeseprov = new SimpleStringProperty(paeseprov);        
    }
    
    public String getColumn_paese() {
        return column_paese.get();
    }
    public void setColumn_paese(String paese) {
        this.column_paese = new SimpleStringProperty(paese);        
    }
    
    public String getColumn_zonaviticola() {
        return column_zonaviticola.get();
    }
    public void setColumn_zonaviticola(String zonaviticola) {
        this.column_zonaviticola = new SimpleStringProperty(zonaviticola);        
    }
    
    public String getColumn_praticheeno() {
        return column_praticheeno.get();
    }
    public void setColumn_praticheeno(String praticheeno) {
        // Fills the same field the constructor fills from its praticafina argument.
        this.column_praticheeno = new SimpleStringProperty(praticheeno);        
    }
    
    public String getColumn_massavol() {
        return column_massavol.get();
    }
    public void setColumn_massavol(String massavol) {
        // Stored as plain text like the rest, so a unit or decimal separator inside the value is
        // kept as given.
        this.column_massavol = new SimpleStringProperty(massavol);        
    }
    
    public String getColumn_altrevarieta() {
        return column_altrevarieta.get();
    }
    public void setColumn_altrevarieta(String altrevarieta) {
        this.column_altrevarieta = new SimpleStringProperty(altrevarieta);        
    }
        
    //QUANTITA_NUOVOVINO      ID=[1]
    public String getColumn_qta() {
        // Returns the quantity as text; parsing it into a number, and handling null or an empty
        // string, is left to the caller.
        return column_qta.get();
    }
    public void setColumn_qta(String qta) {
        // Final setter of the class, and it follows the same replace-the-property rule as all the
        // others.
        this.column_qta = new SimpleStringProperty(qta);        
    }
    
}
