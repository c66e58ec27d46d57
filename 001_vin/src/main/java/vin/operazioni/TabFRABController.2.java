package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

@SuppressWarnings("Duplicates")
public class TabFRABController implements Initializable {

    /**
     ********************************
     * ATTRIBUTES OPERAZIONI *
     ********************************
     */
    int idRowSelected = 0;
    @FXML	public Label label_Sian;
	@FXML	public CheckBox check_idSian;
    @FXML	public DatePicker dtp_data;
    @FXML	public TextField editText_prodotto3;
    @FXML	public TableView<ColumnTableOperazioniCantina> table_operazioni;
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_richiestamodificamexaldoc = false;
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;

    /**
     * Called after a kg or litre cell in the pool table is edited. The column header text decides
     * the direction of conversion, so any column whose header contains "kg" is treated as the kg
     * quantity.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
		ColumnTablePoolCompleta d = t.getRowValue();
		d.getColumn_giacenza();
		String nomeColonna = t.getTableColumn().getText();
		double residuo = d.getColumn_residuo();
		// DECODE COLONNA PRODOTTO WITH PARAM
		// ------------------------------------------------------
		String prodotto = d.getColumn_prodotto();
		String sian = "", categoria = "", um = "", error = "";
		double massa = 0;
		if (!prodotto.equals("")) {
			sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);// decode via SIAN
			categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);// decode via Cateogrtia
			um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);// decode via UM
			massa = 0;
			// Any reply holding "#ERR" leaves massa at 0, which makes every product behave as if
			// kg and litres were equal. When the array holds several records, only the last one's
			// sian_massa_volumica counts.
			if (!sian.contains("#ERR")) {
				JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
				for (int i = 0; i < ar.length(); i++) {
					JSONObject obj = ar.getJSONObject(i);
					massa = obj.getDouble("sian_massa_volumica");
				}
			}
		}
		double qtaKg = 0;
		double qtaL = 0;
		if (nomeColonna.toLowerCase().contains("kg")) {
			// Here the edited cell is the kg quantity, so litres are derived from it; for example
			// 100 kg at massa 1.25 gives 80.000 L. A massa of 99 or more is not used as a density
			// and the two quantities are kept equal.
			qtaKg = (double) t.getNewValue();//modifica QTA KG
			if (um.toLowerCase().equals("kg") && massa > 0) {
				if (massa < 99) {
					qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
				} else {
					qtaL = qtaKg;
				}
			} else {
				qtaL = qtaKg;//CASO QTA UGUALI
			}
		} else {
			// Here the edited cell is the litre quantity, so kg is derived as litres times massa;
			// for example 80 L at massa 1.25 gives 100.000 kg.
			qtaL = (double) t.getNewValue();//modifica qta L
			if (um.toLowerCase().equals("kg") && massa > 0) {
				if (massa < 99) {
					qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
				} else {
					qtaKg = qtaL;
				}
			} else {
				qtaKg = qtaL;//CASO QTA UGUALI
			}
		}

		if (flag_modifica == false) {
			if (GESTIONE_VASCHE) {
				// The residue limit applies only when a new operation is being entered with vasche
				// management on, and only to products measured in litres or in kg with a known
				// massa. Edits and all other units are accepted without the check.
				if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
					// The residue is taken as a fraction and scaled to a percentage before it is
					// compared with the litres; for example a residuo of 0.455 allows at most 45.5
					// L.
					double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
					if (qtaL <= fr) {
						((ColumnTablePoolCompleta) t.getTableView().getItems()
								.get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
					} else {
						error = "La Qta inserita non può essere superiore al Residuo.";
						FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
						// Returning here leaves the row as it was, and neither quantity is written
						// back.
						return;
					}
				} else {
					((ColumnTablePoolCompleta) t.getTableView().getItems()
							.get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
				}
			} else {
				((ColumnTablePoolCompleta) t.getTableView().getItems()
						.get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
			}
		} else {
			((ColumnTablePoolCompleta) t.getTableView().getItems()
					.get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
		}

		// The column that was not edited receives the converted value. The optional ceiling
		// rounding applies only to a kg figure derived from litres, never to a kg figure typed by
		// the user.
		if (nomeColonna.toLowerCase().contains("kg")) {//qtaL
			d.setColumn_qtaL(qtaL);
		} else {//set qtaKg
			if (KG_ROUNDUP) {
				qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
			}
			d.setColumn_qtaKg(qtaKg);
		}
	}

    /**
     * ********************
     * FUNZIONI OPERAZIONI
     * .***************
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {
                // Deletion goes ahead only when the user types the exact word PROCEDI; surrounding
                // spaces are ignored. Any other text, or cancelling the dialog, does nothing.
                if (resultim.get().trim().trim().equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }
        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // The manual is looked up under doc in the working directory, so it is found only
                // when the application is started from its install folder.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        // Any failure while resetting the form for a new operation is ignored.
        try {     
			editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            // display the stage
            RicercaStampaOperazioneController controller = loader.<RicercaStampaOperazioneController>getController();
            // "FR" restricts the search to operations of this tab's type. An empty result means
            // the dialog closed without a choice, and the normal list is reloaded.
            controller.setOperazione("FR");//input
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();//output
            if (resultJSON.equals("")) {
                refreshLista();
            } else {
                String r = "";
                // Only a reply that is exactly "#ERR:" counts as an error here; any other text is
                // parsed as a JSON array of operations.
                if (!resultJSON.equals("#ERR:")) {
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo"))
                            );
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            // A malformed record stops loading, leaving the records read so far in
                            // the list but not bound to the table.
                            return;
                        } catch (ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
		} catch (JSONException ex) {
			Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
		}
    }

    // avvio operazione con workindicator
    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // This throws if the parameter is missing from the map, since toString() is then
            // called on null.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // richiesta documento
            if (flag_modifica == true && RICHIESTA_DOCMEXAL_MODIFICA == true) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                if ((result.isPresent()) && (result.get() == ButtonType.OK)) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // event end task message
            wd.addTaskEndNotification(result2 -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
						editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabFRABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabFRABController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabFRABController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the operation on the work indicator's task. On success, the task-end handler resets
     * the form, reloads the list and hides and clears the SIAN checkbox.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        // event end task message
        wd.addTaskEndNotification(result -> {
            // The task reports its failure through the label text, so "#ERR" there is the only
            // error signal. wd is cleared before the alert is shown.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    resetta();
					editText_prodotto3.setEditable(true);
                    flag_modifica = false;
                    clearCampi();
                    refreshLista();
					check_idSian.setVisible(false);
					label_Sian.setVisible(false);
					check_idSian.setText("0");
					check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // start the long running task
        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }


    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        // controllo sulla data di operazione principale
        try {
            // The flag is reset first so that a value left over from an earlier save cannot carry
            // into this one.
            controlIfChangeDate = false;
            if (flag_modifica == true) {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
				boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                // A change that loses the progressivo is possible only when editing an operation
                // with the SIAN box unchecked and with a date that differs from the stored one;
                // only then is confirmation asked.
                if (trap == false && dater == false) {
                    // richiesta modifica
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            // Only the exact word PROCEDI sets controlIfChangeDate. Any other
                            // answer still saves, but with the flag false.
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        controlIfChangeDate = false;
                        lancio();
                    }
                } else {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // event end task message
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            // start the long running task
            wd.exec("123", inputParam -> {
                try {
					// These control changes run inside the work indicator's task rather than in
					// the end handler.
					editText_prodotto3.setEditable(false);
                    clearCampi();
                    resetta();
                    refreshLista();
                    // The selected id is stored before modifica() loads it, so that a later save
                    // and checkIFSameDate refer to the same operation.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        // The list is replaced with a new instance rather than refilled, so the table must be
        // rebound to it. References to the old list held elsewhere stop tracking the table.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("FR", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {
                List strSQL = new ArrayList();
                List tipoSQL = new ArrayList();
                List lastID = new ArrayList();

                // SELECT PER SCANSIONE
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                // One entry per statement in each list: the statement, its type, and whether the
                // last inserted id should be returned.
                lastID.add(false);
                // The operation id is joined directly into the SQL. It comes from the selected row
                // as an int.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // The list's brackets and separating commas are removed so that each document
                    // appears on its own line. Any commas inside the document fields are removed
                    // as well.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        } catch (ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

}
