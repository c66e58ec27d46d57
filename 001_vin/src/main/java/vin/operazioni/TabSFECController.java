/*
 * Records one cellar operation of type "SF" in a JavaFX tab: one product is unloaded from vessels
 * in table_1, products are loaded into vessels in table_3, and an optional second product is
 * loaded as a single quantity in editText_qta2. The cell-edit handlers convert between litres and
 * kilograms through the product's sian_massa_volumica and, when GESTIONE_VASCHE is set, cap each
 * entry by the vessel's stock or free room. Saving runs inside a WorkIndicatorDialog task: salva
 * validates the products, may create MX unload and load documents, and then insert_update sends
 * one batch of statements to the server. Background results and errors travel through the shared
 * string wd.labelWord, which each task-end handler reads to either show an alert or reset the form
 * and reload the list. modifica reloads a stored operation into the form and sets flag_modifica,
 * which turns the next save into a delete followed by a re-insert.
 */
package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.Scene;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.ComboBoxCell;
import vin.Class.DatePickerCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Class.EditingCellStringDocumenti;
import vin.Uility.Utility;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

@SuppressWarnings("deprecation")
public class TabSFECController implements Initializable {

    /**
     * Rows of table_1, the unload side: one row per vessel chosen in btnAggiungi1 or rebuilt by
     * modifica, or a single vessel-less row when the product is not tracked by vessel. salva adds
     * up qtaL and qtaKg over these rows to get the unload totals.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * Rows of table_3, the load side. btnAggiungi3 and modifica fill it, and insert_update writes
     * one c_movimenti row per entry plus a vessel movement when the product is measured in litres
     * or in kg with a known density.
     */
    ObservableList<ColumnTablePoolCompleta>lista_3=FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    /**
     * Certificate choices shown in cmbx_certificazione1. riempiComboBoxCertificazione rebuilds the
     * list, and salva takes the protocol number, ido date and certifying body of the unload
     * movement from the selected entry.
     */
    ObservableList<CertificazioneComboBox>items=FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Certifying bodies offered by the ComboBoxCell of column_entecert3.
     * riempiComboBoxEnteCertificatore reloads the list and puts a leading null so a row can hold
     * no body. The list is shared by every cell, so reloading it changes the choices in all rows.
     */
    ObservableList<CodiceDescrizione>lista_ente=FXCollections.observableArrayList();

    /**
     * Built once, when the controller is constructed, from the global company, sub-company, ICQRF,
     * committente and warehouse values. With "AnagProdotti.fxml" appended it is the key into
     * Wbs.openTabs, so one product-registry tab is reused per context.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    /**
     * Descriptors of MX documents, each returned as a "|"-separated string. salva sets the list on
     * every save, either to documents it creates or to the links already stored for the operation.
     * insert_update splits each entry and stores it in c_movimenti_mx, so it depends on salva
     * having run first.
     */
    List<String> docsMX = null;

    /**
     * Id of the c_operazioni row being edited, or 0 when a new operation is being written. resetta
     * sets it to zero; modificaMovimentazione and modifica set it from the selected row. salva
     * uses it to number documents, and insert_update deletes this id before writing again.
     */
    int idRowSelected=0;
    @FXML
    public Label label_Sian;
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_dataoper;
    
    @FXML
    ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    
    @FXML
    public TextArea note;

    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TextField editText_prodottodescr1;

    @FXML
    public TextField editText_percigp1;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_qta2;

    /**
     * TABLE
     */
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_vasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_numprot3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Date> column_dataido3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;

     //tabella di esposizione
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
    * True only after modifica has loaded an operation. While it is set, the four quantity handlers
    * skip the stock and room caps, insert_update first deletes the old operation, and lancio may
    * ask whether to overwrite the MX documents. resetta and the end of a successful save clear it.
    */
   public boolean flag_modifica=false;


/**
 * Loaded from the parameter map in initialize. When false, initialize hides the stock and residue
 * columns of both tables and the quantity handlers accept any value.
 */
boolean GESTIONE_VASCHE=false;
    /**
     * Loaded from the parameters in initialize. When true, a kg figure derived from litres passes
     * through RoundUpCeiling before it is stored in the row.
     */
    boolean KG_ROUNDUP = false;

    //lista delle operazioni mostrate in tabella
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    JasperReport jasperReport = new JasperReport();
    
    
    /**
     * The answer lancio gets from its overwrite dialog. salva reads it to choose between creating
     * new MX documents and re-linking the ones already stored for the operation.
     */
    boolean flg_richiestamodificamexaldoc = false; 
    
    /**
     * Loaded from the parameters and passed negated to refreshListaOperazioni, so a setting of 30
     * is sent as -30.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    /**
     * btnSalvaMovimento sets this before every save. It is true only when the operation date
     * changed during an edit and the user typed PROCEDI; insert_update then clears the SIAN id and
     * date of an unchecked SIAN entry instead of keeping them.
     */
    boolean controlIfChangeDate = false;
    /**
     * The dialog of the background task now running. The task body and its end handler share it
     * through labelWord, and each handler sets it back to null when done. salva, insert_update,
     * setIdSIAN, modifica and elimina write to wd.labelWord, so they expect to run inside a task
     * that has set this field.
     */
    WorkIndicatorDialog wd=null;
        

    
    /**
     * Prints the vinification report. The server is first asked to build a temporary table for the
     * current user over two date ranges; the jrxml report then runs a query on that table, and the
     * server's output file is downloaded. If the table request fails, its error text is shown
     * instead.
     */
    @FXML
    void btnStampaVinificazione(ActionEvent event) throws IOException, JSONException {
        String dadatavin = "";
        String adatavin = "";
        String adata = LocalDate.now().toString();
        String dadata = "";
        // The general range starts on the day after the stored year-start date; only the literal
        // date tested below is used unchanged. For example a stored value of Y-07-31 gives a start
        // of Y-08-01. The end of the range is today.
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if (endtime2 != null) {
            if (endtime2.toString().equals("2017-01-01")) {
                dadata = endtime2.toString();
            } else {
                dadata = endtime2.plusDays(1).toString();
            }
        }

        // The vinification year runs from 08-01 to 07-31 of the next year. Calendar.MONTH counts
        // from zero, so adding 1 gives 1 to 12. From August to December the range starts in the
        // current year; from January to July it starts in the previous one. A run in March of year
        // Y gives Y-1-08-01 to Y-07-31, and a run in September of Y gives Y-08-01 to Y+1-07-31.
        Calendar now = Calendar.getInstance();
        int meseCorrente = now.get(Calendar.MONTH) + 1;
        if (meseCorrente > 7) {
            int anno = now.get(Calendar.YEAR);
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        } else {
            int anno = now.get(Calendar.YEAR) - 1;
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        }

        String ret = "";
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();

        // The header carries the company keys, the user and both ranges. It is wrapped in a
        // one-element array under "testata", so the server receives {"testata":[{...}]}.
        JSONObject objTestata = new JSONObject();
        objTestata.put("azienda", FXMLDocumentController.GLOBAL_AZIENDA);
        objTestata.put("sotto_az", FXMLDocumentController.GLOBAL_SOTTOAZZ);
        objTestata.put("icqrf", FXMLDocumentController.GLOBAL_ICQRF);
        objTestata.put("cod_committente", FXMLDocumentController.GLOBAL_CODCOMM);
        objTestata.put("utente", FXMLDocumentController.GLOBAL_UTENTE);
        objTestata.put("dadata", dadata);
        objTestata.put("adata", adata);
        objTestata.put("dadatavin", dadatavin);
        objTestata.put("adatavin", adatavin);
        arrayGeneral.put(objTestata);

        mainObj.put("testata", arrayGeneral);

        String strJson = mainObj.toString();

        // Server requests are a command name and a JSON payload joined by "#@". A reply that
        // contains "#ERR:" marks a failure, and the report is then skipped.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "CreaTabellaTemporaneaTempUtente#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            // The report reads from table_ followed by the lower-cased user name, the table the
            // previous request has just filled, so each user prints from their own snapshot.
            String strWHERE = "SELECT id,invio_sian_id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione,annata, num_prot_ido,ente_cert,"
                    + "data_ido,qta,cod_mx,cod_clifor, sian_cat_prodotto,sian_cod_stato_fisico,litri, progr FROM table_"
                    + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase();

            // key and value are parallel lists: the i-th key names the i-th value. The QUERY entry
            // carries the SQL, and the other entries scope it to the current company.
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
            // JSONjr packs the report name and the parameters into a request. The server's reply
            // to "JasperReport#@" is the file name handed to downloadFileTemp.
            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 2, "");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    /**
     * Opens the product registry for the code in editText_prodotto1, and does nothing when the
     * field is empty. If a registry tab is already registered under the chiave key, its content is
     * replaced by a freshly loaded view and that tab is selected. Otherwise a new tab is added
     * next to this one, registered in Wbs.openTabs, and unregistered when closed.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                // The view is loaded again even when the tab already exists, so
                // setProdottoModificaOperazione always reaches a new controller and the previous
                // registry state is discarded.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // Two getParent steps up from anchormaster must reach the TabPane. The cast fails
                // if this view is placed in any other layout.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key on close stops a later call from reusing a closed tab; the next
                // request builds a new one.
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
     * Same as btnActionModificaProdotto, but for the code in editText_prodotto2. Both use the same
     * map key, so they share a single registry tab.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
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
     * Commit handler for the kg column of table_1, the unload side. It looks up the product's unit
     * and density, derives the other unit, and, outside edit mode with GESTIONE_VASCHE on, rejects
     * quantities above the row's stock unless the vessel is a group. A rejected value only shows a
     * toast and leaves the row unchanged. An accepted value is stored in qtaKg, and the derived
     * litres go into qtaL.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();

        int id_vaso = d.getColumn_id();
        // Group vessels, as reported by getFlagGruppoVaso for the row id, are exempt from the
        // stock cap below.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        // An empty product code leaves um as "" and massa as 0. Both units then get the same
        // number, and the cap does not apply because the unit is neither "kg" nor "l".
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                // If the lookup returns more than one record, the density of the last one is kept.
                // When the lookup answers with "#ERR", massa stays 0 and no conversion takes
                // place.
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        // The direction of conversion depends on the header text of the edited column: any header
        // containing "kg", ignoring case, counts as the kg column. Renaming a column header in the
        // FXML therefore changes which way the numbers are converted.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            // Density is used only for products measured in kg with massa above 0 and below 99; in
            // every other case the number is copied across. Example: 100 kg with massa 1.25 gives
            // 100 / 1.25 = 80.000 L, rounded to 3 decimals.
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaL = qtaKg;

            } else {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            }

        } else {
            qtaL = t.getNewValue();
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaKg = qtaL;
            } else {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            }
        }

        // The cap checks are skipped while an existing operation is being edited, so an edit can
        // keep a quantity that is larger than the stock now shown.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {

                    //Controllo che l'utente non inserisca qtà maggiori della giacenza,
                    //solo se la vasca è gestita a litri oppure a Kg con massa volumica nota.
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        // The cap always compares litres with giacenza, even for an edit in kg.
                        // With massa 1.25, 100 kg becomes 80 L and is accepted when the stock is
                        // 90 and rejected when it is 75.
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            d.setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        d.setColumn_qtaKg(t.getNewValue());
                    }

                } else {
                    d.setColumn_qtaKg(t.getNewValue());
                }

            } else {
                d.setColumn_qtaKg(t.getNewValue());
            }
        } else {
            d.setColumn_qtaKg(t.getNewValue());
        }

        // The second write fills in the other unit. For a kg header qtaL receives the derived
        // litres; for any other header qtaKg receives the derived kg, rounded up when KG_ROUNDUP
        // is set, replacing the raw value stored just above.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            //togliere decimali qtaKg
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Commit handler for the litre column of table_1. The lookups, conversion and stock cap are
     * the same as in scaricoControlloKg; the new value is stored in qtaL and the derived kg in
     * qtaKg.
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
        double massa = 0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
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
            qtaKg = t.getNewValue();
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaL = qtaKg;

            } else {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            }

        } else {
            qtaL = t.getNewValue();
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaKg = qtaL;

            } else {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            }
        }

        // In edit mode the quantity is accepted without the stock check.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {

                    //Controllo che l'utente non inserisca qtà maggiori della giacenza,
                    //solo se la vasca è gestita a litri oppure a Kg con massa volumica nota.
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        // The cap is the row's stock in litres: with a stock of 500, an entry of
                        // 500 passes and 500.001 is rejected with a toast.
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            d.setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        d.setColumn_qtaL(t.getNewValue());
                    }

                } else {
                    d.setColumn_qtaL(t.getNewValue());
                }

            } else {
                d.setColumn_qtaL(t.getNewValue());
            }
        } else {
            d.setColumn_qtaL(t.getNewValue());
        }

        // For the litre column the kg figure comes from the density. With massa 1.25, 80 L gives
        // 100.000 kg, and with KG_ROUNDUP set, a fractional result passes through RoundUpCeiling
        // before it is stored.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            //togliere decimali qtaKg
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

  



//<editor-fold defaultstate="collapsed" desc="Metodi">   

    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        // Commit handler for the litre column of table_3, the load side. It derives the units the
        // same way as the unload handlers but caps against the row's residuo scaled by 100 rather
        // than against stock, and has no group-vessel exemption. The accepted value goes into qtaL
        // and the derived kg into qtaKg.
        ColumnTablePoolCompleta d = t.getRowValue();

        d.getColumn_giacenza();

        //lt o kg
        String nomeColonna = t.getTableColumn().getText();
        // residuo is the free room recorded when the row was added; btnAggiungi3 recalculates it
        // for vessels that are also being unloaded in table_1.
        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";

        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //recuperaimo il sian,  categoria e la unità di misura del prodottoe la massa volumica
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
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
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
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
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {

                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // As on the unload side, edit mode skips the cap. It also applies only to products in
        // litres or in kg with a known density.
        if (!flag_modifica) {
            //Se la Prop gestione vasche è a true posso inserire solo qta <= residuo
            if (GESTIONE_VASCHE) {

                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // The limit is residuo multiplied by 100 and rounded to 3 decimals, and it is
                    // compared with litres. A residuo of 12.5 lets up to 1250 L through, and
                    // 1250.5 L is rejected.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {

                        // The row is reached through the table items at the edited index. That is
                        // the same object as d, so the second write further down updates the same
                        // row.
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
        //-------------------------------------------------------------------------------------
        // Aggiorno i valori della tabella pool completa
        //-------------------------------------------------------------------------------------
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
     * Commit handler for the kg column of table_3. It matches caricoControlloL, except that the
     * accepted value goes into qtaKg and the derived litres into qtaL.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();

        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();

        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";

        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            //recuperaimo il sian,  categoria e la unità di misura del prodottoe la massa volumica
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;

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
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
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
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {

                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            //Se la Prop gestione vasche è a true posso inserire solo qta <= residuo
            if (GESTIONE_VASCHE) {

                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // The same residuo × 100 limit applies, still checked against the litres
                    // derived from the kg entry: with massa 1.25 and residuo 10, 1200 kg is 960 L
                    // and passes, while 1300 kg is 1040 L and fails.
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
        //-------------------------------------------------------------------------------------
        // Aggiorno i valori della tabella pool completa
        //-------------------------------------------------------------------------------------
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
     * Deletes the operation selected in table_operazioni. Nothing happens without a selection. The
     * user must type PROCEDI in the dialog; a cancel or any other text does nothing. The deletion
     * then runs in the background through lancioElimina.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        //ottengo i dati elaborati selezionati
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {

            //chiedo conferma della cancellazione
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            if (resultim.isPresent()) {

                // The comparison is exact and case-sensitive after trimming, so " PROCEDI " is
                // accepted and "procedi" is not.
                if (resultim.get().trim().trim().equals("PROCEDI")) {

                    lancioElimina(oper);

                }
            }
        }
    }

    /**
     * Opens the manual file in the doc folder under the working directory with the desktop's
     * default viewer. Nothing happens where the Desktop API is not supported, and any failure,
     * such as a missing file, is shown in an alert.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {

            if (Desktop.isDesktopSupported()) {

                String br = FXMLDocumentController.util.getPathSO();

                String workingDir = System.getProperty("user.dir");

                // The path separator comes from getPathSO, so the same code builds the path on
                // each operating system.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";

                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);

            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Prepares the form for a new operation: the product fields become editable again, the SIAN
     * controls are hidden, the fields and tables are emptied, and the list is reloaded. Any
     * exception is dropped without a message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {

        }

    }

    /**
     * Opens the modal operation search, restricted to type "SF". An empty result reloads the
     * default list; a "#ERR:" result is shown as an error; otherwise the result is a JSON array of
     * operations that replaces the rows of table_operazioni. The form is then reset whatever the
     * outcome.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);

            stage.setTitle("Ricerca");
            Scene scene;

            scene = new Scene((Pane) loader.load());

            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            controller.setOperazione("SF");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // getResult is read only after showAndWait returns, that is, after the search window
            // has closed.
            String resultJSON = controller.getResult();

            //resultJSON  è un jsonarray
            if (resultJSON.equals("")) {
                //refresh normale
                refreshLista();
            } else {
                String r = "";
                if (!resultJSON.contains("#ERR:")) {

                    //clear list
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);

                            // Stored dates come as year-month-day and are shown in day-month-year
                            // order. A record that fails to convert or parse shows an alert and
                            // ends the method, leaving the rows added so far in the list.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                    false,
                                    rec.getInt("id"),
                                    currentDate,

                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")));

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

            // The form is cleared after any search, so an operation that was half edited is
            // discarded.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Starts the save. When an existing operation is edited and RICHIESTA_DOCMEXAL_MODIFICA is on,
     * the user is asked whether to overwrite the MX documents, and the answer is stored for salva.
     * salva then runs as the body of a WorkIndicatorDialog task. The end handler shows the error
     * when wd.labelWord contains "#ERR"; otherwise it resets the form, leaves edit mode, reloads
     * the list and shows a success toast.
     */
    private void lancio() {
        try {

            HashMap lis = FXMLDocumentController.util.getParameters();

            // The parameter is stored as text, so only the text "true", ignoring case, turns the
            // question on.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            //se sono in modifica vendo alert
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                flg_richiestamodificamexaldoc = false;
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && (result.get() == ButtonType.OK)) {
                    flg_richiestamodificamexaldoc = true;

                }

            } else {
                flg_richiestamodificamexaldoc = false;
            }

