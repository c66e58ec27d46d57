/*
 * Holds thirteen String values: one tipologia_garanti value followed by four groups of three. Each
 * group is prefixed sped_, dest_, trasp_ or prop_ and consists of a contogaranzia, a tipogaranzia
 * and an importo field. A single constructor sets them all, and they are then read or replaced one
 * at a time. Nothing is computed, summed or checked across groups, so an amount in one group has
 * no effect on any other.
 */
package belbezo.classi.invio;

public class BodyMessage_A_body_movimentoGaranzia {
    
  /**
   * Package access: classes in belbezo.classi.invio may read or write these fields without the
   * accessors.
   */
  String tipologia_garanti;
  String sped_contogaranzia;
  String sped_tipogaranzia;
  /**
   * Amounts are kept as text, so no rounding or numeric conversion happens here. For example,
   * "10.50" is returned as "10.50", and any parsing, including the choice of decimal separator, is
   * left to the caller.
   */
  String sped_importo;
  String dest_contogaranzia;	 
  String dest_tipogaranzia;
  String dest_importo;
  String trasp_contogaranzia;
  String trasp_tipogaranzia;
  String trasp_importo;
  String prop_contogaranzia;
  String prop_tipogaranzia;	 
  String prop_importo;

    
  /**
   * The thirteen parameters are positional and all String, so their order must match exactly. Pass
   * tipologia_garanti first, then the sped_, dest_, trasp_ and prop_ groups, each as conto, tipo,
   * importo. Passing sped_importo where sped_tipogaranzia belongs still compiles, and it puts each
   * of those two values in the other's field.
   */
  public BodyMessage_A_body_movimentoGaranzia(String tipologia_garanti, String sped_contogaranzia, String sped_tipogaranzia, String sped_importo, String dest_contogaranzia, String dest_tipogaranzia, String dest_importo, String trasp_contogaranzia, String trasp_tipogaranzia, String trasp_importo, String prop_contogaranzia, String prop_tipogaranzia, String prop_importo) {
        this.tipologia_garanti = tipologia_garanti;
        this.sped_contogaranzia = sped_contogaranzia;
        this.sped_tipogaranzia = sped_tipogaranzia;
        this.sped_importo = sped_importo;
        this.dest_contogaranzia = dest_contogaranzia;
        this.dest_tipogaranzia = dest_tipogaranzia;
        this.dest_importo = dest_importo;
        this.trasp_contogaranzia = trasp_contogaranzia;
        this.trasp_tipogaranzia = trasp_tipogaranzia;
        this.trasp_importo = trasp_importo;
        this.prop_contogaranzia = prop_contogaranzia;
        this.prop_tipogaranzia = prop_tipogaranzia;
        this.prop_importo = prop_importo;
    }
    

    public String getTipologia_garanti() {
        return tipologia_garanti;
    }

    public void setTipologia_garanti(String tipologia_garanti) {
        this.tipologia_garanti = tipologia_garanti;
    }

    public String getSped_contogaranzia() {
        return sped_contogaranzia;
    }

    public void setSped_contogaranzia(String sped_contogaranzia) {
        this.sped_contogaranzia = sped_contogaranzia;
    }

    public String getSped_tipogaranzia() {
        return sped_tipogaranzia;
    }

    public void setSped_tipogaranzia(String sped_tipogaranzia) {
        this.sped_tipogaranzia = sped_tipogaranzia;
    }

    /**
     * Returns the stored reference. A group the caller left unused reads back as whatever was
     * passed for it, such as null or an empty string.
     */
    public String getSped_importo() {
        return sped_importo;
    }

    public void setSped_importo(String sped_importo) {
        this.sped_importo = sped_importo;
    }

    public String getDest_contogaranzia() {
        return dest_contogaranzia;
    }

    public void setDest_contogaranzia(String dest_contogaranzia) {
        this.dest_contogaranzia = dest_contogaranzia;
    }

    public String getDest_tipogaranzia() {
        return dest_tipogaranzia;
    }

    public void setDest_tipogaranzia(String dest_tipogaranzia) {
        this.dest_tipogaranzia = dest_tipogaranzia;
    }

    public String getDest_importo() {
        return dest_importo;
    }

    public void setDest_importo(String dest_importo) {
        this.dest_importo = dest_importo;
    }

    public String getTrasp_contogaranzia() {
        return trasp_contogaranzia;
    }

    public void setTrasp_contogaranzia(String trasp_contogaranzia) {
        this.trasp_contogaranzia = trasp_contogaranzia;
    }

    public String getTrasp_tipogaranzia() {
        return trasp_tipogaranzia;
    }

    public void setTrasp_tipogaranzia(String trasp_tipogaranzia) {
        this.trasp_tipogaranzia = trasp_tipogaranzia;
    }

    public String getTrasp_importo() {
        return trasp_importo;
    }

    public void setTrasp_importo(String trasp_importo) {
        this.trasp_importo = trasp_importo;
    }

    public String getProp_contogaranzia() {
        return prop_contogaranzia;
    }

    public void setProp_contogaranzia(String prop_contogaranzia) {
        this.prop_contogaranzia = prop_contogaranzia;
    }

    public String getProp_tipogaranzia() {
        return prop_tipogaranzia;
    }

    public void setProp_tipogaranzia(String prop_tipogaranzia) {
        this.prop_tipogaranzia = prop_tipogaranzia;
    }

    public String getProp_importo() {
        return prop_importo;
    }

    public void setProp_importo(String prop_importo) {
        this.prop_importo = prop_importo;
    }
    
}
