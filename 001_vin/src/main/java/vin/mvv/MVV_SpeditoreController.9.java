package vin.mvv;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableMVVSpeditore;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.GeneraFileDRWEBController;
import vin.controller.StampaMovimentiController;

public class MVV_SpeditoreController implements Initializable {


    @FXML
    private JFXDatePicker dtp_dadata;
    @FXML
    private JFXDatePicker dtp_adata;
    @FXML
    private TableView<ColumnTableMVVSpeditore> table;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Integer> column_id;
    @FXML
    private JFXComboBox<String> cmbx_stato;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Boolean> column_inviosian;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_dataoper;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Integer> column_tipooper;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_destinatario;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_destinatariodescr;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_numeromvvtest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_numeromvvreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_statooperreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_statoopertest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_codiceesitotest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_codiceesitoreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_messaggioesitotest;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, String> column_messaggioesitoreale;
    @FXML
    private TableColumn<ColumnTableMVVSpeditore, Boolean> column_ussd;
    ObservableList<ColumnTableMVVSpeditore> lista = FXCollections.observableArrayList();
    @FXML
    private Label lbl_countoperazioni;
    @FXML
    private JFXButton btn_dettaglio;
    @FXML
    private JFXButton btn_annulla;
    @FXML
    private JFXButton btn_verifica;
    @FXML
    private JFXButton btn_esito;


    WorkIndicatorDialog wd = null;
    String dadata = "";
    String adata = "";

