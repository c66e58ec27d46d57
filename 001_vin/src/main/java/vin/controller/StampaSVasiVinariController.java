/*
 * Lets the user view the wine held in each vessel over a date range, either as charts or as a
 * downloadable report. btnActionGrafico builds a per-vessel SUM query, sends it to the server as a
 * "dbInteraction#@" request, and fills the bar and pie charts from the JSON rows it gets back.
 * btnActionStampa runs goStampa inside a WorkIndicatorDialog task. goStampa builds a detailed
 * query and passes it, with the company context values, to a "JasperReport#@" request, then
 * downloads the file named in the reply. Both paths read the same radio groups and filter fields,
 * and the groups stay null until initialize creates and preselects them, so every handler depends
 * on initialize having run first.
 */
package vin.controller;

import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.PieChart;
import javafx.scene.chart.XYChart;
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
import vin.conf.ConfStampaConferimentiController;

/**
 * FXML Controller class
 */
public class StampaSVasiVinariController implements Initializable{

    @FXML private Label label_dalladata;
    @FXML private Label label_alladata;
    @FXML private Label label_prodotto;
    @FXML private Label label_annata;
    @FXML private Label label_codoper;
    @FXML private Label label_coddopigp;
    /**
     * The three wine-type buttons form groupTipoVino; handlers compare the selected button's text
     * with "Imbottigliato" and "Sfuso", and any other selection applies no physical-state filter.
     */
    @FXML private JFXRadioButton chk_imbo;
    @FXML private JFXRadioButton chk_sfuso;
    @FXML private JFXRadioButton chk_tutto;
    /**
     * These four buttons are split by initialize into groupTipoStampa2 (standard/extended) and
     * groupTipoStampa (PDF/XLS).
     */
    @FXML JFXRadioButton chk_standard;
    @FXML JFXRadioButton chk_estesa;
    @FXML JFXRadioButton chk_pdf;
    @FXML JFXRadioButton chk_xls;
    
    @FXML private DatePicker dtp_dalladata;
    @FXML private DatePicker dtp_alladata;
    @FXML private JFXTextField editText_prodotto;
    @FXML private JFXTextField editText_annata;
    @FXML private JFXTextField editText_codoper;
    @FXML private HBox box_dopigp;
    @FXML private JFXTextField editText_coddopigp;
    @FXML private PieChart torta;
    @FXML private BarChart bar_chart;
    /**
     * Builds the request body for the report server in goStampa.
     */
    JasperReport jasperReport = new JasperReport();
    /**
     * Each group is null until initialize runs; handlers cast its selected toggle to
     * JFXRadioButton and branch on that button's text.
     */
    ToggleGroup groupTipoVino = null;
    ToggleGroup groupTipoStampa = null;
    ToggleGroup groupTipoStampa2 = null;
    
    /**
     * An empty code is skipped when the query is built, so clearing the field removes the DOP/IGP
     * filter.
     */
    @FXML void btnClearCodDop(ActionEvent event) {
        editText_coddopigp.setText("");
    }

    /**
     * showAndWait blocks until the modal lookup over the sian_t_dopigp table closes, so the code
     * is read only after the user has chosen; an empty choice leaves the field unchanged.
     */
    @FXML void btnSearchCodDop(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        Stage stage = new Stage();
        stage.setTitle("Codici Dop/IGP");
        stage.setScene(scene);
        SearchTableCodiceDescrizioneController controller = loader.<SearchTableCodiceDescrizioneController>getController(); 
        controller.setTable("sian_t_dopigp");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait(); 
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();
        if(!codice.equals("")){
            editText_coddopigp.setText(codice);
        }
    }

