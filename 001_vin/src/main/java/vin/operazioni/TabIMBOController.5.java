package vin.operazioni;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTablePoolCompleta;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the IMBO tab. The four *Controllo* handlers share one pattern: convert the edited
 * quantity between kg and litres, check it against stock only for new rows, write it to the row,
 * then store the converted counterpart.
 */
public class TabIMBOController implements Initializable{
 
  ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
  @FXML
  public Label label_Sian;  
  @FXML
  public CheckBox check_idSian;
  private boolean flag_modifica = false;
  @FXML
  public ComboBox cmb_idoneita1; 
  boolean GESTIONE_VASCHE = false; 
  boolean KG_ROUNDUP = false;
  ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList(); 
  
  
  /**
   * Handles edits on the unload kg column. The column header text decides whether the new value is
   * read as kg or as litres, so renaming a column to include or drop "kg" changes how the edit is
   * read.
   */
  public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();     
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id(); 
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0d;
        // With an empty product, um stays "" and massa stays 0. Then no conversion happens, kg and
        // litres end up equal, and the stock check below is skipped.
        if(!prodotto.equals("")){ //si va a prendere il sian prodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0d;
           // A lookup that failed is signalled by "#ERR" inside the returned string. In that case
           // massa stays 0 and the quantity is not converted.
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            // If the array has several elements, the last element's sian_massa_volumica wins. An
            // empty array leaves massa at 0.
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0d; 
        double qtaL = 0d; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = t.getNewValue();  
                // Converts only when the category's unit is kg and massa is positive. For example,
                // 10 kg with massa 0.916 gives 10.917 L, rounded to 3 places. A massa of 99 or
                // more is not used as a divisor; the kg value is copied to litres unchanged.
                if(um.toLowerCase().equals("kg") &&  massa > 0) { 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                        qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;              
                
        } else {
                qtaL = t.getNewValue(); 
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    // Reverse conversion. For example, 10 L with massa 0.916 gives 9.16 kg. A
                    // massa of 99 or more is not applied, and the litre value is copied as kg.
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                    else
                       qtaKg = qtaL; 
                } else 
                  qtaKg = qtaL; 
                
        }  
         
    
        // The stock check runs only for new rows. Rows being modified (flag_modifica true) always
        // accept the typed value.
        if(!flag_modifica){ //NUOVA VOCE TABELLA
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                // Rows whose vessel belongs to a group bypass the stock check.
                if (flg_gruppoVaso) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                            .setColumn_qtaKg((Double) t.getNewValue());
                } else {
                    // && binds tighter than ||, so this reads (unit kg with massa > 0) or unit l.
                    // Other units skip the check. The comparison always uses the litre figure
                    // against giacenza.
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaKg((Double) t.getNewValue());
                        } else {
                            // On rejection the method returns before writing anything, so the row
                            // keeps its previous quantities.
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                .setColumn_qtaKg((Double) t.getNewValue());
                    }
                }

            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                         .setColumn_qtaKg((Double) t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaKg((Double) t.getNewValue());                         
        }     
       
       // This runs after the raw value was written above. When a litre column was edited, it
       // overwrites the kg field just set with the converted, optionally ceiling-rounded kg.
       // Moving it before that write would lose the conversion.
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                // Rounding up applies only to kg derived from litres. Kg typed directly is never
                // rounded.
                if(KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                d.setColumn_qtaKg(qtaKg);
       }
       
    }
    
    /**
     * Same flow as scaricoControlloKg, but the raw edited value goes into the litre field. When a
     * kg column is edited, that litre field is then replaced by the converted litres at the end.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();        
        String nomeColonna = t.getTableColumn().getText();   
        int id_vaso = d.getColumn_id(); 
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0d;
        if(!prodotto.equals("")){ //si va a prendere il sian prodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0d;
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0d; 
        double qtaL = 0d; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = t.getNewValue(); 
                if(um.toLowerCase().equals("kg") &&  massa > 0) { 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                       qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;
              
                
        } else {
                qtaL = t.getNewValue();
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                    else
                        qtaKg = qtaL;
                } else 
                  qtaKg = qtaL; 
        }  
        
        if(!flag_modifica){ //NUOVA VOCE TABELLA
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                if (flg_gruppoVaso) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                            .setColumn_qtaL((Double) t.getNewValue());
                } else {
                    // Same condition as the kg handler, (kg with massa > 0) or l. The litre figure
                    // is compared with giacenza.
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaL((Double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                .setColumn_qtaL((Double) t.getNewValue());
                    }
                }

            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                         .setColumn_qtaL((Double) t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaL((Double) t.getNewValue());                         
        }     
       
       // Order matters here for the same reason as in the kg handler. The final write replaces the
       // raw value stored above with the converted one.
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                if(KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                d.setColumn_qtaKg(qtaKg);
       }
       
    }
    
    
    /**
     * Load-side handler for the litre column. It differs from the unload handlers in two ways: the
     * limit is derived from residuo instead of giacenza, and there is no exemption for grouped
     * vessels.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();        
        String nomeColonna = t.getTableColumn().getText();
        // residuo is widened to double so the limit below is computed in floating point.
        double residuo = (double) d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0;
        if(!prodotto.equals("")){ //si va a prendere il sian anaprodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0;
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = (double) obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0; 
        double qtaL = 0; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = (Double) t.getNewValue();
                if(um.toLowerCase().equals("kg") &&  massa >  0){ 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                       qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;
              
                
        } else {
                qtaL = (Double) t.getNewValue(); 
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);
                    else
                       qtaKg = qtaL; 
                }
                else 
                    qtaKg = qtaL; 
        }         
    
        if(!flag_modifica){             
               //TROVO IL RESIDUO  x la fr
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        // The limit is residuo scaled by 100, rounded to 3 places. For example, a
                        // residuo of 0.255 gives a limit of 25.5, which the litre figure must not
                        // exceed.
                        double fr = FXMLDocumentController.util.MyMathRound(residuo * 100d, 3);
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaL((Double) t.getNewValue());
                        } else {
                            // On rejection nothing is written to the row.
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else { 
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                .setColumn_qtaL((Double) t.getNewValue());
                    }
                

            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                         .setColumn_qtaL((Double) t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaL((Double) t.getNewValue());                         
        }     
       
       // When a kg column is edited, the raw value written above into the litre field is replaced
       // by the converted litres here.
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                if(KG_ROUNDUP) {
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                }
                d.setColumn_qtaKg(qtaKg);              
       }
    }
    
     /**
      * Load-side handler for the kg column. It uses the same residuo × 100 limit as
      * caricoControlloL, but the raw value is written into the kg field.
      */
     public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();       
        String nomeColonna = t.getTableColumn().getText();
        double residuo = (double) d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0;
        if(!prodotto.equals("")){ //si va a prendere il sian anaprodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0;
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0d; 
        double qtaL = 0d; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = (Double) t.getNewValue();
                if(um.toLowerCase().equals("kg") &&  massa >  0){ 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                       qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;
              
                
        } else {
                qtaL = (Double) t.getNewValue(); 
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);
                    else
                       qtaKg = qtaL; 
                }
                else 
                    qtaKg = qtaL; 
        }         
    
        if(!flag_modifica){            
               //TROVO IL RESIDUO  x la fr
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        // Same scaling as caricoControlloL. A residuo of 0.4 allows at most 40.0
                        // in litres, even when kg were typed.
                        double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                        if (qtaL <= fr) {
                            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaKg((Double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                .setColumn_qtaKg((Double) t.getNewValue());
                    }
                

            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                         .setColumn_qtaKg((Double) t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                    .setColumn_qtaKg((Double) t.getNewValue());                         
        }     
       
       // Order matters here too. When a litre column is edited, the kg field written above is
       // overwritten with the converted, optionally ceiling-rounded value.
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                if(KG_ROUNDUP) {
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                }
                d.setColumn_qtaKg(qtaKg);              
       }
    }
     
     
     
      /**
       * Rebuilds the certification combo from a lookup that returns rows of three fields separated
       * by "#@", with rows separated by commas. items is shared, so it is cleared first; otherwise
       * entries would pile up across products.
       */
      public void riempiComboBoxCertificazione(String prodotto) throws JSONException{ 
          String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
          items.clear();
          // A leading null entry lets the user leave the certification unselected. It is present
          // even when the lookup fails or returns nothing.
          items.add(null);       
          if(!res.contains("#ERR:")){
              // "[|null|]" and "[]" mark an empty result, which leaves only the null entry.
              if(!res.contains("[|null|]") && !res.contains("[]")){
                // Brackets are removed anywhere in the string and the split is on every comma, so
                // a comma inside a field breaks that row into pieces that fail the length check.
                String[] row = res.replace("[", "").replace("]", "").split(",");
                for(int i = 0; i < row.length; i++){  //SanaR#@descrErrR#@flag_bloccoR,
                    // The limit -1 keeps trailing empty fields, so a row like "A#@B#@" still has 3
                    // parts and is added with an empty third field.
                    String[] rowinrow  = row[i].split("\\#@", -1);
                    // Rows that do not have exactly 3 parts are dropped without notice.
                    if(rowinrow.length == 3)
                        items.add(new CertificazioneComboBox(rowinrow[0].trim(),rowinrow[1].trim(),rowinrow[2].trim()));
                }
              }
          } else { 
                // On a lookup error the combo still gets the list, holding only the null entry.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
          }
          cmb_idoneita1.setItems(items); 
      } 
     
    //azzera i campi SIAN e la lista delle fascette
    public void clearCampi(){                 
                // The text "0" is set together with hiding and unchecking, so a hidden checkbox
                // also carries "0" as its text.
                check_idSian.setVisible(false);
                label_Sian.setVisible(false);
                check_idSian.setText("0");
                check_idSian.setSelected(false);
                lista_fascette.clear();
    }
   
}
