/*
 * Drives the JavaFX tab for operations of type "PI": one discharge product, two optional
 * intermediate load products and one final load product whose quantity is spread over the vessel
 * rows in table_vasca4. The four product fields are filled through modal search dialogs and the
 * vessel rows through a vessel picker, and the user then saves. On save, salva validates the form,
 * optionally creates outgoing and incoming MX documents, and has insert_update send every database
 * statement to the server as one batch. modifica loads an existing operation back into the form,
 * and elimina removes its linked documents before deleting it. Slow work runs inside
 * WorkIndicatorDialog tasks that report failure through labelWord, while flag_modifica,
 * idRowSelected, docsMX and controlIfChangeDate carry state from one of these steps to the next.
 */
package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CheckBoxTableCell;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabPIGIController implements Initializable {

    @FXML
    public CheckBox chk_creadocmexal;
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public TextField editText_percigp1;
    /**
     * Built once, when the controller is constructed, by joining the five global context values.
     * With "AnagProdotti.fxml" appended it forms the Wbs.openTabs key, so the four
     * btnActionModificaProdotto handlers and the close handler they install agree on one shared
     * product registry tab per context. Later changes to the globals do not reach a controller
     * that already exists.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    @FXML
    public TextField editText_titoloalcolpot1;
    @FXML
    public TextField editText_qta1;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextArea txtArea_note;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_qta2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    @FXML
    public TextField editText_titoloalcoltot3;
    @FXML
    public TextField editText_titoloalcolpot3;
    @FXML
    public TextField editText_qta3;
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TextField editText_prodottodescr4;
    @FXML
    public TextField editText_percigp4;
    @FXML
    public TextField editText_titoloalcoltot4;
    @FXML
    public TextField editText_titoloalcolpot4;
    @FXML
    public VBox v_boxvasca;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg;
    /**
     * Item list shown in table_operazioni. refreshLista swaps in a new list object returned by the
     * server lookup, and btnRicercaOperazione refills it in place, so code should read this field
     * afresh rather than keep its own reference to it.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Double> column_qta;
    /**
     * Vessel rows for the final load product, shown in table_vasca4 once setItems has been called
     * with it. salva sums qtaKg and qtaL over these rows, insert_update writes one vessel movement
     * per row, and resetta empties the list through table_vasca4.getItems().
     */
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    /**
     * True only while an existing operation loaded by modifica is on screen. It makes
     * insert_update delete and rewrite that operation, lets lancio ask about overwriting
     * documents, and switches off the stock and residuo checks in the four quantity edit handlers.
     * resetta sets it back to false.
     */
    public boolean flag_modifica = false;
    /**
     * Pipe-separated descriptors of the MX documents tied to the save in progress. salva replaces
     * this with a new list each time, then fills it with freshly created documents or with the
     * result of getDocumentiFromID for the edited operation. insert_update sizes its batch with
     * docsMX.size(), so salva must run before it.
     */
    List<String> docsMX = null;
    /**
     * Id of the operation loaded for editing, and 0 when a new one is being entered. It is passed
     * as the reference to checkIFSameDate, getNumeroDocumentoMX and createDocMX, and it is used in
     * the DELETE that insert_update adds.
     */
    int idRowSelected = 0;
    /**
     * Copied from the server parameters in initialize. GESTIONE_VASCHE turns on the vessel stock
     * checks and the vessel filtering, and KG_ROUNDUP makes kg values derived from litres pass
     * through RoundUpCeiling.
     */
    boolean GESTIONE_VASCHE = false, KG_ROUNDUP = false;
    /**
     * Also read from the parameters in initialize; refreshLista passes its negated value to
     * refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    JasperReport jasperReport = new JasperReport();
    /**
     * Progress dialog of the background task in flight. salva, insert_update, modifica, elimina
     * and setIdSIAN report their outcome by writing labelWord on it, so they expect a live dialog.
     * Each end-of-task callback sets this field back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Answer to the overwrite question asked by lancio. It is true only when the question was
     * shown and OK was pressed, and salva reads it to decide whether new documents are written.
     */
    boolean flg_richiestamodificamexaldoc = false;
    /**
     * Set by btnSalvaMovimento before lancio runs. It is true when, for an edited operation whose
     * date changed and whose SIAN checkbox is clear, the user typed PROCEDI; insert_update then
     * resets invio_sian_id to 0 instead of keeping it.
     */
    boolean controlIfChangeDate = false;

    /**
     * Prints the report for the current season in two steps. It first asks the server to build a
     * per-user temporary table for the period, then sends a Jasper request that selects from that
     * table and downloads the produced file. The first call must succeed, because the report query
     * reads the table that call creates.
     */
    @FXML
    void btnStampaVinificazione(ActionEvent event) throws IOException, JSONException {
        String dadatavin = "";
        String adatavin = "";
        String adata = LocalDate.now().toString();
        String dadata = "";

        // The lower bound of the plain date range comes from the server's start-of-year value. It
        // is kept unchanged when it equals the fixed literal below; otherwise it moves on one day,
        // so Y-12-31 becomes (Y+1)-01-01. The upper bound adata is set to today.
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());

        if (endtime2 != null) {
            if (endtime2.toString().equals("2017-01-01")) {
                dadata = endtime2.toString();
            } else {
                dadata = endtime2.plusDays(1).toString();
            }
        }

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The season runs from 08-01 to 07-31: from
        // August to December it starts in the current year, otherwise in the previous one. A run
        // in March of year Y gives (Y-1)-08-01 to Y-07-31, and a run in September of year Y gives
        // Y-08-01 to (Y+1)-07-31.
        int meseCorrente = (now.get(Calendar.MONTH)) + 1;

        if (meseCorrente > 7) {
            int anno = (now.get(Calendar.YEAR));
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        } else {
            int anno = (now.get(Calendar.YEAR)) - 1;
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        }

        String ret = "";

        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        //fill_header
        JSONObject objTestata = new JSONObject();
        // The header holds the context keys, the user and both date ranges as one object, placed
        // at index 0 of the testata array.
        objTestata.put("azienda", FXMLDocumentController.GLOBAL_AZIENDA);
        objTestata.put("sotto_az", FXMLDocumentController.GLOBAL_SOTTOAZZ);
        objTestata.put("icqrf", FXMLDocumentController.GLOBAL_ICQRF);
        objTestata.put("cod_committente", FXMLDocumentController.GLOBAL_CODCOMM);
        objTestata.put("utente", FXMLDocumentController.GLOBAL_UTENTE);
        objTestata.put("dadata", dadata);
        objTestata.put("adata", adata);
        objTestata.put("dadatavin", dadatavin);
        objTestata.put("adatavin", adatavin);
        arrayGeneral.put(objTestata);//0 testata

        mainObj.put("testata", arrayGeneral);
        String strJson = mainObj.toString();
        // Any reply containing "#ERR:" skips the report and shows the raw reply in an error alert.
        String data_select = FXMLDocumentController.sk1Comm.
                ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "CreaTabellaTemporaneaTempUtente#@" + strJson);
        if (!data_select.contains("#ERR:")) {

            // Reads the temporary table named after the logged-in user in lower case, so user ABC
            // reads table_abc. That table exists only after the call above.
            String strWHERE = "SELECT id,invio_sian_id,data_oper,"
                    + " cod_oper, sigla, num_doc, cod_tipo_vino, descrizione,"
                    + "annata, num_prot_ido,ente_cert,data_ido,qta,cod_mx,cod_clifor,"
                    + " sian_cat_prodotto,sian_cod_stato_fisico,litri, progr FROM table_" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase() + "";

            // key and value are parallel lists, where the n-th key names the n-th value, so
            // entries must be added in matching order.
            List<String> key = new ArrayList<>();
            List<Object> value = new ArrayList<>();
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
            String nomeFileJRXML = "stampa_vinificazione.jrxml";
            // JSONjr wraps the template name and the parameters into a request string. The server
            // replies with the name of the produced file, which downloadFileTemp then fetches.
            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 2, "");

            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Reuses one registered product registry tab per context key. When such a tab exists, its
     * content is replaced by a freshly loaded view so that the new controller receives this
     * product code, and the tab is selected. Otherwise a tab is created, added, selected and
     * registered. Nothing happens while the field is empty.
     */
    @FXML
        //apre l'anagrafica prodotti in modalità modifica con il prodotto corrispondente al codice
    void btnActionModificaProdotto(ActionEvent event
    ) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                // Loading the view again replaces the whole tab content, so a registry view
                // already open in that tab is discarded along with whatever it was showing.
                er.setContent((Node) loader.load());

                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);

                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");

                tabe.setContent(pa);

                // Assumes anchormaster sits exactly two levels below the TabPane that hosts this
                // tab; any other layout throws ClassCastException.
                TabPane pane = ((TabPane) anchormaster.getParent().getParent());
                //Adding a tab to a TabPane
                pane.getTabs().add(tabe);

                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key when the tab closes lets the next call create a fresh tab
                // instead of reaching the reuse branch with a closed one.
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Same flow as btnActionModificaProdotto, taking the code from the second product field.
     */
    @FXML
        //apre l'anagrafica prodotti in modalità modifica con il prodotto corrispondente al codice
    void btnActionModificaProdotto2(ActionEvent event
    ) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                er.setContent((Node) loader.load());

                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);

                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");

                tabe.setContent(pa);

                TabPane pane = ((TabPane) anchormaster.getParent().getParent());
                //Adding a tab to a TabPane
                pane.getTabs().add(tabe);

                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Same flow as btnActionModificaProdotto, taking the code from the third product field.
     */
    @FXML
        //apre l'anagrafica prodotti in modalità modifica con il prodotto corrispondente al codice
    void btnActionModificaProdotto3(ActionEvent event
    ) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                er.setContent((Node) loader.load());

                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);

                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");

                tabe.setContent(pa);

                TabPane pane = ((TabPane) anchormaster.getParent().getParent());
                //Adding a tab to a TabPane
                pane.getTabs().add(tabe);

                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Same flow as btnActionModificaProdotto, taking the code from the fourth product field, which
     * holds the final load product.
     */
    @FXML
        //apre l'anagrafica prodotti in modalità modifica con il prodotto corrispondente al codice
    void btnActionModificaProdotto4(ActionEvent event
    ) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto4.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                er.setContent((Node) loader.load());

                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);

                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));

                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.<AnagProdottiController>getController();

                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");

                tabe.setContent(pa);

                TabPane pane = ((TabPane) anchormaster.getParent().getParent());
                //Adding a tab to a TabPane
                pane.getTabs().add(tabe);

                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Loads the parameters, binds both tables to their row models, clears the form, loads the
     * operations list, and then attaches the edit and search handlers. A checked exception from
     * any of these steps ends in one error alert, and any handler not yet attached at that point
     * stays missing.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            HashMap lis = FXMLDocumentController.util.getParameters();

            // The casts unbox the stored values, so the three keys must be present with Boolean
            // and Integer values. They are read before refreshLista, which needs
            // WBS_SHOW_LISTE_OPERAZIONI.
            GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            // PropertyValueFactory looks properties up by these names on
            // ColumnTableOperazioniCantina, so a renamed getter leaves its column blank instead of
            // failing.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));

            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<>();
                }
            });
            // The vessel table reads ColumnTablePoolCompleta properties; column_id4 uses the same
            // column_id property name as the operations table.
            column_invio.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_id4.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaL.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            // Without vessel management the stock and residuo columns are hidden, while the Kg and
            // L columns stay editable either way.
            if (GESTIONE_VASCHE == false) {
                column_giacenzavasca.setVisible(false);
                column_residuovasca.setVisible(false);
            }

            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            editText_prodotto4.setEditable(true);

            // Order matters here: clearCampi and resetta leave an empty form dated today and an
            // empty vessel table, and only then does refreshLista fill the operations table.
            clearCampi();
            resetta();
            refreshLista();
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioCellFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            column_invio.setCellFactory(invioCellFactory);

            // A commit writes the new checkbox value straight into the row object; insert_update
            // later turns it into flg_invio 1 or 0.
            column_invio.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_invio(event.getNewValue());
            });

            // One factory serves both quantity columns, and each call creates a new
            // EditingCellDoubleCarico3, so no two cells share state.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> qtaCellFactory
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };

            // Kg edits go through caricoControlloKg, which may reject the value; a rejected edit
            // leaves the row unchanged. JSON errors raised there are only logged.
            column_qtavascaKg.setCellFactory(qtaCellFactory);
            column_qtavascaKg.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Litre edits go through caricoControlloL, with the same rule for rejected values.
            column_qtavascaL.setCellFactory(qtaCellFactory);
            column_qtavascaL.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
                try {
                    caricoControlloL(event);
                } catch (JSONException ex) {
                    Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            dtp_data.setValue(LocalDate.now());

            // The search dialog opens only when the text becomes exactly one character long, that
            // is, on the first typed character. Writing the chosen code back re-enters this
            // listener, but a code longer than one character passes through without reopening the
            // dialog.
            editText_prodotto1.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {

                            String prodotto = editText_prodotto1.getText().trim();

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
                            // Both calls use the same category filter and differ only in the third
                            // argument: ">0" when vessel management is on, empty otherwise.
                            if (GESTIONE_VASCHE) {
                                controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1) "
                                        + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=2) "
                                        + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=3) "
                                        + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=200) "
                                        + " ) ", ">0");
                            } else {
                                controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=1) "
                                        + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=2) "
                                        + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=3) "
                                        + " OR (CAST(sian_cat_prodotto AS UNSIGNED)=200) "
                                        + " ) ", "");
                            }

                            // The dialog is application-modal and shown with showAndWait, so the
                            // listener blocks until it closes; the getters below then read
                            // whatever was picked.
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            controller.getAttoCert();
                            controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();

                            // An empty code means nothing was picked: the field is emptied and
                            // left editable so that typing can reopen the search. A picked code
                            // locks the field until a reset makes it editable again.
                            if (!codice.equals("")) {
                                editText_prodotto1.setText(codice);
                                editText_prodotto1.setEditable(false);
                                editText_prodottodescr1.setText(descr);
                            } else {
                                editText_prodotto1.setText("");
                                editText_prodotto1.setEditable(true);
                                editText_prodottodescr1.setText("");
                            }

                            stage.close();

                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

            // Same search pattern for the second product, restricted to a single category code.
            editText_prodotto2.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {

                            String prodotto = editText_prodotto2.getText().trim();

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
                            controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=18) "
                                    + " ) ", "");

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            controller.getAttoCert();
                            controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();

                            if (!codice.equals("")) {
                                editText_prodotto2.setText(codice);
                                editText_prodotto2.setEditable(false);
                                editText_prodottodescr2.setText(descr);
                            } else {
                                editText_prodotto2.setText("");
                                editText_prodotto2.setEditable(true);
                                editText_prodottodescr2.setText("");
                            }

                            stage.close();

                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });
            // Search for the third product, allowing two category codes.
            editText_prodotto3.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {

                            String prodotto = editText_prodotto3.getText().trim();

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
                            controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=16) OR (CAST(sian_cat_prodotto AS UNSIGNED)=17) "
                                    + " ) ", "");

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            controller.getAttoCert();
                            controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();

                            if (!codice.equals("")) {
                                editText_prodotto3.setText(codice);
                                editText_prodotto3.setEditable(false);
                                editText_prodottodescr3.setText(descr);
                            } else {
                                editText_prodotto3.setText("");
                                editText_prodotto3.setEditable(true);
                                editText_prodottodescr3.setText("");
                            }

                            stage.close();

                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

            // Search for the fourth product, which is the final load product whose vessels go into
            // table_vasca4.
            editText_prodotto4.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                try {
                    if (!newValue.equals("")) {
                        if (newValue.length() == 1) {

                            String prodotto = editText_prodotto4.getText().trim();

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                            Stage stage = new Stage();
                            stage.setMaximized(false);
                            stage.setTitle("Prodotto");
                            stage.setScene(new Scene((Pane) loader.load()));
                            SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
                            controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=4) "
                                    + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(sian_cat_prodotto AS UNSIGNED)=8) "
                                    + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=13) "
                                    + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=41) "
                                    + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=42) "
                                    + " ) ", "");

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String codice = controller.getCodice();
                            String descr = controller.getDesString();
                            controller.getAttoCert();
                            controller.getStatoFisico();
                            controller.getAnno();
                            controller.getCategoriaProd();
                            controller.getCapacita();
                            controller.getID();

                            if (!codice.equals("")) {
                                editText_prodotto4.setText(codice);
                                editText_prodotto4.setEditable(false);
                                editText_prodottodescr4.setText(descr);
                            } else {
                                editText_prodotto4.setText("");
                                editText_prodotto4.setEditable(true);
                                editText_prodottodescr4.setText("");
                            }

                            stage.close();

                        }
                    }
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }

    }

    /**
     * Edit handler for a discharge quantity. It converts between kg and litres with the product's
     * density, refuses a value above the vessel's stock, and stores both figures on the row. The
     * header text of the edited column, not the method name, decides which unit the typed value is
     * in.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();

        // Group vessels are exempt from the stock check further down.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0d;
        // With no product on the row, um stays empty and massa stays 0, so kg and litres are taken
        // as the same number and the stock check is skipped.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0d;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // When the lookup returns several rows the last sian_massa_volumica wins; a reply
                // containing "#ERR" leaves massa at 0.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0d;
        double qtaL = 0d;
        // Worked example with um "kg" and massa 1.25: typing 100 in a column whose header contains
        // "kg" gives 100 kg and 80.0 L, and typing 80 in the other column gives 80 L and 100.0 kg,
        // both rounded to 3 decimals. A density of 99 or more, or a unit other than kg, keeps the
        // two numbers equal.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        // The stock check runs only for a new operation with vessel management on, on a non-group
        // vessel that holds a volume-measured product (kg with a density, or litres). With
        // giacenza 500, a value giving 600 L is refused with a toast, and the method returns
        // before any write, so the row keeps its previous figures.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0d) || um.toLowerCase().equals("l")) {

                        if (qtaL <= giacenza) {
                            // The typed value goes into qtaKg whichever column was edited; the
                            // final step below decides which field is then overwritten with the
                            // converted figure.
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
        }

        // A kg-column edit keeps the typed kg and stores the converted litres. Otherwise qtaKg is
        // replaced by the value derived from the litres, rounded up first when KG_ROUNDUP is on.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Same conversion and stock check as scaricoControlloKg, except that an accepted value is
     * first written to qtaL. The final step is identical, so after a litre edit qtaKg holds the
     * converted figure.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0d;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0d;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0d;
        double qtaL = 0d;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        // Same conditions as in scaricoControlloKg: only new operations on a non-group vessel with
        // a volume-measured product are checked against giacenza.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if (flg_gruppoVaso == false) {
                    if ((um.toLowerCase().equals("kg") && massa > 0d) || um.toLowerCase().equals("l")) {

                        if (qtaL <= giacenza) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Edit handler for load quantities, bound to the L column. Unlike the discharge handlers, it
     * checks the value against the vessel's residuo rather than its stock, and it does not exempt
     * group vessels.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0d;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0d;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0d;
        double qtaL = 0d;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }
        // The check applies to new operations with vessel management on and a volume-measured
        // product. The limit is residuo multiplied by 100 and rounded to 3 decimals: with residuo
        // 4.5 the limit is 450.0, so 460 L is refused with a toast and nothing is written.
        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0d) || um.toLowerCase().equals("l")) {
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
        }

        // As in the discharge handlers, only the field that was not typed receives the converted
        // value.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Kg counterpart of caricoControlloL, bound to the Kg column in initialize. It applies the
     * same conversion and residuo check and writes an accepted value to qtaKg.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0d;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0d;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0d;
        double qtaL = 0d;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0d) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (flag_modifica == false) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0d) || um.toLowerCase().equals("l")) {

                    // Example: an entry of 525 in the kg column with massa 1.05 converts to 500.0
                    // L, which passes the limit of 500.0 computed from residuo 5.0.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Deletes the selected operation only after confirmation through the text dialog below. Any
     * other text, or cancelling, leaves everything untouched, and with no row selected nothing
     * happens.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event
    ) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // trim() allows spaces around the word, but the comparison is case-sensitive, so
            // "procedi" is refused.
            if (resultim.isPresent() && resultim.get().toString().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    /**
     * Opens the manual PDF in the doc folder of the working directory with the desktop's default
     * viewer, using getPathSO as the path separator. Where Desktop is unsupported nothing happens;
     * a missing file or a viewer error ends in an alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event
    ) {
        try {
            if (Desktop.isDesktopSupported()) {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }

        } catch (Exception ex) {

            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Starts a blank entry: unlocks the four product fields, clears the form and reloads the list.
     * Any exception is silently ignored.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event
    ) {
        try {
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            editText_prodotto4.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();

        } catch (Exception e) {
        }
    }

    /**
     * Opens the modal search for operations of type PI and replaces the operations list with its
     * result. An empty result restores the normal list, and an error reply shows an alert. The
     * form is cleared afterwards in both cases, but not when a row fails to parse, because that
     * path returns early.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event
    ) {
        try {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));

            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.<RicercaStampaOperazioneController>getController();
            controller.setOperazione("PI");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();

            //controllo che il risultato non sia una stringa vuota
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {

                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Dates arrive as year-month-day and are shown as day-month-year.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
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
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs a save in the background. When an operation is being edited and
     * RICHIESTA_DOCMEXAL_MODIFICA is on, the user is first asked whether the linked documents
     * should be rewritten, and the answer is stored for salva. The end callback then either shows
     * the error left in labelWord, or resets the form, reloads the list and shows a success toast.
     */
    private void lancio() {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter is turned into text and parsed, so any value other than "true" (in any
            // letter case) counts as off.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                Optional<ButtonType> result = alert.showAndWait();
                flg_richiestamodificamexaldoc = (result.isPresent()) && (result.get() == ButtonType.OK);
            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // The dialog must exist before exec, because salva and insert_update write their
            // outcome into its labelWord.
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // Runs after the task ends. Success is judged only by labelWord not containing "#ERR",
            // so salva has to leave an error there on every failure path.
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        editText_prodotto1.setEditable(true);
                        editText_prodotto2.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        editText_prodotto4.setEditable(true);
                        clearCampi();

                        resetta();
                        refreshLista();
                        flag_modifica = false;
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;
            });
            // Exceptions escaping salva, including NumberFormatException from a non-numeric
            // quantity, are caught here and turned into an "#ERR:" labelWord. The "123" argument
            // and the return value 1 are passed through unchanged.
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletion counterpart of lancio: elimina runs in the task, and on success the callback resets
     * the form and hides the SIAN id checkbox. The boolean returned by elimina is ignored; only
     * labelWord tells success from failure.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    editText_prodotto4.setEditable(true);
                    clearCampi();

                    resetta();
                    refreshLista();
                    flag_modifica = false;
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
        wd.exec("123", inputParam -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                wd.labelWord = "#ERR:" + ex.toString();
            }
            return 1;
        });

    }

    /**
     * Saves the form. For an edited operation whose date differs from the stored one and whose
     * SIAN checkbox is clear, the user is asked to confirm losing the progressive number, and
     * typing PROCEDI sets controlIfChangeDate. Every path ends in lancio, so the save runs
     * whatever the answer.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event
    ) {

        try {
            controlIfChangeDate = false;
            if (flag_modifica == true) {

                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                // checkIFSameDate compares the stored date of idRowSelected with the picker's
                // value; an empty picker gives an empty date string.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (trap == false && dater == false) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        // Example: when an operation is moved to a new date with the checkbox
                        // clear, typing PROCEDI makes insert_update store invio_sian_id 0, while
                        // typing anything else keeps the old id.
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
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
        } catch (Exception ex) {

            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Loads the selected operation into the form inside a progress task. Nothing happens when no
     * row is selected.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event
    ) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null) {

            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }

                wd = null;
            });
            wd.exec("123", inputParam -> {
                try {
                    // The control changes are handed to the FX thread, and the task waits for them.
                    FutureTask<Void> ui = new FutureTask<>(() -> {
                    editText_prodotto1.setEditable(false);
                    editText_prodotto2.setEditable(false);
                    editText_prodotto3.setEditable(false);
                    editText_prodotto4.setEditable(false);
                    // resetta sets idRowSelected to 0, so the id is assigned after it and before
                    // modifica.
                    clearCampi();

                    resetta();

                    int id = oper.getColumn_id();
                    idRowSelected = id;
                    modifica(id);
                    return null;
                    });
                    Platform.runLater(ui);
                    // get() rethrows a failure on the FX side wrapped in ExecutionException. It is
                    // only logged, so the task still ends normally, and modifica reports its own
                    // errors through labelWord.
                    ui.get();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    /**
     * Empties the old list, replaces it with the server's list for type PI, then binds the table
     * to the new list, so lista_operazioni and the table's items remain the same object.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("PI", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the MX documents linked to the selected operation, one per line, as sigla,
     * series/number and the day-month-year date. The brackets and comma separators from the list's
     * toString are stripped, so ["X 1/5 d\n", "Y 2/7 d\n"] appears as two lines; a comma inside
     * the data is removed too.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event
    ) {

        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

            if (oper != null) {

                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id() + "");
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.
                        ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " "
                                + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num")
                                + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }

                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal",
                            stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }

    }

    /**
     * Hides the SIAN id checkbox and its label and resets both. The text must stay an integer
     * string, because insert_update parses it with Integer.parseInt.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);
    }

    /**
     * Validates the form, writes the outgoing and incoming MX documents when required, then calls
     * insert_update. Every outcome is reported through wd.labelWord: "#ERR:" plus text on failure,
     * or the server reply from insert_update otherwise. It runs in the background task started by
     * lancio.
     */
    public void salva() throws ParseException {
        try {
            //Variabili
            String prodottoScarico = "";
            String prodottoCarico = "";
            String prodottoCarico2 = "";
            String prodottoCarico3 = "";

            String titoloalcoltotS = "";
            String titoloalcolpotS = "";
            String titoloalcoltotC2 = "", titoloalcoltotC3 = "";
            String titoloalcolpotC2 = "", titoloalcolpotC3 = "";

            String perc_igpS = "", perc_igpC2 = "", perc_igpC3 = "";
            String note = "";
            String data_operazione = "";
            String temp_double = "";
            // For the discharge and the two intermediate loads the typed quantity is used both as
            // kg and as litres. Only the final load takes separate figures, summed from the vessel
            // rows.
            double qtaLS = 0, qtaKgS = 0, qtaLC = 0, qtaKgC = 0, qtaLC2 = 0, qtaKgC2 = 0, qtaLC3 = 0, qtaKgC3 = 0;
            //DATI
            prodottoScarico = editText_prodotto1.getText().trim();

            prodottoCarico = editText_prodotto2.getText().trim();
            prodottoCarico2 = editText_prodotto3.getText().trim();
            prodottoCarico3 = editText_prodotto4.getText().trim();
            note = txtArea_note.getText().trim();
            //Titolo Alcolometrico
            titoloalcolpotS = editText_titoloalcolpot1.getText().trim();
            perc_igpS = editText_percigp1.getText().trim();
            titoloalcoltotC2 = editText_titoloalcoltot3.getText().trim();
            titoloalcolpotC2 = editText_titoloalcolpot3.getText().trim();
            titoloalcoltotC3 = editText_titoloalcoltot4.getText().trim();
            titoloalcolpotC3 = editText_titoloalcolpot4.getText().trim();
            perc_igpC3 = editText_percigp4.getText().trim();
            //qta L
            temp_double = editText_qta1.getText().trim();

            // An empty field keeps 0. Non-numeric text throws NumberFormatException, which is not
            // among the exceptions caught below, so it reaches the handler in lancio.
            if (!temp_double.equals("")) {
                qtaKgS = Double.parseDouble(temp_double);
                qtaLS = Double.parseDouble(temp_double);
            }
            temp_double = editText_qta2.getText().trim();

            if (!temp_double.equals("")) {
                qtaKgC = Double.parseDouble(temp_double);
                qtaLC = Double.parseDouble(temp_double);
            }
            temp_double = editText_qta3.getText().trim();
            if (!temp_double.equals("")) {
                qtaKgC2 = Double.parseDouble(temp_double);
                qtaLC2 = Double.parseDouble(temp_double);
            }
            // Example: two vessel rows with 300 kg/240 L and 200 kg/160 L give qtaKgC3 500.0 and
            // qtaLC3 400.0.
            for (int i = 0; i < lista_4.size(); i++) {
                qtaKgC3 = qtaKgC3 + lista_4.get(i).getColumn_qtaKg();
                qtaLC3 = qtaLC3 + lista_4.get(i).getColumn_qtaL();

            }

            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }

            //Controllo campi obbligatori
            String[] campi_vuoti = new String[20];
            int count = 0;

            if (prodottoScarico.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;

            } else {
                // Only the last row of the lookup counts. A product with no SIAN data leaves all
                // three values empty, so all three messages are recorded.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoScarico);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "", atto_certificato = "", classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                }

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato fisico Scarico) Campo bloccante";
                    count++;
                }
                if (atto_certificato.equals("")) {
                    campi_vuoti[count] = "(Atto Certificato Scarico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                    count++;
                }
            }

            // The third product is optional, but when present it must have a classification.
            if (!prodottoCarico2.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoCarico2);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);

                    classificazione = obj.getString("sian_classificazione");
                }

                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Carico Vinaccia) Campo bloccante";
                    count++;
                }
            }

            // The final load product is required, and it must have a certification act and a
            // classification; its physical state is not checked.
            if (prodottoCarico3.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
                count++;

            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoCarico3);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico = "", atto_certificato = "", classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    atto_certificato = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                }

                if (atto_certificato.equals("")) {
                    campi_vuoti[count] = "(Atto Certificato Carico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
                    count++;
                }
            }

            // These keys must be present in the parameters: toString on a missing one throws
            // NullPointerException, which also ends in lancio's handler.
            HashMap lis = FXMLDocumentController.util.getParameters();
            String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
            String collegamento_prodotto = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String inserisci_mexal = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            // Any recorded message stops the save before any document or database write. The
            // messages become a single labelWord, each followed by CR LF.
            if (campi_vuoti[0] != null) {
                //messaggio ERRORE  
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }

                wd.labelWord = "#ERR:" + builder.toString();
                return;
            } else {
                String ret = "";
                String resulT = "";

                //crea i documenti su Mexal: uno di scarico e uno di carico
                docsMX = new ArrayList<>();

                List<String> prodotto = new ArrayList<>();
                List<Double> qta = new ArrayList<>();
                List<String> iva_prodotto = new ArrayList<>();
                List<String> lotto = new ArrayList<>();
                List<Double> lotto_qta = new ArrayList<>();

                boolean scriviMexal = false;

                // Documents are written unconditionally when RICHIESTA_DOCMEXAL_MODIFICA is off.
                // When it is on, they are written for a new operation or when the user confirmed
                // overwriting; an edited operation without that confirmation creates none and
                // reuses its existing documents, read by getDocumentiFromID.
                if (RICHIESTA_DOCMEXAL_MODIFICA) {
                    if (flg_richiestamodificamexaldoc) {
                        scriviMexal = true;
                    } else {
                        if (flag_modifica) {
                            docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                        } else {
                            scriviMexal = true;
                        }
                    }
                } else {
                    scriviMexal = true;
                }

                if (scriviMexal) {
                    prodotto.clear();
                    qta.clear();
                    lotto.clear();
                    iva_prodotto.clear();
                    lotto_qta.clear();
                    // checkArtMexal returns a count as text, and a value above 0 means the product
                    // is linked and gets a document line. Text that is neither an error nor an
                    // integer makes parseInt throw.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoScarico);

                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        return;
                    }

                    int collegato = Integer.parseInt(resulT);
                    if (collegato > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoScarico));
                        qta.add(qtaKgS);
                        lotto.add("");
                        lotto_qta.add(0d);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoScarico)));
                    }

                    // The outgoing document, with sigla SIGLA_WBS_MEXAL_SC and type SCA, carries
                    // only the discharge line and is skipped when that product is not linked. On
                    // success the returned descriptor is stored and labelWord is cleared, so the
                    // empty test below passes.
                    if (prodotto.size() > 0) {

                        String sigla = SIGLA_WBS_MEXAL_SC;
                        String tipo_mov = "SCA";
                        // getNumeroDocumentoMX supplies the number for this sigla and type, using
                        // idRowSelected, which is 0 for a new operation.
                        String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);

                        wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto,
                                sigla,
                                tipo_mov, "PIGI", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);

                        if (!wd.labelWord.contains("#ERR")) {
                            docsMX.add(wd.labelWord);
                            wd.labelWord = "";
                        }

                    }

                    // A non-empty labelWord means creation failed: the documents recorded so far
                    // are deleted and the save stops. The original error stays in labelWord unless
                    // the deletion reports one of its own.
                    if (!wd.labelWord.equals("")) {
                        //cancella doc mexal
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }

                    // The incoming document groups the lines of up to three load products (fields
                    // 2, 3 and 4) with quantities qtaKgC, qtaKgC2 and qtaKgC3.
                    prodotto.clear();
                    qta.clear();
                    lotto.clear();
                    lotto_qta.clear();
                    iva_prodotto.clear();
                    if (!prodottoCarico.equals("")) {
                        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoCarico);

                        if (resulT.contains("#ERR:")) {
                            wd.labelWord = resulT;
                            return;
                        }
                        int collegato1 = Integer.parseInt(resulT);
                        if (collegato1 > 0) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico));
                            qta.add(qtaKgC);
                            lotto.add("");
                            lotto_qta.add(0d);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico)));
                        }
                    }

                    if (!prodottoCarico2.equals("")) {
                        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoCarico2);

                        if (resulT.contains("#ERR:")) {
                            wd.labelWord = resulT;
                            return;
                        }
                        int collegato1 = Integer.parseInt(resulT);
                        if (collegato1 > 0) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico2));
                            qta.add(qtaKgC2);
                            lotto.add("");
                            lotto_qta.add(0d);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico2)));
                        }
                    }

                    if (!prodottoCarico3.equals("")) {
                        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodottoCarico3);

                        if (resulT.contains("#ERR:")) {
                            wd.labelWord = resulT;
                            return;
                        }
                        int collegato1 = Integer.parseInt(resulT);
                        if (collegato1 > 0) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico3));
                            qta.add(qtaKgC3);
                            lotto.add("");
                            lotto_qta.add(0d);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodottoCarico3)));
                        }
                    }

                    // Created with type CAR and sigla SIGLA_WBS_MEXAL_CR, and only when at least
                    // one load product is linked.
                    if (prodotto.size() > 0) {

                        String sigla = SIGLA_WBS_MEXAL_CR;
                        String tipo_mov = "CAR";
                        String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                        wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto,
                                sigla,
                                tipo_mov, "PIGI", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);

                        if (!wd.labelWord.contains("#ERR")) {
                            docsMX.add(wd.labelWord);
                            wd.labelWord = "";
                        }

                    }

                    // On failure the outgoing document created above is deleted as well, since
                    // docsMX holds both.
                    if (!wd.labelWord.equals("")) {
                        //cancella doc mexal
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }
                }

                // Argument order: the final load product goes in the third slot (prodottoC3),
                // ahead of the second and third products, and insert_update's parameter names
                // follow that order.
                insert_update(data_operazione,
                        prodottoScarico, prodottoCarico3, prodottoCarico, prodottoCarico2, qtaKgS, qtaLS, perc_igpS, titoloalcoltotS, titoloalcolpotS, qtaKgC, qtaLC, qtaKgC2, qtaLC2, qtaKgC3, qtaLC3, perc_igpC2, titoloalcoltotC2, titoloalcolpotC2, perc_igpC3, titoloalcoltotC3, titoloalcolpotC3, note);
                // When the database write fails, documents created during this save are deleted;
                // documents that were only reused from an edited operation are left in place.
                if (scriviMexal && wd.labelWord.contains("#ERR")) {
                    //cancella doc mexal
                    FXMLDocumentController.util.deleteDocMX(docsMX);
                }

            }
        } catch (JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        } catch (IOException | URISyntaxException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }

    /**
     * Adds rows for the final load product to the vessel table. A volume-measured product (litres,
     * or kg with a density) opens the vessel picker, and any other product adds one row holding
     * its current stock. An empty product field adds nothing.
     */
    @FXML
    private void btnAggiungi4(ActionEvent event
    ) {
        try {

            String prodotto = editText_prodotto4.getText().trim();

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0d;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }

                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0d)) //vasca
                {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                    // With vessel management on, the picker lists vessels holding this product
                    // with giacenza>0 and residuo>0, empty vessels whose capacita equals residuo,
                    // and group vessels with stock, excluding the @VASOWBS@ code. Quotes in the
                    // product code are doubled so that it stays inside its SQL string literal.
                    if (GESTIONE_VASCHE) {
                        String src = "  WHERE "
                                + "  (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  "
                                + " AND codice_vaso<>'@VASOWBS@') "
                                + " OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' "
                                + "AND codice_vaso<>'@VASOWBS@' ) "
                                + "OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') "
                                + "AND codice_vaso<>'@VASOWBS@'\n";
                        src += " GROUP BY codice_vaso";
                        controller2.setSearchCaricoScarico(src);

                    } else {
                        // Without vessel management every vessel is offered, grouped by code.
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        // A null list is treated as no selection. Vessels already in the table,
                        // matched by code, are skipped with an information toast, and new rows
                        // start at 0 kg and 0 L.
                        for (int o = 0; o < listas.size(); o++) {
                            String codice = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int id = listas.get(o).getColumn_id();
                            if (!codice.equals("")) {
                                int s = 0;

                                for (int i = 0; i < lista_4.size(); i++) {
                                    if (lista_4.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    lista_4.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0d, 3), FXMLDocumentController.util.MyMathRound(0d, 3), false, "", "", null, null, "", "", "", 0d, "", "", "", "", "", "", "", "", "", capacita));
                                    table_vasca4.setItems(lista_4);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }

                            }

                        }

                    }

                } else //giacenza
                {
                    // Stock path: one row with id 0 and the last litri value returned for the
                    // product. There is no duplicate check, so pressing the button twice adds two
                    // rows.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0d;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_4.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0d, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0d, 3), FXMLDocumentController.util.MyMathRound(0d, 3), false, "", "", null, null, "", "", "", 0d, "", "", "", "", "", "", "", "", "", 0d));
                    table_vasca4.setItems(lista_4);

                }
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected vessel row; an index of -1 means nothing is selected.
     */
    @FXML
    private void btnElimina4(ActionEvent event
    ) {
        try {

            int idriga = table_vasca4.getSelectionModel().getSelectedIndex();

            if (idriga != -1) {
                lista_4.remove(idriga);
                table_vasca4.setItems(lista_4);
            }

        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Empties every input, dates the form today, clears idRowSelected and flag_modifica, and
     * empties the vessel table. The editability of the product fields and the SIAN checkbox are
     * left to the callers and to clearCampi.
     */
    public void resetta() {
        txtArea_note.setText("");
        editText_prodotto1.setText("");
        editText_prodotto2.setText("");
        editText_prodotto3.setText("");
        editText_prodotto4.setText("");
        editText_prodottodescr1.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr3.setText("");
        editText_prodottodescr4.setText("");
        editText_percigp1.setText("");
        editText_percigp4.setText("");
        editText_titoloalcolpot1.setText("");
        editText_titoloalcolpot3.setText("");
        editText_titoloalcolpot4.setText("");

        editText_titoloalcoltot3.setText("");
        editText_titoloalcoltot4.setText("");
        editText_qta1.setText("");
        editText_qta2.setText("");
        editText_qta3.setText("");

        flag_modifica = false;

        dtp_data.setValue(LocalDate.now());
        idRowSelected = 0;
        table_vasca4.getItems().clear();

    }

    /**
     * Shows the SIAN id of the operation, if it has one, and ticks the checkbox only when a real
     * send date is stored. The query turns the zero date into null, and the code also treats empty
     * text, the zero date or the text "null" as no date.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";
        lastID.add(false);
        String data_ido_vecchio = "";
        int id_sian = 0;
        String data_sian = "";
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT invio_sian_id,"
                + "IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data "
                + "FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.
                ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }

            // Example: id 15 with a stored date shows the checkbox ticked with text 15, and id 15
            // without a date shows it unticked. Id 0 hides both controls and resets the text to 0.
            if (id_sian > 0) {

                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");

                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if (!data_sian.equals("null")) {
                            check_idSian.setSelected(true);
                        } else {
                            check_idSian.setSelected(false);
                        }
                    } else {
                        check_idSian.setSelected(false);
                    }
                } else {
                    check_idSian.setSelected(false);
                }

            } else {
                check_idSian.setSelected(false);
                check_idSian.setText("0");

                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }

        } else {
            // A failed query is reported through labelWord, as in the other loaders.
            wd.labelWord = "#ERR:" + data_select;
        }
    }

    /**
     * Loads an operation into the form. It resets the form, records rowID as idRowSelected and
     * schedules setIdSIAN, then reads every movement of the operation and routes each one to a
     * form section by its type and state. flag_modifica becomes true only when the whole load
     * succeeds, and any failure leaves an "#ERR:" labelWord.
     */
    public void modifica(int rowID) {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            String collegamento_mexal = lis.get("MEXAL_COLLEGAMENTO").toString();
            String collegamento_prodotto = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String inserisci_mexal = lis.get("MEXAL_PRODUZIONE").toString();
            // A local copy read fresh from the parameters; inside this method it shadows the field
            // of the same name.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            resetta();

            idRowSelected = rowID;
            int id_mov = 0;
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            String ente_cert_vecchio = "";
            String ente_cert = "";

            // Queued on the FX thread. When modifica itself runs there, as it does from
            // modificaMovimentazione, this runs after modifica returns.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        setIdSIAN(idRowSelected);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);

            tipoSQL.add("select");

            // Returns one row per movement of the operation, joined with its product data. The
            // conditions on z drop movements whose product has no registry row for this context,
            // even though the join is a LEFT JOIN.
            strSQL.add("SELECT z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,"
                    + "a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,"
                    + "b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,"
                    + "b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,"
                    + "b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,"
                    + "b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,"
                    + "b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "
                    + "FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                    + "WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.
                    ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                String tipo_mov = "";
                String cod_stato_fisico = "";
                String num_prot = "";
                id_mov = 0;
                String prodotto = "";
                String tipovino_car = "";
                String prod_stato = "";
                String descrizione = "";
                String percigp = "";
                String titolo_alcol_tot = "";
                String titolo_alcol_pot = "";
                String titolo_alcol_eff = "", data_ido = "", note = "";
                String prodottoMexal = "";
                double qta_mov = 0d;
                double litri = 0d;
                String prodottoS = "";
                String esonero_deroga = "";
                String tenore_zucchero = "";
                String prodottodescr = "";
                String data_documento_giust = "";
                String num_doc_giust = "";
                String cod_prod_mx = "";
                String atto_cert = "";

                String data_oper = "";
                double massa = 0d;
                // Routing by tipo_mov and prod_stato mirrors what insert_update writes: S/B is the
                // discharge, C/I1 the second field, C/I2 the third, and C/F the final load with
                // its vessels. Rows with any other pair are ignored.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {

                        JSONObject rec = arrayJson.getJSONObject(i);
                        tipo_mov = rec.getString("tipo_mov");
                        prod_stato = rec.getString("prod_stato");
                        descrizione = rec.getString("descrizione");
                        cod_prod_mx = rec.getString("cod_prod_mx");
                        percigp = rec.getString("perc_igp");
                        qta_mov = rec.getDouble("qta");
                        litri = rec.getDouble("litri");
                        titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                        id_mov = rec.getInt("id");
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        // Null values may arrive as the literal text "null", which is blanked.
                        data_ido = rec.getString("data_ido").replace("null", "");
                        data_oper = rec.getString("data_oper");
                        percigp = rec.getString("perc_igp");
                        prodotto = rec.getString("cod_tipo_vino");
                        prodottodescr = rec.getString("descrizione");
                        massa = rec.getDouble("sian_massa_volumica");
                        tenore_zucchero = rec.getString("tenore_zucchero");
                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                        note = rec.getString("note").replace("null", "");
                        // Category and unit are looked up for every movement, but only the
                        // final-load branch uses them.
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

                        if (tipo_mov.equals("S") && prod_stato.equals("B")) //scarico
                        {
                            // The discharge is stored as a negative value, so a stored -1200.0 is
                            // shown as 1200.0.
                            qta_mov = qta_mov * -1;
                            editText_prodotto1.setText(prodotto);
                            editText_prodottodescr1.setText(descrizione);
                            editText_percigp1.setText(percigp);
                            editText_titoloalcolpot1.setText(titolo_alcol_pot);
                            editText_qta1.setText(String.valueOf((qta_mov)));
                        } else if (tipo_mov.equals("C") && prod_stato.equals("I1")) //1a col
                        {
                            editText_prodotto2.setText(prodotto);
                            editText_prodottodescr2.setText(descrizione);
                            editText_qta2.setText(String.valueOf((qta_mov)));
                        } else if (tipo_mov.equals("C") && prod_stato.equals("I2")) //2a col
                        {
                            editText_prodotto3.setText(prodotto);
                            editText_prodottodescr3.setText(descrizione);

                            editText_titoloalcolpot3.setText(titolo_alcol_pot);
                            editText_titoloalcoltot3.setText(titolo_alcol_tot);

                            editText_qta3.setText(String.valueOf((qta_mov)));
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) //3a
                        {

                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lastID.add(false);
                            //OTTENGO ID,QTA MOVIMENTATA PER IL TIPO VINO DA VASI VINARI
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                            data_select = FXMLDocumentController.sk1Comm.
                                    ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0d;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // lista_4 is cleared before the vessel rows are rebuilt.
                                lista_4.clear();
                                if (arrayo.length() > 0) {
                                    for (int k = 0; k < arrayo.length(); k++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k);
                                            qta = recr.getDouble("qta_mov");
                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            // Current stock and residuo for each vessel; with
                                            // vessel management on, only stock of this product
                                            // counts.
                                            if (GESTIONE_VASCHE) {
                                                array = FXMLDocumentController.ricerca.
                                                        giacenzaVasi("", " WHERE cod_tipo_vino='" + prodotto.replace("'", "''") + "' AND id=" + id + " GROUP BY id ", false);
                                            } else {
                                                array = FXMLDocumentController.ricerca.
                                                        giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);

                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza_back = 0d, residuo_back = 0d;
                                            // The last row wins; giacenza is rounded to 3 decimals
                                            // and residuo to 2.
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);
                                                id = recd.getInt("id");
                                                giacenza_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                residuo_back = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 2);
                                            }
                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }
                                            double kg = 0d;
                                            // kg follow from litres by the same density rule as in
                                            // the edit handlers: 400 L at massa 1.05 gives 420.0
                                            // kg, while no density, or one of 99 and above, keeps
                                            // 400. For kg products KG_ROUNDUP then rounds the
                                            // value up.
                                            if (massa > 0d && massa < 99) {
                                                kg = FXMLDocumentController.util.MyMathRound(qta * massa, 3);
                                            } else {
                                                kg = qta;
                                            }
                                            double L = qta;
                                            if (um.toLowerCase().equals("kg")) {
                                                boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                                if (KG_ROUNDUP) {
                                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                }
                                            }
                                            lista_4.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"),
                                                    recr.getString("descr_vaso"), giacenza_back, residuo_back,
                                                    percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool,
                                                    "", "", null, null, cod_prod_mx, "", "", 0d, "", "", "", "", "", "", "", "", "", capacita));
                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }
                                    }
                                } else {
                                    //nessun vaso collegato: riga unica con la giacenza del prodotto
                                    JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                    double giacenza_back = 0d;
                                    for (int j = 0; j < ar.length(); j++) {
                                        JSONObject obj = ar.getJSONObject(j);
                                        giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                    }
                                    // Here the row carries the movement id instead of a vessel id,
                                    // with litri as its litres and the movement quantity as its
                                    // kg.
                                    lista_4.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "",
                                            giacenza_back, 0d, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri, 3), FXMLDocumentController.util.MyMathRound(qta_mov, 3), false,
                                            "", "", null, null, cod_prod_mx, "", "", 0d, "", "", "", "", "", "", "", "", "", 0d));
                                }
                            }

                            // These fields, including the date, are filled only from the
                            // final-load movement; without one, the form keeps today's date from
                            // resetta.
                            dtp_data.setValue(LocalDate.parse(data_oper));
                            editText_prodotto4.setText(prodotto);
                            editText_prodottodescr4.setText(descrizione);
                            editText_percigp4.setText(percigp);
                            editText_titoloalcolpot4.setText(titolo_alcol_pot);
                            editText_titoloalcoltot4.setText(titolo_alcol_tot);
                            txtArea_note.setText(note);
                            table_vasca4.setItems(lista_4);
                        }

                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }

                }//for
                flag_modifica = true;

                return;

            } else {
                wd.labelWord = "#ERR:" + data_select;
                return;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return;
        }
    }

    /**
     * Builds every statement of the save as one batch and sends it in a single request. Statements
     * go into the parallel lists strSQL, tipoSQL, lastID and lenghtBidimensionalArray, and row
     * iterator of tipo_ins and valore holds the typed parameters of the statement appended at that
     * step. The server reply, or "#ERR:" with the exception message, is left in labelWord.
     */
    public void insert_update(String data_operazione, String prodottoS, String prodottoC3, String prodottoC, String prodottoC2, double qtaKgS, double qtaLS, String percigpS, String titoloalcoltotS, String titoloalcolpotS, double qtaKgC, double qtaLC, double qtaKgC2, double qtaLC2, double qtaKgC3, double qtaLC3, String percigpC2, String titoloalcoltotC2, String titoloalcolpotC2, String percigpC3, String titoloalcoltotC3, String titoloalcolpotC3, String note) {
        try {
            int iterator = 0;
            Double rapportoC3 = 0d;
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean SIAN_INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            Double residuo_back_ripagi = 0d;
            int iteratorVasca = 0, iteratorProdotto = 0;
            double qtaKg = 0d;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;

            // This is the same list as lista_4, because btnAggiungi4 and modifica bind
            // table_vasca4 to it.
            int sizeC3 = table_vasca4.getItems().size();
            // The matrices are sized before any statement is built, and each step writes one row,
            // so the count must cover every statement appended below. Example: editing, with both
            // optional loads, a vessel product in two vessels, two documents and a SIAN id, gives
            // 1+1+4+2+1+4+1 = 14 rows.
            int mo = 3;
            //calcolare numero totale query
            if (flag_modifica) {
                mo = 4;
            }
            int idsi = 0;
            // The checkbox text must parse as an integer; clearCampi and setIdSIAN keep it that
            // way.
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
            }

            int mas = 0;
            String stato_fisico = "";
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodottoC3);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoC3);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            double massa = 0d;
            double volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");

            }

            //una riga di movimento vaso per ogni vasca in tabella, se il prodotto va in vasca
            if ((massa > 0d && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))) {
                // This condition must match the one guarding the vessel loop further down, or the
                // matrices would be sized for the wrong number of rows.
                mas = mas + 2 + (sizeC3);
            } else {
                mas = mas + 2;
            }

            int prodc = 0;
            if (!prodottoC.equals("")) {
                prodc = 1;
            }
            int prodc2 = 0;
            if (!prodottoC2.equals("")) {
                prodc2 = 1;
            }
            int prods = 1;
            int num_righe = prodc2 + prods + mo + docsMX.size() + idsi + mas + prodc;
            tipo_ins = new String[num_righe][35];
            valore = new String[num_righe][35];

            // An edit deletes the old operation in the same batch and inserts a new one, so the
            // saved operation gets a new id.
            if (flag_modifica) {
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;

            }

            //Inserimento Operazioni Generali
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "PI", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "",
                    "", "", "", "", "", "", "", "", "",
                    "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0",
                    "", "", "", "");
            // sqlUtil keeps only the statement built by its most recent helper call, so its lists
            // are copied straight after each call.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //Inserimento Last ID
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            //Inserimento Movimenti Generali
            //Recupera prodotto in base al codice articolo Mexal
            String cod_prod_mx = "";
            // Only an exact "#ERR" reply is treated as an error; otherwise any "null" text is
            // blanked.
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodottoS);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoS);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");

            }
            //scarico
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodottoS, "", "", "", "0", (-1 * qtaKgS) + "", (-1 * qtaLS) + "", stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigpS, titoloalcoltotS, titoloalcolpotS, "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            if (!prodottoC.equals("")) {
                cod_prod_mx = "";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodottoC);
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res.replace("null", "");
                }
                stato_fisico = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoC);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                //carico
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodottoC, "", "", "", "0", (qtaKgC) + "", (qtaLC) + "", stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", ""); // one "" was missing (11 columns after cod_prod_mx)
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            if (!prodottoC2.equals("")) {
                cod_prod_mx = "";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodottoC2);
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res.replace("null", "");
                }
                stato_fisico = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoC2);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                //carico
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodottoC2, "", "", "", "0", (qtaKgC2) + "", (qtaLC2) + "", stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF, "I2", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigpC2, titoloalcoltotC2, titoloalcolpotC2, "", "", "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodottoC3);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null", "");
            }
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodottoC3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodottoC3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0d;
            volume_nominale = 0d;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Final load row: type C, state F, with the totals summed from the vessel rows. It
            // must be the last movement inserted, so that the @id_mov capture below refers to it.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodottoC3, "", "", "", "0", (qtaKgC3) + "", (qtaLC3) + "", stato_fisico,
                    FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigpC3, titoloalcoltotC3, titoloalcolpotC3, "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;
            //Inserimento Last ID
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;

            // Writes one vessel movement per table row for a volume-measured product, linked to
            // @id_mov, with the row's litres and invio flag.
            if ((massa > 0d && um.toLowerCase().equals("kg")) || (um.toLowerCase().equals("l"))) {
                for (int i = 0; i < sizeC3; i++) {
                    int flg_invio = 0;
                    if (lista_4.get(i).getColumn_invio() == true) {
                        flg_invio = 1;
                    }

                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            lista_4.get(i).getColumn_id() + "",
                            "0",
                            "PI",
                            prodottoC3,
                            lista_4.get(i).getColumn_qtaL() + "",
                            FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio + "");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }

            }

            //c_movimenti_mx
            for (int i = 0; i < docsMX.size(); i++) {
                // Each descriptor is pipe-separated: sigla, series, number, date, movement type,
                // causale, warehouse. Numeric parts may arrive as decimals and are floored, so
                // "57.0" becomes 57, and the date keeps characters 0-3, 5-6 and 8-9 joined by
                // dashes.
                String[] a = docsMX.get(i).trim().split("\\|");
                String sigla = a[0];
                int serie = (int) Math.floor(Double.parseDouble(a[1]));
                int numero = (int) Math.floor(Double.parseDouble(a[2]));
                int causale = (int) Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = a[4];//tipo_mov

                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                        "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            //Update in caso di id_sian_rel
            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                if (er == true) {
                    hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (er == false && controlIfChangeDate == false) {
                    hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
                } else if (er == false && controlIfChangeDate == true) {
                    hj += "0,invio_sian_data='0000-00-00' ";
                }
                hj += "WHERE id=@id_oper";
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            }
            // The whole batch travels in one request, and lancio's callback inspects the reply
            // left in labelWord.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.
                    ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            wd.labelWord = data_select;

        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }

    /**
     * Deletes an operation: first each linked MX document, then the operation row, re-inserting a
     * placeholder row when the operation already has a SIAN id. Every path returns false, so
     * callers learn the outcome from labelWord, which is written only on failure.
     */
    public boolean elimina(int id_delete) {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson = "";
        String data_oper = "";

        try {

            //cancella prima i documenti collegati su Mexal, poi l'operazione
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            // Documents are removed first, so a document failure stops the method before any
            // database change.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete + "");
            tipoSQL.add("select");

            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.
                    ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            if (!data_select.contains("#ERR:")) {
                // A literal "[]" reply means there are no linked documents.
                if (!data_select.equals("[]")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {

                            // deleteDocMexal takes arrays, so each document is sent as a set of
                            // one-element arrays.
                            int[] mx_num = new int[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            String[] mx_sigla = new String[1];
                            int[] mx_ser = new int[1];
                            int[] mx_mag = new int[1];

                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // Dashes are dropped from the date, turning YYYY-MM-DD into YYYYMMDD.
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");

                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A reply containing "#OK:", or one saying the document was not found,
                            // counts as done, so documents already removed do not block the
                            // deletion. Any other reply aborts, with that reply in labelWord.
                            if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                wd.labelWord = "#ERR:" + err;
                                return false;
                            }

                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                }
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.
                        ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // Reads the SIAN id, code and date needed for the placeholder row.
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");

                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }

                    int id_mov_ = 0;
                    //QUERY RECUPERA ID RIGA MOVIMENTO COLLEGATO
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                    data_select = FXMLDocumentController.sk1Comm.
                            ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        for (int i = 0; i < arrayJson1.length(); i++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }

                        strSQL = new ArrayList<>();
                        tipoSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();

                        int iterator = 0;
                        // One matrix row for the DELETE, plus one more for the placeholder insert
                        // when it is needed.
                        if (id_sian_deri > 0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];

                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }

                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;

                        //operazione già inviata al SIAN: reinserisce una riga segnaposto con lo stesso id SIAN
                        if (id_sian_deri > 0) {

                            // The placeholder keeps the deleted operation's code, date and SIAN
                            // id, with zeroed document fields and tipo_oper C. Its 14 placeholders
                            // match the 14 typed values set below.
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id)"
                                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            lenghtBidimensionalArray.add(14);
                            lastID.add(false);

                            tipo_ins[iterator][0] = "string";//azienda
                            tipo_ins[iterator][1] = "string";//sotto_az
                            tipo_ins[iterator][2] = "string";//cod_oper
                            tipo_ins[iterator][3] = "date";//data_oper
                            tipo_ins[iterator][4] = "string";//mx_doc_sigla
                            tipo_ins[iterator][5] = "int";//mx_doc_ser

                            tipo_ins[iterator][6] = "int";//mx_doc_num
                            tipo_ins[iterator][7] = "int";//mx_doc_causale
                            tipo_ins[iterator][8] = "string";//mx_doc_clifor
                            tipo_ins[iterator][9] = "int";//mx_doc_magazzino
                            tipo_ins[iterator][10] = "string";//icqrf
                            tipo_ins[iterator][11] = "string";//cod_committente
                            tipo_ins[iterator][12] = "string";//tipo_oper
                            tipo_ins[iterator][13] = "int";

                            valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                            valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                            valore[iterator][2] = cod_oper_de;
                            valore[iterator][3] = data_oper;
                            valore[iterator][4] = "";
                            valore[iterator][5] = "0";
                            valore[iterator][6] = "0";
                            valore[iterator][7] = "0";
                            valore[iterator][8] = "";
                            valore[iterator][9] = "0";
                            valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                            valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                            valore[iterator][12] = "C";
                            valore[iterator][13] = id_sian_deri + "";
                            iterator++;

                        }

                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.
                                ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                        // Both branches return false; labelWord is written only when the reply
                        // contains "#ERR:".
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord = "#ERR:" + data_select;

                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }
                } else {
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }
            } else {
                wd.labelWord = "#ERR:" + data_select;

                return false;
            }

        } catch (Exception ex) {

            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
    }

    /**
     * Fills the second quantity as a percentage of the first, using altre_raspi from the discharge
     * product's data: 1000 at 4 gives 40.0. A missing or null percentage, an empty second product,
     * an empty first product or a quantity of 0 each show their own alert instead.
     */
    @FXML
    void btnCalcolaRaspi(ActionEvent event
    ) throws JSONException {
        String prodotto = editText_prodotto1.getText().trim();
        String prodotto2 = editText_prodotto2.getText().trim();
        String qtaProdotto1 = editText_qta1.getText().trim();
        if (qtaProdotto1.equals("")) {
            qtaProdotto1 = "0.0";
        }
        // An empty quantity counts as 0.0; any other non-numeric text throws NumberFormatException
        // out of the handler.
        double qta = Double.parseDouble(qtaProdotto1);
        if (qta > 0) {
            if (!prodotto.equals("")) {

                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                Double perc = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    // A null value is read as 0.0, which then triggers the missing-parameter
                    // alert.
                    perc = Double.parseDouble(obj.get("altre_raspi").toString().trim().replace("null", "0.0"));
                }

                if (perc > 0) {
                    double qtaPerc = (FXMLDocumentController.util.MyMathRound(qta, 3) * perc) / 100d;
                    if (!prodotto2.equals("")) {
                        editText_qta2.setText(String.valueOf(FXMLDocumentController.util.MyMathRound(qtaPerc, 3)));
                    } else {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Prodotto2 bloccante");
                    }
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Parametro in anagrafica prodotto non inserito");
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Prodotto1 bloccante");
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Qta bloccante");
        }

    }

    /**
     * Same calculation using altre_vinacce, writing into the third quantity and requiring the
     * third product: 1000 at 12 gives 120.0.
     */
    @FXML
    void btnCalcolaVinacce(ActionEvent event
    ) throws JSONException {
        String prodotto = editText_prodotto1.getText().trim();
        String prodotto2 = editText_prodotto3.getText().trim();
        String qtaProdotto1 = editText_qta1.getText().trim();
        if (qtaProdotto1.equals("")) {
            qtaProdotto1 = "0.0";
        }
        double qta = Double.parseDouble(qtaProdotto1);
        if (qta > 0) {
            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                Double perc = 0d;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    perc = Double.parseDouble(obj.get("altre_vinacce").toString().trim().replace("null", "0.0"));
                }

                if (perc > 0) {
                    double qtaPerc = (FXMLDocumentController.util.MyMathRound(qta, 3) * perc) / 100d;
                    if (!prodotto2.equals("")) {
                        editText_qta3.setText(String.valueOf(FXMLDocumentController.util.MyMathRound(qtaPerc, 3)));
                    } else {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Prodotto3 bloccante");
                    }
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Parametro in anagrafica prodotto non inserito");
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Prodotto1 bloccante");
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Campo Qta bloccante");
        }

    }
}
