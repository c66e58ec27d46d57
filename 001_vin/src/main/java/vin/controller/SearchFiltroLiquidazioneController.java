/*
 * A modal filter dialog that queries movement rows from f_movimenti through the shared server
 * connection and leaves the matching rows in arrJSON. When the dialog initializes, it fills the
 * objectives combo with a separate query. The two search buttons open modal pickers and copy the
 * chosen code into the conferente or product field. btnFiltra calls cerca, which builds one SELECT
 * from every non-empty field and checked box and sends it as "dbInteraction#@" plus JSON. The
 * dialog closes only when that request succeeds, so arrJSON is set whenever the window closes
 * through the filter button.
 */
package vin.controller;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.Ricerca;
import vin.Wbs;

public class SearchFiltroLiquidazioneController implements Initializable {

String anno="";
String flag="";
String magazzino="";
    
 Ricerca ricerca=new Ricerca();    
 String data_select="";
 String equ="";
    @FXML private JFXTextField editText_conferente;
    @FXML private JFXTextField editText_prodotto;
    @FXML private JFXDatePicker dtp_dalladata;
     @FXML private JFXDatePicker dtp_alladata;
     @FXML private JFXTextField editText_serie;
     @FXML private JFXTextField editText_numero;
     @FXML private JFXCheckBox chk_c1;
     @FXML private JFXCheckBox chk_c2;
     @FXML private JFXCheckBox chk_c3;
     @FXML private JFXCheckBox chk_c4;
     @FXML private JFXCheckBox chk_c5;
     @FXML private JFXCheckBox chk_c6;
     @FXML private JFXCheckBox chk_c7;
     @FXML private JFXCheckBox chk_c8;
     @FXML private JFXCheckBox chk_c9;
     @FXML private JFXCheckBox chk_c10;
     @FXML private JFXCheckBox chk_s;
     @FXML private JFXCheckBox chk_acc1;
     @FXML private JFXCheckBox chk_acc2;
     @FXML private JFXCheckBox chk_acc3;
     @FXML private JFXCheckBox chk_acc4;
     @FXML private JFXCheckBox chk_acc5;
     @FXML private JFXCheckBox chk_acc6;
     @FXML private JFXCheckBox chk_acc7;
     @FXML private JFXCheckBox chk_acc8;
     @FXML private JFXCheckBox chk_acc9;
     @FXML private JFXCheckBox chk_acc10;
     @FXML private JFXCheckBox chk_accs;
     @FXML private JFXCheckBox chk_prezzati;
     @FXML private JFXCheckBox chk_montegradi;
     /**
      * Stays null until cerca succeeds, then holds the whole reply array, one JSON object per
      * matching f_movimenti row.
      */
     public JSONArray arrJSON=null;
     /**
      * Filled once in initialize by riempiObbiettivoLiqui; its selection becomes an equality
      * filter on a.obbiettivoliqui.
      */
     @FXML private JFXComboBox<String> cmbx_obbliqui;
  
    
    /**
     * Opens the conferente picker as an application-modal window and reads its code after the
     * picker closes.
     */
    @FXML
    void btnCercaConferente(ActionEvent event) throws IOException {
             FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaConferenti.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("CONFERENTI");
            stage.setScene(new Scene((Pane) loader.load()));

            RicercaConferentiController controller = loader.getController();

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setResizable(false);
            // showAndWait blocks until the picker window closes, so getCodice below reads the
            // final selection rather than the initial state.
            stage.showAndWait();

            String codice = controller.getCodice();
            // An empty code leaves whatever is already typed in the conferente field unchanged.
            if (!codice.equals("")) {
                editText_conferente.setText(codice);
            }
            
            
    }
   
