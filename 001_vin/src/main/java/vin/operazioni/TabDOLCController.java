/*
 * Records an operation coded "DO" in three parts: a discharge of one product from the tanks of
 * table_vasca1, discharges of other products in table_vasca2, and a load of a result product into
 * the tanks of table_vasca3. Quantity edits convert between litres and kg through the product's
 * density and are checked against stock or free space. Saving runs salva inside a
 * WorkIndicatorDialog task: it validates the form, may create external documents through
 * createDocMX, then insert_update sends one SQL batch. modifica reloads a stored operation and
 * sets flag_modifica, so the next save deletes and rewrites it. Errors travel as "#ERR" text in
 * wd.labelWord.
 */
package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.StackPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;
import java.util.Date;
import javafx.scene.control.ComboBox;
import java.net.URL;
import java.util.ResourceBundle;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import javafx.scene.control.TextArea;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

/**
 * FXML Controller class
 */
public class TabDOLCController implements Initializable {
  /**
   * Shown together with check_idSian only when a loaded operation has a positive invio_sian_id;
   * setIdSIAN shows both, while clearCampi and the delete callback hide them again.
   */
  @FXML
  public javafx.scene.control.Label label_Sian;
  /**
   * Carries the operation's send id as its text, "0" when there is none; insert_update parses that
   * text with Integer.parseInt, so every path that changes it must leave a whole number. A ticked
   * box means the stored send date was a real value, and in btnSalvaMovimento an unticked box plus
   * a changed date is what triggers the password prompt.
   */
  @FXML
  public javafx.scene.control.CheckBox check_idSian;
  /**
   * Operation date; initialize and resetta set it to today, and salva passes LocalDate.toString()
   * of it, in yyyy-MM-dd form, as data_operazione, or an empty string when the picker is cleared.
   */
  @FXML
  public javafx.scene.control.DatePicker dtp_data;
  @FXML
  private javafx.scene.layout.AnchorPane anchormaster;
  @FXML
  public javafx.scene.control.TextArea note;

  @FXML
  public javafx.scene.control.TextField editText_prodotto1;
  @FXML
  public javafx.scene.control.TextField editText_prodottodescrizione1;
  /**
   * Built once, when the controller object is created, from the company, sub-company, ICQRF,
   * committente and warehouse globals; with "AnagProdotti.fxml" appended it is the key under which
   * the product registry tab is kept in Wbs.openTabs, so both product buttons share one tab per
   * combination of these codes.
   */
  String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
      + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
  @FXML
  public javafx.scene.control.TextField editText_percigp1;
  @FXML
  public javafx.scene.control.TextField editText_titolo_alcol_tot1;

  /**
   * Certification choices for the discharge product, backed by items; salva and btnAggiungi1 read
   * getCodice as the protocol number, getDescrizione as the suitability date and getEntecert as
   * the certifying body, and the null item means no certification.
   */
  @FXML
  private javafx.scene.control.ComboBox<CertificazioneComboBox> cmbx_cert1;
  /**
   * Certifying bodies for the load side, backed by lista_entecertificatore whose first entry is
   * null; salva and btnAggiungi3 use the selected entry's getDescrizione, not its id, as the
   * ente_cert value.
   */
  @FXML
  private javafx.scene.control.ComboBox<vin.Class.CodiceDescrizioneComboBox> cmbx_entecertificatore;
  
  /**
   * Tanks being discharged for the product in editText_prodotto1, backed by lista_1; salva sums
   * each row's litres and kg into the single main discharge movement, and insert_update writes one
   * tank line per row.
   */
  @FXML
  private javafx.scene.control.TableView<ColumnTablePoolCompleta> table_vasca1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascal1;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascakg1;

  @FXML
  private javafx.scene.layout.VBox vbox_tablemosto2;
  /**
   * Second discharge rows, backed by lista_2; unlike the first table each row carries its own
   * product and potential alcohol title, and insert_update writes one movement per row rather than
   * one for the whole table.
   */
  @FXML
  private javafx.scene.control.TableView<ColumnTablePoolCompleta> table_vasca2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_prodotto2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_capacita2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_titoloalcolpot2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascal2;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascakg2;

  @FXML
  public javafx.scene.control.TextField editText_prodotto3;
  @FXML
  public javafx.scene.control.TextField editText_prodottodescrizione3;
  @FXML
  public javafx.scene.control.TextField editText_percigp3;
  @FXML
  public javafx.scene.control.TextField editText_titolo_alcol_tot3;
  @FXML
  public javafx.scene.control.TextField editText_nprotidoneita3;
  @FXML
  public javafx.scene.control.DatePicker dtp_dataidoneita3;
  /**
   * Tanks receiving the load product, backed by lista_3; quantity edits here are checked against
   * the tank's free space instead of its stock.
   */
  @FXML
  private javafx.scene.control.TableView<ColumnTablePoolCompleta> table_vasca3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Integer> column_idvasca3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_codicevasca3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, String> column_descrizionevasca3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_giacenzavasca3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_residuovasca3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascal3;
  @FXML
  private TableColumn<ColumnTablePoolCompleta, Double> column_qtavascakg3;

  /**
   * List of stored "DO" operations; its selected row drives editing, deleting and the
   * linked-document query.
   */
  @FXML
  public javafx.scene.control.TableView<ColumnTableOperazioniCantina> table_operazioni;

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
   * True between a successful modifica and the next resetta. While true, the quantity edit
   * handlers skip their stock and space checks, insert_update deletes the old operation row before
   * inserting the new one, and salva may reuse the already linked documents instead of creating
   * new ones.
   */
  public boolean flag_modifica = false;
    /**
     * Loaded from the GESTIONE_VASCHE parameter in initialize. When false, stock and residual
     * columns are hidden and the edit checks are skipped; btnAggiungi1, btnAggiungi2, btnAggiungi3
     * and modifica read their own fresh copy from the parameters instead of this field.
     */
    boolean GESTIONE_VASCHE = false;
  /**
   * Loaded from the KG_ROUNDUP parameter; when true, kg values derived from typed litres pass
   * through RoundUpCeiling, while kg typed by hand are stored as given.
   */
  boolean KG_ROUNDUP = false;
  /**
   * Shared with table_operazioni; refreshLista replaces this reference with a new list, so no code
   * should keep hold of the old object.
   */
  public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
  @FXML
  private StackPane stackmaster;
  @FXML
  private com.jfoenix.controls.JFXButton btn_nuovoMovimento;
  @FXML
  private com.jfoenix.controls.JFXButton btn_cancella_movimento;
  @FXML
  private com.jfoenix.controls.JFXButton btn_modifica_movimento;

  /**
   * Set by lancio from the overwrite confirmation before salva runs; when
   * RICHIESTA_DOCMEXAL_MODIFICA is on, true makes salva create new external documents even for an
   * edited operation.
   */
  boolean flg_richiestamodificamexaldoc = false;
  /**
   * Backing list of table_vasca1; resetta clears it, btnAggiungi1 and modifica add to it, and
   * btnAggiungi2 and btnAggiungi3 read its litres to adjust the figures of tanks used on both
   * sides.
   */
  ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
  /**
   * Backing list of table_vasca2, filled by btnAggiungi2 and by modifica for lines with state I1.
   */
  ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
  /**
   * Backing list of table_vasca3, filled by btnAggiungi3 and by modifica for load lines.
   */
  ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
  /**
   * Items of cmbx_cert1; resetta and riempiComboBoxCertificazione always put a null entry first so
   * the empty choice stays selectable.
   */
  ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
  ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
  /**
   * Items of cmbx_entecertificatore, filled once in initialize by riempiComboBoxEnteCertificatore.
   */
  ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
    /**
     * Pipe-separated document descriptors collected by salva from createDocMX or from
     * getDocumentiFromID; insert_update reserves one batch row per entry and writes each as a
     * c_movimenti_mx link, so salva must assign the list before insert_update runs.
     */
    List<String> docsMX = null;
    /**
     * Zero for a new operation; modificaMovimentazione sets it before calling modifica, whose SQL
     * reads this field, and resetta puts it back to zero.
     */
    int idRowSelected = 0; //id della operazione che sto modificando
    /**
     * Read from the parameters in initialize; refreshLista passes its negated value to
     * refreshListaOperazioni.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Set by btnSalvaMovimento just before lancio; only insert_update reads it, and when the send
     * box is unticked a true value clears invio_sian_id to 0 and its date to '0000-00-00'.
     */
    boolean controlIfChangeDate=false; //controllo se cambio data e se blocco invio di sicurezza (retrodatare)

    /**
     * Each background action builds a new instance here and its end callback sets the field back
     * to null; salva, modifica, insert_update and elimina report through its labelWord, where text
     * containing "#ERR" makes the callback show an error.
     */
    WorkIndicatorDialog wd = null;  //gestisco la rotellina di caricamento