    /**
     * Validates both dates, turns the filters into an " AND ..." fragment, and runs
     * selectReportVasiVinariGRAFICO on the server; each returned row gives one bar and one pie
     * slice, labelled with the vessel and sized by the summed stock.
     */
    @FXML void btnActionGrafico(ActionEvent event) throws JSONException {
       List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        //parametri
        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico="";
        String nomeFileJRXML = "";
        String alladata = "";
        // LocalDate.toString gives yyyy-MM-dd, the form compared directly with data_oper in the
        // SQL text.
        LocalDate dataAlla= dtp_alladata.getValue();
        if(dataAlla != null){
            alladata=dataAlla.toString();
        }
        String dalladata = "";
        LocalDate dataDalla=dtp_dalladata.getValue();
        if(dataDalla != null){
            dalladata=dataDalla.toString();
        }
        JFXRadioButton chk_TipoVino = (JFXRadioButton)groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa = (JFXRadioButton)groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton)groupTipoStampa2.getSelectedToggle();
        // Any selection other than the button labelled "Standard" sets tipoStampa2 to 1.
        if(!chk_TipoStampa2.getText().equals("Standard")){
            tipoStampa2 = 1;
        }
        if(chk_TipoStampa.getText().equals("PDF")){
            tipoStampa = 1;
        }else{
            tipoStampa = 2;
        }
        // stato_fisico holds an operator plus a literal that is appended straight after the column
        // name, for example "sian_cod_stato_fisico<>'1'"; "Tutto" leaves it empty.
        if(chk_TipoVino.getText().equals("Imbottigliato")){
            stato_fisico="<>'1'";
        }else if (chk_TipoVino.getText().equals("Sfuso")){
            stato_fisico="='1'";
        }
        
        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String coddopigp = editText_coddopigp.getText().trim();
        String codoper = editText_codoper.getText().trim();

