/*
 * Drives a JavaFX form that filters wine movement records and produces a PDF or spreadsheet report
 * of them, matched against the SIAN product catalogue. initialize groups the radio buttons, fills
 * the classification and colour combos from the server and wires a product search popup. The
 * lookup buttons fill the lot and DOP/IGP code fields from modal search tables. The print button
 * opens a TEST/REALE choice dialog over stack, and its OK handler runs gostampa inside a
 * WorkIndicatorDialog task. gostampa checks the dates, sends a first server request, builds the
 * report SQL with selectReportMovimenti and asks the server to render the Jasper report, then
 * downloads the returned file.
 */
package vin.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.Ricerca;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class StampaMovimentiCatalogoSIAN implements Initializable {

    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_colore;
    
    @FXML
    private Label label_dalladata;
    @FXML
    private Label label_alladata;
    @FXML
    private Label label_prodotto;
    @FXML
    private Label label_annata;
    @FXML
    private Label label_coddopigp;
    @FXML
    private JFXRadioButton chk_imbo;
    @FXML
    private JFXRadioButton chk_sfuso;
    @FXML
    private JFXRadioButton chk_tutto;
    @FXML
    JFXRadioButton chk_pdf;
    @FXML
    JFXRadioButton chk_xls;
    @FXML
    private DatePicker dtp_dalladata;
    @FXML
    private DatePicker dtp_alladata;
    @FXML
    private JFXTextField editText_prodotto;
    @FXML
    private JFXTextField editText_annata;
    @FXML
    private JFXTextField editText_codoper;
    /**
     * Filled by btnSearchCodLotto. When it is not empty, selectReportMovimenti keeps only movement
     * lines linked to that lot through c_movimenti_lotti.
     */
    @FXML
    private JFXTextField editText_codlotto;
    
    @FXML
    private HBox box_dopigp;
    /**
     * Holds the DOP/IGP code filter. btnSearchCodDop seeds its search with this text and
     * btnClearCodDop empties it.
     */
    @FXML
    private JFXTextField editText_coddopigp;
    
    /**
     * Packs the report file name, parameter lists and output type into the string that gostampa
     * forwards to the server after the JasperReport#@ prefix.
     */
    JasperReport jasperReport=new JasperReport();
    /**
     * Created in initialize with Imbottigliato, Sfuso and Tutto, and null until then. gostampa
     * reads the selected button's text to choose the physical-state filter.
     */
    ToggleGroup groupTipoVino = null;
    /**
     * Holds PDF and XLS, with XLS preselected in initialize. gostampa maps a PDF selection to
     * output type 1 and anything else to 2.
     */
    ToggleGroup groupTipoStampa = null;
 @FXML
    void btnClearCodDop(ActionEvent event) {
        editText_coddopigp.setText("");
     }
@FXML
    void btnSearchCodLotto(ActionEvent event) throws JSONException, IOException  {
    
     FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
     Parent rootLayout = loader.load();
     Scene scene = new Scene(rootLayout);
     Stage stage = new Stage();
     stage.setTitle("Lotto");
     stage.setScene(scene);
     SearchTableCodiceDescrizioneController controller =  (SearchTableCodiceDescrizioneController) loader.getController();
     // Configures the controller for lots before the window is shown, because control only comes
     // back here after the user closes it.
     controller.setTableLotto();
     stage.initModality(Modality.APPLICATION_MODAL);
     stage.setResizable(true);
     stage.showAndWait();
     String codice=controller.getCodice();
     String des=controller.getDescrizione();
     if(!codice.equals(""))   editText_codlotto.setText(codice);
        


    }
    @FXML
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {
    
     // Trimmed so that text made only of spaces counts as empty and is not passed to setCodice.
     String codiced=editText_coddopigp.getText().trim();
     FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
     Parent rootLayout = loader.load();
     Scene scene = new Scene(rootLayout);
     Stage stage = new Stage();
     stage.setTitle("Codici Dop/IGP");
     stage.setScene(scene);
     SearchTableCodiceDescrizioneController controller =  (SearchTableCodiceDescrizioneController) loader.getController();
     controller.setTable("sian_t_dopigp");
     if(!codiced.equals(""))  controller.setCodice(codiced);
     stage.initModality(Modality.APPLICATION_MODAL);
     stage.setResizable(true);
     stage.showAndWait();
        String codice=controller.getCodice();
        String des=controller.getDescrizione();
        if(!codice.equals("")) editText_coddopigp.setText(codice);        

    }
    
    /**
     * Progress dialog for the running report job. Each OK click creates a new one, and its end
     * notification sets this field back to null.
     */
    WorkIndicatorDialog wd=null;
   /**
    * Backing lists for the two filter combos. setListaClassificazione and setListaColore clear and
    * refill them, each starting with an empty code/description entry.
    */
   ObservableList<CodiceDescrizioneComboBox> lista_classificazione=FXCollections.observableArrayList();
   ObservableList<CodiceDescrizioneComboBox> lista_colore=FXCollections.observableArrayList();
@FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException {

JFXDialogLayout dialogLayout = new JFXDialogLayout();
        dialogLayout.setHeading(new Text("TEST - REALE"));
        // Stored in the edit field rather than a local variable because the OK task reads its
        // selection later. Nothing is preselected.
        edit=new ComboBox();
        // The trailing space makes both entries at least five characters long, so the task's
        // substring(0, 5) followed by trim yields TEST or REALE without going out of range.
        edit.getItems().add("TEST ");
        edit.getItems().add("REALE");
        edit.setCursor(Cursor.HAND);
        HBox lolo2=new HBox();
      
        lolo2.getChildren().add(edit);
        
        lolo2.setSpacing(5);
        lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
         // The dialog is laid over the StackPane injected as stack, so the form's FXML must
         // provide it.
         JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        JFXButton btn =new JFXButton("OK");
        btn.setCursor(Cursor.HAND);
         btn.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        // Ties a new progress dialog to the form's window. The notification
                        // registered next runs when the task ends and receives the task's return
                        // value.
                        wd = new WorkIndicatorDialog(editText_annata.getScene().
                                        getWindow(), "Caricamento in corso...");
                                wd.addTaskEndNotification((result) -> {
                              System.out.println(result);
                            // Errors are detected only through the dialog's label text containing
                            // #ERR. Whatever the outcome, the reference is then cleared and the
                            // TEST/REALE dialog closed.
                            if(wd.labelWord.contains("#ERR"))
                            {
                                    util.alertWindow(Alert.AlertType.ERROR,
                                wd.labelWord,"ERRORE", "ERRORE");
                            }
                             wd = null;
                                        dialog.close();   
                                });
                                wd.exec("123",(inputParam) -> {
                
               
        try {
           
            String alladata="";
        // Null picker values become empty strings, so gostampa can report them as missing fields
        // with a toast.
        LocalDate endtime=dtp_alladata.getValue();
        if(endtime!=null) alladata=endtime.toString();
        String dalladata="";
         endtime=dtp_dalladata.getValue();
        if(endtime!=null)  dalladata=endtime.toString();
        String tipoInvio="";
        
        // With no entry chosen, getSelectedItem returns null and this line throws. The catch below
        // only prints the exception, so no report is produced.
        tipoInvio=edit.getSelectionModel().getSelectedItem().substring(0, 5).trim();
       
         if(!tipoInvio.equals("")) gostampa(dalladata, alladata,tipoInvio);

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
                // questo è il valore che viene restituito dal metodo "exec()"
                return 1; 
            });

           
                      

                      
                    }
                });
        JFXButton btn2 =new JFXButton("ANNULLA");
         btn2.setCursor(Cursor.HAND);
         // ANNULLA closes the dialog without starting a task or creating wd.
         btn2.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                         dialog.close();
              
                    }
         });
         btn.setPadding(new Insets(5));
         btn2.setPadding(new Insets(5));
         btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
         btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
        HBox lolo=new HBox();
         lolo.getChildren().add(btn);
         lolo.getChildren().add(btn2);
        
         lolo.setSpacing(5);
         dialogLayout.setActions(lolo);
         dialog.setDialogContainer(stack);
        dialog.show();

}
     /**
      * Reads every filter control and checks that both dates are present, showing a toast and
      * stopping if one is missing. It then sends a DownloadVisGiaProdSiRVPV request and stops
      * without a message if the reply contains #ERR:. Otherwise it builds the SQL, pairs it with
      * the report parameters, sends the Jasper request and passes the server's reply, a file name,
      * to util.downloadFileTemp.
      */
     private void gostampa(String dalladata,String alladata,String variabile) throws JSONException, IOException {
         
            // key and value are parallel lists in which the n-th name goes with the n-th value, so
            // both must be appended in the same order.
            List<String> key = new ArrayList<>();
            List<Object> value = new ArrayList<>();
            int tipoStampa=0;
            String stato_fisico="";
            String nomeFileJRXML="";
            // Both casts rely on initialize having preselected a button in each group. Buttons are
            // told apart by their visible text, so changing a label in the FXML changes which
            // branch runs.
            JFXRadioButton chk_TipoVino=(JFXRadioButton) groupTipoVino.getSelectedToggle();
             JFXRadioButton chk_TipoStampa=(JFXRadioButton) groupTipoStampa.getSelectedToggle();
            if (chk_TipoStampa.getText().equals("PDF")) 
            {
               tipoStampa=1;
            } else {
                 tipoStampa=2;
            }
            // stato_fisico becomes an SQL comparison fragment appended straight after the column
            // name. Imbottigliato gives <>'1', Sfuso gives ='1', and Tutto leaves it empty so no
            // condition is added; for example, Sfuso yields AND a.sian_cod_stato_fisico='1'.
            if (chk_TipoVino.getText().equals("Imbottigliato")) 
            {
               stato_fisico="<>'1'";
            } else 
            {
                if(chk_TipoVino.getText().equals("Sfuso")) 
                {
                    stato_fisico="='1'";
                } 
                
            }
            String annata=editText_annata.getText().trim();
            String prodotto=editText_prodotto.getText().trim();
            String cod_dop=editText_coddopigp.getText().trim();
            String codoper=editText_codoper.getText().trim();
            String lotto=editText_codlotto.getText().trim();
            String colore="";
            String classificazione="";
            // The empty first combo entry, or no selection at all, leaves the code empty, which
            // drops that filter from the query.
            CodiceDescrizioneComboBox cm = cmbx_classificazione.getSelectionModel().getSelectedItem();
            if(cm!=null) classificazione=cm.getCodice();      
            CodiceDescrizioneComboBox cmc = cmbx_colore.getSelectionModel().getSelectedItem();
            if(cmc!=null) colore=cmc.getCodice();  
            
            // The end date is checked first, so when both dates are empty only the Alla Data toast
            // appears.
            if (alladata.equals("")) {
                toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");

                return;
            }
            if (dalladata.equals("")) {
                toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
                return;
            }
            String where = "";
            if (!stato_fisico.equals("")) {
                where = " AND sian_cod_stato_fisico" + stato_fisico + " ";
            }
            
          // The committente sent in this request is the SIAN code from the customer registry,
          // falling back to GLOBAL_CODCOMM when the lookup returns empty. The report parameters
          // below use GLOBAL_CODCOMM directly.
          String cod_comm=new Ricerca().getCodiceSianAnagraficaCliente(GLOBAL_CODCOMM);
        if(cod_comm.equals("")) cod_comm=GLOBAL_CODCOMM;
        // Fields are joined with #@ in this order: command, azienda, sotto azienda, ICQRF,
        // committente, TEST/REALE mode, start date, physical-state fragment, DOP/IGP code and
        // classification, followed by a trailing separator. The end date is not part of this
        // request.
        String stringadapassare = "DownloadVisGiaProdSiRVPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + cod_comm+"#@"+variabile+"#@"+dalladata+"#@"+stato_fisico+"#@"+cod_dop+"#@"+classificazione+"#@";
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, stringadapassare);
       
        String rT=data_select;
        // A reply containing #ERR: ends the print silently; any other reply is not inspected
        // further.
        if(rT.contains("#ERR:")) return;
      // Builds the complete SELECT that the report receives as its QUERY parameter. The text
      // filters were trimmed above, and each empty one drops its condition.
      String strWHERE=selectReportMovimenti(alladata, dalladata, prodotto,  annata,  stato_fisico, 0, codoper,classificazione,colore,cod_dop,lotto);
            
            key.add("DA_DATA");
            key.add("A_DATA");
            key.add("QUERY");
            key.add("AZIENDA");
            key.add("SOTTO_AZ");
            key.add("ICQRF");
            key.add("COD_COMMITTENTE");
           
            
            value.add(dalladata);
            value.add(alladata);
            value.add(strWHERE);
            value.add(GLOBAL_AZIENDA);
            value.add(GLOBAL_SOTTOAZZ);
            value.add(GLOBAL_ICQRF);
            value.add(GLOBAL_CODCOMM);
           

            if(tipoStampa==1) nomeFileJRXML="movimenti_catalogo_sian.jrxml"; else nomeFileJRXML="movimenti_catalogo_sian.jrxml";
         
            // The output type is 1 for PDF and 2 otherwise. The server's answer to the
            // JasperReport request is used as the name of the file to download.
            String resp=jasperReport.JSONjr(nomeFileJRXML,key,value,tipoStampa,"");
            String nomeFile = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "JasperReport#@" + resp);  
            util.downloadFileTemp(nomeFile);

        
    }

     /**
      * Returns a full SQL statement, not only a WHERE clause. The inner query lists movement lines
      * of the current azienda, sotto azienda, ICQRF and committente, excluding AZZERAMENTO
      * operations. Each line carries its product data and a keyses string that concatenates its
      * SIAN attributes. That string is left-joined to the same concatenation over
      * catalogo_prodotti_sian, so codice_sian and qta_sian are filled only when every attribute
      * matches, and are '' and 0 otherwise.
      */
     private String selectReportMovimenti(String a_data, String da_data, String prodotto, String annata, String stato_fisico, int tipoStampa, String cod_oper,String classificazione,String colore,String cod_dop,String lotto){
     String ret="";
     // On the movement side, a massa volumica of 99 becomes 0 and an empty annata becomes '0'
     // before keyses is built, while the catalogue side converts only the annata. A movement
     // stored with 99 therefore matches only a catalogue row holding 0. The !ISNULL(b.id) test
     // drops operations that have no movement line.
     ret="SELECT a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.data_oper,c.sian_cod_oper AS operazione,a.progressivo,a.data_doc,a.serie_doc,a.numero_doc,IFNULL(b.codice,'') AS codice_sian,a.codice,a.descrizione,a.qta,IFNULL(b.qta,0) AS qta_sian,a.sian_cat_prodotto,a.sian_cod_stato_fisico,a.sian_annata,\n" +
"a.sian_classificazione,a.sian_atto_certificato,a.sian_codice_dop_igp,a.sian_colore,a.sian_biologico,a.sian_cod_ebac,a.sian_origine_uve,a.sian_paese,\n" +
"a.sian_paese_provenienza,a.sian_cod_zona_viticola,a.sian_varieta,a.sian_perc_varieta,a.sian_altre_varieta,a.sian_cod_sottozona,a.sian_cod_vigna,a.sian_menzioni,a.sian_pratiche_eno,\n" +
"a.sian_massa_volumica,a.sian_annata_percentuale,\n" +
"a.sian_cod_partita_gg_inv,a.data_ido,a.num_prot_ido,a.keyses\n"+
" FROM (SELECT b.id AS id_mov,IFNULL(a.invio_sian_id,0) AS progressivo,IFNULL(a.mx_doc_ser,'') AS serie_doc,IFNULL(a.mx_doc_data,'') AS data_doc,IFNULL(a.mx_doc_num,'') AS numero_doc,a.azienda,a.sotto_az,a.icqrf,a.cod_committente,a.data_oper,a.cod_oper,a.tipo_oper,c.codice,c.descrizione,sian_cat_prodotto,sian_cod_stato_fisico,IF(sian_annata='','0',sian_annata) AS sian_annata,sian_classificazione,sian_atto_certificato,sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,\n" +
"sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,\n" +
"IF(sian_massa_volumica=99,0,sian_massa_volumica) AS sian_massa_volumica,sian_annata_percentuale,\n" +
"sian_cod_partita_gg_inv,IFNULL(b.data_ido,'') AS data_ido,b.num_prot_ido,\n" +
"CONCAT(IFNULL(sian_cat_prodotto,''),IFNULL(sian_cod_stato_fisico,''),IF(sian_annata='','0',sian_annata),sian_classificazione,sian_atto_certificato,sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,\n" +
"sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,IF(sian_massa_volumica=99,0,sian_massa_volumica),sian_annata_percentuale,\n" +
"sian_cod_partita_gg_inv,IFNULL(b.data_ido,''),b.num_prot_ido) AS keyses,b.qta\n" +
"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n" +
"LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino=c.codice  AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente \n" +
"WHERE !ISNULL(b.id) AND a.cod_oper<>'AZZERAMENTO' AND a.azienda='"+GLOBAL_AZIENDA+"' AND a.sotto_az='"+GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+GLOBAL_ICQRF+"' AND a.cod_committente='"+GLOBAL_CODCOMM+"'   ) AS a\n" +
"LEFT JOIN (\n" +
"SELECT a.azienda,a.sotto_az,a.icqrf,a.committente,a.codice,sian_cat_prodotto,sian_cod_stato_fisico,IF(sian_annata='','0',sian_annata) AS sian_annata,sian_classificazione,sian_atto_certificato,sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,\n" +
"sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,\n" +
"sian_cod_partita_gg_inv,IFNULL(a.sian_datacertdop,'') AS data_ido,a.sian_numcertdop,CONCAT(IFNULL(sian_cat_prodotto,''),IFNULL(sian_cod_stato_fisico,''),IF(sian_annata='','0',sian_annata),sian_classificazione,sian_atto_certificato,sian_codice_dop_igp,sian_colore,sian_biologico,sian_cod_ebac,sian_origine_uve,sian_paese,\n" +
"sian_paese_provenienza,sian_cod_zona_viticola,sian_varieta,sian_perc_varieta,sian_altre_varieta,sian_cod_sottozona,sian_cod_vigna,sian_menzioni,sian_pratiche_eno,sian_massa_volumica,sian_annata_percentuale,\n" +
"sian_cod_partita_gg_inv,IFNULL(a.sian_datacertdop,''),a.sian_numcertdop) AS keyses,a.qta\n" +
"FROM catalogo_prodotti_sian AS a\n" +
") AS b ON a.keyses=b.keyses \n" +
"LEFT JOIN gen_t_oper_sian AS c ON a.cod_oper=c.tipo_oper\n";
            
      // Fallback range: an empty start date becomes 2017-01-01 and an empty end date becomes
      // today. The dates compare as text, which orders correctly because LocalDate.toString gives
      // yyyy-MM-dd, and both limits are inclusive.
      if (da_data.equals("")) da_data="2017-01-01";
      if (a_data.equals("")) a_data = LocalDate.now().toString();
      
        ret+=" WHERE  (a.data_oper >= '" + da_data + "' AND a.data_oper <= '" + a_data + "') ";
        // Typed values pass through escapeSqlString before being quoted. stato_fisico is appended
        // as it is, since gostampa sets it only to one of its two fixed fragments or to empty.
        if (!prodotto.equals("")) ret+="AND a.codice = '" + escapeSqlString(prodotto) + "' ";
        if (!stato_fisico.equals("")) ret+="AND a.sian_cod_stato_fisico" + stato_fisico + " ";
        if (!classificazione.equals("")) ret+="AND a.sian_classificazione='" + escapeSqlString(classificazione) + "' ";
       if (!annata.equals("")) ret+="AND a.sian_annata = '" + escapeSqlString(annata) + "' ";
       if (!cod_oper.equals("")) ret+="AND c.sian_cod_oper = '" + escapeSqlString(cod_oper) + "' ";   
       if (!colore.equals("")) ret+="AND a.sian_colore = '" + escapeSqlString(colore) + "' ";
        if (!cod_dop.equals("")) ret+=" AND a.sian_codice_dop_igp='" + escapeSqlString(cod_dop) + "' ";
        // Keeps only movement lines whose id appears in c_movimenti_lotti with the given lot code.
        if (!lotto.equals("")) ret+="AND a.id_mov IN (SELECT id_mov FROM c_movimenti_lotti WHERE cod_lotto='" + escapeSqlString(lotto) + "') ";
       
        // Within a day, rows follow the operation type's id_order from gen_t_oper_sian, then the
        // SIAN progressive number, which is 0 when invio_sian_id is null.
        ret+=" ORDER BY a.data_oper,c.id_order,progressivo  ";
 return ret;
    }

    /**
     * Doubles each backslash and each single quote inside a value that the caller wraps in quotes.
     * For example, d'oro becomes d''oro, and one backslash becomes two.
     */
    private static String escapeSqlString(String s) {
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    
   @FXML
    private Label label_annata1;

    @FXML
    private Label label_annata11;

    @FXML
    private Label label_annata111;

    @FXML
    private Label label_annata12;

    @FXML
    private HBox box_dopigp1;
/**
 * Sends a single select on sian_t_classificazione through the dbInteraction command. On an #ERR:
 * reply it shows the reply in an alert and leaves the combo untouched. Otherwise it rebuilds the
 * list from scratch: first an empty entry that lets the user clear the filter, then one entry per
 * row built from its codice and descrizione columns.
 */
private void setListaClassificazione() throws JSONException
{
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        // One flag per statement in strSQL, so the three lists stay the same length.
        lastID.add(false);
        strSQL.add("SELECT * FROM sian_t_classificazione");
        tipoSQL.add("select");
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL,(String[][]) null,(String[][]) null,lastID,null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:")){
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        } else {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
           
        lista_classificazione.clear();
        lista_classificazione.add(new CodiceDescrizioneComboBox("",""));          
        for (int i = 0; i < arrayJson.length(); i++)
        {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_classificazione.add(new CodiceDescrizioneComboBox(rec.getString("codice"),rec.getString("descrizione")));
                } catch (JSONException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
        }
        cmbx_classificazione.setItems(lista_classificazione);
        }  
}
/**
 * Same flow as setListaClassificazione, but over sian_t_colore and into the colour combo, with its
 * own backing list.
 */