  /**
   * Opens the product registry on the load product code. When Wbs.openTabs already holds a tab
   * under chiave + "AnagProdotti.fxml", its content is replaced by a freshly loaded view and the
   * tab is selected; otherwise a new tab is built, added to the TabPane two levels above
   * anchormaster, selected and registered. An empty code does nothing.
   */
  @FXML
  void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
    String prodotto = editText_prodotto3.getText();
    if (!prodotto.equals("")){
      // The lookup key must match the one put and removed below, or a second registry tab would be
      // opened beside the first.
      Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
      if(er!=null) {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
        // The view is loaded again so that a new AnagProdottiController receives the product; the
        // tab's previous content and controller are dropped.
        er.setContent(loader.load());
        AnagProdottiController controller = loader.<AnagProdottiController>getController();
        controller.setProdottoModificaOperazione(prodotto);
        javafx.scene.control.TabPane node = er.getTabPane();
        node.getSelectionModel().select(er);
      }else {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
        Parent pa = loader.load();
        AnagProdottiController controller = loader.<AnagProdottiController>getController();
        controller.setProdottoModificaOperazione(prodotto);
        Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
        tabe.setContent(pa);
        // Assumes anchormaster sits in a node placed directly inside a TabPane; any other layout
        // makes this cast throw ClassCastException.
        TabPane pane = (TabPane) anchormaster.getParent().getParent();
        pane.getTabs().add(tabe);
        pane.getSelectionModel().select(tabe);
        // Registering the tab lets both product buttons find and reuse it.
        Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
        // Removing the key when the tab closes keeps a later click from reusing a tab that has
        // already been closed.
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
   * Same flow as btnActionModificaProdotto3 but for the discharge product typed in
   * editText_prodotto1; both buttons use the same registry tab key, so whichever ran last decides
   * which product the tab shows.
   */
  @FXML
  void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
    String prodotto = editText_prodotto1.getText();
    if (!prodotto.equals("")){
      Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
      if(er!=null) {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
        er.setContent(loader.load());
        AnagProdottiController controller = loader.<AnagProdottiController>getController();
        controller.setProdottoModificaOperazione(prodotto);
        javafx.scene.control.TabPane node = er.getTabPane();
        node.getSelectionModel().select(er);
      }else {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
        Parent pa = loader.load();
        AnagProdottiController controller = loader.<AnagProdottiController>getController();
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
   * Commit handler for the kg columns of the discharge tables. It reads the row product's unit and
   * density, converts the typed value into the other unit and, for a new operation with tank
   * management, checks the litres against the tank's stock. On success the typed value goes to the
   * kg field and the converted litres to the litre field; on failure a toast is shown and the row
   * is left untouched.
   */
  public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

    ColumnTablePoolCompleta d = t.getRowValue();
    // Tank stock in litres, the upper bound of the check below.
    double giacenza = d.getColumn_giacenza();
    // The header text, not a column id, decides which unit was typed: any header containing "kg"
    // in any case counts as kg, so renaming column headers changes the conversion.
    String nomeColonna = t.getTableColumn().getText();
    int id_vaso = d.getColumn_id();
    // Group tanks skip the stock check entirely.
    boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);

    String prodotto = d.getColumn_prodotto();
    String sian = "";
    String categoria = "";
    String um = "";
    String error = "";
    double massa = 0;
    // With an empty product um stays empty and massa 0, so both units are set equal and no stock
    // check runs because um is neither "kg" nor "l".
    if (!prodotto.equals("")) {
      sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
      categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
      um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
      massa = 0;
      // A lookup error leaves massa at 0, which also disables conversion.
      if (!sian.contains("#ERR")) {
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        // If the array holds several records the last density wins; a record without
        // sian_massa_volumica throws JSONException, which the commit handler in initialize
        // discards, so no setter runs.
        for (int i = 0; i < ar.length(); i++) {
          JSONObject obj = ar.getJSONObject(i);
          massa = obj.getDouble("sian_massa_volumica");
        }
      }
    }
    double qtaKg = 0;
    double qtaL = 0;
    // Kg typed: litres follow from kg divided by density.
    if (nomeColonna.toLowerCase().contains("kg")) {
      qtaKg = t.getNewValue();

      // Only a kg unit with density above 0 and below 99 converts. Example: density 1.3 and 130 kg
      // typed gives 130 / 1.3 = 100 L; any other unit or density keeps litres equal to kg.
      if (um.toLowerCase().equals("kg") && massa > 0) {
        // Densities of 99 or more are not used as a divisor; kg and litres are then taken as
        // equal.
        if (massa < 99) {
          qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
        } else {
          qtaL = qtaKg;
        }
      } else {
        qtaL = qtaKg;
      }
    } else {
      // Litres typed: kg follow from litres times density under the same 0 < density < 99 rule;
      // e.g. 100 L at 1.3 gives 130 kg.
      qtaL = t.getNewValue();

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

    // The stock check applies only to new operations, with tank management on, on a tank that is
    // not a group, and for a unit that converts to litres; every other case stores the value
    // unchecked.
    if (!flag_modifica) {
      if (GESTIONE_VASCHE) {
        if (!flg_gruppoVaso) {
          if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
            double fr = giacenza;
            // Equality is allowed. Example: stock 500 L and 600 kg typed at density 1.2 gives 500
            // L and passes; 650 kg gives about 541.667 L and is refused.
            if (qtaL <= fr) {
              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            } else {
              error = "La Qta inserita non può essere superiore alla Giacenza.";
              FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
              // Returning here skips every setter, so the row keeps its previous quantities.
              return;
            }

          } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t
                .getNewValue());
          }
        } else {
          t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t
              .getNewValue());
        }
      } else {
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t
            .getNewValue());
      }
    } else {
      // In edit mode the typed value is stored with no check at all.
      t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t
          .getNewValue());

    }
    // Fills the unit that was not typed; KG_ROUNDUP affects only kg derived from litres, never kg
    // typed by hand.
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
   * Commit handler for the litre columns of the discharge tables, reached through
   * scaricoControlloEdit1 and scaricoControlloEdit2. It repeats the unit lookup, conversion and
   * stock check of scaricoControlloKg, but stores the typed value in the litre field and then
   * fills kg from litres times density, rounded up when KG_ROUNDUP is on.
   */
  public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

    ColumnTablePoolCompleta d = t.getRowValue();
    double giacenza = d.getColumn_giacenza();
    String nomeColonna = t.getTableColumn().getText();

    int id_vaso = d.getColumn_id();
    // Group tanks bypass the stock check below.
    boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);

    String prodotto = d.getColumn_prodotto();
    String sian = "";
    String categoria = "";
    String um = "";
    String error = "";
    double massa = 0;
    // Unit and density come from the product registry; a blank product leaves um empty and massa
    // 0, so the two units stay equal.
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
    // The header text still decides the typed unit, so the same body copes with either kind of
    // column.
    if (nomeColonna.toLowerCase().contains("kg")) {
      qtaKg = t.getNewValue();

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
      // Litres typed: kg = litres times density when 0 < density < 99, else kg = litres; e.g. 200
      // L at 1.05 gives 210 kg.
      qtaL = t.getNewValue();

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
      if (GESTIONE_VASCHE) {
        if (!flg_gruppoVaso) {
          // Same gate as in scaricoControlloKg: new operation, tank management, a non-group tank
          // and a unit convertible to litres.
          if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
            double fr = giacenza;
            // Compares litres with the tank stock, equality allowed; e.g. a stock of 300 L accepts
            // 300 and refuses 300.5.
            if (qtaL <= fr) {
              t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            } else {
              error = "La Qta inserita non può essere superiore alla Giacenza.";
              FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
              // The early return keeps the row's old litres and kg.
              return;
            }

          } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t
                .getNewValue());
          }
        } else {
          t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t
              .getNewValue());
        }
      } else {
        t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t
            .getNewValue());
      }
    } else {
      t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t
          .getNewValue());

    }
    if (nomeColonna.toLowerCase().contains("kg")) {
      d.setColumn_qtaL(qtaL);
    } else {
      // With KG_ROUNDUP on, the derived kg pass through RoundUpCeiling before being stored; with
      // it off, 100 L at density 1.234 stores 123.4 kg.
      if (KG_ROUNDUP) {
        qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
      }
      d.setColumn_qtaKg(qtaKg);
    }
  }

    /**
     * Commit handler for the litre column of the load table, reached through caricoControlloEdit.
     * Conversion follows the discharge handlers, but the bound is the tank's free space, residuo
     * times 100, and group tanks are not exempted. A refused value shows a toast and leaves the
     * row as it was.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        // Free space of the target tank, on the capacity's scale as computed in modifica's SQL,
        // hence the multiplication by 100 below.
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        // Blank product: um stays empty and massa 0, so there is no conversion and no space check.
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // conversione Kg <-> L tramite la massa volumica
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                if (massa < 99.0)
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                else
                    qtaL = qtaKg;
            }
            else
                qtaL = qtaKg;
        }
        else
        {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                if (massa < 99.0)
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                else
                    qtaKg = qtaL;
            }
            else
                qtaKg = qtaL;
        }
        // The space check runs only for new operations with tank management and a unit that
        // converts to litres.
        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if (um.toLowerCase().equals("kg") && massa > 0.0 || um.toLowerCase().equals("l"))
                {
                    // residuo times 100 equals capacita times 100 minus totale_giacenza in
                    // modifica's formula, the scale of the stock figures; e.g. residuo 12.5 allows
                    // up to 1250 L and refuses 1300.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0, 3);
                    if (!(qtaL <= fr))
                    {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        // Returning before the setter means nothing on the row changes.
                        return;
                    }
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
                }
                else
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
            else
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

        // The unit not typed is filled from the converted value, with kg rounded up when
        // KG_ROUNDUP is on.
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }
        else
        {
            if (KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Commit handler for the kg column of the load table: the same lookup, conversion and
     * free-space check as caricoControlloL, but the typed kg go into the kg field and the
     * converted litres into the litre field.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0.0;
        // Unit and density as in the other handlers; the last registry record's density is used.
        if (!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        double qtaKg = 0.0;
        double qtaL = 0.0;
        // conversione Kg <-> L tramite la massa volumica
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            // Kg typed: litres = kg / density when 0 < density < 99; e.g. 1250 kg at 1.25 gives
            // 1000 L.
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                if (massa < 99.0)
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                else
                    qtaL = qtaKg;
            }
            else
                qtaL = qtaKg;
        }
        else
        {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0.0)
            {
                if (massa < 99.0)
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                else
                    qtaKg = qtaL;
            }
            else
                qtaKg = qtaL;
        }
        if (!flag_modifica)
        {
            if (GESTIONE_VASCHE)
            {
                if (um.toLowerCase().equals("kg") && massa > 0.0 || um.toLowerCase().equals("l"))
                {
                    // The space limit is checked on the converted litres, not on the typed kg;
                    // e.g. residuo 8 gives 800 L, so 1100 kg at 1.25, which is 880 L, is refused.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100.0, 3);
                    if (!(qtaL <= fr))
                    {
                        error = "La Qta inserita non pu\u00f2 essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
                }
                else
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
            else
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
        }
        else
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

        // Typed kg stay as entered; only the litres are derived.
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            d.setColumn_qtaL(qtaL);
        }
        else
        {
            if (KG_ROUNDUP)
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    /**
     * Deletes the selected operation only after the user types PROCEDI exactly, case-sensitive
     * after trimming; a cancelled dialog or any other text does nothing and shows no message. With
     * no row selected nothing happens.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        
       ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        
       if (oper != null)
       {
            TextInputDialog dialogim;
            dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento."+"\n"+
                    "Confermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> result = dialogim.showAndWait();
            if (result.isPresent())
            {
                if (result.get().trim().trim().equals("PROCEDI"))
                   lancioElimina(oper);
            }
      }
    }    

    private void btnInfoAction(ActionEvent event) 
    {
   
        try{
           // apertura PDF
            if (Desktop.isDesktopSupported()) 
             {
                String br =FXMLDocumentController.util.getPathSO();
                String workingDir=System.getProperty("user.dir"); 
                String pathToSave = workingDir + br +"doc"+ br +"manuale_cert.pdf";

                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
             }
        }catch (Exception ex) {
          FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
        }
                    
          
    }

    /**
     * Starts a fresh operation: unlocks both product fields, hides and zeroes the send-id widgets,
     * clears every form field and table (resetta also ends edit mode and zeroes idRowSelected) and
     * reloads the list. Any exception is discarded without a message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
         try{
             editText_prodotto1.setEditable(true);
         editText_prodotto3.setEditable(true);
         clearCampi();
         resetta();
         refreshLista();
         
             
             }catch (Exception e){}
    }

    /**
     * Opens the modal search window preset to operation "DO" and waits for it to close; a search
     * result replaces the operations table, and the form is cleared afterwards. IO and JSON errors
     * are only logged.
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
            RicercaStampaOperazioneController controller = loader.getController();
            // Limits the search to operations of this tab's type.
            controller.setOperazione("DO");
            
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            // An empty result means the search window was closed without a search, so the default
            // list is reloaded. A result containing "#ERR:" is shown as an error, with the prefix
            // removed.
            String resultJSON = controller.getResult();
            // ora devo controllare se ho fatto una ricerca.
            
            
            if (resultJSON.equals(""))
            { 
                refreshLista();
            }
            else 
            {  //faccio tabella.
                String r = "";
                
                if (!resultJSON.contains("#ERR:"))
                {
                    // The list is cleared in place first; since table_operazioni normally shows
                    // this same list, rows vanish at once even if a record below fails.
                    lista_operazioni.clear();
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) { //faccio lista
                      
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            
                            // Converts the stored year-month-day date into day-month-year text for
                            // display; a ParseException stops the loop.
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            
                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                false,
                                rec.getInt("id"),
                                currentDate,
                                rec.getString("cod_oper"),
                                rec.getDouble("qta"),
                                rec.getString("cod_tipo_vino"),
                                rec.getInt("progressivo")));
                            
                        } catch (JSONException ex)
                        {
                            // Returning here skips setItems and the form reset below, so the list
                            // keeps only the records read before the bad one.
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
                            return;
                        } catch (ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
                            return;
                        }
                    }
                    
                    table_operazioni.setItems(lista_operazioni);
                        
                }
                else 
                {
                   FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", resultJSON.replace("#ERR:", ""));
                    
                }
                
            } 
          // Runs after both the reload path and the search path.
          clearCampi();
          resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

/**
 * Prepares and starts a save. If editing while RICHIESTA_DOCMEXAL_MODIFICA is on, the user is
 * asked whether to overwrite the external documents and flg_richiestamodificamexaldoc keeps the
 * answer; otherwise the flag is false. A WorkIndicatorDialog then runs salva, and its end callback
 * either shows the "#ERR" text salva left in labelWord or resets the form, leaves edit mode,
 * reloads the list and shows a success toast.
 */
private void lancio()
    {
        
       
 try{  
        // LEGGO SE RICHIESTA CONFERMA
        HashMap lis = FXMLDocumentController.util.getParameters(); 
         // Boolean.parseBoolean yields true only for "true" in any case, so any other parameter
         // value means no confirmation is asked.
         boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());  
       
        if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA)
         {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("MEXAL");
            
            String s ="Sovrascrivere i documenti su Mexal ?";
            alert.setContentText(s);

            Optional<ButtonType> result = alert.showAndWait();
            // Declining or closing the confirmation sets the flag to false.
            flg_richiestamodificamexaldoc = false;
            if (result.isPresent() && (result.get() == ButtonType.OK)) 
              {
                  // ho confermato quindi seg.
                 flg_richiestamodificamexaldoc = true;
              }
         }
         else
            flg_richiestamodificamexaldoc = false;
   
 
        // A new dialog per save; the callback reads the field wd, so it must still point to this
        // instance when the task ends.
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
         wd.addTaskEndNotification(result1 -> {
            
          
            // Validation messages, server errors and document failures from salva all arrive here
            // as text containing "#ERR".
            if (wd.labelWord.contains("#ERR"))
              {
                  // The text is copied before wd is cleared, since the alert runs after the field
                  // is null.
                  String h = wd.labelWord;
                  wd = null;
                  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", h);
               }
             else
              { // finito
                 try{
                 
                   // devo aggiornare tutto
                         
                        resetta();
                        // The product fields were locked by modificaMovimentazione or a product
                        // search; they are unlocked here for the next entry.
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                       
                 }catch (JSONException ex1)
                 {
                     Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                 }
                 
                }
            
             wd = null;
        });
         
         // The string is only handed to exec; the task lambda ignores its argument and returns 1.
         String ciccio ="123";   
         wd.exec(ciccio, inputParam -> {
            try {
                // salva turns its JSON, IO and URI errors into labelWord text; a ParseException is
                // logged here without touching labelWord.
                salva();
            } catch (ParseException ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
         });        
       
        
    }  catch (IOException ex) {
                Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (URISyntaxException ex) {
                Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
            } catch (JSONException ex) {
                Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
            } 
    
}

/**
 * Runs elimina for the given operation in a WorkIndicatorDialog task. The end callback shows
 * labelWord when it contains "#ERR"; otherwise it clears the form, leaves edit mode, reloads the
 * list, hides the send-id widgets and shows a success toast.
 */