        //CONTROLLO
        if(alladata.equals("")){
            // Both dates are required for the chart, and the method returns before any request is
            // sent.
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        if(dalladata.equals("")){
            FXMLDocumentController.toast.startToast("(Dalla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        // Each piece starts with " AND " so the whole string can follow the fixed WHERE of the
        // chart query; x is the c_operazioni alias inside that query.
        String where="";
        if(!stato_fisico.equals("")){
            where=" AND sian_cod_stato_fisico"+stato_fisico+" ";
        }
        if(!coddopigp.equals("")){
            where+=" AND sian_codice_dop_igp='"+sqlLiteral(coddopigp)+"' ";
        }
        if(!codoper.equals("")){
            where+=" AND x.cod_oper IN (SELECT tipo_oper FROM gen_t_oper_sian WHERE sian_cod_oper='"+sqlLiteral(codoper)+"') ";
        }
        
        // tipoStampa2 is passed in the method's tipoStampa position.
        String strWHERE=selectReportVasiVinariGRAFICO(prodotto,annata,tipoStampa2,alladata,dalladata,where);
        //Series1 Carica
        XYChart.Series series1 = new XYChart.Series();
        List<String> tipoSQL= new ArrayList<>();
        List<String> strSQL= new ArrayList<>();    
        List<String[]> col = new ArrayList<>();
        List<Boolean> lastID= new ArrayList<>();
        String requestJson ="";
        String data_select ="";
        
        // One select statement is sent, so each list receives exactly one entry and no generated
        // id is requested.
        lastID.add(false);//FALSE no id
        tipoSQL.add("select");
        strSQL.add(strWHERE);
        requestJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+requestJson);
        // A reply containing "#ERR:" is treated as failure and shown unchanged in an error alert;
        // any other reply is parsed as a JSON array.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // The old data is cleared first, and each row carries "vasca" (label) and "giacenza"
            // (amount).
            bar_chart.getData().clear();
            ObservableList<PieChart.Data> pieChartData=FXCollections.observableArrayList();
            double tot=0;
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec=arrayJson.getJSONObject(i);
                String prod=rec.get("vasca").toString();
                Double pr=rec.getDouble("giacenza");
                series1.getData().add(new XYChart.Data(prod,pr));
                pieChartData.add(new PieChart.Data(prod,pr));
                // tot becomes the series name, so rows of 100.0 and 250.5 give a legend of
                // "350.5".
                tot=pr+tot;
            }
            series1.setName(tot+"");
            bar_chart.getData().setAll(series1);
            torta.getData().setAll(pieChartData);
        }else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }    
    
    /**
     * Lists every vessel of the current company, sub-company and icqrf except the one with the
     * fixed excluded code, left-joined to its stock grouped by wine, protocol, certifying body,
     * date and committente. Vessels without stock in the range still appear, with GIACENZA 0 and
     * blank wine fields, and committente names are joined last.
     */
    private String selectReportVasiVinari(String prodotto,String annata,int tipoStampa,String a_data,String da_data,String stato_fisico,String cod_dop,String cod_oper){
        String res = "";
        // An empty end date falls back to today.
        if(a_data.equals("")){
            a_data=LocalDate.now().toString();
        }
        String r = "";
        // Both date bounds are inclusive on k.data_oper, and the committente condition is always
        // added here, even when GLOBAL_CODCOMM is empty.
        res =   "SELECT  c.id, c.codice AS CODICE, c.descrizione, c.tipo, IFNULL(IF(a.giacenza=0,'',a.COD_VINO),'') AS COD_VINO, IFNULL(IF(a.GIACENZA=0,'',a.DESCR_VINO),'') AS DESCR_VINO,\n" +
                "IFNULL(IF(a.GIACENZA=0,'', a.PROTOCOLLO),'') AS PROTOCOLLO, IFNULL(IF(a.GIACENZA=0,'',a.ENTE),'') AS ENTE, a.DATA  AS DATA, \n" +
                "IFNULL(a.GIACENZA,0) AS GIACENZA, IFNULL(a.COMMI,'') AS COMMI , IFNULL(CONCAT(IFNULL(b.commit_nome,''), ' ', IFNULL(b.commit_cognome,'')),'') AS NOME, \n"
                + " IFNULL(b.commit_rag_soc,'') AS RAG_SOC \n" +
                " FROM (SELECT a.id AS ID, a.codice_vaso AS CODICE, \n" +
                "a.descr_vaso AS DESCRIZIONE, d.DESCRIZIONE AS TIPO,  a.icqrf AS ICQRF,a.azienda,a.sotto_az \n" +
                "FROM gen_vasi_vinari_ana AS a \n" +
                "LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE \n" +
                "WHERE a.codice_vaso<>'@VASOWBS@' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"') AS c \n" +
                " LEFT JOIN ( SELECT a.id AS ID ,a.codice AS CODICE,a.descrizione AS DESCRIZIONE,a.tipo AS TIPO,SUM(b.qta_mov) AS GIACENZA, e.num_prot_ido AS PROTOCOLLO,\n" +
                " e.ente_cert AS ENTE, IF (e.data_ido = '0000-00-00', NULL, e.data_ido) AS DATA, IFNULL(b.cod_committente,'') AS COMMI,\n" +
                "  c.codice AS COD_VINO,c.sian_annata AS ANNATA, c.descrizione AS DESCR_VINO,a.azienda,a.sotto_az,a.icqrf\n" +
                                                    "FROM (SELECT a.id AS ID, a.codice_vaso AS CODICE, \n" +
                                                    "a.descr_vaso AS DESCRIZIONE, d.DESCRIZIONE AS TIPO,  a.icqrf AS ICQRF,a.azienda,a.sotto_az \n" +
                                                    "FROM gen_vasi_vinari_ana AS a \n" +
                                                    "LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE \n" +
                                                    "WHERE a.codice_vaso<>'@VASOWBS@' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"') AS a \n" +
                                                    "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id = b.id_vaso  AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf \n" +
                                                    "LEFT JOIN c_movimenti AS e ON b.id_mov = e.id\n" +
                                                    " LEFT JOIN c_operazioni AS k ON e.id_oper=k.id \n" +
                                                    " LEFT JOIN gen_tipo_vino_ana AS c ON e.cod_tipo_vino = c.codice  AND e.azienda = c.azienda AND e.sotto_az = c.sotto_az AND e.icqrf = c.icqrf \n" +
                                                    "  AND e.cod_committente = c.cod_committente \n" +
                                                    " WHERE (k.data_oper>='"+da_data+"' AND k.data_oper<='"+a_data+"' ) AND   e.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' \n";
                                                                                                        
        // These filters sit inside the movement subquery before GROUP BY, so they limit which
        // movements are summed, not which vessels are listed.
        if(!prodotto.equals("")){
             res+=" AND e.cod_tipo_vino='"+sqlLiteral(prodotto)+"' ";
        }
        if(!annata.equals("")){
            res+=" AND c.sian_annata='"+sqlLiteral(annata)+"' ";
        }
        // Callers pass only the two fixed fragments built from the wine-type buttons.
        if(!stato_fisico.equals("")){
            res+=" AND c.sian_cod_stato_fisico"+stato_fisico+" ";
        }
        if(!cod_dop.equals("")){
            res+=" AND c.sian_codice_dop_igp='"+sqlLiteral(cod_dop)+"' ";
        }
        if(!cod_oper.equals("")){
            res+=" AND k.cod_oper IN (SELECT tipo_oper FROM gen_t_oper_sian WHERE sian_cod_oper='"+sqlLiteral(cod_oper)+"') ";
        }

        // Grouping includes the committente, so a vessel holding wine for two committenti yields
        // two rows; HAVING drops groups that net to zero (+100 and -100 give 0), and the outer
        // LEFT JOIN still lists that vessel once with zero stock.
        res+="GROUP BY a.id,e.cod_tipo_vino, e.num_prot_ido , e.ente_cert , IF(e.data_ido = '0000-00-00', NULL, e.data_ido),b.cod_committente\n HAVING giacenza <> 0 \n" +
            "ORDER BY a.codice, b.cod_committente ) AS a ON c.id=a.id \n" +
            "  LEFT JOIN (SELECT azienda,sotto_az,icqrf,cod_committente,commit_nome,commit_cognome,commit_rag_soc FROM gen_t_icqrf_mxmag GROUP BY azienda,icqrf,cod_committente) AS b ON a.azienda=b.azienda AND a.ICQRF = b.icqrf AND COMMI = b.cod_committente  \n" +
            "ORDER BY a.commi, IFNULL(c.codice,'')     ";
        return res;
    }

    /**
     * Three nested levels. The innermost sums movements per vessel, wine, protocol, body, date and
     * committente within the date range plus the caller's where fragment. The middle level blanks
     * the detail fields where the stock is zero. The outermost groups by vessel code and returns
     * one "CODICE DESCRIZIONE" label with its total stock.
     */
    private String selectReportVasiVinariGRAFICO(String prodotto,String annata,int tipoStampa,String a_data,String da_data,String where){
        String res = "";
        if(a_data.equals("")){
            a_data=LocalDate.now().toString();
        }
        String r = "";
        
        res = "SELECT CONCAT(a.CODICE,' ',a.DESCRIZIONE) AS vasca,SUM(a.GIACENZA) AS giacenza FROM("
                + " SELECT DISTINCT a.ID, a.CODICE, a.DESCRIZIONE, a.TIPO, a.COD_VINO, a.DESCR_VINO, a.PROTOCOLLO, a.ENTE, a.DATA,"
                + " IFNULL(a.GIACENZA,0) AS GIACENZA, a.COMMI,CONCAT(IFNULL(b.commit_nome,''), ' ', IFNULL(b.commit_cognome,'')) AS NOME,"
                + " IFNULL(b.commit_rag_soc,'') AS RAG_SOC"
                + " FROM ( SELECT ID, CODICE, DESCRIZIONE, TIPO,"
                + " IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', COD_VINO) AS COD_VINO,"
                + " IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', DESCR_VINO) AS DESCR_VINO,"
                + " IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', PROTOCOLLO) AS PROTOCOLLO,"
                + " IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', ENTE) AS ENTE,"
                + " IF(GIACENZA = 0 OR ISNULL(GIACENZA), NULL, DATA) AS DATA, GIACENZA,"
                + " IF(GIACENZA = 0 OR ISNULL(GIACENZA), '', COMMI) AS COMMI, a.icqrf AS ICQRF"
                + " FROM ( SELECT a.id AS ID, a.codice_vaso AS CODICE, a.descr_vaso AS DESCRIZIONE, d.DESCRIZIONE AS TIPO,"
                + " c.codice AS COD_VINO,c.sian_annata AS ANNATA, c.descrizione AS DESCR_VINO, e.num_prot_ido AS PROTOCOLLO, e.ente_cert AS ENTE,"
                + " IF (e.data_ido = '0000-00-00', NULL, e.data_ido) AS DATA, SUM(b.qta_mov) AS GIACENZA, IFNULL(b.cod_committente,'') AS COMMI,"
                + " a.icqrf AS ICQRF"
                + " FROM gen_vasi_vinari_ana AS a"
                + " LEFT JOIN gen_vasi_vinari_mov AS b ON a.id = b.id_vaso AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az"
                + " AND a.icqrf = b.icqrf LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice"
                + " AND b.azienda = c.azienda AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf"
                + " AND b.cod_committente = c.cod_committente"
                + " LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE"
                + " LEFT JOIN c_movimenti AS e ON b.id_mov = e.id"
                + " LEFT JOIN c_operazioni AS x ON e.id_oper=x.id"
                + " WHERE a.codice_vaso<>'@VASOWBS@' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"'  AND x.data_oper>='"+da_data+"' AND x.data_oper<='"+a_data+"'"+where
                + " GROUP BY a.codice_vaso, c.codice, e.num_prot_ido, e.ente_cert, IF(e.data_ido = '0000-00-00', NULL, e.data_ido),"
                + " b.cod_committente  ORDER BY a.codice_vaso, b.cod_committente ) AS a"
                + " WHERE GIACENZA <> 0 ";
                
            // Here the committente filter is added only when GLOBAL_CODCOMM is non-empty.
            if (!FXMLDocumentController.GLOBAL_CODCOMM.equals("")) {
                res += "AND COMMI = '" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
            }
            if (!prodotto.equals("")) {//SE SET CODICE PRODOTTO
                res += " AND COD_VINO = '" + sqlLiteral(prodotto) + "' ";
            }
            if (!annata.equals("")) {
                res += " AND ANNATA = '" + sqlLiteral(annata) + "' ";
            }
            
        // AND binds tighter than OR, so a row passes when it has non-zero stock and meets the
        // filters, or when its vessel has no non-zero group at all up to a_data; that subquery has
        // no lower date bound.
        res +="OR ID NOT IN ( SELECT a.ID FROM ( SELECT a.id,"
                            + " SUM(b.qta_mov) AS giacenza FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b"
                            + " ON b.id_vaso = a.id AND a.azienda = b.azienda AND a.sotto_az = b.sotto_az AND a.icqrf = b.icqrf"
                            + " LEFT JOIN gen_tipo_vino_ana AS c ON b.cod_tipo_vino = c.codice AND b.azienda = c.azienda"
                            + " AND b.sotto_az = c.sotto_az AND b.icqrf = c.icqrf AND b.cod_committente = c.cod_committente"
                            + " LEFT JOIN sian_t_tipo_vaso AS d ON a.tipo_vaso = d.CODICE"
                            + " LEFT JOIN c_movimenti AS e ON b.id_mov = e.id"
                            + " LEFT JOIN c_operazioni AS x ON e.id_oper=x.id"
                            + " WHERE a.codice_vaso<>'@VASOWBS@' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND x.data_oper<='"+a_data+"'"
                            + " GROUP BY a.codice_vaso, c.codice, e.num_prot_ido, e.ente_cert, IF(e.data_ido = '0000-00-00', NULL, e.data_ido),"
                            + " b.cod_committente  HAVING giacenza <> 0 ) AS a ) )"
                + " AS a LEFT JOIN gen_t_icqrf_mxmag AS b ON a.ICQRF = b.icqrf AND COMMI = b.cod_committente"
                + " ORDER BY COMMI, CODICE ) AS a GROUP BY a.CODICE ";
        return res;
    }

    /**
     * Doubles backslashes and single quotes so typed text stays inside a single-quoted SQL
     * literal: O'Neil becomes O''Neil and a\b becomes a\\b.
     */
    private static String sqlLiteral(String value){
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    /**
     * Holds the running progress dialog; the end-of-task notification sets it back to null.
     */
    WorkIndicatorDialog wd  = null;
    @FXML void btnActionStampa(ActionEvent event) throws JSONException, IOException {
        // The dialog is owned by the window holding chk_pdf; the task result is printed when it
        // ends.
        wd= new WorkIndicatorDialog<>(chk_pdf.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd=null;
        });
        // JSON and IO failures from goStampa are logged under ConfStampaConferimentiController's
        // logger name, and the task returns 1 either way.
        wd.exec("123", inputParam -> {
            try {
                goStampa();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(ConfStampaConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }
    
     /**
      * Unlike the chart, the start date comes from FXMLDocumentController.ricerca rather than the
      * picker, and the output type chooses both the report template and the format passed to
      * JSONjr.
      */
     private void goStampa() throws JSONException, IOException {
        List<String> key = new ArrayList<>();
        List<Object> value = new ArrayList<>();
        //parametri
        int tipoStampa = 0;
        int tipoStampa2 = 0;
        String stato_fisico="";
        String nomeFileJRXML = "";
        String alladata = "";
        LocalDate dataAlla= dtp_alladata.getValue();
        if(dataAlla != null){
            alladata=dataAlla.toString();
        }
        String dalladata = "";
        // LocalDate.parse throws DateTimeParseException on text not in yyyy-MM-dd form.
        LocalDate dataDalla= LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if(dataDalla != null){
            // The fixed start date, the same one initialize puts in the picker, is used unchanged;
            // any other stored day moves forward by one, so the last day of March becomes the
            // first of April.
            if(dataDalla.toString().equals("2017-01-01")){
                dalladata=dataDalla.toString();
            }else{
                dalladata =dataDalla.plusDays(1).toString();
            }
        }
        JFXRadioButton chk_TipoVino = (JFXRadioButton)groupTipoVino.getSelectedToggle();
        JFXRadioButton chk_TipoStampa = (JFXRadioButton)groupTipoStampa.getSelectedToggle();
        JFXRadioButton chk_TipoStampa2 = (JFXRadioButton)groupTipoStampa2.getSelectedToggle();
        if(!chk_TipoStampa2.getText().equals("Standard")){
            tipoStampa2 = 1;
        }
        if(chk_TipoStampa.getText().equals("PDF")){
            tipoStampa = 1;
        }else{
            tipoStampa = 2;
        }
        if(chk_TipoVino.getText().equals("Imbottigliato")){
            stato_fisico="<>'1'";
        }else if (chk_TipoVino.getText().equals("Sfuso")){
            stato_fisico="='1'";
        }
        String annata = editText_annata.getText().trim();
        String prodotto = editText_prodotto.getText().trim();
        String coddopigp = editText_coddopigp.getText().trim();
        String codoper = editText_codoper.getText().trim();

        //CONTROLLO
        if(alladata.equals("")){
            FXMLDocumentController.toast.startToast("(Alla Data) Campo obbligatorio", "ERRORE", "ERRORE");
            return;
        }
        String strWHERE=selectReportVasiVinari(prodotto,annata,tipoStampa2,alladata,dalladata,stato_fisico,coddopigp,codoper);
        // Keys and values are added in the same order, so the entry at each index of one list
        // belongs with the entry at the same index of the other; the QUERY entry carries the full
        // SQL text.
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
        // PDF selects vasi_vinariP.jrxml; XLS, the default, selects vasi_vinariE.jrxml.
        if(tipoStampa == 1){
            nomeFileJRXML = "vasi_vinariP.jrxml";
        }else{
            nomeFileJRXML = "vasi_vinariE.jrxml";
        }
        String resp = jasperReport.JSONjr(nomeFileJRXML,key,value,tipoStampa,""); 
        // The server's reply to the "JasperReport#@" request is used as the file name handed to
        // downloadFileTemp.
        String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "JasperReport#@"+resp);
        FXMLDocumentController.util.downloadFileTemp(nomeFile);
    }
     
    /**
     * Builds the three toggle groups that the handlers rely on, preselects "Tutto", "Standard" and
     * XLS, sets the end date to today and the start date to the fixed default, and attaches the
     * product lookup listener.
     */
    @Override public void initialize(URL url, ResourceBundle rb) {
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
        groupTipoStampa.selectToggle(chk_xls);
        
        dtp_alladata.setValue(LocalDate.now());
        dtp_dalladata.setValue(LocalDate.of(2017, Month.JANUARY, 1));
       
        //PRODOTTO
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
          try {
            String nuovoValore = newValue;
            // The lookup opens only when the text becomes exactly one character long, so typing
            // the first character opens it. Writing back a longer code or an empty string fires
            // the listener again without reopening it, while a one-character code would reopen it.
            if ((!nuovoValore.equals("")) == true && nuovoValore.length() == 1) {
                String codStampaEtichettePool=editText_prodotto.getText().trim();
                //CREAZIONE SCENA
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoPool.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoPool  controller = loader.<SearchProdottoPool>getController(); 
                // The search is seeded with the single character typed.
                controller.setSearch(nuovoValore," ","");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();              
               
                String codice="";codice = controller.getCodice();
                String desString = controller.getDesString();
                String attoCert = controller.getAttoCert();
                String anno = controller.getAnno();
                String capacita = controller.getCapacita(); // was int: getCapacita returns text
                String ID = controller.getID();
                // An empty choice clears the field, so the product filter is dropped.
                if(!codice.equals("")){
                   editText_prodotto.setText(codice);
                }else{
                    editText_prodotto.setText("");
                }
                stage.close();

            }
          }catch (Exception ex) {
            // Any failure while loading or running the lookup, including the FXML load, is
            // reported in an error alert instead of being passed on from the listener.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE", "", ex.toString());
          }
        });//Listener
    }
}
