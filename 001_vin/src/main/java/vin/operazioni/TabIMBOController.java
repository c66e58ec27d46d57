package vin.operazioni;

import com.jfoenix.controls.JFXButton;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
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
import javafx.scene.control.Button;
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
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTablePoolImboCarico;
import vin.Class.EditingCellDoubleProdottoImbCKg;
import vin.Class.EditingCellDoubleProdottoImbCL;
import vin.Class.EditingCellDoubleQtaProdottoImb;
import vin.Class.EditingCellDoubleVascheImbKg;
import vin.Class.EditingCellDoubleVascheImbL;
import vin.Class.EditingCellIntegerAFascetteImb;
import vin.Class.EditingCellIntegerDAFascetteImb;
import vin.Class.EditingCellStringFascetteImb;
import vin.Class.EditingCellStringLotto;
import vin.Class.EditingCellStringLottoProdottoImb;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchVasca_2;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;
import java.time.LocalDate;
import javafx.application.Platform;
import vin.conf.ConfStampaPrevisioniController;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Uility.Utility;
import javafx.beans.value.ObservableValue;
import vin.fascette.controller.FinestraFascetteDisponibiliController;
import vin.fascette.controller.FinestraSelezionaFascetteController;
import vin.fascette.controller.OperazioneFascetteController;

public class TabIMBOController implements Initializable {

    /**
     * Vessel rows for the unload side, bound to table_1; the sum of their qtaL values is the bulk
     * total shown in editText_qtalitritotsfusi_imb and saved as the unload quantity.
     */
    public ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    /**
     * Packaged product rows for the load side, bound to table_2; the sum of their qtaL values is
     * the packaged total, and salva rejects any row whose lot is empty.
     */
    public ObservableList<ColumnTablePoolImboCarico> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    /**
     * Backing list of cmb_idoneita1; riempiComboBoxCertificazione puts a null entry first so that
     * "no certification" can be chosen.
     */
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();

    /**
     * Set only in btnSalvaMovimento, just before lancio, and read in insert_update: when true and
     * the SIAN box is unticked, the saved operation gets invio_sian_id 0 and a zero date instead
     * of keeping its SIAN id.
     */
    boolean controlIfChangeDate=false; //CONTROLLA SE VIENE MODIFICATA LA DATA O NO
    
    @FXML
    private AnchorPane anchormaster;
    
    /**
     * Descriptors of MX documents for the current save, one "|"-separated string each (sigla,
     * serie, numero, date, tipo_mov, causale, magazzino); salva fills it with created documents or
     * with the ones already linked, and insert_update stores one c_movimenti_mx row per entry.
     */
    List<String> docsMX = null;
    /**
     * Id of the c_operazioni row being edited, 0 for a new operation; resetta sets it to 0,
     * modifica sets it, and insert_update deletes that row before inserting the new one.
     */
    int idRowSelected = 0;   
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;   
    @FXML
    public DatePicker dtp_dataoper;
    @FXML
    public TextArea note;    
    @FXML
    public TableView<ColumnTablePoolImboCarico> table_2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Integer> column_idlotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_codicelotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_codice_mx2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_descrizionelotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_seriefascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_dafascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_afascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_totalefascette2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, String> column_lottolotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Integer> column_nconfezionilotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Double> column_volumenominalelotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Double> column_qtaLlotto2;
    @FXML
    TableColumn<ColumnTablePoolImboCarico, Double> column_qtaKglotto2;
    
    @FXML
    public TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, String> column_descrvasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacitavasca1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    @FXML
    TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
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
    
    double campo_qta_imb = 0;
    EditingCellDoubleProdottoImbCL editingCellDoubleQtaImbCL;
    EditingCellDoubleVascheImbKg editingCellDoubleVascheImbKg;
    EditingCellDoubleVascheImbL editingCellDoubleVascheImbL;
    EditingCellDoubleProdottoImbCKg editingCellDoubleQtaImbCKg;
    EditingCellDoubleQtaProdottoImb editingCellDoubleNConfezioniImb;
    EditingCellStringLottoProdottoImb editingCellStringLottoImb;
    EditingCellStringLotto editingCellStringLotto;
    EditingCellIntegerAFascetteImb editingCellIntegerAFascetteImb;
    EditingCellIntegerDAFascetteImb editingCellIntegerDAFascetteImb;
    EditingCellStringFascetteImb editingCellStringFascetteImb;
    /**
     * True while an existing operation is loaded for editing: lancio may then ask about the MX
     * documents, the scarico and carico checks skip the stock limits, and insert_update deletes
     * the old rows first.
     */
    private boolean flag_modifica = false;
       
    public ComboBox cmbx_magazzino_imb;
    @FXML
    public TextField editText_prodotto1;    
    @FXML
    public Label label_idoneita_imb;
    /**
     * Bulk liters: the sum of qtaL over lista_1, rounded to three decimals.
     */
    @FXML
    public Label editText_qtalitritotsfusi_imb;
    /**
     * Packaged liters: the sum of qtaL over lista_2, rounded to three decimals.
     */
    @FXML
    public Label editText_qtalitritotimbottigliati_imb;
    /**
     * Bulk minus packaged liters; salva saves this text as the cali value of the operation, with
     * an empty text saved as "0.0".
     */
    @FXML
    public Label editText_qtalitricali_imb;
    @FXML
    public ComboBox cmb_idoneita1;
    @FXML
    public Button btnCreaTipoVino1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_titoloalcoltot1;
    @FXML
    public TextField editText_titoloalcoltot2;
    @FXML
    public TextField editText_titoloalcolpot1;
    @FXML
    public TextField editText_titoloalcolpot2;
    @FXML
    public TextField editText_titoloalcoleff1;
    @FXML
    public TextField editText_titoloalcoleff2;
    @FXML
    public TextField editText_percigp1;
        
    /**
     * Operations shown in table_operazioni; refreshLista swaps in a new list object, so code that
     * holds this reference must read it again afterwards.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
       

    @FXML
    private StackPane stackmaster;    
    @FXML
    private JFXButton btn_nuovoMovimento;
    @FXML
    private JFXButton btn_cancella_movimento;
    @FXML
    private JFXButton btn_modifica_movimento;
    @FXML
    private CheckBox cmbx_mexal_imbo1;
    @FXML
    private JFXButton btn_fascette;      
    @FXML
    private StackPane stack;        
    @FXML
    private JFXButton btn_vifascette;

    /**
     * Dialog of the background task now running, or null between tasks; its labelWord is the only
     * channel by which salva, modifica, elimina and insert_update report errors.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Set by lancio from the overwrite prompt, before salva runs, and read by salva to decide
     * whether MX documents are written again while editing.
     */
    boolean flg_richiestamodificamexaldoc = false;  
    /**
     * Filled from the parameter map in initialize; true hides nothing, false hides the stock and
     * residue columns of table_1.
     */
    boolean GESTIONE_VASCHE = false;
    /**
     * When true, kilograms derived from liters are rounded up by RoundUpCeiling before they are
     * stored in a vessel row.
     */
    boolean KG_ROUNDUP = false;
    /**
     * Passed negated to refreshListaOperazioni to choose which operations the list shows.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Key prefix for Wbs.openTabs, built once at construction from the current company,
     * sub-company, office, client and warehouse globals.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
    /**
     * Band movements to store with the operation; btnFascette adds to it, modifica reloads it from
     * the database, clearCampi empties it, and insert_update writes one movimenti_fascette row per
     * entry.
     */
    ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList();
  
    /**
     * Opens the product registry for the code in the product field, reusing a tab that is already
     * open under chiave + "AnagProdotti.fxml" or else creating and registering a new one; an empty
     * field does nothing.
     */
    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
    
