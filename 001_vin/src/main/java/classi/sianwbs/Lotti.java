/*
 * Holds one lotto: its pezzi, its vol_nom, and a numbered fascette range given by start number,
 * end number and serie. All are stored as strings exactly as passed, through the constructor or
 * the setters.
 */
package classi.sianwbs;

public class Lotti {

    String  lotto="";
    
    String pezzi = "";
    
    String vol_nom = "";
    
    /**
     * Nothing checks that the start is at most the end, or that the range matches pezzi.
     */
    String num_inizio_fascette = "";
    String num_fine_fascette = "";
    String serie_fascette = "";

    /**
     * The parameter order differs from the field order: vol_nom comes last, after serie_fascette,
     * so callers must follow this signature.
     */
    public Lotti(String lotto, String pezzi, String num_inizio_fascette, String num_fine_fascette, String serie_fascette, String vol_nom) {
        this.lotto = lotto;
        this.pezzi = pezzi;
        this.num_fine_fascette = num_fine_fascette;
        this.num_inizio_fascette = num_inizio_fascette;
        this.serie_fascette = serie_fascette;
        this.vol_nom = vol_nom;
    }

    
    
     public String getLotto() {
        return lotto;
    }

    public void setLotto(String lotto) {
        this.lotto = lotto;
    }

    public String getPezzi() {
        return pezzi;
    }

    public void setPezzi(String pezzi) {
        this.pezzi = pezzi;
    }

    public String getNum_inizio_fascette() {
        return num_inizio_fascette;
    }

    /**
     * The parameter name differs from the field name, but the value still replaces
     * num_inizio_fascette.
     */
    public void setNum_inizio_fascette(String num_inizio_fascetta) {
        this.num_inizio_fascette = num_inizio_fascetta;
    }

    public String getNum_fine_fascette() {
        return num_fine_fascette;
    }

    public void setNum_fine_fascette(String num_fine_fascette) {
        this.num_fine_fascette = num_fine_fascette;
    }
    
    
   public String getSerie_fascette() {
        return serie_fascette;
    }

    public void setSerie_fascette(String serie_fascette) {
        this.serie_fascette = serie_fascette;
    }

    public String getVol_nom() {
        return vol_nom;
    }

    public void setVol_nom(String vol_nom) {
        this.vol_nom = vol_nom;
    }
    
}