   /**
    * Fills the objectives combo with every objective whose data_mod is NULL for the current global
    * azienda, sotto_az and icqrf. The query is wrapped by makeStringJsonDB and sent to the server,
    * and one "obbiettivo" string is added per reply row.
    */
   private void riempiObbiettivoLiqui() throws JSONException{
                                // Clearing first means a repeated call replaces the items instead
                                // of appending duplicates.
                                this.cmbx_obbliqui.getItems().clear();
                                List<String> tipoSQL = new ArrayList<>();
                                List<String> strSQL = new ArrayList<>();
                                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                List<Boolean> lastID = new ArrayList<>();
                                String data_select="";
                                // Each of the lists passed to makeStringJsonDB gets exactly one
                                // entry here, for the single select statement.
                                lastID.add(false);
                                String sql="SELECT a.obbiettivo FROM f_ana_obbiettivi AS a WHERE  ISNULL(a.data_mod) AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a."
                                        + "sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ";
                                strSQL.add(sql);
                                tipoSQL.add("select");
                                lenghtBidimensionalArray.add(0);
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL,null, null, lastID, lenghtBidimensionalArray);  
                                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+ strJson);             
                                // The server signals failure by putting "#ERR:" inside the reply
                                // string; in that case the raw reply is shown in an error alert
                                // and the combo stays empty.
                                if (!data_select.contains("#ERR:")) {
                                           JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                                for (int i = 0; i < arrayJson.length(); i++) {
                                                    // The try sits inside the loop, so a row that lacks
                                                    // "obbiettivo" shows an alert and the remaining rows
                                                    // are still added.
                                                    try {
                                                                JSONObject rec =arrayJson.getJSONObject(i);
                                                                this.cmbx_obbliqui.getItems().add(rec.getString("obbiettivo"));
                                                          
                                                     } catch (Exception ex) { FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString()); }
                                                }
                                 }
                                    else FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
             
   
   
   }
   
   
   
        @FXML
    void btnFiltra(ActionEvent event) throws JSONException {
          // Only the exact string "#OK" closes the dialog; on "ERR", cerca has already shown the
          // alert and the window stays open for another attempt.
          String res=cerca();
          if(res.equals("#OK")){
              Stage stage = (Stage) editText_conferente.getScene().getWindow(); //RecuperaLo STAGE Corrente
              stage.close();
          }
           
    }
    
    
    
    
    
    /**
     * Reads every control, builds the WHERE clause step by step and runs the query. It returns
     * "#OK" after storing the rows in arrJSON, or "ERR" after an alert and a log entry.
     */
    private String cerca() throws JSONException {
        String conferente=this.editText_conferente.getText().trim();
        String prodotto=this.editText_prodotto.getText().trim();
        String dalladata="";
        String adata="";
        String serie=this.editText_serie.getText().trim();
        String numero=this.editText_numero.getText().trim();
        boolean c1=this.chk_c1.isSelected();
        boolean c2=this.chk_c2.isSelected();
        boolean c3=this.chk_c3.isSelected();
        boolean c4=this.chk_c4.isSelected();
        boolean c5=this.chk_c5.isSelected();
        boolean c6=this.chk_c6.isSelected();
        boolean c7=this.chk_c7.isSelected();
        boolean c8=this.chk_c8.isSelected();
        boolean c9=this.chk_c9.isSelected();
        boolean c10=this.chk_c10.isSelected();
        boolean s=this.chk_s.isSelected();
        boolean prezzati=this.chk_prezzati.isSelected();
        boolean montegradi=this.chk_montegradi.isSelected();
        boolean acc1=this.chk_acc1.isSelected();
        boolean acc2=this.chk_acc2.isSelected();
        boolean acc3=this.chk_acc3.isSelected();
        boolean acc4=this.chk_acc4.isSelected();
        boolean acc5=this.chk_acc5.isSelected();
        boolean acc6=this.chk_acc6.isSelected();
        boolean acc7=this.chk_acc7.isSelected();
        boolean acc8=this.chk_acc8.isSelected();
        boolean acc9=this.chk_acc9.isSelected();
        boolean acc10=this.chk_acc10.isSelected();
        boolean saldo=this.chk_accs.isSelected();
        LocalDate dtp= dtp_dalladata.getValue();
        // LocalDate.toString gives ISO-8601 text (year-month-day), so the dates can be compared as
        // strings against data_oper below.
        if(dtp!=null)dalladata=dtp.toString();
        dtp= dtp_alladata.getValue();
        if(dtp!=null)adata=dtp.toString();
        String obbiettivoliqui="";
        // replace removes the substring "null" wherever it occurs in the selected item, not only
        // when the whole item is that word.
        if(this.cmbx_obbliqui.getSelectionModel().getSelectedItem()!=null)obbiettivoliqui=this.cmbx_obbliqui.getSelectionModel().getSelectedItem().replace("null","");
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select="";
        
        lastID.add(false);
        // The base query always scopes rows to the global azienda, icqrf and sotto_az; IFNULL
        // turns missing acc1..acc10, prezzo, saldo and note into 0 or '' in the result.
        String sql="SELECT IFNULL(a.note,'') AS nota,a.cod_varieta,a.conferente,a.datadocgiust,a.data_oper,a.grado_babo,a.grado_min,a.id,a.massa_volumica,a.note,a.nr_scelta,a.numdocgiust,a.numeratore,a.obbiettivo,a.percmeno,a.percpiu,a.ph,a.prodotto,a.qta_netto,a.serie,a.vigneto,IFNULL(a.acc1,0) AS acc1,IFNULL(a.acc10,0) AS acc10,IFNULL(a.acc2,0) AS acc2,IFNULL(a.acc3,0) AS acc3,IFNULL(a.acc4,0) AS acc4,IFNULL(a.acc5,0) AS acc5,IFNULL(a.acc6,0) AS acc6,IFNULL(a.acc7,0) AS acc7,IFNULL(a.acc8,0) AS acc8,IFNULL(a.acc9,0) AS acc9,a.c1,a.c10,a.c2,a.c3,a.c4,a.c5,a.c6,a.c7,a.c8,a.c9,IFNULL(a.prezzo,0) AS prezzo,IFNULL(a.saldo,0) AS saldo,a.val1,a.val10,a.val2,a.val3,a.val4,a.val5,a.val6,a.val7,a.val8,a.val9,a.vals,a.s,a.data_reg,a.data_doc,a.serie_d,a.numero_d,a.pagamento,a.id_doc1,a.id_doc2,a.id_doc3,a.id_doc4,a.id_doc5,a.id_doc6,a.id_doc7,a.id_doc8,a.id_doc9,a.id_doc10,a.id_docS AS docs,a.montegradi_boolean,a.obbiettivoliqui FROM f_movimenti AS a WHERE a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' ";
        // Text fields are added as exact-match AND conditions only when non-empty, each value
        // passed through escapeSqlLiteral.
        if(!conferente.equals("")) sql=sql+" AND a.conferente='"+escapeSqlLiteral(conferente)+"' ";
        if(!prodotto.equals(""))sql=sql+" AND a.prodotto='"+escapeSqlLiteral(prodotto)+"' ";
        if(!serie.equals(""))sql=sql+" AND a.serie='"+escapeSqlLiteral(serie)+"' ";
        if(!numero.equals(""))sql=sql+" AND a.numeratore='"+escapeSqlLiteral(numero)+"' ";
        String f="";
        // Each checked box appends " a.cN='true' OR", so the checked c flags are combined with OR
        // and stored as the text 'true'.
        if(c1)f=f+" a.c1='true' OR";
        if(c2)f=f+" a.c2='true' OR";if(c3)f=f+" a.c3='true' OR";if(c4)f=f+" a.c4='true' OR";if(c5)f=f+" a.c5='true' OR";if(c6)f=f+" a.c6='true' OR";if(c7)f=f+" a.c7='true' OR";if(c8)f=f+" a.c8='true' OR";if(c9)f=f+" a.c9='true' OR";if(c10)f=f+" a.c10='true' OR";if(s)f=f+" a.s='true' OR";
        // substring drops the final "OR". For example, c1 and c3 checked give " a.c1='true' OR
        // a.c3='true' OR", which becomes AND ( a.c1='true' OR a.c3='true' ). No box checked adds
        // no condition.
        if(!f.equals("")) sql=sql+" AND ("+f.substring(0,f.length()-2)+") ";
        
        if(!obbiettivoliqui.equals(""))sql=sql+" AND a.obbiettivoliqui='"+escapeSqlLiteral(obbiettivoliqui)+"' ";
        
        
        // Ticking "prezzati" forces all ten acc flags and saldo on, so the second OR group then
        // matches any row with a positive acc value or saldo, whatever the individual acc boxes
        // say.
        if(prezzati){ acc1=true;acc2=true;acc3=true; acc4=true; acc5=true; acc6=true; acc7=true; acc8=true; acc9=true; acc10=true; saldo=true;}
        f="";
         if(acc1)f=f+" a.acc1>0 OR";
         if(acc2)f=f+" a.acc2>0 OR";
         if(acc3)f=f+" a.acc3>0 OR";
         if(acc4)f=f+" a.acc4>0 OR";
         if(acc5)f=f+" a.acc5>0 OR";
         if(acc6)f=f+" a.acc6>0 OR";
         if(acc7)f=f+" a.acc7>0 OR";
         if(acc8)f=f+" a.acc8>0 OR";
         if(acc9)f=f+" a.acc9>0 OR";
         if(acc10)f=f+" a.acc10>0 OR";
         if(saldo)f=f+" a.saldo>0 OR";
         // Same trailing-"OR" trim as above, applied to the acc/saldo group; this group is ANDed
         // with the c group, not merged into it.
         if(!f.equals("")) sql=sql+" AND ("+f.substring(0,f.length()-2)+") ";
         // The date range is applied only when both pickers have a value, and both bounds are
         // inclusive; a single date on its own adds no condition.
         if(!dalladata.equals("")&&!adata.equals("")) sql=sql+" AND (a.data_oper>='"+dalladata+"' AND a.data_oper<='"+adata+"') ";
         if(montegradi) sql=sql+" AND a.montegradi>0 ";
         
        
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL,null, null, lastID, lenghtBidimensionalArray);  
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+ strJson);              
        if (!data_select.contains("#ERR:")) {
                   JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                   // The parsed reply replaces any earlier result, so arrJSON always reflects the
                   // last successful search.
                   this.arrJSON=arrayJson;
                   return "#OK";
                        
        } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    Wbs.log.error("Class:ConfLiquidazioneController - btnElimina()"+data_select);
                     
                    return "ERR";         
        }
          
    }
    

    
    /**
     * Doubles each backslash and each single quote so a value stays inside its quoted SQL literal;
     * for example, a\b'c becomes a\\b''c.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Opens the product picker with an extra filter that limits sian_cat_prodotto, cast to an
     * unsigned number, to 1, 2, 3 or 200, then copies a non-empty returned code into the product
     * field.
     */
    @FXML void btnCercaProdotto(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("PRODOTTO");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoController controller = loader.getController();
        controller.setSearch(""," AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=200)  ) ","");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // Blocks until the picker closes, so getCodice returns the picked value.
        stage.showAndWait();  
        String codice=controller.getCodice();
         if (!codice.equals("")) {
                editText_prodotto.setText(codice);
         }
    }

    

    

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // Any failure while loading objectives is only logged at SEVERE, leaving the combo
            // empty while the rest of the dialog still works.
            riempiObbiettivoLiqui();
        } catch (Exception ex) {
            Logger.getLogger(SearchFiltroLiquidazioneController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
