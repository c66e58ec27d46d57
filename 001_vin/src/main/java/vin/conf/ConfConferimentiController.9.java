package vin.conf;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXTimePicker;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableMovimentiConferimenti;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.GeneraFileVascheController;

/**
 * FXML Controller class
 */
public class ConfConferimentiController implements Initializable {

	private ObservableList<ColumnTableMovimentiConferimenti> lista_table = FXCollections.observableArrayList();
	private ObservableList<String> lista_traccolta = FXCollections.observableArrayList();
	private ObservableList<String> lista_tuva = FXCollections.observableArrayList();
	private ObservableList<String> lista_obbi = FXCollections.observableArrayList();
	private ObservableList<String> lista_obbiliqui = FXCollections.observableArrayList();
	private ObservableList<String> lista_riobbi = FXCollections.observableArrayList();
	private ObservableList<CodiceDescrizioneComboBox> lista_varieta = FXCollections.observableArrayList();

	@FXML
	private JFXComboBox<CodiceDescrizioneComboBox> cmbx_classificazione;
	@FXML
	private JFXComboBox<String> cmbx_obbiettivoliquidazione;
	@FXML
	private JFXComboBox<CodiceDescrizioneComboBox> cmbx_attaa;
	@FXML
	private TableView<ColumnTableMovimentiConferimenti> table;
	@FXML
	private TableColumn<ColumnTableMovimentiConferimenti, String> column_dataoper, column_conferente, column_articolo,
			column_serie, column_numero;
	@FXML
	private TableColumn<ColumnTableMovimentiConferimenti, Double> column_qta;
	@FXML
	private TableColumn<ColumnTableMovimentiConferimenti, Integer> column_id;
	@FXML
	private JFXDatePicker dtp_dataoper;
	@FXML
	private JFXTimePicker dtp_oraoper;
	@FXML
	private JFXTextField editText_numeratore, editText_numeratoreback, editText_conferente, editText_serie;
	@FXML
	private JFXComboBox<CodiceDescrizione> cmbx_vigneto;
	@FXML
	private JFXTextField editText_qtaLordo, editText_qtaTara, editText_qtaNetto;
	@FXML
	private JFXComboBox<String> cmbx_tiporaccolta, cmbx_statouva, cmbx_obbiettivo;
	@FXML
	private JFXComboBox<CodiceDescrizioneComboBox> cmbx_varieta;
	@FXML
	private JFXComboBox<String> cmbx_riobbiettivo;
	@FXML
	private TextField editText_ph, editText_massavol;
	@FXML
	private JFXTextField editText_gradomin, editText_prezzo, editText_percpiu, editText_percmeno, editText_superoperc,
			editText_qtamaxprod, editText_qtagiaconf, editText_superokg, editText_qtatotale;

	WorkIndicatorDialog wd = null;	
        List<String> tipoSQL = new ArrayList<String>(); // tipo query
        List<String> strSQL = new ArrayList<String>(); // query
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList();