    /**
     * Returns "PRONTO" or "NON PRONTO" for the subject, or "" when the first lookup answers with
     * "#ERR:". A non-REALE tipoInvio uses the "TEST" request variants, so any value other than
     * REALE (case-insensitive) counts as test.
     */
    private String controlloVenditore(String soggetto, String cuaa, String tipo_pers, String nome, String cognome, String rag_soc, String indirizzo, String cap, String provincia, String comune, String stato, String tipo, String icqrfsogg, boolean flag_dest, int id_mvv, ColumnTableMVVSpeditore listas, String tipoInvio) throws JSONException {
        //cerco id_trasmissione associato all'utente nella table trasmissioni
        String stato_soggetto = "";
        String data_select = "";
        if (tipoInvio.toUpperCase().equals("REALE")) {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        } else {
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF);
        }
        // The server reports failure by putting "#ERR:" in the reply instead of throwing, so every
        // reply is checked for it before it is parsed as JSON.
        if (!data_select.contains("#ERR:")) {
            JSONObject rec = new JSONObject(data_select);
            String codice = rec.get("codice").toString();
            String messaggio = rec.get("messaggio").toString();
            JSONArray lista = rec.getJSONArray("lista");
            if (lista != null) {
                int ch = 0;
                // Only an exact match on "codice" counts. The loop stops at the first hit, so ch
                // is only ever 0 or 1.
                for (int j = 0; j < lista.length(); j++) {
                    JSONObject obj = lista.getJSONObject(j);
                    String codiceSogg = obj.getString("codice");
                    if (codiceSogg.equals(soggetto)) {
                        ch++;
                        break;
                    }
                }
                // The transmission id is looked up before the existence check because both
                // branches below use it: to fetch the outcome, or to delete the pending
                // transmission.
                String id_trasmissione = getIdTrasmissioneSoggetti(soggetto, String.valueOf(id_mvv), tipoInvio, "INVIO-SOGG");
                if (ch == 0) {//SE IL SOGGETTO NON ESISTE LO CREO
                    // The subject is absent from the remote list. This tells apart a subject
                    // already queued for sending from one never sent.
                    boolean checks = controlloSoggIfExistTableInvii(soggetto, tipoInvio, "INVIO-SOGG");
                    if (checks) {//se controlloSoggIfExistTableInvii mi ritorna true vuol dire che sul db astrazione ho un soggetto
                        //che non è presente su SIAN
                        //controllo le caratteristiche del soggetto ---------------------------------------------------------------------------------------------
                        boolean rets = controlloCaratteristicheSoggettoMVV_ANA_Venditore(soggetto, id_mvv);
                        if (rets) {
                            // An empty id means no transmission is recorded, so no outcome is
                            // fetched and stato_soggetto stays "".
                            if (!id_trasmissione.equals("")) {
                                if (tipoInvio.toUpperCase().equals("REALE")) {
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "GetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                                } else {
                                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTGetSoggSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@" + id_trasmissione);
                                }
                                if (!data_select.contains("#ERR:")) {
                                    rec = new JSONObject(data_select);
                                    codice = rec.get("codice").toString();
                                    messaggio = rec.get("messaggio").toString();
                                    JSONArray listass = rec.getJSONArray("lista");
                                    // The top-level code wins. Only while it is empty are the
                                    // per-item error fields copied in, so the first entry with a
                                    // non-empty codice_errore decides.
                                    for (int i = 0; i < listass.length(); i++) {
                                        if (codice.equals("")) {
                                            codice = listass.getJSONObject(i).get("codice_errore").toString();
                                            messaggio = listass.getJSONObject(i).get("messaggio_errore").toString();
                                        }
                                    }

                                    // Only outcome code S07 marks the subject ready. Every other
                                    // code, including an empty one, leaves it not ready.
                                    if (codice.toUpperCase().equals("S07")) {
                                        stato_soggetto = "PRONTO";
                                    } else {
                                        stato_soggetto = "NON PRONTO";
                                    }
                                    updateMVV_errore(codice, messaggio, id_mvv, soggetto, tipoInvio);
                                    // A transmission with an outcome code is kept and updated. One
                                    // with no code is removed so it does not stay pending.
                                    if (!codice.equals("")) {
                                        updateTrasmissione(id_trasmissione, codice, messaggio, tipoInvio);
                                    } else {
                                        deleteTrasmissione(id_trasmissione, tipoInvio);
                                    }
                                }

                            }

                        } else {
                            // The subject failed the characteristics check. Its data is written
                            // back on the MVV instead of waiting for a transmission result.
                            aggiornaAnaVendSuMVV(soggetto, String.valueOf(id_mvv), flag_dest, tipoInvio).booleanValue();
                            stato_soggetto = "NON PRONTO";
                        }
                        //-----------------------------------------------------------------------------------------------------
                    } else {
                        stato_soggetto = "NON PRONTO";

                        // sendSoggetto takes the recipient flag as an int: 1 when flag_dest is
                        // true, else 0.
                        int hj = 0;
                        if (flag_dest) {
                            hj = 1;
                        }
                        sendSoggetto(id_mvv, stato_soggetto, cuaa, tipo_pers, nome, cognome, rag_soc, soggetto, indirizzo, cap, provincia, comune, stato, tipo, icqrfsogg, hj, tipoInvio);
                    }
                } else {
                    // The subject already exists remotely, so any leftover pending transmission
                    // for it is dropped.
                    stato_soggetto = "PRONTO";
                    deleteTrasmissione(id_trasmissione, tipoInvio);
                }
            }
        }
        return stato_soggetto;
    }


    @FXML
    void btnActionVerifica(ActionEvent event) {
        // The test/real choice is made in the dialog, which then decides which verification to
        // run.
        alertDialogTESTREALE("VERIFICA");
    }

    /**
     * Only rows ticked for sending are checked, and rows already "ANNULLATO" in the chosen
     * environment are skipped. A tipoInvio other than REALE or TEST checks nothing.
     */
    private void verifica(String tipoInvio) throws JSONException {
        try {
            for (int j = 0; j < lista.size(); j++) {
                if (lista.get(j).getColumn_inviosian()) {
                    if (tipoInvio.toUpperCase().equals("REALE")) {
                        if (!lista.get(j).getColumn_statooperreale().equals("ANNULLATO")) {
                            ver(j, tipoInvio);
                        }
                    } else if (tipoInvio.toUpperCase().equals("TEST")) {
                        if (!lista.get(j).getColumn_statoopertest().equals("ANNULLATO")) {
                            ver(j, tipoInvio);
                        }
                    }
                }
            }


        } catch (Exception ex) {

            wd.labelWord = ex.getMessage();
        }


    }

    /**
     * Asks the server for the MVV state of row j by its test or real number and writes the
     * resulting state onto that row's id.
     */
    private void ver(int j, String tipoInvio) throws JSONException, IOException {
        int id = lista.get(j).getColumn_id();
        String numeromvv = "";
        String data_select = "";
        if (tipoInvio.toUpperCase().equals("REALE")) {
            numeromvv = lista.get(j).getColumn_numeromvvreale();
            // The six empty "#@" fields keep the MVV number in the position the request expects.
            // Dropping or adding a separator shifts it into another field.
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "VisMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@#@#@#@#@#@" + numeromvv);

        } else {
            numeromvv = lista.get(j).getColumn_numeromvvtest();
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "TESTVisMVVSiRPV#@" + FXMLDocumentController.GLOBAL_AZIENDA + "#@" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "#@" + FXMLDocumentController.GLOBAL_ICQRF + "#@#@#@#@#@#@" + numeromvv);

        }


        if (!data_select.contains("#ERR:")) {

            JSONObject obj = new JSONObject(data_select);
            // A JSON null comes back from toString as the text "null". Removing it turns missing
            // values into "".
            String codice = obj.get("codice").toString().replace("null", "");
            String messaggio = obj.get("messaggio").toString().replace("null", "");
            JSONArray ar = obj.getJSONArray("listdest");
            for (int i = 0; i < ar.length(); i++) {
                JSONObject objk = ar.getJSONObject(i);
                String descrstatoval = "";
                // Every "0" is removed, not only a leading one. "05" becomes "5", but "10" becomes
                // "1". An all-zero or null state becomes "" and gets no description.
                String codicestatoval = objk.get("statoval").toString().replace("null", "").replace("0", "");
                String icqrfdest = objk.get("icqrfdest").toString().replace("null", "");
                String cuadest = objk.get("cuadest").toString().replace("null", "");
                String data_val = objk.get("data_val").toString().replace("null", "");

                if (!codicestatoval.equals("")) {
                    descrstatoval = FXMLDocumentController.ricerca.getDescrizioneFromCodiceStatoVal(codicestatoval.replace("0", ""));
                }
                // States 4, 5 and 7 are all stored as "ANNULLATO" rather than their own
                // description.
                if (codicestatoval.equals("5") || codicestatoval.equals("7") || codicestatoval.equals("4")) {
                    if (tipoInvio.toUpperCase().equals("REALE")) {
                    }
                    // Each destination entry writes to the same id, so with several entries the
                    // last one decides the stored state.
                    updateMVVStatoMvv(codice, messaggio, id, "ANNULLATO", tipoInvio);
                } else {
                    updateMVVStatoMvv(codice, messaggio, id, descrstatoval, tipoInvio);
                }

            }

        }
    }

    /**
     * The work dialog is opened through fil() after the controls are wired. Any failure here is
     * only logged, so the view can open half set up.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            btn_esito.setTooltip(new Tooltip("Esito trasmissione"));
            btn_verifica.setTooltip(new Tooltip("Verifica annullamento"));
            btn_annulla.setTooltip(new Tooltip("Annulla MVV"));
            btn_dettaglio.setVisible(false);
            btn_dettaglio.setManaged(false);
            lbl_countoperazioni.setText("N.Operazioni : " + 0);
            // PropertyValueFactory resolves each name by reflection on ColumnTableMVVSpeditore. A
            // name with no matching property leaves the column blank without any error.
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Integer>("column_id"));
            column_dataoper.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_dataoper"));
            column_inviosian.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Boolean>("column_inviosian"));
            column_ussd.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Boolean>("column_ussd"));
            column_statooperreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_statooperreale"));
            column_statoopertest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_statoopertest"));
            column_numeromvvtest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_numeromvvtest"));
            column_numeromvvreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_numeromvvreale"));
            column_messaggioesitotest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_messaggiotest"));
            column_messaggioesitoreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_messaggioreale"));
            column_destinatario.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_destinatario"));
            column_destinatariodescr.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_destinatariodescr"));
            column_codiceesitotest.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_codiceesitotest"));
            column_codiceesitoreale.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, String>("column_codiceesitoreale"));
            column_tipooper.setCellValueFactory(new PropertyValueFactory<ColumnTableMVVSpeditore, Integer>("column_tipooper"));

            // One factory instance serves both boolean columns. Each call builds a fresh
            // EditingCellBoolean, so no cell is shared.
            Callback<TableColumn<ColumnTableMVVSpeditore, Boolean>, TableCell<ColumnTableMVVSpeditore, Boolean>> invioflag =
                    new Callback<TableColumn<ColumnTableMVVSpeditore, Boolean>, TableCell<ColumnTableMVVSpeditore, Boolean>>() {
                        @Override
                        public TableCell call(TableColumn p) {
                            return new EditingCellBoolean();
                        }
                    };

            column_inviosian.setCellFactory(invioflag);
            // The edit is written back to the item at the edited row index. Without this handler
            // the checkbox change would not reach the model that verifica reads.
            column_inviosian.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean> t) {
                            ((ColumnTableMVVSpeditore) t.getTableView().getItems().
                                    get(t.getTablePosition().
                                            getRow())).
                                    setColumn_inviosian(t.getNewValue());
                        }
                    }
            );
            column_ussd.setCellFactory(invioflag);
            column_ussd.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTableMVVSpeditore, Boolean> t) {
                            ((ColumnTableMVVSpeditore) t.getTableView().getItems().
                                    get(t.getTablePosition().
                                            getRow())).
                                    setColumn_ussd(t.getNewValue());
                        }
                    }
            );
            // The table shows the same list that fillTable fills and verifica walks, so changes to
            // lista appear in the table directly.
            table.setItems(lista);
            dtp_adata.setValue(LocalDate.now());
            dtp_dadata.setValue(LocalDate.now());
            // fillTable is given the dadata and adata fields, not the picker values set just
            // above.
            fil();
            ObservableList<String> listas = FXCollections.observableArrayList();
            // The leading empty entry lets the state filter be left unset.
            listas.add("");
            listas.add("INVIATO");
            listas.add("IN FASE DI ANNULLAMENTO");
            listas.add("ANNULLATO");
            cmbx_stato.setItems(listas);
        } catch (Exception ex) {
            Logger.getLogger(GeneraFileDRWEBController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the table in the background behind a "Caricamento in corso..." dialog, then shows the
     * row count.
     */
    private void fil() {
        // Deferred so the scene and window exist by the time the dialog is attached to them.
        // Calling getWindow on a node with no scene would throw.
        Platform.runLater(new Runnable() {
            public void run() {
                try {
                    WorkIndicatorDialog wd = null;
                    wd = new WorkIndicatorDialog<>(dtp_dadata.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            // This runs on the dialog's worker, so label updates must be sent back
                            // to the FX thread.
                            fillTable(dadata, adata, "");
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // The count is read after fillTable has returned, so it
                                        // reflects the loaded rows.
                                        lbl_countoperazioni.setText("N.Operazioni : " + lista.size());
                                    } catch (Exception ex) {
                                        Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // This value is what the end notification receives and prints.
                        return 1;
                    });
                } catch (Exception ex) {
                    Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }


}
