/*
 * Builds and prints a progressive movement report from a form with a date range, product, vintage,
 * operation code, DOP/IGP code, wine-type choice and output format. `initialize` must run first:
 * it creates the three toggle groups that `gostampa` reads, preselects their defaults and sets
 * both dates to today. Pressing print runs `gostampa` inside a work-indicator dialog. `gostampa`
 * checks the dates, sends a header JSON to the server, and on success filters `table_<user>` by
 * building a SELECT. It pairs that query with company keys, sends the Jasper request, and
 * downloads the file the server names. Typing into the product field or using the search button
 * opens modal lookup dialogs that fill the matching fields.
 */
package vin.controller;

import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Alert;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;

/**
 * Each handler reads the shared FXML controls and toggle groups; the groups stay null until
 * `initialize` has run.
 */
public class StampaMovimentiProgController implements Initializable {
    @FXML private Label label_dalladata;
    @FXML private Label label_alladata;
    @FXML private Label label_prodotto;
    @FXML private Label label_annata;
    @FXML private Label label_codoper;
    @FXML private Label label_coddopigp;
    @FXML private JFXRadioButton chk_imbo,chk_sfuso,chk_tutto;
    @FXML JFXRadioButton chk_standard,chk_estesa,chk_pdf,chk_xls;
    @FXML private DatePicker dtp_dalladata;
    @FXML private DatePicker dtp_alladata;
    @FXML private JFXTextField editText_prodotto;
    @FXML private JFXTextField editText_annata;
    @FXML private JFXTextField editText_codoper;
    @FXML private HBox box_dopigp;
    @FXML private JFXTextField editText_coddopigp;
    @FXML private PieChart torta;
    /**
     * Helper that turns a report template name and the key/value parameter lists into the request
     * body sent to the server.
     */
    JasperReport jasperReport=new JasperReport();
    /**
     * Holds the Imbottigliato, Sfuso and Tutto radios; its selection decides the physical-state
     * filter.
     */
    ToggleGroup groupTipoVino = null;
    /**
     * Holds the PDF and XLS radios; PDF gives output type 1 and anything else gives type 2.
     */
    ToggleGroup groupTipoStampa = null;
    /**
     * Holds the Standard and Estesa radios, preselected to Standard.
     */
    ToggleGroup groupTipoStampa2 = null;
   
   
 
