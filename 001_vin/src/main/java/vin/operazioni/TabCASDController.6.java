package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.ProgressBAr;
import vin.Class.ProgressImportDBEsterno;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabCASDController implements Initializable {

	@FXML
	public DatePicker dtp_data_aq;

	@FXML
	public CheckBox check_idSian_aq;

	public int idRowSelected = -1;

	public ObservableList<ColumnTablePoolCompleta> lista_lotto_aq = FXCollections.observableArrayList();

	public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_aq = FXCollections.observableArrayList();

	public boolean flag_modifica = false;

	boolean controlIfChangeDate = false;

	@FXML
	public TableView<ColumnTableOperazioniDocumenti> table_operazioni;

	@FXML
	public TableView<ColumnTablePoolCompleta> table_lotto_aq;

	@FXML
	private StackPane stackmaster;

	WorkIndicatorDialog wd = null;

	boolean BLOCCO_15_ART_OPER = false;

//########################### INIZIO LOTTO ###########################

	@javafx.fxml.FXML
	private void btnAggiungiLottoAQ() throws IOException, JSONException {
		// Numero di prodotti della lista
		int sizeProdotti = getCountsizeListeProdotti();
		// The 15-item cap applies only when BLOCCO_15_ART_OPER is set, and the check is for
		// exactly 15 items.
		if (sizeProdotti == 15 && BLOCCO_15_ART_OPER) {
			FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione",
					"INFORMATION", "INFORMATION");
			return;
		}

		// Scelta prodotto da Anagrafica via SearchWindow
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
		Stage stage = new Stage();
		stage.setMaximized(false);
		stage.setTitle("Prodotto");
		stage.setScene(new Scene(loader.load()));
		SearchProdottoController_2 controller = loader.getController();
		// The extra filter restricts the search to products whose physical-state code is above 1
		// and whose product category falls in the listed numeric ranges. CAST AS UNSIGNED makes
		// the comparison numeric even when the columns hold text.
		controller.setSearch("",
				" AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1 "
						+ " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "
						+ "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 " + "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=133) "
						+ "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) " + ")",
				"");
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setResizable(false);

		// showAndWait blocks until the search window closes, so the getters below read the final
		// selection. An empty code means nothing was chosen and nothing is added.
		stage.showAndWait();

		String codiceProdotto = controller.getCodice();
		String descrProdotto = controller.getDesString();
		String codmx = controller.getCodiceMX();

		String atto_cert = controller.getAttoCert();
		String statfisico = controller.getStatoFisico();

		if (!codiceProdotto.equals("")) {

			String lotto = "";
			String ido = "";

			// Idoneity choices are only offered when the product's certification act is "2" and
			// its physical state is "3"; for any other product ido stays empty and no certifying
			// body is resolved.
			if (atto_cert.equals("2") && statfisico.equals("3")) {

				String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto)
						.replace("null", "");

				if (res.contains("#ERR:")) // il carateter iniziale indica che e' un Errore
				{
					FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
					return;
				}

				if (!res.equals("[]")) {

					// The server reply is a bracketed list whose rows are separated by commas and
					// whose fields are separated by "#@". A field that itself contains a comma
					// would split one row into two.
					String[] row = res.replace("[", "").replace("]", "").split(",");
					for (int i = 0; i < row.length; i++) {
						// The limit -1 keeps trailing empty fields, so a row such as "A#@B#@"
						// still yields three elements. A row with fewer than two "#@" separators
						// makes rowinrow[1] or rowinrow[2] throw, because the length check only
						// guards against zero.
						String rowinrow[] = row[i].split("\\#@", -1);
						if (rowinrow.length > 0)
							lista_cmbxidoneita_aq.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));

					}

					int ui = 0;
					// Entries are appended to lista_cmbxidoneita_aq and never cleared here, so
					// choices from products added earlier are offered again on the next add.
					if (!lista_cmbxidoneita_aq.isEmpty() && lista_cmbxidoneita_aq.size() > 0) {

						List l = new ArrayList();
						for (int i = 0; i < lista_cmbxidoneita_aq.size(); i++) {
							l.add(lista_cmbxidoneita_aq.get(ui).getCodice() + " | "
									+ lista_cmbxidoneita_aq.get(ui).getDescrizione() + " | "
									+ lista_cmbxidoneita_aq.get(ui).getEntecert());
							ui++;
						}
						ido = choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);

					}
				}

			}

			CodiceDescrizione ente_cert = null;
			String data_ido = "";
			String num_prot = "";
			String ente = "";

			if (!ido.equals("")) {
				// The choice string is rebuilt from the " | " format assembled above. Index 0 is
				// the protocol number, index 1 the date and index 2 the certifying body, so a
				// value containing " | " would shift these fields.
				String val[] = ido.split(" \\| ");
				num_prot = val[0].trim();
				data_ido = val[1].trim();
				ente = val[2].trim();
				String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());

				// An empty lookup result leaves ente_cert null, so the row still gets added
				// without a certifying body.
				if (!rest.equals("")) {
					ente_cert = new CodiceDescrizione(rest, val[2].trim());
				}

			}

			// Scelta lotto prodotto da c_movimenti_lotti tramite dialog_box
			String lotti = FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);

			JSONObject rec;
			List<String> list = new ArrayList<>();
			if (!lotti.contains("#ERR")) {
				JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
				// The leading empty entry lets the user add the product without choosing a lot.
				// The "null" replace below turns a cancelled dialog into an empty lot as well.
				list.add("");
				for (int i = 0; i < arrayJson.length(); i++) {
					rec = arrayJson.getJSONObject(i);
					list.add(rec.getString("cod_lotto"));
				}

				lotto = choiceInputDialog("Lotto", "Scegli un Lotto", "Lotto", list).replace("null", "");
			} else {
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);

			}
			// Scrive i valori ottenuti nelle righe della tabella.
			lista_lotto_aq.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0d, 0d, "", "", "",
					"", null, 0d, 0d, false, "", "", null, null, codmx, "", lotto, 0d, "", "", "", "", "", "",
					"", "", "", 0d));
			table_lotto_aq.setItems(lista_lotto_aq);
		}
	}

	// Elimina Lotto selezionato
	@javafx.fxml.FXML
	private void btnEliminaLottoAQ() {
		// getSelectedIndex returns -1 when nothing is selected, which makes the delete a no-op.
		int idriga = table_lotto_aq.getSelectionModel().getSelectedIndex();
		if (idriga != -1) {
			lista_lotto_aq.remove(idriga);
			table_lotto_aq.setItems(lista_lotto_aq);
		}
	}

	// ########################### FINE LOTTO ###########################

	// ########################### SAVE OR OVERRIDE ###########################

	private void lancio() {
		// Saving runs through WorkIndicatorDialog. The end callback checks labelWord for "#ERR" to
		// decide between the error alert and a refresh plus reset, and wd is cleared in both paths
		// so the next operation creates a fresh dialog.
		wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
		wd.addTaskEndNotification(result -> {

			if (wd.labelWord.contains("#ERR")) {// task ended with errors...
				final String h = wd.labelWord;
				wd = null;
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
			} else {// task ended without errors
				try {
					FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

					refreshLista();
					resetta();
					flag_modifica = false;
				} catch (JSONException ex) {
					Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			wd = null;
		});

		wd.exec("123", inputParam -> {
			try {
				// Exceptions thrown by salva are only logged and labelWord is not set, so the end
				// callback treats them as success.
				salva();
			} catch (Exception ex) {
				Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
			}
			return 1;
		});
	}

	private void lancioElimina(final ColumnTableOperazioniDocumenti oper) {
		wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
		wd.addTaskEndNotification(result -> {

			if (wd.labelWord.contains("#ERR")) {// task ended with errors...
				final String h = wd.labelWord;
				wd = null;
				FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
			} else {// task ended without errors
				try {
					flag_modifica = false;
					refreshLista();
					resetta();
					FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
				} catch (JSONException ex) {
					Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			wd = null;
		});

		wd.exec("123", inputParam -> {
			try {
				// As in lancio, failures in elimina are only logged, so they are not reported
				// through labelWord.
				elimina(oper.getColumn_id());
			} catch (Exception ex) {
				Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
			}
			return 1;
		});
	}

	// Save or override data into db: DA GESTIRE IL PER OVERRIDE SE VADO PER SAVARE
	// I DOCUMENTI
	@javafx.fxml.FXML
	private void btnSalvaOperazione() {
		try {
			// controlIfChangeDate is reset before every save and is set to true only when the user
			// confirms a date change by typing PROCEDI.
			this.controlIfChangeDate = false;
			if (flag_modifica) {
				String data_oper = "";
				LocalDate enddtp = dtp_data_aq.getValue();
				if (enddtp != null) {
					data_oper = enddtp.toString();
				}

				boolean trap = check_idSian_aq.isSelected();

				boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);

				// When the SIAN id box is checked or the date is unchanged, no confirmation is
				// requested. When the date differs, a wrong password or a cancelled dialog still
				// saves, but with controlIfChangeDate set to false.
				if (trap || dater) {
					this.controlIfChangeDate = false;

					lancio();
				} else {
					// ############## Attivo il controllo sulle date se le date sono diverse

					TextInputDialog dialogim = new TextInputDialog("");
					dialogim.setTitle("SICUREZZA");
					dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");

					dialogim.setContentText("Password (PROCEDI):");

					Optional<String> resultim = dialogim.showAndWait();
					if (resultim.isPresent()) {
						// The comparison is case-sensitive after trimming, so "procedi" does not
						// confirm the change.
						if (resultim.get().trim().trim().equals("PROCEDI")) {
							this.controlIfChangeDate = true;
							lancio();
						} else {
							this.controlIfChangeDate = false;
							lancio();
						}
					} else {
						this.controlIfChangeDate = false;
						lancio();
					}
				}

				// ###################fine controllo

			} else {
				this.controlIfChangeDate = false;
				lancio();
			}
		} catch (Exception ex) {

			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
		}
	}

	// ########################### FINE SAVE OR OVERRIDE ###########################

	// ########################### RESETTA ###########################
	// Resetta Tutti I CAMPI INSERITI nel tabcarico e di esso li pulisce
	@javafx.fxml.FXML
	private void btnResettaOperazione() {

		try {
			resetta();
			refreshLista();
		} catch (JSONException ex) {

			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
		}

	}

	// ########################### FINE RESETTA ###########################

	// ########################### DELETE ###########################
	@javafx.fxml.FXML
	private void btnEliminaOperazione() {

		try {
			final ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();

			if (idriga != null) {

				TextInputDialog dialogim = null;
				Optional<String> resultim = null;

				dialogim = new TextInputDialog("");
				dialogim.setTitle("SICUREZZA");
				dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");

				dialogim.setContentText("Password (PROCEDI):");

				resultim = dialogim.showAndWait();

				if (resultim.isPresent()) {
					// Deletion goes ahead only when exactly "PROCEDI" is entered after trimming.
					// Cancelling or entering any other text aborts before any server call.
					if (!resultim.get().trim().equals("PROCEDI")) {
						return;
					}
				} else {
					return;
				}

				// ############## ELIMINAZIONE DOCUMENTO MEXAL
				// COLLEGATO AL MOVIMENTO ###############################
				String sigla = FXMLDocumentController.ricerca.getSiglaFromOperazione(idriga.getColumn_id() + "");

				// A linked Mexal document is considered only for operations whose code is "CL" or
				// "IC" and only when MEXAL_COLLEGAMENTO parses as true. A missing parameter key
				// makes toString throw.
				if (sigla.equals("CL") || sigla.equals("IC")) {
					HashMap lis = FXMLDocumentController.util.getParameters();
					String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
					String prodotto_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
					if (Boolean.parseBoolean(collegamento_mexal) == true) {// COLLEGAMENTO_MEXAL' ATTIVO

						dialogim = new TextInputDialog("");
						dialogim.setTitle("SICUREZZA");
						dialogim.setHeaderText("Cancellare anche il documento di Mexal collegato ?");

						dialogim.setContentText("Password (PROCEDI):");

						resultim = dialogim.showAndWait();

						if (resultim.isPresent()) {
							// Declining this second prompt skips only the Mexal deletion. The
							// movement itself is still deleted below.
							if (resultim.get().trim().equals("PROCEDI")) {
								List<String> tipoSQL = new ArrayList<String>(); // dato in input al metodo makeStringJsonDB
																				// il quale
								// ritorna la stringa con tutte le query da eseguire
								List<String> strSQL = new ArrayList<String>();
								List<String[][]> arrayWHERE = new ArrayList<String[][]>();
								List<Boolean> lastID = new ArrayList<Boolean>();
								String str = "";
								String data_select = "";
								String[][] tipo_ins = null;
								String[][] valore = null;
								String strJson = "";

								strSQL = new ArrayList<String>();
								tipoSQL = new ArrayList<String>();
								lastID = new ArrayList<Boolean>();
								lastID.add(false);
								// ############## Definisco la struttura query e la
								// inserisco in struttura Json
								strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,data_oper,mx_doc_clifor FROM c_operazioni WHERE id="
										+ idriga.getColumn_id());
								tipoSQL.add("select");
								strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL,
										strSQL, null, null, lastID, null);
								data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
										FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
										"dbInteraction#@" + strJson);

								if (data_select.contains("#ERR:")) {// il carateter iniziale indica che e' un Errore
									FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
									return;
								}

								if (!data_select.equals("[]")) {
									JSONArray arrayJson = FXMLDocumentController.jsonUtil
											.strJsonToJSONArray(data_select);

									int mx_num[];
									String mx_data[];
									String mx_cod_cli[];
									String mx_sigla[];
									int mx_ser[];
									int mx_mag[];

									mx_num = new int[arrayJson.length()];
									mx_data = new String[arrayJson.length()];
									mx_cod_cli = new String[arrayJson.length()];
									mx_sigla = new String[arrayJson.length()];
									mx_ser = new int[arrayJson.length()];
									mx_mag = new int[arrayJson.length()];

									for (int i = 0; i < arrayJson.length(); i++) {
										try {
											JSONObject rec = arrayJson.getJSONObject(i);
											mx_sigla[i] = rec.getString("mx_doc_sigla");
											// Dashes are removed from the operation date, so
											// "2024-03-05" is sent as "20240305".
											mx_data[i] = rec.getString("data_oper").replace("-", "");
											mx_mag[i] = rec.getInt("mx_doc_magazzino");
											mx_num[i] = rec.getInt("mx_doc_num");
											mx_ser[i] = rec.getInt("mx_doc_ser");
											mx_cod_cli[i] = rec.getString("mx_doc_clifor");

										} catch (JSONException ex) {

											FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",
													ex.toString());
											return;
										}
									}

									String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num,
											mx_data, mx_cod_cli);

									// A "document not found" reply is accepted like success, so
									// deleting a movement whose Mexal document is already gone
									// raises no warning. Any other reply without "#OK:" only
									// produces a warning, and the movement is deleted anyway.
									if (!err.contains("#OK:")
											&& !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))/* Se riporta errore */ {
										FXMLDocumentController.util.alertWindow(Alert.AlertType.WARNING, "ATTENZIONE", "",
												err);
									}

								}
							}
						}
					}
				}
				// #######################FINE ELIMINAZIONE DOCUMENTO MEXAL COLLEGATO AL
				// MOVIMENTO ###########################################

				lancioElimina(idriga);

			}

		} catch (JSONException | IOException | URISyntaxException ex) {
			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

		}

	}

	// ########################### FINE DELETE ###########################

	// ########################### MODIFICA REGISTRAZIONE
	// ###########################
	/*
	 * Utilizzato per modificare i valori della registrazione precedentemente
	 * salvata
	 */
	@javafx.fxml.FXML
	private void btnModificaOperazione() {

		try {

			final ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();

			if (idriga != null) {

				// The form is reset before idRowSelected changes, so leftover rows from an earlier
				// edit are not mixed into the operation being loaded.
				resetta();

				idRowSelected = idriga.getColumn_id();

				setIdSIAN(idRowSelected);

				wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
				wd.addTaskEndNotification(result -> {

					if (wd.labelWord.contains("#ERR")) {// task ended with errors...
						final String h = wd.labelWord;
						wd = null;
						FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
					}

					wd = null;
				});

				wd.exec("123", inputParam -> {
					try {
						modifica(idRowSelected);
					} catch (Exception ex1) {
						// Unlike save and delete, a failure during loading is written to
						// labelWord, so the end callback shows it as an error.
						wd.labelWord = "#ERR:" + ex1.toString();
					}
					return 1;
				});

			}
		} catch (Exception ex) {
			FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
		}

	}

	// ########################### FINE MODIFICA REGISTRAZIONE
	// ###########################

	// ########################### IMPORT
	// ###########################
	@javafx.fxml.FXML
	private void btnImport() throws IOException, JSONException {

		Stage st = new Stage();

		final ProgressBAr pb = new ProgressBAr();

		pb.start(st);

	}
	// ########################### FINE IMPORT
	// ###########################

	// ########################### IMPORT DA DATABASE ESTERNO
	// ###########################
	@javafx.fxml.FXML
	private void btnImportDBEsterno() throws IOException, JSONException {

		Stage st = new Stage();

		final ProgressImportDBEsterno pb = new ProgressImportDBEsterno();

		pb.start(st);

	}
	// ########################### FINE IMPORT DA DATABASE ESTERNO
	// ###########################

}
