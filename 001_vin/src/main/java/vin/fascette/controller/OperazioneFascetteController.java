/*
 * Runs a JavaFX form and table for records of the movimenti_fascette table. Rows are listed,
 * inserted, updated and deleted by sending SQL wrapped in JSON to the server at
 * GLOBAL_IP/GLOBAL_PORT through FXMLDocumentController.sk1Comm. Picking a product opens modal
 * search windows in a chain: product, then optionally lotto, then certification. The certification
 * fills the protocol number, ente and idoneità date and decides whether those fields stay
 * editable. Slow steps run through exec of a WorkIndicatorDialog kept in the shared field wd; its
 * task-end callback checks wd.labelWord for "#ERR" text. The flg_modifica and id fields, set by
 * modificaMovimentazione, decide whether the next save updates a record or inserts one.
 */
package vin.fascette.controller;

import com.jfoenix.controls.JFXButton;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnOperazioniFascette;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchCertPool;
import vin.controller.SearchProdottoController_2;

public class OperazioneFascetteController implements Initializable {

    /**
     * Rows come from lista_table, which refreshList replaces in a single setAll call.
     */
    @FXML
    private TableView<ColumnOperazioniFascette> table;
    @FXML
    private StackPane stackmaster;
    @FXML
    private JFXButton btn_nuovoMovimento;
    @FXML
    private JFXButton btn_cancella_movimento;
    @FXML
    private JFXButton btn_modifica_movimento;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_sigla;
    @FXML
    private TextField editText_prodotto;
    @FXML
    private TextField editText_serie;
    @FXML
    private TextField editText_da;
    @FXML
    private TextField editText_a;
    @FXML
    private TableColumn<ColumnOperazioniFascette, String> column_sigla;
    @FXML
    private TableColumn<ColumnOperazioniFascette, String> column_prodotto;
    @FXML
    private TableColumn<ColumnOperazioniFascette, String> column_serie;
    @FXML
    private TableColumn<ColumnOperazioniFascette, String> column_da;
    @FXML
    private TableColumn<ColumnOperazioniFascette, String> column_a;

    /**
     * Entries of the sigla combo box. initialize fills it with only FA and FO, even though
     * modificaMovimentazione also knows FS.
     */
    private ObservableList<CodiceDescrizione> lista_bio = FXCollections.observableArrayList();
    /**
     * Backing list bound to the table in initialize. Replacing its contents updates the view
     * without calling setItems again.
     */
    private ObservableList<ColumnOperazioniFascette> lista_table = FXCollections.observableArrayList();
    /**
     * Shared by all loading operations. Each operation creates a new dialog here, and its end
     * callback sets the field back to null. The work lambdas write wd.labelWord, and the callbacks
     * read it to find errors. Two overlapping operations would therefore share this one reference.
     */
    WorkIndicatorDialog wd = null;
    /**
     * When true, salva calls update_fascette on the record in id. When false, it inserts a new
     * record. Set to true only by modificaMovimentazione. New, save-success and delete paths reset
     * it to false.
     */
    boolean flg_modifica = false;
    @FXML
    private DatePicker dtp_dataoperazione;

    /**
     * Mouse position inside the scene when the undecorated search window was pressed. Subtracting
     * it during a drag keeps the grab point under the cursor.
     */
    double xOffset = 0;
    double yOffset = 0;

    /**
     * Database id of the record being edited. It is "" for a new record, because clearCampi blanks
     * it.
     */
    String id = "";
    @FXML
    private StackPane stackmas;
    @FXML
    private TextField editText_numprot;
    @FXML
    private DatePicker dtp_dataido;
    @FXML
    private TextField editText_entecert;
    @FXML
    private TextField editText_lotto;
    @FXML
    private TextField editText_totale;

    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();