            // wd has to exist before the task starts, because salva writes its result into
            // wd.labelWord and the end handler reads it back.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            // azioni al termine del task
            wd.addTaskEndNotification(result1 -> {
                // Any "#ERR" inside labelWord counts as a failure, including a server reply that
                // insert_update put there unchanged. The message is copied into h before wd is set
                // to null so that it can still be shown.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                } else {
                    try {
                        resetta();
                        editText_prodotto2.setEditable(true);
                        editText_prodotto1.setEditable(true);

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

            // avvio del task asincrono
            wd.exec("123", inputParam -> {

                // Any exception from salva, including a NumberFormatException from the quantity
                // field, becomes an "#ERR:" message in wd.labelWord, so the end handler reports it
                // instead of letting the task fail without notice.
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1;
            });

        } catch (IOException ex) {
            Logger.getLogger(TabSFECController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSFECController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSFECController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes oper in the background. It mirrors lancio: elimina runs as the task body and reports
     * through wd.labelWord, and on success the handler hides the SIAN controls, resets the form,
     * leaves edit mode, reloads the list and shows a toast.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

        // azioni al termine del task
        wd.addTaskEndNotification(result -> {
            // An error leaves the form and the list as they were, so the user can see what was
            // selected when the delete failed.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    // The SIAN check is given the text "0" as well as being hidden, because
                    // insert_update parses that text as a number.
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);

                    resetta();
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);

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

        // avvio del task asincrono
        wd.exec("123", inputParam -> {
            // Errors from elimina are stored in labelWord, which the end-of-task handler reads.
            try {
                // The id is read inside the task, but oper was captured when the button was
                // pressed, so a later change of selection does not affect which row is deleted.
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception e) {
                wd.labelWord = "#ERR:" + e.toString();
            }

            return 1;
        });

    }

    /**
     * Decides controlIfChangeDate and then always calls lancio. A new operation saves with the
     * flag off. An edit saves with the flag off when the SIAN check is selected or when
     * checkIFSameDate finds that the stored date equals the picker's. Otherwise the user is asked,
     * and only an exact PROCEDI sets the flag; any other text or a cancel still saves, with the
     * flag off.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        try {
            // The flag is cleared first so a value left over from an earlier save cannot reach
            // insert_update.
            controlIfChangeDate = false;

            if (flag_modifica) {
                String data_oper = "";
                // gestione date
                LocalDate enddtp = dtp_dataoper.getValue();

                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }
                boolean trap = check_idSian.isSelected();
                // When the picker is empty, data_oper stays "" and that is what checkIFSameDate
                // compares against the stored row.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                //se è trap oppure la data è uguale procedo senza conferma
                if (trap || dater) {
                    // A selected SIAN check already keeps the SIAN id and stamps today's date in
                    // insert_update, so no confirmation is asked for.
                    controlIfChangeDate = false;
                    lancio();
                } else {
                    //lancio alert
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent()) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            // Typing PROCEDI confirms the change of date; insert_update will then
                            // reset the SIAN id to 0 when the check is not selected.
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            //in questo caso non devo modificare la data di op
                            controlIfChangeDate = false;
                            // The save still goes ahead; only the SIAN handling differs, because
                            // the id and date are kept.
                            lancio();
                        }
                    } else {
                        //in questo caso non devo modificare la data di op
                        controlIfChangeDate = false;
                        lancio();
                    }
                }
            } else {
                // A new operation has no stored date to compare with.
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Loads the selected operation into the form for editing. The task body posts the form work to
     * the JavaFX thread with Platform.runLater and then waits on a one-count latch, so the task's
     * end notification fires only after loading has finished. The end handler only reports errors
     * left in wd.labelWord.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {

        //ottengo i dati elaborati selezionati
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // azioni al termine del task
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            // avvio del task asincrono
            wd.exec("123", inputParam -> {
                // The latch lets the background thread block until the posted work has run;
                // without it the task would end at once while the form was still being filled.
                CountDownLatch latch = new CountDownLatch(1);
                // The controls can only be changed on the JavaFX application thread, so the
                // loading is posted there.
                Platform.runLater(() -> {
                try {

                    editText_prodotto1.setEditable(false);
                    editText_prodotto2.setEditable(false);

                    clearCampi();
                    resetta();
                    refreshLista();
                    // resetta sets idRowSelected to 0, so it is set again here after the reset;
                    // modifica then sets it once more from its own argument.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                } catch (JSONException ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    // The finally block releases the latch on any exception, not only on the
                    // JSONException caught above; without it the worker thread would wait for
                    // ever.
                    latch.countDown();
                }
                });
                try {
                    // An interrupt ends the wait early, and the interrupt flag is restored for
                    // whoever runs the task.
                    latch.await();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }

                return 1;
            });

        }
    }

    /**
     * Replaces the operation list with a fresh one for type "SF" and binds it to table_operazioni.
     */
    public void refreshLista() throws JSONException {

        // The old list is cleared before the reference is replaced, so anything still holding it
        // sees an empty list rather than stale rows.
        lista_operazioni.clear();
        // WBS_SHOW_LISTE_OPERAZIONI is passed negated: a setting of 30 is sent as -30.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("SF",-WBS_SHOW_LISTE_OPERAZIONI);

        table_operazioni.setItems(lista_operazioni);

    }

// </editor-fold>

    @FXML
     void btnCheckMexalDoc(ActionEvent event) {
        // Shows the MX documents linked to the selected operation, read from c_movimenti_mx, one
        // line each as sigla, series/number and the date in day-month-year order. Nothing happens
        // when no row is selected.
        try {
            String strJson;
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper != null) {            
                List<String> strSQL = new ArrayList<String>();
                List<String> tipoSQL = new ArrayList<String>();
                List<Boolean> lastID = new ArrayList<Boolean>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // strSQL, tipoSQL and lastID are parallel lists: each statement has one kind and
                // one lastID flag at the same index.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());                                           
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);            
                String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){                     
                   JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                   List<String> stringa = new ArrayList<String>();
                   for(int i=0;i<arrayJson.length();i++){
                           JSONObject rec = arrayJson.getJSONObject(i);                           
                           stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " "
                                  + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n"); 
                   }
                   // The list's toString gives "[a\n, b\n]"; removing the brackets and every comma
                   // leaves one document per line. A comma inside a document field is removed as
                   // well.
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                }else{
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                }               
            }
            } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }

    }

    /**
     * Adds unload rows for the product typed in editText_prodotto1. For products measured in
     * litres, or in kg with a known density, a modal vessel search opens, and each chosen vessel
     * whose code is not already in lista_1 becomes a row with zero quantities. Any other product
     * gets a single vessel-less row whose stock comes from giacenzaVino. An empty product code
     * adds nothing.
     */
    @FXML
    private void btnAggiungi1(ActionEvent event) {
        try {  
            HashMap map = FXMLDocumentController.util.getParameters();
            // This local variable hides the field of the same name; the value is read fresh from
            // the parameters, so a changed setting takes effect without reopening the tab.
            boolean GESTIONE_VASCHE = (boolean)map.get("GESTIONE_VASCHE");
            String prodotto=editText_prodotto1.getText().trim();
            // The lookups run even when the code is empty, but their results are used only inside
            // the non-empty branch.
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);  
            double massa=0.0;
            if (!prodotto.equals("")){
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                // && binds tighter than ||, so the test reads "litres, or kg with density above
                // 0".
                if (um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa > 0) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();                
                    // With GESTIONE_VASCHE the search lists only vessels that hold this product,
                    // have stock, and carry no certificate protocol, date or body; without it
                    // every vessel is offered, grouped by vessel code. The product code is escaped
                    // before it is put into the quoted literal.
                    if(GESTIONE_VASCHE) {
                       controller2.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + escapeSqlString(prodotto) + "'  AND num_prot_ido='' AND data_ido='' AND ente_cert='' GROUP BY a.id,a.cod_tipo_vino ");
                    }else{
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();                            
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();                    
                    if (listas != null) {                       
                        for(int o=0;o<listas.size();o++) {                           
                            String codiceV = listas.get(o).getColumn_codice_vaso();
                            String descrV = listas.get(o).getColumn_descr_vaso();
                            Double capacitaV = listas.get(o).getColumn_capacita();
                            Double residuoV = listas.get(o).getColumn_residuo();
                            Double giacenzaV = listas.get(o).getColumn_esi();                           
                            int idV = listas.get(o).getColumn_id();                          
                            // Vessels with an empty code are skipped without a message.
                            if (!codiceV.equals("")) {
                                // s counts the rows that already use this vessel code; a vessel
                                // chosen twice adds no second row and shows the toast below.
                                int s=0;
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        s++;
                                    }
                                }
                                if (s == 0) {
                                    // A new row starts with both quantities at 0.000 and the send
                                    // flag off. The stock, room and capacity come from the search
                                    // row.
                                    lista_1.add(new ColumnTablePoolCompleta(idV,prodotto, 
                                            "", codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null,  
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, 
                                            "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacitaV));
                                    table_1.setItems(lista_1);                             
                                }else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE","INFORMAZIONE");
                                }
                            }                                                   
                        }                        
                    }
                                  
                } else {                            
                    // When several stock records are returned, the litres of the last one are
                    // used; with none the stock stays 0.0.
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);                    
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);    
                            giacenza=rec.getDouble("litri");                            
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                        }
                    }
                    // Row id 0 and an empty vessel code mark a row that is not tied to a vessel.
                    // insert_update writes no vessel movement for it, because for such units its
                    // own unit test is false as well.
                    lista_1.add(new ColumnTablePoolCompleta(0,prodotto, "", "", "", giacenza, 0.0,"", "", "", "", null,  
                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3),false, 
                            "", "", null, null, "", "", "", 0,"", "", "", "", "", "", "", "", "", 0.0));
                    table_1.setItems(lista_1);                   
                }               
            }
        } catch (IOException | URISyntaxException | JSONException e) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }
    }

    /**
     * Removes the selected row of table_1. getSelectedIndex is -1 when nothing is selected, and
     * then nothing changes.
     */
    @FXML
    private void btnDelete1(ActionEvent event) throws IOException {
        int idriga = table_1.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
        }
    }

    /**
     * Adds load rows. A modal product search first picks the product, limited by SIAN physical
     * state and category, and an empty choice ends the method. For products in litres or in kg
     * with density, a vessel search follows, and each new vessel code becomes a row; a vessel that
     * is also being unloaded gets its stock and room recalculated from the planned unload. For kg
     * with zero density, one vessel-less row is added with the product's stock.
     */
    @FXML
    private void btnAggiungi3(ActionEvent event) throws IOException {
       try{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller; 
            controller = (SearchProdottoController_2) loader.getController();        
            HashMap lis = FXMLDocumentController.util.getParameters();
            // A fresh local value read from the parameters; the field of the same name is not used
            // here.
            boolean GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");   
            controller.setSearch("",
                    " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR "
                    + "((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))",
                    "");       
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            String descr = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            String id = controller.getID();
            stage.close(); 
            // Closing the search without a choice leaves the code empty, and nothing is added.
            if (codice.equals("")){
                return;
            }            
            double massa = 0;
            String prodotto = codice;
            String stato_fisico="";
            String ret = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto).replace("null", "");
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);            
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            if (!ret.contains("#ERR")) {
               JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(ret);              
               // The last record returned fixes the density and the physical state used below.
               for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);                    
                    massa = obj.getDouble("sian_massa_volumica");                
                    stato_fisico= obj.getString("sian_cod_stato_fisico");
                }                
                String codiceC = "";                
                String descrC = "";
                Double capacitaC = 0.0;          
                Double giacenzaC = 0.0;
                if ((um.toLowerCase().equals("kg") && massa>0) || (um.toLowerCase().equals("l"))) {
                    // Collects the ids of vessels in lista_1 whose whole stock is being unloaded,
                    // so they can be offered as targets even though their stored stock is still
                    // above zero.
                    List<Integer> id_vasca =new ArrayList<>();
                    for(int i=0;i<lista_1.size();i++){
                        double val = lista_1.get(i).getColumn_giacenza();
                        double val2 = lista_1.get(i).getColumn_qtaL();
                        // Exact double equality: a stock of 500 with 500 unloaded matches, while
                        // 499.999 does not.
                        if(val==val2){
                            id_vasca.add(lista_1.get(i).getColumn_id());
                           } 
                    }                    
                    loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    stage=new Stage();         
                    stage.setMaximized(false); 
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2=(SearchVasca_2) loader.getController();                
                    if(GESTIONE_VASCHE) {
                       // Three alternatives are accepted: vessels of this product with stock, room
                       // and no certificate data; empty vessels whose capacity equals their
                       // residue; and group vessels with stock and room. The vessel code
                       // '@VASOWBS@' is excluded in every case.
                       String src="  WHERE   (giacenza>0 AND residuo>0 AND "
                               + "cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND a.azienda='"
                               + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                               + " AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@') "
                               + " OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) OR "
                               + "(giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') "
                                + "AND codice_vaso<>'@VASOWBS@'\n";
                       // AND binds tighter than OR in SQL, so each " OR id=n" adds that vessel on
                       // its own, whatever the other conditions say.
                       for(int i=0;i<id_vasca.size();i++){
                           src+=" OR id="+id_vasca.get(i)+" ";
                       }
                       // GROUP BY is appended after the id alternatives so it closes the whole
                       // condition.
                       src+=" GROUP BY codice_vaso";                      
                       controller2.setSearchCaricoScarico(src);
                    }else{
                       controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();                    
                    List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                    if(listas!=null){
                        for (int o = 0; o < listas.size(); o++) {                           
                            String codiceV = listas.get(o).getColumn_codice_vaso();
                            String descrV = listas.get(o).getColumn_descr_vaso();
                            Double capacitaV = listas.get(o).getColumn_capacita();
                            Double residuoV = listas.get(o).getColumn_residuo();
                            Double giacenzaV = listas.get(o).getColumn_esi();                           
                            int idV = listas.get(o).getColumn_id();                          
                            if (!codiceV.equals("") && !codiceV.equals("")) {                              
                                int s=0;
                                for (int i = 0; i < lista_3.size(); i++) {
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                        s++;
                                    }
                                }
                                // Only vessel codes that are not yet in table_3 are added; a
                                // duplicate shows the toast below.
                                if(s==0) {  
                                    //Controllo se è stato già inserito in tabella 1...
                                    for(int i=0;i<lista_1.size();i++){
                                        // When the vessel is also in table_1, stock and room are
                                        // recalculated from the planned unload. Example: capacity
                                        // 10, stock 800 and 300 unloaded give a stock of 500; 10 ×
                                        // 100 = 1000 and 1000 − 500 = 500, divided by 100 gives a
                                        // room of 5.000.
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){
                                            double capacitaw=FXMLDocumentController.ricerca.getCapacitaVasca(lista_1.get(i).getColumn_id());
                                            giacenzaV = lista_1.get(i).getColumn_giacenza()-lista_1.get(i).getColumn_qtaL();
                                            capacitaw=(capacitaw)*100;
                                            residuoV=capacitaw-giacenzaV;
                                            residuoV=FXMLDocumentController.util.MyMathRound(residuoV/100,3);                                           
                                        }
                                    }
                                    // The row takes the product description from the product
                                    // search and the vessel data from the vessel search, possibly
                                    // adjusted just above.
                                    lista_3.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, 
                                            giacenzaV, residuoV, "", "", "", "", null, 
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, 
                                            "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacitaV));
                                    table_3.setItems(lista_3);                             
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }                                                   
                        }                    
                    }                   
                }else if (um.toLowerCase().equals("kg") && massa==0){                    
                    //Se si entra qui significa che il prodotto che volevo caricare
                    //non aveva il peso specifico quindi mi comporto come se fosse un vino.
                    //Il peso non serve a nulla, devo solo caricare la quantita'                    
                    JSONArray ar1 = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);                    
                    // The last stock record returned, rounded to 3 decimals, becomes the row's
                    // stock. The id returned by the product search is parsed as the row id. A
                    // product whose unit is neither l nor kg, or kg with a negative density, falls
                    // through both branches and adds no row.
                    double giacenza_back=0.0;
                    for (int j = 0; j < ar1.length(); j++) {
                        JSONObject obj = ar1.getJSONObject(j);                        
                        giacenza_back= FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);                        
                    }                   
                    giacenzaC=giacenza_back;                                   
                    lista_3.add(new ColumnTablePoolCompleta(Integer.parseInt(id), codice, descr,  
                    codiceC,descrC, 
                    giacenzaC, capacitaC, "", "", "", "", null, 
                    0, 0, false, "", 
                    "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));  
                    table_3.setItems(lista_3);                   
                }
            }
       }catch(IOException | URISyntaxException | JSONException e) {
              FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }    
    }

    /**
     * Removes the selected row of table_3; nothing happens when no row is selected.
     */
    @FXML
    private void btnDelete3(ActionEvent event) throws IOException {
         int idriga = table_3.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_3.remove(idriga);
            table_3.setItems(lista_3);
            table_3.refresh();
        }
    }

    /**
     * Makes a value safe to place inside a single-quoted SQL literal: backslashes are doubled and
     * single quotes are doubled. For example d'oro becomes d''oro, and a\b becomes a\\b. A null
     * value throws here, unlike sqlText.
     */
    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reloads lista_ente from ente_certificatore for the current company and sub-company. A bad
     * record shows an alert and stops, keeping only the entries added before it; a server error
     * shows its message and leaves only the null entry.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_ente.clear();  
        // The leading null lets a load row keep no certifying body.
        lista_ente.add(null);
        String str;

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        lastID.add(false);
     
        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE "
                    + "azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");                     
                
        str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null,null,lastID,null);
        String data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
        if(!data_select.contains("#ERR:")){                     
           JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           for(int i=0;i<arrayJson.length();i++){
               try {
                    JSONObject rec = arrayJson.getJSONObject(i);  
                    // The numeric id is stored as text in the code part and the body's name in the
                    // description, which is the value insert_update writes into c_movimenti.
                    lista_ente.add(new CodiceDescrizione(rec.getInt("id") + "", rec.getString("descrizione")));
                }catch(JSONException ex){
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                   return;
                }   
           }           
        }else{
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
    }

    /**
     * Sets up the tab: it reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI, loads
     * the certifying bodies, binds each column to a row property, hides the stock and residue
     * columns when vessels are not managed, resets the form, installs the editing cells with their
     * commit handlers, and hooks the product fields to the search dialogs. Any IO, URI or JSON
     * failure is shown in an alert.
     */
    @Override
   public void initialize(URL url, ResourceBundle rb) {
        try
        {
            Utility util = FXMLDocumentController.util;
            util.addTextLimiter(note, 250);
            
            HashMap lis=util.getParameters();
            // The casts expect the parameter map to hold Boolean and Integer objects under these
            // keys.
            GESTIONE_VASCHE=(Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP=(Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI=(Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // The bodies are loaded before the ComboBoxCell factory, which shows lista_ente, is
            // installed further down.
            riempiComboBoxEnteCertificatore();
            
            // PropertyValueFactory finds each value by property name, so each string must match a
            // property of the row class; a misspelt name gives empty cells and no error.
            checked.setCellValueFactory(     new  PropertyValueFactory<ColumnTableOperazioniCantina,Boolean>("checked"));
            column_id.setCellValueFactory(     new  PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_id"));
            column_data.setCellValueFactory(  new  PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina,Integer>("column_progressivo"));
            // The selection column of the operations table uses the project's CheckBoxTableCell.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>()
            { public TableCell<ColumnTableOperazioniCantina,Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p){return new CheckBoxTableCell<>();}});
            
            // table_1 and table_3 share the row class ColumnTablePoolCompleta, so the same
            // property names appear in both tables.
            column_id1.setCellValueFactory(   new  PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_descrizione1.setCellValueFactory( new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_descrVasca"));
            column_codice1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_giacenza1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_capacita"));
            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_capacita"));
            column_prodotto3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodotto"));
            column_prodottodescr3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_prodottodescr"));
            column_vasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_codiceVasca"));
            column_percigp3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));
            column_id3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Integer>("column_id"));
            column_percigp3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_percigp"));
            column_giacenza3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_giacenza"));
            column_residuo3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_residuo"));
            column_qtaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaL"));
            column_qtaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Double>("column_qtaKg"));
            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Boolean>("column_invio"));
            
            column_dataido3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,Date>("column_dataido"));
            column_numprot3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,String>("column_numprot"));
            column_entecert3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta,CodiceDescrizione>("column_entecert"));
            
            // Without vessel management, stock and residue are not meaningful for the tables, so
            // those columns are hidden on both sides.
            if(!GESTIONE_VASCHE)
            {
                column_giacenza1.setVisible(false);column_giacenza3.setVisible(false);
                column_residuo1.setVisible(false); column_residuo3.setVisible(false);
            }

            // The reset here runs before the list and product listeners are attached further down,
            // so clearing the product fields does not open a search dialog.
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            clearCampi();
            refreshLista();
            flag_modifica=false;
            resetta();
            // Each call creates a new cell, but all of them share lista_ente, so every row offers
            // the same list of bodies.
            Callback<TableColumn<ColumnTablePoolCompleta,CodiceDescrizione>, TableCell<ColumnTablePoolCompleta,CodiceDescrizione>> cellEnti= new Callback<TableColumn<ColumnTablePoolCompleta,CodiceDescrizione>, TableCell<ColumnTablePoolCompleta,CodiceDescrizione>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new ComboBoxCell(lista_ente);
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>> cellString= new Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellStringDocumenti();
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,Date>, TableCell<ColumnTablePoolCompleta,Date>> cellDate= new Callback<TableColumn<ColumnTablePoolCompleta,Date>, TableCell<ColumnTablePoolCompleta,Date>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new DatePickerCell<>();
                                                }

                                            };

            Callback<TableColumn<ColumnTablePoolCompleta,Boolean>, TableCell<ColumnTablePoolCompleta,Boolean>> invioflag= new Callback<TableColumn<ColumnTablePoolCompleta,Boolean>, TableCell<ColumnTablePoolCompleta,Boolean>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellBoolean();
                                                }

                                            };
            // scarico builds the cells of the quantity columns in table_1 and carico those in
            // table_3; the commit handlers then apply the unload or load checks.
            Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>> scarico= new Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellDoubleScarico3("");
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>> carico= new Callback<TableColumn<ColumnTablePoolCompleta,Double>, TableCell<ColumnTablePoolCompleta,Double>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellDoubleCarico3("");
                                                }

                                            };
            Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>> cellDouble= new Callback<TableColumn<ColumnTablePoolCompleta,String>, TableCell<ColumnTablePoolCompleta,String>>() {
                                                @Override
                                                public TableCell call(TableColumn p) {
                                                    return new EditingCellDoubleString();
                                                }

                                            };
            
            // setOnEditCommit replaces the column's default commit handler, so these handlers are
            // what store each edit in the row object.
            column_numprot3.setCellFactory(cellString);
            column_numprot3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,String> t)
                    {
                        // The new protocol number is written straight into the row; no check is
                        // applied.
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_numprot(t.getNewValue());
                    }
                } 
            );
                       
            
         // The selected CodiceDescrizione is stored in the row; insert_update later writes its
         // description.
         column_entecert3.setCellFactory(cellEnti);
            column_entecert3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,CodiceDescrizione>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,CodiceDescrizione> t)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_entecert(t.getNewValue());
                    }
                } 
            );
         
            // The date chosen in the DatePickerCell is stored as a java.util.Date, which
            // insert_update formats as yyyy-MM-dd.
            column_dataido3.setCellFactory(cellDate);
            column_dataido3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Date>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Date> t)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_dataido(t.getNewValue());
                    }
                } 
            );
            // The send flag of each unload row becomes flg_invio of its vessel movement in
            // insert_update.
            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean> t)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                    }
                } 
            );
            
            // Both quantity columns of table_1 share the scarico cells; only the commit handler
            // tells the kg column from the litre column.
            column_qtaKg1.setCellFactory(scarico);
            column_qtaKg1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try
                        {
                            
                            // The check methods declare JSONException; the handler drops any
                            // exception, so a failed lookup leaves the row exactly as the check
                            // had left it.
                            scaricoControlloKg(t);
                        } catch (Exception e) {}
                      
                    }
                } 
            );
            column_qtaL1.setCellFactory(scarico);
            column_qtaL1.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try
                        {
                            scaricoControlloL(t);
                        } catch (Exception e) {}
                    }
                } 
            );
            
            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Boolean> t)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                    }
                } 
            );
            
            // The load-side handlers check against residuo instead of stock, as explained in
            // caricoControlloKg.
            column_qtaKg3.setCellFactory(carico);
            column_qtaKg3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try{caricoControlloKg(t);}catch(Exception e){}
                    }
                } 
            );
            column_qtaL3.setCellFactory(carico);
            column_qtaL3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t)
                    {
                        try{caricoControlloL(t);}catch(Exception e){}
                    }
                } 
            );
            column_percigp3.setCellFactory(cellDouble);
            column_percigp3.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta,String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta,String> t)
                    {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                    }
                } 
            );
            // The operation date defaults to today.
            dtp_dataoper.setValue(LocalDate.now());
            util.addTextLimiter(note, 250);
            // The listeners open a product search when a first character is typed; see
            // onProdotto1Changed and onProdotto2Changed.
            editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> 
                 onProdotto1Changed(observable,oldValue , newValue));
            editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> 
                 onProdotto2Changed(observable,oldValue , newValue));
            // The tables are bound to the same list objects that resetta clears and that the add
            // and load methods fill.
            table_1.setItems(lista_1);
            table_3.setItems(lista_3);
           
        }catch(IOException | URISyntaxException | JSONException ex)
        {FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());}
    }  

    /**
     * Fills cmbx_certificazione1 from idoneitaAnagGiacenza for the product. The reply is a
     * bracketed, comma-separated list where each entry holds three fields joined by "#@": code,
     * description and body. Entries without exactly three fields are skipped, and an "#ERR:" reply
     * shows an alert and leaves the list empty.
     */
    public void riempiComboBoxCertificazione(String prodotto) throws JSONException
    { 
        String res=FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
        items.clear();
        if(!res.contains("#ERR:"))
        {
            // A reply of "[]", or one containing "[|null|]", means nothing is available and leaves
            // the list empty.
            if(!res.contains("[|null|]")&& !res.contains("[]"))
            {
                // "null" is removed everywhere, including inside values, before splitting.
                // Example: "[P1#@D1#@E1,P2#@D2#@E2]" gives two items.
                res=res.replace("null","").replace("[","").replace("]","");
                String[] row= res.split(",");
                for(int i=0;i<row.length;i++)
                {
                    // The -1 limit keeps empty trailing fields, so "P1#@D1#@" still has three
                    // parts and becomes an item with an empty body.
                    String[] rowinrow = row[i].split("\\#@",-1);
                    if(rowinrow.length==3)
                    {
                    // salva reads getCodice as the protocol number, getDescrizione as the ido date
                    // and getEntecert as the certifying body; modifica builds items in the same
                    // order.
                    items.add(new CertificazioneComboBox(rowinrow[0].trim(),rowinrow[1].trim(),rowinrow[2].trim())); 
                    }
                }
            }
        }else{FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);}
        // The combo box is rebound even when an error leaves the list empty, so it never keeps the
        // choices of another product.
        cmbx_certificazione1.setItems(items);
   }

    /**
     * Hides the SIAN controls and sets the check's text to "0". insert_update parses that text as
     * an integer, so it must always remain a number.
     */
    public void clearCampi() {
         check_idSian.setVisible(false);
         label_Sian.setVisible(false);
         check_idSian.setText("0");
         check_idSian.setSelected(false);
         
    }

    /**
     * Runs as the body of lancio's background task. It reads the form, adds up the table
     * quantities, checks that required SIAN fields of the products are present, and then, unless
     * the user chose to keep the existing links, creates an MX unload document for prodotto1 and a
     * load document for table_3 and prodotto2, removing any created document when a later step
     * fails. Finally insert_update writes the operation. Every early stop leaves an "#ERR" message
     * in wd.labelWord.
     */
    public void salva() throws ParseException {

        try {
            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String prodotto4 = "";
            String prodotto5 = "";
            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";
            String titoloalcoltot4 = "";
            String titoloalcoltot5 = "";
            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";
            String titoloalcolpot4 = "";
            String titoloalcolpot5 = "";
            String titoloalcoleff5 = "";
            String perc_igp1 = "";
            String perc_igp2 = "";
            String perc_igp5 = "";
            String perc_igp3 = "";
            String ente_cert1 = "";
            String num_prot1 = "";
            String data_ido1 = "";
            String ente_cert3 = "";
            String num_prot3 = "";
            String data_ido3 = "";
            String note_ = "";
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0;
            double qtaKg1 = 0;
            double qtaL2 = 0;
            double qtaKg2 = 0;
            double qtaL3 = 0;
            double qtaKg3 = 0;
            double qtaL4 = 0;
            double qtaKg4 = 0;
            double qtaL5 = 0;
            double qtaKg5 = 0;
            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";
            String tenore_zucchero5 = "";
            String esonero_deroga = "";
            String num_doc_giust = "";
            String data_doc_giust = "";

            // The product codes come from the text fields, trimmed; an empty prodotto2 means there
            // is no second load.
            prodotto2 = editText_prodotto2.getText().trim();
            prodotto1 = editText_prodotto1.getText().trim();
            note_ = note.getText().trim();
                
            // When the date picker is empty, data_operazione stays "".
            LocalDate dataOperazioneDate = dtp_dataoper.getValue();
            if(dataOperazioneDate!=null) data_operazione = dataOperazioneDate.toString();
            perc_igp1 = editText_percigp1.getText().trim();
         
            // Unload totals add up every table_1 row: rows of 300 L and 200 L give qtaL1 = 500.
            for (int i = 0; i < lista_1.size(); i++) {                
                qtaKg1 += (double) lista_1.get(i).getColumn_qtaKg();
                qtaL1 += (double) lista_1.get(i).getColumn_qtaL();
            }        
            // The second load is one number used for both kg and litres. Text that is not a number
            // throws NumberFormatException, which lancio's task turns into an "#ERR:" message.
            String qtaTesto =   editText_qta2.getText().trim();
            if(!qtaTesto.equals(""))
            {
                qtaKg2=Double.parseDouble(qtaTesto);
                qtaL2=qtaKg2;
            }
            for (int i = 0; i < lista_3.size(); i++) {
                qtaKg3 += (double) lista_3.get(i).getColumn_qtaKg();
                qtaL3 += (double) lista_3.get(i).getColumn_qtaL();
            }
     

            
            // Without a selected certificate, the unload movement keeps an empty protocol, body
            // and ido date.
            CertificazioneComboBox crt=cmbx_certificazione1.getSelectionModel().getSelectedItem();
            if(crt!=null)
            {
                num_prot1=crt.getCodice();
                ente_cert1=crt.getEntecert();
                data_ido1=crt.getDescrizione();
                                    
            }
         
            // Blocking messages are collected here, with count as the next free index; messages
            // beyond 30 would not fit in the array.
            String[] campi_vuoti = new String[30];
            int count = 0;

            //controllo che i campi bloccanti non siano nulli
            //Dati sul PRODOTTO scarico
            if (prodotto1.equals("")) {
                // With no unload product only this message is recorded, and the SIAN checks are
                // skipped.
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
                count++;
            } else {
                //controllo sul sian
                String sian = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                // A product unknown to the lookup leaves every field "", so it is reported as
                // missing all of them; when there are several records, the last one is used.
                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";
                for (int j = 0; j < arr.length(); j++) {
                    obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                    count++;
                }
                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Atto/Certificato Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Classificazione Campo bloccante";
                    count++;
                }
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Prodotto scarico) Pratica Enologica Campo bloccante";
                    count++;
                }
            }

            //Dati sui PRODOTTI CARICO
            for (int i = 0; i < this.table_3.getItems().size(); i++) {
                // Each load row is checked for certificate, classification and physical state
                // only.
                String prod = this.table_3.getItems().get(i).getColumn_prodotto();
                String sian = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prod);
                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";
                for (int j = 0; j < arr.length(); j++) {
                    obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }
                if (atto_cert.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Atto/Certificato Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                    count++;
                }
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                    count++;
                }
            }

            //Dati sul PRODOTTO Carico Fecce
            if (!prodotto2.equals("")) {
                // The second load product must only have a classification.
                String sian = "";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                JSONArray arr = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                String atto_cert = "";
                String classificazione = "";
                String codice_zona_viticola = "";
                String pratica_enologica = "";
                String stato_fisico = "";
                for (int j = 0; j < arr.length(); j++) {
                    obj = arr.getJSONObject(j);
                    atto_cert = obj.getString("sian_atto_certificato");
                    classificazione = obj.getString("sian_classificazione");
                    codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                // Only a missing classification blocks the second product.
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Prodotto carico Fecce) Classificazione Campo bloccante";
                    count++;
                }
            }
          
         

            //CONTROLLO PARAMETRI IN ARRIVO DA TABELLA PARAMETRI 
            HashMap parametri = FXMLDocumentController.util.getParameters();
            //tbxPath
            String tbxPath = parametri.get("MEXAL_COLLEGAMENTO").toString();
            //IMPOSTAZIONE CHECK PER COLLEGAMENTO ART_MEXAL_CONF
            String collegamento_prodottoconf = parametri.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            //PRODUZIONE
            String produzione = parametri.get("MEXAL_PRODUZIONE").toString();
            //COLLEGAMENTO MOVIMENTI IN MEXAL
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(parametri.get("WBS_MEXAL_LOTTI").toString());
            //COLLEGAMENTO MOVIMENTI IN VASCHE
            boolean collegamento_vasche = ((Boolean) parametri.get("GESTIONE_VASCHE")).booleanValue();  
         
            
            //Recupero Settaggi Modificabili dei Doc su Mexal
            boolean RICHIESTA_DOCMEXAL_MODIFICA=Boolean.parseBoolean(parametri.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // resulT holds the reply of each checkArtMexal call below.
            String resulT="";  
            // Document sigla for the unload (SC) and load (CR) documents, both read from the
            // parameters as text.
            String SIGLA_WBS_MEXAL_SC=parametri.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR=parametri.get("SIGLA_WBS_MEXAL_CR").toString();
            
            //SE RILEVO CAMPI BLOCCANTI MI FERMO A QUESTO PUNTO
            if (campi_vuoti[0] != null) {
                // Any blocking message stops the save before any document or database write: the
                // messages are joined with CR LF and prefixed with "#ERR:".
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
                // Setting labelWord is how the end handler in lancio learns of the failure and
                // shows these lines.
                wd.labelWord = "#ERR:" + builder.toString();
                return;
            }

            //RICERCA DATI ARTICOLO
            String ret = "";
            resulT = "";
            // The list is replaced on every save, so documents from an earlier attempt are never
            // stored again.
            docsMX=new ArrayList<String>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            
            // lotto and lotto_qta stay parallel with prodotto, qta and iva_prodotto; each document
            // line adds one entry to all five lists.
            List<String> lotto=new ArrayList<String>();
            List<Double>  lotto_qta=new ArrayList<Double>();
            
        
           // New documents are written unless RICHIESTA_DOCMEXAL_MODIFICA is on, an existing
           // operation is being edited, and the user declined the overwrite. In that one case the
           // links already stored for the operation are loaded into docsMX, and insert_update
           // stores them again with the new operation.
           boolean scriviMexal=false;
           if(RICHIESTA_DOCMEXAL_MODIFICA)
           {
               if(flg_richiestamodificamexaldoc)
               {
                   scriviMexal=true;
               }
               else
               if(flag_modifica)
               {
                     // These links are read before insert_update deletes the old operation, so
                     // they can be written again under the new operation id.
                     docsMX =FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
               }
               else
               {
                   scriviMexal=true;
               }
           }
           else
           {
               scriviMexal = true;
           }
           
             // When scriviMexal is false no document is created or deleted, and only the database
             // write below runs.
             if(scriviMexal)
             {
                  String stato_fisico = "";
                // The unit and density of the unload product decide whether its document line uses
                // litres or kg.
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                JSONObject obj;
                double massa = 0;
                double volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                /*Carichiamo questo articolo sempre  a condizione che su wbs sia impostato il check collegato a mexal di tutti gli elementi di produzione/acquisto*/
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                // An error from the link check stops the save before any document exists.
                if (resulT.contains("#ERR:")) {
                    wd.labelWord=resulT.trim();
                    return;
                }                
                // A positive number means the article is linked; 0 adds no unload line, and then
                // no unload document is created.
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    // The test reads "(density strictly between 0 and 99 and unit kg) or unit
                    // litres", and such products are documented in litres. A kg product with
                    // density exactly 0 or 99 is documented in kg, while kg with a density above
                    // 99 or below 0 adds no line.
                    if (massa > 0 && massa < 99 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaL1);
                        lotto.add("");
                        lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                    } else if ((massa == 0 || massa == 99) && um.toLowerCase().equals("kg")) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                        qta.add(qtaKg1);
                        lotto.add("");
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                            lotto_qta.add(0.0);
                    }
                }
                //Creiamo il documento MX Produzione Scarico
                if (prodotto.size() > 0) {
                    // The document number comes from getNumeroDocumentoMX for the sigla and
                    // movement type, with idRowSelected passed as well; that is 0 for a new
                    // operation.
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,this.idRowSelected);
                    // createDocMX returns either the new document's descriptor or an "#ERR"
                    // message, both stored in labelWord.
                    wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta,prodotto, sigla, tipo_mov, "SFEC", lotto, iva_prodotto, lotto_qta, this.idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);                      
                    // On success the descriptor is kept for rollback and for insert_update, and
                    // labelWord is cleared so the check below passes.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }
                }
                // A non-empty labelWord means the document could not be created. The documents
                // already made are deleted; if that fails too, its error replaces the original
                // message. Returning here stops before the database write.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }
                // The lists are cleared and reused to build the load document.
                prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();
                iva_prodotto.clear();
                //Prodotti in PRODUZIONE CARICO
                for (int i = 0; i < this.lista_3.size(); i++) {
                    /**Inizializzare per ogni giro*/
                    prodotto3 = this.lista_3.get(i).getColumn_prodotto();
                    // The variables are reset for each row, so a product without SIAN data does
                    // not inherit the density of the previous row.
                    stato_fisico = "";
                    categoria = "";
                    um = "";
                    sian = "";
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa = 0;
                    volume_nominale = 0;
                    for (int j = 0; j < ar.length(); j++) {
                        obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        massa = obj.getDouble("sian_massa_volumica");
                        volume_nominale = obj.getDouble("sian_volume_nominale");
                    }
                    // A failed link check stops the save here, after the unload document may
                    // already exist; that document is not deleted on this path.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord=resulT.trim();
                        return;
                    }
                    // Load rows use litres for l, or kg with density strictly between 0 and 99,
                    // and kg in every other case; unlike the unload side, no row is ever left out.
                    int collegato1 = Integer.parseInt(resulT);
                    if (collegato1 > 0) {
                        String val = "";
                        if (massa > 0 && massa < 99 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(this.lista_3.get(i).getColumn_qtaL());
                            lotto.add("");
                                lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        } else {
                            prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                            qta.add(this.lista_3.get(i).getColumn_qtaKg());
                            lotto.add("");
                                lotto_qta.add(0.0);
                            iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                        }
                    }
                }
                //Creiamo il documento MX Produzione Carico                
                //Prodotto2 non in lista carichi
                if (!prodotto2.equals("")) {
                    // The second product is always documented with qtaKg2, the single value
                    // entered in its quantity field.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord=resulT.trim();
                        return;
                    }
                    int collegato1 = Integer.parseInt(resulT);
                    if (collegato1 > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaKg2);
                            lotto.add("");
                            lotto_qta.add(0.0);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    }
                }
                if (prodotto.size() > 0) {
                    // Load lines go into one document of type "CAR" under the CR sigla; if there
                    // are no linked lines, none is created.
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov,this.idRowSelected);
                    wd.labelWord=FXMLDocumentController.util.createDocMX(data_operazione, qta,prodotto, sigla, tipo_mov, "SFEC",lotto, iva_prodotto, lotto_qta, this.idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord="";
                    }
                }
                // When the load document fails, every document in docsMX is deleted, including the
                // unload one created just before.
                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord=trw;
                    }
                    return;
                }         
           }   
            
                  
            //INSERT UPDATE DATI
            insert_update(ente_cert1, data_ido1, num_prot1, data_operazione, prodotto2, prodotto1, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1,note_);
         
        } catch (JSONException | IOException | URISyntaxException ex) {
            // Any JSON, IO or URI failure ends the save with "#ERR:" and the exception's message.
            wd.labelWord="#ERR:" + ex.getMessage();
            return;
        }      
    }

    /**
     * Returns the form to an empty new operation: the texts are cleared, edit mode is left, the
     * date is set to today, the selected id goes back to 0, both tables are emptied and the first
     * certificate is selected.
     */
    public void resetta() {

        note.setText("");
        editText_prodotto2.setText("");
        editText_prodotto1.setText("");
        editText_prodottodescr2.setText("");
        editText_prodottodescr1.setText("");
        editText_percigp1.setText("");
          flag_modifica = false;
          dtp_dataoper.setValue(LocalDate.now());
          idRowSelected=0;
        // The tables stay bound to these same lists, so clearing them empties both tables at once.
        lista_1.clear();
        lista_3.clear();
        editText_qta2.setText("");
        // selectFirst leaves the selection empty when the certificate list has no items.
        cmbx_certificazione1.getSelectionModel().selectFirst();

    }

  /**
   * Shows the SIAN id of the operation in check_idSian. For an id above 0 the check becomes
   * visible with the id as its text and is selected only when the stored send date is a real
   * value, not "", "0000-00-00" or "null". An id of 0 hides the controls and sets the text to "0".
   * A server error is written to wd.labelWord.
   */
  private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> post = new ArrayList<>();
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
        // The SQL IF turns a zero date into NULL, so an unsent operation reads back as "null"
        // rather than as the zero date.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                id_sian = rec.getInt("invio_sian_id");
                data_sian = rec.getString("invio_sian_data");
            }
            // The check's text keeps the id, because insert_update parses it to decide whether to
            // write the SIAN update.
            if (id_sian > 0) {
                label_Sian.setVisible(true);
                check_idSian.setVisible(true);
                check_idSian.setText(id_sian + "");
                if (!data_sian.equals("")) {
                    if (!data_sian.equals("0000-00-00")) {
                        if(data_sian.equals("null"))
                            check_idSian.setSelected(false);
                        else
                            check_idSian.setSelected(true);                       
                    } else {
                        check_idSian.setSelected(false);
                    }
                } else {
                    check_idSian.setSelected(false);
                }
            } else {
                // Hiding the controls and setting the text back to "0" makes insert_update skip
                // the SIAN update.
                check_idSian.setSelected(false);
                check_idSian.setText("0");
                label_Sian.setVisible(false);
                check_idSian.setVisible(false);
            }
            return;
        }
        wd.labelWord="#ERR:" + data_select;
    }

    /**
     * Loads operation rowID into the form and enters edit mode. The SIAN state is shown through
     * setIdSIAN. Each c_movimenti row then fills one part of the form: tipo_mov "S" with
     * prod_stato "B" gives the unload product and its vessels in lista_1, "C" with "I1" the second
     * product, and "C" with "F" the load rows in lista_3. Failures go to wd.labelWord.
     */
    public void modifica(int rowID) throws JSONException{
        try {
            HashMap lis= FXMLDocumentController.util.getParameters();
            String mexal_codice=lis.get("MEXAL_COLLEGAMENTO").toString();
            String mexal_codice_conf=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_ditta=lis.get("MEXAL_PRODUZIONE").toString();
            // A fresh local value read from the parameters for this load; the field is not used
            // here.
            boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
            // resetta sets idRowSelected to 0, so it is assigned again from rowID right after.
            resetta();
            idRowSelected=rowID;
            int id_mov=0;
            List<String> tipoSQL =new ArrayList<>(); List<String> strSQL=new ArrayList<>();List<Integer> lenghtBidimensionalArray=new ArrayList<>(); 
            List<Boolean> lastID=new ArrayList<>();   
            String str="",data_select="";
            String tipo_ins[][]=null,valore[][]=null;
            String ente_cert_vecchio="",ente_cert="";
           // Posted to the JavaFX thread with runLater. When modifica itself runs on that thread,
           // as it does from modificaMovimentazione, setIdSIAN runs after this method returns.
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
            tipoSQL =new ArrayList<>(); 
            strSQL=new ArrayList<>();
            lenghtBidimensionalArray=new ArrayList<>(); 
            lastID=new ArrayList<>();
            lastID.add(false);
            tipoSQL.add("select");
            // The join to gen_tipo_vino_ana is written as LEFT JOIN, but the WHERE conditions on
            // its columns drop any movement whose product has no registry row for the current
            // company, ICQRF and committente.
            strSQL.add("SELECT h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,"
                    + "b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,"
                    + "z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,"
                    + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,"
                    + "b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a "
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND "
                    + "z.icqrf=b.icqrf "
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE "
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice "
                    + "WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND "
                    + "z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
            // Only a reply without "#ERR:" is parsed; otherwise the reply itself becomes the
            // error.
            if(data_select.contains("#ERR:")==false){
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);   
                String prod_stato="",num_prot,
                        tipo_mov,cod_stato_fisico,data_oper;
                String tipovino_car="",prodotto;
                String percigp,titolo_alcol_tot,titolo_alcol_pot,titolo_alcol_eff;
                double qta_mov=0,litri;
                String descrizione,data_ido,note;
                String prodottoMexal,prodottodescr;
                String tenore_zucchero,descr_tenore_zucchero,esonero_deroga,cod_prod_mx,
                        data_documento_giust,descr_esonero,num_doc_giust,atto_cert;
                double massa;
                int ls=0;
                // One record per movement of the operation.
                for(int i=0;i<arrayJson.length();i++){
                    try {
                        JSONObject rec=arrayJson.getJSONObject(i);
                        tipo_mov=rec.getString("tipo_mov");
                        prod_stato=rec.getString("prod_stato");
                        descrizione=rec.getString("descrizione");
                        cod_prod_mx=rec.getString("cod_prod_mx");
                        percigp=rec.getString("perc_igp");
                        qta_mov=rec.getDouble("qta");
                        litri=rec.getDouble("litri");
                          titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                        id_mov=rec.getInt("id");
                        atto_cert=rec.getString("sian_atto_certificato");
                        num_prot=rec.getString("num_prot_ido");
                        ente_cert=rec.getString("ente_cert");
                        // Text values are cleaned by removing "null", so missing dates and notes
                        // come through as "".
                        data_ido=rec.getString("data_ido").replace("null", "");
                        data_oper=rec.getString("data_oper");
                        percigp=rec.getString("perc_igp");
                        prodotto=rec.getString("cod_tipo_vino");
                        prodottodescr=rec.getString("descrizione");
                        massa=rec.getDouble("sian_massa_volumica");
                        tenore_zucchero=rec.getString("tenore_zucchero");
                        descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
                        esonero_deroga=rec.getString("cod_esonero_deroga");
                        descr_esonero=rec.getString("descr_cod_esonero_deroga");
                        data_documento_giust=rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null", "");
                        note=rec.getString("note").replace("null", "");
                        // The note and the date belong to the operation, so each movement sets
                        // them to the same values.
                        this.note.setText(note);
                        
                        if(!data_oper.equals("")){
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));
                        }
                        // ente becomes a CodiceDescrizione only when the stored body name maps
                        // back to an id through getIdEnteCertificatore; otherwise the load rows
                        // get no body.
                        CodiceDescrizione ente=null;
                        if(!ente_cert.equals("")){
                             String id_ente=FXMLDocumentController.ricerca.getIdEnteCertificatore(ente_cert);
                            if(!id_ente.equals("")){
                                    ente=new CodiceDescrizione(id_ente,ente_cert);
                            }
                        }
                         // The product's unit is used further down to decide whether the kg figure
                         // is rounded up.
                         String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        
                        
                       // The pairs of tipo_mov and prod_stato match those that insert_update
                       // writes, so a saved operation comes back into the same parts of the form.
                       if(tipo_mov.equals("S")&&prod_stato.equals("B")){
                            editText_percigp1.setText(percigp);
                           editText_prodotto1.setText(prodotto);
                           editText_prodottodescr1.setText(descrizione);
                          // The certificate list is rebuilt for the product before the stored
                          // certificate is selected; without a stored protocol the first choice is
                          // selected.
                          riempiComboBoxCertificazione(prodotto);
                            if(!num_prot.equals("")){
                                CertificazioneComboBox r=new CertificazioneComboBox(num_prot,data_ido,ente_cert);
                                        cmbx_certificazione1.getSelectionModel().select(r);   
                            } else
                                cmbx_certificazione1.getSelectionModel().selectFirst();
                           tipoSQL =new ArrayList<>(); 
                    strSQL=new ArrayList<>();
                    lastID=new ArrayList<>();
                    lastID.add(false);
                        // vessels moved by this movement
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,"
                            + "b.qta_mov FROM ("
                            + "SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                + "WHERE b.id_mov="+id_mov+""
                                + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        // The query lists the vessel movements of this c_movimenti row, with each
                        // vessel's code, description, capacity and send flag.
                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore,lastID,null);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                        if(data_select.contains("#ERR:")==false){
                            double qta=0;
                            JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            // With vessel movements, one row is added per vessel; with none, a
                            // single vessel-less row is rebuilt from the movement's own litres and
                            // quantity.
                            if(arrayo.length()>0){
                                for(int k=0;k<arrayo.length();k++){
                                try {
                                          JSONObject recr=arrayo.getJSONObject(k);
                                          // Unload quantities are stored as negative numbers and
                                          // are made positive here: a stored -300 is shown as 300.
                                          qta=recr.getDouble("qta_mov")*-1; 
                                        int id=recr.getInt("id");
                                        JSONArray array=null;
                                        // With GESTIONE_VASCHE, a group vessel's stock is read
                                        // only for this product and its certificate data, while a
                                        // plain vessel is read by id alone; without it, every
                                        // vessel is read by id.
                                        if(GESTIONE_VASCHE){
                                            array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlText(prodotto)+"' AND num_prot_ido='"+sqlText(num_prot)+"' AND "
                                            + "ente_cert='"+sqlText(ente_cert)+"' AND "
                                                    + "data_ido='"+sqlText(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0') "
                                                    + " GROUP BY id ",false); 
                                    } else {
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false); 
                                    }            
                                          // The capacity comes from the vessel record, and the
                                          // stock and residue from the stock query, rounded to 3
                                          // decimals.
                                          double capacita=recr.getDouble("capacita"),kg=0;
                                          double giacenza=0,residuo=0; 
                                          // If the stock query returns several records, the last
                                          // one wins; with none, stock and residue stay 0.
                                          for(int j=0;j<array.length();j++){
                                             JSONObject recd=array.getJSONObject(j);
                                          giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                          residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                        }
                                          // flg_invio_sian of 1 becomes the row's send flag.
                                          boolean relbool=false;  
                                          if(recr.getInt("flg_invio_sian")==1)
                                              relbool=true;
                                          double L=0;
                                          // The kg figure is rebuilt from the density: 80 L with
                                          // massa 1.25 gives 100.000 kg; outside the range above 0
                                          // and below 99, kg equals the litres.
                                          if((massa>(0)&&(massa<99))){
                                            kg=FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                            L=qta;
                                          }
                                          else {
                                               kg=qta;
                                            L=qta;
                                          }
                                          // Rounding up applies only to products measured in kg,
                                          // using the KG_ROUNDUP setting read here.
                                          if(um.toLowerCase().equals("kg")){
                                             boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                             if(KG_ROUNDUP)
                                             kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                          }
                                      // Unload rows carry no certificate data of their own; the
                                      // certificate stays in the combo box.
                                      lista_1.add(new ColumnTablePoolCompleta(id,prodotto,
                                                    prodottodescr,
                                                    recr.getString("codice_vaso"),
                                                    recr.getString("descr_vaso"),
                                                    giacenza,
                                                    residuo,
                                                    percigp,  
                                                    titolo_alcol_tot,
                                                    titolo_alcol_pot,
                                                    titolo_alcol_eff,
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(L, 3) ,
                                                    FXMLDocumentController.util.MyMathRound(kg, 3) ,
                                                    relbool,
                                                "","",null,null,  
                                                    cod_prod_mx,"",
                                                "",0,"","","","","","","","","",capacita));

                                              } catch (JSONException ex) {
                                                // A broken vessel record ends the whole load with an
                                                // "#ERR:" message, and edit mode is then not
                                                // entered.
                                                wd.labelWord="#ERR:"+ex.toString();
                                                    return;
                                            }
                               }
                            }
                            else {
                                // A vessel-less unload row shows the product's current stock,
                                // taken from the last record, and the negated quantities of the
                                // movement.
                                JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back=0;
                                for(int j=0;j<ar.length();j++){
                                    JSONObject obj=ar.getJSONObject(j);
                                    giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                }
                                lista_1.add(new ColumnTablePoolCompleta(id_mov,prodotto,
                                        prodottodescr,
                                        "",
                                        "",
                                        giacenza_back,
                                        0,
                                        percigp,  //perc_igp
                                        titolo_alcol_tot,
                                        titolo_alcol_pot,
                                        titolo_alcol_eff,
                                        null,
                                        FXMLDocumentController.util.MyMathRound((litri*-1), 3) ,
                                        FXMLDocumentController.util.MyMathRound((qta_mov*-1), 3) ,
                                        false,
                                    "","",null,null,cod_prod_mx,
                                    "","",0,"","","","","","","","","",0));
                            }
                        }
                         
                          }
                        else if(tipo_mov.equals("C")&&prod_stato.equals("I1")){
                           // The second product and its quantity are put back into their fields.
                           editText_prodotto2.setText(prodotto);
                            editText_prodottodescr2.setText(descrizione);
                            // String.valueOf prints the double as is: 100 is shown as "100.0" and
                            // 12.5 as "12.5".
                            editText_qta2.setText(String.valueOf(qta_mov));
                        }
                        else if(tipo_mov.equals("C")&&prod_stato.equals("F")){
                          // Load rows are rebuilt the same way as unload rows, but from the C/F
                          // movements and with their certificate data.
                          tipoSQL =new ArrayList<>(); 
                    strSQL=new ArrayList<>();
                    lastID=new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,"
                                    + "b.qta_mov FROM ("
                                    + "SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a "
                                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso "
                                    + "WHERE b.id_mov="+id_mov+""
                                    + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                        tipoSQL.add("select");
                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore,lastID,null);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                        if(data_select.contains("#ERR:")==false){
                            double qta=0;
                            JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            if(arrayo.length()>0){
                                for(int k=0;k<arrayo.length();k++){
                                try {
                                          JSONObject recr=arrayo.getJSONObject(k);
                                          // Load quantities are stored as positive numbers and are
                                          // used unchanged.
                                          qta=recr.getDouble("qta_mov"); 
                                        int id=recr.getInt("id");
                                        JSONArray array=null;
                                        // The stock query uses the same conditions as on the
                                        // unload side.
                                        if(GESTIONE_VASCHE){
                                            array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+sqlText(prodotto)+"' AND num_prot_ido='"+sqlText(num_prot)+"' AND "
                                            + "ente_cert='"+sqlText(ente_cert)+"' AND "
                                                    + "data_ido='"+sqlText(data_ido)+"' AND id="+id+" AND flg_gruppo='1') OR (id="+id+" AND flg_gruppo='0') "
                                                    + " GROUP BY id ",false); 
                                    } else {
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id+" GROUP BY id ",false); 
                                    }            
                                          double capacita=recr.getDouble("capacita"),kg=0;
                                          double giacenza=0,residuo=0; 
                                          for(int j=0;j<array.length();j++){
                                             JSONObject recd=array.getJSONObject(j);
                                             int id_vasofinale=recd.getInt("id");
                                          giacenza=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                        residuo=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);
                                        }
                                          boolean relbool=false;  
                                          if(recr.getInt("flg_invio_sian")==1)
                                              relbool=true;
                                          double L=0;
                                          if((massa>(0)&&(massa<99))){
                                            kg=FXMLDocumentController.util.MyMathRound(qta*massa,3);
                                            L=qta;
                                          }
                                          else {
                                               kg=qta;
                                            L=qta;
                                          }
                                           if(um.toLowerCase().equals("kg")){
                                             boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
                                             if(KG_ROUNDUP)
                                             kg=FXMLDocumentController.util.RoundUpCeiling(kg);
                                          }
                                          // The stored ido date, as yyyy-MM-dd, becomes a Date for
                                          // the DatePickerCell; an empty value gives null.
                                          Date date=null;
                                          if(!data_ido.equals("")){
                                                // A parse error is recorded in wd.labelWord, but the
                                                // loop carries on with the next vessel.
                                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                               date = format.parse(data_ido);
                                          }
                                      // Load rows keep the protocol, body, date and product MX
                                      // code so that saving again writes them back.
                                      lista_3.add(new ColumnTablePoolCompleta(id,prodotto,
                                                    prodottodescr,
                                                    recr.getString("codice_vaso"),
                                                    recr.getString("descr_vaso"),
                                                     giacenza,
                                                    residuo, 
                                                    percigp,  
                                                    titolo_alcol_tot,
                                                    titolo_alcol_pot,
                                                    titolo_alcol_eff,
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(L, 3) ,
                                                    FXMLDocumentController.util.MyMathRound(kg, 3) ,
                                                    relbool,
                                                "",
                                                    num_prot,ente,date,cod_prod_mx,"",
                                                "",0,"","","","","","","","","",capacita)); 

                                              } catch (JSONException ex) {
                                                wd.labelWord="#ERR:"+ex.toString();
                                                    return;
                                            } catch (ParseException ex) {
                                            // Unlike the JSON failure above, a date that cannot be
                                            // parsed does not stop the load.
                                            wd.labelWord="#ERR:"+ex.toString();
                                       }
                               }
                            }
                            else {
                                 // A vessel-less load row uses the product's stock and the
                                 // movement's stored litres and quantity as they are.
                                 JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "",false);
                                double giacenza_back=0;
                                for(int j=0;j<ar.length();j++){
                                    JSONObject obj=ar.getJSONObject(j);
                                    giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                }
                                 Date date=null;
                                          if(!data_ido.equals("")){
                                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                               date = format.parse(data_ido);
                                          }
                                // The row id is the movement's id, because there is no vessel id
                                // to use.
                                lista_3.add(new ColumnTablePoolCompleta(id_mov,prodotto,
                                        prodottodescr,
                                        "",
                                        "",
                                        giacenza_back,
                                        0,
                                        percigp,  //perc_igp
                                        titolo_alcol_tot,
                                        titolo_alcol_pot,
                                        titolo_alcol_eff,
                                        null,
                                        FXMLDocumentController.util.MyMathRound(litri, 3) ,
                                        FXMLDocumentController.util.MyMathRound(qta_mov, 3) ,
                                        false,
                                    "",num_prot,ente,date,cod_prod_mx,"",
                                "",0,"","","","","","","","","",0));
                            }
                        }
                        
                        }
                  
                        
                    } catch (JSONException ex) {
                        // A broken movement record stops the load, so flag_modifica stays false.
                        wd.labelWord="#ERR:"+ex.toString();
                        return;
                    } catch (ParseException ex) {
                        // A date that fails to parse is reported, but the following movements are
                        // still loaded.
                        wd.labelWord="#ERR:"+ex.toString();
                    }
                }
                
            
                // Edit mode is entered only when the main query succeeded and no movement record
                // broke the loop.
                flag_modifica=true;
            } else
                wd.labelWord="#ERR:"+data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
              wd.labelWord="#ERR:"+ex.toString();
        } 
       
    }

    /**
     * Does the same as escapeSqlString but returns null for a null value instead of throwing.
     */
    private static String sqlText(String value){
        if(value==null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /*
     * Builds the list of database statements for the operation, from the product tables and the
     * document list, sends them to the server and shows the reply or the error in the dialog.
     */
     public void insert_update(String ente_cert1, String data_ido1, String num_prot1,
            String data_operazione,
            String prodotto2,String prodotto1, double qtaKg1, double qtaL1, double qtaKg2, double qtaL2,double qtaKg3, double qtaL3, 
             String percigp1, String note
     ) {
        // Each statement adds one entry to each of the parallel lists strSQL, tipoSQL, lastID and
        // lenghtBidimensionalArray, and one row to tipo_ins and valore holding its parameter types
        // and values. The number of rows is worked out in advance as num_righe, so the tests that
        // count rows must stay in step with the ones that add them.
        try {
            int iterator = 0;
            Double prj = 0.0;
            
            HashMap map = FXMLDocumentController.util.getParameters();                
            boolean flg_transfer = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            
            Double resto = 0.0;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            
            double qtaKg = 0.0;
            
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";
            
            List<String> tipoSQL  = new ArrayList<>();
            List<String> strSQL   = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID  = new ArrayList<>();
            String str = "",data_select = "";
            
            String[][] tipo_ins = null;
            String[][] valore = null;
            
            // The table sizes are taken once; the loops below rely on them.
            int size1 = table_1.getItems().size();
            int size3 = table_3.getItems().size();
            
            // Base rows are the operation insert and the SET of @id_oper, which makes 2; an edit
            // adds the DELETE, which makes 3.
            int mo = 2;
            if (flag_modifica) {
                mo = 3;
            }
            
            // One extra row is needed for the SIAN update when the check's text is a number above
            // 0.
            int idsi = 0;
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
            }
            
            // mas1 counts unload rows, mas2 the second-product row and mas3 the load rows.
            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;
            
            String stato_fisico = "";
            String categoria    = "";
            String um           = "";
            String sian         = "";
            JSONArray ar        = null;
          
            double massa = 0.0;
            double volume_nominale = 0.0;
            String prodotto = prodotto1;
            
            // The unload product's unit and density decide whether vessel movements are written
            // for it.
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0.0;volume_nominale = 0.0;
            for (int j = 0;j < ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // The unload movement and its SET take 2 rows, plus one per table_1 row when the
            // product is in litres or in kg with density: 3 vessels give 5. This test must match
            // the one that adds the vessel rows further down.
            if (massa > 0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                mas1 += 2 + size1;
            } else {
                mas1 += 2;
            }
            // One row for the second product's movement.
            if (!prodotto2.equals("")) {
                mas2++;
            }
            // Each load row takes its movement and SET, plus a vessel movement under the same unit
            // rule: 3 rows or 2.
            for (int i = 0;i < size3;i++) {
                prodotto = table_3.getItems().get(i).getColumn_prodotto();
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0.0;volume_nominale = 0.0;
                for (int j = 0;j < ar.length();j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    massa = obj.getDouble("sian_massa_volumica");
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if (massa > 0.0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) {
                    mas3 += 3;
                } else {
                    mas3 += 2;
                }
            }
            
            // Example: an edit (3) with 2 documents (2), a SIAN update (1), an unload over 3
            // vessels (5), a second product (1) and two load rows in litres (6) needs 18 rows of
            // 35 columns.
            int num_righe = mo+docsMX.size() + idsi+ mas1+mas2+mas3;
            
            //bidimensional
            tipo_ins = new String[num_righe][35];
            // Rows not filled by a statement stay null.
            valore = new String[num_righe][35];
            
            // An edit deletes the old operation first, and the rows that follow write it again
            // under a new id.
            if (flag_modifica) {
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }
            
            // insert_c_operazioni fills sqlUtil's public lists; they are copied right after, and
            // the same copy follows every sqlUtil call, whose next call fills them again.
            FXMLDocumentController.sqlUtil.insert_c_operazioni(
                    FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                    FXMLDocumentController.GLOBAL_ICQRF, "SF", data_operazione, "0"
                                                           ,                   "",
                                                           "0",               "0",
                                                           "0",                   "0",
                     "", "", "",
                    "", "",  "", "", "",
                    "",           "",        "",
                    "", "", "",                 "", "0",  FXMLDocumentController.GLOBAL_CODCOMM,
                    "", note, "1", "", "", "", "0", "", "", "", "");
            // The statement and its metadata are appended to this batch, and its parameter types
            // and values become one row of tipo_ins and valore.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            // The next statement is tagged "insert", though it only assigns a variable.
            lastID.add(false);
            tipoSQL.add("insert");
            // The SQL session variable @id_oper keeps the new operation's id, and every later row
            // passes "@id_oper" as its link. This works only because the batch runs in order on
            // one connection.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator++;
            
                String cod_prod_mx = "";
                // Only the exact reply "#ERR" counts as a failure; in that case the method returns
                // without sending anything.
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res.replace("null", "");
                    stato_fisico = "";
                    categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                    um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa = 0.0;
                    for (int j = 0; j < ar.length(); j++) {
                        JSONObject obj = ar.getJSONObject(j);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                    
                   
                    // The unload movement is stored with negative quantities, so qtaKg1 = 500
                    // becomes "-500.0". tipo_mov "S" and prod_stato "B" are the values modifica
                    // looks for.
                    FXMLDocumentController.sqlUtil.insert_c_movimenti(
                            FXMLDocumentController.GLOBAL_AZIENDA, 
                            FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", 
                            prodotto1, num_prot1,
                            ente_cert1, data_ido1, "0", (-1.0 * qtaKg1) + "", (-1.0 * qtaL1) + "", 
                            stato_fisico, 
                            FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                            cod_prod_mx, "", percigp1, "",
                            "", "", "", "", "","","","");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;

                    // @id_mov is set again after each movement, so the vessel rows that follow
                    // attach to the latest one.
                    lastID.add(false);
                    tipoSQL.add("insert");
                    strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = "";
                    valore[iterator][0] = "";
                    iterator++;

                        // Vessel movements are written only for products in litres or in kg with
                        // density, the same test used to count mas1. Each stores the row's litres,
                        // negated.
                        if (um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa > 0.0) {
                            for (int i = 0; i < size1; i++) {
                                int flg_invio = 0;
                                if (lista_1.get(i).getColumn_invio()) {
                                    flg_invio = 1;
                                }
                                // The row's send flag becomes flg_invio, 1 or 0, for this vessel
                                // movement.
                                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                        FXMLDocumentController.GLOBAL_AZIENDA,
                                        FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", table_1.getItems().get(i).getColumn_id() + "",
                                        "0", "SF", prodotto1, (-1.0 * table_1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                                        flg_invio + "");
                                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                                iterator++;

                            }
                        }
                    // The second product is written as a load with tipo_mov "C" and prod_stato
                    // "I1", using the physical state read for the unload product.
                    if (!prodotto2.equals("")) {
                        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                        if (res.equals("#ERR")) {
                            return; 
                        }
                        cod_prod_mx = res.replace("null", "");
                        // Its kg and litre values are both the single number entered in
                        // editText_qta2.
                        FXMLDocumentController.sqlUtil.insert_c_movimenti(
                                FXMLDocumentController.GLOBAL_AZIENDA, 
                                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", 
                                prodotto2, "",
                                "", "", "0", qtaKg2 + "", qtaL2 + "", 
                                stato_fisico, 
                                FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                                cod_prod_mx, "", "", "",
                                "", "", "", "", "","","","");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;

                    }
                    // Each load row gets a "C"/"F" movement with its own certificate data, then a
                    // SET of @id_mov, then a vessel movement under the usual unit rule.
                    for (int i = 0; i < size3; i++) {
                        cod_prod_mx = "";
                        // A load product with an "#ERR" MX code ends the method before anything is
                        // sent.
                        res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(table_3.getItems().get(i).getColumn_prodotto());
                        if (res.equals("#ERR")) {
                          return;
                        }
                        cod_prod_mx = res.replace("null", "");
                        stato_fisico = "";
                        prodotto = table_3.getItems().get(i).getColumn_prodotto();
                        categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_3.getItems().get(i).getColumn_prodotto());
                        ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        massa = 0.0;
                        for (int j = 0; j < ar.length(); j++) {
                            JSONObject obj = ar.getJSONObject(j);
                            stato_fisico = obj.getString("sian_cod_stato_fisico");
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                        // An unset sugar level is written as "".
                        String tenore = "";
                        if (table_3.getItems().get(i).getColumn_tenorezucchero() != null) {
                            tenore = table_3.getItems().get(i).getColumn_tenorezucchero().getCodice();
                        }

                        // The ido date is formatted yyyy-MM-dd when present, otherwise left as "".
                        String data_ido3 = "";
                        
                        Date ddo = table_3.getItems().get(i).getColumn_dataido();
                        if (ddo != null) {
                            data_ido3 = new SimpleDateFormat("yyyy-MM-dd").format(ddo);
                        }

                        // The certifying body is stored by its description, which modifica turns
                        // back into an id through getIdEnteCertificatore.
                        CodiceDescrizione rtw = table_3.getItems().get(i).getColumn_entecert();
                        String ente3 = "";
                        if (rtw != null) {
                            ente3 = rtw.getDescrizione();
                        }

                        // Load movements keep positive quantities and carry the row's protocol,
                        // percentage and alcohol values.
                        FXMLDocumentController.sqlUtil.insert_c_movimenti(
                                FXMLDocumentController.GLOBAL_AZIENDA, 
                                FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", 
                                prodotto, table_3.getItems().get(i).getColumn_numprot(),
                                ente3, data_ido3, "0", table_3.getItems().get(i).getColumn_qtaKg() + "", table_3.getItems().get(i).getColumn_qtaL() + "",
                                "1", 
                                FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                                cod_prod_mx, "", table_3.getItems().get(i).getColumn_percigp(),
                                table_3.getItems().get(i).getColumn_titoloalcoltot(),table_3.getItems().get(i).getColumn_titoloalcolpot(),table_3.getItems().get(i).getColumn_titoloalcoleff(),tenore, "", "", "", "","");
                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;

                        lastID.add(false);
                        tipoSQL.add("insert");
                        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;

                        
                        // Load vessel movements store positive litres and the row's send flag.
                        if (um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa > 0.0) {
                            int flg_invio=0;
                            if(lista_3.get(i).getColumn_invio()){
                                flg_invio=1;
                            }
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(
                                    FXMLDocumentController.GLOBAL_AZIENDA, 
                                    FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov", table_3.getItems().get(i).getColumn_id() + "", 
                                    "0", "SF", prodotto, table_3.getItems().get(i).getColumn_qtaL() + "", 
                                    FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                    }
                    // The SIAN update is written only when the check's text holds an id above 0.
                    if(Integer.parseInt(check_idSian.getText().trim())>0){
                        lastID.add(false);
                        tipoSQL.add("update");
                        // A selected check keeps the id and stamps today's date. An unselected one
                        // does the same unless the user confirmed a date change, in which case the
                        // id becomes 0 and the date '0000-00-00', which setIdSIAN reads back as
                        // not sent.
                        boolean er=check_idSian.isSelected();
                        String hj="UPDATE c_operazioni SET invio_sian_id=";
                        if(er){
                            hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                        }else{
                            if(!er && !controlIfChangeDate){
                                //NON è stato cambiato, data invio SIAN
                                hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                            }else{
                                if(!er && controlIfChangeDate){
                                    hj+="0,invio_sian_data='0000-00-00' ";
                                }
                            }
                        }
                        // The update targets the new operation through @id_oper, because the old
                        // id was deleted earlier in the batch.
                        hj+="WHERE id=@id_oper";
                        strSQL.add(hj);
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;
                    }

                    // Each descriptor is split on "|": 0 sigla, 1 series, 2 number, 3 date, 4
                    // movement type, 5 causal, 6 warehouse. A descriptor with fewer fields throws
                    // an index error.
                    for (int i = 0; i < docsMX.size(); i++) {
                        String[] a = docsMX.get(i).trim().split("\\|");
                        String sigla = a[0];
                        // Numeric fields may come back as decimals, so they are parsed as doubles
                        // and floored: "12.0" gives 12.
                        int serie = (int) Math.floor(Double.parseDouble(a[1]));
                        int numero = (int) Math.floor(Double.parseDouble(a[2]));
                        int causale = (int) Math.floor(Double.parseDouble(a[5]));
                        int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
                        // The date is rebuilt from characters 0-4, 5-7 and 8-10, so anything after
                        // the day, such as a time, is dropped.
                        String anno = a[3].substring(0, 4);
                        String mese = a[3].substring(5, 7);
                        String gg = a[3].substring(8, 10);
                        String data = anno + "-" + mese + "-" + gg;
                        String tipo_mov = a[4];

                        // Every document in docsMX, whether new or re-linked, is tied to the new
                        // operation through @id_oper.
                        FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ, 
                                FXMLDocumentController.GLOBAL_ICQRF,
                                "@id_oper", sigla, serie + "", 
                                numero + "", data,
                                causale + "", magazzino
                                + "", "", "",
                                "", "", "", "",
                                "", "", "",
                                "", "", "", "",
                                tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;

                    }
                                         
                    // The whole batch goes to the server in one request.
                    String strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                            FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                    // The server's reply is stored unchanged; if it contains "#ERR", lancio's end
                    // handler shows it.
                    wd.labelWord=data_select;
                    
                } else {
                    return;
                }
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            // A failure while the batch is being built stores the exception's message without an
            // "#ERR:" prefix.
            wd.labelWord=ex.getMessage();
        }
    }

    /**
     * Deletes operation id_delete. Each linked MX document is deleted first, and any failure stops
     * with the operation untouched. The SIAN id, code and date are then read. One batch deletes
     * the operation and, when a SIAN id above 0 exists, inserts a row with the same code, date and
     * SIAN id and tipo_oper "C". Errors are written to wd.labelWord, which lancioElimina's end
     * handler reads.
     */
    public boolean elimina(int id_delete)
    {
     
          int id_sian_deri=0;
        String cod_oper_de="";
          List<String> tipoSQL = new ArrayList<>();
          List<String> strSQL = new ArrayList<>();
          List<Integer> lenghtBidimensionalArray = new ArrayList<>();
          List<Boolean> lastID = new ArrayList<>();
          String str="";
          String data_select="";
          String[][] tipo_ins=null;
          String data_oper="";
          String[][] valore=null;
          String strJson="";
            try
            {
            List<String> cod_articolo = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
          
            // The select uses the same parallel lists as every other request: one flag, one
            // statement, one kind.
            lastID.add(false );
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
                
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL,null, null, lastID,null);
            data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
         
            // Without the document list the operation cannot be deleted.
            if(data_select.contains("#ERR:"))
            {
                 wd.labelWord="#ERR:"+  data_select;
                 return false;
            }
            // A reply of "[]" means there are no linked documents, and the deletions are skipped.
            if(!data_select.equals("[]"))
            {
            JSONArray arrayJson;
           
            arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
           
            for(int i=0;i<arrayJson.length();i++)
               {
                 try
                 {
                      // deleteDocMexal takes arrays, so each document is passed as a set of
                      // one-element arrays.
                      int[] mx_num=new int[1];
                      String[] mx_data=new String[1]; 
                      String[] mx_cod_cli=new String[1]; 
                      String[] mx_sigla=new String[1]; 
                      int[] mx_ser=new int[1]; 
                      int[] mx_mag=new int[1]; 
                      JSONObject rec;
                     rec = arrayJson.getJSONObject(i);
                     mx_sigla[0]=rec.getString("mx_doc_sigla"); 
                     // Dashes are removed from the date: yyyy-MM-dd becomes yyyyMMdd.
                     mx_data[0]=rec.getString("mx_doc_data").replace("-",""); 
                     mx_mag[0]=rec.getInt("mx_doc_magazzino"); 
                     mx_num[0]=rec.getInt("mx_doc_num"); 
                     mx_ser[0]=rec.getInt("mx_doc_ser");
                     mx_cod_cli[0]=rec.getString("mx_doc_clifor"); 
                     
                     String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                    
                    // un documento gia' assente in Mexal non e' considerato un errore
                    if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                    {
                       wd.labelWord="#ERR:"+err;
                       // A failed deletion ends the method with the error in wd.labelWord, so the
                       // local operation and its document links are kept.
                       return false;
                    }
                 }
               
                 catch (JSONException e) {
                         
                     wd.labelWord="#ERR:"+e.toString();
                    return false;
                     }
              }
            
            }
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            
            lastID.add(false );
            // These values are read before the delete so the SIAN row can be written again
            // afterwards.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("select");
             strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,null, null, lastID,null);
            data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            if(data_select.contains("#ERR:"))
            {
                 wd.labelWord="#ERR:"+  data_select;
                 return false;
            }
            JSONArray arrayJson;
          
            arrayJson =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // If several records come back, the last one's values are used; with none, the SIAN id
            // stays 0 and no row is written again.
            for(int i=0;i<arrayJson.length();i++)
            { 
                         try
                         {

                             JSONObject rec;
                            rec = arrayJson.getJSONObject(i);
                            id_sian_deri=rec.getInt("invio_sian_id");
                            cod_oper_de=rec.getString("cod_oper");
                            data_oper=rec.getString("data_oper");

                         }

                        catch (JSONException e) {
                                    // oggetto non trovato o errore.
                                 wd.labelWord="#ERR:"+e.toString();
                             return false;
                             }
            }
                      int id_mov_=0;
                      strSQL = new ArrayList<>();
                      tipoSQL = new ArrayList<>();
                      lastID = new ArrayList<>();

                      lastID.add(false );
                      strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                      tipoSQL.add("select");
                       strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL,null, null, lastID,null);
                      data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                      if(data_select.contains("#ERR:"))
                      {
                           wd.labelWord="#ERR:"+  data_select;
                           return false;
                      }
                      JSONArray arrayJson1;

                      arrayJson1 =FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                      for(int i=0;i<arrayJson1.length();i++)
                      {              
                         try
                          {

                              JSONObject rec;
                              rec = arrayJson1.getJSONObject(i);
                             id_mov_=rec.getInt("id");
                             

                          }

                        catch (JSONException e) {
                               // oggetto non trovato o errore.
                             wd.labelWord="#ERR:"+e.toString();
                          return false;
                          }
                       }
               
   
                
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lenghtBidimensionalArray= new ArrayList<>();

            int iterator=0;
            // tipo_ins and valore need one row for the delete, plus one for the re-insert when a
            // SIAN id exists, with 14 columns for its 14 placeholders.
            if(id_sian_deri>0)
            {
                tipo_ins=new String[2][14];
                valore=new String[2][14];
                
            }
            else    
            {
                tipo_ins=new String[1][14];
                valore=new String[1][14];
            }
            
            lastID.add(false );
            // Only the c_operazioni row is deleted explicitly in this batch.
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("delete");
            lenghtBidimensionalArray.add(0);
            
           tipo_ins[iterator][0]="";
            
            valore[iterator][0]="";
            iterator++;
            
            
            lastID.add(false );
            if(id_sian_deri>0)
            {
                // The 14 placeholders are paired by index with tipo_ins and valore; adding or
                // removing a column means changing all three together.
                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            
                tipoSQL.add("insert");
                
               
                // 14 is the number of parameters bound for this statement.
                lenghtBidimensionalArray.add(14);
                lastID.add(false);
                
                tipo_ins[iterator][0]="string";
                tipo_ins[iterator][1]="string";
                tipo_ins[iterator][2]="string";
                tipo_ins[iterator][3]="date";
                tipo_ins[iterator][4]="string";
                tipo_ins[iterator][5]="int";
                tipo_ins[iterator][6]="int"; 
                tipo_ins[iterator][7]="int";
                tipo_ins[iterator][8]="string";
                tipo_ins[iterator][9]="int";  
                tipo_ins[iterator][10]="string";
                tipo_ins[iterator][11]="string";
                tipo_ins[iterator][12]="string";
                tipo_ins[iterator][13]="int";
                

                // The re-inserted row keeps the company keys, the operation code and date, and the
                // SIAN id, with empty or zero document fields.
                valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;
                valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
                valore[iterator][2]=cod_oper_de;
                valore[iterator][3]=data_oper;
                valore[iterator][4]=""; 
                valore[iterator][5]="0";
                valore[iterator][6]="0";
                valore[iterator][7]="0";
                valore[iterator][8]="";
                valore[iterator][9]="0";
                valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
                // The re-inserted row is written with tipo_oper "C".
                valore[iterator][12]="C";
                valore[iterator][13]=""+id_sian_deri;
                 iterator++;
            }
                // The delete and the optional re-insert are sent as one request.
                strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL ,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                        
                data_select =FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                // A server error is written to labelWord for the end handler.
                if(data_select.contains("#ERR:"))
                {
                     wd.labelWord="#ERR:"+  data_select;
                     return false;
                }

                 return false;
            }
            
          
              catch(Exception ex)
              {
                    
                    // Any other exception, including a failure to reach the server, is also
                    // reported through labelWord.
                    wd.labelWord="#ERR:"+ex.toString();
                  
                    return false;
              }
       
           
    
    }

     /**
      * Runs on every change of editText_prodotto2's text, but opens the product search only when
      * the new text is exactly one character long, typically the first key typed. The search is
      * limited to one SIAN category. A chosen product fills the code and description and locks the
      * field; a cancel clears both and leaves the field editable.
      */
     private void onProdotto2Changed(ObservableValue observableValue, String oldValue, String newValue) {
         
        try
        {  
            // Clearing the field fires this listener again with "", which is ignored.
            if(newValue.equals("")==false)
            {
               // Setting a chosen code longer than one character fires the listener without
               // reopening the search; a one-character code would open it again.
               if(newValue.length()==1)
               {
                     String value_search=editText_prodotto2.getText().trim();
                    
                     FXMLLoader loader =new FXMLLoader((getClass().getResource("/vin/view/SearchProdotto_2.fxml")));
                                        
                     Stage stage = new Stage();    
                     stage.setMaximized(false);
                     stage.setTitle("Prodotto");
                     stage.setScene(new Scene((Pane) loader.load()));

                     SearchProdottoController_2 controller =loader.<SearchProdottoController_2>getController();
                     
                     
                     // The typed character is passed as the starting search text.
                     controller.setSearch(newValue,"AND (CAST(a.sian_cat_prodotto AS UNSIGNED)=15)",""); 
                     stage.initModality(Modality.APPLICATION_MODAL);
                     stage.setResizable(false);
                     stage.showAndWait();
                     
                     String codice= controller.getCodice();
                     String descr= controller.getDesString();
                     String atto_cert=controller.getAttoCert();
                     String sian_cod_stato_fisico=controller.getStatoFisico();
                     String sian_cod_annata=controller.getAnno();
                     Double capacita=controller.getCapacita(); // was int: getCapacita returns Double
                     String id_prodotto_later=controller.getID(); // was int: getID returns the id as text
                     if(codice.equals("")==false)
                     {
                        
                         // The field is locked after a choice so the product is not changed by
                         // accident; btnNuovaOperazione and lancio make it editable again.
                         editText_prodotto2.setText(codice);
                         editText_prodotto2.setEditable(false);
                         editText_prodottodescr2.setText(descr);
                        
                         
                     }        
                     else
                     {
                        
                         // A cancelled search leaves the field empty and editable, ready for
                         // another try.
                         editText_prodotto2.setText("");
                         editText_prodotto2.setEditable(true);
                         editText_prodottodescr2.setText("");
                        
                     }
                     stage.close(); 
                     
               }
                    
            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

      // PER I VINI SE PREVISTO ATTO CERTIFICATIVO NELLA TABELLA PRODOTTI, VIENE ABILITATO LA CERTIFICAZIONE
    
     private void onProdotto1Changed(ObservableValue observableValue, String oldValue, String newValue) {
         
        // Same trigger as onProdotto2Changed, for editText_prodotto1, with a filter on physical
        // state and category. After a choice, the certificate list is refilled for that product or
        // emptied.
        try
        {    
            if(newValue.equals("")==false)
            {
                // Only a single-character value opens the search, so the longer code set after a
                // choice does not open it again.
                if(newValue.length()==1)
                {
                    String value_search=editText_prodotto1.getText().trim();
                    FXMLLoader loader =new FXMLLoader((getClass().getResource("/vin/view/SearchProdotto_2.fxml")));

                    Stage stage = new Stage();    
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));

                    SearchProdottoController_2 controller =loader.<SearchProdottoController_2>getController();

                   
                    // The two calls differ only in the third argument, ">0" when vessels are
                    // managed.
                    if(GESTIONE_VASCHE==true)
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || a.sian_cod_stato_fisico='') AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))",">0");
                    else
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || a.sian_cod_stato_fisico='') AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=5) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))","");

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    String codice= controller.getCodice();
                    String descr= controller.getDesString();
                    String atto_cert=controller.getAttoCert();
                    String sian_cod_stato_fisico=controller.getStatoFisico();
                    String sian_cod_annata=controller.getAnno();
                    Double capacita=controller.getCapacita(); // was int: getCapacita returns Double
                    String id_prodotto_later=controller.getID(); // was int: getID returns the id as text
                    if(codice.equals("")==false)
                    {
                        
                        editText_prodottodescr1.setText(descr);
                        editText_prodotto1.setText(codice);
                        editText_prodotto1.setEditable(false);
                        
                        // The certificate list is loaded only when the product's atto_cert value
                        // is "2"; any other value empties it so no certificate of an earlier
                        // product is left selectable.
                        if(atto_cert.equals("2"))
                            riempiComboBoxCertificazione( codice); 
                        else
                        {
                            // The emptied list is bound again so the combo box shows no choices.
                            items.clear();
                            cmbx_certificazione1.setItems(items);
                        }
                        
                    }        
                    else
                    {
                        // A cancelled search clears the description and the code and makes the
                        // field editable again.
                        editText_prodottodescr1.setText("");
                        editText_prodotto1.setText("");
                        editText_prodotto1.setEditable(true);
                        
                    }
                    stage.close(); 
               }
                    
            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }
}
