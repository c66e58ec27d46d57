package vin.conf;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXTimePicker;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableMovimentiConferimenti;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.ImportFileCSV;
import vin.Uility.JasperReport;
import vin.controller.FXMLDocumentController;

public class ConfConferimentiController implements Initializable {

  boolean flg_modifica;
  int id_Row = 0;
  @FXML
  private JFXButton btn_nuovoMovimento;

  @FXML
  private JFXButton btn_cancella_movimento;

  @FXML
  private JFXDatePicker dtp_dataoper;
  @FXML
  private JFXTimePicker dtp_oraoper;

  @FXML
  private JFXTextField editText_numeratore;

  @FXML
  private JFXTextField editText_numdocgiust;

  @FXML
  private JFXDatePicker dtp_datadocgiust;

  @FXML
  private JFXTextField editText_numeratoreback;

  @FXML
  private JFXTextArea editText_note;

  @FXML
  private JFXTextField editText_conferente;

  @FXML
  private JFXTextField editText_serie;

  @FXML
  private JFXComboBox<CodiceDescrizione> cmbx_vigneto;

  @FXML
  private JFXTextField editText_articolo;

  @FXML
  private JFXTextField editText_qtaLordo;

  @FXML
  private JFXTextField editText_qtaTara;

  @FXML
  private JFXTextField editText_qtaNetto;

  @FXML
  private JFXComboBox<String> cmbx_tiporaccolta;

  @FXML
  private JFXComboBox<String> cmbx_statouva;

  @FXML
  private JFXComboBox<CodiceDescrizioneComboBox> cmbx_attaa;
  @FXML
  private JFXComboBox<String> cmbx_obbiettivo;

  @FXML
  private JFXComboBox<CodiceDescrizioneComboBox> cmbx_varieta;

  @FXML
  private JFXComboBox<String> cmbx_riobbiettivo;

  @FXML
  private TextField editText_gradobabo;

  @FXML
  private TextField editText_ph;

  @FXML
  private TextField editText_at;

  @FXML
  private TextField editText_massavol;

  @FXML
  private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;

  //DATI CONFERIMENTO
  @FXML
  private JFXTextField editText_gradomin;

  @FXML
  private JFXComboBox<String> cmbx_obbiettivoliquidazione;
  @FXML
  private JFXTextField editText_prezzo;

  @FXML
  private JFXTextField editText_percpiu;

  @FXML
  private JFXTextField editText_percmeno;

  @FXML
  private JFXTextField editText_superoperc;

  @FXML
  private JFXTextField editText_qtamaxprod;

  @FXML
  private JFXTextField editText_qtagiaconf;

  @FXML
  private JFXTextField editText_superokg;

  @FXML
  private JFXTextField editText_qtatotale;

  //lista dei movimenti
  @FXML
  private TableView<ColumnTableMovimentiConferimenti> table;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_dataoper;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_conferente;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_articolo;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_serie;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, String> column_numero;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, Double> column_qta;

  @FXML
  private TableColumn<ColumnTableMovimentiConferimenti, Integer> column_id;

  //Create Observablelist
  private ObservableList<ColumnTableMovimentiConferimenti> lista_table = FXCollections.observableArrayList();
  private ObservableList<String> lista_traccolta = FXCollections.observableArrayList();
  private ObservableList<String> lista_tuva = FXCollections.observableArrayList();
  private ObservableList<String> lista_obbi = FXCollections.observableArrayList();
  private ObservableList<String> lista_obbiliqui = FXCollections.observableArrayList();
  private ObservableList<String> lista_riobbi = FXCollections.observableArrayList();
  private ObservableList<CodiceDescrizioneComboBox> lista_varieta = FXCollections.observableArrayList();

  WorkIndicatorDialog wd = null;
  String resulty = "";

  List<String> tipoSQL = new ArrayList<>();
  List<String> strSQL = new ArrayList<>();
  List<Integer> lenghtBidimensionalArray = new ArrayList<>();
  List<Boolean> lastID = new ArrayList<>();
  String tipo_ins[][] = new String[100][90];
  String valore[][] = new String[100][90];
  List<Boolean> last_ID = new ArrayList<>();
  Integer iterator = 0;
  List<String> docsMX = new ArrayList<>();

  String memory_numero_pesata = "";

  @FXML
  private AnchorPane anchorpane;

  JasperReport jasperReport = new JasperReport();
  @FXML
  StackPane stack;
  Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

  @FXML
  void btnAcquisisciDatiMacchina(ActionEvent event) throws IOException {
    resulty = "";
    ImportFileCSV csv = new ImportFileCSV();
    csv.getFile();
    csv.addExtFilter("CSV files (*.csv)", "*.csv");
    File file = csv.open();

    wd = new WorkIndicatorDialog(this.editText_articolo.getScene().getWindow(), "Caricamento in corso...");
    wd.addTaskEndNotification(result -> {
      try {

        System.out.println(resulty);
        if (resulty.contains("#ERR")) {
          FXMLDocumentController.toast.startToast(resulty, "ERRORE", "ERRORE");
        } else {
          FXMLDocumentController.toast.startToast("Import Completato con successo", "SUCCESSO", "SUCCESSO");
        }
        this.wd = null;
        refreshLista(this.WBS_SHOW_LISTE_OPERAZIONI);
      } catch (JSONException ex) {
        Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
      }
    });
    wd.exec("123", inputParam -> {
      try {
        if (file != null) {
          creaConferimenti(file);
        }
      } catch (Exception ex) {
        resulty = "#ERR:" + ex.getMessage();
      }
      return Integer.valueOf(1);
    });

  }