    /**
     * Wires the table columns, fills the sigla choices and installs two text listeners: one keeps
     * the total in step with the "a" field, the other opens the product search on the first typed
     * character. It then resets the form and schedules the first load of today's records.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // PropertyValueFactory resolves each name through ColumnOperazioniFascette's property or
        // getter of the same name, e.g. getColumn_sigla(). Renaming a field there requires
        // changing these strings too.
        column_sigla.setCellValueFactory(new PropertyValueFactory<ColumnOperazioniFascette, String>("column_sigla"));
        column_serie.setCellValueFactory(new PropertyValueFactory<ColumnOperazioniFascette, String>("column_serie"));
        column_prodotto.setCellValueFactory(new PropertyValueFactory<ColumnOperazioniFascette, String>("column_prodotto"));
        column_a.setCellValueFactory(new PropertyValueFactory<ColumnOperazioniFascette, String>("column_a"));
        column_da.setCellValueFactory(new PropertyValueFactory<ColumnOperazioniFascette, String>("column_da"));

        table.setItems(lista_table);

        // After clearCampi, selectFirst makes FA the default sigla. btnSalvaMovimento maps FA to
        // tipo "C" and everything else to "S".
        lista_bio.add(new CodiceDescrizione("FA", "CARICA FASCETTE"));
        lista_bio.add(new CodiceDescrizione("FO", "ROTTURA FASCETTE"));

        cmbx_sigla.setItems(lista_bio);

        FXMLDocumentController.util.addTextToUpperCase(editText_serie);

        // Recomputes the count of numbers in the inclusive range whenever the "a" field changes.
        // An empty "da" counts as 0. Non-numeric text makes BigInteger throw, and the empty catch
        // leaves the total unchanged.
        editText_a.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue.equals("") == false) {
                    if (newValue.length() >= 1) {
                        String da = editText_da.getText().trim();
                        if (da.equals("")) {
                            da = "0";
                        }
                        String a = newValue;
                        // Inclusive count a - da + 1, computed with BigInteger so long numbers do
                        // not overflow. For example, da=101 and a=150 give 50. With da empty and
                        // a=20 the result is 21.
                        String totale = new BigInteger(a).subtract(new BigInteger(da)).add(new BigInteger("1")).toString();
                        editText_totale.setText(totale);
                    }

                }
            } catch (Exception e) {
            }
        });

        // Typing the first character into the product field opens the modal product search,
        // pre-filtered by that character. Empty values are ignored, so clearCampi blanking the
        // field opens nothing.
        editText_prodotto.textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue.equals("") == false) {
                    // Only a text of length 1 triggers the search. Later keystrokes do nothing,
                    // and neither does setText(codice) with a longer code.
                    if (newValue.length() == 1) {
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller
                                = (SearchProdottoController_2) loader.getController();
                        // Limits the search to products whose sian_cat_prodotto is 4–12, 21–31,
                        // 35, 39–42 or 131–134, whose sian_cod_stato_fisico is 2 or 3, and whose
                        // sian_atto_certificato is '2'. btnCercaProdotto passes the same filter
                        // with an empty search text.
                        controller.setSearch(newValue, " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12)) "
                                + " OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) ) "
                                + "AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=2 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=3 ) "
                                + " AND  sian_atto_certificato='2' ", "");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        // Read after showAndWait returns, so these hold whatever the search window
                        // recorded before it closed. An empty code means nothing was chosen, and
                        // the field is cleared.
                        String codice = controller.getCodice();
                        String stato_fisico = controller.getStatoFisico();

                        if (codice.equals("") == false) {
                            editText_prodotto.setText(codice);

                            // The cast unboxes the parameter value. If GESTISCI_AUTO_CERT_ETIC is
                            // missing from the map, the null throws and the outer catch shows an
                            // error alert.
                            HashMap lis = FXMLDocumentController.util.getParameters();
                            boolean GESTISCI_AUTO_CERT_ETIC = (boolean) lis.get("GESTISCI_AUTO_CERT_ETIC");
                            if (GESTISCI_AUTO_CERT_ETIC) {
                                loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraCercaLotto.fxml"));
                                Stage stage2 = new Stage();
                                stage2.setMaximized(false);
                                stage2.setTitle("Lotto");
                                stage2.setScene(new Scene((Pane) loader.load()));
                                FinestraCercaLottoController controller2
                                        = (FinestraCercaLottoController) loader.getController();

                                // The lotto list is loaded in exec first. The end callback then
                                // shows the lotto window and passes the chosen lotto on to
                                // cercaCertificazione.
                                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                                wd.addTaskEndNotification(result -> {
                                    try {
                                        if (wd.labelWord.contains("#ERR")) {
                                            FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                                        }
                                        // wd is cleared before the modal window opens, because
                                        // cercaCertificazione, called next, assigns a fresh dialog
                                        // to the same field.
                                        wd = null;
                                        stage2.initModality(Modality.APPLICATION_MODAL);
                                        stage2.setResizable(false);
                                        stage2.showAndWait();
                                        String cod_lotto = controller2.getLotto();
                                        editText_lotto.setText(cod_lotto);

                                        cercaCertificazione(codice, cod_lotto);
                                    } catch (Exception ex) {
                                        Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                });
                                // refreshList on the lotto controller loads the lots for this
                                // product before its window is shown. Failures are only logged, so
                                // the window may open empty.
                                wd.exec("123", (o) -> {
                                    try {
                                        controller2.refreshList(codice);
                                    } catch (Exception ex) {
                                        Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                    return 1;
                                });
                            } else {
                                // Without automatic lotto handling, the certification search runs
                                // with an empty lotto.
                                cercaCertificazione(codice, "");
                            }

                        } else {
                            editText_prodotto.setText("");
                        }

                        stage.close();
                    }
                }
            } catch (Exception ex) {
                // Any failure in the chain, including a missing FXML resource, ends up in this
                // error alert.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        });

        clearCampi();
        flg_modifica = false;

        // Deferred because refreshList reads table.getScene().getWindow(). During initialize the
        // loaded nodes are not yet attached to a scene, so getScene() would return null.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                refreshList("");
            }
        });
        // Certification fields start locked. Only cercaCertificazione or btnCercaNumProt unlock
        // them, depending on sigla and stato fisico.
        editText_entecert.setEditable(false);
        editText_numprot.setEditable(false);
        dtp_dataido.setDisable(true);
        dtp_dataido.getEditor().setOpacity(1);
    }

    /**
     * Opens the certification pool window for a product. The table is filled in exec according to
     * the product's stato fisico, then the window is shown and its choice is copied into the
     * protocol, ente and date fields. Throws IOException if the FXML cannot be loaded, and
     * JSONException from the stato fisico lookup.
     */
    private void cercaCertificazione(String codice, String cod_lotto) throws IOException, JSONException {
        FXMLLoader loader1 = new FXMLLoader(getClass().getResource("/vin/view/SearchCertPool.fxml"));
        Stage stage1 = new Stage();
        stage1.setMaximized(false);
        stage1.setTitle("Certificazione");
        stage1.setScene(new Scene((Pane) loader1.load()));
        SearchCertPool controller1
                = (SearchCertPool) loader1.getController();
        // Looked up synchronously, before the loading dialog starts. Both the fill step and the
        // editability rules depend on this value.
        String sian_cod_Stato_fisico = FXMLDocumentController.ricerca.getStatofisico(codice);
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            try {
                if (wd.labelWord.contains("#ERR")) {
                    FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                }
                wd = null;
                stage1.initModality(Modality.APPLICATION_MODAL);
                stage1.setResizable(false);
                stage1.showAndWait();

                String data_ido = controller1.getData_ido();
                String ente_cert = controller1.getEnte_cert();
                String num_prot = controller1.getNum_prot();

                editText_numprot.setText(num_prot);

                // The date must be ISO yyyy-MM-dd for LocalDate.parse. Any other format throws and
                // is only logged, leaving the date picker unchanged.
                if (data_ido.equals("") == false) {
                    LocalDate dtpo = LocalDate.parse(data_ido);
                    dtp_dataido.setValue(dtpo);
                }
                editText_entecert.setText(ente_cert);
                // Throws if no sigla is selected; the catch only logs it.
                String sigla = cmbx_sigla.getSelectionModel().getSelectedItem().getCodice();

                // The fields stay locked in three cases: stato "3" with any sigla, or stato "2"
                // with a sigla other than FA. They are unlocked for FA with stato "2", and for
                // stato values other than "2" or "3". For example, FO with stato "2" locks them,
                // while FA with stato "2" unlocks them. Locked pickers are disabled, with their
                // editor opacity reset to 1.
                if (!sigla.equals("FA") && sian_cod_Stato_fisico.equals("3")) {
                    editText_entecert.setEditable(false);
                    editText_numprot.setEditable(false);
                    dtp_dataido.setDisable(true);
                    dtp_dataido.getEditor().setOpacity(1);

                } else if (sigla.equals("FA") && sian_cod_Stato_fisico.equals("3")) {
                    editText_entecert.setEditable(false);
                    editText_numprot.setEditable(false);
                    dtp_dataido.setDisable(true);
                    dtp_dataido.getEditor().setOpacity(1);

                } else if (!sigla.equals("FA") && sian_cod_Stato_fisico.equals("2")) {
                    editText_entecert.setEditable(false);
                    editText_numprot.setEditable(false);
                    dtp_dataido.setDisable(true);
                    dtp_dataido.getEditor().setOpacity(1);
                } else {
                    editText_entecert.setEditable(true);
                    editText_numprot.setEditable(true);
                    dtp_dataido.setDisable(false);
                }

            } catch (Exception ex) {
                Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // Stato "2" fills the confezionato table filtered by lotto, and stato "3" fills the
        // senza-etichetta table. Any other stato leaves the table unfilled. Exceptions are
        // swallowed, so the window can appear empty.
        wd.exec("123", (o) -> {
            try {
                if (sian_cod_Stato_fisico.equals("2")) {
                    controller1.fillTableConfezionato(codice, cod_lotto);
                } else if (sian_cod_Stato_fisico.equals("3")) {
                    controller1.fillTableSenzaEtichetta(codice);
                }
            } catch (Exception e) {
            }
            return 1;
        });
    }

    @FXML
    private void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/SearchButtonFascette.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca Documenti");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchButtonFascetteController controller
                    = (SearchButtonFascetteController) loader.getController();
            // Pressing records the offset, dragging moves the stage by the screen position minus
            // that offset at 0.8 opacity, and releasing restores full opacity.
            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(.8f);
                }
            });
            controller.getParent().setOnDragDone(new EventHandler<javafx.scene.input.DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);

                }
            });
            controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);

                }
            });
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initOwner((((Node) event.getSource()).getScene().getWindow()));
            stage.setResizable(false);
            stage.showAndWait();

            // Each non-empty criterion adds one AND clause with its value escaped. For example,
            // serie ABC and da_numero 10 give " AND serie = 'ABC'  AND da_numero = '10' ". The
            // date bounds compare data_operazione as text against the window's values.
            String ander = "";
            String codice_prodotto = controller.getCodice_prodotto();
            String a_numero = controller.getA_numero();
            String da_numero = controller.getDa_numero();
            String serie = controller.getSerie();
            String dadata = controller.getDadata();
            String adata = controller.getAdata();

            if (serie.equals("") == false) {
                ander += " AND serie = '" + escapeSqlString(serie) + "' ";
            }
            if (da_numero.equals("") == false) {
                ander += " AND da_numero = '" + escapeSqlString(da_numero) + "' ";
            }
            if (a_numero.equals("") == false) {
                ander += " AND a_numero = '" + escapeSqlString(a_numero) + "' ";
            }
            if (codice_prodotto.equals("") == false) {
                ander += " AND codice_prodotto = '" + escapeSqlString(codice_prodotto) + "' ";
            }
            if (dadata.equals("") == false) {
                ander += " AND data_operazione>='" + escapeSqlString(dadata) + "' ";
            }
            if (adata.equals("") == false) {
                ander += " AND  data_operazione<='" + escapeSqlString(adata) + "' ";
            }

            if (ander.equals("") == false) {
                refreshList(ander);
            }

        } catch (Exception e) {
            // Any failure, including a missing FXML, is only printed to standard output.
            System.out.println(e.toString());
        }
    }

    /**
     * Doubles backslashes first, then single quotes, so a value cannot close the surrounding
     * quoted literal. For example, a\b'c becomes a\\b''c.
     */
    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loads records into the table for the current azienda, sotto_az and icqrf with id_oper=0.
     * Extra clauses come from ander; an empty ander means today's records only. The rows are built
     * in the work lambda and swapped into lista_table in one Platform.runLater call.
     */
    private void refreshList(String ander) {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord != null && wd.labelWord.equals("") == false) {
                FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
            }
            wd = null;
            table.refresh();
        });
        wd.exec("123", (o) -> {

            try {
                // Reset so the end callback shows a toast only when this run set an error.
                wd.labelWord = "";
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                lastID.add(false);

                List<ColumnOperazioniFascette> righe = new ArrayList<>();

                // Interpolates the global company identifiers into the query as they are.
                str = "SELECT id,azienda,sotto_az,icqrf,codice_prodotto,serie,da_numero,a_numero,sigla,data_operazione,id_oper,data_ido,ente_cert,num_protocollo,lotto FROM movimenti_fascette "
                        + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND id_oper=0 ";
                if (ander.equals("") == false) {
                    str += ander;
                } else {
                    // Both bounds are today, so the default view holds only records dated today.
                    str += " AND data_operazione>='" + LocalDate.now().toString() + "' ";
                    str += " AND  data_operazione<='" + LocalDate.now().toString() + "' ";
                }

                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);

                // A single select with one lastID flag of false and a length entry of 0. Selects
                // pass null value arrays and mode "OFF", unlike the "ON" mode used by salva and
                // elimina.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // A response containing "#ERR:" is not parsed. righe stays empty and the table is
                // cleared without a message, because only a JSONException sets labelWord.
                if (data_select.contains("#ERR:") == false) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        // This local shadows the id field, so loading rows never changes the
                        // record being edited.
                        String id = rec.get("id").toString();
                        String codice_prodotto = rec.get("codice_prodotto").toString();
                        String serie = rec.get("serie").toString();
                        String da_numero = rec.get("da_numero").toString();
                        String a_numero = rec.get("a_numero").toString();
                        String sigla = rec.get("sigla").toString();
                        String data_operazione = rec.get("data_operazione").toString();
                        String entecert = rec.get("ente_cert").toString();
                        String data_ido = rec.get("data_ido").toString();
                        String numprot = rec.get("num_protocollo").toString();
                        String lotto = rec.get("lotto").toString();
                        String id_oper = rec.get("id_oper").toString();

                        // The constructor order differs from the SELECT column order: sigla comes
                        // before da_numero and a_numero. Keep this order in step with
                        // ColumnOperazioniFascette. id_oper is read but not stored.
                        righe.add(new ColumnOperazioniFascette(id, codice_prodotto, serie, sigla, da_numero, a_numero, data_operazione, entecert, data_ido, numprot, lotto));
                    }
                }
                // Swapping the whole list at once replaces the previous rows, even when righe is
                // empty.
                Platform.runLater(() -> lista_table.setAll(righe));

            } catch (JSONException ex) {
                wd.labelWord = "#ERR:" + ex.getMessage();
            }

            return 1;
        });
    }

    @FXML
    private void btnSalvaMovimento(ActionEvent event) {
        try {
            String data_oper = "";
            LocalDate operd = dtp_dataoperazione.getValue();
            if (operd != null) {
                data_oper = operd.toString();
            }
            String sigla = cmbx_sigla.getSelectionModel().getSelectedItem().getCodice();
            String serie = editText_serie.getText().trim().toUpperCase();
            String codice_prodotto = editText_prodotto.getText().trim();
            String num_protocollo = editText_numprot.getText().trim();
            String ente_cert = editText_entecert.getText().trim();
            String lotto = editText_lotto.getText().trim();
            String data_ido = "";
            LocalDate dtop = dtp_dataido.getValue();
            if (dtop != null) {
                data_ido = dtop.toString();
            }

            String da = editText_da.getText().trim();
            String a = editText_a.getText().trim();
            String tipo = "";

            // FA (CARICA FASCETTE) is stored with tipo "C", and every other sigla with "S".
            if (sigla.equals("FA")) {
                tipo = "C";
            } else {
                tipo = "S";
            }
            if (da.equals("")) {
                da = "0";
            }
            if (a.equals("")) {
                a = "0";
            }
            // Rejects a range whose start is greater than its end. For example, da=120 and a=100
            // show the information alert and return without saving.
            if (Integer.parseInt(da) > Integer.parseInt(a) || Integer.parseInt(a) < Integer.parseInt(a)) {
                FXMLDocumentController.util.alertWindow(stackmas, "Controllare numeri da - a fascette", "INFORMATION", "INFORMATION");
                return;
            }

            salva(data_oper, sigla, serie, da, a, tipo, codice_prodotto, num_protocollo, data_ido, ente_cert, lotto);

        } catch (Exception ex) {
            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Saves the record: it updates the record in id when flg_modifica is set, otherwise it inserts
     * a new one with the global company, user and codcomm values. On success the form is reset and
     * today's list is reloaded.
     */
    private void salva(String data_oper, String sigla, String serie, String da, String a, String tipo, String prodotto, String num_protocollo, String data_ido, String ente_cert, String lotto) {

        // Owned by the window of the "a" field rather than the table. It is the same window,
        // because both nodes are in this form.
        wd = new WorkIndicatorDialog<>(editText_a.getScene().getWindow(), "Caricamento in corso...");
        // Does nothing when labelWord is null. Otherwise, an "#ERR:" response shows an alert and
        // keeps the form as entered. Any other response clears the form, returns to insert mode,
        // reloads today's list and shows the success toast.
        wd.addTaskEndNotification(result -> {
            if (wd != null && wd.labelWord != null) {
                if (wd.labelWord.contains("#ERR:")) {
                    FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                    wd = null;
                } else {
                    wd = null;
                    clearCampi();
                    flg_modifica = false;
                    refreshList("");

                    FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                }
            }
        });
        wd.exec("123", (o) -> {

            try {
                String[] res = new String[1];
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";

                String[][] tipo_ins = null;
                String[][] valore = null;
                HashMap<Integer, String[]> ipos = new HashMap<>();
                HashMap<Integer, String[]> alores = new HashMap<>();
                int iterator = 0;

                // flg_modifica is read when the work runs, not when Salva was pressed.
                if (flg_modifica) {
                    FXMLDocumentController.sqlUtil.update_fascette(id,data_oper, sigla, serie, da, a, tipo, prodotto, ente_cert, data_ido, num_protocollo, lotto);
                    // sqlUtil's lists are shared through FXMLDocumentController, and each is read
                    // right after the call that filled them. Another sqlUtil call in between would
                    // change what gets sent.
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;

                } else {
                    FXMLDocumentController.sqlUtil.insert_fascette(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, data_oper, sigla, serie, da, a, prodotto, num_protocollo, data_ido, ente_cert, FXMLDocumentController.GLOBAL_UTENTE, lotto, FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;
                }

                // ipos and alores are keyed by iterator. With a single statement, the only key is
                // 0, which becomes row 0 of the two-dimensional arrays.
                tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

                // Mode "ON" sends the parameter types and values together with the statement text.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // Appends the server response, so an "#ERR:" returned by the server reaches the
                // end callback. A thrown exception is only logged and leaves labelWord as it was.
                wd.labelWord += data_select;
            } catch (Exception ex) {
                Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return new Integer(1);
        });

    }

    @FXML
    private void btnNuovaOperazione(ActionEvent event) {
        clearCampi();
        flg_modifica = false;
    }

    /**
     * Resets the form for a new entry: id becomes "", the first sigla (FA) is selected and the
     * operation date is today. flg_modifica is not touched, so callers set it themselves.
     */
    private void clearCampi() {
        id = "";
        editText_entecert.setText("");
        editText_numprot.setText("");
        editText_lotto.setText("");
        dtp_dataido.setValue(null);
        cmbx_sigla.getSelectionModel().selectFirst();
        editText_a.setText("");
        editText_da.setText("");
        editText_prodotto.setText("");
        editText_serie.setText("");
        dtp_dataoperazione.setValue(LocalDate.now());
    }

    @FXML
    private void btnEliminaMovimento(ActionEvent event) {
        ColumnOperazioniFascette oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            String id = oper.getColumn_id();

            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare la cancellazione dell'operazione " + oper.getColumn_serie() + "/" + oper.getColumn_da() + "-" + oper.getColumn_a() + " ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();

            if (resultim.isPresent()) {
                if (resultim.get().trim().trim().equals("PROCEDI")) {

                    wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            FXMLDocumentController.util.alertWindow(stackmaster, h, "ERRORE", "ERRORE");
                        } else {
                            flg_modifica = false;
                            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita", "SUCCESSO", "SUCCESSO");
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    clearCampi();
                                    flg_modifica = false;
                                }
                            });
                            wd = null;
                            refreshList("");
                        }

                    });
                    // The local id captured here is the selected row's id, not the id field. An
                    // exception from elimina becomes an "#ERR:" message for the end callback.
                    wd.exec("123", (o) -> {

                        try {

                            elimina(id);

                        } catch (Exception e) {
                            wd.labelWord = "#ERR:" + e.getMessage();
                        }
                        return 1;
                    });

                }
            }
        }
    }

    /**
     * Builds one delete statement through sqlUtil.delete_fascette and sends it in mode "ON", the
     * same way salva does. It overwrites wd.labelWord with the response. It must run inside exec,
     * while wd still refers to a live dialog.
     */
    private void elimina(String id) throws JSONException {
        int iterator=0;
         String[] res = new String[1];
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";

                String[][] tipo_ins = null;
                String[][] valore = null;
                HashMap<Integer, String[]> ipos = new HashMap<>();
                HashMap<Integer, String[]> alores = new HashMap<>();

        FXMLDocumentController.sqlUtil.delete_fascette(id);
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                    alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                    iterator++;

         tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

                String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                wd.labelWord = data_select;
    }

    @FXML
    private void modificaMovimentazione(ActionEvent event) {

        ColumnOperazioniFascette oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            flg_modifica = true;
            clearCampi();

            editText_a.setText(oper.getColumn_a());
            editText_da.setText(oper.getColumn_da());
            editText_prodotto.setText(oper.getColumn_prodotto());
            editText_serie.setText(oper.getColumn_serie());
            editText_entecert.setText(oper.getColumn_entecert());
            editText_numprot.setText(oper.getColumn_numprot());
            editText_lotto.setText(oper.getColumn_lotto());
            // An empty idoneità date leaves the picker cleared. Any other value must be ISO
            // yyyy-MM-dd, or parse throws.
            if (oper.getColumn_dataido().equals("") == false) {
                dtp_dataido.setValue(LocalDate.parse(oper.getColumn_dataido()));
            }

            String sigla = oper.getColumn_sigla();
            String dataoper = oper.getColumn_dataoperazione();
            id = oper.getColumn_id();

            String da = oper.getColumn_da();
            if (da.equals("")) {
                da = "0";
            }
            String a = oper.getColumn_a();
            if (a.equals("")) {
                a = "0";
            }
            // Same inclusive count as the "a" listener. For example, da=1 and a=500 give 500;
            // empty values count as 0.
            String totale = new BigInteger(a).subtract(new BigInteger(da)).add(new BigInteger("1")).toString();
            editText_totale.setText(totale);
            dtp_dataoperazione.setValue(LocalDate.parse(dataoper));

            if (sigla.equals("") == false) {
                String descr = "";
                // An unrecognised code gets an empty description. FS is mapped here even though
                // the combo box only lists FA and FO.
                switch (sigla) {
                    case "FA":
                        descr = "CARICA FASCETTE";
                        break;
                    case "FO":
                        descr = "ROTTURA FASCETTE";
                        break;
                    case "FS":
                        descr = "SOSTITUZIONE FASCETTE";
                        break;
                }
                CodiceDescrizione obj = new CodiceDescrizione(sigla, descr);

                cmbx_sigla.getSelectionModel().select(obj);
            }

        }
    }

    @FXML
    private void btnCercaProdotto(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoController_2 controller
                = (SearchProdottoController_2) loader.getController();
        controller.setSearch("", " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12)) "
                + " OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) "
                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) "
                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) ) "
                + "AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=2 OR CAST(a.sian_cod_stato_fisico AS UNSIGNED)=3 ) "
                + " AND  sian_atto_certificato='2' ", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice = controller.getCodice();

        if (codice.equals("") == false) {
            editText_prodotto.setText(codice);
        } else {
            editText_prodotto.setText("");
        }
        stage.close();

        // The chain continues only when a product was chosen. Its errors, including a missing
        // GESTISCI_AUTO_CERT_ETIC parameter, are only logged.
        if (codice.equals("") == false) {
            try {
                HashMap lis = FXMLDocumentController.util.getParameters();
                boolean GESTISCI_AUTO_CERT_ETIC = (boolean) lis.get("GESTISCI_AUTO_CERT_ETIC");
                if (GESTISCI_AUTO_CERT_ETIC) {
                    loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraCercaLotto.fxml"));
                    Stage stage2 = new Stage();
                    stage2.setMaximized(false);
                    stage2.setTitle("Lotto");
                    stage2.setScene(new Scene((Pane) loader.load()));
                    FinestraCercaLottoController controller2
                            = (FinestraCercaLottoController) loader.getController();

                    wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        try {
                            if (wd.labelWord.contains("#ERR")) {
                                FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                            }
                            wd = null;

                            stage2.initModality(Modality.APPLICATION_MODAL);
                            stage2.setResizable(false);
                            stage2.showAndWait();
                            String cod_lotto = controller2.getLotto();
                            editText_lotto.setText(cod_lotto);

                            cercaCertificazione(codice, cod_lotto);
                        } catch (Exception ex) {
                            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                    wd.exec("123", (o) -> {
                        try {
                            controller2.refreshList(codice);
                        } catch (Exception ex) {
                            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    });
                } else {
                    cercaCertificazione(codice, "");
                }
            } catch (Exception ex) {
                Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Shows a choice dialog and returns the picked item, or "" when the result is empty.
     */
    public String choiceInputDialog(String title, String headerText, String contentText, List choices) {
        ChoiceDialog<String> choice = new ChoiceDialog<>(null, choices);
        // The tagged strings only decide whether the Optional is present. A Cancel button still
        // yields "#ERR@Campo vuoto", which is present, so the selected item is returned. Buttons
        // with other data yield null and give "".
        choice.setResultConverter(button -> {
            final ButtonBar.ButtonData data = button == null ? null : button.getButtonData();
            if (data == ButtonBar.ButtonData.HELP) {
                return "DEBUG@" + choice.getSelectedItem();
            } else if (data == ButtonBar.ButtonData.OK_DONE) {
                return "OK@" + choice.getSelectedItem().toString();
            } else if (data == ButtonBar.ButtonData.CANCEL_CLOSE) {
                return "#ERR@Campo vuoto";
            }
            return null;
        });
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        Optional<String> result = choice.showAndWait();

        // Returns the selected item itself rather than the converted string, so it can be null
        // when nothing was picked.
        if (result.isPresent()) {
            return choice.getSelectedItem();
        } else {
            return "";
        }

    }

    /**
     * Keeps the first occurrence of each element in its original order, comparing with equals. For
     * example, [a, b, a, c, b] gives [a, b, c]. Each contains call scans newList, so the cost
     * grows with the square of the list size.
     */
    public static <T> List<T> removeDuplicates(List<T> list) {
        // Create a new ArrayList
        List<T> newList = new ArrayList<>();
        // Traverse through the first list
        for (T element : list) {
            // If this element is not present in newList
            // then add it

            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        // return the new list
        return newList;
    }

    @FXML
    private void btnCercaFascette(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraFascetteDisponibili.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Fascette");
            stage.setScene(new Scene((Pane) loader.load()));
            FinestraFascetteDisponibiliController controller
                    = (FinestraFascetteDisponibiliController) loader.getController();

            wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                try {
                    if (wd.labelWord.contains("#ERR")) {
                        FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                    }
                    wd = null;
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    editText_a.setText(controller.getA());
                    editText_da.setText(controller.getDa());
                    editText_serie.setText(controller.getSerie());
                } catch (Exception ex) {
                    Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            // The window ends today. Its start depends on getIfChiusuraNeverWBS: when that is
            // true, a fixed start is used; otherwise the start comes from the print-start lookups,
            // with an August 1 fallback.
            wd.exec("123", (o) -> {
                try {
                    String dalladata = "";
                    String alladata = LocalDate.now().toString();
                    int mese = LocalDate.now().getMonthValue();

                    // start of the search period: August 1st of the current campaign year
                    if (FXMLDocumentController.ricerca.getIfChiusuraNeverWBS(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF) == false) {

                        String anno = String.valueOf(LocalDate.now().getYear());

                        if (LocalDate.now().getYear() >= LocalDate.now().getYear()) {

                            // Before August, the lookup is for the current year, and the fallback
                            // is August 1 of the previous year. From August on,
                            // getDataPerStampaDallaPrima is used, and the fallback is August 1 of
                            // the current year. For example, in March of year Y with an empty
                            // lookup, the window starts at (Y-1)-08-01.
                            if (mese < 8) {

                                dalladata = FXMLDocumentController.ricerca.getDataPerStampaDalla(String.valueOf(Integer.parseInt(anno)));
                                if (dalladata.equals("")) {
                                    dalladata = (Integer.parseInt(anno) - 1) + "-08-01";
                                }
                            } else {
                                String datas = FXMLDocumentController.ricerca.getDataPerStampaDallaPrima(anno);
                                if (datas.equals("") == false) {
                                    dalladata = datas;
                                } else {
                                    dalladata = anno + "-08-01";
                                }

                            }
                        } else {
                            dalladata = String.valueOf(LocalDate.now().getYear()) + "-08-01";
                        }

                    } else {
                        dalladata = "2017-01-01";
                    }

                    String codice_prodotto = editText_prodotto.getText().trim();
                    String num_protocollo = editText_numprot.getText().trim();
                    String data_ido = "";
                    LocalDate dtpd = dtp_dataido.getValue();
                    if (dtpd != null) {
                        data_ido = dtpd.toString();
                    }
                    String ente_cert = editText_entecert.getText().trim();
                    String serie = editText_serie.getText().trim().toUpperCase();

                    List<String> tipoSQL = new ArrayList<>();
                    List<String> strSQL = new ArrayList<>();
                    List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                    List<Boolean> lastID = new ArrayList<>();
                    String data_select = "";
                    lastID.add(false);

                    // Every form value is escaped. An empty field still adds an equality test
                    // against "", so it matches only rows with an empty value.
                    String str = " SELECT * \n"
                            + " FROM movimenti_fascette\n"
                            + " WHERE codice_prodotto='" + escapeSqlString(codice_prodotto) + "' AND num_protocollo='" + escapeSqlString(num_protocollo) + "' AND data_ido='" + escapeSqlString(data_ido) + "' AND ente_cert='" + escapeSqlString(ente_cert) + "'  AND (data_operazione>='" + escapeSqlString(dalladata) + "' AND data_operazione<='" + escapeSqlString(alladata) + "' )";
                    strSQL.add(str);
                    tipoSQL.add("select");
                    lenghtBidimensionalArray.add(0);

                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                    if (data_select.contains("#ERR:") == false) {

                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        // Turns the rows into the nested map that the window's refreshList
                        // expects. When the response contains "#ERR:", the window is shown without
                        // being filled.
                        HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> mappe = FXMLDocumentController.util.getRangeCertificazioneProdottoFascette(arrayJson);
                        controller.refreshList(mappe);

                    }
                } catch (Exception ex) {
                    Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnCercaNumProt(ActionEvent event) {

        String codice = editText_prodotto.getText().trim();
        if (codice.equals("") == false) {
            try {
                FXMLLoader loader1 = new FXMLLoader(getClass().getResource("/vin/view/SearchCertPool.fxml"));
                Stage stage1 = new Stage();
                stage1.setMaximized(false);
                stage1.setTitle("Certificazione");
                stage1.setScene(new Scene((Pane) loader1.load()));
                SearchCertPool controller1
                        = (SearchCertPool) loader1.getController();
                String sian_cod_Stato_fisico = FXMLDocumentController.ricerca.getStatofisico(codice);
                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    try {
                        if (wd.labelWord.contains("#ERR")) {
                            FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                        }
                        wd = null;
                        stage1.initModality(Modality.APPLICATION_MODAL);
                        stage1.setResizable(false);
                        stage1.showAndWait();

                        String data_ido = controller1.getData_ido();
                        String ente_cert = controller1.getEnte_cert();
                        String num_prot = controller1.getNum_prot();

                        // Unlike cercaCertificazione, the fields change only when a protocol
                        // number was chosen. Closing the window without a choice keeps the current
                        // values and editability.
                        if (num_prot.equals("") == false) {

                            editText_numprot.setText(num_prot);

                            if (data_ido.equals("") == false) {
                                LocalDate dtpo = LocalDate.parse(data_ido);
                                dtp_dataido.setValue(dtpo);
                            }
                            editText_entecert.setText(ente_cert);
                            String sigla = cmbx_sigla.getSelectionModel().getSelectedItem().getCodice();

                            if (!sigla.equals("FA") && sian_cod_Stato_fisico.equals("3")) {
                                editText_entecert.setEditable(false);
                                editText_numprot.setEditable(false);
                                dtp_dataido.setDisable(true);
                                dtp_dataido.getEditor().setOpacity(1);

                            } else if (sigla.equals("FA") && sian_cod_Stato_fisico.equals("3")) {
                                editText_entecert.setEditable(false);
                                editText_numprot.setEditable(false);
                                dtp_dataido.setDisable(true);
                                dtp_dataido.getEditor().setOpacity(1);

                            } else if (!sigla.equals("FA") && sian_cod_Stato_fisico.equals("2")) {
                                editText_entecert.setEditable(false);
                                editText_numprot.setEditable(false);
                                dtp_dataido.setDisable(true);
                                dtp_dataido.getEditor().setOpacity(1);
                            } else {
                                editText_entecert.setEditable(true);
                                editText_numprot.setEditable(true);
                                dtp_dataido.setDisable(false);
                            }

                        }
                    } catch (Exception ex) {
                        Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
                wd.exec("123", (o) -> {

                    try {
                        HashMap lis = FXMLDocumentController.util.getParameters();
                        boolean GESTISCI_AUTO_CERT_ETIC = (boolean) lis.get("GESTISCI_AUTO_CERT_ETIC");

                        // With automatic lotto handling, the confezionato search is filtered by
                        // the lotto already in the form. Otherwise the lotto is "". A failure
                        // here, such as a missing parameter, is swallowed, and the window opens
                        // unfilled.
                        if (sian_cod_Stato_fisico.equals("2")) {

                            if (GESTISCI_AUTO_CERT_ETIC) {
                                String cod_lotto = editText_lotto.getText().trim();
                                controller1.fillTableConfezionato(codice, cod_lotto);
                            } else {
                                controller1.fillTableConfezionato(codice, "");
                            }

                        } else if (sian_cod_Stato_fisico.equals("3")) {
                            controller1.fillTableSenzaEtichetta(codice);
                        }
                    } catch (Exception e) {
                    }
                    return 1;
                });
            } catch (IOException ex) {
                Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JSONException ex) {
                Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    @FXML
    private void btnCercaLotto(ActionEvent event) {
        try {
            String codice = editText_prodotto.getText().trim();
            if (codice.equals("") == false) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraCercaLotto.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Lotto");
                stage.setScene(new Scene((Pane) loader.load()));
                FinestraCercaLottoController controller
                        = (FinestraCercaLottoController) loader.getController();

                wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    try {
                        if (wd.labelWord.contains("#ERR")) {
                            FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                        }
                        wd = null;
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        editText_lotto.setText(controller.getLotto());

                    } catch (Exception ex) {
                        Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
                wd.exec("123", (o) -> {
                    try {
                        controller.refreshList(codice);
                    } catch (Exception ex) {
                        Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return 1;
                });
            }
        } catch (IOException ex) {
            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