private void lancioElimina(ColumnTableOperazioniCantina oper)
    {
        
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
         wd.addTaskEndNotification(result -> {
            
          
            if (wd.labelWord.contains("#ERR"))
              {
                  String h = wd.labelWord;
                  wd = null;
                  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", h);
               }
             else
              { // finito
                 try{
                 
                   // devo aggiornare tutto
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        //tolgo dalla visione
                        check_idSian.setVisible(false);
                        label_Sian.setVisible(false);
                        
                        // The text goes back to "0" because insert_update parses it as an integer.
                        check_idSian.setText("0");
                        check_idSian.setSelected(false);
                        
                        FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                       
                       
                 }catch (JSONException ex1)
                 {
                     Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                 }
                         
                
                }
            
             wd = null;
        });
         
         String ciccio ="123";   
         wd.exec(ciccio, inputParam -> {
            try {
                // The id is read inside the task from the row object captured when the button was
                // pressed, so later selection changes do not affect which operation is deleted.
                int id_delete =oper.getColumn_id();
                // Any exception from elimina is put in labelWord. The success toast is shown
                // unless labelWord carries "#ERR".
                elimina(id_delete);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
         });        
       
            
    
}

    /**
     * Decides controlIfChangeDate and then calls lancio on every path. Only when editing, with the
     * send box unticked and a date different from the stored one, is the user asked for PROCEDI:
     * typing it sets controlIfChangeDate true, while any other answer or a cancel still saves with
     * false. A ParseException or JSONException from the date comparison shows an alert and nothing
     * is saved.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {

    try {
            // Reset first so a value from an earlier save never carries over.
            controlIfChangeDate = false; //reset
            // controllo se ho modificato la data, che deve farmi perdere il progressivo.
            // se sono in modifica, ho modificato la data e non ho checkato, chiedo conferma.
            if (flag_modifica)
            {
                // devo vedere se è cambiata la data.
                 String data_oper = "";
                 LocalDate enddtp = dtp_data.getValue();
                 if (enddtp != null) 
                 {
                   // LocalDate.toString gives yyyy-MM-dd; without a date the string stays empty
                   // and is still compared.
                   data_oper = enddtp.toString();;
                 }
                
                boolean trap = check_idSian.isSelected();
                // Compares the chosen date with that of the stored operation idRowSelected.
                boolean dater =FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                // controllo se la data è la stessa del documento.
                if (!trap && ! dater)
                {
                  TextInputDialog dialogim;
                  dialogim = new TextInputDialog("");
                  dialogim.setTitle("SICUREZZA");
                  dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                  dialogim.setContentText("Password (PROCEDI):");
                  Optional<String> resultim = dialogim.showAndWait();
                   if (resultim.isPresent())
                    {
                      if (resultim.get().trim().trim().equals("PROCEDI"))
                         {
                              // True makes insert_update clear the stored send id and date, since
                              // the box is unticked.
                              controlIfChangeDate = true;
                   
                               lancio();
                   
                         }
                      else
                      {
                         // non ha confermato
                         controlIfChangeDate = false;
                          lancio();
                      }    
                  }
                  else
                  {
                      // non ha confermato
                       controlIfChangeDate = false;
                       lancio();
                  }       
                }
                else
                {
                   controlIfChangeDate = false;
                   lancio();
                    
                }
                
               
            }  
            else
             {
             // non sono in modifica quindi
              // nuovo, scrivo qualsiasi cosa.
                controlIfChangeDate = false;
                lancio();
            }  
     }catch (ParseException | JSONException ex)
     {
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","", ex.toString());
     }
    }

    /**
     * Loads the selected operation for editing. The product fields are locked, the form is cleared
     * (resetta also zeroes idRowSelected and flag_modifica), then modifica runs in a task and
     * fills the tables through Platform.runLater. The end callback only reports "#ERR" text;
     * exceptions thrown by modifica are logged and do not reach it.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            //MODIFICA
            editText_prodotto1.setEditable(false);
            editText_prodotto3.setEditable(false);
            clearCampi();
            resetta();
            wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((result) -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                wd = null;
            });
            wd.exec("123", inputParam -> {

                try {
                    // Must be set before modifica, whose SQL reads the field idRowSelected rather
                    // than its argument; the later save also uses it to delete the old row.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });

        }
    }

    /**
     * Reloads the "DO" operations through refreshListaOperazioni, passing
     * WBS_SHOW_LISTE_OPERAZIONI negated, and points the table at the new list. The old list is
     * cleared first, so if the call throws the table shows no rows.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("DO", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    /**
     * Shows the external documents linked to the selected operation in c_movimenti_mx, one line
     * per document made of sigla, series/number and the date in day-month-year form. Server
     * replies with errors, and JSON or date errors, are shown as alerts; with no selection nothing
     * happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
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
                // The operation id is an int, concatenated straight into the query.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                // Read-only query sent with "OFF" and no parameter arrays.
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // A reply containing "#ERR:" is shown unchanged in the error alert.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Each line ends in a newline; e.g. sigla SC, series 1 and number 23 give
                        // "SC 1/23 " followed by the converted date.
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                    }
                    // List.toString wraps the lines as "[a, b]"; removing brackets and commas
                    // leaves the newline-separated lines, though any comma inside a value is
                    // removed too.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }

    }

    /**
     * Adds rows to the second discharge table. A modal product search, limited to stato fisico '1'
     * and five category codes, returns a code; a product in litres, or in kg with a positive
     * density, then gets a tank search whose chosen tanks become rows, while any other product
     * becomes one row without a tank, carrying its total stock. Nothing happens when the search
     * returns no code.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
        // The filter is appended to the product search; category codes are compared as unsigned
        // numbers.
        controller.setSearch("", " AND a.sian_cod_stato_fisico='1' AND ( (CAST(a.sian_cat_prodotto AS UNSIGNED)=7)"
                + "     OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9)"
                + "  OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11)"
                + "    )", "");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String descr = controller.getDesString();
        controller.getAttoCert();
        controller.getAnno();
        controller.getCapacita();
        controller.getID();
        stage.close();
        // An empty code means the search was closed without a choice.
        if (!codice.equals("")) {
            HashMap map = FXMLDocumentController.util.getParameters();
            // Fresh read from the parameters that shadows the field of the same name.
            boolean GESTIONE_VASCHE = (Boolean) map.get("GESTIONE_VASCHE");

            String prodotto = codice;
            // Registry, category and unit are fetched before the unit test; the density comes from
            // the last registry record.
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }

                // litres, or kg with a known density: pick the product per tank
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    // Tank selection: the window is built now but shown only in the end callback,
                    // after the task has configured its search.
                    loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stages = new Stage();
                    stages.setMaximized(false);
                    stages.setTitle("Vasca");
                    stages.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                    FXMLDocumentController.util.getParameters();
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification((result) -> {
                        System.out.println(result);
                        // A task failure is reported, yet the tank window is still shown
                        // afterwards.
                        if (wd.labelWord.contains("#ERR")) {
                            FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord,"ERRORE", "ERRORE");
                        }

                        wd = null;

                        // Modality is set here, before showAndWait, since JavaFX requires
                        // initModality before a stage is first shown.
                        stages.initModality(Modality.APPLICATION_MODAL);
                        stages.setResizable(false);
                        stages.showAndWait();

                        // Tanks the user chose; null when the window closed without a choice.
                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codicev = listas.get(o).getColumn_codice_vaso();
                                String descrv = listas.get(o).getColumn_descr_vaso();
                                Double capacitav = listas.get(o).getColumn_capacita();
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza1 = listas.get(o).getColumn_esi();
                                int idv = listas.get(o).getColumn_id();

                                // Entries with an empty tank code are skipped.
                                if (!codicev.equals("")) {
                                    int s = 0;
                                    // Duplicate check by tank code within this table only; a
                                    // repeat shows an informational toast instead of a second row.
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codicev)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // When the same tank is also being discharged in table 1,
                                        // its figures are recomputed as if those litres had
                                        // already left. Example: residuo 10.00, capacita 20 and
                                        // 250 L in table 1 give ref 10 × 100 + 250 = 1250, residuo
                                        // 12.50 and giacenza (20 − 12.5) × 100 = 750.
                                        for (int i = 0; i < lista_1.size(); i++) {
                                            if (lista_1.get(i).getColumn_codiceVasca().equals(codicev)) {
                                                Double litris = lista_1.get(i).getColumn_qtaL();
                                                // new BigDecimal(double) keeps the exact binary
                                                // value, so setScale(2, HALF_UP) does the rounding
                                                // to two decimals.
                                                BigDecimal ref = new BigDecimal(residuo).multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2, RoundingMode.HALF_UP);
                                                residuo = ref.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                                                giacenza1 = new BigDecimal(capacitav).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                                            }
                                        }
                                        // New tank row: product code set, description empty, both
                                        // quantities 0, send flag ticked and capacity kept for
                                        // later checks.
                                        lista_2.add(new ColumnTablePoolCompleta(idv, prodotto, "", codicev, descrv, giacenza1, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacitav));
                                        table_vasca2.setItems(lista_2);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }

                    });
                    wd.exec("123", inputParam -> {
                        try {
                            if (GESTIONE_VASCHE) {
                                // With tank management the search lists tanks holding this product
                                // with stock above zero and no certification data, scoped to the
                                // current company codes, each value passed through sqlText.
                                controller2.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + sqlText(prodotto) + "'  AND  num_prot_ido=''"
                                        + " AND ente_cert='' AND data_ido=''"
                                        + " AND a.azienda='" + sqlText(FXMLDocumentController.GLOBAL_AZIENDA) + "' AND a.sotto_az='" + sqlText(FXMLDocumentController.GLOBAL_SOTTOAZZ) + "'"
                                        + " AND a.icqrf='" + sqlText(FXMLDocumentController.GLOBAL_ICQRF) + "' AND a.cod_committente='" + sqlText(FXMLDocumentController.GLOBAL_CODCOMM) + "'  GROUP BY a.id,a.cod_tipo_vino ");
                            } else {
                                // Without tank management every tank is listed, grouped by code.
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                        } catch (JSONException ex) {

                        }
                        return 1;
                    });

                    //cerca vasca
                } else {
                    // No tank: stock comes from giacenzaVino; with several records the last
                    // "litri" is kept, and a bad record shows an alert while the loop goes on.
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
                    // Pool row: id 0, empty tank code, description from the search and send flag
                    // off; insert_update writes no tank line for it when the unit does not
                    // convert.
                    lista_2.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.0));
                    table_vasca2.setItems(lista_2);
                }

            }
        }
    }

    /**
     * Prepares a value for a single-quoted SQL literal by doubling backslashes and single quotes;
     * String.valueOf turns null into the text "null". Example: ab'c becomes ab''c, and a single
     * backslash becomes two.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Removes the selected row of the second discharge table; getSelectedIndex returns -1 with no
     * selection, so nothing happens then. Failures are shown in an alert.
     */
    @FXML
    void btnElimina2(ActionEvent event) {
        try {
            int idriga = table_vasca2.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_2.remove(idriga);
                table_vasca2.setItems(lista_2);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }

    /**
     * Adds rows to the first discharge table for the product in editText_prodotto1; with a blank
     * product nothing is added. A product that is neither in litres nor in kg with a positive
     * density becomes one row with its total stock and no tank; otherwise a tank search runs in a
     * task and the chosen tanks are appended, skipping codes already present.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) {
        
        try {
           
            HashMap map=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean) map.get("GESTIONE_VASCHE");
            // The product comes from the text field, not from a new search, so it must already
            // have been chosen through searchProdotto1Changed.
            String prodotto=editText_prodotto1.getText().trim();
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0.0;
            if (!prodotto.equals("")) {
                //verifico UM e massa solo se ho il codice prodotto
                if (!sian.contains("#ERR")) {

                    JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i=0; i<ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa=obj.getDouble("sian_massa_volumica");

                    }

                }
                //prodotti non in litri (né in kg con massa volumica) vengono aggiunti senza vasca

                if (!(um.toLowerCase().equals("l"))  && !(um.toLowerCase().equals("kg") && massa>0) ) {
                    // Total stock of the product; the last record's litri wins.
                    JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                        }



                    }
                    // Row id 0 and an empty tank code mark a pool row; insert_update writes no
                    // tank lines for such products.
                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "" , "", giacenza, 0 ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false ,"", "", null, null, "", "", "",0.0, "", "", "", "", "", "", "", "", "", 0.0));
                    table_vasca1.setItems(lista_1);


                } else {
                    // The tank window is loaded now, configured in the task and shown in the end
                    // callback.
                    final FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage=new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    final SearchVasca_2 controller2 = loader.getController();
                    FXMLDocumentController.util.getParameters();
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                        // Errors are reported but the window still opens afterwards.
                        if (wd.labelWord.contains("#ERR")) FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                        wd = null;
                        // initModality must run before the stage is shown.
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();


                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if (listas!=null) {
                            for (int o=0; o<listas.size(); o++) {
                                String codice=listas.get(o).getColumn_codice_vaso();
                                String descr_vaso=listas.get(o).getColumn_descr_vaso();
                                Double capacita_Vaso=listas.get(o).getColumn_capacita();
                                Double residuo=listas.get(o).getColumn_residuo();

                                Double giacenza=listas.get(o).getColumn_esi();;
                                int id_vaso=listas.get(o).getColumn_id();
                                if (!codice.equals("")) {

                                    int s=0;
                                    for (int i=0; i<lista_1.size(); i++) {
                                        // Repeated tank codes are refused with a toast.
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) s++;
                                    }
                                    if (s==0) {
                                        Date dt=null;
                                        // Tank row with zero quantities and the send flag ticked;
                                        // the user then types the litres or kg.
                                        lista_1.add(new ColumnTablePoolCompleta(id_vaso, prodotto, "", codice , descr_vaso, giacenza, residuo ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, dt, "", "", "",0.0, "", "", "", "", "", "", "", "", "",  capacita_Vaso));
                                        table_vasca1.setItems(lista_1);


                        } else FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }

                        }
                        }
                    });
                    wd.exec("123", inputParam -> {
                        try{
                            if (GESTIONE_VASCHE) {
                                // The filter follows the certification picked in cmbx_cert1; with
                                // the null entry all three values stay empty, so only tanks
                                // without certification data match.
                                CertificazioneComboBox val=cmbx_cert1.getSelectionModel().getSelectedItem();
                                String num_prot="";
                                String data_ido="";
                                String ente_cert="";
                                if (val!=null) {
                                    num_prot=val.getCodice().trim();
                                    ente_cert=val.getEntecert().trim();
                                    data_ido=val.getDescrizione().trim();
                                }

                                // Lists tanks with stock holding this product under exactly this
                                // certification, within the current company codes, grouped per
                                // tank and product.
                                String str="WHERE giacenza>0 AND  cod_tipo_vino='"+sqlText(prodotto)+"'  AND  "+
                                        "num_prot_ido='"+sqlText(num_prot)+"' AND ente_cert='"+sqlText(ente_cert)+"' AND data_ido='"+sqlText(data_ido)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  GROUP BY a.id,a.cod_tipo_vino ";
                                controller2.setSearchCaricoScarico(str);
                            } else {
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                        } catch (JSONException e)   {

                        }
                        return 1;
                    });
                }

            }
        } catch (IOException|URISyntaxException|JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }

    /**
     * Adds target tanks to the load table. The unit check, tank filter and row product use the
     * code in editText_prodotto1, the discharge product, while the certification filter comes from
     * the load fields. Products without a litre unit or density-based kg unit become one row with
     * their stock and no tank.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            // Collects tanks of table 1 whose discharge equals their whole stock, compared as
            // exact doubles; e.g. stock 800 with 800 L discharged adds that tank's id, so it is
            // offered as a target whatever the other conditions say.
            List<Integer> id_vasca=new ArrayList<>();
            for (int i=0; i<lista_1.size(); i++) {
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                if (val==val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            HashMap map=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean) map.get("GESTIONE_VASCHE");
            String prodotto=editText_prodotto1.getText().trim();
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0.0;
            if (!prodotto.equals("")) {
                //verifico UM e massa solo se ho il codice prodotto
                if (!sian.contains("#ERR")) {

                    JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i=0; i<ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa=obj.getDouble("sian_massa_volumica");

                    }

                }
                //prodotti non in litri (né in kg con massa volumica) vengono aggiunti senza vasca

                if (!(um.toLowerCase().equals("l"))  && !(um.toLowerCase().equals("kg") && massa>0) ) {
                    JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                        }



                    }
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "" , "", giacenza, 0 ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false ,"", "", null, null, "", "", "",0.0, "", "", "", "", "", "", "", "", "", 0.0));
                    table_vasca3.setItems(lista_3);


                } else {
                    final FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage=new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    final SearchVasca_2 controller2 = loader.getController();
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                        if (wd.labelWord.contains("#ERR")) FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                        wd = null;
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();


                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if (listas!=null) {
                            for (int o=0; o<listas.size(); o++) {
                                String codicev=listas.get(o).getColumn_codice_vaso();
                                String descrv=listas.get(o).getColumn_descr_vaso();
                                Double capacitav=listas.get(o).getColumn_capacita();
                                Double residuo=listas.get(o).getColumn_residuo();

                                            Double giacenza=listas.get(o).getColumn_esi();
                                int idv=listas.get(o).getColumn_id();
                                if (!codicev.equals("")) {

                                    int s=0;
                                    for (int i=0; i<lista_3.size(); i++) {
                                        if (lista_3.get(i).getColumn_codiceVasca().equals(codicev)) s++;
                                    }
                                    if (s==0) {
                                        // Same adjustment as in btnAggiungi2: a tank also being
                                        // discharged in table 1 shows residuo and giacenza as if
                                        // those litres had left; e.g. residuo 5, capacita 10 and
                                        // 300 L give residuo 8 and giacenza 200.
                                        for (int i=0; i<lista_1.size(); i++) {
                                            if (lista_1.get(i).getColumn_codiceVasca().equals(codicev)) {
                                                Double litris=lista_1.get(i).getColumn_qtaL();
                                                BigDecimal ref=new BigDecimal(residuo).multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2, RoundingMode.HALF_UP);
                                                residuo=ref.divide(new BigDecimal(100),2,RoundingMode.HALF_UP).doubleValue();
                                                giacenza=new BigDecimal(capacitav).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                                            }
                                        }
                                        // New target row with zero quantities and the send flag
                                        // ticked.
                                        lista_3.add(new ColumnTablePoolCompleta(idv, prodotto, "", codicev , descrv, giacenza, residuo ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "",0.0, "", "", "", "", "", "", "", "", "", capacitav));
                                        table_vasca3.setItems(lista_3);


                        } else FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }

                        }
                        }
                    });
                    wd.exec("123", inputParam -> {
                        try{

                            // Load certification values typed in the form; the body is matched by
                            // its description, as salva stores it.
                            String num_prot=editText_nprotidoneita3.getText().trim();
                            String data_ido="";
                            LocalDate enddtpw=dtp_dataidoneita3.getValue();
                            if (enddtpw!=null) data_ido= enddtpw.toString() ;
                            String ente_cert="";

                            CodiceDescrizioneComboBox we=cmbx_entecertificatore.getSelectionModel().getSelectedItem();
                            if (we!=null)   ente_cert=we.getDescrizione();
                            if (GESTIONE_VASCHE) {


                                // Three alternatives, each excluding the '@VASOWBS@' code: tanks
                                // with stock and space holding the product under the same
                                // certification; rows with zero stock whose capacita equals
                                // residuo; and group tanks with stock and space. The ids of fully
                                // emptied table-1 tanks are then OR-ed in.
                                String  src="  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+sqlText(prodotto)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' "
                                        + " AND  num_prot_ido='"+sqlText(num_prot)+"' AND ente_cert='"+sqlText(ente_cert)+"' AND data_ido='"+sqlText(data_ido)+"' AND codice_vaso<>'@VASOWBS@')  OR "+
                                        " \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR "+
                                        "(giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@')"
                                        +" AND codice_vaso<>'@VASOWBS@'\n";

                                for (int i=0; i<id_vasca.size(); i++) {
                                    // Each id adds " OR id=n"; e.g. ids 4 and 9 give " OR id=4  OR
                                    // id=9 " before the GROUP BY.
                                    src += " OR id="+id_vasca.get(i)+" ";
                                }
                                src+=" GROUP BY codice_vaso";

                                controller2.setSearchCaricoScarico(src);




                            } else {
                                                                        // Without tank management all tanks are offered,
                                                                        // grouped by code.
                                                                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }

                        } catch (JSONException e)   {

                        }

                        return 1;
                    });
                }

            }
        } catch (IOException|URISyntaxException|JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected load row; -1 means no selection and nothing changes.
     */
    @FXML
    void btnElimina3(ActionEvent event) {
        try {
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
                if (idriga!=-1) {
                    lista_3.remove(idriga);
                    table_vasca3.setItems(lista_3);
                }
        } catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }

    /**
     * Removes the selected first-discharge row; the discharge totals change at the next save
     * because salva sums the list.
     */
    @FXML
    void btnElimina1(ActionEvent event) {
        try {

            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga!=-1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Reads three parameters, binds every column to its row property, installs editing cells
        // and commit handlers, loads the operations list, resets the form, hides stock and
        // residual columns without tank management, hooks the product fields to their search
        // windows and fills the certifying bodies. Any exception stops the remaining setup and
        // shows its message in an alert.
        try {

            HashMap lis = FXMLDocumentController.util.getParameters();
            // The casts expect Boolean and Integer objects; a missing parameter unboxes null and
            // throws, ending setup in the catch below.
            GESTIONE_VASCHE = (Boolean) (lis.get("GESTIONE_VASCHE"));
            KG_ROUNDUP = (Boolean) (lis.get("KG_ROUNDUP"));
            WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            // je programme du contenu des colones 
            checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));
            // PropertyValueFactory resolves each name against the row class at run time; a name
            // matching no property or getter leaves that column empty.
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
            column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
            column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
            column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
            column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
            column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
            // The checked column uses CheckBoxTableCell for its Boolean value.
            checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
                @Override
                public TableCell<ColumnTableOperazioniCantina, Boolean> call(
                        TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                    return new CheckBoxTableCell<ColumnTableOperazioniCantina, Boolean>();
                }
            });

            // Tank table bindings; the three tables share ColumnTablePoolCompleta, so the same
            // property names repeat for each table.
            column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrizionevasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_residuovasca1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascal1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascakg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

            column_capacita2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_invio2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrizionevasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascal2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascakg2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
            column_titoloalcolpot2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_titoloalcolpot"));
            column_prodotto2.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_prodotto"));

            column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));
            column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));
            column_idvasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
            column_codicevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
            column_descrizionevasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
            column_giacenzavasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
            column_residuovasca3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
            column_qtavascal3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
            column_qtavascakg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

            // je programme les rendres editables 
            Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };

            // Discharge quantity columns of tables 1 and 2 get EditingCellDoubleScarico3 cells.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleScarico3("");
                }
            };

            // Load quantity columns of table 3 get EditingCellDoubleCarico3 cells.
            Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleCarico3("");
                }
            };

            // Editing cell for the String potential alcohol title of table 2.
            Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> cellDouble = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellDoubleString();
                }
            };

            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);

            // Runs after WBS_SHOW_LISTE_OPERAZIONI has been read, since refreshLista passes it on.
            refreshLista();
            resetta();
            clearCampi();
            // Without tank management the stock and residual columns of all three tables are
            // hidden; the values stay on the rows.
            if (GESTIONE_VASCHE == false) {
                column_giacenzavasca1.setVisible(false);
                column_giacenzavasca2.setVisible(false);
                column_giacenzavasca3.setVisible(false);
                column_residuovasca2.setVisible(false);
                column_residuovasca1.setVisible(false);
                column_residuovasca3.setVisible(false);
            }

            // Commit wiring: kg columns of tables 1 and 2 go to scaricoControlloKg, their litre
            // columns to scaricoControlloL through the edit wrappers, and table 3 to the carico
            // handlers; exceptions inside these handlers are discarded.
            column_invio1.setCellFactory(invioflag);
            column_invio1.setOnEditCommit(t -> updateColumnInvio1(t));
            column_qtavascakg1.setCellFactory(scarico);
            column_qtavascakg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtavascal1.setCellFactory(scarico);
            column_qtavascal1.setOnEditCommit(t -> scaricoControlloEdit1(t));

            column_invio2.setCellFactory(invioflag);
            column_invio2.setOnEditCommit(t -> updateColumnInvio2(t));
            column_qtavascakg2.setCellFactory(scarico);
            column_qtavascakg2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        scaricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtavascal2.setCellFactory(scarico);
            column_qtavascal2.setOnEditCommit(t -> scaricoControlloEdit2(t));
            column_titoloalcolpot2.setCellFactory(cellDouble);
            column_titoloalcolpot2.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, String>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) {
                    // The potential alcohol title is stored as typed, with no check; salva only
                    // requires it to be non-empty.
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_titoloalcolpot(t.getNewValue());
                }
            });

            column_invio3.setCellFactory(invioflag);
            column_invio3.setOnEditCommit(t -> updateColumnInvio3(t));
            column_qtavascakg3.setCellFactory(carico);
            column_qtavascakg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
                @Override
                public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                    try {
                        caricoControlloKg(t);
                    } catch (Exception e) {
                    }
                }
            });
            column_qtavascal3.setCellFactory(carico);
            column_qtavascal3.setOnEditCommit(t -> caricoControlloEdit(t));
            // DataPicker
            dtp_data.setValue(LocalDate.now());

            //controlli listeners
            editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> searchProdotto1Changed(observable, oldValue, newValue));

            // Each product field opens its search window when its text becomes a single character;
            // see searchProdotto1Changed and searchProdotto3Changed.
            editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> searchProdotto3Changed(observable, oldValue, newValue));

            //riempo combo box Enti Certificatori
            riempiComboBoxEnteCertificatore();

            // The lists are bound after being filled; later clear and add calls show directly in
            // the combo boxes and tables.
            cmbx_cert1.setItems(items);
            cmbx_entecertificatore.setItems(lista_entecertificatore);

            table_vasca1.setItems(lista_1);
            table_vasca2.setItems(lista_2);
            table_vasca3.setItems(lista_3);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
        }
    }

    /**
     * Refills the certifying bodies for the current company and sub-company, keeping a null entry
     * first so a blank choice exists. Each record becomes an entry with the id as text code and
     * the description; a bad record shows an alert and stops the loop, keeping the entries read so
     * far, and a server error shows its text.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);

        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String> varList = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        lastID.add(false);
        tipoSQL.add("select");
        String str = "";
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");

        str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,
                null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The numeric id is turned into text by appending an empty string.
                    lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    break;
                }
            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
        items.clear();
        items.add(null);
        if (!res.contains("#ERR:")) {
            if (res.contains("[|null|]") || res.contains("[]")) {
                // non ha trovato corrispondenze
            } else {
                // Brackets are stripped everywhere and commas split entries, so a field containing
                // a bracket or comma would change the parsing.
                String[] row = res.replace("[", "").replace("]", "").split(",");
                for (int i = 0; i < row.length; i++) {
                    // The -1 limit keeps trailing empty fields, so "N1#@D1#@" still yields three
                    // parts; entries with any other count are skipped.
                    String[] rowinrow = row[i].split("\\#@", -1);
                    if (rowinrow.length == 3) {
                        // Fields are trimmed, which also removes the space that follows each
                        // comma.
                        items.add(new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim()));
                    }
                }

            }
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
        }
        cmbx_cert1.setItems(items);
    }

    /**
     * Hides the send-id widgets and puts them back to the unticked "0" state; the text must stay
     * numeric because insert_update parses it.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");
        check_idSian.setSelected(false);

    }

    /**
     * Shows the send id when it is positive and ticks the box only when data_sian is a real date:
     * empty, "0000-00-00" and "null" all leave it unticked. Example: id 57 with "null" shows 57
     * unticked. A zero or negative id hides both widgets and resets the text to "0".
     */
    private void setIdSIAN(int id_sian, String data_sian) throws JSONException {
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
     * Validates and saves the form; it runs inside the lancio task and reports only through
     * wd.labelWord. It totals each table, collects missing required data, may create the discharge
     * and load external documents, then calls insert_update. A document failure deletes the
     * documents already made, and a failed batch deletes those made in this call. JSON, IO and URI
     * errors become "#ERR:" plus the exception message.
     */
    public void salva() throws ParseException {

        try {

            // testa
            String prodotto1 = "";
            String prodotto2 = "";
            String prodotto3 = "";
            String titoloalcoltot1 = "",
                    titoloalcolpot1 = "",
                    titoloalcoltot2 = "",
                    titoloalcoltot3 = "",
                    titoloalcolpot2 = "",
                    titoloalcolpot3 = "",
                    perc_igp1 = "",
                    perc_igp2 = "",
                    perc_igp3 = "";

            String ente_cert1 = "";
            String num_prot1 = "";
            String data_ido1 = "";
            String ente_cert3 = "";
            String num_prot3 = "";
            String data_ido3 = "";
            String note_ = "";
            String data_operazione = "";
            String temp_double = "";
            double qtaL1 = 0, qtaKg1 = 0, qtaL2 = 0, qtaKg2 = 0, qtaL3 = 0, qtaKg3 = 0;
            String tenore_zucchero1 = "";
            String tenore_zucchero3 = "";

            // Discharge certification from the combo box; the null entry leaves all three values
            // empty.
            CertificazioneComboBox tr = cmbx_cert1.getSelectionModel().getSelectedItem();
            if (tr != null) {
                num_prot1 = tr.getCodice();
                data_ido1 = tr.getDescrizione();
                ente_cert1 = tr.getEntecert();
            }

            // The load body is stored by its description.
            CodiceDescrizioneComboBox we = cmbx_entecertificatore.getSelectionModel().getSelectedItem();
            if (we != null) {
                ente_cert3 = we.getDescrizione();
            }
            num_prot3 = editText_nprotidoneita3.getText().trim();

            LocalDate dr = dtp_dataidoneita3.getValue();
            if (dr != null) {
                data_ido3 = dr.toString();
            }

            prodotto1 = editText_prodotto1.getText().trim();
            prodotto3 = editText_prodotto3.getText().trim();
            note_ = note.getText().trim();
            titoloalcoltot1 = editText_titolo_alcol_tot1.getText().trim();
            titoloalcoltot3 = editText_titolo_alcol_tot3.getText().trim();
            perc_igp1 = editText_percigp1.getText().trim();
            perc_igp3 = editText_percigp3.getText().trim();

            // Totals per table; e.g. rows of 300 L/390 kg and 200 L/260 kg in table 1 give qtaL1
            // 500 and qtaKg1 650.
            for (int i = 0; i < lista_1.size(); i++) {
                qtaKg1 += lista_1.get(i).getColumn_qtaKg();
                qtaL1 += lista_1.get(i).getColumn_qtaL();
            }
            for (int i = 0; i < lista_2.size(); i++) {
                qtaKg2 += lista_2.get(i).getColumn_qtaKg();
                qtaL2 += lista_2.get(i).getColumn_qtaL();
            }

            for (int i = 0; i < lista_3.size(); i++) {
                qtaKg3 += lista_3.get(i).getColumn_qtaKg();
                qtaL3 += lista_3.get(i).getColumn_qtaL();
            }

            LocalDate dat = dtp_data.getValue();
            if (dat != null) {
                data_operazione = dat.toString();
            }

            // Messages fill the array from index 0 without gaps, which is why only the first slot
            // is tested below.
            String[] campi_vuoti = new String[30];
            int count = 0;
             if (prodotto1.equals("")) {
                campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
                count++;
            } else {
                // The product registry must give non-empty stato fisico, pratica enologica and
                // classificazione; an empty registry array leaves all three blank and adds three
                // messages.
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico = "";
                String pratica_enologica = "";
                String classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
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
                if (titoloalcoltot1.equals("")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot Scarico) Campo bloccante";
                    count++;
                }
            }

            // Each table-2 row needs a product, its registry stato fisico and its own potential
            // alcohol title; pratica and classificazione are read but not required here.
            for (int k = 0; k < table_vasca2.getItems().size(); k++) {

                prodotto2 = table_vasca2.getItems().get(k).getColumn_prodotto();
                titoloalcolpot2 = table_vasca2.getItems().get(k).getColumn_titoloalcolpot();

                if (prodotto2.equals("")) {
                    campi_vuoti[count] = "(Prodotto 2 Scarico) Campo bloccante ";
                    count++;
                } else {
                    String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
                    JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                    String stato_fisico = "";
                    String pratica_enologica = "";
                    String classificazione = "";
                    for (int i = 0; i < ret.length(); i++) {
                        JSONObject obj = ret.getJSONObject(i);
                        stato_fisico = obj.getString("sian_cod_stato_fisico");
                        pratica_enologica = obj.getString("sian_pratiche_eno");
                        classificazione = obj.getString("sian_classificazione");
                    }

                    if (stato_fisico.equals("")) {
                        campi_vuoti[count] = "(Stato fisico Scarico 2) Campo bloccante";
                        count++;
                    }
                    if (titoloalcolpot2.equals("")) {
                        campi_vuoti[count] = "(Titolo Alcol Pot Scarico 2) Campo bloccante";
                        count++;
                    }

                }

            }

            // The load product checks mirror those of the discharge product, with titoloalcoltot3
            // as the required title.
            if (prodotto3.equals("")) {
                campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
                count++;
            } else {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                JSONArray ret = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                String stato_fisico = "";
                String pratica_enologica = "";
                String classificazione = "";
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject obj = ret.getJSONObject(i);
                    stato_fisico = obj.getString("sian_cod_stato_fisico");
                    pratica_enologica = obj.getString("sian_pratiche_eno");
                    classificazione = obj.getString("sian_classificazione");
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
                if (titoloalcoltot3.equals("")) {
                    campi_vuoti[count] = "(Titolo Alcol Tot Carico) Campo bloccante";
                    count++;
                }

            }
           

            // docucumenti mexal
            HashMap lis = FXMLDocumentController.util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            // Of these parameters, only RICHIESTA_DOCMEXAL_MODIFICA, the two sigla values and
            // WBS_MEXAL_LOTTI are used below.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            String SIGLA_WBS_MEXAL_SC = lis.get("SIGLA_WBS_MEXAL_SC").toString();
            String SIGLA_WBS_MEXAL_CR = lis.get("SIGLA_WBS_MEXAL_CR").toString();
            Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());

            // Totals are tested in litres with exact equality, so every one of the three parts
            // needs a quantity before the save can go on.
            if (qtaL1 == 0) {
                campi_vuoti[count] = "(Qta Scarico) campo bloccante ";
                count++;
            }
            if (qtaL2 == 0) {
                campi_vuoti[count] = "(Qta Scarico 2) campo bloccante ";
                count++;
            }
            if (qtaL3 == 0) {
                campi_vuoti[count] = "(Qta Carico) campo bloccante ";
                count++;
            }

           
            // Any message stops the save before documents or SQL; the list, one message per line,
            // reaches the alert in lancio.
            if (campi_vuoti[0] != null) {
                StringBuilder builder = new StringBuilder();
                for (String s : campi_vuoti) {
                    if (s != null) {
                        builder.append(s + "\r\n");
                    }
                }
                wd.labelWord = "#ERR:"+builder.toString();
                return;
            }

            String ret = "", resulT = "";
            // A new list each save, so only documents from this save, or reused ones, are linked
            // by insert_update.
            docsMX = new ArrayList<>();
            List<String> prodotto = new ArrayList<>();
            List<Double> qta = new ArrayList<>();
            List<String> iva_prodotto = new ArrayList<>();
            List<String> lotto = new ArrayList<>();
            List<Double> lotto_qta = new ArrayList<>();
            boolean scriviMexal = false;
            // With RICHIESTA_DOCMEXAL_MODIFICA off, documents are always created. With it on, a
            // confirmed overwrite creates them, an edit without confirmation reuses the linked
            // ones from getDocumentiFromID, and a new operation creates them.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {
                    scriviMexal = true;
                } else if (flag_modifica) {
                    // in modifica si riprendono i documenti gia' collegati
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));

                } else {
                    scriviMexal = true;
                }
            } else {
                scriviMexal = true;
            }
            if (scriviMexal) { // devo scrivere su mexal
                prodotto.clear();
                iva_prodotto.clear();
                qta.clear();
                lotto.clear();
                lotto_qta.clear();

                // checkArtMexal returns "#ERR:" text on failure, otherwise a count parsed as an
                // int; above zero the product is linked and gets a document line.
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
                if (resulT.contains("#ERR:")) { // controllo se l'articolo è collegato a mexal
                    // errore a db
                    wd.labelWord = resulT.trim();

                    return;
                }

                int collegato = Integer.parseInt(resulT);

                // Document lines carry kg, an empty lot with lot quantity 0 and the VAT of the
                // mapped article.
                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaKg1);
                    lotto.add("");
                    lotto_qta.add(0.0);
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                }

                // ora carico il 2 scarico dalla tab table_vasca2
                for (int i = 0; i < table_vasca2.getItems().size(); i++) {
                    // Every table-2 row with a linked product adds a line to the same discharge
                    // document.
                    resulT = FXMLDocumentController.sk1Comm.checkArtMexal(table_vasca2.getItems().get(i).getColumn_prodotto());
                    if (resulT.contains("#ERR:")) { // controllo se l'articolo è collegato a mexal
                        // errore a db
                        wd.labelWord = resulT.trim();

                        return;
                    }
                    collegato = Integer.parseInt(resulT);

                    if (collegato > 0) {
                        prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca2.getItems().get(i).getColumn_prodotto()));
                        iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(table_vasca2.getItems().get(i).getColumn_prodotto())));
                        qta.add(table_vasca2.getItems().get(i).getColumn_qtaKg());
                        lotto.add("");
                        lotto_qta.add(0.0);
                    }
                }

                // One discharge document with sigla SIGLA_WBS_MEXAL_SC and type "SCA", only if at
                // least one product was linked; the number comes from getNumeroDocumentoMX with
                // idRowSelected, which is 0 for a new operation.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_SC;
                    String tipo_mov = "SCA";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "DOLC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);

                    // A reply without "#ERR" is the document descriptor: it is kept in docsMX and
                    // labelWord is cleared. Otherwise the documents in docsMX are deleted;
                    // labelWord keeps the creation error, or is replaced by the deletion error if
                    // that fails too.
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                    if (!wd.labelWord.equals("")) {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            // errre da reportare

                            wd.labelWord = trw;
                            return;
                        } else {
                            return;
                        }
                    }
                }

                // The lists are emptied so the load document carries only the load product.
                wd.labelWord = "";
                prodotto.clear();
                qta.clear();
                lotto.clear();
                iva_prodotto.clear();
                lotto_qta.clear();

                // ##################### PROCESSO IL CARICO #####################
                resulT = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
                if (resulT.contains("#ERR:")) { // controllo se l'articolo è collegato a mexal
                    // errore a db
                    wd.labelWord = resulT.trim();

                    return;
                }
                // The load product goes through the same link check and, when linked, adds one
                // line with qtaKg3.
                collegato = Integer.parseInt(resulT);

                if (collegato > 0) {
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }

                // Load document with SIGLA_WBS_MEXAL_CR and type "CAR"; a failure here also
                // deletes the discharge document created above, since it is already in docsMX.
                if (prodotto.size() > 0) {
                    String sigla = SIGLA_WBS_MEXAL_CR;
                    String tipo_mov = "CAR";
                    String numero = FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                    wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "DOLC", lotto, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false, "", FXMLDocumentController.GLOBAL_MAGAZZINO, numero);
                    if (!wd.labelWord.contains("#ERR")) {
                        docsMX.add(wd.labelWord);
                        wd.labelWord = "";
                    }
                    if (!wd.labelWord.equals("")) {
                        String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                        if (trw.contains("#ERR")) {
                            wd.labelWord = trw;
                            return;
                        } else {
                            return;
                        }

                    }
                }

            }

            // insert_update stores the server reply in labelWord, which the check below and the
            // lancio callback read.
            insert_update(data_operazione, prodotto1, prodotto3, qtaKg1, qtaL1, perc_igp1, titoloalcoltot1, num_prot1, data_ido1, ente_cert1, num_prot3, data_ido3, ente_cert3, qtaKg3, qtaL3, perc_igp3, titoloalcoltot3, note_);

            // If the database batch failed after this save created documents, they are deleted and
            // a deletion error is appended on a new line. Reused documents are never deleted here,
            // because scriviMexal is then false.
            if (scriviMexal && wd.labelWord.contains("#ERR") && !docsMX.isEmpty()) {
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = wd.labelWord + "\r\n" + trw;
                }
            }

        } catch (JSONException | IOException | URISyntaxException ex) {

            wd.labelWord = "#ERR:" + ex.getMessage();
        }

    }

    /**
     * Clears every field, the three tank lists and the certification list, sets the date to today,
     * leaves edit mode and zeroes idRowSelected. It does not touch the send-id widgets or the
     * product fields' editability; callers pair it with clearCampi and setEditable.
     */
    public void resetta() {
        note.setText("");
        editText_prodotto1.setText("");
        editText_prodotto3.setText("");
        editText_prodottodescrizione1.setText("");

        editText_prodottodescrizione3.setText("");

        editText_percigp1.setText("");
        editText_percigp3.setText("");
        editText_titolo_alcol_tot1.setText("");

        editText_titolo_alcol_tot3.setText("");

        // Selects the first entry, the null body.
        cmbx_entecertificatore.getSelectionModel().selectFirst();
        editText_nprotidoneita3.setText("");
        dtp_dataidoneita3.setValue(null);
        flag_modifica = false;
        dtp_data.setValue(LocalDate.now());

        idRowSelected = 0;
        lista_1.clear();
        lista_2.clear();
        lista_3.clear();
        cmbx_cert1.getSelectionModel().clearSelection();
        // items is then emptied down to its null entry; riempiComboBoxCertificazione refills it
        // later for a chosen or loaded product.
        cmbx_cert1.getSelectionModel().selectFirst();
        items.clear();
        items.add(null);

    }

    /**
     * Loads operation idRowSelected into the form; rowID is not read. It first reads the send id
     * and date, then runs one multi-statement SQL script that builds tank stock and free space in
     * temporary tables and returns one row per movement line. Each row goes to table 1, 2 or 3 by
     * tipo_mov and prod_stato, and the matching header fields are filled. All UI changes go
     * through Platform.runLater; errors end in wd.labelWord.
     */
    public void modifica(int rowID) throws JSONException {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            String MEXAL_COLLEGAMENTO = lis.get("MEXAL_COLLEGAMENTO").toString();
            String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
            String MEXAL_PRODUZIONE = lis.get("MEXAL_PRODUZIONE").toString();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            int id_mov = 0;
            flag_modifica = true;

            List<String> tipoSQL = new ArrayList<String>();
            List<String> strSQL = new ArrayList<String>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
            List<Boolean> lastID = new ArrayList<Boolean>();

            String str = "";
            String data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;
            /*cert*/
            String ente_cert_vecchio = "";
            String ente_cert = "";
            lastID.add(Boolean.FALSE);
            String data_ido_vecchio = "";
            /*json*/
            JSONArray arrayJson;
            /*id_sian*/
            int id_sian = 0;
            String data_sian = "";
            lastID.add(Boolean.FALSE);

            /*
             * LEGGE ID SIAN
             */
            tipoSQL.add("select");
            // A '0000-00-00' date comes back as NULL, the same as no date.
            strSQL.add(
                    "SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + ""
            );
            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction#@" + str);
            /*parse*/
            if (data_select.contains("#ERR:")) {
                // The failure text is kept for the end callback in modificaMovimentazione.
                wd.labelWord = "#ERR:" + data_select;
                return;
            } else {
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    id_sian = rec.getInt("invio_sian_id");
                    data_sian = rec.getString("invio_sian_data");
                }
            }
            /*set*/
            int ids = id_sian;
            String ddata = data_sian;
            // UI changes go through Platform.runLater, which runs them on the JavaFX application
            // thread in the order posted.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        setIdSIAN(ids, ddata);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            /*
             * lista pool
             */
            tipoSQL = new ArrayList<String>();
            strSQL = new ArrayList<String>();
            lenghtBidimensionalArray = new ArrayList<Integer>();
            lastID = new ArrayList<Boolean>();
            lastID.add(Boolean.FALSE);

            tipoSQL.add("selectRS");
            // Drops and recreates session temporary tables, then fills table_final: first for
            // tanks with flg_gruppo other than 1, stock per tank, product and certification plus
            // the tank's total stock; then the same for group tanks. residuo is ((capacita × 100)
            // − totale_giacenza) / 100; e.g. capacita 50 with total 3000 gives 20. tb_movvasi
            // holds this operation's tank lines. The final SELECT joins operation, movements,
            // product registry, sugar content, certifying body, tank lines and table_final.
            String strs = " DROP TEMPORARY TABLE IF EXISTS table_base;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_asopra;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n"
                    + " \n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_intb;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n"
                    + " \n"
                    + " DROP TEMPORARY TABLE IF EXISTS table_final;\n"
                    + " \n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sopramezzo(\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "tipo_vaso VARCHAR(255),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita DECIMAL(18,5),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "giacenza DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomez(\n"
                    + "id_vaso BIGINT(20),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoin(\n"
                    + "id_vaso BIGINT(20),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_asopra(\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "tipo_vaso VARCHAR(255),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita DECIMAL(18,5),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "totale_giacenza DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "residuo DECIMAL(18,5),\n"
                    + "totale_giacenza DECIMAL(18,5),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1; \n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoinss(\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_sottomezjoinss (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_sottomezjoinss (codice_vaso);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_asopra (codice_vaso);\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_asopra (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "\n"
                    + "INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert\n"
                    + "FROM gen_vasi_vinari_ana AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + "LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n"
                    + "GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n"
                    + "ORDER BY c.cod_tipo_vino);\n"
                    + "INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n"
                    + "a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n"
                    + "FROM table_base AS a\n"
                    + "GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n"
                    + "INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n"
                    + "a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n"
                    + "FROM table_sopraint AS a );\n"
                    + "INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n"
                    + "FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n"
                    + "WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='' \n"
                    + "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n"
                    + "INSERT INTO table_sottomezjoin(\n"
                    + "SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n"
                    + "FROM c_movimenti AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' "
                    + "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n"
                    + "INSERT INTO table_sottomezjoinss(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n"
                    + "FROM table_sottomezjoin AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id);\n"
                    + "INSERT INTO table_asopra(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n"
                    + "a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n"
                    + "FROM table_sopramezzo AS a \n"
                    + "LEFT JOIN table_sottomezjoinss AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n"
                    + "INSERT INTO table_bsopra( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n"
                    + "FROM gen_vasi_vinari_ana AS a \n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo<>1 \n"
                    + "GROUP BY a.codice_vaso);\n"
                    + "INSERT INTO table_final(\n"
                    + "SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n"
                    + "FROM table_asopra AS a \n"
                    + "LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n"
                    + "\n"
                    + "\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "icqrf VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intbsopra(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "icqrf VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoin(\n"
                    + "id_vaso BIGINT(20),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoins(\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido DATE,\n"
                    + "ente_cert VARCHAR(255),\n"
                    + "qta_vaso DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_bsotto(\n"
                    + "cod_committente VARCHAR(15),\n"
                    + "azienda VARCHAR(15),\n"
                    + "sotto_az VARCHAR(15),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(255),\n"
                    + "tipo_vaso VARCHAR(255),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita DECIMAL(18,5),\n"
                    + "cod_tipo_vino VARCHAR(100),\n"
                    + "giacenza DECIMAL(18,5),\n"
                    + "num_prot_ido VARCHAR(255),\n"
                    + "data_ido VARCHAR(255),\n"
                    + "ente_cert VARCHAR(255)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n"
                    + "cancellato_reale VARCHAR(10),\n"
                    + "flg_gruppo INT(1),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "totale_giacenza DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_intbjoins (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_intbjoins (codice_vaso);\n"
                    + "CREATE INDEX index_names\n"
                    + "ON table_bsotto (codice_vaso);\n"
                    + "CREATE INDEX index_name\n"
                    + "ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n"
                    + "\n"
                    + "INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n"
                    + " FROM gen_vasi_vinari_ana AS a \n"
                    + " LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + " LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n"
                    + " GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n"
                    + "INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n"
                    + " FROM  table_intb AS a );\n"
                    + " INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente=''  \n"
                    + "GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert );\n"
                    + "INSERT INTO table_intbjoins(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n"
                    + " FROM table_intbjoin AS a \n"
                    + " LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1);\n"
                    + "INSERT INTO table_bsotto(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n"
                    + "a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n"
                    + " FROM table_intbsopra AS a \n"
                    + " LEFT JOIN table_intbjoins AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n"
                    + " INSERT INTO table_bsottojoin(SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n"
                    + " FROM gen_vasi_vinari_ana AS a \n"
                    + " LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n"
                    + "WHERE b.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND b.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND b.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND b.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' AND a.flg_gruppo=1 \n"
                    + "GROUP BY a.codice_vaso);\n"
                    + "INSERT INTO table_final(\n"
                    + "SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n"
                    + "FROM table_bsotto AS a\n"
                    + "LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n"
                    + "\n"
                    + "\n"
                    + " \n"
                    + "  DROP TEMPORARY TABLE IF EXISTS tb_movvasi;\n"
                    + "\n"
                    + "CREATE TEMPORARY TABLE IF NOT EXISTS tb_movvasi(\n"
                    + "id_mov BIGINT(20),\n"
                    + "flg_invio_sian INT(1),\n"
                    + "id BIGINT(20),\n"
                    + "codice_vaso VARCHAR(60),\n"
                    + "tipo_vaso VARCHAR(2),\n"
                    + "descr_vaso VARCHAR(255),\n"
                    + "capacita VARCHAR(255),\n"
                    + "qta_mov DECIMAL(18,5)\n"
                    + ")ENGINE=INNODB DEFAULT CHARSET=latin1;\n"
                    + "\n"
                    + "INSERT INTO tb_movvasi(SELECT c.id_mov,IFNULL(c.flg_invio_sian,0) AS flg_invio_sian,d.id,d.codice_vaso,d.tipo_vaso,\n"
                    + "d.descr_vaso,d.capacita,c.qta_mov\n"
                    + "FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n"
                    + "LEFT JOIN gen_vasi_vinari_mov AS c ON b.id=c.id_mov\n"
                    + "LEFT JOIN gen_vasi_vinari_ana AS d ON c.id_vaso=d.id\n"
                    + "WHERE a.id=" + idRowSelected + " \n"
                    + "GROUP BY c.id,d.codice_vaso,d.azienda,d.sotto_az,d.icqrf,d.cod_committente);\n"
                    + "\n"
                    + "\n"
                    + "\n"
                    + "SELECT IFNULL(h.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,\n"
                    + "a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,\n"
                    + "b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,\n"
                    + "b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,bb.flg_invio_sian,bb.codice_vaso,bb.tipo_vaso,\n"
                    + "bb.descr_vaso,bb.capacita,IF(IFNULL(cc.id,0)=0,b.litri,bb.qta_mov) AS qta_mov ,cc.residuo,cc.totale_giacenza,cc.cancellato_reale,cc.flg_gruppo,IFNULL(cc.id,0) AS id_vaso\n"
                    + "FROM c_operazioni AS a \n"
                    + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n"
                    + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda \n"
                    + "AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n"
                    + "LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n"
                    + "LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda \n"
                    + "LEFT JOIN tb_movvasi AS bb ON b.id=bb.id_mov\n"
                    + "LEFT JOIN (SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n"
                    + "a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n"
                    + "FROM table_final AS a \n";
            // Keeps one table_final row per tank id.
            strs += "  GROUP BY id ";
            // HAVING drops the '@VASOWBS@' code and tanks whose cancellato_reale is anything but
            // '', 'false' or NULL. The WHERE tests z columns, so a movement whose product has no
            // registry row under the current company codes is left out.
            strs += " HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale))) AS cc ON bb.id=cc.id\n"
                    + "WHERE a.id=" + idRowSelected + " AND z.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND z.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND z.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' ";
            strSQL.add(strs);

            str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT,
                    "dbInteraction#@" + str);
            if (!data_select.contains("#ERR:")) {
                // qta_mov is the tank line quantity, or the movement's litri when no tank matched
                // and id_vaso is 0.
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                String tipo_mov = "";
                String cod_stato_fisico = "";
                String num_prot = "";
                id_mov = 0;
                int id_ente = 0;
                String prodotto = "";
                String tipovino_car = "";
                String prod_stato = "";
                String descrizione = "";
                String percigp = "";
                String titolo_alcol_tot = "";
                String titolo_alcol_pot = "";
                String titolo_alcol_eff = "";
                String data_ido = "";
                String note = "";
                String prodottoMexal = "";
                double qta_mov = 0.0;
                double qta = 0.0;
                double litri = 0.0;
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

                double massa = 0;
                int ls = 0;
                int back_idmov = 0;
                // One JSON row per movement and tank line; header values are overwritten row by
                // row, so the last row's note and date win.
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);

                        tipo_mov = rec.getString("tipo_mov");
                        prod_stato = rec.getString("prod_stato");
                        descrizione = rec.getString("descrizione");
                        cod_prod_mx = rec.getString("cod_prod_mx");
                        percigp = rec.getString("perc_igp").trim();
                        qta_mov = rec.getDouble("qta_mov");
                        qta = rec.getDouble("qta");
                        litri = rec.getDouble("litri");
                        titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                        titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                        titolo_alcol_eff = rec.getString("titolo_alcol_eff");
                        id_mov = rec.getInt("id");

                        // A JSON null prints as "null", turned into 0 before parsing.
                        id_ente = Integer.parseInt(rec.get("id_ente").toString().replace("null", "0"));
                        atto_cert = rec.getString("sian_atto_certificato");
                        num_prot = rec.getString("num_prot_ido");
                        ente_cert = rec.getString("ente_cert");
                        data_ido = rec.getString("data_ido").replace("null", "");
                        data_oper = rec.getString("data_oper");

                        percigp = rec.getString("perc_igp"); //perc igp

                        prodotto = rec.getString("cod_tipo_vino");//prodotto
                        prodottodescr = rec.getString("descrizione");
                        massa = rec.getDouble("sian_massa_volumica");
                        tenore_zucchero = rec.getString("tenore_zucchero"); //tenore zucchero
                        descr_tenore_zucchero = rec.getString("descr_tenore_zucchero");
                        esonero_deroga = rec.getString("cod_esonero_deroga");
                        data_documento_giust = rec.getString("data_doc_giustificativo").replace("null", "");
                        num_doc_giust = rec.getString("numero_doc_giustificativo").replace("null", "");
                        note = rec.getString("note").replace("null", "");
                        String num_prots = rec.getString("num_prot_ido");
                        String ente_certs = rec.getString("ente_cert");
                        String data_idos = rec.getString("data_ido").replace("null", "");

                        /*dati operazione*/
                        String noteOp = note;
                        String dataOp = data_oper;
                        // Note and date are set for every row; LocalDate.parse needs data_oper in
                        // yyyy-MM-dd form.
                        Platform.runLater(() -> {
                            this.note.setText(noteOp);

                            if (!dataOp.equals("")) {
                                dtp_data.setValue(LocalDate.parse(dataOp));
                            }
                        });

                        /*
                         * carica componenti
                         */
                        String percigpd = rec.getString("perc_igp");
                        String titolo_alcol_tots = rec.getString("titolo_alcol_tot");
                        String id_vaso = rec.get("id_vaso").toString();
                        // Signed quantity of the line; discharge lines are stored as negative
                        // values.
                        BigDecimal qtas = new BigDecimal(qta_mov);
                        // Main discharge, tipo S with state B: the sign is flipped for display.
                        // Example: qta_mov −250 at density 1.2 gives 250 L and 300 kg; a density
                        // of 0, or 99 and above, gives 250 kg.
                        if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                            qtas = qtas.multiply(new BigDecimal(-1));
                            /*CALCOLO QUANTITA IN KG*/
                            double kg = 0;
                            // Here only the density decides the conversion; the unit of measure is
                            // not consulted, unlike in the edit handlers.
                            if (massa > 0 && massa < 99) {
                                kg = FXMLDocumentController.util.MyMathRound(qtas.doubleValue() * massa, 3);
                            } else {
                                kg = qtas.doubleValue();
                            }
                            double L = qtas.doubleValue();

                            // KG_ROUNDUP is read again from the same parameter map for each line.
                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                            if (KG_ROUNDUP) {
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }

                            // A positive id_vaso means the line matched a tank in table_final; the
                            // row's stock is the tank total and its residuo the free space.
                            if (Integer.parseInt(id_vaso) > 0) {
                                double capacita = rec.getDouble("capacita");
                                double giacenza = new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();
                                double residuo = new BigDecimal(rec.get("residuo").toString()).doubleValue();
                                String codice_vaso = rec.get("codice_vaso").toString();
                                String descr_vaso = rec.get("descr_vaso").toString();
                                String flg_invio_sian = rec.get("flg_invio_sian").toString();

                                boolean relbool = false;
                                // flg_invio_sian 1 ticks the row's send flag.
                                if (Integer.parseInt(flg_invio_sian) == 1) {
                                    relbool = true;
                                }

                                ColumnTablePoolCompleta row = new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso,
                                        giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,
                                        FXMLDocumentController.util.MyMathRound(L, 3),
                                        FXMLDocumentController.util.MyMathRound(kg, 3),
                                        relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "",
                                        "", capacita);
                                // Rows are added on the application thread because the lists are
                                // bound to the tables.
                                Platform.runLater(() -> lista_1.add(row));

                            } else {
                                // Line without a tank: stock is the product total from
                                // giacenzaVino, last record winning, and the row id is the
                                // movement id.
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                /*=giacenza pool*/
                                double giacenza_back = 0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                // Both quantity columns hold the litres made positive; no density
                                // is applied.
                                ColumnTablePoolCompleta row = new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "",
                                        giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,
                                        FXMLDocumentController.util.MyMathRound(-litri, 3),
                                        FXMLDocumentController.util.MyMathRound(qtas.doubleValue(), 3),
                                        false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "",
                                        "", 0.0
                                );
                                Platform.runLater(() -> lista_1.add(row));

                            }
                        } else if (tipo_mov.equals("S") && prod_stato.equals("I1")) {
                            // Second discharge, tipo S with state I1, goes to table 2 with the
                            // same sign flip.
                            qtas = qtas.multiply(new BigDecimal(-1));

                            if (Integer.parseInt(id_vaso) > 0) {
                                /*CALCOLO QUANTITA IN KG*/
                                double kg = 0;
                                if (massa > 0 && massa < 99) {
                                    kg = FXMLDocumentController.util.MyMathRound(qtas.doubleValue() * massa, 3);
                                } else {
                                    kg = qtas.doubleValue();
                                }
                                double L = qtas.doubleValue();

                                boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                                if (KG_ROUNDUP) {
                                    kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                }
                                double capacita = rec.getDouble("capacita");
                                double giacenza = new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();
                                double residuo = new BigDecimal(rec.get("residuo").toString()).doubleValue();
                                String codice_vaso = rec.get("codice_vaso").toString();
                                String descr_vaso = rec.get("descr_vaso").toString();
                                String flg_invio_sian = rec.get("flg_invio_sian").toString();

                                boolean relbool = false;
                                if (Integer.parseInt(flg_invio_sian) == 1) {
                                    relbool = true;
                                }

                                ColumnTablePoolCompleta row = new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso,
                                        giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,
                                        FXMLDocumentController.util.MyMathRound(L, 3),
                                        FXMLDocumentController.util.MyMathRound(kg, 3),
                                        relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "",
                                        "", capacita);
                                Platform.runLater(() -> lista_2.add(row));
                            } else {
                                // Without a tank, qta_mov and litri are both negated, giving
                                // positive litres in both columns.
                                Double qtasd = qta_mov * -1;
                                litri = litri * (-1);
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                /*=giacenza pool*/
                                double giacenza_back = 0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }
                                ColumnTablePoolCompleta row = new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "",
                                        giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,
                                        FXMLDocumentController.util.MyMathRound(litri, 3),
                                        FXMLDocumentController.util.MyMathRound(qtasd.doubleValue(), 3),
                                        false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "",
                                        "", 0.0
                                );
                                Platform.runLater(() -> lista_2.add(row));
                            }
                        } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                            /*CALCOLO QUANTITA IN KG*/
                            double kg = 0;
                            // Load lines, tipo C with state F, are already positive, so no sign
                            // change; density 1.25 turns 400 L into 500 kg.
                            if (massa > 0 && massa < 99) {
                                kg = FXMLDocumentController.util.MyMathRound(qtas.doubleValue() * massa, 3);
                            } else {
                                kg = qtas.doubleValue();
                            }
                            double L = qtas.doubleValue();

                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
                            if (KG_ROUNDUP) {
                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                            }

                            if (Integer.parseInt(id_vaso) > 0) {
                                double capacita = rec.getDouble("capacita");
                                double giacenza = new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();
                                double residuo = new BigDecimal(rec.get("residuo").toString()).doubleValue();
                                String codice_vaso = rec.get("codice_vaso").toString();
                                String descr_vaso = rec.get("descr_vaso").toString();
                                String flg_invio_sian = rec.get("flg_invio_sian").toString();

                                boolean relbool = false;
                                if (Integer.parseInt(flg_invio_sian) == 1) {
                                    relbool = true;
                                }

                                ColumnTablePoolCompleta row = new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso,
                                        giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,
                                        FXMLDocumentController.util.MyMathRound(L, 3),
                                        FXMLDocumentController.util.MyMathRound(kg, 3),
                                        relbool, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "",
                                        "", capacita);
                                Platform.runLater(() -> lista_3.add(row));
                            } else {
                                JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                double giacenza_back = 0;
                                for (int j = 0; j < ar.length(); j++) {
                                    JSONObject obj = ar.getJSONObject(j);
                                    giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);
                                }

                                ColumnTablePoolCompleta row = new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "",
                                        giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,
                                        FXMLDocumentController.util.MyMathRound(litri, 3),
                                        FXMLDocumentController.util.MyMathRound(qtas.doubleValue(), 3),
                                        false, "", "", null, null, cod_prod_mx, "", "", 0.0, "", "", "", "", "", "", "", "",
                                        "", 0.0
                                );
                                Platform.runLater(() -> lista_3.add(row));
                            }
                        }

                        /*
                         * riempie i campi dei pool
                         */
                        if (id_mov != back_idmov) {
                            // The discharge movement fills the product, title and certification
                            // fields of the discharge side.
                            if (tipo_mov.equals("S") && prod_stato.equals("B")) {
                                String prodottos = prodotto;
                                String descriziones = descrizione;

                                /*
                                 * carica certificazioni
                                 */
                                Platform.runLater(() -> {
                                    try {
                                        // The refill is posted before the selection below, and
                                        // runLater keeps that order, so the choice is made on the
                                        // new list.
                                        riempiComboBoxCertificazione(prodottos);
                                    } catch (JSONException ex) {
                                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                });

                                /*
                                 seleziona certificazione equivalente, se c'è seleziona altrimenti seleziona la prima
                                 */
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*imposta dati*/
                                        editText_prodotto1.setText(prodottos);
                                        editText_prodotto1.setEditable(false);
                                        editText_prodottodescrizione1.setText(descriziones);
                                        editText_percigp1.setText(percigpd);
                                        editText_titolo_alcol_tot1.setText(titolo_alcol_tots);

                                        // With a stored protocol number a new entry built from the
                                        // stored values is passed to select; without one the
                                        // first, null, entry is chosen.
                                        if (!num_prots.equals("")) {
                                            CertificazioneComboBox rts = new CertificazioneComboBox(num_prots, data_idos, ente_certs);
                                            cmbx_cert1.getSelectionModel().select(rts);
                                        } else {
                                            cmbx_cert1.getSelectionModel().selectFirst();
                                        }
                                    }

                                });

                            } else if (tipo_mov.equals("C") && prod_stato.equals("F")) {
                                // The load movement fills the load product, title, body, protocol
                                // and date fields.
                                String prodottos = prodotto;
                                String descriziones = descrizione;
                                String ente_certss = ente_certs;
                                String id_entes = descrizione;

                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*
                                         carica dati pool
                                         */
                                        editText_prodotto3.setText(prodottos);
                                        editText_prodotto3.setEditable(false);
                                        editText_prodottodescrizione3.setText(descriziones);
                                        editText_percigp3.setText(percigpd);
                                        editText_titolo_alcol_tot3.setText(titolo_alcol_tots);

                                        // An empty body selects the null entry.
                                        if (ente_certs.equals("")) {
                                            cmbx_entecertificatore.getSelectionModel().selectFirst();
                                        } else {
                                            CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(String.valueOf(id_entes), ente_certss);
                                            if (we != null) {
                                                cmbx_entecertificatore.getSelectionModel().select(we);
                                            }
                                        }

                                        editText_nprotidoneita3.setText(num_prots);
                                        if (!data_idos.equals("")) {
                                            // The suitability date must be yyyy-MM-dd for
                                            // LocalDate.parse.
                                            dtp_dataidoneita3.setValue(LocalDate.parse(data_idos));
                                        } else {
                                            dtp_dataidoneita3.setValue(null);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException ex) {
                        // A JSON error stops the loop; rows already posted stay in the tables.
                        wd.labelWord = "#ERR:" + ex.toString();
                        return;
                    }
                }
                // Edit mode is set again once every row has been read.
                flag_modifica = true;
            } else {
                wd.labelWord = "#ERR:" + data_select;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.toString();
        }
    }

    /**
     * Inserisce i movimenti e l'operazione nel database se possibile
     *
     */
    public void insert_update(String data_operazione, String prodotto1, String prodotto3, double qtaKg1, double qtaL1, String percigp1, String titoloalcoltot1, String num_prot1, String data_ido1, String ente_cert1, String num_prot3, String data_ido3, String ente_cert3, double qtaKg3, double qtaL3, String percigp3, String titoloalcoltot3, String note) {
        // Builds and sends the whole save as one parameterised batch: in edit mode a DELETE of the
        // old operation, the new c_operazioni row, the discharge movement with its tank lines, one
        // movement per table-2 row, the load movement with its tank lines, the c_movimenti_mx
        // links from docsMX and, with a send id, an UPDATE of it. Parallel lists hold each
        // statement's SQL, type, last-id flag and parameter count; tipo_ins and valore hold one
        // parameter row per statement. The server reply ends in wd.labelWord.
        String data_select = "";
        try {
            int iterator = 0; //conta il numero iterazioni
            int flg;
            Double actualQTA = 0.0;

            HashMap map = FXMLDocumentController.util.getParameters();
            boolean sian_vasi = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString()); //invio vasi vinari a Sian?
            Double totVol = 0.0;
            int iteratorVasca=0;
            int iteratorProdotto=0;
            double qtaKg=0.0;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            data_select = "";
            String[][] tipo_ins = null;
            String[][] valore = null;

            int size3 = table_vasca3.getItems().size(); //verso le vasche
            int size2 = table_vasca2.getItems().size(); //dalle vasche
            int size1 = table_vasca1.getItems().size(); //da piazzola


            // mo counts the operation statements: INSERT and SET @id_oper, plus the DELETE when
            // editing.
            int mo = 2; //se update 3 altrimenti insert il flusso è diverso
            if (flag_modifica) {
                mo = 3;
            }
            int idsi = 0;
            // One row more for the closing UPDATE when the operation has a send id.
            if (Integer.parseInt(check_idSian.getText()) > 0) {
                idsi = 1;
            }
            int mas = 0;
            String stato_fisico = "";
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            double massa = 0;
            double volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica e l'unità di misura è Kg produce sia il movimento che le righe su c_gen_vasi_vinari_mov
                // Discharge rows: INSERT, SET @id_mov and one tank line per table-1 row when the
                // unit converts; e.g. 3 tanks give 5.
                mas = mas + 2 + size1;
            } else {
                mas = mas + 2;   //altrimenti solo il movimento al sian
            }


            int mas2 = 0;
            for (int i = 0; i < size2; i++) {
                stato_fisico = "";
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(table_vasca2.getItems().get(i).getColumn_prodotto());
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                    massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica produce sia il movimento che le righe su c_gen_vasi_vinari_mov
                    // Each table-2 row adds INSERT and SET, plus one tank line when its unit
                    // converts.
                    mas2 = mas2 + 3;
                } else {
                    mas2 = mas2 + 2;   //altrimenti solo il movimento al sian
                }
            }


            int mas3 = 0;
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3 );
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3 );
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica produce sia il movimento che le righe su c_gen_vasi_vinari_mov
                // Load rows: INSERT, SET and one tank line per table-3 row when the unit converts.
                mas3 = mas3 + 2 + size3;
            } else {
                mas3 = mas3 + 2;   //altrimenti solo il movimento al sian
            }


            // Total parameter rows, one per statement. Example: new operation (2), discharge in
            // litres with 2 tanks (4), one table-2 row in litres (3), load in kg without density
            // (2), two documents and no send id give 13. The counts above must match the
            // statements added below, or an array index overflows.
            int num_righe= mas2+ mas3 + mo + (docsMX.size()) + idsi + mas; 

            // Each row can hold up to 35 parameter values.
            tipo_ins=new String[num_righe][35];//creo spazio all'array
            valore=new String[num_righe][35];
            String hj;

            /* cancello i record fatti in precedenza con lo stesso id operazione
            (* Se non esce nessun id da cancellare non fa nulla) */
            if (flag_modifica) {
                // Only the c_operazioni row is deleted by this batch; the rows below are inserted
                // as for a new operation.
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                // Statements without parameters still take a row, with an empty first slot and
                // length 0.
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

            //genera query x inserire l'operazione
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,
                    "DO", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1",
                    "", "", "", "0", "", "", "", "");
            
            // sqlUtil exposes the statement it just generated through shared lists; they are
            // copied right after each call, before the next call.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
           
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            lastID.add(false);
            tipoSQL.add("insert");
            // Captures the new operation id in a session variable; it must come right after the
            // operation INSERT, since any later INSERT changes LAST_INSERT_ID().
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            //AGGIORNA QUERY PER INSERIRE MOVIMENTO DA TAB1
            String cod_prod_mx = "";
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
            // Only the exact reply "#ERR" counts as failure; otherwise any "null" text is removed.
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null","");
            }
            //controllo se ha massa volumica
            stato_fisico="";
            // Unit and density of the discharge product are read again, with the same inputs as at
            // the top.
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }

            //FACCIO UN INSERT X SCARICO S DA TABELLA 1
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, num_prot1, ente_cert1,
                    data_ido1, "0", (-1.0 * qtaKg1) + "",
                    (-1.0 * qtaL1) + "",stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                    cod_prod_mx, "", percigp1, titoloalcoltot1, "", "", "", "", "", "", "", "");
            // The discharge movement carries the totals negated, e.g. 500 L becomes "-500.0";
            // product, certification, percentage and total alcohol title come from the form, with
            // state "B".
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
        
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;


            lastID.add(false);
            tipoSQL.add("insert");
            // @id_mov points at the discharge movement for its tank lines.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica scrive dettaglio malo
                // Tank lines take each row's litres negated, the tank id and a send flag of 1 when
                // the row's box is ticked.
                for (int i = 0; i < size1; i++) {
                    flg = 0; //se 1 invia a sian
                    if (table_vasca1.getItems().get(i).getColumn_invio()) {
                        flg = 1;
                    }

                    //genera query
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_vasca1.getItems().get(i).getColumn_id()+"", "0", "DO", prodotto1,
                            (-1.0 * table_vasca1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                            flg + ""); //Inserisco il dettaglio
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            for (int k = 0; k < size2; k++) {
                //AGGIORNA QUERY PER INSERIRE MOVIMENTO DA TAB
                cod_prod_mx = "";
                // Each second-discharge movement has no certification, state "I1" and the row's
                // potential alcohol title; its quantities are negated.
                String prodotto = table_vasca2.getItems().get(k).getColumn_prodotto();
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto);
                if (!res.equals("#ERR")) {
                    cod_prod_mx = res.replace("null","");
                }

                //controllo se a massa volumica
                stato_fisico="";
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                massa = 0;
                volume_nominale = 0;
                for (int j = 0; j < ar.length(); j++) {
                    JSONObject obj = ar.getJSONObject(j);
                    stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                    massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                    volume_nominale = obj.getDouble("sian_volume_nominale");
                }
                //genera query
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto, "", "", "", "0", (-1.0 * table_vasca2.getItems().get(k).getColumn_qtaKg()) + "", (-1.0 * table_vasca2.getItems().get(k).getColumn_qtaL()) + "",stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM,
                        cod_prod_mx, "", "", "", table_vasca2.getItems().get(k).getColumn_titoloalcolpot(), "", "", "", "", "", "", "");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;

                lastID.add(false);
                tipoSQL.add("insert");
                // Re-pointed to this row's movement before its optional tank line.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;

                if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica scrive dettaglio malo
                    flg = 0; //se 1 invia a sian
                    if (table_vasca2.getItems().get(k).getColumn_invio()) {
                        flg = 1;
                    }
                    //genera query
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_vasca2.getItems().get(k).getColumn_id()+"", "0", "DO", prodotto,
                            (-1.0 * table_vasca2.getItems().get(k).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                            flg + ""); //Inserisco il dettaglio
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            //FACCIO UN INSERT X CARICO C DA TABELLA 3
            cod_prod_mx = "";
            // Load movement: state "F", positive totals and the load certification fields.
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if (!res.equals("#ERR")) {
                cod_prod_mx = res.replace("null","");
            }
            //controllo se a massa volumica e lo setto.
            stato_fisico="";
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria); //prendo l'unità di misura nella categoria
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); //solidi o liquidi,etc
                massa = obj.getDouble("sian_massa_volumica"); //massa volumica
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }


            //genera query
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto3, num_prot3, ente_cert3,
                    data_ido3, "0", qtaKg3 + "",
                    qtaL3 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0",
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            
            tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator++;

            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]="";
            iterator++;

            if ((massa > 0 && um.toLowerCase().equals("kg")) || um.toLowerCase().equals("l")) { //ha massa volumica scrive dettaglio malo
                // Load tank lines keep the litres positive.
                for (int i = 0; i < size3; i++) {
                    flg = 0; //se 1 invia a sian
                    if (table_vasca3.getItems().get(i).getColumn_invio()) {
                        flg = 1;
                    }
                    //genera query
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",
                            table_vasca3.getItems().get(i).getColumn_id()+"", "0", "DO", prodotto3,
                            table_vasca3.getItems().get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,
                            flg + ""); //Inserisco il dettaglio
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    
                    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
            }

            //per i docs mx ho il formato sigla|serie|numero|data|tipo_mov|causale|magazzino
            //Inserisco il movimento di magazzino su tabella c_movimenti_mx
            for (int i = 0; i < docsMX.size(); i++) {
                // Parts: 0 sigla, 1 series, 2 number, 3 date, 4 movement type, 5 causale, 6
                // warehouse; numbers are parsed as doubles and floored, so "12.0" becomes 12.
                String[] parts = docsMX.get(i).trim().split("\\|");
                String sigla = parts[0];
                int serie = (int) Math.floor(Double.parseDouble(parts[1]));
                int numero = (int) Math.floor(Double.parseDouble(parts[2]));
                int causale = (int) Math.floor(Double.parseDouble(parts[5]));
                int magazzino = (int) Math.floor(Double.parseDouble(parts[6]));
                //data in formato yyyy-mm-dd
                String anno = parts[3].substring(0, 4);
                String mese = parts[3].substring(5, 7);
                String gg = parts[3].substring(8, 10);
                String data = anno + "-" + mese + "-" + gg;
                String tipo_mov = parts[4];
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla,
                        serie + "", numero + "", data, causale + "", magazzino + "",
                                "", "", "", "", "",
                        "", "", "", "", "",
                        "", "", "",
                        tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
            }

            if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
                /* SE check_idSian > 0 L'operazione ha un id di riconduzione al SIAN e aggiorno invio_sian_id e invio_sian_data */
                lastID.add(false);
                tipoSQL.add("update");
                // Ticked, or unticked without the date-change confirmation, keeps the id and
                // stamps today's date; unticked with the confirmation writes 0 and '0000-00-00'.
                boolean er = check_idSian.isSelected();
                hj="UPDATE c_operazioni SET invio_sian_id=";
                if (er) { //se inviato
                    hj+= Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                    
                } else if (!er && !controlIfChangeDate) { //manuale attivato
                    hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                } else if (!er && controlIfChangeDate) { //non lo invio
                    hj+="0,invio_sian_data='0000-00-00' ";
                }
                // @id_oper targets the row inserted by this batch.
                hj+="WHERE id=@id_oper";
                
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator++;
            }
            // Sent with "ON", the parameter arrays and the per-statement lengths.
            String strJson =  FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL,tipo_ins,valore,lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);  

            // The raw reply is left for salva and the lancio callback, which look for "#ERR".
            wd.labelWord = data_select;
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }

    }

    /**
     * Deletes operation id_delete in steps: each linked external document is deleted first, then
     * one batch deletes the c_operazioni row and, when the operation had a send id, inserts a
     * replacement row with the same cod_oper, date and send id, zeroed document fields and
     * tipo_oper "C". Every failure writes "#ERR:" text to labelWord and stops. The boolean result
     * is false on every path; lancioElimina does not read it.
     */
    public  boolean elimina(int id_delete)
    {
        int id_sian_deri=0;
        String cod_oper_de="";
        // vettori per lanciare le query
        List<String> tipoSQL=new ArrayList<String>();// tipi delle istruzioni sql
        List<String> strSQL=new ArrayList<String>();// stringhe di istruzioni sql
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
        List<Boolean> lastID=new ArrayList<Boolean>();// vettore che deve dire quando prendere l'ultimo id inserito
        
        String testo="";
        
        String data_select="";
        
        String[][] tipo_ins=null;// vettore di coppie di tipi (string,int,date)
        String[][] valore=null;// vettore di coppie di valori giusti
        
        String data_oper="";
        
        
        String strJson="";
        try
        {
            

            List<String> valini = new ArrayList<String>();

            List<String> tag = new ArrayList<String>();

            strSQL=new ArrayList<String>();
            tipoSQL=new ArrayList<String>();
            lastID=new ArrayList<Boolean>();
        
        
        
            strSQL=new ArrayList<String>();
            tipoSQL=new ArrayList<String>();
            lastID=new ArrayList<Boolean>();
            lastID.add(false);
            // Linked documents of the operation.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");

            
            

            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);// costruzione stringa json DB

            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);



            if(!data_select.contains("#ERR:"))
            {

                // "[]" means no linked documents, and deletion goes straight to the database part.
                if(!data_select.equals("[]"))
                {
                        

                        JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        
                        for(int i=0;i<arrayJson.length();i++)
                        {
                                    
                                    try
                                    {
                                        JSONObject rec=arrayJson.getJSONObject(i);


                                        // deleteDocMexal takes arrays, so each document is passed
                                        // as one-element arrays.
                                        String mx_sigla[]={
                                                            rec.getString("mx_doc_sigla"),
                                                                        };


                                         String mx_data[]={
                                                             rec.getString("mx_doc_data").replace("-","")
                                                                            };

                                         
                                         int mx_mag[]={

                                                                        rec.getInt("mx_doc_magazzino"),
                                                    };
                                         
                                         int mx_num[]={
                                                               rec.getInt("mx_doc_num"),
                                                    };
                                         
                                         int mx_ser[]={
                                                                        rec.getInt("mx_doc_ser"),
                                                    };
                                        
                                        
                                        String mx_cod_cli[]={rec.getString("mx_doc_clifor"),                                                                        
                                                    };


                                        String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser, mx_num,mx_data,mx_cod_cli);


                                        // A document the remote system reports as not found counts
                                        // as already deleted, so retrying a half-finished delete
                                        // does not stop here; any other reply stops the whole
                                        // deletion and is shown on the dialog label.
                                        if(err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                                        {
                                        }
                                        else
                                        {
                                            // Documents deleted before this one stay deleted; the
                                            // operation itself is kept.
                                            wd.labelWord="#ERR:"+err; 
                                            return false;
                                        }



                                        
                                    }
                                    catch(JSONException ex)
                                    {

                                        wd.labelWord="#ERR:"+ex.toString();
                                        return false;



                                    }
                            }


                }

                
                
                
                    strSQL=new ArrayList<String>();
                    tipoSQL=new ArrayList<String>();
                    lastID=new ArrayList<Boolean>();
                    lastID.add(false);
                    // Reads the send id, operation code and date needed for the replacement row.
                    strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                    tipoSQL.add("select");
                        

                    strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);// costruzione stringa json DB

                    data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    
                    if(!data_select.contains("#ERR:"))
                    {
                        
                            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray( data_select);
                        
                                for(int i=0;i<arrayJson.length();i++)
                                {
                                    JSONObject rec=null;

                                    try
                                    {
                                        rec=arrayJson.getJSONObject(i);
                                                                 
                                        id_sian_deri=rec.getInt("invio_sian_id");
                                        cod_oper_de=rec.getString("cod_oper");
                                        data_oper=rec.getString("data_oper");

                                    }
                                    catch(JSONException ex)
                                    {

                                        wd.labelWord="#ERR:"+ex.toString();
                                        return false;  

                                    }




                                }
                                
                        
                        
                                
                                int id_mov_=0;
                        
                                strSQL=new ArrayList<String>();
                            tipoSQL=new ArrayList<String>();
                            lastID=new ArrayList<Boolean>();
                            lastID.add(false);
                            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                            tipoSQL.add("select");


                            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);// costruzione stringa json DB

                            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    
                        if(!data_select.contains("#ERR:"))
                        {

                                JSONArray arrayJson1=FXMLDocumentController.jsonUtil.strJsonToJSONArray( data_select);

                                    for(int i=0;i<arrayJson1.length();i++)
                                    {
                                        JSONObject rec=null;

                                        try
                                        {


                                            rec=arrayJson1.getJSONObject(i);
                                            id_mov_=rec.getInt("id");

                                        }
                                        catch(JSONException ex)
                                        {

                                            wd.labelWord="#ERR:"+ex.toString();
                                            return false;
                                        }


                                    }
                                
                                    strSQL=new ArrayList<String>();
                                tipoSQL=new ArrayList<String>();
                                lastID=new ArrayList<Boolean>();
                                lenghtBidimensionalArray=new ArrayList<Integer>();
                                int iterator=0;

                                

                                // One parameter row for the DELETE, plus one for the replacement
                                // INSERT when a send id exists.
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
                                // Only the operation row is deleted by this batch.
                                strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                                tipoSQL.add("delete");
                                lenghtBidimensionalArray.add(0);

                                tipo_ins[iterator][0]="";
                                valore[iterator][0]="";
                                
                                iterator++;

                                lastID.add(false);

                                if(id_sian_deri>0)
                                {
                                    // Fourteen placeholders, matching the fourteen type and value
                                    // slots set below.
                                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    tipoSQL.add("insert");
                                    lenghtBidimensionalArray.add(14);
                                /*
                                Associazione ai parametri della query di inserimento
                                */

                                    lastID.add(false);
                                    // Types in column order: strings for company, sub-company and
                                    // code, a date for data_oper, a string for sigla, ints for
                                    // series, number and causale, a string for clifor, an int for
                                    // warehouse, strings for icqrf, committente and tipo_oper, and
                                    // an int for the send id.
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
                                    valore[iterator][12]="C";
                                    // The send id carries over to the replacement row.
                                    valore[iterator][13]=""+id_sian_deri;
                                    iterator++;

                                }



                                strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);



                                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

                                // Both outcomes return false; only labelWord tells the caller
                                // whether the batch failed.
                                if(data_select.contains("#ERR:"))
                                {
                                    wd.labelWord="#ERR:"+data_select; 
                                    return false;
                                }
                                else
                                {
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
     
    
             
    }

    /**
     * Copies the discharge certification into the load fields: protocol number, suitability date
     * and, when a body is set, a new entry built from getEnteCertDescrizione and the body text.
     * LocalDate.parse needs the stored date as yyyy-MM-dd. With the null entry selected nothing
     * changes.
     */
    @FXML
    private void btnUgualeScaricoCert(ActionEvent event) throws JSONException
    {
        
        String num_protback = "";
        String ente_certback = "";
        String data_idoback = "";
        
        CertificazioneComboBox certificazione = cmbx_cert1.getSelectionModel().getSelectedItem();
        if (certificazione != null) {
            num_protback = certificazione.getCodice();
            ente_certback = certificazione.getEntecert();
            data_idoback = certificazione.getDescrizione();

            editText_nprotidoneita3.setText(num_protback);
            dtp_dataidoneita3.setValue(LocalDate.parse(data_idoback));
            if (!ente_certback.equals("")) {

                String descr_entecert = FXMLDocumentController.ricerca.getEnteCertDescrizione(ente_certback);
                // The lookup result becomes the code and the body text the description, matching
                // how salva reads getDescrizione for ente_cert3.
                CodiceDescrizioneComboBox ente = new CodiceDescrizioneComboBox(descr_entecert, ente_certback);
                cmbx_entecertificatore.getSelectionModel().select(ente);

            }

        }
            
    }

    /**
     * Listener on the load product field. When the text becomes exactly one character, a modal
     * product search opens with that character as filter, limited to stato fisico '1' and three
     * category codes. A chosen code is written back and locks the field; no choice clears and
     * unlocks it. Any exception is shown in an alert.
     */
    private void searchProdotto3Changed(ObservableValue observable, String oldValue, String newValue)
    {
         try
        {
            
            // Only the first typed character triggers the search; pasting a longer code skips it.
            if(!newValue.equals("") && newValue.length()==1)
            {
                
                String codice=editText_prodotto3.getText().trim();
                
                
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                Scene scene = new Scene((Pane) loader.load());
                stage.setScene(scene);
                final SearchProdottoController_2 controller = loader.getController();
                controller.setSearch(newValue,
                                        " AND (a.sian_cod_stato_fisico='1' AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=29))) ",
                                        "");
                
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                String resultCodice = controller.getCodice();
                String resultDescrizione = controller.getDesString();
                controller.getAttoCert();
                controller.getStatoFisico();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
                
                if (!resultCodice.equals(""))
                {
                    // This setText fires the listener again; a code longer than one character does
                    // not reopen the search, but a one-character code would.
                    editText_prodotto3.setText(resultCodice);
                    editText_prodotto3.setEditable(false);
        
                    
                    
                    editText_prodottodescrizione3.setText(resultDescrizione);
                   
                    
                    
                }
                else
                {
                    // Clearing leaves the text empty, which the listener ignores.
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                    
                    editText_prodottodescrizione3.setText("");
                    
                }
                
               
                stage.close();
            }
        }
        catch(Exception ex)
        {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        
    }

     /**
      * Same as searchProdotto3Changed but for the discharge product, with two differences: with
      * tank management the search gets ">0" as its third argument, and a product whose atto
      * certificato is "2" refills the certification list before the field is set.
      */
     private void searchProdotto1Changed(ObservableValue observable, String oldValue, String newValue)
    {
         try
        {
            
            if(!newValue.equals("") && newValue.length()==1)
            {
                
                String codice=editText_prodotto1.getText().trim();
                
                
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                Scene scene = new Scene((Pane) loader.load());
                stage.setScene(scene);
                final SearchProdottoController_2 controller = loader.getController();
                
                
                if(GESTIONE_VASCHE)
                {
                    controller.setSearch(newValue,
                                        " AND (a.sian_cod_stato_fisico='1' AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=29))) ",
                                        ">0");
                }
                else
                {
                    controller.setSearch(newValue,
                                        " AND (a.sian_cod_stato_fisico='1' AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=29))) ",
                                        "");
                     
                }
                
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                String resultCodice = controller.getCodice();
                String resultDescrizione = controller.getDesString();
                String resultatto=controller.getAttoCert();
                
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
                
                
                if (!resultCodice.equals(""))
                {
                    // Only this value of the atto certificato refills cmbx_cert1; other products
                    // keep the current list.
                    if(resultatto.equals("2"))
                    {
                        riempiComboBoxCertificazione(resultCodice);
                    }
                    
                    editText_prodottodescrizione1.setText(resultDescrizione);
                    
                    editText_prodotto1.setText(resultCodice);
                    editText_prodotto1.setEditable(false);
        
                }
                else
                {
                    editText_prodottodescrizione1.setText("");
                    
                    editText_prodotto1.setText("");
                    editText_prodotto1.setEditable(true);
                    
                }
                
               
                stage.close();
            }
        }
        catch(Exception ex)
        {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        
    }

    /**
     * Edit wrapper that discards any exception from caricoControlloL.
     */
    private void caricoControlloEdit(TableColumn.CellEditEvent t) 
    {
        try {
            caricoControlloL(t);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the ticked value of the send checkbox on the edited row; the same body serves each
     * table.
     */
    private static void updateColumnInvio1(TableColumn.CellEditEvent t) 
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
    }

    /**
     * Edit wrapper for the table-1 litres; exceptions are discarded.
     */
    private void scaricoControlloEdit1(TableColumn.CellEditEvent t) 
    {
        try {
            scaricoControlloL(t);
        } catch (Exception e) {
        }
    }

    /**
     * Send flag commit for table 2.
     */
    private static void updateColumnInvio2(TableColumn.CellEditEvent t) 
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
    }

    /**
     * Edit wrapper for the table-2 litres, using the same discharge checks as table 1.
     */
    private void scaricoControlloEdit2(TableColumn.CellEditEvent t) 
    {
        try {
            scaricoControlloL(t);
        } catch (Exception e) {
        }
    }

    /**
     * Send flag commit for table 3.
     */
    private static void updateColumnInvio3(TableColumn.CellEditEvent t) 
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
    }
}