  private Integer getIdProdotto(String codice) throws JSONException {
    List<String> tipoSQL = new ArrayList<>();
    Integer ret = 0;
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String query = "SELECT id FROM gen_tipo_vino_ana WHERE codice='" + String.valueOf(codice).replace("'", "''") + "' "
            + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
            + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

    strSQL.add(query);
    tipoSQL.add("select");
    lenghtBidimensionalArray.add(1);
    lastID.add(false);

    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
    if (!data_select.contains("#ERR:")) {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      for (int i = 0; i < arrayJson.length(); i++) {
        JSONObject rec = arrayJson.getJSONObject(i);
        ret = rec.getInt("id");
      }
    }
    return ret;
  }

  private String getCodiceSocioFromExt(String codice) throws JSONException {
    List<String> tipoSQL = new ArrayList<>();
    String ret = "";
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String query = "SELECT cod_forn FROM certaldo_conversione WHERE codice='" + String.valueOf(codice).replace("'", "''") + "' "
            + " AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
            + " AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ";

    strSQL.add(query);
    tipoSQL.add("select");
    lenghtBidimensionalArray.add(0);
    lastID.add(false);

    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
    if (!data_select.contains("#ERR:")) {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      for (int i = 0; i < arrayJson.length(); i++) {
        JSONObject rec = arrayJson.getJSONObject(i);
        ret = rec.get("cod_forn").toString().replace("null", "");
      }
    }
    return ret;
  }

  private String getCodiceMexal(String id) throws JSONException {
    List<String> tipoSQL = new ArrayList<>();
    String ret = "";
    List<String> strSQL = new ArrayList<>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
    List<Boolean> lastID = new ArrayList<>();
    String query = "SELECT codice FROM gen_tipo_vino_ana_mx "
            + " WHERE id_tipo_vino_ana=" + Integer.parseInt(String.valueOf(id).trim());

    strSQL.add(query);
    tipoSQL.add("select");
    lenghtBidimensionalArray.add(0);
    lastID.add(false);

    String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
    if (!data_select.contains("#ERR:")) {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
      for (int i = 0; i < arrayJson.length(); i++) {
        JSONObject rec = arrayJson.getJSONObject(i);
        ret = rec.get("codice").toString().replace("null", "");
      }
    }
    return ret;
  }

  private boolean creaDocumentoMexal(String prodotto, String qta_netto, String data_oper) throws JSONException, IOException {
    // MEXAL
    List<String> prodottox = new ArrayList<>();
    List<Double> qta = new ArrayList<>();
    List<String> lotto = new ArrayList<>();
    List<Double> lotto_qta = new ArrayList<>();
    String ret = "";
    String resulT = "";
    docsMX = new ArrayList<>();
    prodottox.clear();
    qta.clear();
    lotto.clear();
    lotto_qta.clear();

    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto);
    if (resulT.contains("#ERR:")) {
      return false;
    }
    int collegato = Integer.parseInt(resulT);
    if (collegato > 0) {
      prodottox.add(prodotto);
      qta.add(Double.parseDouble(qta_netto));
      lotto.add("");
      lotto_qta.add(0.00);
    }

    if (prodottox.size() > 0) {
      ret = FXMLDocumentController.sk1Comm.SLCLCreate(data_oper, qta, prodottox, "CL", "CAR", "CONF", lotto, lotto_qta, 0, "");
      if (ret.contains("#ERR")) {
        // CANCELLO I DOCUMENTI PRECEDENTEMENTE CREATI
        for (int i = 0; i < docsMX.size(); i++) {
          String[] sigla = new String[1];
          int[] serie = new int[1];
          int[] numero = new int[1];
          String[] data = new String[1];
          String[] cliente = new String[1];
          String[] parti = docsMX.get(i).trim().split("\\|");
          sigla[0] = parti[0];
          serie[0] = (int) Math.floor(Double.parseDouble(parti[1]));
          numero[0] = (int) Math.floor(Double.parseDouble(parti[2]));
          String anno = parti[3].substring(0, 4);
          String mese = parti[3].substring(4, 6);
          String gg = parti[3].substring(6, 8);
          data[0] = anno + "-" + mese + "-" + gg;
          cliente[0] = "";

          FXMLDocumentController.sk1Comm.deleteDocMexal(sigla, serie, numero, data, cliente);
          FXMLDocumentController.util.writeLog("Array-deleteDocMX");
        }
        if (ret.contains("Documento")) {
          return false;
        }
        return false;
      } else {
        //devo Tenere memoria dei documenti creati per eliminarli in caso di errori ****//
        docsMX.add(ret);
      }

    }

    // FINE MEXAL
    return false;
  }

}