        String prodotto = editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            // The registry tab is looked up by key, so at most one such tab per company context is
            // tracked here.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                // The open tab gets a freshly loaded view, so the product passed below is applied
                // even though the tab already existed.
                er.setContent((Node) loader.load());
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                AnagProdottiController controller = loader.getController();
                controller.setProdottoModificaOperazione(prodotto);
                final Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The new tab goes into the TabPane two levels above anchormaster; this cast holds
                // only while the tab content sits directly under a TabPane.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Removing the key on close lets the next call create a new tab instead of looking
                // up a closed one.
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
     * Adds a packaged product row to lista_2, but only once a bulk product is set and at least one
     * vessel row exists. It reads the bulk product's record, opens the product search restricted
     * to packaged categories, checks that the pick shares the physical state of the rows already
     * present, and appends a row with zero packages.
     */
    @FXML
    private void btnAddProdottoImb(ActionEvent event) throws IOException, JSONException {

        try {
            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Boolean> lastID = new ArrayList<Boolean>();
            String str = "";
            String[][] formatField = null;
            String[][] fieldList = null;
            String classificazione = "";
            String annata = "";
            String atto_cert = "";
            
            if (!editText_prodotto1.getText().equals("") && lista_1.size() > 0) {
                tipoSQL = new ArrayList<String>();
                strSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();

                lastID.add(false);
                tipoSQL.add("select");

                // The product code is escaped (backslashes doubled, then quotes doubled) before
                // going inside the SQL string literal, as sqlLiteral does.
                strSQL.add("SELECT * FROM gen_tipo_vino_ana WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice='" + editText_prodotto1.getText().replace("\\", "\\\\").replace("'", "''") + "'");
                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, formatField, fieldList, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                String cod_atto = "";
                // A server reply containing "#ERR:" is shown and the method returns before the
                // search window opens.
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // With several records, the values of the last one are kept.
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            cod_atto = rec.getString("sian_atto_certificato");
                            classificazione = rec.getString("sian_classificazione");
                            annata = rec.getString("sian_annata");
                            atto_cert = rec.getString("sian_atto_certificato");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                    return;
                }

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Parent rootLayout = (Parent) loader.load();
                Scene scene = new Scene(rootLayout);
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(scene);

                SearchProdottoController_2 controller = loader.getController();

                // restrict the search to packaged product categories, excluding physical state 1
                controller.setSearch("",
                        " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12)) "
                                + " OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) )"
                                + " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)<>1) ", "");

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // showAndWait blocks until the search window closes; the getters below then read
                // what the user picked, or empty strings when nothing was picked.
                stage.showAndWait();

                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String stato_fisico = controller.getStatoFisico();
                controller.getAttoCert();
                String id = controller.getID();
                // The nominal volume is read as text and turned into a Double for the new row; a
                // non-numeric value throws NumberFormatException from that conversion.
                String volume_nom = FXMLDocumentController.ricerca.getSianVolumeNominaleProdotto(codice);
                // A missing MX code comes back as the text "null", which is blanked here.
                String codice_mx = controller.getCodiceMX().replace("null", "");
                
                int ok = 0;
                // An empty code means the search was closed without a choice, so nothing is added.
                if (!codice.equals("")) {
                    
                    // all products in the list must share the same physical state
                    for (int i = 0; i < lista_2.size(); i++) {

                        String prodotto = lista_2.get(i).getColumn_codice();
                        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        JSONArray ae = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        String stat = "";
                        for (int j = 0; j < ae.length(); j++) {
                            stat = ae.getJSONObject(j).getString("sian_cod_stato_fisico");
                        }
                        
                        if (!stat.equals(stato_fisico)) {
                            FXMLDocumentController.toast.startToast("Inserire lo stesso tipo di prodotto !", "ERRORE", "ERRORE");
                            return;
                        }

                    }

                    // The row starts with 0 packages and 0 kg and liters, and with empty lot,
                    // series, from, to and total fields; the user fills packages and lot through
                    // the table cells.
                    lista_2.add(new ColumnTablePoolImboCarico(Integer.parseInt(id), codice, descr, 0, new Double(volume_nom), FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), "", "", "", "", "", codice_mx));
                    table_2.setItems(lista_2);

                    // Totals are recomputed from the whole list, e.g. bulk 1000 and rows of 750
                    // and 200 liters give packaged 950.0 and difference 50.0.
                    double qta_imb = 0;
                    for (int i = 0; i < lista_2.size(); i++) {
                        qta_imb += lista_2.get(i).getColumn_qtaL();
                    }
                    editText_qtalitritotimbottigliati_imb.setText(FXMLDocumentController.util.MyMathRound(qta_imb, 3) + "");
                    String val = editText_qtalitritotsfusi_imb.getText();
                    String val2 = editText_qtalitritotimbottigliati_imb.getText();
                    double qta = Double.parseDouble(val) - Double.parseDouble(val2);
                    editText_qtalitricali_imb.setText(FXMLDocumentController.util.MyMathRound(qta, 3) + "");

                }

                stage.close();
            }

        } catch (IOException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }


    /**
     * Removes the selected packaged row and recomputes the packaged total and the difference; with
     * no selection (index -1) nothing happens.
     */
    @FXML
    private void btnDeleteProdottoImb(ActionEvent event) throws IOException {
        int idriga = table_2.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_2.remove(idriga);
            table_2.setItems(lista_2);
            table_2.refresh();
            // Sums qtaL over the rows left, so removing the last row sets the packaged total to
            // 0.0 and the difference equal to the bulk total.
            double qta_imb = 0d;
            for (int i = 0; i < lista_2.size(); i++) {
                qta_imb = lista_2.get(i).getColumn_qtaL() + qta_imb;
            }
            editText_qtalitritotimbottigliati_imb.setText(util.MyMathRound(qta_imb, 3) + "");
            String val = editText_qtalitritotsfusi_imb.getText();
            String val2 = editText_qtalitritotimbottigliati_imb.getText();
            double qta = Double.parseDouble(val) - Double.parseDouble(val2);
            editText_qtalitricali_imb.setText(util.MyMathRound(qta, 3) + "");
        }
    }

    /**
     * Adds vessels chosen in the vessel search to lista_1 for the current bulk product and
     * certification. Each new vessel starts with its whole stock as the quantity to draw, and the
     * bulk total and difference labels are then recomputed.
     */
    @FXML
    private void btnAddVaso_imb(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        // The selected certification supplies protocol number, certifying body and date; the null
        // entry or no selection leaves all three empty.
        CertificazioneComboBox val = (CertificazioneComboBox) cmb_idoneita1.getSelectionModel().getSelectedItem();
        String num_prot = "";
        String ente_cert = "";
        String data_ido = "";

        if (val != null) {
            num_prot = val.getCodice();
            ente_cert = val.getEntecert();
            data_ido = val.getDescrizione();
        }
        String prodotto = editText_prodotto1.getText().trim();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Vasca");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchVasca_2 controller = loader.<SearchVasca_2>getController();
        HashMap lis = util.getParameters();
        // Read again from the parameter map on each call; this local shadows the field filled in
        // initialize.
        boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
        if (GESTIONE_VASCHE == true) {
            // With vessel management on, only vessels holding stock of this product under this
            // exact certification are offered, and every value placed in the SQL text passes
            // through sqlLiteral.
            controller.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + sqlLiteral(prodotto) + "'  AND num_prot_ido='" + sqlLiteral(num_prot) + "' AND data_ido='" + sqlLiteral(data_ido) + "' AND ente_cert='" + sqlLiteral(ente_cert) + "'  AND a.azienda='" + GLOBAL_AZIENDA + "' AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + GLOBAL_ICQRF + "' AND a.cod_committente='" + GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ");
        } else {
            controller.setSearch(" GROUP BY codice_vaso ","");
        }
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
        // A null list adds nothing; each picked vessel is then handled on its own.
        if (listas != null) {
            for (int o = 0; o < listas.size(); o++) {
                String codiceS = listas.get(o).getColumn_codice_vaso();
                String descr = listas.get(o).getColumn_descr_vaso();
                Double capacita = listas.get(o).getColumn_capacita();
                Double residuo = listas.get(o).getColumn_residuo();
                Double giacenza = listas.get(o).getColumn_esi();
                int id = listas.get(o).getColumn_id();
                if (!codiceS.equals("")) {
                    int s = 0;
                    // Duplicates are detected by vessel code; a code already present gives a toast
                    // and is not added again.
                    for (int i = 0; i < lista_1.size(); i++) {
                        if (lista_1.get(i).getColumn_codiceVasca().equals(codiceS)) {
                            s++;
                        }
                    }
                    if (s == 0) {
                        String sian = ricerca.getSianAnaProdotto(prodotto);
                        String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um = ricerca.getUMfromCategoriaProdotto(categoria);
                        double massa = 0d;
                        // On a lookup error the density stays 0, which makes kilograms equal to
                        // liters below.
                        if (!sian.contains("#ERR")) {
                            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                            for (int i = 0; i < ar.length(); i++) {
                                JSONObject obj = ar.getJSONObject(i);
                                massa = obj.getDouble("sian_massa_volumica");
                            }
                        }

                        // Weight from the density when a plausible one is known, otherwise the quantity as is
                        double kg = 0d;
                        // E.g. a density of 1.05 and a stock of 200 give 210 kg, while a density
                        // of 0 or of 99 or more leaves 200.
                        if (massa > 0 && massa < 99) {
                            kg = massa * giacenza;
                        } else {
                            kg = giacenza;
                        }
                        // giacenza is used both as the vessel stock and as the starting qtaL, with
                        // the computed kg as qtaKg, residuo as the residue, invio set to true and
                        // capacita last.
                        lista_1.add(new ColumnTablePoolCompleta(id, prodotto, "", codiceS, descr, util.MyMathRound(giacenza, 3), util.MyMathRound(residuo, 3), num_prot, num_prot, num_prot, codiceS, null, util.MyMathRound(giacenza, 3), util.MyMathRound(kg, 3), true, codiceS, num_prot, null, null, prodotto, descr, prodotto, 0.0, num_prot, um, um, num_prot, num_prot, categoria, num_prot, num_prot, categoria,capacita));
                        table_1.setItems(lista_1);
                        Double litri = 0d;
                        for (int i = 0; i < lista_1.size(); i++) {
                            litri = lista_1.get(i).getColumn_qtaL() + litri;
                        }

                        // The bulk total is rewritten from all vessel rows, not just the ones
                        // added in this call.
                        editText_qtalitritotsfusi_imb.setText(util.MyMathRound(litri, 3) + "");
                        Double qtaimb = 0d;
                        Double cali = 0d;
                        // An empty packaged total shows a difference of 0.0; when bulk is below
                        // packaged the difference also shows 0.0 rather than a negative value,
                        // e.g. 500 against 600.
                        if (editText_qtalitritotimbottigliati_imb.getText().equals("")) {
                            qtaimb = 0d;
                            editText_qtalitricali_imb.setText("0.0");
                        } else {
                            qtaimb = Double.parseDouble(editText_qtalitritotimbottigliati_imb.getText());
                            if (litri >= qtaimb) {
                                cali = litri - qtaimb;
                                editText_qtalitricali_imb.setText(util.MyMathRound(cali, 3) + "");
                            } else {
                                editText_qtalitricali_imb.setText("0.0");
                            }
                        }
                    } else {
                        toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                    }
                }
            }
        }

    }

    /**
     * Removes the selected vessel row and rebuilds the bulk total and the difference from the rows
     * left; with no selection nothing happens.
     */
    @FXML
    private void btnDeleteVaso_imb(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        int idriga = table_1.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
            double qta_va = 0d;
            for (int i = 0; i < lista_1.size(); i++) {
                String prodotto = lista_1.get(i).getColumn_prodotto();

                String sian = ricerca.getSianAnaProdotto(prodotto);
                String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = ricerca.getUMfromCategoriaProdotto(categoria);

                String massa = "";
                if (!sian.contains("#ERR")) {
                    JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
                    for (int o1 = 0; o1 < ar.length(); o1++) {
                        JSONObject obj = ar.getJSONObject(o1);

                        massa = obj.getDouble("sian_massa_volumica") + "";
                    }
                }

                // Whatever unit the lookup finds, the liter column is what gets added, so the bulk
                // total stays in liters.
                if (um.toLowerCase().equals("l")) {
                    qta_va = lista_1.get(i).getColumn_qtaL() + qta_va;
                } else {
                    qta_va = lista_1.get(i).getColumn_qtaL() + qta_va;
                }
            }
            editText_qtalitritotsfusi_imb.setText(util.MyMathRound(qta_va, 3) + "");
            String val = editText_qtalitritotsfusi_imb.getText();
            String val2 = editText_qtalitritotimbottigliati_imb.getText();
            // Empty labels count as 0.0, so e.g. removing the only vessel with no packaged rows
            // leaves 0.0 and 0.0.
            if (val.equals("")) {
                val = "0.0";
            }
            if (val2.equals("")) {
                val2 = "0.0";
            }
            double qta = Double.parseDouble(val) - Double.parseDouble(val2);
            editText_qtalitricali_imb.setText(util.MyMathRound(qta, 3) + "");
        }
    }

    /**
     * Deletes the selected operation only after the user types the word PROCEDI (surrounding
     * spaces ignored); cancel or any other text leaves it in place.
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
            if ((resultim.isPresent()) && (resultim.get().trim().trim().equals("PROCEDI"))) {
                lancioElimina(oper);
            }
        }
    }

    /**
     * Opens the PDF manual at doc/manuale_cert.pdf under the working directory with the desktop's
     * default viewer; where the desktop API is not supported nothing happens, and any failure is
     * shown as an alert.
     */
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                // getPathSO supplies the path separator that joins the directory parts.
                String br = util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Returns the form to the new-operation state: product field unlocked, SIAN and band data
     * cleared, fields and rows reset, and the operation list reloaded.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {

            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    /**
     * Lets the user search saved "IM" operations and shows the result in table_operazioni. An
     * empty result reloads the default list, and the form is cleared in both cases.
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
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.<RicercaStampaOperazioneController>getController();
            controller.setOperazione("IM");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            // An empty result string means no search was made, so the usual list comes back and
            // the product field is unlocked.
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);
                refreshLista();
            } else {
                String r = "";
                JSONArray arrayJson;
                if (!resultJSON.contains("#ERR:")) {
                    // The old rows are cleared before parsing; a bad record then stops with an
                    // alert and returns before the table and the form are touched.
                    lista_operazioni.clear();
                    arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);
                    JSONObject rec;
                    String currentDate;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            rec = arrayJson.getJSONObject(i);
                            // The stored date is reordered for display by
                            // AnnoMeseGiornoTOGiornoMeseAnno, which can throw ParseException on
                            // bad input.
                            currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                        } catch (JSONException | ParseException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Starts a save: asks whether to overwrite the MX documents when editing and the parameter
     * asks for it, then runs salva on a WorkIndicatorDialog worker and reacts to the outcome in
     * the end notification. Callers set controlIfChangeDate before calling this.
     */
    private void lancio() {
        try {
            HashMap lis = util.getParameters();
            // The parameter is read as text and parsed, so a missing key throws
            // NullPointerException here, before any dialog opens.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if ((flag_modifica == true) && (RICHIESTA_DOCMEXAL_MODIFICA == true)) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();
                // Only an explicit OK sets the flag; closing or cancelling the prompt leaves salva
                // keeping the existing documents when editing.
                flg_richiestamodificamexaldoc = result.isPresent() && result.get() == ButtonType.OK;
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            // A fresh dialog per save; the end notification reads wd.labelWord, so wd has to stay
            // this dialog until the callback runs.
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                // Any "#ERR" in the label means salva, a server reply or insert_update failed; the
                // text is shown and written to the log file.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    try {
                        util.writeLog(h);
                    } catch (IOException ex1) {
                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                } else {
                    try {
                        toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                        resetta();
                        clearCampi();
                        editText_prodotto1.setEditable(true);
                        // Clearing flag_modifica makes the next save insert a new operation
                        // instead of replacing the one just saved.
                        flag_modifica = false;
                        clearCampi();
                        resetta();
                        refreshLista();
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                }
               // wd is cleared last so that no later task reads a finished dialog's label.
               wd = null;
            });

            // The save runs in the background; errors are reported through labelWord
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex1) {
                    wd.labelWord = "#ERR:" + ex1.toString();
                }
                return 1;
            });
        } catch (IOException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /***********************************************************
     * LANCIO ELIMINA
     *************************************************************/
    private void lancioElimina(ColumnTableOperazioniCantina oper){
       
        /* dialog di attesa: esegue l'eliminazione in un thread a parte rispetto
           l'interfaccia utente e al completamento notifica l'esito.
        */
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
     
            if(wd.labelWord.contains("#ERR")){
                String h = wd.labelWord;
                wd=null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }else{
                 try {
                     // On success the form is cleared and the operation list reloaded, so the
                     // deleted row disappears from the table.
                     FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                     resetta();
                     clearCampi();
                     editText_prodotto1.setEditable(true);
                     flag_modifica=false;
                     refreshLista();
                 } catch (JSONException ex) {
                     Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                 }
               
            }
            wd = null;
        });
        // The deletion runs on the dialog's worker thread. Exceptions are logged and written to
        // labelWord, and the task still returns 1, so success or failure is decided by the "#ERR"
        // check in the end notification.
        wd.exec("123", inputParam -> { 
           try {
               
               // The id comes from the row captured when the button was pressed, not from whatever
               // is selected when the worker runs.
               int id_delete = oper.getColumn_id();
               elimina(id_delete);
               
               
           } catch (Exception ex) {
               wd.labelWord = "#ERR:" + ex.toString();
               Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
           }
            return 1;
        });
    }

    /*****************************************************
     * LANCIO OPERAZIONE
     ****************************************************/
    @FXML
    void btnSalvaMovimento(ActionEvent event) {
      try{  
            // Reset on each save so that a previous answer cannot carry over.
            controlIfChangeDate=false;
            if(flag_modifica){
                String data_oper = "";
                LocalDate enddtp =  dtp_dataoper.getValue();                    
                // With no date picked data_oper stays empty for the comparison below.
                if(enddtp !=null){data_oper = enddtp.toString();}
                //si controlla integrita' date
                boolean trap = check_idSian.isSelected();
                // dater is checkIFSameDate's result for the operation being edited and the picked
                // date; when it is false and the SIAN box is unticked, the prompt appears.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if(!trap && !dater ){
                   TextInputDialog dialogim = new TextInputDialog("");
                   dialogim.setTitle("SICUREZZA");
                   dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                   dialogim.setContentText("Password (PROCEDI):");
                   Optional<String> resultim = dialogim.showAndWait(); 
                   // Only the typed word PROCEDI sets controlIfChangeDate to true; any other text,
                   // or cancelling, still saves but keeps the SIAN id.
                   if(resultim.isPresent()){
                      if(resultim.get().trim().trim().equals("PROCEDI")){
                          controlIfChangeDate=true;
                          lancio();
                       }else{
                          controlIfChangeDate=false;
                          lancio();
                       }
                   }
                   else{
                       controlIfChangeDate=false;
                       lancio();
                   }
                }
                else{
                    controlIfChangeDate=false;
                    lancio();
                }
            }
            else{
               controlIfChangeDate=false;
               lancio();
            }      
      }catch(Exception ex){
          // Any exception while preparing the save is shown as an alert and nothing is sent.
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
      } 
    }

    /***************************************************************************
     * MODIFICA MOVIMENTAZIONE 
     **************************************************************************/
    @FXML void modificaMovimentazione(ActionEvent event) {
        
       // Loads the selected operation into the form for editing. The fields are cleared first on
       // the FX thread; the worker then runs modifica on the FX thread and waits for it, and the
       // end notification queues setIdSIAN to show the SIAN id and its state.
       ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
       if(oper!=null){
            /* dialog di attesa: carica l'operazione selezionata in un thread a parte
               rispetto l'interfaccia utente e al completamento imposta l'ID SIAN.
            */       
            resetta();
            clearCampi();
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {

                
                // On error the text is shown; setIdSIAN is still queued afterwards.
                if(wd.labelWord.contains("#ERR")){
                    String h = wd.labelWord;
                    wd=null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }

                // setto campi per il contesto...
                Platform.runLater(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Runs after modifica's own queued runnables, so the SIAN controls are
                            // set once the other fields are filled.
                            setIdSIAN(idRowSelected);

                        } catch (JSONException ex) {
                            Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                wd = null;
            });
            wd.exec("123", inputParam -> { 
                try {
                    // Set on the worker before modifica runs; modifica sets the same id again.
                    idRowSelected= oper.getColumn_id();
                    // The product field is locked while an existing operation is being edited. A
                    // successful delete unlocks it again. The control changes are handed to the
                    // FX thread, and the task waits for them.
                    FutureTask<Void> ui = new FutureTask<>(() -> {
                    editText_prodotto1.setEditable(false);
                    modifica(idRowSelected);
                    return null;
                    });
                    Platform.runLater(ui);
                    // get blocks the worker until modifica has finished on the FX thread; an
                    // exception from it arrives wrapped and is turned into an #ERR label below.
                    ui.get();

                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            }); 
       }
    }

    /**
     * Reloads the "IM" operations into table_operazioni. The old list is emptied first and then
     * replaced by the list refreshListaOperazioni returns, so the table's items must be set again
     * to the new object.
     */
    public void refreshLista() throws JSONException{
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("IM", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /*******************************************************************
     * BTN CHECK MEXALD DOC. 
     *******************************************************************/
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper !=null ){

                //ottengo documenti collegati su Mexal
                List<String> strSQL = new ArrayList();
                List<String> tipoSQL = new ArrayList();
                List<Boolean> lastID= new ArrayList();

                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID= new ArrayList();

                lastID.add(Boolean.valueOf(false));
                // Linked documents are found through c_movimenti_mx by operation id.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                tipoSQL.add("select");
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null,lastID,null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){
                   JSONArray arrayJson =  FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                   List<String> stringa = new ArrayList();
                   for (int i = 0; i < arrayJson.length(); i++) {   
                       JSONObject rec = arrayJson.getJSONObject(i);
                       // E.g. sigla BC, serie 1 and numero 25 give "BC 1/25 " followed by the
                       // reordered date and a newline.
                       stringa.add(rec.getString("mx_doc_sigla") +" "+rec.getInt("mx_doc_ser") +"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                   }
                   // The list's brackets and separating commas are removed to leave plain lines; a
                   // comma inside a value would be removed as well.
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION,"INFORMAZIONE","Documenti collegati su Mexal",stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());

                }else{
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                }  

            }


            
            
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // Creates a packaged product from the current bulk code in a maximized registry window
            // and, on return, adds it to lista_2 with enough packages to take up the liters still
            // left.
            btnCreaTipoVino1.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        // Needs a bulk product and at least one vessel row, as btnAddProdottoImb
                        // does.
                        if (!editText_prodotto1.getText().equals("") && lista_1.size() > 0) {
                            double massa = 0, volume_nominale = 0;
                            String codi_tipovino = editText_prodotto1.getText().trim();

                            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                            Parent rootLayout = loader.load();
                            Scene scene = new Scene(rootLayout);
                            Stage stage = new Stage();
                            stage.setTitle("ANAGRAFICA PRODOTTI");
                            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                            stage.setScene(scene);
                            AnagProdottiController controller = loader.getController();
                            controller.setMyPrimaryStage(stage);
                            controller.setTipoVinoCreaImbo(codi_tipovino);

                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setMaximized(true);
                            stage.setResizable(true);
                            stage.showAndWait();
                            stage.close();
                            String codice = controller.getCodiceTipoVino();
                            String codice_mx = controller.getCodMexal();
                            // Goes on only when a code came back and its physical state is not
                            // "1", the state that the load-side search filters also leave out.
                            if (!codice.equals("") && !controller.getStatoFisico().equals("1")) {
                                List<String> strSQL = new ArrayList<String>();
                                List<String> tipoSQL = new ArrayList<String>();
                                List<Boolean> lastID = new ArrayList<Boolean>();
                                strSQL = new ArrayList<String>();
                                tipoSQL = new ArrayList<String>();
                                lastID = new ArrayList<Boolean>();
                                lastID.add(false);
                                strSQL.add("SELECT id,sian_massa_volumica,sian_volume_nominale,descrizione " + " FROM gen_tipo_vino_ana WHERE "
                                        + "codice='" + codice + "' AND "
                                        + "azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND "
                                        + "sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND "
                                        + "cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND "
                                        + "icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'");
                                tipoSQL.add("select");
                                String descr = "";
                                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                                if (!data_select.contains("#ERR:")) {
                                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                    JSONObject rec;
                                    int id_ = 0, ok = 0;
                                    // Keeps the id, density, nominal volume and description of the
                                    // last record returned.
                                    for (int i = 0; i < arrayJson.length(); i++) {
                                        rec = arrayJson.getJSONObject(i);
                                        id_ = rec.getInt("id");
                                        massa = rec.getDouble("sian_massa_volumica");
                                        volume_nominale = rec.getDouble("sian_volume_nominale");
                                        descr = rec.getString("descrizione");

                                    }
                                    String val = editText_qtalitritotsfusi_imb.getText();

                                    if (val.equals("")) {
                                        val = "0.0";

                                    }
                                    double sfusi = 0.0;
                                    BigDecimal n_conf = null;
                                    int res = 0;
                                    // number of packages that fit the remaining liters, rounded half up
                                    if (lista_2.size() == 0) {
                                        sfusi = Double.parseDouble(val);
                                        // A nominal volume of 0 makes the division infinite, and
                                        // new BigDecimal then throws NumberFormatException, which
                                        // the handler's last catch shows as an alert.
                                        n_conf = new BigDecimal(sfusi / volume_nominale).setScale(0, BigDecimal.ROUND_HALF_UP);
                                        res = (int) Double.parseDouble(n_conf.toString());

                                    } else {
                                        sfusi = Double.parseDouble(editText_qtalitricali_imb.getText());
                                        n_conf = new BigDecimal(sfusi / volume_nominale).setScale(0, BigDecimal.ROUND_HALF_UP);
                                        res = (int) Double.parseDouble(n_conf.toString());
                                    }

                                    // Liters come back from the whole number of packages, e.g.
                                    // 1333 times 0.75 is 999.75, so they can differ slightly from
                                    // the liters left.
                                    Double totlitri = (double) res * volume_nominale;
                                    Double kg = 0.0;
                                    // Kilograms use the density only when it lies between 0 and 99
                                    // exclusive; otherwise they equal the liters.
                                    if (massa > 0 && massa < 99) {
                                        kg = totlitri * massa;
                                    } else {
                                        kg = totlitri;
                                    }
                                    lista_2.add(new ColumnTablePoolImboCarico(id_, codice, descr, res, volume_nominale, FXMLDocumentController.util.MyMathRound(kg, 3), FXMLDocumentController.util.MyMathRound(totlitri, 3), "", "", "", "", "", codice_mx));

                                    table_2.setItems(lista_2);
                                    double qta_imb = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        qta_imb = qta_imb + lista_2.get(i).getColumn_qtaL();
                                    }
                                    editText_qtalitritotimbottigliati_imb.setText(FXMLDocumentController.util.MyMathRound(qta_imb, 3) + "");
                                    val = editText_qtalitritotsfusi_imb.getText();
                                    String val2 = editText_qtalitritotimbottigliati_imb.getText();
                                    double qta = Double.parseDouble(val) - Double.parseDouble(val2);
                                    editText_qtalitricali_imb.setText(FXMLDocumentController.util.MyMathRound(qta, 3) + "");
                                }
                            }
                        }
                    } catch (IOException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    } catch (NumberFormatException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            });
            // The band module setting shows or hides both band buttons; setManaged(false) also
            // removes them from the layout so they leave no gap.
            String GLOBAL_MODULOFASCETTE = String.valueOf(FXMLDocumentController.util.getModuloFascette(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_ICQRF));
            if (GLOBAL_MODULOFASCETTE.equals("true")) {
                btn_fascette.setVisible(true);
                btn_fascette.setManaged(true);
                btn_vifascette.setVisible(true);
                btn_vifascette.setManaged(true);
            } else {
                btn_fascette.setVisible(false);
                btn_fascette.setManaged(false);
                btn_vifascette.setVisible(false);
                btn_vifascette.setManaged(false);
            }

            // PropertyValueFactory finds values through getters named after these strings on
            // ColumnTableOperazioniCantina, so renaming a property there breaks the column
            // silently.
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
            // The checked column shows check boxes through the project's CheckBoxTableCell.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });

            Utility.addTextLimiter(note, 250);
            HashMap lis = FXMLDocumentController.util.getParameters();
            // These casts unbox the parameter values, so a missing key throws and jumps to the
            // final catch, skipping all the setup below.
            GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");

            column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            // column_capacitavasca1 is bound to column_residuo, while column_capacita1 further
            // down shows column_capacita.
            column_capacitavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));

            column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

            column_idlotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Integer>("column_id"));
            column_codice_mx2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_codice_mx"));
            column_codicelotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_codice"));

            column_seriefascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_serie"));
            column_dafascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_da"));
            column_afascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_a"));
            column_totalefascette2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_totale"));

            column_descrizionelotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_descrizione"));
            column_lottolotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, String>("column_lotto"));
            column_nconfezionilotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Integer>("column_nconfezioni"));
            column_volumenominalelotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Double>("column_volumenominale"));
            column_qtaKglotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Double>("column_qtaKg"));
            column_qtaLlotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolImboCarico, Double>("column_qtaL"));

            // Starts in the new-operation state and loads the list; the operation table's
            // factories are already set above when refreshLista fills it.
            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
            
            // Without vessel management, the stock and residue columns of table_1 are hidden.
            if (!GESTIONE_VASCHE) {
                column_giacenzavasca1.setVisible(false);
                column_capacitavasca1.setVisible(false);
            } 
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            // The vessel liter and kilogram editors get this controller, so what they commit
            // reaches scaricoControlloL or scaricoControlloKg through the handlers below.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleVascheImbL(TabIMBOController.this);
                }
            };
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scaricoK = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleVascheImbKg(TabIMBOController.this);
                }
            };
            column_invio1.setCellFactory(invioflag);
            // The send flag is stored in the row as is; insert_update turns it into 1 or 0 for
            // each vessel movement.
            column_invio1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
                    (t.getTableView().getItems().get(
                            t.getTablePosition().getRow())
                    ).setColumn_invio((t.getNewValue()));
                }
            }
            );

            column_qtaKg1.setCellFactory(scaricoK);
            // An edit of the kilogram column goes through scaricoControlloKg, which also fills in
            // the liters; a JSONException from its lookups is only logged.
            column_qtaKg1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            );

            column_qtaL1.setCellFactory(scarico);
            // An edit of the liter column goes through scaricoControlloL, which also fills in the
            // kilograms.
            column_qtaL1.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloL(t);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            );

            // Each new cell replaces the field editingCellDoubleQtaImbCL, so the field holds the
            // cell created last.
            Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>> cellFactoryimb2 = new Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellDoubleQtaImbCL = new EditingCellDoubleProdottoImbCL(TabIMBOController.this);
                    return editingCellDoubleQtaImbCL;
                }
            };
            column_qtaLlotto2.setCellFactory(cellFactoryimb2);
            // On the packaged table, liters and kilograms are stored as typed, with no conversion
            // or limit check.
            column_qtaLlotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((t.getNewValue()));

                }
            }
            );

            Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>> cellFactoryfimb2 = new Callback<TableColumn<ColumnTablePoolImboCarico, Double>, TableCell<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellDoubleQtaImbCKg = new EditingCellDoubleProdottoImbCKg(TabIMBOController.this);
                    return editingCellDoubleQtaImbCKg;
                }
            };
            column_qtaKglotto2.setCellFactory(cellFactoryfimb2);
            column_qtaKglotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Double> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((t.getNewValue()));

                }
            }
            );
            Callback<TableColumn<ColumnTablePoolImboCarico, Integer>, TableCell<ColumnTablePoolImboCarico, Integer>> cellFactorylottoimb = new Callback<TableColumn<ColumnTablePoolImboCarico, Integer>, TableCell<ColumnTablePoolImboCarico, Integer>>() {
                @Override
                public TableCell call(TableColumn p) {
                    // The package-count editor gets the three total labels, so they can be updated
                    // from the cell when a package count changes.
                    editingCellDoubleNConfezioniImb = new EditingCellDoubleQtaProdottoImb(editText_qtalitritotimbottigliati_imb,
                            editText_qtalitricali_imb, editText_qtalitritotsfusi_imb, TabIMBOController.this);
                    return editingCellDoubleNConfezioniImb;
                }
            };
            column_nconfezionilotto2.setCellFactory(cellFactorylottoimb);
            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> cellFactorylottoimbs = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellStringLottoImb = new EditingCellStringLottoProdottoImb(TabIMBOController.this);
                    return editingCellStringLottoImb;
                }
            };
            column_lottolotto2.setCellFactory(cellFactorylottoimbs);
            column_lottolotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_lotto((t.getNewValue()));
                }
            }
            );

            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> celS = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    // Band series, from and to cells receive null in place of their first
                    // arguments, plus this controller.
                    editingCellStringFascetteImb = new EditingCellStringFascetteImb(null, TabIMBOController.this);
                    return editingCellStringFascetteImb;
                }
            };
            column_seriefascette2.setCellFactory(celS);
            column_seriefascette2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_serie((t.getNewValue()));
                }
            }
            );
            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> celSs = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellIntegerAFascetteImb = new EditingCellIntegerAFascetteImb(null, null, null, TabIMBOController.this);
                    return editingCellIntegerAFascetteImb;
                }
            };
            column_afascette2.setCellFactory(celSs);
            column_afascette2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_a((t.getNewValue()));

                }
            }
            );

            Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>> celSsd = new Callback<TableColumn<ColumnTablePoolImboCarico, String>, TableCell<ColumnTablePoolImboCarico, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    editingCellIntegerDAFascetteImb = new EditingCellIntegerDAFascetteImb(null, null, null, TabIMBOController.this);
                    return editingCellIntegerDAFascetteImb;
                }
            };
            column_dafascette2.setCellFactory(celSsd);
            column_dafascette2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, String> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_da((t.getNewValue()));

                }
            }
            );

            // The package count is stored in the row as committed.
            column_nconfezionilotto2.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Integer>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolImboCarico, Integer> t) {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_nconfezioni((t.getNewValue()));
                }
            }
            );
            // The operation date defaults to today; resetta sets the same default again.
            dtp_dataoper.setValue(LocalDate.now());
            Utility.addTextLimiter(note, 250);
            // Every change of the product text goes to onProdottoSearchChanged, which opens the
            // product search when the text is exactly one character long.
            editText_prodotto1.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                        onProdottoSearchChanged(observable, oldValue, newValue);
            });
            // Binding the lists here lets later add and remove calls show up in the tables without
            // another setItems.
            table_1.setItems(lista_1);
            table_2.setItems(lista_2);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

  /**
   * Handles a commit in the vessel kilogram column. It works out liters and kilograms from the
   * typed value and the product's unit and density, checks the liters against the vessel stock for
   * new operations under vessel management, and stores both units in the row. E.g. unit kg,
   * density 1.25 and 100 typed give 80 liters, rejected if the stock is 75.
   */
  public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();     
        // The direction of conversion is chosen by the column's header text containing "kg", not
        // by which column fired, so a header renamed without "kg" would switch the logic.
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id(); 
        // Asked on each edit; a vessel flagged as a group skips the stock check below.
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0d;
        // With an empty product no lookups run, unit and density stay empty and 0, and liters
        // equal kilograms.
        if(!prodotto.equals("")){ //si va a prendere il sian prodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0d;
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0d; 
        double qtaL = 0d; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = t.getNewValue();  
                // Division by the density happens only for a kilogram unit and a density between 0
                // and 99 exclusive; e.g. density 150 leaves 100 kg as 100 liters.
                if(um.toLowerCase().equals("kg") &&  massa > 0) { 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                        qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;              
                
        } else {
                qtaL = t.getNewValue(); 
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                    else
                       qtaKg = qtaL; 
                } else 
                  qtaKg = qtaL; 
                
        }  
         
    
        if(!flag_modifica){ //NUOVA VOCE TABELLA
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                if (flg_gruppoVaso) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaKg(t.getNewValue());
                } else {
                    // && binds tighter than ||, so the stock check applies to a kilogram unit with
                    // a positive density or to a liter unit; any other unit is stored unchecked.
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        // Liters are compared even when kilograms were typed, e.g. 80 liters
                        // against a stock of 80 passes and 80.001 fails.
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            // On rejection the method returns before any value is written, so the
                            // row keeps its previous quantities.
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow())
                                .setColumn_qtaKg(t.getNewValue());
                    }
                }

            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow())
                         .setColumn_qtaKg(t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            // An operation being edited is not checked against stock.
            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaKg(t.getNewValue());                         
        }     
       
       // The other unit is written last, after the typed value has passed the checks.
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                // Rounding up applies only when kilograms are derived from liters, never to
                // kilograms typed directly.
                if(KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                d.setColumn_qtaKg(qtaKg);
       }
       
    }

    /**
     * Handles a commit in the vessel liter column with the same conversion and checks as
     * scaricoControlloKg, but stores the typed value as liters. E.g. unit kg and density 0.98 turn
     * 100 liters into 98 kg, accepted under vessel management only if 100 is not above the vessel
     * stock.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();        
        String nomeColonna = t.getTableColumn().getText();   
        int id_vaso = d.getColumn_id(); 
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0d;
        // As in scaricoControlloKg, an empty product leaves unit and density empty and 0, so
        // kilograms end up equal to liters.
        if(!prodotto.equals("")){ //si va a prendere il sian prodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0d;
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0d; 
        double qtaL = 0d; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = t.getNewValue(); 
                if(um.toLowerCase().equals("kg") &&  massa > 0) { 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                       qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;
              
                
        } else {
                qtaL = t.getNewValue();
                // For a liter column this branch sets kilograms from liters times density, rounded
                // to three decimals, when the unit is kg and the density lies between 0 and 99.
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                    else
                        qtaKg = qtaL;
                } else 
                  qtaKg = qtaL; 
        }  
        
        if(!flag_modifica){ //NUOVA VOCE TABELLA
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                // Group vessels, as flagged by getFlagGruppoVaso, are stored without comparing
                // against stock.
                if (flg_gruppoVaso) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow())
                            .setColumn_qtaL(t.getNewValue());
                } else {
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            // The typed liters are stored only when they do not exceed the stock,
                            // e.g. 120 against 150.
                            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow())
                                .setColumn_qtaL(t.getNewValue());
                    }
                }

            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow())
                         .setColumn_qtaL(t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaL(t.getNewValue());                         
        }     
       
       // The liter column lacks "kg" in its header, so this reaches the else branch and writes the
       // derived kilograms.
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                // E.g. 98.2 kg derived from liters becomes whatever RoundUpCeiling returns for it
                // when KG_ROUNDUP is set.
                if(KG_ROUNDUP) qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                d.setColumn_qtaKg(qtaKg);
       }
       
    }

    /**
     * Liter-column handler in the same shape as scaricoControlloL, except that the limit is the
     * row's residue times 100 instead of the stock, and there is no group-vessel exemption. E.g. a
     * residue of 12.5 gives a limit of 1250.0 liters.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();        
        String nomeColonna = t.getTableColumn().getText();
        double residuo = (double) d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0;
        if(!prodotto.equals("")){ //si va a prendere il sian anaprodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0;
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0; 
        double qtaL = 0; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = t.getNewValue();
                if(um.toLowerCase().equals("kg") &&  massa >  0){ 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                       qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;
              
                
        } else {
                qtaL = t.getNewValue(); 
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);
                    else
                       qtaKg = qtaL; 
                }
                else 
                    qtaKg = qtaL; 
        }         
    
        // New operations under vessel management are limited by the scaled residue; edits and
        // operations without vessel management are stored as typed.
        if(!flag_modifica){             
               //TROVO IL RESIDUO  x la fr
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        // The residue is scaled by 100 and rounded to three decimals before the
                        // comparison.
                        double fr = FXMLDocumentController.util.MyMathRound(residuo * 100d, 3);
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else { 
                        t.getTableView().getItems().get(t.getTablePosition().getRow())
                                .setColumn_qtaL(t.getNewValue());
                    }
                

            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow())
                         .setColumn_qtaL(t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaL(t.getNewValue());                         
        }     
       
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                if(KG_ROUNDUP) {
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                }
                d.setColumn_qtaKg(qtaKg);              
       }
    }

     /**
      * Kilogram-column counterpart of caricoControlloL: it stores the typed kilograms, checks the
      * derived liters against the residue times 100, and fills in the liters afterwards.
      */
     public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza    = d.getColumn_giacenza();       
        String nomeColonna = t.getTableColumn().getText();
        double residuo = (double) d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = ""; 
        double massa = 0;
        if(!prodotto.equals("")){ //si va a prendere il sian anaprodotto 
           sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           //si va a prendere la categoria 
           categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
           //si va a prendere la UM  
           um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
           //si va a prendere la massa
           massa = 0;
           if(!sian.contains("#ERR")){
            JSONArray  ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for(int i=0;i<ar.length();i++) 
            {
                JSONObject obj = ar.getJSONObject(i);
                massa         = obj.getDouble("sian_massa_volumica");           
            }
           }
        }
        double qtaKg = 0d; 
        double qtaL = 0d; 
        if(nomeColonna.toLowerCase().contains("kg")){                
                qtaKg = t.getNewValue();
                if(um.toLowerCase().equals("kg") &&  massa >  0){ 
                    if(massa < 99)
                        qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                    else
                       qtaL = qtaKg;
                }
                else
                   qtaL = qtaKg;
              
                
        } else {
                qtaL = t.getNewValue(); 
                if(um.toLowerCase().equals("kg") && massa > 0) { 
                    if(massa < 99)
                        qtaKg = FXMLDocumentController.util.MyMathRound(qtaL*massa, 3);
                    else
                       qtaKg = qtaL; 
                }
                else 
                    qtaKg = qtaL; 
        }         
    
        if(!flag_modifica){            
               //TROVO IL RESIDUO  x la fr
            if (GESTIONE_VASCHE) { //LA GESTIONE VASCHE è ATTIVA NELLA CONFIGURAZIONE
                    if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")) {
                        // E.g. residue 8 gives a limit of 800 liters, so 900 kg at density 1.2
                        // (750 liters) passes.
                        double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                        if (qtaL <= fr) {
                            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore al Residuo.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        t.getTableView().getItems().get(t.getTablePosition().getRow())
                                .setColumn_qtaKg(t.getNewValue());
                    }
                

            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow())
                         .setColumn_qtaKg(t.getNewValue());
            }
        }
        else 
        { //se voce tabella in modifica 
            t.getTableView().getItems().get(t.getTablePosition().getRow())
                                    .setColumn_qtaKg(t.getNewValue());                         
        }     
       
       if(nomeColonna.toLowerCase().contains("kg")){                
                d.setColumn_qtaL(qtaL);
       } else {
                if(KG_ROUNDUP) {
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
                }
                d.setColumn_qtaKg(qtaKg);              
       }
    }

      public void riempiComboBoxCertificazione(String prodotto) throws JSONException{ 
          String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
          items.clear();
          // The null entry goes in first on every call, so the combo always offers an empty
          // choice, even after an error.
          items.add(null);       
          if(!res.contains("#ERR:")){
              // A reply of "[]" or containing "[|null|]" leaves only the null entry.
              if(!res.contains("[|null|]") && !res.contains("[]")){
                String[] row = res.replace("[", "").replace("]", "").split(",");
                for(int i = 0; i < row.length; i++){  //SanaR#@descrErrR#@flag_bloccoR,
                    // The -1 limit keeps trailing empty parts, so "P1#@D1#@" still has three
                    // parts; elements with another count are skipped.
                    String[] rowinrow  = row[i].split("\\#@", -1);
                    if(rowinrow.length == 3)
                        items.add(new CertificazioneComboBox(rowinrow[0].trim(),rowinrow[1].trim(),rowinrow[2].trim()));
                }
              }
          } else { 
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
          }
          cmb_idoneita1.setItems(items); 
      } 

    //azzera i campi SIAN e la lista delle fascette
    public void clearCampi(){                 
                // Setting the text to "0" makes insert_update skip the SIAN update for a new
                // operation.
                check_idSian.setVisible(false);
                label_Sian.setVisible(false);
                check_idSian.setText("0");
                check_idSian.setSelected(false);
                lista_fascette.clear();
    }

 /**
  * Runs on the save worker. It reads the form, totals both tables, and collects every blocking
  * problem; any problem becomes an "#ERR:" label and ends the save. It then creates the MX
  * documents when they are to be written, removing those already created if a later one fails, and
  * finally calls insert_update. It never throws its checked errors: they end up in wd.labelWord.
  */
 public void salva() throws FileNotFoundException{
    
    try{
  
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
    String titoloalcoleff2 = "";
    String titoloalcoleff1 = "";
   
 
    
    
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
    double qtaL1 = 0, qtaKg1 = 0;
    double qtaL2 = 0, qtaKg2 = 0;
    double qtaL3 = 0, qtaKg3 = 0;
    double qtaL4 = 0, qtaKg4 = 0;
    double qtaL5 = 0, qtaKg5 = 0;
    
    
     String tenore_zucchero1 = "";
    String tenore_zucchero3 = "";
    String tenore_zucchero5 = "";
    String esonero_deroga = "";
    String num_doc_giust = "";
    String data_doc_giust = "";
     
 

  
     // Titles ending in 1 go with the unload movement and those ending in 2 with the load
     // movements in insert_update.
     titoloalcolpot1 = editText_titoloalcolpot1.getText();
     titoloalcoleff1 = editText_titoloalcoleff1.getText();
    titoloalcoltot1 = editText_titoloalcoltot1.getText();
    
    titoloalcolpot2 = editText_titoloalcolpot2.getText();
     titoloalcoltot2 = editText_titoloalcoltot2.getText();
    titoloalcoleff2 = editText_titoloalcoleff2.getText();
   
   
   

       //Controllo campi immessi correttamente
           prodotto1 = editText_prodotto1.getText().trim();
     
            note_ = note.getText().trim();
         String cali = editText_qtalitricali_imb.getText();
          // An empty difference is saved as "0.0".
          if(cali.equals("") || cali.equals("0.0")) cali = "0.0";
          
          
    LocalDate  fty = dtp_dataoper.getValue();
    if(fty != null){
     
       // LocalDate.toString gives yyyy-MM-dd, the form passed to createDocMX and insert_update;
       // with no date picked it stays empty.
       data_operazione = fty.toString();
      
       
    }
    
      perc_igp1 = editText_percigp1.getText().trim();
     
            
    
   // Totals of the unload side; the packaged totals follow in qtaL3 and qtaKg3.
   for(int i = 0;i<lista_1.size();i++){
    qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
    qtaL1  = qtaL1  + lista_1.get(i).getColumn_qtaL(); 
    }
   
   
   for(int i = 0;i<lista_2.size();i++){
   qtaKg3 = qtaKg3 + lista_2.get(i).getColumn_qtaKg();
    qtaL3  = qtaL3  + lista_2.get(i).getColumn_qtaL(); 
    }
   
   
       // Room for 30 messages; more would throw ArrayIndexOutOfBoundsException, which the catch in
       // lancio's task turns into an #ERR label.
       String[] campi_vuoti = new String[30];
       int count = 0;
       
       
     ////////////////////  MATERIE PRIME ////////////////
       //SE IL PRODOTTO E' VUOTO
       String num_prot = "";
       String ente_cert = "";
       String data_ido = "";
       String stato_fisico = "";
       if(prodotto1.equals("")){
           campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
           count++;
       } 
       else{
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);  
         JSONArray arr=  FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
         String atto_cert = "";
         String classificazione = "";
         String codice_zona_viticola = "";
         String pratica_enologica  = "";
         // The last record's values are kept when the lookup returns several.
         for(int j = 0;j<arr.length();j++){
        JSONObject obj= arr.getJSONObject(j);
         atto_cert = obj.getString("sian_atto_certificato");
          classificazione = obj.getString("sian_classificazione");
           codice_zona_viticola = obj.getString("sian_cod_zona_viticola");
           pratica_enologica = obj.getString("sian_pratiche_eno");
           stato_fisico = obj.getString("sian_cod_stato_fisico");
         }
         // When the product's sian_atto_certificato is "2", a certification must be picked in the
         // combo; the null entry counts as none.
         if(atto_cert.equals("2")){
         
          Object o = cmb_idoneita1.getSelectionModel().getSelectedItem();
          CertificazioneComboBox val = (CertificazioneComboBox)o;
          if(val != null){
                 num_prot = val.getCodice();
                 ente_cert = val.getEntecert();
                 data_ido = val.getDescrizione();
             }
           if( num_prot.equals("")){
              campi_vuoti[count] = "(Idoneità) Campo bloccante";
              count++;
          } 
         }
         
         if(classificazione.equals("")){
           campi_vuoti[count] = "(Prodotto sfuso) Classificazione Campo bloccante";
           count++;
         }
        
           if(stato_fisico.equals("")){
           campi_vuoti[count] = "(Prodotto sfuso) Stato Fisico Campo bloccante";
           count++;
         }
         
         
       
       }
     
 
     
      ////////////////////////////PRODOTTI DI CARICO
       
       for(int i = 0;i<lista_2.size();i++){
    
           // Every packaged row needs a lot, whatever else it has.
           if(lista_2.get(i).getColumn_lotto().equals("")){
                 campi_vuoti[count] = "(Prodotto/Lotto) Campo bloccante";
                 count++;
           }
           String stato_fisi = "";
           String prodotto = lista_2.get(i).getColumn_codice();
           String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
           // A failing lookup aborts with the raw reply as the label, before the other checks run.
           if(sian.contains("#ERR")){
             wd.labelWord = sian;
             return;  
           }
           
             JSONArray array=  FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
             for(int j = 0;j<array.length();j++){
             JSONObject obj= array.getJSONObject(j);
            
                if(obj.getString("sian_classificazione").equals("")){
                 campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                 count++;
                  }
                 
                 stato_fisi =  obj.getString("sian_cod_stato_fisico");
                 if(stato_fisi.equals("")){
                     campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                    count++;
                  }
                 
                  // A nominal volume of 0 blocks the save, since the packaged liters come from
                  // packages times that volume.
                  if(obj.getDouble("sian_volume_nominale") == 0){
                 campi_vuoti[count] = "(Prodotto carico) Volume Nominale Campo bloccante";
                 count++;
                  }
                 
                    
                 
               
             }
                
        }
       
       
       
      
      
        // The parameters are read with toString, so a missing key throws NullPointerException,
        // which lancio's task turns into an #ERR label.
        HashMap lis = FXMLDocumentController.util.getParameters();
        String collegamento_mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString();
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
        
        String resulT = "";
        String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
         String note = this.note.getText().trim();
        // Line breaks are removed and semicolons become commas in the note before it is stored.
        note =  note.replace("\n", "");
         note =  note.replace(";", ",");
      
       
      
       
      
      
       // E.g. 950 bulk liters against 1000 packaged liters blocks the save; equal totals pass.
       if(qtaL1 < qtaL3) {
           campi_vuoti[count] = "(Qta totale) La qta di scarico deve essere maggiore o uguale alla qta di carico ";
           count++;
       }
      
          
     
      // Messages fill the array from slot 0 onward, so slot 0 being set means at least one problem
      // was found.
      if(campi_vuoti[0] != null ){
              String s = "#ERR:";
              StringBuilder builder1 = new StringBuilder();
              for(String s1 : campi_vuoti) {
                  if(s1 != null)
                  builder1.append(s1 + "\r\n");
               }
             // All messages are joined with CRLF after the "#ERR:" prefix, which the end
             // notification shows as one alert.
             wd.labelWord = s+builder1.toString();
              return;
              
      }
     
     
      
      
        /////////////////CREARE DOCUMENTO MEXAL/////////////////////////
           String ret = "";
           resulT = "";
           docsMX = new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            
             boolean scriviMexal = false;
          
          
            // With the parameter off, documents are written. With it on, they are written when the
            // user accepted the overwrite or when this is a new operation; otherwise the documents
            // already linked to idRowSelected are reused and none are written.
            if(RICHIESTA_DOCMEXAL_MODIFICA){
              if(flg_richiestamodificamexaldoc){
                 scriviMexal = true;
              }
               else if(flag_modifica){
                  docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
               }
              else scriviMexal = true;
             }
              else scriviMexal = true;
           
           
           
           
      
        // Documents are written only when MEXAL_PRODUZIONE parses as false; otherwise docsMX holds
        // no new entries.
        if(scriviMexal && Boolean.parseBoolean(collegamento_mexal_produzione) == false){
            
            String s = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            //Per lo scarico converto i litri in chili tramite la massa volumica
            double massa_volumica = 0;
            if(!s.contains("#ERR")){
              JSONArray ar  = FXMLDocumentController.jsonUtil.strJsonToJSONArray(s);
                for(int o = 0;o<ar.length();o++){
               JSONObject  obj =ar.getJSONObject(o);
               massa_volumica = obj.getDouble("sian_massa_volumica");
   
              }
            }
            
          //SCARICO  
          prodotto.clear();
          qta.clear();
          iva_prodotto.clear();
          lotto.clear();
          lotto_qta.clear();
         
        // The reply must be an integer unless it contains "#ERR:"; any other text makes parseInt
        // throw.
        resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
         if(resulT.contains("#ERR:")){
              wd.labelWord = resulT.trim();
              return;
          }
       
      int collegato = Integer.parseInt(resulT);
  
      // Only a positive count puts the bulk product on the unload document.
      if(collegato > 0){
          prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)  );
          // For a liter unit the liters go as they are; otherwise liters times any positive
          // density, e.g. 1000 liters at 1.2 give 1200.
          if(um.toLowerCase().equals("l")) qta.add(qtaL1);
         else{ //Quantitá in chili
          String h ="";
          if(massa_volumica > 0){
            qta.add(qtaL1*massa_volumica);
          }
          else qta.add(qtaL1);
         }
          lotto.add("");
          lotto_qta.add(0.0);
          iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
      }
           
           
         
           
           
            
            
            // One unload document "SCA" under SIGLA_WBS_MEXAL_SC, numbered by getNumeroDocumentoMX
            // for this operation; a success is kept in docsMX and the label cleared so the checks
            // below see no error.
            if(prodotto.size()> 0){
            
                  String sigla = SIGLA_WBS_MEXAL_SC;
                  String tipo_mov = "SCA";
                  String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                  wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "IMBO", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                  if(!wd.labelWord.contains("#ERR")){
                   docsMX.add(wd.labelWord);
                   wd.labelWord = "";
                    }
                  else{
                   // On failure the documents created so far are deleted; the create error stays
                   // in the label unless the deletion reports its own error.
                   String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
                   if(tr.contains("#ERR")) wd.labelWord = tr;
                   return;
                  }
                  
                
            }
            
            
            
          //CARICO
            prodotto.clear();
            qta.clear();
            lotto.clear();
            iva_prodotto.clear();
            lotto_qta.clear();
          // One line per packaged row with an MX code, using the number of packages as quantity
          // and the row's lot with the same quantity.
          for(int i = 0;i<lista_2.size();i++){
            
              if(!lista_2.get(i).getColumn_codice_mx().equals("")){
              prodotto.add(lista_2.get(i).getColumn_codice_mx());
              String f = lista_2.get(i).getColumn_nconfezioni()+"";
              qta.add(Double.parseDouble(f));
              iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_2.get(i).getColumn_codice_mx()));
              lotto.add(lista_2.get(i).getColumn_lotto());
              lotto_qta.add(Double.parseDouble(f));
             }
          }
            
              
    
            
            
            
            
            if(prodotto.size()> 0){
              
                  String sigla = SIGLA_WBS_MEXAL_CR;
                  String tipo_mov = "CAR";
                  String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                  wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "IMBO", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti,false,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
                   if(!wd.labelWord.contains("#ERR")){
                   docsMX.add(wd.labelWord);
                   wd.labelWord = "";
                    }
             }
            
            // An empty label here means every document created so far succeeded; anything else
            // removes all of them and stops the save before the database is written.
            if(!wd.labelWord.equals("")){
              String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
               if(tr.contains("#ERR")) wd.labelWord = tr;
                    return;
            }
      
           
           //DBP: scarico dei componenti degli articoli caricati
             prodotto.clear();
            qta.clear();
            iva_prodotto.clear();
            lotto.clear();
            lotto_qta.clear();
             
            
           // The "DBP" document unloads those packaged articles for which getIfComponenteMX is
           // true, with no lot.
           for(int i = 0;i<lista_2.size();i++){
            
            if(!lista_2.get(i).getColumn_codice_mx().equals("") && FXMLDocumentController.util.getIfComponenteMX(lista_2.get(i).getColumn_codice_mx())){
               
                   prodotto.add(lista_2.get(i).getColumn_codice_mx());
                   qta.add(Double.parseDouble(String.valueOf(lista_2.get(i).getColumn_nconfezioni())));
                   lotto.add("");
                   lotto_qta.add(0.0);
                   iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(lista_2.get(i).getColumn_codice_mx()));
            
                }
           }
           if(prodotto.size()> 0){
              String sigla = SIGLA_WBS_MEXAL_SC;
              String tipo_mov = "DBP";
              String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
              wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "IMBO-DBP", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti,true,"",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
               if(!wd.labelWord.contains("#ERR")){
                   docsMX.add(wd.labelWord);
                   wd.labelWord = "";
                    }
            }
           if(!wd.labelWord.equals("")){
             String tr = FXMLDocumentController.util.deleteDocMX(docsMX);
               if(tr.contains("#ERR")) wd.labelWord = tr;
                   return;
            }
       
      
        
        }

        
      
           
        // Only the vessel totals are passed; insert_update reads the packaged rows from lista_2
        // itself, and capacitaS is "0".
        insert_update(data_operazione, prodotto1, "0",stato_fisico,num_prot, ente_cert, data_ido, note, qtaL1, qtaKg1, qtaL1, qtaKg2, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, titoloalcoltot2, titoloalcolpot2, titoloalcoleff2,perc_igp1,cali);

         
    } catch (JSONException | IOException | URISyntaxException | ParseException ex) {
         // On these errors only the message is kept, prefixed with "#ERR:".
         wd.labelWord = "#ERR:" + ex.getMessage();
        
    } 
     
  
 }

    private void insert_update(String data_oper,String tipovino_sfuso,String capacitaS,String stato_fisico,String num_prot,String ente_cert,String data_ido,String note,double qtaL1,double qtaKg1,double qtaL2,double qtaKg2,String titoloalcoltotS,String titoloalcolpotS,String titoloalcoleffS,String titoloalcoltotC,String titoloalcolpotC,String titoloalcoleffC,String perc_igp,String cali) throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        String str="",data_select="",num_protC="",ente_certC="",data_idoC="";
        String [][]tipo_ins=null,valore=null;
        String [] res=new String[1];

        HashMap<Integer,String[]>ipos=new HashMap<>();
        HashMap<Integer,String[]>alores=new HashMap<>();  //collezione dei valori di ogni istruzione da passare al server Socket
        int iterator=0;

        //#########################################################################################################
        //##  ELIMINAZIONE
        if(flag_modifica) {
           strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
           tipoSQL.add("delete");
           lastID.add(false);
           lenghtBidimensionalArray.add(0);
           // Statements with no parameters get a one-element array holding "" so that the keys of
           // ipos and alores stay in step with the statement lists.
           res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

           // movimenti_fascette
           strSQL.add("DELETE FROM movimenti_fascette WHERE id_oper="+idRowSelected);
           tipoSQL.add("delete");
           lenghtBidimensionalArray.add(0);
           lastID.add(false);
           res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;
        }

        //#########################################################################################################
        //##   C_OPERAZIONI
        FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"IM",data_oper,cali,"","0","0","0","0","","","","","","","","","","","","","","","","0",FXMLDocumentController.GLOBAL_CODCOMM,"",note,"1","","","","0","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

        // Must directly follow the operation insert, so that LAST_INSERT_ID is that operation's
        // id.
        lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

        //#########################################################################################################
        //##   C_MOVIMENTI
        String cod_prod_mx= FXMLDocumentController.ricerca.getMXProdottoFromProdotto(tipovino_sfuso);
        // The unload movement has kind "S" and state "B", with negated quantities, e.g. 950 liters
        // are stored as "-950.0".
        FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",tipovino_sfuso,num_prot,ente_cert,data_ido,capacitaS,(-1)*qtaKg1+"",(-1)*qtaL1+"",stato_fisico,FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",perc_igp,titoloalcoltotS,titoloalcolpotS,titoloalcoleffS,"","","","","","");
        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

        // @id_mov now points at the unload movement, which the vessel movements below reference;
        // the load loop later changes it.
        lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

        //#########################################################################################################
        //##   MOVIMENTI FASCETTE
        for(int i=0;i<lista_fascette.size();i++){
            String sigla=lista_fascette.get(i).getColumn_sigla() ;
            String codice=lista_fascette.get(i).getColumn_prodotto() ;
            String data_opere=lista_fascette.get(i).getColumn_data() ;
            String num_prote=lista_fascette.get(i).getColumn_numprot() ;
            String ente_certe=lista_fascette.get(i).getColumn_entecert() ;
            String data_idoe=lista_fascette.get(i).getColumn_dataido() ;
            String lotto=lista_fascette.get(i).getColumn_lotto() ;
            String id_oper="@id_oper" ;
            String serie=lista_fascette.get(i).getColumn_serie() ;
            String da_numero=lista_fascette.get(i).getColumn_da() ;
            String a_numero=lista_fascette.get(i).getColumn_a() ;
            FXMLDocumentController.sqlUtil.insert_movimenti_fascette(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,codice,sigla,data_opere,num_prote,ente_certe,data_idoe,lotto,id_oper,serie,da_numero,a_numero,FXMLDocumentController.GLOBAL_UTENTE);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
        }

        //#########################################################################################################
        //##   GEN_VASI_VINARI_MOVIMENTI (SCARICO)
        for(int i=0;i<lista_1.size();i++){
            // Rows with no quantity, and the vessel-less row that modifica adds with an empty
            // code, create no vessel movement.
            if(lista_1.get(i).getColumn_qtaL()>0 && !lista_1.get(i).getColumn_codiceVasca().equals("")){
                int flg_invio=0;
                // The send flag of the row is stored as 1 or 0.
                if ((lista_1.get(i).getColumn_invio())) { flg_invio=1;}
                FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",lista_1.get(i).getColumn_id()+"","0",
                        "IM",tipovino_sfuso,(-1)*lista_1.get(i).getColumn_qtaL()+"",FXMLDocumentController.GLOBAL_ICQRF,FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
            }
        }

        //#########################################################################################################
        //##   C_MOVIMENTI (CARICO)
        for(int i=0;i < lista_2.size();i++) {
            // State and nominal volume are looked up again for each packaged product at save time.
            String stato_fisicoC= FXMLDocumentController.ricerca.getStatofisico(lista_2.get(i).getColumn_codice());
            String capacita= FXMLDocumentController.ricerca.getVolumeNominale(lista_2.get(i).getColumn_codice());

            // A product in physical state "2" gets no certification; any other state inherits the
            // unload side's certification.
            if(stato_fisicoC.equals("2")) {num_protC="";ente_certC="";data_idoC="";}
            else                          {num_protC=num_prot;ente_certC=ente_cert;data_idoC=data_ido;}

            FXMLDocumentController.util.writeLog("Passa PRIMA INSERT MOV IMBO DATA IDO :"+data_idoC);
            // Load movements have kind "C" and state "F", with the row's nominal volume,
            // kilograms, liters and package count.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",lista_2.get(i).getColumn_codice(),num_protC,ente_certC,data_idoC,lista_2.get(i).getColumn_volumenominale()+"",lista_2.get(i).getColumn_qtaKg()+"",lista_2.get(i).getColumn_qtaL()+"",stato_fisicoC,FXMLDocumentController.GLOBAL_ICQRF,"F",lista_2.get(i).getColumn_nconfezioni()+"",FXMLDocumentController.GLOBAL_CODCOMM,lista_2.get(i).getColumn_codice_mx(),"","",titoloalcoltotC,titoloalcolpotC,titoloalcoleffC,"","","","","","");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

            // Resets @id_mov to the movement just inserted, so its lot and label rows attach to
            // it.
            lastID.add(false);tipoSQL.add("insert");strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;

            //##   C_MOVIMENTI_LOTTI
            FXMLDocumentController.sqlUtil.insert_c_movimenti_lotti("@id_mov",FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,lista_2.get(i).getColumn_lotto().replace("'","\\'")+"",lista_2.get(i).getColumn_nconfezioni()+"",FXMLDocumentController.GLOBAL_ICQRF,lista_2.get(i).getColumn_codice_mx(),FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;

            //#####################################################################################################################
            // c_movimenti_etic
            if(!lista_2.get(i).getColumn_serie().equals("")) {
                String tot=lista_2.get(i).getColumn_totale();if(tot.equals("")){tot="0";}
                String da=lista_2.get(i).getColumn_da();if(da.equals("")){da="0";}
                String a=lista_2.get(i).getColumn_a();if(a.equals("")){a="0";}
                FXMLDocumentController.util.writeLog(data_oper+" ETICHETTA "+lista_2.get(i).getColumn_serie()+" "+lista_2.get(i).getColumn_codice()+" "+lista_2.get(i).getColumn_lotto());
                FXMLDocumentController.sqlUtil.insert_c_movimenti_etic( FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "0", "@id_mov", lista_2.get(i).getColumn_codice(), lista_2.get(i).getColumn_lotto(), data_oper, lista_2.get(i).getColumn_serie(), tot, da, a, FXMLDocumentController.GLOBAL_ICQRF, capacita, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
            }
        }

        //#####################################################################################################################
        // UPDATE OPERAZIONE (INVIO SIAN)
        if(Integer.parseInt(check_idSian.getText().trim())>0){
            boolean er=check_idSian.isSelected();

            String hj="UPDATE c_operazioni SET invio_sian_id=";
            if(er) hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
            else if(!er && !controlIfChangeDate) hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
            else if(!er && controlIfChangeDate) hj+="0,invio_sian_data='0000-00-00' ";
            hj+="WHERE id=@id_oper";
            lastID.add(false);tipoSQL.add("update");strSQL.add(hj);lenghtBidimensionalArray.add(0);res=new String[1];res[0]="";ipos.put(iterator,res);alores.put(iterator,res);iterator++;
        }

        //#####################################################################################################################
        //    DOCUMENTI MOVIMENTI MAGAZZINO
        for(int i=0;i<docsMX.size();i++){
            // Each descriptor is split on "|"; numeric parts are read as doubles and floored, e.g.
            // "25.0" gives 25.
            String[]a=docsMX.get(i).trim().split("\\|");
            String sigla=a[0];
            int serie=(int)Math.floor(Double.parseDouble(a[1]));
            int numero=(int)Math.floor(Double.parseDouble(a[2]));
            int causale=(int)Math.floor(Double.parseDouble(a[5]));
            int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
            // Part 3 must start with a yyyy-MM-dd date; its year, month and day are cut out and
            // joined again.
            String anno=a[3].substring(0,4);
            String mese=a[3].substring(5,7);
            String gg=a[3].substring(8,10);
            String data=anno+"-"+mese+"-"+gg;
            String tipo_mov=a[4];

            FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",sigla,serie+"",numero+"",causale+"",magazzino+"",data,tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            ipos.put(iterator,FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));alores.put(iterator,FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));iterator++;
        }

        //#########################################################################################################
        // PREPARA JSON PER SERVER
        tipo_ins=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
        valore=FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);

        FXMLDocumentController.util.writeLog("Passa PRIMA JSON IMBO");
        // "ON" marks this as the batched form with parameter arrays, unlike the "OFF" plain
        // selects elsewhere.
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
        FXMLDocumentController.util.writeLog("Passa DOPO JSON IMBO");

        // PASSA PACCHETTO JSON AL SERVER
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        FXMLDocumentController.util.writeLog("Passa DOPO CHIAMATA SERVER IMBO");

        // The raw reply is left for lancio's end notification to judge.
        wd.labelWord=data_select;
    }

    /**
     * Clears the form fields, both row lists and the totals, sets the date back to today, and
     * drops editing mode by clearing flag_modifica and idRowSelected. Band movements and the SIAN
     * controls are left to clearCampi, so callers run both.
     */
    public void resetta()
    {
        this.note.setText("");
        this.editText_prodotto1.setText("");
        this.editText_prodottodescr1.setText("");
        this.editText_percigp1.setText("");
        this.flag_modifica = false;
        dtp_dataoper.setValue(LocalDate.now());
        this.idRowSelected = 0;
        this.lista_1.clear();
        this.lista_2.clear();
        this.editText_titoloalcoleff2.setText("");
        this.editText_titoloalcoleff1.setText("");
        this.editText_titoloalcolpot2.setText("");
        this.editText_titoloalcolpot1.setText("");
        this.editText_titoloalcoltot2.setText("");
        this.editText_titoloalcoltot1.setText("");
        // The selection is cleared before the items, then the items are replaced by a single null
        // entry so the combo still has an empty choice.
        this.cmb_idoneita1.getSelectionModel().clearSelection();
        this.cmb_idoneita1.getSelectionModel().selectFirst();
        this.cmb_idoneita1.getItems().clear();
        this.cmb_idoneita1.getItems().add(null);
        this.editText_qtalitricali_imb.setText("");
        this.editText_qtalitritotimbottigliati_imb.setText("");
        this.editText_qtalitritotsfusi_imb.setText("");
   
    }

   // Shows the SIAN id of the operation and whether it has already been sent
   private void setIdSIAN(int idRowSelected) throws JSONException 
   {
             List<String> tipoSQL = new ArrayList();
             List<String> strSQL = new ArrayList();
             List<String[]> params = new ArrayList();
             List<Boolean> lastID = new ArrayList();
             String str = "";
             String data_select="";
             String[][] tipo_ins = null,valore = null; 
             String ente_cert_vecchio = "",ente_cert = "";
             lastID.add(false);
             String data_ido_vecchio = "";
             
             int id_sian=0;
             String data_sian ="";
             lastID.add(false);
             tipoSQL.add("select");
             // A zero date comes back as null through the IF, so the checks below treat it like a
             // missing date.
             strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
             str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][])null, (String[][])null, lastID, null);
             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,  FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
             if (!data_select.contains("#ERR:"))
             {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i<arrayJson.length(); i++) 
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    id_sian = rec.getInt("invio_sian_id");
                    data_sian = rec.getString("invio_sian_data");
                }
                // E.g. an id of 57 with a real date shows label and box, writes "57" in the box
                // and ticks it; an empty, zero or "null" date leaves it unticked.
                if (id_sian>0)
                {
                    label_Sian.setVisible(true);
                    check_idSian.setVisible(true);
                    check_idSian.setText(id_sian+"");
                    if (!data_sian.equals(""))
                    {
                        if (!data_sian.equals("0000-00-00"))
                        {
                            if (data_sian.equals("null")) check_idSian.setSelected(false);
                            else check_idSian.setSelected(true);
                        }
                        else check_idSian.setSelected(false);
                    }
                    else  check_idSian.setSelected(false);
                    
                }
                else
                {
                    // Without an id the controls are hidden and the text set to "0", which
                    // insert_update reads as nothing to update.
                    check_idSian.setSelected(false);
                    check_idSian.setText("0");
                    label_Sian.setVisible(false);
                    check_idSian.setVisible(false);
                }
             }
             else
             {
                wd.labelWord = "#ERR:"+data_select;
                
             }
   }

    /**
     * Loads operation rowID into the form: its band movements, its unload movement with the
     * vessels or the stock it came from, and its load movements with their lots and labels. It
     * runs on the FX thread and queues field updates with Platform.runLater, so they apply after
     * it returns; flag_modifica is set in the last of those. Errors go to wd.labelWord.
     */
    public void modifica(int rowID) throws JSONException {
        try {

            HashMap lis = FXMLDocumentController.util.getParameters();

            // The values are not used; toString on a missing key throws, which the final catch
            // turns into an #ERR label.
            lis.get("MEXAL_COLLEGAMENTO").toString();
            lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            lis.get("MEXAL_PRODUZIONE").toString();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            idRowSelected = rowID;
            int id_mov = 0;

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();

            String str = "";
            String data_select = "";
            String tipo_ins[][] = null;
            String valore[][] = null;
            String ente_cert_vecchio = "";

            double qtalitrisfusi = 0.00;
            double qtalitriimb = 0.00;
            String ente_cert = "";
      
            lista_fascette.clear();
            // The band list is replaced by what is stored for this operation, so a later save
            // writes the same band movements again.
            lista_fascette.addAll(FXMLDocumentController.ricerca.getMovimentiFascette(String.valueOf(rowID)));

            tipoSQL = new ArrayList<>();
            strSQL = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            lastID = new ArrayList<>();

            lastID.add(false);
            tipoSQL.add("select");
            // The WHERE conditions on z make the joined product rows required, so movements whose
            // product has no matching record for this company are not returned.
            strSQL.add("SELECT gg.unita_di_misura,h.descrizione AS descr_cod_esonero_deroga,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_cat_prodotto,z.sian_atto_certificato,\n"
                    + "b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,\n"
                    + "z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,\n"
                    + "a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,\n"
                    + "b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume \n"
                    + "FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n"
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n"
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n"
                    + "LEFT JOIN sian_t_categoria AS gg ON z.sian_cat_prodotto=gg.codice\n"
                    + "LEFT JOIN sian_t_causale_obbligo_deroga AS h ON a.cod_esonero_deroga=h.codice WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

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
                String titolo_alcol_eff = "";
                String data_ido = "";
                String notes = "";

                String prodottoMexal = "";
                double qta_mov = 0.00;
                double litri = 0.00;

                String prodottoS = "";
                String esonero_deroga = "";
                String tenore_zucchero = "";
                String descr_tenore_zucchero = "";
                String prodottodescr = "";
                String data_documento_giust = "";
                String num_doc_giust = "";
                String cod_prod_mx = "";
                String atto_cert = "";
                String data_oper = "";
                String descr_esonero = "";
                double massa = 0.00;

                int ls = 0;
                // One record per movement; the fields kept in locals belong to the record being
                // handled, so an unload and a load movement are read in turn.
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
                        // Missing values come back as the text "null", which is blanked.
                        data_ido = rec.getString("data_ido").replace("null", "");
                        data_oper = rec.getString("data_oper").replace("null", "");
                        percigp = rec.getString("perc_igp");
                        prodotto = rec.getString("cod_tipo_vino");
                        prodottodescr = rec.getString("descrizione");
                        massa = rec.getDouble("sian_massa_volumica");
                        tenore_zucchero = rec.getString("tenore_zucchero");
                        descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        descr_esonero = rec.getString("descr_cod_esonero_deroga");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                        notes = rec.getString("note").replace("null", "");

                        if (!data_oper.trim().equals("")) {
                            // The stored date must be ISO yyyy-MM-dd for LocalDate.parse.
                            dtp_dataoper.setValue(LocalDate.parse(data_oper));
                        }

                        rec.get("sian_cat_prodotto").toString();

                        String um = rec.get("unita_di_misura").toString();

                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {// scarico dello sfuso

                            // Filled before the runnable below is queued, so the saved
                            // certification can be selected among the items.
                            riempiComboBoxCertificazione(prodotto);
                            Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        String num_prots = rec.getString("num_prot_ido");
                                        String ente_certs = rec.getString("ente_cert");
                                        String data_idos = rec.getString("data_ido").replace("null", "");
                                        String percigps = rec.getString("perc_igp");
                                        String prodottos = rec.getString("cod_tipo_vino");
                                        String descriziones = rec.getString("descrizione");
                                        String titolo_alcol_pots = rec.getString("titolo_alcol_pot");
                                        String titolo_alcol_tots = rec.getString("titolo_alcol_tot");
                                        String titolo_alcol_effs = rec.getString("titolo_alcol_eff");
                                        
                                        
                                        editText_percigp1.setText(percigps);
                                        editText_prodotto1.setText(prodottos);
                                        editText_prodottodescr1.setText(descriziones);
                                        editText_titoloalcoleff1.setText(titolo_alcol_effs);
                                        editText_titoloalcolpot1.setText(titolo_alcol_pots);
                                        editText_titoloalcoltot1.setText(titolo_alcol_tots);

                                        if (!num_prots.equals("")) {
                                            // The item is rebuilt from the stored values in the
                                            // order codice, descrizione, entecert, which is the
                                            // order riempiComboBoxCertificazione uses.
                                            CertificazioneComboBox r = new CertificazioneComboBox(num_prots, data_idos, ente_certs);
                                            cmb_idoneita1.getSelectionModel().select(r);
                                        } else {
                                            cmb_idoneita1.getSelectionModel().selectFirst();
                                        }
                                    } catch (JSONException ex) {
                                        Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
                                    }

                                }
                            });

                            tipoSQL = new ArrayList<>();
                            strSQL = new ArrayList<>();
                            lastID = new ArrayList<>();

                            lastID.add(false);

                            // Vessels fed by the unload movement id_mov, with the send flag
                            // defaulting to 0.
                            strSQL.add("SELECT IFNULL(b.flg_invio_sian,0) AS flg_invio_sian,b.id,b.codice_vaso,b.tipo_vaso,b.descr_vaso,b.capacita,b.qta_mov FROM (SELECT b.flg_invio_sian,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.qta_mov FROM gen_vasi_vinari_ana AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso WHERE b.id_mov=" + id_mov + " GROUP BY a.codice_vaso,a.azienda,a.sotto_az,a.icqrf,a.cod_committente) AS b");
                            tipoSQL.add("select");

                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            if (!data_select.contains("#ERR:")) {
                                double qta = 0.00;
                                JSONArray arrayo = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                                if (arrayo.length() > 0) {

                                    for (int k1 = 0; k1 < arrayo.length(); k1++) {
                                        try {
                                            JSONObject recr = arrayo.getJSONObject(k1);
                                            // Stored vessel quantities are negative, e.g. -300
                                            // becomes 300, and add up to the bulk total.
                                            qta = recr.getDouble("qta_mov") * -1;

                                            qtalitrisfusi = qta + qtalitrisfusi;

                                            int id = recr.getInt("id");
                                            JSONArray array = null;
                                            if (GESTIONE_VASCHE) {
                                                // With vessel management on, group vessels
                                                // (flg_gruppo '1') are limited to this product and
                                                // certification, while other vessels match by id
                                                // alone.
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE (cod_tipo_vino='" + sqlLiteral(prodotto) + "' AND num_prot_ido='" + sqlLiteral(num_prot) + "' AND ente_cert='" + sqlLiteral(ente_cert) + "' AND data_ido='" + sqlLiteral(data_ido) + "' AND id=" + id + " AND flg_gruppo='1') OR (id=" + id + " AND flg_gruppo='0')  GROUP BY id ", false);
                                            } else {
                                                array = FXMLDocumentController.ricerca.giacenzaVasi("", " WHERE id=" + id + " GROUP BY id ", false);
                                            }
                                            double capacita = recr.getDouble("capacita");
                                            double giacenza = 0.00;
                                            double residuo = 0.00;

                                            // Stock and residue come from the last record
                                            // returned, rounded to three decimals.
                                            for (int j = 0; j < array.length(); j++) {
                                                JSONObject recd = array.getJSONObject(j);

                                                giacenza = FXMLDocumentController.util.MyMathRound(recd.getDouble("giacenza"), 3);
                                                residuo = FXMLDocumentController.util.MyMathRound(recd.getDouble("residuo"), 3);

                                            }

                                            boolean relbool = false;
                                            if (recr.getInt("flg_invio_sian") == 1) {
                                                relbool = true;
                                            }

                                            double kg = 0.00;
                                            // E.g. 300 liters at density 0.99 give 297.0 kg; a
                                            // density of 0 or of 99 or more leaves kg equal to
                                            // liters.
                                            if (massa > 0.00 && massa < 99) {
                                                kg = qta * massa;
                                                kg = FXMLDocumentController.util.MyMathRound(kg, 3);
                                         
                                            } else {
                                                kg = qta;
                                            }

                                            double L = qta;
                                            // Rounding up applies only when the product's unit is
                                            // kilograms; this local shadows the field.
                                            if (um.toLowerCase().equals("kg")) {
                                                boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                                if (KG_ROUNDUP) {
                                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                }
                                            }

                                            lista_1.add(new ColumnTablePoolCompleta(id, prodotto, prodottodescr, recr.getString("codice_vaso"), recr.getString("descr_vaso"), giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3), relbool, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", capacita));

                                        } catch (JSONException ex) {
                                            wd.labelWord = "#ERR:" + ex.toString();
                                            return;
                                        }

                                    }
                                    // con vasi presenti la riga della giacenza del vino non si aggiunge
                                    continue;
                                }

                                // No vessels: the product's overall stock is fetched instead,
                                // again keeping the last record.
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0.00;

                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }

                                // The movement id is used here in place of a vessel id, and both
                                // vessel code and description are left empty.
                                // Stored unload quantities are negative and are flipped to positive here.
                                qtalitrisfusi = (litri * -1) + qtalitrisfusi;
                                lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0.00, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(litri * -1, 3), FXMLDocumentController.util.MyMathRound(qta_mov * -1, 3), false, "", "", null, null, cod_prod_mx, "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));

                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {// carico dell'imbottigliato
         // The load-side titles come from the packaged movement, so with several of them the last
         // one read stays in the fields.
         editText_titoloalcoleff2.setText(titolo_alcol_eff);
         editText_titoloalcolpot2.setText(titolo_alcol_pot);
         editText_titoloalcoltot2.setText(titolo_alcol_tot);
                            strSQL = new ArrayList<>();
                            tipoSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            Double capacita = 0.00;
                            Double nconf = 0.00;
                             
                            capacita = rec.getDouble("volume");
                            nconf = rec.getDouble("confez");

                            lastID.add(false);
                            // One result row per lot and label of this load movement, with empty
                            // series and zero counts when there is no label; the product's own id,
                            // code and description come from the joined registry record.
                            strSQL.add("SELECT * FROM (SELECT b.qta AS kg,b.cod_prod_mx AS cod_prod_mx,IFNULL(c.serie,'') AS serie,IFNULL(c.qta_mov,0) AS qta_mov ,IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da,a.cod_lotto,b.cod_tipo_vino,b.num_prot_ido,b.confez,b.volume,b.qta,b.litri,b.azienda,b.sotto_az,b.icqrf,b.cod_committente  FROM c_movimenti_lotti As a LEFT JOIN c_movimenti AS b ON b.id=a.id_mov LEFT JOIN c_movimenti_etic AS c ON b.id=c.id_mov WHERE b.id=" + id_mov + ") AS x LEFT JOIN gen_tipo_vino_ana AS y ON x.cod_tipo_vino=y.codice AND x.azienda=y.azienda AND x.sotto_az=y.sotto_az AND x.icqrf=y.icqrf AND x.cod_committente=y.cod_committente ");
                            tipoSQL.add("select");

                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // A failing query stops loading the operation, leaving the rows read
                            // so far in the lists.
                            if (data_select.contains("#ERR:")) {
                                wd.labelWord = "#ERR:" + data_select;
                                return;
                            }

                            JSONArray arrayJsonf = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                            for (int j = 0; j < arrayJsonf.length(); j++) {
                                JSONObject recd = arrayJsonf.getJSONObject(j);
                                qtalitriimb = recd.getDouble("litri") + qtalitriimb;
                                // The row id is the product's registry id, as in
                                // btnAddProdottoImb, and b.qta comes in as kg.
                                lista_2.add(new ColumnTablePoolImboCarico(recd.getInt("id"), recd.getString("codice"), recd.getString("descrizione"), recd.getInt("confez"), recd.getDouble("volume"), FXMLDocumentController.util.MyMathRound(recd.getDouble("kg"), 3), FXMLDocumentController.util.MyMathRound(recd.getDouble("litri"), 3), recd.getString("cod_lotto"), recd.getString("serie"), recd.getInt("n_etic_mov_da") + "", recd.getInt("n_etic_mov_a") + "", recd.getInt("qta_mov") + "", recd.getString("cod_prod_mx")));
                            }

                        }
                    } catch (JSONException ex) {
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }

                }

                final String ho = notes;
                final String op = FXMLDocumentController.util.MyMathRound(qtalitrisfusi, 3) + "";
                final String jk = FXMLDocumentController.util.MyMathRound(qtalitriimb, 3) + "";

                // E.g. 1000 bulk and 950 packaged liters give a difference of 50.0.
                double qtalitricali = qtalitrisfusi - qtalitriimb;

                final String ty = FXMLDocumentController.util.MyMathRound(qtalitricali, 3) + "";

                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {

                        note.setText(ho);

                        editText_qtalitritotsfusi_imb.setText(op);
                        editText_qtalitritotimbottigliati_imb.setText(jk);
                         editText_qtalitricali_imb.setText(ty);

                        // Editing mode starts only in this last queued runnable, after the totals
                        // are shown.
                        flag_modifica = true;

                    }
                });

            } else {
                wd.labelWord = "#ERR:" + data_select;

            }

        } catch (JSONException | IOException | URISyntaxException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }

    /**
     * Prepares a value for a single-quoted SQL literal: null gives "", backslashes are doubled and
     * single quotes doubled, e.g. a\b'c becomes a\\b''c.
     */
    private static String sqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Campaign period (from 1 August to 31 July) that contains the operation date, or today when
     * no date is picked; from 2017-01-01 when no WBS closing was ever made, as in
     * OperazioneFascetteController.
     */
    private String[] periodoCampagna() {
        LocalDate data = dtp_dataoper.getValue();
        if (data == null) {
            data = LocalDate.now();
        }
        // Months from August onward belong to the campaign starting that year, earlier months to
        // the one starting the year before; e.g. March of year N gives August 1 of N-1 through
        // July 31 of N.
        int anno = data.getMonthValue() >= 8 ? data.getYear() : data.getYear() - 1;
        String dalla = FXMLDocumentController.ricerca.getIfChiusuraNeverWBS(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF) ? "2017-01-01" : anno + "-08-01";
        return new String[]{dalla, (anno + 1) + "-07-31"};
    }

    /**
     * Deletes operation id_delete. First its linked MX documents are deleted one by one, stopping
     * at the first failure before any local row is touched. Then its SIAN id, code and date are
     * read and one batch deletes the operation and its band movements, adding a replacement
     * operation row when the original had a SIAN id.
     */
    public boolean elimina(int id_delete) {
        int id_sian_deri = 0;
        String cod_oper_de = "";

        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson = "";
        String data_oper = "";
        String[] res = new String[1];
        HashMap<Integer, String[]> ipos = new HashMap<Integer, String[]>();
        HashMap<Integer, String[]> alores = new HashMap<Integer, String[]>();
        int iterator = 0;
        try {

            List<String> sqlDelete = new ArrayList<String>();
            List<String> InputData = new ArrayList<String>();

            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            /*
             CANCELLO I MOVIMENTI SU MEXAL
             */
            lastID.add(false);
            strSQL.add("SELECT "
                    + "tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor "
                    + " FROM c_movimenti_mx "
                    + " WHERE id_oper=" + id_delete);

            tipoSQL.add("select");

            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

            if (!data_select.contains("#ERR:")) {

                // "[]" means no linked documents, so the local deletion follows at once.
                if (!data_select.equals("[]")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            int[] mx_num = new int[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            String[] mx_sigla = new String[1];
                            int[] mx_ser = new int[1];
                            int[] mx_mag = new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // The document date loses its hyphens, yyyy-MM-dd becoming yyyyMMdd,
                            // for deleteDocMexal.
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");

                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);

                            // A document that is already missing counts as deleted (the match is
                            // case-insensitive), so it does not block the deletion.
                            if (err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                // DOCUMENTO CANCELLATO CORRETTAMENTE
                            } else {
                                wd.labelWord = "#ERR:" + err;
                                // This stops the deletion before any local row is deleted.
                                return false;
                            }

                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }

                }

                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();

                /*
                 SALVO COD OPERAZIONE COLLEGATA
                 */
                lastID.add(false);
                // The SIAN id, code and date are read before the delete, since the replacement row
                // needs them.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                        FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }

                    /*
                     SALVO ID MOVIMENTO
                     */
                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    int id_mov_ = 0;

                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson2 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        for (int i = 0; i < arrayJson2.length(); i++) {
                            try {
                                JSONObject rec = arrayJson2.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                    } else {
                        wd.labelWord = "#ERR:" + data_select;
                        return false;
                    }

                    /*
                     CANCELLO LA RIGA DEL DOCUMENTO SUI DATI LOCALI
                     */
                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    lenghtBidimensionalArray = new ArrayList<Integer>();

                    strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                    tipoSQL.add("delete");
                    lastID.add(false);
                    lenghtBidimensionalArray.add(0);
                    res[0] = "";
                    ipos.put(iterator, res);
                    alores.put(iterator, res);
                    iterator++;

                    strSQL.add("DELETE FROM movimenti_fascette WHERE id_oper=" + id_delete);
                    tipoSQL.add("delete");
                    lastID.add(false);
                    lenghtBidimensionalArray.add(0);
                    res[0] = "";
                    ipos.put(iterator, res);
                    alores.put(iterator, res);
                    iterator++;

                    // Only an operation with a SIAN id gets a replacement row, carrying the same
                    // code and date, that id and "C".
                    if (id_sian_deri > 0) {

                        FXMLDocumentController.sqlUtil.insert_c_operazioni(
                                FXMLDocumentController.GLOBAL_AZIENDA,
                                FXMLDocumentController.GLOBAL_SOTTOAZZ,
                                FXMLDocumentController.GLOBAL_ICQRF,
                                cod_oper_de,
                                data_oper,
                                "0",
                                "",
                                "0",
                                "0",
                                "0",
                                "0",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "", // was missing: tipo_oper "C" is column 25, as in the sibling callers
                                "C",
                                "",
                                String.valueOf(id_sian_deri),
                                FXMLDocumentController.GLOBAL_CODCOMM,
                                "",
                                "",
                                "1",
                                "",
                                "",
                                "",
                                "0",
                                "",
                                "",
                                "",
                                "");

                        strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                        tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        ipos.put(iterator, FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]));
                        alores.put(iterator, FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]));
                        iterator++;
                    }

                    tipo_ins = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(ipos);
                    valore = FXMLDocumentController.util.HashMapBidimensionalTOArrayBidimensional(alores);
                    // The deletes and the optional replacement insert go in one batched request.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                            FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        return false;
                    } else {
                        // A server error ends up as the label for lancioElimina's end
                        // notification.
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

    @FXML
    private void btnFascette(ActionEvent event) {
        String prodotto = editText_prodotto1.getText().trim();
        try {

            if (!prodotto.equals("")) {

                //prima ricerca il prodotto
                FXMLLoader loader3 = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Parent rootLayout = loader3.load();
                Scene scene3 = new Scene(rootLayout);
                Stage stage3 = new Stage();
                stage3.setMaximized(false);
                stage3.setTitle("Prodotto");
                stage3.setScene(scene3);
                SearchProdottoController_2 controller3 = loader3.getController();
                String filtroProdotti = " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12))  OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                        + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) ) AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)<>1) ";
                controller3.setSearch("", filtroProdotti, "");
                stage3.initModality(Modality.APPLICATION_MODAL);
                stage3.setResizable(false);
                stage3.showAndWait();
                String codice = controller3.getCodice();
                String descr = controller3.getDesString();
                controller3.getStatoFisico();
                controller3.getAttoCert();
                String id = controller3.getID();

                String volume_nom = FXMLDocumentController.ricerca.getSianVolumeNominaleProdotto(codice);
                String codice_mx = controller3.getCodiceMX().replace("null", "");
                if (!codice.equals("")) {
                    //apro altra finestra per ricerca fascette
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraFascetteDisponibili.fxml"));

                    Stage stage = new Stage();

                    stage.setMaximized(false);
                    stage.setTitle("Fascette");
                    stage.setScene(new Scene((Pane) loader.load()));
                    FinestraFascetteDisponibiliController controller = loader.getController();

                    // Computed once on the FX thread, so the query on the worker and the lookups
                    // in the end notification use the same period.
                    final String[] campagna = periodoCampagna();
                    wd = new WorkIndicatorDialog(table_1.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        try {
                            // A failure is shown, but the window still opens, with whatever the
                            // worker passed to it.
                            if (wd.labelWord.contains("#ERR")) {
                                FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");

                            }
                            wd = null;
                            stage.initModality(Modality.APPLICATION_MODAL);
                            stage.setResizable(false);
                            stage.showAndWait();

                            String serie = controller.getSerie();
                            String da_ = "";
                            String a_ = "";
                            String da = controller.getDa();
                            String a = controller.getA();
                            // An empty series means the window was closed without a choice.
                            if (!serie.equals("")) {
                                FXMLLoader loaderr = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraSelezionaFascette.fxml"));

                                Stage stager = new Stage();

                                stager.setMaximized(false);
                                stager.setTitle("Fascette");
                                stager.setScene(new Scene((Pane) loaderr.load()));
                                FinestraSelezionaFascetteController controllerr = loaderr.getController();
                                controllerr.setLabelA(a);
                                controllerr.setLabelDa(da);
                                controllerr.setLabelSerie(serie);
                                stager.initModality(Modality.APPLICATION_MODAL);
                                stager.setResizable(false);
                                stager.showAndWait();
                                a_ = controllerr.getRitorno_a();
                                da_ = controllerr.getRitorno_da();

                                FXMLDocumentController.ricerca.getProdottoMXFromWBS(codice);

                                // An empty end number means no range was picked, so nothing is
                                // added.
                                if (!a_.equals("")) {

                                    String lotto = "";
                                    String qta = "1";
                                    String num_prot = "";
                                    String ente_cert = "";
                                    String data_ido = "";
                                    CertificazioneComboBox box = (CertificazioneComboBox) cmb_idoneita1.getSelectionModel().getSelectedItem();
                                    if (box != null) {
                                        num_prot = box.getCodice();
                                        ente_cert = box.getEntecert();
                                        data_ido = box.getDescrizione();
                                    }

                                    // These lookups and the SQL below share the same campaign
                                    // interval of the operation date.
                                    String totale_iniziale_fascette = FXMLDocumentController.ricerca.getTotaleSerieIniziale(serie, codice, num_prot, ente_cert, data_ido, campagna[0], campagna[1]);
                                    String serie_a = FXMLDocumentController.ricerca.getSerieFascette_A(serie, codice, num_prot, ente_cert, data_ido, campagna[0], campagna[1]);
                                    String serie_da = FXMLDocumentController.ricerca.getSerieFascette_DA(serie, codice, num_prot, ente_cert, data_ido, campagna[0], campagna[1]);

                                    String lottoa = FXMLDocumentController.ricerca.getSerieLotto(serie, codice, num_prot, ente_cert, data_ido, campagna[0], campagna[1], serie_da, serie_a);

                                    // Both ends count, e.g. from 101 to 150 is 50 packages; at
                                    // 0.75 liters each that gives 37.5, which is used for both
                                    // liters and kilograms.
                                    int numconf = Integer.parseInt(a_) - Integer.parseInt(da_) + 1;

                                    BigDecimal bgd = new BigDecimal(volume_nom);
                                    BigDecimal bf = bgd.multiply(new BigDecimal(numconf));
                                    lista_2.add(new ColumnTablePoolImboCarico(Integer.parseInt(id), codice, descr, numconf, new Double(volume_nom),
                                            FXMLDocumentController.util.MyMathRound(bf.doubleValue(), 3), FXMLDocumentController.util.MyMathRound(bf.doubleValue(), 3), lottoa, serie, serie_da, serie_a, totale_iniziale_fascette, codice_mx));

                                    // The date picker must hold a date here; the band movement is
                                    // recorded with code "IM" and quantity "0".
                                    LocalDate dtpw = LocalDate.parse(dtp_dataoper.getValue().toString());
                                    lista_fascette.add(new ColumnTableMovimentiFascette(dtpw.toString(), "IM", codice, num_prot, ente_cert, data_ido, serie, da_, a_, lottoa, "0"));
                                    table_2.refresh();
                                    double qta_imb = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        qta_imb = lista_2.get(i).getColumn_qtaL() + qta_imb;
                                    }
                                    editText_qtalitritotimbottigliati_imb.setText((FXMLDocumentController.util.MyMathRound(qta_imb, 3) + ""));

                                    // Empty totals count as 0 and the difference may go negative
                                    // here.
                                    String val = editText_qtalitritotsfusi_imb.getText();
                                    String val2 = editText_qtalitritotimbottigliati_imb.getText();
                                    if (val.equals("")) {
                                        val = "0";
                                    }
                                    if (val2.equals("")) {
                                        val2 = "0";
                                    }
                                    double qtas = Double.parseDouble(val) - Double.parseDouble(val2);
                                    editText_qtalitricali_imb.setText(FXMLDocumentController.util.MyMathRound(qtas, 3) + "");
                                }
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                    wd.exec("123", inputParam -> {
                        try {
                            //preleva dati da database
                            String str;
                            String data_select = "";

                            String codice_prodotto = codice;
                            String num_protocollo = "";
                            String data_ido = "";
                            String ente_cert = "";
                            CertificazioneComboBox combo = (CertificazioneComboBox) cmb_idoneita1.getSelectionModel().getSelectedItem();
                            if (combo != null) {
                                num_protocollo = combo.getCodice();
                                ente_cert = combo.getEntecert();
                                data_ido = combo.getDescrizione();
                            }
                            // escape the values placed inside SQL string literals
                            codice_prodotto = String.valueOf(codice_prodotto).replace("\\", "\\\\").replace("'", "''");
                            num_protocollo = String.valueOf(num_protocollo).replace("\\", "\\\\").replace("'", "''");
                            data_ido = String.valueOf(data_ido).replace("\\", "\\\\").replace("'", "''");
                            ente_cert = String.valueOf(ente_cert).replace("\\", "\\\\").replace("'", "''");
                            List<String> tipoSQL = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();
                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();

                            List<Boolean> lastID = new ArrayList<>();
                            lastID.add(false);

                            // Reads every band movement for this product and certification within
                            // the campaign period, to work out which ranges are still free.
                            str = " SELECT * \n"
                                    + " FROM movimenti_fascette\n"
                                    + " WHERE codice_prodotto='" + codice_prodotto + "' AND num_protocollo='" + num_protocollo + "' AND data_ido='" + data_ido + "' AND ente_cert='" + ente_cert + "' "
                                    + " AND (data_operazione>='" + campagna[0] + "' AND data_operazione<='" + campagna[1] + "' )";
                            strSQL.add(str);
                            tipoSQL.add("select");
                            lenghtBidimensionalArray.add(0);
                            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                            if (!data_select.contains("#ERR:")) {
                                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                // Turns the movements into ranges keyed per certification and
                                // product, which the band window uses to show what is still free.
                                HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> mappe = FXMLDocumentController.util.getRangeCertificazioneProdottoFascette(arrayJson);
                                controller.refreshList(mappe);
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        return 1;
                    });

                }
            }

        } catch (IOException ex) {
            Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabIMBOController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnVisualizzaFascette(ActionEvent event) {

        String body = "";
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < lista_fascette.size(); i++) {

            String prodotto = lista_fascette.get(i).getColumn_prodotto();
            String num_prot = lista_fascette.get(i).getColumn_numprot();
            String data_ido = lista_fascette.get(i).getColumn_dataido();
            String ente = lista_fascette.get(i).getColumn_entecert();
            String da = lista_fascette.get(i).getColumn_da();
            String a = lista_fascette.get(i).getColumn_a();
            String serie = lista_fascette.get(i).getColumn_serie();
            String stringa = "Prodotto: " + prodotto + " Certificazione: " + num_prot + " | " + data_ido + " | " + ente + " Fascette: " + serie + " "
                    + da + " - " + a;
            builder.append(stringa + "\n");
        }

        body = builder.toString();

        FXMLDocumentController.util.alertWindow(stack, body, "Facette Utilizzate", "INFORMATION");

    }

    /**
     * Opens the bulk product search when the product text becomes exactly one character long,
     * using that character as the search text. A pick sets code and description and locks the
     * field, so later typing cannot trigger another search. When the pick's sian_atto_certificato
     * is "2" it loads the certification combo, and otherwise it empties it.
     */
    private void onProdottoSearchChanged(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {

        try {

            // Only a one-character text opens the search; longer text, including the code written
            // back below, does not.
            if (!newValue.equals("")) {
                if (newValue.length() == 1) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Parent rootLayout = loader.load();
                    Scene scene = new Scene(rootLayout);
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(scene);
                    String where = " ";
                    String mag = "";
                    SearchProdottoController_2 controller = loader.getController();
                    // Both filters require physical state 1, unlike the load-side searches, which
                    // leave state 1 out; with vessel management ">0" is passed as well and
                    // category 40 is listed in a different place.
                    if (GESTIONE_VASCHE) {
                        where = " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12))  OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) ) AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) ";
                        mag = ">0";
                    } else {
                        where = " AND (((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=12))  OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=21) AND (CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)) "
                                + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=134) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=131) "
                                + "OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=132) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=133) ) AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) ";
                    }
                    controller.setSearch(newValue, where, mag);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    String str = "";
                    stage.setResizable(false);
                    stage.showAndWait();
                    List<CertificazioneComboBox> dati = new ArrayList<>();
                    List<String> prod = new ArrayList<>();
                    List<String> vino = new ArrayList<>();
                    // An empty code means the window closed without a choice, so the typed
                    // character stays in the unlocked field.
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    controller.getStatoFisico();
                    String atto = controller.getAttoCert();
                    if (!codice.equals("")) {
                        editText_prodotto1.setText(codice);
                        editText_prodotto1.setEditable(false);
                        editText_prodottodescr1.setText(descr);

                        if (atto.equals("2")) {
                            riempiComboBoxCertificazione(codice);
                        } else {
                            // The items are cleared with no null entry, so the combo offers no
                            // choice at all.
                            items.clear();
                            cmb_idoneita1.setItems(items);
                        }

                    }
                    stage.close();

                }
            }
        } catch (Exception ex) {
            // Any failure, including in the window loading, is shown as an alert.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
}
