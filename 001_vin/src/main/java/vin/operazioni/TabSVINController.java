/*
 * Records a cellar operation with code "SV" that takes one product out (side 1, table_vasca1),
 * optionally adds the two products typed in fields 2 and 3, and puts one product in (side 4,
 * table_vasca4). Tank rows come from modal SearchVasca_2 dialogs into lista_1 and lista_4.
 * Cell-edit handlers convert between kilograms and litres with the product's sian_massa_volumica
 * and check the amount against stock or residual. Saving runs lancio, then salva (validation and
 * optional documents through createDocMX), then insert_update, which sends one statement batch
 * with "dbInteraction#@". flag_modifica and idRowSelected are set by modifica and cleared by
 * resetta, and they switch saving between a plain insert and delete-then-reinsert. Every
 * background step reports failure by putting "#ERR" into wd.labelWord, which the
 * WorkIndicatorDialog end callbacks read.
 */
package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import vin.controller.StampaMovimentiController;
import java.util.HashMap;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.util.Optional;
import java.util.concurrent.FutureTask;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import javafx.application.Platform;
import vin.controller.SearchProdottoController_2;

public class TabSVINController implements Initializable {

    
    /**
     * Shown together with check_idSian only when setIdSIAN finds a positive invio_sian_id for the
     * loaded operation; clearCampi hides it again.
     */
    @FXML
    public Label label_Sian;
    /**
     * Its text always holds an integer: the operation's invio_sian_id, or "0" when there is none.
     * insert_update parses it with Integer.parseInt, so any other text would throw there. Its
     * selected state decides whether the save keeps the id and stamps invio_sian_data with today.
     */
    @FXML
    public CheckBox check_idSian;
    //Campi video principale
    @FXML
    public DatePicker dtp_data;
    /**
     * Built once when the controller is constructed, from the global company, sub-company, icqrf,
     * committente and warehouse values. It prefixes the key under which the product registry tab
     * is stored in Wbs.openTabs, so that tab is tracked per context. Later changes to the globals
     * do not change this string.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF +
            FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    /**
     * Its trimmed text is stored as the note of the c_operazioni row; modifica fills it from the
     * loaded operation.
     */
    @FXML
    public TextArea txtArea_note;
    /**
     * Code of the side-1 product. The first typed character opens the product search through
     * onEditProdotto1Changed. A chosen code locks the field until a reset or a new operation.
     */
    @FXML
    public TextField editText_prodotto1;
    /**
     * Root of this tab's content. The product-registry handlers cast its parent's parent to
     * TabPane, so the FXML nesting must keep exactly two levels between this pane and the TabPane.
     */
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public TextField editText_prodottodescr1;
    /**
     * Saved as perc_igp of the side-1 movement in insert_update; modifica loads it back from the
     * movement row.
     */
    @FXML
    public TextField editText_percigp1;
    /**
     * Saved with the side-1 movement together with the potential value below; both are plain
     * trimmed text, not parsed as numbers.
     */
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_titoloalcolpot1;
    /**
     * Shows lista_1 once a row has been added; resetta empties it through getItems().
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca1;
    /**
     * The columns are bound in initialize through PropertyValueFactory property names such as
     * "column_id" and "column_qtaL", so those names must match ColumnTablePoolCompleta's getters.
     */
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL1;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg1;
    /**
     * Lists the saved "SV" operations. It is filled by refreshLista, or by btnRicercaOperazione
     * with search results; the selected row feeds modify, delete and document lookup.
     */
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    /**
     * Rendered with CheckBoxTableCell by initialize.
     */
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
     * refreshLista clears this list and then replaces the field with the list returned by ricerca,
     * so a reference taken before a refresh ends up pointing at an emptied list.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    /**
     * True only while a loaded operation is being edited: modifica sets it after loading without
     * error, and resetta and a successful save or delete clear it. When true, the quantity edit
     * checks are skipped and insert_update first deletes the old c_operazioni row.
     */
    public boolean flag_modifica = false;
    /**
     * Optional product saved as a "C" movement with prod_stato "I1"; its quantity comes from
     * editText_qta2 and its alcohol value from editText_titoloalcoleff2.
     */
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_titoloalcoleff2;
    /**
     * Optional product saved as a "C" movement with prod_stato "I2", with its quantity from
     * editText_qta3; salva runs no registry checks on it.
     */
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    /**
     * Parsed with Double.parseDouble in salva and used for both kilograms and litres of product 3.
     * Text that is not a number throws NumberFormatException, which the job in lancio turns into a
     * "#ERR:" message.
     */
    @FXML
    public TextField editText_qta3;
    /**
     * Same rules as editText_qta3, but for product 2; an empty field leaves the quantity at 0.
     */
    @FXML
    public TextField editText_qta2;
    /**
     * Code of the side-4 product, saved as a "C" movement with prod_stato "F" and positive
     * quantities.
     */
    @FXML
    public TextField editText_prodotto4;
    @FXML
    public TextField editText_prodottodescr4;
    @FXML
    public TextField editText_percigp4;
    /**
     * Shows lista_4; edits in its quantity columns go through caricoControlloKg and
     * caricoControlloL.
     */
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca4;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca4;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Boolean> column_invio4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrvasca4;
    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_capacita4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaL4;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascaKg4;
    
    /**
     * Builds the JSON request for the report template in goVin; the server reply to that request
     * is a file name.
     */
    JasperReport jasperReport = new JasperReport();
    /**
     * The WorkIndicatorDialog in use. salva, insert_update, modifica, setIdSIAN and elimina write
     * their outcome into wd.labelWord, so they need it to be non-null when they run. Each end
     * callback sets it back to null.
     */
    WorkIndicatorDialog wd=null;
    // Contengono le righe presenti nell'anteprima
    // 1 - Carico da vasche
    // 4 - Scarico a vasche
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * lista_1 and lista_4 hold the two tank tables' rows. Rows come from btnAggiungi1/btnAggiungi4
     * or from modifica and leave through the delete buttons. salva sums their qtaL and qtaKg, and
     * insert_update writes one tank movement per row when the side's product counts as liquid.
     */
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    /**
     * Loaded from the GESTIONE_VASCHE parameter in initialize. btnAggiungi1, btnAggiungi4 and
     * modifica read the same parameter into a local variable of the same name, which hides this
     * field inside those methods.
     */
    boolean GESTIONE_VASCHE=false;
    /**
     * When true, kilogram values derived from litres (in the edit handlers and in modifica) go
     * through util.RoundUpCeiling.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Document identifiers for the current save. salva creates it and fills it either with new
     * documents or with those read by getDocumentiFromID. insert_update needs it already set,
     * because it adds docsMX.size() to the statement count and writes one c_movimenti_mx row per
     * entry. Each entry must split on "|" into at least seven fields.
     */
    List <String> docsMX = null;
    /**
     * Id of the operation loaded by modifica, 0 for a new one. It is passed to
     * getNumeroDocumentoMX and createDocMX, used by setIdSIAN and checkIFSameDate, and names the
     * row deleted when editing.
     */
    int idRowSelected = 0;
    /**
     * Negated before being passed to refreshListaOperazioni; its value comes from parameters in
     * initialize.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento before lancio. It is read only by insert_update: true, with the
     * SIAN box unticked, resets invio_sian_id to 0 and the date to the zero date.
     */
    boolean controlIfChangeDate = false;
    /**
     * Read by salva to force rewriting the documents while editing; lancio recomputes it before
     * every save.
     */
    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Runs goVin inside a WorkIndicatorDialog. The job logs any exception and always returns 1, so
     * the end callback only prints the result and releases wd; a failed report produces no dialog.
     */
    @FXML
    void btnStampaVinificazione(ActionEvent event) throws IOException, JSONException {
        
        wd = new WorkIndicatorDialog<>(editText_percigp4.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try{
               goVin();             
            }catch(Exception ex){
                Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            return Integer.valueOf(1);
        }); 
        
     
     
    }