private void setListaColore() throws JSONException
{
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT * FROM sian_t_colore");
        tipoSQL.add("select");
        
        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL,(String[][]) null,(String[][]) null,lastID,null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (data_select.contains("#ERR:")){
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        } else {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
           
        lista_colore.clear();
        lista_colore.add(new CodiceDescrizioneComboBox("",""));          
        for (int i = 0; i < arrayJson.length(); i++)
        {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_colore.add(new CodiceDescrizioneComboBox(rec.getString("codice"),rec.getString("descrizione")));
                } catch (JSONException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
        }
        cmbx_colore.setItems(lista_colore);
        }  
}
 /**
  * Container over which btnActionStampa shows the TEST/REALE JFXDialog.
  */
 @FXML
 private StackPane stack;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
      
           try {
          
          
         
        groupTipoVino = new ToggleGroup();
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);
        groupTipoVino.selectToggle(chk_tutto);
        groupTipoStampa =new ToggleGroup();
        chk_pdf.setToggleGroup(groupTipoStampa);
        chk_xls.setToggleGroup(groupTipoStampa);
        groupTipoStampa.selectToggle(chk_xls);
        
        setListaClassificazione();
        setListaColore();
        dtp_alladata.setValue(LocalDate.now());
        dtp_dalladata.setValue(LocalDate.now());
        // typing the first character opens the product search dialog
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                
            // Only a change to exactly one character opens the popup. Pasting a longer text does
            // nothing, and clearing the field to empty is ignored.
            if(!newValue.equals("")){
                if(newValue.length()==1)
                {
                    String key=editText_prodotto.getText().trim();
                     FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoPool controller =  (SearchProdottoPool) loader.getController();
                // The single typed character becomes the starting search text.
                controller.setSearch(newValue,  " ",  "");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice=controller.getCodice();
                String Descrizione=controller.getDesString();
                String att=controller.getAttoCert();
                String anno=controller.getAnno();
                String gradoAlcol=controller.getCapacita();
                String id=controller.getID();
                // Writing the chosen code, or clearing the field, fires this listener again. An
                // empty value falls through the checks, and a code longer than one character fails
                // the length test.
                if(!codice.equals(""))  editText_prodotto.setText(codice); else editText_prodotto.setText("");
              stage.close();                   
                }
            }
            } catch (Exception ex) {
                // Load or search failures are shown in an alert, and the field keeps whatever text
                // it had.
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
              
        });
        
       
    } catch (JSONException ex) {
            Logger.getLogger(StampaMovimentiCatalogoSIAN.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
     /**
      * Mode combo created by each btnActionStampa call and read by its OK task; a later print
      * click replaces it.
      */
     ComboBox<String> edit;    
}