	@FXML
	StackPane stack;
	Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		try {
			HashMap lis = FXMLDocumentController.util.getParameters();
			WBS_SHOW_LISTE_OPERAZIONI = -1 * (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
			cmbx_attaa.getSelectionModel().selectFirst();
			cmbx_classificazione.getSelectionModel().selectFirst();

			column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
			column_articolo.setCellValueFactory(new PropertyValueFactory<>("column_articolo"));
			column_conferente.setCellValueFactory(new PropertyValueFactory<>("column_conferente"));
			column_dataoper.setCellValueFactory(new PropertyValueFactory<>("column_dataoper"));
			column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
			column_serie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
			column_numero.setCellValueFactory(new PropertyValueFactory<>("column_numero"));
                        
			Pattern decimalPattern = Pattern.compile("\\d*|\\d+\\.\\d*");

			TextFormatter qtaLordoFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaTaraFormatter= new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaNettoFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter massaVolFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter gradoMinFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter percMenoFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter percPiuFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter phFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaMaxProdFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter qtaGiaConfFormatter= new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter numeratoreFormatter= new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter superoKgFormatter= new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter superoPercFormatter= new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter serieFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);
			TextFormatter prezzoFormatter = new TextFormatter(change -> decimalPattern.matcher(change.getControlNewText()).matches() ? change : null);

			editText_prezzo.setTextFormatter(prezzoFormatter);
			editText_serie.setTextFormatter(serieFormatter);
			editText_qtaNetto.setTextFormatter(qtaNettoFormatter);
			editText_qtaTara.setTextFormatter(qtaTaraFormatter);
			editText_qtaLordo.setTextFormatter(qtaLordoFormatter);
			editText_qtagiaconf.setTextFormatter(qtaGiaConfFormatter);
			editText_numeratore.setTextFormatter(numeratoreFormatter);
			editText_gradomin.setTextFormatter(gradoMinFormatter);
			editText_massavol.setTextFormatter(massaVolFormatter);
			editText_percmeno.setTextFormatter(percMenoFormatter);
			editText_percpiu.setTextFormatter(percPiuFormatter);
			editText_ph.setTextFormatter(phFormatter);
			editText_qtamaxprod.setTextFormatter(qtaMaxProdFormatter);
			editText_superokg.setTextFormatter(superoKgFormatter);
			editText_superoperc.setTextFormatter(superoPercFormatter);

			dtp_dataoper.setValue(LocalDate.now());
			dtp_oraoper.setValue(LocalTime.now());

			cmbx_statouva.setItems(lista_tuva);
			cmbx_tiporaccolta.setItems(lista_traccolta);
			cmbx_obbiettivo.setItems(lista_obbi);
			cmbx_obbiettivoliquidazione.setItems(lista_obbiliqui);
			cmbx_riobbiettivo.setItems(lista_riobbi);
			cmbx_varieta.setItems(lista_varieta);
			table.setItems(lista_table);

			// LISTENER sul vigneto in base al conferente selezionato
			cmbx_vigneto.valueProperty().addListener(new ChangeListener<CodiceDescrizione>() {
				@Override
				public void changed(ObservableValue observable, CodiceDescrizione oldValue, CodiceDescrizione newValue) {
					if (newValue != null && !newValue.equals("")) {
						try {
							boolean nret = checkIfSceltaOrObbiettivo(editText_conferente.getText().trim());
							if (nret) {// campi sono in modalita' cmbx_varietà
								cmbx_varieta.setVisible(true);
								cmbx_classificazione.setVisible(false);
								cmbx_attaa.setVisible(false);
								cmbx_attaa.setManaged(false);
								cmbx_classificazione.setManaged(false);
								cmbx_varieta.setManaged(true);
								List<CodiceDescrizioneComboBox> varietas = getVarietaFromVignetoConf(
										editText_conferente.getText().trim(), newValue.getCodice());
								lista_varieta.clear();
								lista_varieta.addAll(varietas);
								cmbx_obbiettivo.setVisible(false);
								cmbx_obbiettivoliquidazione.setVisible(false);
								cmbx_riobbiettivo.setVisible(false);
								cmbx_obbiettivo.setManaged(false);
								cmbx_obbiettivoliquidazione.setManaged(false);
								cmbx_riobbiettivo.setManaged(false);

							} else { // campi sono in modalita' combo

								cmbx_attaa.setManaged(true);
								cmbx_classificazione.setManaged(true);
								cmbx_varieta.setManaged(false);
								cmbx_varieta.setVisible(false);

								cmbx_classificazione.setVisible(true);
								cmbx_attaa.setVisible(true);
								cmbx_obbiettivo.setVisible(true);
								cmbx_obbiettivoliquidazione.setVisible(true);
								cmbx_riobbiettivo.setVisible(true);
								cmbx_obbiettivo.setManaged(true);
								cmbx_riobbiettivo.setManaged(true);
								cmbx_obbiettivoliquidazione.setManaged(true);

								riempiObbiettivo(newValue.getCodice(), editText_conferente.getText().trim());
								riempiObbiettivoLiqui();
							}
						} catch (JSONException ex) {
							Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
						}
					}

				}

			});
			// LISTENER su obbiettivo+ replicato
			cmbx_riobbiettivo.valueProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(ObservableValue observable, String oldValue, String newValue) {
					if (newValue != null && !newValue.equals("") && !newValue.equals("null")) {
						try {
							riempiCampiObbiettivodaRicla(newValue);
							String codvign = "";
							if (cmbx_vigneto.getSelectionModel().getSelectedItem() != null) {
								codvign = cmbx_vigneto.getSelectionModel().getSelectedItem().getCodice();
							}
							calcolaQtaMaxProducibileObbiettivo(
									cmbx_classificazione.getSelectionModel().getSelectedItem().getCodice(), codvign,
									editText_conferente.getText().trim(), newValue);
						} catch (JSONException ex) {
							Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
						}
					}

				}
			});


			editText_qtaTara.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(final ObservableValue<? extends String> ov, final String oldValue,
						final String newValue) {
					if (!newValue.endsWith(".") && (!newValue.equals(""))) {
						double totale = 0d;
						double produttivo = 0d;
						double supero = 0d;
						double qtagiaconf = 0d;
						String qtalordo = editText_qtaLordo.getText().trim();
						if (qtalordo.equals("")) {
							qtalordo = "0";
						}
						Double qtanetto = Double.parseDouble(qtalordo) - Double.parseDouble((newValue));
						editText_qtaNetto.setText(qtanetto + "");
					}
				}
			});

			// LISTENER sul NETTO per controllare che il totale non abbia superato il
			// produttivo+supero
			editText_qtaNetto.textProperty().addListener(new ChangeListener<String>() {
				@Override
				public void changed(final ObservableValue<? extends String> ov, final String oldValue,
						final String newValue) {
					if (!newValue.endsWith(".") && (!newValue.equals(""))) {
						double totale = 0d;
						double produttivo = 0d;
						double supero = 0d;
						double qtagiaconf = 0d;
						String pro = editText_qtamaxprod.getText().trim();
						if (pro.equals("")) {
							pro = "0";
						}
						String giaconf = editText_qtagiaconf.getText().trim();
						if (giaconf.equals("")) {
							giaconf = "0";
						}
						String sup = editText_superokg.getText().trim();
						if (sup.equals("")) {
							sup = "0";
						}
						produttivo = Double.parseDouble(pro);
						qtagiaconf = Double.parseDouble(giaconf);
						supero = Double.parseDouble(sup);

						totale = qtagiaconf + Double.parseDouble(newValue);
						double maxprod = produttivo + supero;

						editText_qtatotale.setText(String.valueOf(totale));
						if (totale > maxprod) {
							String css = getClass().getResource("/vin/css/error_jfxtextfield.css").toExternalForm();
							editText_qtaNetto.getStylesheets().clear();
							editText_qtaNetto.getStylesheets().add(css);
						} else {
							editText_qtaNetto.getStylesheets().clear();
						}
					}
				}
			});

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					wd = new WorkIndicatorDialog(stack.getScene().getWindow(),
							"Caricamento in corso...");

					wd.addTaskEndNotification(result -> {
						try {
							if (!wd.labelWord.equals("")) {
								FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
							}
							wd = null;
						} catch (Exception ex) {
							Logger.getLogger(GeneraFileVascheController.class.getName()).log(Level.SEVERE, null, ex);
						}
					});
					wd.exec("123", inputParam -> {
						try {
							fillComboClassificazione();
							fillComboAttaA();
							riempiObbiettivo();
							riempiObbiettivoLiqui();
							setComboTipoRaccolta();
							setComboTipoUva();
							refreshLista(WBS_SHOW_LISTE_OPERAZIONI);
							editText_numeratoreback.setVisible(false);
						} catch (Exception ex) {
							wd.labelWord = ex.getMessage();
						}
						return 1;
					});
				}
			});
		} catch (Exception ex) {
			Logger.getLogger(ConfConferimentiController.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void calcolaQtaGiaConf(String cod_conf, String cod_vigna, String cod_varieta,String data_oper) throws JSONException {
		List<String> tipoSQL = new ArrayList<>(); // tipo query
		List<String> strSQL = new ArrayList<>(); // query
		List<Integer> lenghtBidimensionalArray = new ArrayList<>();
		List<Boolean> lastID = new ArrayList();
                String data_select="";
                lastID.add(false);
                String anno=data_oper.substring(0,4);
                // annata: dal 1 agosto al 31 luglio dell'anno successivo
                String dataInizio=anno+"-08-01";
                 String dataFine=(Integer.parseInt(anno)+1)+"-07-31";
                String sqlGiaConf = " SELECT SUM(qta_netto) AS qta_giaconf FROM f_movimenti WHERE conferente='" + cod_conf.replace("'", "''")
						+ "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='"
						+ FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND vigneto='" + cod_vigna.replace("'", "''")
						+ "' AND data_oper>='"+dataInizio+"' AND data_oper<='"+dataFine+"'   GROUP BY cod_varieta";
                strSQL.add(sqlGiaConf);
		tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID,
					lenghtBidimensionalArray);
			data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,

						"dbInteraction#@" + strJson);
				if (data_select.contains("#ERR:") == false) {
					JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

					if (arrayJson.length() > 0) {
                                                for (int i = 0; i < arrayJson.length(); i++) {   
						try {
							JSONObject rec = arrayJson.getJSONObject(i);
                                                        editText_qtagiaconf.setText(rec.get("qta_giaconf").toString().replace("null", "0.0"));

						} catch (Exception ex) {
							FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
						}
                                                }            
					} else {
                                                editText_qtagiaconf.setText("0.0");
					}
				}
				else {
					FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
				}
	}
   
}