    /**
     * Computes two date windows, asks the server to build the per-user data with
     * "CreaTabellaTemporaneaTempUtente#@", then requests the "stampa_vinificazione.jrxml" report
     * over it and downloads the returned file. A reply containing "#ERR:" to the first request is
     * shown in an alert and no report is requested.
     */
    private void goVin() throws JSONException, IOException {

        //***** DATE ****//
        String dadatavin = "";
        String adatavin = "";

        // The general window ends today, as an ISO date string.
        String adata = LocalDate.now().toString();
        String dadata = "";

        // The general window starts on the day after the year-start date given by ricerca; only
        // when that date equals the fixed literal below is it used unchanged. For example, a
        // year-start of N-12-31 gives a start of (N+1)-01-01. A malformed string makes
        // LocalDate.parse throw, and the job in btnStampaVinificazione logs it.
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if (endtime2 != null) {
            if (endtime2.toString().equals("2017-01-01")) {
                dadata = endtime2.toString();

            } else {
                dadata = endtime2.plusDays(1).toString();
            }
        }

        // Calendar.MONTH is zero-based, so adding 1 gives months 1 to 12.
        Calendar now = Calendar.getInstance();
        int meseCorrente = now.get(Calendar.MONTH) + 1;
        
        // The second window always runs from the first day of month 8 to the last day of month 7
        // of the following year. From month 8 onward it starts in the current year, otherwise in
        // the previous one. For example, month 3 of year N gives N-1-08-01 to N-07-31, and month 9
        // of year N gives N-08-01 to (N+1)-07-31.
        if (meseCorrente>7) {
            int anno = now.get(Calendar.YEAR);
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        } else {
            int anno = now.get(Calendar.YEAR)-1;
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        }

        //***** DATE ****//
        String ret = "";
        // Request layout: {"testata":[{azienda, sotto_az, icqrf, cod_committente, utente, dadata,
        // adata, dadatavin, adatavin}]}, one header object inside an array.
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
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
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                "CreaTabellaTemporaneaTempUtente#@" + strJson);
        if (!data_select.contains("#ERR:")) {
           
            // Reads from the table named "table_" followed by the lower-case user name, so the
            // report depends on the same GLOBAL_UTENTE that the previous request sent in testata.
            String strWHERE = "SELECT id,invio_sian_id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione,annata, num_prot_ido,ente_cert,data_ido,qta,cod_mx,cod_clifor, sian_cat_prodotto,sian_cod_stato_fisico,litri, progr FROM table_" + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase();
               
            // key and value are parallel lists. The value at each index belongs to the key at the
            // same index, so any new report parameter must be added to both lists at the same
            // position.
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
            // The built request is sent with the "JasperReport#@" prefix. The reply is passed
            // straight to downloadFileTemp as a file name, without an "#ERR" check.
            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 2, "");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                    "JasperReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE",
                    "", data_select);
        }
    }
   
    /**
     * Opens the product registry on the code in field 1; an empty field does nothing. If a
     * registry tab is already registered under chiave, its content is reloaded from FXML and
     * selected. Otherwise a new tab is added to the TabPane above anchormaster, registered in
     * Wbs.openTabs and unregistered when it closes.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {  
            // Looking up the shared key means only one registry tab exists per chiave; the other
            // three buttons reuse the same one.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // Reloading gives a fresh controller, and setProdottoModificaOperazione must be
                // called on that controller after load(); calling it before load() would find no
                // controller.
                er.setContent((Node) loader.load());
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The cast depends on the layout described at anchormaster; a different nesting
                // throws ClassCastException, which this method does not catch.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the entry on close makes the next click create a new tab instead of
                // selecting a tab that is no longer in any TabPane.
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
     * Same behaviour as btnActionModificaProdotto, opening the registry on the code in field 2 and
     * sharing the same registry tab.
     */
    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {   
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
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
     * Same behaviour as btnActionModificaProdotto, for the code in field 3.
     */
    @FXML
    void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto3.getText();
        if (!prodotto.equals("")) {
             Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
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
     * Same behaviour as btnActionModificaProdotto, for the side-4 code in field 4.
     */
    @FXML
    void btnActionModificaProdotto4(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto4.getText();
        if (!prodotto.equals("")) {   
             Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = loader.load();
                AnagProdottiController controller = (AnagProdottiController) loader.getController();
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
     * Adds rows to lista_1 for the product in field 1 and picks one of three paths. The fixed
     * category codes get a single row without a tank. Products measured in litres, or in kilograms
     * with a positive mass, go through tank selection and add one row per new tank. Every other
     * product gets a single row without a tank. Checked exceptions end in an alert.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            /*
             *
             * aggiunge lo stesso prodotto con il riferimento dello stesso prodotto
             *
             *
             */
            // legge i parametri di funzionamento
            HashMap map = FXMLDocumentController.util.getParameters();
            // The cast unboxes the parameter value, so the key must be present; a null value
            // throws NullPointerException, which the catch below does not handle.
            boolean GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto1.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            // Torna UM in base al prodotto
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            // recupoera la massa volumica del prodotto per la conversione in lt
            double massa = 0;
            // An empty code adds nothing. The three lookups above have already run by this point.
            if (prodotto.equals("")) {
                return;
            }
            // lavoro sulla massa volumica senza il riferimento dello stesso prodotto
            if (!sian.contains("#ERR")) {
                // massa ends up as sian_massa_volumica of the last record returned. It stays 0
                // when the reply contains "#ERR" or has no records, and that makes a kilogram
                // product fall into the last branch.
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
            /*
             *
             * Categorie che non hanno vasche
             *
             */
            if (categoria.equals("01") || categoria.equals("02") || categoria.equals("03")
                    || categoria.equals("200")) {
                // recupera la giacenza del prodotto
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                // For these category codes no tank is chosen. The row gets id 0 and an empty tank
                // code, and its giacenza is the litri of the last stock record, or 0 when
                // giacenzaVino returns none.
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        // A bad record only shows an alert and the loop goes on, so giacenza keeps
                        // the previous record's value.
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                // The constructor is positional. The sixth argument is giacenza and the seventh
                // residuo; the thirteenth and fourteenth are litres then kilograms, both starting
                // at 0; the fifteenth is the invio flag; the last is capacita.
                lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca1.setItems(lista_1);
            } else if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                //se la gestione vasche e' attivata allora cerco le vasche della giacenza
                // altrimenti valuto tutte le vasche
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                // With tank management on, only tanks holding positive stock of this product and
                // having empty certification fields are offered, grouped per tank id and product.
                // Otherwise every tank is offered, grouped by codice_vaso.
                if (GESTIONE_VASCHE) {
                    // apici raddoppiati per non alterare la query
                    String prodottoSql = prodotto.replace("'", "''");
                    String src = "WHERE giacenza>0 AND  cod_tipo_vino='" + prodottoSql + "'  AND num_prot_ido='' AND data_ido='' AND ente_cert='' GROUP BY a.id,a.cod_tipo_vino ";
                    controller2.setSearchCaricoScarico(src);
                } else {
                    String src = " GROUP BY codice_vaso ";
                    controller2.setSearch(src, "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // showAndWait blocks until the dialog closes, so getListas afterwards returns the
                // final choice; a null list adds nothing.
                stage.showAndWait();
                // ricerco se ci sono nella lise vasche da aggiungere alla quantita.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    // inserisco la vasca nell'elenco
                    for (int o = 0; o < listas.size(); o++) {
                        String codice = listas.get(o).getColumn_codice_vaso();
                        String descr = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int id = listas.get(o).getColumn_id();
                        // Selections with an empty tank code are skipped.
                        if (!codice.equals("")) {
                            // ricerco se il codice vasca e' presente nella tabella
                            int s = 0;
                            // Counts rows that already use this tank code. A tank already present
                            // only triggers a toast, and the loop goes on with the next selection,
                            // unlike btnAggiungi4, which stops there.
                            for (int i = 0; i < lista_1.size(); i++) {
                                if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                    s++;
                                }
                            }
                            if (s != 0) {
                                FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            } else {
                                // A tank row copies id, code, description, stock (getColumn_esi),
                                // residual and capacity from the dialog, with zero quantities to
                                // be typed in the table.
                                lista_1.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                        codice, descr,
                                        giacenza,
                                        residuo, "",
                                        "",
                                        "",
                                        "",
                                        null,
                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                table_vasca1.setItems(lista_1);
                            }
                        }
                    }
                }
            } else {
                /*
                 *
                 * Prodotti che non hanno bisogno di scegliere la vasca
                 *
                 */
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                // Remaining products follow the same single-row path as the fixed categories.
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca1.setItems(lista_1);
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            // Only the listed checked exceptions reach this alert.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected side-1 row; with nothing selected the index is -1 and nothing changes.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Adds rows to lista_4 for the product in field 4, with the same three paths as btnAggiungi1.
     * The tank filter is wider, and a tank that also appears on side 1 gets its stock and residual
     * adjusted by the side-1 litres. The values are copied when the row is added, so later edits
     * to side 1 do not update it.
     */
    @FXML
    void btnAggiungi4(ActionEvent event) {
        try {
            /*
             *
             * controlla se la totale vasca di carico e' uguale a quello
             * di scarico (unica vasca) e in questo caso ricerco le vasche vuote
             * e il corrispondente tutta vasca.
             * Altrimenti considero tutte le possibili vasche.
             *
             *
             */
            // elenco degli id dei tutta vasca da prendere in caso di tutto
            List<Integer> id_vasca = new ArrayList<>();
            // Collects the ids of side-1 rows whose litres equal their stock exactly (double ==),
            // meaning the unload empties that tank. For example, stock 500 with qtaL 500 adds the
            // id, while qtaL 499.999 does not. These ids are later ORed into the tank filter.
            for (int i = 0; i < lista_1.size(); i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val == val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            // legge i parametri di funzionamento
            HashMap map = FXMLDocumentController.util.getParameters();
            // Re-read from parameters; the same presence rule as in btnAggiungi1 applies.
            boolean GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto4.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            // Torna UM in base al prodotto
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            // recupoera la massa volumica del prodotto per la conversione in lt
            double massa = 0;
            // An empty code adds nothing.
            if (prodotto.equals("")) {
                return;
            }
            // lavoro sulla massa volumica senza il riferimento dello stesso prodotto
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
            /*
             *
             * Categorie che non hanno vasche
             *
             */
            if (categoria.equals("01") || categoria.equals("02") || categoria.equals("03")
                    || categoria.equals("200")) {
                // recupera la giacenza del prodotto
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                // Category path: one row without a tank, holding the product's last litri stock
                // value.
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                lista_4.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca4.setItems(lista_4);
            } else if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                //se la gestione vasche e' attivata allora cerco le vasche della giacenza
                // altrimenti valuto tutte le vasche
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchVasca_2 controller2 = loader.getController();
                if (GESTIONE_VASCHE) {
                    /*
                     *
                             1. Tutti i record vuoti - @OK@
                             2. tutti i record con giacenza = 0 - @OK@
                             3. tutte le vasche di gruppo - @OK@
                             4. I record di cui sono presenti nell'elenco la totale vasca -@OK@
                     */
                    // apici raddoppiati per non alterare la query
                    String prodottoSql = prodotto.replace("'", "''");
                    // Three ORed groups, each excluding codice_vaso '@VASOWBS@'. The first holds
                    // tanks with stock and residual above zero, this product, this company and
                    // empty certification fields. The second holds tanks with zero stock whose
                    // capacita minus residuo is 0. The third holds group tanks (flg_gruppo=1) with
                    // stock and residual above zero.
                    String src = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + prodottoSql + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'"
                              + "  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@') "
                            + " OR \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) "
                            + "OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                    // Each tank that side 1 empties is added with "OR id=", and the whole result
                    // is grouped by codice_vaso.
                    for (int i = 0; i < id_vasca.size(); i++) {
                        src += " OR id=" + id_vasca.get(i) + " ";
                    }
                    src += " GROUP BY codice_vaso";
                    controller2.setSearchCaricoScarico(src);
                } else {
                    String src = " GROUP BY codice_vaso ";
                    controller2.setSearch(src, "");
                }
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                // ricerco se ci sono nella lise vasche da aggiungere alla quantita.
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    // inserisco la vasca nell'elenco
                    for (int o = 0; o < listas.size(); o++) {
                        String codice = listas.get(o).getColumn_codice_vaso();
                        String descr = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int id = listas.get(o).getColumn_id();
                        if (!codice.equals("")) {
                            // ricerco se il codice vasca e' presente nella tabella
                            int s = 0;
                            for (int i = 0; i < lista_4.size(); i++) {
                                if (lista_4.get(i).getColumn_codiceVasca().equals(codice)) {
                                    s++;
                                }
                            }
                            // A tank already in lista_4 shows a toast and returns, so any later
                            // selections from the same dialog are not added.
                            if (s != 0) {
                                FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                return;
                            } else {
                                //ricerco se e' presente anche nella tabella 1
                                boolean rer = false;
                                // rer becomes true when the same tank code is also on side 1.
                                for (int i = 0; i < lista_1.size(); i++) {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                        rer = true;
                                    }
                                }
                                /*
                                 * si tratta della stessa vasca che e' in carico
                                 */
                                if (rer) {
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            // detraggo alla quantita di scarico quella di carico
                                            giacenza = (giacenza - lista_1.get(i).getColumn_qtaL());
                                            // aggiungo il residuo
                                            double capacitac = FXMLDocumentController.util.MyMathRound((residuo * 100 + lista_1.get(i).getColumn_qtaL()) / 100, 3);
                                            lista_4.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                                    codice, descr,
                                                    giacenza,
                                                    capacitac, "",
                                                    "",
                                                    "",
                                                    "",
                                                    null,
                                                    FXMLDocumentController.util.MyMathRound(0, 3),
                                                    FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                        }
                                    }
                                } else {
                                    // A tank that is not on side 1 keeps the dialog's stock and
                                    // residual unchanged.
                                    lista_4.add(new ColumnTablePoolCompleta(id, prodotto, "",
                                            codice, descr,
                                            giacenza,
                                            residuo, "",
                                            "",
                                            "",
                                            "",
                                            null,
                                            FXMLDocumentController.util.MyMathRound(0, 3),
                                            FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", capacita));
                                }
                                table_vasca4.setItems(lista_4);
                            }
                        }
                    }
                }
            } else {
                /*
                 *
                 * Prodotti che non hanno bisogno di scegliere la vasca
                 *
                 */
                JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                // Remaining products get one row without a tank, as in the category path.
                Double giacenza = 0.d;
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
                lista_4.add(new ColumnTablePoolCompleta(0, prodotto, "",
                        "", "",
                        giacenza,
                        0d, "",
                        "",
                        "",
                        "",
                        null,
                        FXMLDocumentController.util.MyMathRound(0, 3),
                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "", 0));
                table_vasca4.setItems(lista_4);
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Removes the selected side-4 row; with no selection the index is -1 and nothing happens.
     */
    @FXML
    void btnElimina4(ActionEvent event) {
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
     * Called by FXMLLoader after injection. It loads three parameters, binds every column, hides
     * stock and residual columns without tank management, resets the form, loads the operations
     * list, installs the cell factories and edit handlers, sets today's date and adds the
     * product-field listeners. The order matters: resetta and refreshLista use fields bound here.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // carica i parametri
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The casts unbox the parameter values, so all three keys must be present with Boolean
            // or Integer values; a null value throws NullPointerException, which this catch does
            // not handle.
            GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (Boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            //--------------------------------------------------------------------------
            // mappa le colonne
            checked.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
            column_id.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(
                    new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
            
                        
            // The checked column draws its values with CheckBoxTableCell instead of the default
            // text cell.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                    return new CheckBoxTableCell<>();
                }
            });
            //--------------------------------------------------------------------------            
            // TabPool
            //--------------------------------------------------------------------------
            // mappa le colonne
            column_invio1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));

            column_giacenzavasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaL1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_capacita1.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            // Side 4 binds the same ColumnTablePoolCompleta property names as side 1, so one row
            // class serves both tables.
            column_capacita4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_invio4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));

            column_giacenzavasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascaKg4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_qtavascaL4.setCellValueFactory(
                    new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));        
            
            // Without tank management, stock and residual are only hidden; rows still carry the
            // values and the edit checks still read them.
            if (!GESTIONE_VASCHE)
            {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca4.setVisible(false);
                column_residuovasca1.setVisible(false);
                column_residuovasca4.setVisible(false);
            }            
            //--------------------------------------------------------------------------            
            // tab nuovo travaso
            //--------------------------------------------------------------------------
            editText_prodotto1.setEditable(true);
            editText_prodotto2.setEditable(true);
            editText_prodotto3.setEditable(true);
            editText_prodotto4.setEditable(true);
            // clear tutti i campi
            clearCampi();
            // resetta after clearCampi also clears flag_modifica and idRowSelected, so the tab
            // always opens on a new operation.
            resetta();

            // ricarica pool
            refreshLista();

            // Factory delle celle
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn column) {
                    // The same factory object serves both invio columns, and each call returns a
                    // new EditingCellBoolean.
                    return new EditingCellBoolean();
                }
            };
            //
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn column) {
                    // Cells for side-1 quantity columns; the same factory object is used for both
                    // the kilogram and litre columns.
                    return new EditingCellDoubleScarico3("");
                }
            };
            //
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn column) {
                    // Cells for side-4 quantity columns, again shared by the kilogram and litre
                    // columns.
                    return new EditingCellDoubleCarico3("");
                }
            };
            //
            column_invio1.setCellFactory(invioflag);
            // A committed tick is stored on the row; insert_update writes it as flg_invio 1 or 0
            // for that tank movement.
            column_invio1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        updateInvioFlagScarico(t);
            });
            //
            // Scarico: colonna KG
            column_qtavascaKg1.setCellFactory(scarico);
            // A committed kilogram value on side 1 goes through scaricoControlloKg. Exceptions
            // such as a JSONException from the lookups are only logged, and in that case the row
            // keeps its previous quantities.
            column_qtavascaKg1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                scaricoControlloKg(t);
                            } catch (Exception ex) {
                                Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
            );
            // Scarico: colonna LITRI
            column_qtavascaL1.setCellFactory(scarico);
            // A committed litre value on side 1 goes through onScaricoEdit to scaricoControlloL.
            column_qtavascaL1.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        onScaricoEdit(t);

            });
            // --------
            // TRAVASO
            //
            column_invio4.setCellFactory(invioflag);
            // Same invio handling for side-4 rows.
            column_invio4.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) -> {
                        updateInvioFlagCarico(t);
            });
            //
            // Carico: colonna KG
            column_qtavascaKg4.setCellFactory(carico);
            // A committed kilogram value on side 4 goes through caricoControlloKg, which checks it
            // against the residual instead of the stock.
            column_qtavascaKg4.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                            try {
                                caricoControlloKg(t);
                            } catch (Exception ex) {
                                Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
            );
            // Carico: colonna LITRI
            column_qtavascaL4.setCellFactory(carico);
            // A committed litre value on side 4 goes through onCaricoEdit to caricoControlloL.
            column_qtavascaL4.setOnEditCommit(
                    (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
                        onCaricoEdit(t);
            });

            // data di default: oggi
            dtp_data.setValue(LocalDate.now());

            // listener sul testo dei prodotti
            editText_prodotto1.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                // Each text change is forwarded, but the handlers act only when the new text is
                // exactly one character. So the search opens on the first key typed into an empty
                // field, and not when resetta writes "" or the dialog writes back a longer code.
                onEditProdotto1Changed(observable, oldValue, newValue);
            });
            editText_prodotto2.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                onEditProdotto2Changed(observable, oldValue, newValue);
            });
            editText_prodotto3.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                onEditProdotto3Changed(observable, oldValue, newValue);
            });
            editText_prodotto4.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                onEditProdotto4Changed(observable, oldValue, newValue);
            });

        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Commit handler for the side-1 kilogram column. It looks up the product's unit and mass,
     * derives the other quantity, and for a new operation with tank management on a non-group tank
     * with a liquid unit it refuses litres above the row's stock. Otherwise it stores the entered
     * kilograms and the derived litres. A refusal only shows a toast, and the row's values stay
     * unchanged.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        //
        // Calcolo il nuovo valore della qta litri e della qta kg
        //
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        // The branch is chosen from the column header text: a header containing "kg" in any case
        // treats the value as kilograms. Renaming the header in FXML therefore changes the
        // conversion.
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        // Asks util whether the row's tank id is a group tank; group tanks skip the stock check
        // below.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        //
        if (!prodotto.equals("")) {
            //
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // massa is taken from the last registry record; it stays 0 on an "#ERR" reply, and the
            // conversion then treats kilograms as litres.
            if (!sian.contains("#ERR")) {
                //
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //
        double qtaKg = 0.0, qtaL = 0.0;
        //
        // Colonna KG, calcolo qtaLitri in funzione della massa volumica
        //
        if (nomeColonna.toLowerCase().contains("kg")) {
            // calcola la qta LITRI
            qtaKg = (double) t.getNewValue();
            // Only a kilogram product with positive mass is converted. Between 0 and 99 the litres
            // are kilograms divided by mass, rounded to three decimals; for example, 100 kg with
            // massa 1.25 gives 80.000 L. At 99 or more, litres equal kilograms.
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaL = qtaKg;
            }
        } //
        // Colonna LITRI, calcolo qtaKg in funzione della massa volumica
        //
        else {
            // calcolo qta KG
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaKg = qtaL;
            }
        }
        //
        //-----------------------------------------------------------------------
        //-----------------------------------------------------------------------
        //
        if (!flag_modifica) {
            //
            if (GESTIONE_VASCHE) {
                //
                if (!flg_gruppoVaso) {
                    //
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        // The check compares litres against giacenza, so for a kilogram product
                        // the limit is stock times mass. For example, stock 80 with massa 1.25
                        // accepts up to 100 kg and refuses 100.001.
                        if (qtaL <= giacenza) {
                            t.getTableView().getItems().get(
                                    t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } //
                    else {
                        // Units that are neither "l" nor kilograms with mass are stored without
                        // any check.
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                    }
                } //
                else {
                    // Group tanks accept any amount; the stock of a group is not compared here.
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
                }
            } //
            else {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
            }
        } //
        else {
            // While editing a loaded operation every value is accepted, since its old quantities
            // are still inside the stored stock.
            t.getTableView().getItems().get(
                    t.getTablePosition().getRow()).setColumn_qtaKg((double) t.getNewValue());
        }
        // Salva il valore calcolato nell'altra colonna
        if (nomeColonna.toLowerCase().contains("kg")) {
            // salva la qtaL
            d.setColumn_qtaL(qtaL);
        } //
        else {
            // KG_ROUNDUP applies only when kilograms were derived from litres, never to kilograms
            // the user typed.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            // salva la qtaKg
            d.setColumn_qtaKg(qtaKg);
        }
        //
    }

    /**
     * Same checks and conversion as scaricoControlloKg, but the entered value is stored with
     * setColumn_qtaL; it is reached through onScaricoEdit from the side-1 litre column. The
     * derived kilograms are saved in the final step.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        //
        // Calcolo il nuovo valore della qta litri e della qta kg
        //
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        //
        if (!prodotto.equals("")) {
            //
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                //
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //
        double qtaKg = 0.0, qtaL = 0.0;
        //
        // Colonna KG, calcolo qtaLitri in funzione della massa volumica
        //
        if (nomeColonna.toLowerCase().contains("kg")) {
            // calcola la qta LITRI
            qtaKg = (double) t.getNewValue();
            // With a kilogram header the value is converted as in scaricoControlloKg.
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaL = qtaKg;
            }
        } //
        // Colonna LITRI, calcolo qtaKg in funzione della massa volumica
        //
        else {
            // calcolo qta KG
            qtaL = (double) t.getNewValue();
            // Litres to kilograms: for example, 80 L with massa 1.25 gives 100.000 kg, rounded to
            // three decimals. At massa 0 or 99 and above, or with a non-kilogram unit, kilograms
            // equal litres.
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } //
            else {
                // se UM = litri calcola la qtakg = qtal
                qtaKg = qtaL;
            }
        }
        //
        //-----------------------------------------------------------------------
        //-----------------------------------------------------------------------
        //
        if (!flag_modifica) {
            //
            if (GESTIONE_VASCHE) {
                //
                if (!flg_gruppoVaso) {
                    //
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        // For a new operation the litres may not exceed the row's stock; a refusal
                        // shows a toast and writes nothing.
                        if (qtaL <= giacenza) {
                            t.getTableView().getItems().get(
                                    t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } //
                    else {
                        t.getTableView().getItems().get(
                                t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                    }
                } //
                else {
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
                }
            } //
            else {
                t.getTableView().getItems().get(
                        t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
            }
        } //
        else {
            t.getTableView().getItems().get(
                    t.getTablePosition().getRow()).setColumn_qtaL((double) t.getNewValue());
        }
        // Salva il valore calcolato nell'altra colonna
        if (nomeColonna.toLowerCase().contains("kg")) {
            // salva la qtaL
            d.setColumn_qtaL(qtaL);
        } //
        else {
            // The derived kilograms may be rounded up with util.RoundUpCeiling before being
            // stored.
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            // salva la qtaKg
            d.setColumn_qtaKg(qtaKg);
        }
        //
    }

    /**
     * Commit handler for the side-4 litre column. The limit here is the residual, not the stock:
     * with tank management and a liquid unit, and not while editing, litres above residuo*100
     * rounded to three decimals are refused. Group tanks get no exemption here. The derived
     * kilograms are saved at the end.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza() ;
        String nomeColonna = t.getTableColumn().getText(); 
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto() ;
        String sian = "" ;
        String categoria = "" ;
        String um = "" ;
        String error = "" ;
        double massa = 0 ;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto) ;
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto) ;
            um = ricerca.getUMfromCategoriaProdotto(categoria) ;
            massa = 0 ;     
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian) ;
                for(int i=0 ; i<ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i) ;
                    massa = obj.getDouble("sian_massa_volumica") ;
                }
            }
        }
        double qtaKg = 0 ;
        double qtaL = 0 ;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double)(t.getNewValue()) ;
            // A kilogram unit with massa 0 or 99 and above converts one to one, as does any other
            // unit.
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                    if (massa<99) {
                        qtaL = util.MyMathRound(qtaKg / massa,3) ;
                    } else {
                        qtaL = qtaKg ;
                    }
                } else {
                   qtaL = qtaKg ;
                }
            } else {
                qtaL = qtaKg ;                                
            }
        } else {
            qtaL = (double)(t.getNewValue()) ;
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                    if (massa<99) {
                        qtaKg = util.MyMathRound(qtaL * massa,3) ;
                    } else {
                        qtaKg = qtaL ;
                    }
                } else {
                   qtaKg = qtaL ;
                } 
            }  else {
                qtaKg = qtaL ;                                
            }
        }
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // Limit worked through: residuo 7.0 gives 700.000 L, so 700 is stored and
                    // 700.001 is refused with a toast, leaving the row unchanged.
                    double fr = util.MyMathRound(residuo*100,3) ;
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)(t.getNewValue()));
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo." ;
                        toast.startToast(error,"ERRORE","ERRORE");
                        return ;
                    }
                } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)(t.getNewValue()));
                }
            } else {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)(t.getNewValue()));                
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL((double)(t.getNewValue()));                
        } 
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL); 
        } else {
            // Only kilograms derived from typed litres are rounded up.
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg) ;
            }
            d.setColumn_qtaKg(qtaKg); 
        }        
        
    }

    /**
     * Commit handler for the side-4 kilogram column, with the same residual limit as
     * caricoControlloL applied to the derived litres. For example, massa 1.25 and residuo 7.0
     * accept 875 kg (700 L) and refuse 876 kg. The entered value is stored as qtaKg and the
     * derived litres as qtaL.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza() ;
        String nomeColonna = t.getTableColumn().getText(); 
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto() ;
        String sian = "" ;
        String categoria = "" ;
        String um = "" ;
        String error = "" ;
        double massa = 0 ;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto) ;
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto) ;
            um = ricerca.getUMfromCategoriaProdotto(categoria) ;
            massa = 0 ;    
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian) ;
                for(int i=0 ; i<ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i) ;
                    massa = obj.getDouble("sian_massa_volumica") ;
                }
            }
        }
        double qtaKg = 0 ;
        double qtaL = 0 ;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double)(t.getNewValue()) ;
            // A kilogram unit with positive mass below 99 divides; every other case copies
            // kilograms to litres.
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                   if (massa<99) {
                        qtaL = util.MyMathRound(qtaKg / massa,3) ;
                    } else {
                        qtaL = qtaKg ;
                    }
                    } else {
                   qtaL = qtaKg ;
                } 
            } else {
                qtaL = qtaKg ;                                
            }
        } else {
            qtaL = (double)(t.getNewValue()) ;
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                   if (massa<99) {
                        qtaKg = util.MyMathRound(qtaL * massa,3) ;
                    } else {
                        qtaKg = qtaL ;
                    }
                } else {
                   qtaKg = qtaL ;
                }
            } else {
                qtaKg = qtaL ;                                
            }
        }
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // The limit is residuo*100, rounded to three decimals, as in caricoControlloL.
                    double fr = util.MyMathRound(residuo*100,3) ;
                    if (qtaL <= fr) {
                        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)(t.getNewValue()));
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo." ;
                        toast.startToast(error,"ERRORE","ERRORE");
                        return ;
                    }
                } else {
                   t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)(t.getNewValue()));
                }
            } else {
                   t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)(t.getNewValue()));                
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg((double)(t.getNewValue()));   
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL); 
        } else {
            // In the kilogram column this branch is not taken, so the typed kilograms are never
            // rounded.
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg) ;
            }
            d.setColumn_qtaKg(qtaKg); 
        }
    }    

    /**
     * Shows the documents recorded in c_movimenti_mx for the selected operation, one per line as
     * "sigla ser/num date", with the date converted by AnnoMeseGiornoTOGiornoMeseAnno. With no
     * selection nothing happens; a reply with "#ERR:" appears in an error alert.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem() ;
            if (oper!=null) {
                // controllo ID_OPER IN c_movimenti_mx
                List<String> strSQL = new ArrayList<String>() ;
                List<String> tipoSQL = new ArrayList<String>() ;
                List<Boolean> lastID = new ArrayList<Boolean>() ; 
                strSQL = new ArrayList<String>() ;
                tipoSQL = new ArrayList<String>() ;
                lastID = new ArrayList<Boolean>() ;
                lastID.add(false) ; 
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id()) ;
                tipoSQL.add("select") ;
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null) ;
                String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT,"dbInteraction#@" + strJson) ;     
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select) ;    
                    List<String> stringa = new ArrayList<String>() ;
                    for (int i = 0; i < arrayJson.length(); i++){
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    } 
                    // List.toString wraps the items in brackets with ", " between them. Removing
                    // "[", "]" and "," leaves one document per line, but any comma inside a value
                    // is removed too.
                    util.alertWindow(Alert.AlertType.INFORMATION,"INFORMAZIONE","Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim()) ;
                } else {
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select) ;                
                }
            }
            
        } catch (JSONException | ParseException exc) {
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",exc.toString()) ;
        }    
    }

    /**
     * Deletes the selected operation only after the user types PROCEDI (trimmed, exact case) in a
     * text dialog; cancel or any other text leaves everything unchanged. The deletion itself runs
     * in lancioElimina.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // ELIMINAZIONE MOVIMENTO
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem() ;
        if (oper!=null) {
            TextInputDialog dialogim = new TextInputDialog("") ;
            dialogim.setTitle("SICUREZZA") ;
            dialogim.setHeaderText("Confermare cancellazione movimento." + "\n" + "Confermi la cancellazione del Movimento ?") ;
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait() ;
            if (resultim.isPresent() && (resultim.get().trim().trim().equals("PROCEDI"))) {
                // Esegui !!!!
                lancioElimina(oper) ;
            }            
        }
    } 

    /**
     * Reloads the "SV" operations from ricerca, passing the negated WBS_SHOW_LISTE_OPERAZIONI, and
     * binds the new list to table_operazioni.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear() ;
        lista_operazioni = ricerca.refreshListaOperazioni("SV",-WBS_SHOW_LISTE_OPERAZIONI) ;
        table_operazioni.setItems(lista_operazioni) ;
    }      

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the desktop's default
     * application, using the separator from util.getPathSO. When Desktop is not supported nothing
     * happens; any failure, such as a missing file, ends in an alert.
     */
    @FXML 
        private void btnInfoAction(ActionEvent event) {
            try {
                if (Desktop.isDesktopSupported()) {
                    String br = util.getPathSO() ;
                    String workingDir = System.getProperty("user.dir");
                    String pathToSave = workingDir + br +  "doc" + br + "manuale_cert.pdf" ;
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                }
            } catch (Exception ex) {
                util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()) ;
            }       
    }

    /**
     * Starts a new operation: unlocks the four product fields, clears the SIAN controls and the
     * form, then reloads the list. Exceptions are only logged, under the logger named after
     * TabCERTController.
     */
    @FXML 
        void btnNuovaOperazione(ActionEvent event) {                      
        try {  
            editText_prodotto1.setEditable(true) ;
            editText_prodotto2.setEditable(true) ;
            editText_prodotto3.setEditable(true) ;
            editText_prodotto4.setEditable(true) ;
            clearCampi();  
            resetta();
            refreshLista() ;      
        } catch (Exception ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
       
    }

    /**
     * Opens the RicercaStampaOperazione dialog for operation "SV" and waits for it. An empty
     * result reloads the full list. A result without "#ERR:" replaces the list with the parsed
     * operations. An error result only shows an alert. On every path that reaches the end, the
     * form is cleared afterwards.
     */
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
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController)loader.getController();
            // PASSARE L'OPERAZIONE A VALLE
            controller.setOperazione("SV") ;
            stage.initModality(Modality.APPLICATION_MODAL);  
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            // On an empty result only fields 1 and 2 are unlocked; fields 3 and 4 keep their
            // editable state.
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true) ;
                editText_prodotto2.setEditable(true) ;
                refreshLista() ;    
            } else {
                String r = "" ;
                if (!resultJSON.contains("#ERR:")) {
                    int i ;
                    String currentDate = "" ;
                    lista_operazioni.clear() ;
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON) ;
                    i=0 ;
                    // A malformed record shows an alert and returns before setItems and before the
                    // form is cleared. Because lista_operazioni was cleared and is the table's
                    // list, the table is left with only the records parsed so far.
                    while (i < arrayJson.length()) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // data_oper is converted from year-month-day to day-month-year for
                            // display.
                            currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper")) ;
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false,rec.getInt("id"),currentDate,rec.getString("cod_oper"),rec.getDouble("qta"),rec.getString("cod_tipo_vino"),rec.getInt("progressivo"))) ;
                            i++ ;
                        } catch (JSONException | ParseException ex) {
                            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()) ;
                            return ;
                        }                        
                    }      
                    table_operazioni.setItems(lista_operazioni) ;
                } else {
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",resultJSON.replace("#ERR:","")) ;
                }
            }
            clearCampi() ;
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }      
    
    }   

    /**
     * Sets controlIfChangeDate and then always calls lancio. Only when editing, with the SIAN box
     * unticked and util.checkIFSameDate returning false for the stored row, is the user asked to
     * type PROCEDI. Typing it sets the flag to true, so insert_update resets the SIAN id; any
     * other text or cancel saves with false.
     */
    @FXML 
    void btnSalvaMovimento(ActionEvent event) {
        try {
            controlIfChangeDate = false ;
           if (flag_modifica) {
                String data_oper = "" ;
                // A null date picker leaves data_oper empty, and that empty value is what
                // checkIFSameDate receives.
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString() ; 
                }   
                boolean trap = check_idSian.isSelected() ;
                boolean dater = util.checkIFSameDate(idRowSelected,data_oper) ;
                if (!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("") ;
                    dialogim.setTitle("SICUREZZA") ;
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?") ;
                    dialogim.setContentText("Password (PROCEDI):") ;
                    Optional<String> resultim = dialogim.showAndWait() ;
                    if (resultim.isPresent()) {
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            // Esegui !!!!
                            controlIfChangeDate = true ;
                            lancio() ;
                        } else {
                            controlIfChangeDate = false ;
                            lancio() ;     
                        }
                    } else {
                        controlIfChangeDate = false ;
                        lancio() ;                         
                    }
                } else {
                   controlIfChangeDate = false ;
                   lancio() ;                
                }
            } else {
                controlIfChangeDate = false ;
                lancio() ;        
            }        
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()) ;
        }
    }

    /**
     * Loads the selected operation into the form inside a WorkIndicatorDialog; with no selection
     * nothing happens. The end callback shows an alert when modifica or setIdSIAN left "#ERR" in
     * wd.labelWord.
     */
    @FXML 
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem() ;
        if (oper!=null) {
            wd = new  WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord ;
                    wd = null ;
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h) ;  
                }
                wd = null ;
            });            
            wd.exec("123", inputParam -> {
                try {  
                    // The form work is wrapped in a FutureTask, posted with Platform.runLater and
                    // awaited with get(). The UI changes therefore run on the JavaFX application
                    // thread, while the exec job does not finish until they are done.
                    FutureTask<Void> caricamento = new FutureTask<>(() -> {
                    clearCampi();
                    resetta();
                    editText_prodotto1.setEditable(false) ;
                    editText_prodotto2.setEditable(false) ;
                    editText_prodotto3.setEditable(false) ;
                    editText_prodotto4.setEditable(false) ;
                    // idRowSelected is set before modifica, but modifica calls resetta, which
                    // zeroes it, and then assigns rowID again.
                    idRowSelected = oper.getColumn_id() ;
                    modifica(idRowSelected) ;        
                    return null;
                    });
                    Platform.runLater(caricamento);
                    caricamento.get();
                } catch (Exception ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1 ;
            });           
        }
    }

    /**
     * Hides the SIAN controls and resets the box to unticked with text "0". insert_update parses
     * that text, so it must never be left empty.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");   
        check_idSian.setSelected(false);   
    } 

    public void setflagmodifica(boolean flg) {
        flag_modifica = flg ;    
    }

    public boolean getflagmodifica() {
        return flag_modifica ;
    }    

    // ###### FUNZIONI CONTROLLER ######
    private void lancio() {
        // Before starting the save job, asks whether to overwrite the documents, but only when
        // editing and RICHIESTA_DOCMEXAL_MODIFICA is on. It then runs salva in a
        // WorkIndicatorDialog. On success the callback reloads the list, resets and unlocks the
        // form and clears flag_modifica. On "#ERR" it only shows the message, so the form keeps
        // the user's input.
        try {
            HashMap lis = util.getParameters() ; 
            // Boolean.parseBoolean gives true only for the text "true" in any case; an absent key
            // makes toString throw NullPointerException, which no catch here handles.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // flg_richiestamodificamexaldoc is cleared first and set to true only when the
            // overwrite is confirmed.
            flg_richiestamodificamexaldoc = false ;
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION) ;
                alert.setTitle("MEXAL") ;
                String s ="Sovrascrivere i documenti su Mexal ?" ;
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();  
                // Only the OK button sets the flag; closing the dialog or choosing cancel leaves
                // it false.
                if (result.isPresent() && result.get() == ButtonType.OK){
                    flg_richiestamodificamexaldoc = true ; 
                } 
            } else {
                flg_richiestamodificamexaldoc = false ; 
            }
            wd = new  WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            // Runs after the job. Any labelWord without "#ERR" counts as success, including the
            // server reply that insert_update stores there.
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord ;
                    wd = null ;
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h) ; 
                } else {
                     try {  
                        refreshLista() ;  
                        clearCampi();
                        resetta();
                        editText_prodotto1.setEditable(true) ;
                        editText_prodotto2.setEditable(true) ;
                        editText_prodotto3.setEditable(true) ;
                        editText_prodotto4.setEditable(true) ;                       
                        flag_modifica = false ;       
                        toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO") ;
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }                   
                }
                wd = null ;
            });            

            // Exceptions thrown by salva are logged and marked with "#ERR" in labelWord, so the
            // end notification reports them.
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    wd.labelWord = "#ERR:" + ex.toString();
                }
                return 1 ;
            });              
        } catch (IOException ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    

    // ###### FINE FUNZIONI CONTROLLER ######    

    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        // Runs elimina for the given operation inside a WorkIndicatorDialog. On success the end
        // callback hides the SIAN controls, reloads the list, resets and unlocks the form and
        // clears flag_modifica. On "#ERR" it shows the message and leaves the form as it was.
        wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {

            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    refreshLista();
                    clearCampi();
                    resetta();
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    editText_prodotto4.setEditable(true);

                    flag_modifica = false;
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");

                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                //scritture e aggiornamenti DB
                int id_delete = oper.getColumn_id();
                // Exceptions are put in wd.labelWord. The task still returns 1, so the end callback
                // decides success only from the "#ERR" marker there.
                elimina(id_delete);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Validates the form, optionally writes the unload and load documents, then saves the row.
     * Errors are reported through wd.labelWord.
     */
    public void salva() throws ParseException {
        // Product codes and texts are trimmed before use, so surrounding spaces never reach the
        // checks or the database.
        try {
            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String prodotto4 = "";

            String titoloalcoltot1 = "";
            String titoloalcolpot1 = "";
            String titoloalcoleff2 = "";

            String titoloalcoltot2 = "";
            String titoloalcoltot3 = "";

            String titoloalcolpot2 = "";
            String titoloalcolpot3 = "";

            String perc_igp1 = "";
            String perc_igp4 = "";
            String perc_igp2 = "";
            String perc_igp3 = "";

            String note = "";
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

            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";

            prodotto1 = editText_prodotto1.getText().trim();
            prodotto2 = editText_prodotto2.getText().trim();
            prodotto3 = editText_prodotto3.getText().trim();
            prodotto4 = editText_prodotto4.getText().trim();

            note = txtArea_note.getText().trim();

            titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
            titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
            titoloalcoleff2 = editText_titoloalcoleff2.getText().trim();

            perc_igp4 = editText_percigp4.getText().trim();
            perc_igp1 = editText_percigp1.getText().trim();

            // Fields 2 and 3 hold a single quantity used for both kilograms and litres; an empty
            // field leaves 0.
            temp_double = editText_qta2.getText().trim();
            if (!temp_double.equals("")) {
                qtaKg2 = Double.parseDouble(temp_double);
                qtaL2 = Double.parseDouble(temp_double);
            }

            temp_double = editText_qta3.getText().trim();
            if (!temp_double.equals("")) {
                qtaKg3 = Double.parseDouble(temp_double);
                qtaL3 = Double.parseDouble(temp_double);
            }

            // Side totals. The running total is rounded to three decimals before each addition,
            // but the last addition is not rounded. For example, rows of 100.5 L and 200.25 L give
            // qtaL1 300.75.
            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 = FXMLDocumentController.util.MyMathRound(qtaKg1, 3) + lista_1.get(i).getColumn_qtaKg();
                qtaL1 = FXMLDocumentController.util.MyMathRound(qtaL1, 3) + lista_1.get(i).getColumn_qtaL();
            }

            // The side-4 total is built the same way from lista_4.
            for (int i = 0; i < lista_4.size(); i++) {
                qtaKg4 = FXMLDocumentController.util.MyMathRound(qtaKg4, 3) + lista_4.get(i).getColumn_qtaKg();
                qtaL4 = FXMLDocumentController.util.MyMathRound(qtaL4, 3) + lista_4.get(i).getColumn_qtaL();
            }

            // A null date leaves data_operazione empty, and it is passed on like that to
            // createDocMX and insert_update.
            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }

            // Up to 8 messages can be added below (4 for side 1, 1 for product 2, 3 for side 4),
            // so the 20 slots cannot overflow. Messages are stored from index 0 upward.
            String[] campi_vuoti = new String[20];
            int count = 0;

            //controllo prodotto da scaricare
            if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                // The registry fields come from the last record returned; with no records all four
                // stay empty and all four messages are added.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String atto_certificato = "";
                String classificazione = "";

                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                    atto_certificato = obj.getString("sian_atto_certificato");
                }

                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato fisico Scarico) Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica enologica Scarico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
                    count++;
                }
                // Atto/certificato is required only for the side-1 product.
                if (atto_certificato.equals("")) {
                    campi_vuoti[count] = "(Atto/Certificato Scarico) Campo bloccante";
                    count++;
                }
            }

            //controllo classificazione prodotto 2
            if (!prodotto2.equals("")) {
                // Product 2 is optional; when it is given, only its classification is required.
                // Product 3 is not checked at all.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String atto_certificato = "";
                String classificazione = "";

                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                    atto_certificato = obj.getString("sian_atto_certificato");
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Scarico2) Campo bloccante";
                    count++;
                }

            }

            //controllo prodotto da caricare
            if (prodotto4.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
                count++;
            } else {
                // The side-4 product needs physical state, oenological practice and
                // classification, but not atto/certificato.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                String stato_fisico = "";
                String pratica_enologica = "";
                String atto_certificato = "";
                String classificazione = "";

                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
                    atto_certificato = obj.getString("sian_atto_certificato");
                }
                if (stato_fisico.equals("")) {
                    campi_vuoti[count] = "(Stato fisico Carico) Campo bloccante";
                    count++;
                }
                if (pratica_enologica.equals("")) {
                    campi_vuoti[count] = "(Pratica enologica Carico) Campo bloccante";
                    count++;
                }
                if (classificazione.equals("")) {
                    campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
                    count++;
                }

            }
            //*********************fine controlli*********************************
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Every key read here must be present, since toString is called on the value; an
            // absent key throws NullPointerException, which reaches the job in lancio.
            String mexal_coll = lis.get("MEXAL_COLLEGAMENTO").toString();
            String mexal_prod_conf = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();

            // Checking slot 0 is enough because messages fill the array from index 0. All messages
            // go into labelWord after "#ERR:", one per CRLF line, and nothing is written to the
            // documents or the database.
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
                wd.labelWord = "#ERR:" + builder.toString();
                return;
            }

            String resulT = "";
            String ret = "";

            // A new list for each save, so documents from an earlier attempt are never counted
            // again.
            docsMX = new ArrayList<>();

            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();

            List<String> lotto = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();

            //SCRITTURA MEXAL***************************************************************************
            boolean scriviMexal = false;
            // With the parameter off, documents are always written. With it on, they are written
            // when the user confirmed overwriting or when the operation is new. When editing
            // without that confirmation, the existing documents are read back by
            // getDocumentiFromID and insert_update stores them again under the new operation id.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {//richiesta modifica documenti mexal
                if (flg_richiestamodificamexaldoc) {//riscrivo
                    scriviMexal = true;
                } else if (flag_modifica) {//modifica
                    //recupero i documenti
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
                } else {
                    scriviMexal = true;
                    //inserimento riscrivo
                }

            } else {//riscrivere documenti sempre (inserimento e modifica)
                scriviMexal = true;
            }

            if (scriviMexal) {

                //*****SCARICO PRODOTTO 1*********************************
                prodotto.clear();
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                // checkArtMexal returns either text containing "#ERR:" or an integer string, and a
                // positive value means the product is linked. Any other text makes
                // Integer.parseInt throw, and the job in lancio reports it.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT;
                    return;
                }
                int collegato = Integer.parseInt(resulT);//se > 0 collegato
                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaKg1);
                    lotto.add("");//nessun lotto
                    lotto_qta.add(0.00);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                }

                // One "SCA" document with sigla SIGLA_WBS_MEXAL_SC and the side-1 total kilograms,
                // and only when that product is linked. createDocMX returns either an error
                // containing "#ERR" or the document identifier, which is added to docsMX before
                // labelWord is emptied.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SVIN", lotto,
                            iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);

                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                // Any non-empty labelWord stops the save here, after the documents created so far
                // are deleted with deleteDocMX; if that deletion fails, its error replaces the
                // earlier message.
                if (!wd.labelWord.equals("")) {
                    //cancello doc mex
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

                //*****CARICO PRODOTTO 2******************************************
                prodotto.clear();
                // Products 2, 3 and 4 are gathered into a single "CAR" document; each one joins
                // only when it is linked.
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                if (!prodotto2.equals("")) {
                    // A link check error on product 2 or 3 deletes the documents already created
                    // and stops the save.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }

                    final int collegato1 = Integer.parseInt(resulT);//se > 0 collegato
                    if (collegato1 > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                        qta.add(qtaKg2);
                        lotto.add("");//nessun lotto
                        lotto_qta.add(0.00);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    }
                }

                //*****CARICO PRODOTTO 3************************************************************************
                if (!prodotto3.equals("")) {
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                    if (resulT.contains("#ERR:")) {
                        wd.labelWord = resulT;
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                        }
                        return;
                    }

                    final int collegato1 = Integer.parseInt(resulT);//se > 0 collegato
                    if (collegato1 > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                        qta.add(qtaKg3);
                        lotto.add("");//nessun lotto
                        lotto_qta.add(0.00);
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    }
                }

                //*****CARICO PRODOTTO 4************************************************************************
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto4);
                // The side-4 product is always checked, since validation above guarantees it is
                // not empty.
                if (resulT.contains("#ERR:")) {
                    wd.labelWord = resulT;
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

                final int collegato1 = Integer.parseInt(resulT);//se > 0 collegato
                if (collegato1 > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4));
                    qta.add(qtaKg4);
                    lotto.add("");//nessun lotto
                    lotto_qta.add(0.00);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto4)));
                }

                // The "CAR" document uses sigla SIGLA_WBS_MEXAL_CR; a failure deletes every
                // document created in this save, including the "SCA" one.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "SVIN", lotto,
                            iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                }

                if (!wd.labelWord.equals("")) {
                    String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                    if (trw.contains("#ERR")) {
                        wd.labelWord = trw;
                    }
                    return;
                }

            }

            // Reached only when validation and documents succeeded; insert_update puts the server
            // reply, or its own error, into labelWord.
            insert_update(data_operazione, prodotto1, prodotto2, prodotto3, prodotto4, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, qtaKg4, qtaL4, perc_igp1, perc_igp4, titoloalcoltot1, titoloalcolpot1, titoloalcoleff2, note);

        } catch (JSONException ex) {
            // Checked exceptions become "#ERR:" messages for the end callback in lancio.
            wd.labelWord = "#ERR:" + ex.toString();
        } catch (IOException | URISyntaxException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }

    }

    /**
     * Empties every input, sets the date to today and clears flag_modifica and idRowSelected.
     * Clearing the tables through getItems() also empties lista_1 and lista_4 once they are the
     * tables' lists, so old rows do not come back with the next add. The "" written to the product
     * fields does not open the search.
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

        editText_titoloalcoltot1.setText("");
        editText_titoloalcolpot1.setText("");

        editText_titoloalcoleff2.setText("");

        editText_qta2.setText("");
        editText_qta3.setText("");

        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());

        idRowSelected = 0;
        table_vasca1.getItems().clear();
        table_vasca4.getItems().clear();

        table_vasca1.refresh();
        table_vasca4.refresh();

    }

    /**
     * Reads invio_sian_id and invio_sian_data of the operation and sets the SIAN controls. A
     * positive id shows the label and the box with the id as text, and the box is ticked only when
     * the date is non-empty, not the zero date and not the text "null". Otherwise the controls are
     * hidden with text "0". A reply with "#ERR:" goes into wd.labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> operPositionTab = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String ente_cert_vecchio = "";
        String ente_cert = "";

        //estraggo dati interrogazione sql  
        lastID.add(false);
        String data_ido_vecchio = "";

        int id_sian = 0;
        String data_sian = "";

        lastID.add(false);
        tipoSQL.add("select");
        // The SQL IF turns a zero date into NULL, and the string checks below also handle a "null"
        // text value.
        strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (data_select.contains("#ERR:")) {
            wd.labelWord = "#ERR:" + data_select;
            return;
        }

        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        // With several records the last one wins; with none the id stays 0 and the controls are
        // hidden.
        for (int i = 0; i < arrayJson.length(); i++) {
            JSONObject rec = arrayJson.getJSONObject(i);
            id_sian = rec.getInt("invio_sian_id");
            data_sian = rec.getString("invio_sian_data");
        }

        if (id_sian > 0) {
            label_Sian.setVisible(true);
            check_idSian.setVisible(true);
            check_idSian.setText(id_sian + "");

            if (!data_sian.equals("")) {
                if (!data_sian.equals("0000-00-00")) {
                    if (data_sian.equals("null")) {
                        check_idSian.setSelected(false);
                    } else {
                        check_idSian.setSelected(true);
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
    }

    /**
     * Loads operation rowID into the form. setIdSIAN is posted to run later, then one joined query
     * returns the operation's movements, and each row fills one part of the form by tipo_mov and
     * prod_stato: S/B fills side 1 with its tanks, C/I1 field 2, C/I2 field 3, and C/F side 4 with
     * its tanks. Errors go to wd.labelWord, and flag_modifica stays false because resetta cleared
     * it.
     */
    public void modifica(int rowID) {
    try {
        HashMap lis=FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();
        // This local hides the field and is re-read from parameters, so tank lookups follow the
        // current parameter value.
        boolean GESTIONE_VASCHE=(boolean)lis.get("GESTIONE_VASCHE");
        // resetta zeroes idRowSelected, so it is assigned again right after.
        resetta();
        idRowSelected=rowID;
        int id_mov=0;
        List <String>  tipoSQL=new ArrayList<String>();
        List <String> strSQL=new ArrayList<String>();
        List <Integer> lenghtBidimensionalArray=new ArrayList<Integer>();  
        List <Boolean> lastID=new ArrayList<Boolean>();
         
        String str="";
        String data_select="";
        
        String[][] tipo_ins=null;
        String[][] valore=null;
        String ente_cert_vecchio="";
        String ente_cert="";
        
        // Posted with Platform.runLater, so it runs after this method returns and reads
        // idRowSelected at that moment; the SIAN controls are therefore set after the rest of the
        // form.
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
        
        tipoSQL=new ArrayList<String>();
        strSQL=new ArrayList<String>();
        lenghtBidimensionalArray=new ArrayList<Integer>(); 
        lastID=new ArrayList<Boolean>();
        
        lastID.add(false);
        tipoSQL.add("select");
        // Joins the operation with its movements, each movement's registry row (matched on code
        // and company fields) and the tenore table, filtered by the global company values. Columns
        // such as sian_massa_volumica come from the registry row of each movement's own product.
        strSQL.add("SELECT f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume FROM c_operazioni AS a LEFT JOIN c_movimenti AS b ON b.id_oper=a.id LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE WHERE a.id="+idRowSelected +" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA +"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ +"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF +"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
        
        str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null,null, lastID,null);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
            
        if(!data_select.contains("#ERR:")){
             JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
              String tipo_mov="";
                String cod_stato_fisico="";
                String num_prot="";
                int id=0;
                id_mov=0;
                String prodotto="";
                String tipovino_car="";
                String prod_stato="";
                String descrizione="";
                String percigp="";
                String titolo_alcol_tot="";
                String titolo_alcol_pot="";
                String titolo_alcol_eff="";
                String data_ido="";
                String note="";
                String prodottoMexal="";
                double qta_mov=0;
                double litri=0;
                String prodottoS="";
                String esonero_deroga="";
                String tenore_zucchero="";
                String descr_tenore_zucchero="";
                String prodottodescr="";
                String data_documento_giust="";
                String num_doc_giust="";
                String cod_prod_mx="";
                String atto_cert="";
                String data_oper="";
                double massa=0;
                int ls=0;
              
              // Each record is one movement. The fields read below are overwritten by each record,
              // so every branch uses only its own record's values.
              for(int i=0;i<arrayJson.length();i++){
                  try {
                      JSONObject rec=arrayJson.getJSONObject(i);
                      
                      tipo_mov=rec.getString("tipo_mov");
                      
                      prod_stato=rec.getString("prod_stato");
                      descrizione=rec.getString("descrizione");
                      cod_prod_mx=rec.getString("cod_prod_mx");
                      qta_mov=rec.getDouble("qta");
                      litri=rec.getDouble("litri");
                      titolo_alcol_pot=rec.getString("titolo_alcol_pot");
                      titolo_alcol_tot=rec.getString("titolo_alcol_tot");
                      titolo_alcol_eff=rec.getString("titolo_alcol_eff");
                      id_mov=rec.getInt("id");
                      atto_cert=rec.getString("sian_atto_certificato");
                      num_prot=rec.getString("num_prot_ido");
                      ente_cert=rec.getString("ente_cert");
                      // replace("null","") removes the text "null" anywhere in the value, not only
                      // a whole "null" value.
                      data_ido=rec.getString("data_ido").replace("null","");
                      data_oper=rec.getString("data_oper");
                      percigp=rec.getString("perc_igp");
                      prodotto=rec.getString("cod_tipo_vino");
                      prodottodescr=rec.getString("descrizione");
                      massa=rec.getDouble("sian_massa_volumica");
                      tenore_zucchero=rec.getString("tenore_zucchero");
                      descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
                      esonero_deroga=rec.getString("cod_esonero_deroga");
                      data_documento_giust=rec.getString("data_doc_giustificativo").replace("null","");
                      num_doc_giust=rec.getString("numero_doc_giustificativo").replace("null","");
                      note=rec.getString("note").replace("null","");
                      // The note is the operation's, repeated on every record, so setting it on
                      // each pass gives the same text.
                      txtArea_note.setText(note);
//si ricerca la categoria
                      String categoria= FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                      String um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);                    

                       // data_oper must be an ISO date for LocalDate.parse; an empty value keeps
                       // today's date from resetta.
                       if(!data_oper.equals(""))
                        dtp_data.setValue(LocalDate.parse(data_oper));
                    
                    // The side-1 product is locked so its tanks cannot be replaced while editing.
                    if(tipo_mov.equals("S") && prod_stato.equals("B")){
                        editText_prodotto1.setText(prodotto);
                        editText_prodotto1.setEditable(false);
                        editText_prodottodescr1.setText(descrizione);
                        editText_percigp1.setText(percigp);
                        editText_titoloalcoltot1.setText(titolo_alcol_tot);
                        editText_titoloalcolpot1.setText(titolo_alcol_pot);
                        

                       tipoSQL=new ArrayList<String>();
                       strSQL=new ArrayList<String>();
                       lastID=new ArrayList<Boolean>();


                       lastID.add(false);
                       
                       // Lists the tanks moved by movement id_mov, with qta_mov and flg_invio_sian
                       // (0 when null), grouped per tank code and company.
                       strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov +" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b"); 
                       tipoSQL.add("select");


                       String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                       data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

                       if(!data_select.contains("#ERR:")){
                           double qta=0;
                           
                           JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                           // Cleared before refilling, so a repeated S/B record does not duplicate
                           // tank rows.
                           lista_1.clear();
                           
                           if(arrayo.length()>0){
                               for(int k=0;k<arrayo.length();k++){
                                   try {
                                       JSONObject recr=arrayo.getJSONObject(k);
                                       
                                       // Side-1 tank movements are stored negative and are negated
                                       // back for display; for example, -150 becomes 150 L.
                                       qta=(recr.getDouble("qta_mov")*-1);
                                       id=recr.getInt("id");
                                       JSONArray array=null;
                                       
                                       // Current stock and residual for the tank. With tank
                                       // management, a group tank must hold this product while a
                                       // non-group tank matches by id alone; otherwise the id
                                       // alone is used. The last record gives giacenza (three
                                       // decimals) and residuo (two decimals), both 0 when none.
                                       if(GESTIONE_VASCHE){
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+prodotto+"' AND id="+id +" AND flg_gruppo='1' ) OR (id="+id +" AND flg_gruppo='0' )   GROUP BY id ", false);
                                       }else{
                                          array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id +" GROUP BY id ", false);
                                       }
                                       
                                       double giacenza_back=0;
                                       double residuo_back=0;
                                       double capacita=recr.getDouble("capacita");
                                       for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd=array.getJSONObject(j); 
                                            giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                            residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                                      }
                                       
                                       boolean relbool=false;
                                       if(recr.getInt("flg_invio_sian")==1)
                                          relbool=true;
                                       double kg=0;
                                       // Kilograms from litres with the product's mass when it is
                                       // between 0 and 99; for example, 150 L with massa 1.25
                                       // gives 187.5 kg. Otherwise kilograms equal litres.
                                       if(massa>0 && massa<99){
                                           kg= FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                       }else{
                                         kg=qta;   
                                       }
                                       
                                       double L=qta;

                                       // Rounding up applies only to kilogram products and only
                                       // when KG_ROUNDUP is true.
                                       if(um.toLowerCase().equals("kg")){
                                           boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
                                           if(KG_ROUNDUP)
                                              kg= FXMLDocumentController.util.RoundUpCeiling(kg);
                                       }
                                       
                                       // The rebuilt row carries both quantities and the invio
                                       // tick from flg_invio_sian = 1, so the save writes the same
                                       // tank movement again.
                                       lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"), giacenza_back, residuo_back , percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,FXMLDocumentController.util.MyMathRound(L,3) ,FXMLDocumentController.util.MyMathRound(kg,3) , relbool, "", "", null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));
                                   } catch (JSONException ex) {
                                       wd.labelWord="#ERR:"+ex.toString(); 
                                       return;
                                   }

                               }
                           }else{
                                        // With no tank movements, one row holds the product's last
                                        // litri stock value, and the movement's litri and qta,
                                        // negated; the row id is the movement id, not a tank id.
                                        JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                        double giacenza_back=0;
                               
                                        for(int j=0;j<ar.length();j++){
                                            JSONObject obj=ar.getJSONObject(j);
                                            giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                            
                                        }
                                        
                                        //QUI AGGIUNGO LA RIGA CON LA TABELLA RAGGRUPPATO 
                                        lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"","",giacenza_back, 0, percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(litri*-1,3) ,FXMLDocumentController.util.MyMathRound(qta_mov*-1,3) , false, "", "", null,null,cod_prod_mx,"","",0,"","","","","","","","","",0));
                           }
                       }
                       
                       table_vasca1.setItems(lista_1);
                       
                    }else if(tipo_mov.equals("C") && prod_stato.equals("I1")){
                        
                        // Product 2's quantity is shown as String.valueOf of the stored double,
                        // for example "12.0", which salva parses back.
                        editText_prodotto2.setText(prodotto);
                        editText_prodottodescr2.setText(descrizione);
                        editText_qta2.setText(String.valueOf(qta_mov));
                        editText_titoloalcoleff2.setText(titolo_alcol_eff);
                    
                    }else if(tipo_mov.equals("C") && prod_stato.equals("I2")){
                        
                        // Product 3 is restored the same way from its I2 movement.
                        editText_prodotto3.setText(prodotto);
                        editText_prodottodescr3.setText(descrizione);
                        editText_qta3.setText(String.valueOf(qta_mov));
                    
                    }else if(tipo_mov.equals("C") && prod_stato.equals("F")){
                        
                        // Side-4 product, locked like side 1; its quantities are stored positive,
                        // so they are not negated.
                        editText_prodotto4.setText(prodotto);
                        editText_prodotto4.setEditable(false);
                        editText_prodottodescr4.setText(descrizione);
                        editText_percigp4.setText(percigp);
                        
                        tipoSQL=new ArrayList<String>();
                        strSQL=new ArrayList<String>();
                        lastID=new ArrayList<Boolean>();


                        lastID.add(false);
                        
                        // Same tank query as for side 1, now for the C/F movement.
                        strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov="+id_mov +" GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b"); 
                        tipoSQL.add("select");


                        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null,null, lastID,null);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

                        if(!data_select.contains("#ERR:")){
                            double qta=0;
                            JSONArray arrayo=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                            lista_4.clear();
                            if(arrayo.length()>0){
                                for(int k=0;k<arrayo.length();k++){
                                    try {
                                        JSONObject recr=arrayo.getJSONObject(k);
                                        // Side-4 tank quantities are positive and are used as
                                        // stored.
                                        qta=recr.getDouble("qta_mov");
                                        id=recr.getInt("id");
                                        JSONArray array=null;

                                        if(GESTIONE_VASCHE){
                                            array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='"+prodotto+"' AND id="+id +" AND flg_gruppo='1' ) OR (id="+id +" AND flg_gruppo='0' )   GROUP BY id ", false);
                                        }else{
                                           array=FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id="+id +" GROUP BY id ", false); 
                                        }


                                        double capacita=recr.getDouble("capacita");
                                        double giacenza_back=0;
                                        double residuo_back=0;
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject recd=array.getJSONObject(j); 
                                            int idd=recd.getInt("id");
                                            giacenza_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"),3);
                                            residuo_back=FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"),2);
                                        }


                                        boolean relbool=false;
                                        if(recr.getInt("flg_invio_sian")==1)
                                          relbool=true;
                                        
                                        double kg=0;
                                        // Same conversion and rounding rules as for side 1.
                                        if(massa>0 && massa<99){
                                            kg= FXMLDocumentController.util.MyMathRound(qta * massa,3);
                                        }else{
                                          kg=qta;   
                                        }
                                        double L=qta;
                                        
                                         if(um.toLowerCase().equals("kg")){
                                            boolean KG_ROUNDUP=(boolean)lis.get("KG_ROUNDUP");
                                            if(KG_ROUNDUP)
                                               kg= FXMLDocumentController.util.RoundUpCeiling(kg);
                                         }

                                        lista_4.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr,recr.getString("codice_vaso"),recr.getString("descr_vaso"), giacenza_back, residuo_back, percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(L,3) ,FXMLDocumentController.util.MyMathRound(kg,3), relbool,"", "",null,null,cod_prod_mx,"","",0,"","","","","","","","","",capacita));
                                    } catch (JSONException ex) {
                                        wd.labelWord="#ERR:"+ex.toString();
                                        return;
                                    }

                                }

                            }else{

                            JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back=0;
                                for(int j=0;j<ar.length();j++){
                                    JSONObject obj=ar.getJSONObject(j);
                                    giacenza_back=FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
                                    
                                }
                                
                            // Without tank movements, one row uses the movement's own litri and
                            // qta.
                            lista_4.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"","",giacenza_back, 0, percigp,  titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,FXMLDocumentController.util.MyMathRound(litri,3) ,FXMLDocumentController.util.MyMathRound(qta_mov,3) , false, "", "",null,null,cod_prod_mx,"","",0,"","","","","","","","","",0));
                            }
                        }
                            
                            table_vasca4.setItems(lista_4);
                    
                    }
                  } catch (JSONException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                        return;
                  }

              }
            
                
                // Set only after every record loaded without error, so a failed load leaves the
                // form in insert mode.
                flag_modifica=true;
          
        }else{
            // An error reply becomes the message shown by modificaMovimentazione's end callback.
            wd.labelWord="#ERR:"+data_select;
            return;
            
        }
      } catch (IOException | URISyntaxException | JSONException ex) {
          wd.labelWord="#ERR:"+ex.toString();
          return;
      }    
    }

    public void insert_update(String data_operazione,String prodotto1,String prodotto2,String prodotto3,String prodotto4,double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,double qtaKg4,double qtaL4,String percigp1,String percigp4,String titoloalcoltot1,String titoloalcolpot1,String titoloalcoleff2,String note){

        try{


            int iterator=0;


            //recupero i parametri
            Double min=0.0d;
            HashMap hParam = FXMLDocumentController.util.getParameters();
            boolean cbSIAN_CONTROLLI =  Boolean.parseBoolean(hParam.get("SIAN_INVIO_VASI").toString());
            Double var_max_vin =0.0d;


            int iteratorVasca=0;
            int iteratorProdotto=0;
            double qtaKg=0.0d;

            String num_protC="";
            String data_idoC="";
            String ente_certC="";

            List<String> tipoSQL=new ArrayList<>();
            List<String> strSQL=new ArrayList<>();
            List<Integer> lenghtBidimensionalArray=new ArrayList<>();
            List<Boolean> lastID=new ArrayList<>();
            String str="";


            String data_select="";


            String tipo_ins[][]=null;
            String valore[][]=null;

            // The row counts come from the tables' lists, that is lista_4 and lista_1, and must
            // match the loops below.
            int size4 = table_vasca4.getItems().size();
            int size1 = table_vasca1.getItems().size();
            
            // num_righe must equal the number of statements appended below, since tipo_ins and
            // valore are sized from it and indexed by iterator. mo covers the c_operazioni insert
            // and the @id_oper set, plus the DELETE when editing.
            int mo=2; //movimenti
            if(flag_modifica){
                mo=3;
            }
            
            // idsi counts the SIAN update written at the end under the same test; check_idSian's
            // text must parse as an integer.
            int idsi=0; //id   sian
            if(Integer.parseInt(check_idSian.getText())>0){
                idsi=1;
            }
            
            int mas=0;

            String stato_fisico="";
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1); //categoria
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            double massa=0.0d;
            double volume_nominale=0.0d;

            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            // un prodotto può essere considerato
            // "liquido" se massa volumica (sian) >0 e um=kg, OPPURE
            // il um corrisponde a litri

            if ((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                // A liquid side-1 product needs its movement, the @id_mov set and one row per
                // tank; for example, 2 tanks give mas 4, and a non-liquid product gives 2.
                mas=mas+2+size1; //pezzo fisso (movimenti scarico) + pezzo variabile (numero vaso)
            }
            else{
                mas=mas+2; //pezzo fisso (movimenti scarico)
            }
            
            int mas4=0;

            stato_fisico="";
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4); //categoria
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            massa=0.0d;
            volume_nominale=0.0d;

            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            // un prodotto può essere considerato
            // "liquido" se massa volumica (sian) >0 e um=kg, OPPURE
            // il um corrisponde a litri

            if((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")){
                // Same count for side 4; for example, 1 tank gives mas4 3.
                mas4=mas4+2+size4; //pezzo fisso (movimento carico) + pezzo variabile (numero vaso)
            }
            else{
                mas4=mas4+2; //pezzo fisso (movimento carico)
            }

            int prod2=0;
            if(!prodotto2.equals("")){
                prod2=1;
            }
            
            int prod3=0;
            if(!prodotto3.equals("")){
                prod3=1;
            }

            // Worked example: a new operation with liquid products, 2 side-1 tanks, 1 side-4 tank,
            // product 2 only, 2 documents and no SIAN id gives 1+0+3+2+2+0+4 = 12 rows.
            int num_righe = (prod2+prod3+mas4+mo)+docsMX.size()+idsi+mas;

            // Every row starts 35 wide, but the rows taken from sqlUtil below are replaced by
            // arrays of their own length.
            tipo_ins=new String[num_righe][35];
            valore = new String[num_righe][35];
            
            
            if(flag_modifica){
                // When editing, the old operation row is deleted and everything is inserted again,
                // so the saved operation gets a new id.
                strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected); 
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                lenghtBidimensionalArray.add(0);
                iterator++;
                
            } 

            //inizio query
            //insert c_operazioni
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"SV",data_operazione,"0","","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,"",note,"1","","","","0","","","","");
            // After each sqlUtil.insert_* call its strSQL, tipoinsSQL, lengthSQL and lastID are
            // appended, and its tipovaloreSQL/valoreSQL become this statement's row. The same
            // pattern repeats for every insert below.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            // Captures LAST_INSERT_ID right after the operation insert so later statements can
            // reference @id_oper; it must stay directly after that insert.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            String cod_prod_mx="";
            // The exact reply "#ERR" leaves the code empty; otherwise the text "null" is removed
            // from it.
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            if(!res.equals("#ERR")){
                cod_prod_mx = res.replace("null", "");
            }

            stato_fisico="";
            // Product 1's data is read again here; massa and um decide below whether tank rows are
            // written, with the same test used for mas.
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1); //categoria
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            massa=0.0d;
            volume_nominale=0.0d;

            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,"","","","",(-1.0*qtaKg1)+"",(-1.0*qtaL1)+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp1,titoloalcoltot1,titoloalcolpot1,"","","","","","","");
            // The side-1 movement is type S with prod_stato B and negated totals; for example,
            // 300.75 L is written as -300.75.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov now points at the side-1 movement, so its tank rows link to it.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            // Tank rows are written only for a liquid product, matching mas. Each row's litres are
            // negated, and flg_invio is 1 when its invio box is ticked.
            if ((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                for(int i=0;i<size1;i++){
                    int flg_invio=0;

                    if(lista_1.get(i).getColumn_invio()){
                        flg_invio=1;
                    }

                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_1.get(i).getColumn_id()+"","0","SV",prodotto1,(-1.0*lista_1.get(i).getColumn_qtaL())+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            if(!prodotto2.equals("")){

                // Product 2 is written as a C movement with prod_stato I1, positive quantities and
                // titoloalcoleff2, linked only to @id_oper.
                cod_prod_mx="";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                if(!res.equals("#ERR")){
                    cod_prod_mx = res.replace("null", "");
                }

                stato_fisico="";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto2,"","","","",qtaKg2+"",qtaL2+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","",titoloalcoleff2,"","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            if(!prodotto3.equals("")){

                // Product 3 is written as a C movement with prod_stato I2 and no alcohol values.
                cod_prod_mx="";
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
                if(!res.equals("#ERR")){
                    cod_prod_mx = res.replace("null", "");
                }

                stato_fisico="";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                }

                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,"","","","",qtaKg3+"",qtaL3+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"I2","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","","","","","","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            // Side 4 is written as a C movement with prod_stato F, positive totals and percigp4;
            // massa and um are re-read for the tank-row test.
            cod_prod_mx="";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto4);
            if(!res.equals("#ERR")){
                cod_prod_mx = res.replace("null", "");
            }

            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);

            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto4); //categoria
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto4);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

            massa=0.0d;
            volume_nominale=0.0d;

            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }

            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto4,"","","","",qtaKg4+"",qtaL4+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp4,"","","","","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            // @id_mov is reassigned to the side-4 movement so its tank rows link there, not to
            // side 1.
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            // Side-4 tank litres are written positive, under the same liquid test used for mas4.
            if ((massa>0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) {
                for(int i=0;i<size4;i++){
                    int flg_invio=0;

                    if(lista_4.get(i).getColumn_invio()){
                        flg_invio=1;
                    }

                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_4.get(i).getColumn_id()+"","0","SV",prodotto4,lista_4.get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }
            // Each entry is split on "|". Field 0 is sigla, 1 serie, 2 numero, 3 the date, 4
            // tipo_mov, 5 causale and 6 magazzino. Numeric fields may arrive as decimals and are
            // floored, so "12.0" gives 12. An entry with fewer than seven fields throws, and the
            // job in lancio reports it.
            for(int i=0;i<docsMX.size();i++){
                String[] campi = docsMX.get(i).trim().split("\\|");
                String sigla=campi[0];
                int serie=(int) Math.floor(Double.parseDouble(campi[1]));
                int numero=(int) Math.floor(Double.parseDouble(campi[2]));
                int causale=(int) Math.floor(Double.parseDouble(campi[5]));
                int magazzino=(int) Math.floor(Double.parseDouble(campi[6]));

                // Characters 0-4, 5-7 and 8-10 of the date field give year, month and day, so any
                // single-character separators are rewritten as "-"; for example, YYYY/MM/DD
                // becomes YYYY-MM-DD.
                String anno = campi[3].substring(0, 4);
                String mese = campi[3].substring(5,7);
                String gg = campi[3].substring(8,10);
                String data = anno + "-" + mese + "-" + gg;

                String tipo_mov=campi[4];

                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",sigla,serie+"",numero+"",data,causale+"",magazzino+"","","","","","","","","","","","","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID); 

                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }
            
            // Same condition as idsi, so this row is counted in num_righe only when it is written.
            if(Integer.parseInt(check_idSian.getText().trim())>0){ //id sian presente
                
                // A ticked box keeps the id and stamps today's date. An unticked box does the same
                // unless controlIfChangeDate is true, in which case the id becomes 0 and the date
                // the zero date. @id_oper points at the row inserted above.
                lastID.add(false);
                tipoSQL.add("update");
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                if(er){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                   
                }
                else if(!er && !controlIfChangeDate){
                    hj=hj+Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }
                else if(!er && controlIfChangeDate){
                    hj=hj+"0,invio_sian_data='0000-00-00' ";
                }
                hj=hj+"WHERE id=@id_oper";                
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
            }

            
            // The batch is sent with "ON". The reply is stored as is, and lancio's callback treats
            // any reply without "#ERR" as success.
            String strJson =  FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL,tipo_ins,valore, lastID, lenghtBidimensionalArray);


            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);


            wd.labelWord=data_select;

       }catch(IOException | URISyntaxException | JSONException ex){

           // getMessage may be null, which gives "#ERR:null".
           wd.labelWord="#ERR:"+ex.getMessage();

       }
    
    }

    //  <editor-fold defaultstate="collapsed" desc=" elimina(int id_delete) ">
    public boolean elimina(int id_delete)
    {
        // Deletes operation id_delete in order. First every linked document in c_movimenti_mx is
        // deleted one at a time; then invio_sian_id, cod_oper and data_oper are read and the
        // movements query is checked; then one batch deletes the c_operazioni row, re-inserting a
        // placeholder when the SIAN id is positive. Every failure writes "#ERR:" to wd.labelWord.
        // The return value is false on every path, so callers judge success only from labelWord.
        int[] mx_num=new int[1];
        String[] mx_data=new String[1];
        String[] mx_cod_cli=new String[1];
        String[] mx_sigla=new String[1];
        int[] mx_ser=new int[1];
        int[] mx_mag=new int[1];


        int id_sian_deri=0;
        String cod_oper_de="";

        List< String> tipoSQL= new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String msg="";
        String data_select="";
        String data_oper="";
        String[][] tipo_ins=null;
        String[][]valore=null;
        String strJson="";

        try
        {
            int id_mov_=0;

                new ArrayList();
            new ArrayList();


            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();

            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);


            // Reads every document linked to the operation; each is deleted before any database
            // row is touched.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");

            strJson= FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);

            data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);


            if(!data_select.contains("#ERR:"))
            {

                 // A reply of exactly "[]" means there are no documents, and this step is skipped.
                 if(!data_select.equals("[]"))
                 {
                     JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                     for (int i = 0; i < arrayJson.length(); i++)
                     {
                            try
                            {
                                JSONObject rec = arrayJson.getJSONObject(i);

                                mx_sigla[0]=rec.getString("mx_doc_sigla");
                                // Dashes are removed from the date; for example, YYYY-MM-DD
                                // becomes YYYYMMDD for deleteDocMexal.
                                mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                                mx_mag[0]=rec.getInt("mx_doc_magazzino");
                                mx_num[0]=rec.getInt("mx_doc_num");
                                mx_ser[0]=rec.getInt("mx_doc_ser");
                                mx_cod_cli[0]=rec.getString("mx_doc_clifor");

                                // The one-element arrays carry a single document per call. A reply
                                // containing "#OK:" or, in any case, "DOCUMENTO NON TROVATO"
                                // counts as deleted.
                                String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                                if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                                {

                                    // Any other reply sets the error label and stops, so neither
                                    // the later documents nor the operation are deleted.
                                    wd.labelWord="#ERR:"+err;
                                    return false;
                                }


                            }
                            catch (JSONException ex)
                            {
                                wd.labelWord="#ERR:"+ex.toString();
                                return false;
                            }
                     }
                 }

                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                lastID.add(false);

                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");

                strJson= FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);

                 if(!data_select.contains("#ERR:"))
                 {

                     JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                     // With several records the last one's SIAN id, code and date are used.
                     for (int i = 0; i < arrayJson.length(); i++)
                     {
                            try
                            {
                                JSONObject rec = arrayJson.getJSONObject(i);

                                id_sian_deri=rec.getInt("invio_sian_id");
                                cod_oper_de=rec.getString("cod_oper");
                                data_oper=rec.getString("data_oper");



                            }
                            catch (JSONException ex)
                            {
                                wd.labelWord="#ERR:"+ex.toString();
                                return false;
                            }

                     }

                     strSQL = new ArrayList();
                     tipoSQL = new ArrayList();
                     lastID = new ArrayList();
                     lastID.add(false);

                     strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                     tipoSQL.add("select");

                     strJson= FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                     // A reply containing "#ERR:" here stops the deletion after the documents are
                     // gone but before the operation row is touched.
                     data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);

                     if(!data_select.contains("#ERR:"))
                     {
                         JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                         for (int i = 0; i < arrayJson1.length(); i++)
                         {
                                try
                                {
                                    JSONObject rec = arrayJson1.getJSONObject(i);

                                    id_mov_=rec.getInt("id");

                                }
                                catch (JSONException ex)
                                {
                                    wd.labelWord="#ERR:"+ex.toString();
                                    return false;
                                }


                        }

                        strSQL = new ArrayList();
                        tipoSQL = new ArrayList();
                        lastID = new ArrayList();
                        lenghtBidimensionalArray = new ArrayList();

                        int iterator=0;

                        // One row for the DELETE, plus one when the placeholder insert is added;
                        // the sizes match the statements written below.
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


                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0]="";
                        valore[iterator][0]="";
                        iterator++;



                        lastID.add(false);
                        if(id_sian_deri>0) // operation already linked to a SIAN submission: re-insert an empty one keeping the reference
                        {
                             strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                             tipoSQL.add("insert");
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

                             // The placeholder keeps company, sub-company, cod_oper, data_oper,
                             // icqrf, committente and the SIAN id, with empty or zero document
                             // fields and tipo_oper "C".
                             valore[iterator][0]= FXMLDocumentController.GLOBAL_AZIENDA;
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
                             valore[iterator][12]="C";
                             valore[iterator][13]=""+id_sian_deri;
                             iterator++;
                        }


                        // Both statements go in a single "ON" batch; an error reply becomes the
                        // message shown by lancioElimina.
                        strJson= FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                        data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);
                        if(data_select.contains("#ERR:"))
                        {

                            wd.labelWord="#ERR:"+data_select;
                            return false;
                        }
                     }
                     else
                     {
                         wd.labelWord="#ERR:"+data_select;
                         return false;
                     }

                 }
                 else
                 {
                    wd.labelWord="#ERR:"+data_select;
                     return false;
                 }
            }
            else
            {

                wd.labelWord="#ERR:"+data_select;
                return false;
            }

        }
        catch(Exception ex)
        {
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
        // Also reached after a successful deletion.
        return false;
    }

    //  </editor-fold>

    private void onEditProdotto4Changed(ObservableValue observable,String oldValue, String newValue)
    {
        // Opens a modal SearchProdotto_2 when field 4 goes from empty to one character, searching
        // with that character and limiting results to physical state '1' or empty and a fixed set
        // of sian_cat_prodotto values. A chosen code is written back and the field locked; no
        // choice clears the field and unlocks it.
        try
        {
            String codice="";
            String descr="";
            // Both setText calls below re-enter this handler, but "" and codes longer than one
            // character do not reopen the dialog.
            if(!newValue.equals("") && newValue.length()==1)
            {

                String prodotto=editText_prodotto4.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();
                controller.setSearch( prodotto, " AND (a.sian_cod_stato_fisico='1' OR a.sian_cod_stato_fisico='')  AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=4)  "
                                         + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  "
                                         + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=30)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)"
                                         + "  OR (CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ","");
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 // showAndWait has returned, so the controller holds the final choice; an empty
                 // code means nothing was picked.
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 if(!codice.equals(""))
                 {
                     editText_prodotto4.setText(codice);
                     editText_prodotto4.setEditable(false);
                     editText_prodottodescr4.setText(descr);

                 }
                 else
                 {
                     editText_prodotto4.setText("");
                     editText_prodotto4.setEditable(true);
                     editText_prodottodescr4.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }

    /**
     * Same pattern for field 3, with the search limited to a single sian_cat_prodotto value and no
     * physical-state filter.
     */
    private void onEditProdotto3Changed(ObservableValue observable,String oldValue, String newValue)
    {
        try
        {
            String codice="";
            String descr="";
            if(!newValue.equals("") && newValue.length()==1)
            {

                String prodotto=editText_prodotto3.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();
                controller.setSearch( prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=15)  ) ","");
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 if(!codice.equals(""))
                 {
                     editText_prodotto3.setText(codice);
                     editText_prodotto3.setEditable(false);
                     editText_prodottodescr3.setText(descr);

                 }
                 else
                 {
                     editText_prodotto3.setText("");
                     editText_prodotto3.setEditable(true);
                     editText_prodottodescr3.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }

    /**
     * Same pattern for field 2, with the search limited to two sian_cat_prodotto values.
     */
    private void onEditProdotto2Changed(ObservableValue observable,String oldValue, String newValue)
    {
        try
        {
            String codice="";
            String descr="";
            if(!newValue.equals("") && newValue.length()==1)
            {

                String prodotto=editText_prodotto2.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();
                controller.setSearch( prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=17)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=16)  ) ","");
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 if(!codice.equals(""))
                 {
                     editText_prodotto2.setText(codice);
                     editText_prodotto2.setEditable(false);
                     editText_prodottodescr2.setText(descr);

                 }
                 else
                 {
                     editText_prodotto2.setText("");
                     editText_prodotto2.setEditable(true);
                     editText_prodottodescr2.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }

    /**
     * Same pattern for field 1, but the search depends on the GESTIONE_VASCHE field. With tank
     * management it adds the physical-state filter and passes ">0" as the last argument. Without
     * it, it uses a category list without the state filter and an empty last argument.
     */
    private void onEditProdotto1Changed(ObservableValue observable,String oldValue, String newValue)
    {
        try
        {
            String codice="";
            String descr="";
            if(!newValue.equals("") && newValue.length()==1)
            {

                String prodotto=editText_prodotto1.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();

                if(GESTIONE_VASCHE)
                {
                   controller.setSearch( prodotto, " AND (a.sian_cod_stato_fisico='1' OR a.sian_cod_stato_fisico='') AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=4)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) "
                                                 ,">0");
                }
                else
                {
                    controller.setSearch( prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR "
                        + "(CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR "
                        + "(CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ","");

                }
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 if(!codice.equals(""))
                 {
                     editText_prodotto1.setText(codice);
                     editText_prodotto1.setEditable(false);
                     editText_prodottodescr1.setText(descr);

                 }
                 else
                 {
                     editText_prodotto1.setText("");
                     editText_prodotto1.setEditable(true);
                     editText_prodottodescr1.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }

    /**
     * Sends side-4 litre commits to caricoControlloL; exceptions are only logged, and the row
     * keeps its previous quantities.
     */
    private void onCaricoEdit(TableColumn.CellEditEvent t)
    {
     try
     {
        caricoControlloL(t);
     }
   catch (Exception ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Writes the committed Boolean into the edited side-4 row, found by its table position; it is
     * static because it touches only the event's table.
     */
    private static void updateInvioFlagCarico(TableColumn.CellEditEvent t)
    {
      ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Sends side-1 litre commits to scaricoControlloL; exceptions are only logged.
     */
    private void onScaricoEdit(TableColumn.CellEditEvent t)
    {
     try
     {
         scaricoControlloL(t);
     }
     catch (Exception e)
     {
         Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null,e);
     }

    }

    /**
     * Writes the committed Boolean into the edited side-1 row; insert_update later turns it into
     * flg_invio.
     */
    private static void updateInvioFlagScarico(TableColumn.CellEditEvent t)
    {
      ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
}