    @FXML 
    void btnClearCodDop(ActionEvent event) {
        // Clearing the code removes the DOP/IGP subquery filter, because `gostampa` adds it only
        // for non-empty text.
        editText_coddopigp.setText("");
    }
    
    
    @FXML 
    void btnSearchCodDop(ActionEvent event) throws JSONException, IOException{
        // Loads the generic code/description lookup and shows it in a separate stage.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage=new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);
               
        SearchTableCodiceDescrizioneController controller = (SearchTableCodiceDescrizioneController)loader.getController();
        // The lookup must know its source table before the stage is shown.
        controller.setTable("sian_t_dopigp");
       
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
            
        // `showAndWait` blocks until the modal dialog closes, so the code read next is the user's
        // final choice.
        stage.showAndWait();
        String codice=controller.getCodice();
        controller.getDescrizione();
        // Only a non-empty selected code replaces the field, so closing the dialog without
        // choosing keeps the previous value.
        if(!codice.equals("")){
            editText_coddopigp.setText(codice);
        }
    }
    
    
      /**
       * Current work-indicator dialog; the end notification resets it to null.
       */
      WorkIndicatorDialog wd = null;
      @FXML
    void btnActionGrafico(ActionEvent event) throws JSONException{
           
        }
      @FXML
    void btnActionStampa(ActionEvent event) throws JSONException, IOException{
          // The dialog is owned by the form's window, so it needs the scene to be attached when
          // print is pressed.
          wd = new WorkIndicatorDialog(editText_annata.getScene().getWindow(), "Caricamento in corso...");
            // Runs when the task ends: it prints the task result and drops the reference.
            wd.addTaskEndNotification(result -> {
              System.out.println(result);
              wd=null;
            });
            // The task body runs the whole report flow. It logs any JSON, I/O or date-parse
            // failure and returns 1 in every case.
            wd.exec("123", inputParam -> {
                try {
                    gostampa(); 
                     } catch (JSONException | IOException | ParseException ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                return 1;
            });
       }
    
         
    
      /**
       * Reads all form values first, then validates the two dates. It sends a header with the
       * company keys and two date ranges. The filtered query is built and sent as a report request
       * only if the server's reply has no "#ERR:" marker.
       */
      private  void gostampa() throws JSONException, IOException, ParseException{
          List<String> key= new ArrayList<>();
          List<Object> value= new ArrayList<>();
          int tipoStampa=0;
          int tipoStampa2=0;
          String stato_fisico="";
          String nomeFileJRXML="";
          String alladata = "";
          // Each date becomes ISO text, for example 2024-03-10; a cleared picker leaves the empty
          // string that the checks below reject.
          LocalDate dataAlla=dtp_alladata.getValue();
          if(dataAlla!=null){
            alladata=dataAlla.toString();
          }
          String dalladata = "";
          LocalDate dataDalla=dtp_dalladata.getValue();
          if(dataDalla!=null){
            dalladata=dataDalla.toString();
          }
          // Each cast assumes a toggle is selected in its group; `initialize` preselects Tutto,
          // XLS and Standard.
          JFXRadioButton chk_TipoVino = (JFXRadioButton)groupTipoVino.getSelectedToggle();
          JFXRadioButton chk_TipoStampa = (JFXRadioButton)groupTipoStampa.getSelectedToggle();
          JFXRadioButton chk_TipoStampa2 = (JFXRadioButton)groupTipoStampa2.getSelectedToggle();
          
          // Any choice whose label is not exactly "Standard" sets the extended flag to 1.
          if(!chk_TipoStampa2.getText().equals("Standard")){
            tipoStampa2=1;
          }
          if(chk_TipoStampa.getText().equals("PDF")){
            tipoStampa=1;
          }else{
            tipoStampa=2;
          }
          // Imbottigliato keeps codes other than '1' and Sfuso keeps code '1'. Tutto leaves the
          // marker empty, so no physical-state condition is added.
          if(chk_TipoVino.getText().equals("Imbottigliato")){
            stato_fisico="<>'1'";
          }else if(chk_TipoVino.getText().equals("Sfuso")){
            stato_fisico="='1'";
          }
        // The text filters are trimmed and escaped before being put between quotes in the query;
        // empty text means no filter.
        String annata = escapeSqlLiteral(editText_annata.getText().trim());
        String prodotto = escapeSqlLiteral(editText_prodotto.getText().trim());
        String coddopigp = escapeSqlLiteral(editText_coddopigp.getText().trim());
        String codoper = escapeSqlLiteral(editText_codoper.getText().trim());
        // Both dates are required; a toast reports the first missing one and the report is
        // abandoned.
        if(alladata.equals("")){
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        if(dalladata.equals("")){
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        // The default start of the earlier range applies only until it is replaced from the shared
        // search state.
        String adata="";
        String dadata="2017-01-01";
        // The start date comes from the main controller's search state. A value of exactly
        // 2017-01-01 is kept as is, and any other value moves one day forward; for example,
        // 2023-12-31 becomes 2024-01-01.
        dataDalla=LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if(dataDalla!=null){
          if(dataDalla.toString().equals("2017-01-01")){
            dadata=dataDalla.toString();
          }else{
              dadata=dataDalla.plusDays(1).toString();
            }
        }
        // The end of the earlier range is the day before the requested start. For example, a start
        // of 2024-03-10 gives an `adata` of 2024-03-09, and 2024-01-01 gives 2023-12-31.
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        now.setTime(sdf.parse(dalladata));
        now.add(Calendar.DATE,-1);
        adata=sdf.format(now.getTime());
        String ret="";
        // The header is sent as {"testata":[{…}]}: one object holding company, sub-company, ICQRF,
        // client, user, both `dadata`/`adata` dates and the requested `dadatavin`/`adatavin`
        // range.
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral;
        arrayGeneral = new JSONArray();
        JSONObject objTestata = new JSONObject();
        objTestata.put("azienda", FXMLDocumentController.GLOBAL_AZIENDA);
        objTestata.put("sotto_az", FXMLDocumentController.GLOBAL_SOTTOAZZ);
        objTestata.put("icqrf", FXMLDocumentController.GLOBAL_ICQRF);
        objTestata.put("cod_committente", FXMLDocumentController.GLOBAL_CODCOMM);
        objTestata.put("utente", FXMLDocumentController.GLOBAL_UTENTE);
        objTestata.put("dadata",dadata);
        objTestata.put("adata",adata);
        objTestata.put("dadatavin",dalladata);
        objTestata.put("adatavin",alladata);
        arrayGeneral.put(objTestata);
        mainObj.put("testata", arrayGeneral);
        String strJson=mainObj.toString(); 
        // The command name and the JSON are joined with "#@". The reply is checked only for the
        // "#ERR:" marker before the per-user table is queried.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "CreaTabellaTemporaneaTempUtenteMov#@"+strJson);
        if(!data_select.contains("#ERR:")){
            // The source table name is "table_" plus the lower-cased user name. The lots column is
            // a constant empty string here.
            String strWHERE="SELECT id,invio_sian_id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione,annata,'' AS lotti, "
                + " num_prot_ido,ente_cert,data_ido,qta,cod_mx,cod_clifor, sian_cat_prodotto,sian_cod_stato_fisico,litri, progr "
                + " FROM table_"+FXMLDocumentController.GLOBAL_UTENTE.toLowerCase()+" ";
            // `stat` turns the first appended condition into WHERE and every later one into AND.
            // For example, vintage 2022 plus operation X gives " WHERE annata='2022'  AND
            // cod_oper='X' ".
            int stat=0;
            if(!annata.equals("")){
              if(stat==0){
                strWHERE+=" WHERE annata='"+annata+"' ";
                stat=1;
              }else{
                strWHERE+=" AND annata='"+annata+"' ";
              }
            }
            if(!prodotto.equals("")){
              if(stat==0){
                strWHERE+=" WHERE cod_tipo_vino='"+prodotto+"' ";
                stat=1;
              }else{
                strWHERE+=" AND cod_tipo_vino='"+prodotto+"' ";
              }
            }
            if(!codoper.equals("")){
              if(stat==0){
                strWHERE+=" WHERE cod_oper='"+codoper+"' ";
                stat=1;
              }else{
                strWHERE+=" AND cod_oper='"+codoper+"' ";
              }
            }
            if(!coddopigp.equals("")){
              // The DOP/IGP filter keeps only wine types whose master record carries that code for
              // the current company, sub-company, ICQRF and client.
              String dop="cod_tipo_vino IN (SELECT codice FROM gen_tipo_vino_ana WHERE sian_codice_dop_igp='"+coddopigp+"' AND azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"') ";
              if(stat==0){
                strWHERE+=" WHERE "+dop;
                stat=1;
              }else{
                strWHERE+=" AND "+dop;
              }
            }
            
          // The marker set from the wine-type radio becomes a literal condition on
          // `sian_cod_stato_fisico` in the per-user table.
          if(stato_fisico.equals("='1'")){
              if(stat==0){
                strWHERE += " WHERE sian_cod_stato_fisico='1' ";
                stat=1;
              }else{
                strWHERE += " AND sian_cod_stato_fisico='1' ";
              }
            }
          if(stato_fisico.equals("<>'1'")){
              if(stat==0){
                strWHERE += " WHERE sian_cod_stato_fisico<>'1' ";
                stat=1;
              }else{
                strWHERE += " AND sian_cod_stato_fisico<>'1' ";
              }
            }
             
          // `key` and `value` are parallel lists: the entry at each index in `value` belongs to
          // the key at the same index, so the two must be added in the same order.
          key = new ArrayList<>();
          value = new ArrayList<>();
          key.add("QUERY");
          key.add("AZIENDA");
          key.add("SOTTO_AZ");
          key.add("ICQRF");
          key.add("COD_COMMITTENTE");
          value.add(strWHERE);
          value.add(FXMLDocumentController.GLOBAL_AZIENDA);
          value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
          value.add(FXMLDocumentController.GLOBAL_ICQRF);
          value.add(FXMLDocumentController.GLOBAL_CODCOMM);
          nomeFileJRXML="stampa_progrmov.jrxml";
          // The output type (1 for PDF, 2 otherwise) goes to the request builder together with the
          // template "stampa_progrmov.jrxml".
          String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, tipoStampa, "");
          // The server's reply to the "JasperReport#@" request is used directly as the name of the
          // file to download.
          String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"JasperReport#@"+resp);
          FXMLDocumentController.util.downloadFileTemp(nomeFile);
        }else{
          // On a server error, the full reply text is shown in an error alert and no report is
          // requested.
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
        }
      }
      /**
       * Backslashes are doubled, then single quotes are doubled, so text can sit inside a quoted
       * literal. For example, O'Neil becomes O''Neil and a\b becomes a\\b.
       */
      private static String escapeSqlLiteral(String value){
          return value.replace("\\", "\\\\").replace("'", "''");
      }
      /**
       * Builds a movement query over operations and movements for the current company keys.
       * `tipoStampa` 0 gives the standard column set ordered by date; any other value gives the
       * extended set with description lookups, grouped by movement.
       */
      private  String selectReportMovimenti(String a_data,String da_data,String prodotto,String annata,String stato_fisico,int tipoStampa,String cod_oper){
          String ret="";
          prodotto=escapeSqlLiteral(prodotto);
          annata=escapeSqlLiteral(annata);
          cod_oper=escapeSqlLiteral(cod_oper);
          if(tipoStampa==0){ 
          // Each row stores `b.id` in `@idmov` before the lots subquery in the same select list
          // reads it. That subquery joins the movement's lot codes with '|', for example lots 5
          // and 7 become "5|7". Movements without lots get ''.
          ret= "SELECT invio_sian_id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione, annata, num_prot_ido, ente_cert, data_ido, confez, lotti, qta,"
                  + "serie,fascette_da,fascette_a,fascette_tot,cod_mx,cod_clifor "
                  + "FROM (" +
                    " SELECT a.invio_sian_id,a.mx_doc_clifor AS cod_clifor,IFNULL(m.serie,'') AS serie,IFNULL(m.n_etic_mov_da,'') AS fascette_da,IFNULL(m.n_etic_mov_a,'') AS fascette_a,IFNULL(m.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, a.data_oper AS data_doc_mx, a.tipo_oper," +
                    " a.mx_doc_sigla AS sigla, IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descrizione, c.sian_annata AS annata," +
                    " if(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, b.ente_cert AS ente_cert,b.confez AS confez, "
                    + "IFNULL((SELECT GROUP_CONCAT(CAST(y.cod_lotto AS CHAR) SEPARATOR '|') FROM c_movimenti_lotti AS y WHERE y.id_mov = @idmov GROUP BY y.id_mov),'') AS lotti," +
                    " b.volume AS volume_nominale, b.qta AS qta,b.cod_prod_mx AS cod_mx"
                    + " FROM c_operazioni AS a " +
                    " LEFT JOIN c_movimenti AS b ON a.id = b.id_oper" +
                    " LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente"+
                    " LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper " +
                    " LEFT JOIN c_movimenti_etic AS m ON b.id=m.id_mov  "
                    + " WHERE !ISNULL(b.id) "
                    + " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'   AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
             // An empty start defaults to 2017-01-01 and an empty end to today, so the range
             // condition always has two bounds.
             if(da_data.equals("")){
                da_data="2017-01-01";
            }
            if(a_data.equals("")){
                a_data=LocalDate.now().toString();
            }
             ret+=" AND (a.data_oper >= '"+da_data+"' AND a.data_oper <= '"+a_data+"') ";
                    // `stato_fisico` is appended as operator plus literal, for example "<>'1'"
                    // gives "AND c.sian_cod_stato_fisico<>'1'", so it must be one of the markers
                    // built in `gostampa` or empty.
                    if (!prodotto.equals("")){
                        ret+="AND b.cod_tipo_vino = '" + prodotto + "' ";
                    }
                    if (!stato_fisico.equals("")){
                        ret+="AND c.sian_cod_stato_fisico" + stato_fisico + " ";
                    }
                    if (!annata.equals("")){
                        ret+="AND c.sian_annata = '" + annata + "' ";
                    }
                    if (!cod_oper.equals("")){
                        ret+="AND d.sian_cod_oper = '" + cod_oper + "' ";
                    }
                    // This closes the derived table `x`; the outer select keeps only the listed
                    // columns and sorts by operation date.
                    ret+=") AS x ORDER BY data_oper  ";
          }else{
            
            
           // The extended query joins the SIAN lookup tables to show each code as "code -
           // description". Each code-and-description column stays '' when the code is empty.
           ret=" SELECT id_movimento, data_oper, azienda, sotto_az, icqrf, cod_stato_fisico, operazione, data_doc_mx, num_doc_mx, forn_dest, cod_tipo_vino, descrizione, classificazione,"
                    + " atto_certificato, stato_fisico, colore, biologico, tenore_zuccherino, codice_dop_igp, percentuale_igp, sottozona, menzioni, data_ido, num_prot_ido, ebacchus, annata, "
                    + " annata_percentuale, varieta, perc_varieta, altre_varieta, zona_viticola, origine_uve, paese_provenienza, pratiche_eno, massa_volumica, titolo_alcol_pot, "
                    + " titolo_alcol_eff, titolo_alcol_tot, codice_vaso, confez, volume_nominale, lotti, qta_scarico, qta_carico, cod_committente,"
                    + "serie,fascette_da,fascette_a,fascette_tot "
                   + "  FROM (" +
"SELECT IFNULL(u.serie,'') AS serie,IFNULL(u.n_etic_mov_da,'') AS fascette_da,IFNULL(u.n_etic_mov_a,'') AS fascette_a,IFNULL(u.qta_mov,'') AS fascette_tot," +
"@idmov := b.id AS id_movimento," +
"a.data_oper AS data_oper," +
"a.azienda AS azienda," +
"a.sotto_az AS sotto_az," +
"a.icqrf AS icqrf," +
"a.cod_committente AS cod_committente," +
"c.sian_cod_stato_fisico AS cod_stato_fisico," +
"IF(d.sian_cod_oper <> '', CONCAT(d.sian_cod_oper, ' - ', d.descrizione), '') AS operazione," +
"a.data_oper AS data_doc_mx," +
"a.tipo_oper," +
"IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc_mx," +
"CONCAT(a.mx_doc_cli_ragsoc, a.mx_doc_cli_nome, '', a.mx_doc_cli_cognome) AS forn_dest," +
"b.cod_tipo_vino AS cod_tipo_vino," +
"c.descrizione AS descrizione," +
"IF(c.sian_classificazione <> '', CONCAT(c.sian_classificazione, ' - ', e.DESCRIZIONE), '') AS classificazione," +
"IF(c.sian_atto_certificato <> '', CONCAT(c.sian_atto_certificato, ' - ', f.DESCRIZIONE), '') AS atto_certificato," +
"IF(c.sian_cod_stato_fisico <> '', CONCAT(c.sian_cod_stato_fisico, ' - ', g.DESCRIZIONE), '') AS stato_fisico," +
"IF(c.sian_colore <> '', CONCAT(c.sian_colore, ' - ', h.DESCRIZIONE), '') AS colore," +
"IF(c.sian_biologico <> '', CONCAT(c.sian_biologico, ' - ', i.DESCRIZIONE), '') AS biologico," +
"IF(c.sian_cod_tenore_zuccherino<> '',CONCAT(c.sian_cod_tenore_zuccherino,' - ',l.DESCRIZIONE), '') AS tenore_zuccherino," +
"IF(c.sian_codice_dop_igp <> '',CONCAT(c.sian_codice_dop_igp, ' - ', m.Codice), '') AS codice_dop_igp," +
"c.sian_percentuale_igp AS percentuale_igp," +
"IF(c.sian_cod_sottozona <> '', CONCAT(c.sian_cod_sottozona, ' - ', n.DESCRIZIONE), '') AS sottozona," +
"c.sian_menzioni AS menzioni," +
"IF(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido," +
"b.num_prot_ido AS num_prot_ido," +
"IF(c.sian_cod_ebac <> '', CONCAT(c.sian_cod_ebac, ' - ', o.PAESE), '') AS ebacchus," +
"c.sian_annata AS annata," +
"c.sian_annata_percentuale AS annata_percentuale," +
"IF(c.sian_varieta <> '',CONCAT(c.sian_varieta,' - ', p.DESCRIZIONE), '') AS varieta,"+
"c.sian_perc_varieta AS perc_varieta," +
"c.sian_altre_varieta AS altre_varieta," +
"IF(c.sian_cod_zona_viticola> '',CONCAT(c.sian_cod_zona_viticola,' - ',q.DESCRIZIONE), '') AS zona_viticola," +
"IF(c.sian_origine_uve <> '', CONCAT(c.sian_origine_uve, ' - ', r.name), '') AS origine_uve," +
"IFNULL(k.DESCRIZIONE,'') AS paese_provenienza," +
"c.sian_pratiche_eno AS pratiche_eno," +
"c.sian_massa_volumica AS massa_volumica," +
"c.sian_titolo_alcol_pot AS titolo_alcol_pot," +
"c.sian_titolo_alcol_eff AS titolo_alcol_eff," +
"c.sian_titolo_alcol_tot AS titolo_alcol_tot," +
"t.codice_vaso AS codice_vaso," +
"b.confez AS confez," +
"IF(c.sian_volume_nominale <> 0, c.sian_volume_nominale, 0) AS volume_nominale," +

"IFNULL((SELECT GROUP_CONCAT(CAST(y.cod_lotto AS CHAR) SEPARATOR '|') FROM c_movimenti_lotti AS y WHERE y.id_mov = @idmov GROUP BY y.id_mov),'') AS lotti," +
"IF(s.qta_mov <> 0, IF(s.qta_mov < 0, s.qta_mov, 0), IF(b.qta < 0, b.qta, 0)) AS qta_scarico," +
"IF (s.qta_mov <> 0, IF(s.qta_mov > 0, s.qta_mov, 0), IF(b.qta > 0, b.qta, 0)) AS qta_carico " +

"FROM c_operazioni AS a " +
"LEFT JOIN c_movimenti AS b ON a.id = b.id_oper " +
"LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice "+
   "AND b.azienda = c.azienda "+
    "AND b.sotto_az = c.sotto_az "+
     "AND b.icqrf = c.icqrf "+
      "AND b.cod_committente = c.cod_committente "+
"LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper "+
"LEFT JOIN sian_t_classificazione AS e ON c.sian_classificazione = e.CODICE "+
"LEFT JOIN sian_t_atto_certificato AS f ON c.sian_atto_certificato = f.CODICE "+
"LEFT JOIN sian_t_stato_fisico AS g ON c.sian_cod_stato_fisico = g.CODICE "+
"LEFT JOIN sian_t_colore AS h ON c.sian_colore = h.CODICE "+
"LEFT JOIN sian_t_biologico AS i ON c.sian_biologico = i.CODICE "+
"LEFT JOIN sian_t_tenore_zuccheri AS l ON c.sian_cod_tenore_zuccherino = l.CODICE  "+
"LEFT JOIN sian_t_dopigp AS m ON c.sian_codice_dop_igp = m.Codice AND m.progressivo='' "+
"LEFT JOIN sian_t_sottozone AS n ON c.sian_cod_sottozona = n.CODICE  "+
"LEFT JOIN sian_t_ebacchus AS o ON c.sian_cod_ebac = o.CODICE  "+
"LEFT JOIN sian_t_varieta AS p ON c.sian_varieta = p.CODICE  "+
"LEFT JOIN sian_t_zona_viticola AS q ON c.sian_cod_zona_viticola = q.CODICE  "+
"LEFT JOIN sian_t_paesiiso AS r ON c.sian_origine_uve = r.ISO3166_1_numeric "+
"LEFT JOIN sian_t_provenienza AS k ON c.sian_paese = k.CODICE  "+
"LEFT JOIN gen_vasi_vinari_mov AS s ON b.id = s.id_mov "+
"LEFT JOIN gen_vasi_vinari_ana AS t ON s.id_vaso = t.id "+
"LEFT JOIN c_movimenti_etic AS u ON b.id=u.id_mov  "
               + "WHERE !ISNULL(b.id) "
               + "AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'   AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
            // Same date defaults as the standard branch: 2017-01-01 for an empty start and today
            // for an empty end.
            if(da_data.equals("")){
                da_data="2017-01-01";
            }
            if(a_data.equals("")){
                a_data=LocalDate.now().toString();
            }
            // Both bounds are inclusive, so operations dated on the start or end day are included.
            ret+=" AND (a.data_oper >= '"+da_data+"' AND a.data_oper <= '"+a_data+"') ";
                    if (!prodotto.equals("")){
                        ret+="AND b.cod_tipo_vino = '" + prodotto + "' ";
                    }
                    if (!stato_fisico.equals("")){
                        ret+="AND c.sian_cod_stato_fisico" + stato_fisico + " ";
                    }
                    if (!annata.equals("")){
                        ret+="AND c.sian_annata = '" + annata + "' ";
                    }
                    if (!cod_oper.equals("")){
                        ret+="AND d.sian_cod_oper = '" + cod_oper + "' ";
                    }
                    // The vessel and label joins can return several rows for one movement;
                    // grouping by `id_movimento` reduces them to one row each, then ordering by
                    // date and id makes the row order repeatable.
                    ret+=") AS x GROUP BY id_movimento ORDER BY data_oper,id_movimento ";
            }
        return ret;
       
    }
      
      
      /**
       * Wraps the standard movement query and groups it by operation code. Each group returns the
       * sum of `qta` and the number of rows.
       */
      private  String selectReportMovimentiGRAFICO(String a_data,String da_data,String prodotto,String annata,String stato_fisico,int tipoStampa,String cod_oper){
          String ret="";
          prodotto=escapeSqlLiteral(prodotto);
          annata=escapeSqlLiteral(annata);
          cod_oper=escapeSqlLiteral(cod_oper);
            // The outer aggregate reads `qta` and `cod_oper` from the inner query aliased `a`. For
            // example, three rows of code X with quantities 10, -4 and 6 give qta 12 and noper 3.
            ret= "SELECT SUM(a.qta) AS qta,a.cod_oper,COUNT(a.cod_oper) AS noper FROM("
                  + "SELECT invio_sian_id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione, annata, num_prot_ido, ente_cert, data_ido, confez, lotti, qta,"
                  + "serie,fascette_da,fascette_a,fascette_tot,cod_mx,cod_clifor "
                  + "FROM (" +
                    " SELECT a.invio_sian_id,a.mx_doc_clifor AS cod_clifor,IFNULL(m.serie,'') AS serie,IFNULL(m.n_etic_mov_da,'') AS fascette_da,IFNULL(m.n_etic_mov_a,'') AS fascette_a,IFNULL(m.qta_mov,'') AS fascette_tot,@idmov := b.id AS id_movimento, a.data_oper AS data_oper, d.sian_cod_oper AS cod_oper, a.azienda AS azienda, a.sotto_az AS sotto_az, a.icqrf AS icqrf, a.cod_committente AS cod_committente, a.data_oper AS data_doc_mx, a.tipo_oper," +
                    " a.mx_doc_sigla AS sigla, IF(a.mx_doc_num <> 0, CONCAT(CAST(a.mx_doc_ser AS CHAR(50)), '/', CAST(a.mx_doc_num AS CHAR(50))), '') AS num_doc, b.cod_tipo_vino AS cod_tipo_vino, c.descrizione AS descrizione, c.sian_annata AS annata," +
                    " if(b.data_ido = '0000-00-00', NULL, b.data_ido) AS data_ido, b.num_prot_ido AS num_prot_ido, b.ente_cert AS ente_cert,b.confez AS confez, "
                    + "IFNULL((SELECT GROUP_CONCAT(CAST(y.cod_lotto AS CHAR) SEPARATOR '|') FROM c_movimenti_lotti AS y WHERE y.id_mov = @idmov GROUP BY y.id_mov),'') AS lotti," +
                    " b.volume AS volume_nominale, b.qta AS qta,b.cod_prod_mx AS cod_mx"
                    + " FROM c_operazioni AS a " +
                    " LEFT JOIN c_movimenti AS b ON a.id = b.id_oper" +
                    " LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda=c.azienda AND b.sotto_az=c.sotto_az AND b.icqrf=c.icqrf AND b.cod_committente=c.cod_committente"+
                    " LEFT JOIN gen_t_oper_sian AS d ON a.cod_oper = d.tipo_oper " +
                    " LEFT JOIN c_movimenti_etic AS m ON b.id=m.id_mov  "
                    + " WHERE !ISNULL(b.id) "
                    + " AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'   AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
             // The date defaults match `selectReportMovimenti`: 2017-01-01 for an empty start and
             // today for an empty end.
             if(da_data.equals("")){
                da_data="2017-01-01";
            }
             if(a_data.equals("")){
                a_data=LocalDate.now().toString();
            }
             ret+=" AND (a.data_oper >= '"+da_data+"' AND a.data_oper <= '"+a_data+"') ";
                    if (!prodotto.equals("")){
                        ret+="AND b.cod_tipo_vino = '" + prodotto + "' ";
                    }
                    if (!stato_fisico.equals("")){
                        ret+="AND c.sian_cod_stato_fisico" + stato_fisico + " ";
                    }
                    if (!annata.equals("")){
                        ret+="AND c.sian_annata = '" + annata + "' ";
                    }
                    if (!cod_oper.equals("")){
                        ret+="AND d.sian_cod_oper = '" + cod_oper + "' ";
                    }
                    // The inner ORDER BY runs before grouping, so the grouped result has no set
                    // row order.
                    ret+=") AS x ORDER BY data_oper ) AS a GROUP BY a.cod_oper ";
          return ret;
      }
    /**
     * Links each radio to its group and sets the defaults, which keeps every group selected before
     * `gostampa` casts the selections. Both dates start at today.
     */
    public void initialize(URL url, ResourceBundle rb) {
        // Tutto is the default wine type, so no physical-state filter applies until the user picks
        // another option.
        groupTipoVino = new ToggleGroup();
        chk_imbo.setToggleGroup(groupTipoVino);
        chk_sfuso.setToggleGroup(groupTipoVino);
        chk_tutto.setToggleGroup(groupTipoVino);
        groupTipoVino.selectToggle(chk_tutto);
        groupTipoStampa = new ToggleGroup();
        chk_pdf.setToggleGroup(groupTipoStampa);
        chk_xls.setToggleGroup(groupTipoStampa);
        
        groupTipoStampa2 = new ToggleGroup();
        chk_estesa.setToggleGroup(groupTipoStampa2);
        chk_standard.setToggleGroup(groupTipoStampa2);
        groupTipoStampa2.selectToggle(chk_standard);
        
      
        // XLS is the default output, which `gostampa` maps to type 2.
        groupTipoStampa.selectToggle(chk_xls);
        dtp_alladata.setValue(LocalDate.now());
        dtp_dalladata.setValue(LocalDate.now());
        // typing the first character opens the product search dialog
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                // The dialog opens only when the field changes to exactly one character. Clearing
                // the field, typing further characters or pasting longer text does not open it.
                if(!newValue.equals("") && newValue.length()==1){
                    
                    editText_prodotto.getText().trim();
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                    Stage stage=new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane)loader.load()));  
                    SearchProdottoPool controller = (SearchProdottoPool)loader.getController();
                    // The first typed character is passed to the product lookup as its search
                    // text.
                    controller.setSearch(newValue," ","");
                      stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice=controller.getCodice();
                controller.getDesString();
                controller.getAttoCert();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
                // A chosen code replaces the typed character; cancelling clears the field, and the
                // empty value does not open the dialog again.
                if(!codice.equals("")){
                   editText_prodotto.setText(codice);                            
                }else{
                   editText_prodotto.setText("");
                }       
                stage.close();
                }
            } catch (Exception ex) {
                // Any failure while loading or showing the lookup is shown in an error alert
                // instead of being thrown.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.toString());
            }
        });
    }
}
