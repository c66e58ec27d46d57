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

public class TabDOLCController implements Initializable {
  @FXML
  public javafx.scene.control.Label label_Sian;
  @FXML
  public javafx.scene.control.CheckBox check_idSian;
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
   * Key that scopes open tabs to the current company, sub-company, ICQRF code, commission code and
   * warehouse. It is built once when the controller is created, so later changes to those globals
   * are not reflected here.
   */
  String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
      + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM + FXMLDocumentController.GLOBAL_MAGAZZINO;
  @FXML
  public javafx.scene.control.TextField editText_percigp1;
  @FXML
  public javafx.scene.control.TextField editText_titolo_alcol_tot1;

  @FXML
  private javafx.scene.control.ComboBox<CertificazioneComboBox> cmbx_cert1;
  @FXML
  private javafx.scene.control.ComboBox<vin.Class.CodiceDescrizioneComboBox> cmbx_entecertificatore;
  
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
   * When true, the form is editing an existing movement and quantity edits skip the stock check.
   */
  public boolean flag_modifica = false;
  boolean GESTIONE_VASCHE = false;
  boolean KG_ROUNDUP = false;
  public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
  @FXML
  private StackPane stackmaster;
  @FXML
  private com.jfoenix.controls.JFXButton btn_nuovoMovimento;
  @FXML
  private com.jfoenix.controls.JFXButton btn_cancella_movimento;
  @FXML
  private com.jfoenix.controls.JFXButton btn_modifica_movimento;

  boolean flg_richiestamodificamexaldoc = false;
  ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
  ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
  ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
  ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
  ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
  ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
  List<String> docsMX = null;
  int idRowSelected = 0;
  Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
  boolean controlIfChangeDate = false;

  WorkIndicatorDialog wd = null;

  /**
   * Opens the product registry on the product of the third section. If that registry tab is
   * already open for the same company key, its content is reloaded and selected instead of adding
   * a second tab. An empty product code does nothing.
   */
  @FXML
  void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
    String prodotto = editText_prodotto3.getText();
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
        // Assumes the form sits two levels below a TabPane; a different layout makes this cast
        // fail.
        TabPane pane = (TabPane) anchormaster.getParent().getParent();
        pane.getTabs().add(tabe);
        pane.getSelectionModel().select(tabe);
        // Registers the tab under the company-scoped key and removes it on close, so the next
        // request opens a new tab instead of reusing a closed one.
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
   * Same as btnActionModificaProdotto3, but for the product of the first section.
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
   * Handles an edit to a quantity cell and keeps the litre and kilogram values of the same row in
   * step. The edited column is told apart only by its header text: a header containing "kg" means
   * the new value is kilograms, anything else means litres, so renaming a column in the view
   * changes which branch runs.
   */
  public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

    ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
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
      // The density is read only when the product lookup does not report "#ERR"; otherwise it
      // stays 0, and with 0 no conversion happens and litres and kilograms are set equal.
      if (!sian.contains("#ERR")) {
        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        // If the array holds several entries, the last "sian_massa_volumica" wins; an empty array
        // leaves the density at 0.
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

      // Conversion applies only when the product category is measured in kg and a positive density
      // is known. Example: 1000 kg at density 1.25 gives 800.000 L, rounded to 3 decimals.
      if (um.toLowerCase().equals("kg") && massa > 0) {
        // A density of 99 or more is not divided by and the quantity is copied unchanged, so such
        // values never produce tiny litre amounts.
        if (massa < 99) {
          qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
        } else {
          qtaL = qtaKg;
        }
      } else {
        qtaL = qtaKg;
      }
    } else {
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

    // The stock check runs only for new movements, with tank management on, on a tank that is not
    // part of a group, and for a unit the code can compare in litres. Every other path stores the
    // value with no limit.
    if (!flag_modifica) {
      if (GESTIONE_VASCHE) {
        if (!flg_gruppoVaso) {
          if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
            double fr = giacenza;
            // Availability is always compared in litres, even when kilograms were typed, so 1000
            // kg at density 1.25 passes against a stock of 800 but fails against 799.
            if (qtaL <= fr) {
              ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t.getNewValue());
            } else {
              error = "La Qta inserita non può essere superiore alla Giacenza.";
              FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
              // Returning here leaves the row untouched, and the paired quantity is not
              // recalculated either.
              return;
            }

          } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t
                .getNewValue());
          }
        } else {
          ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t
              .getNewValue());
        }
      } else {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t
            .getNewValue());
      }
    } else {
      ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg(t
          .getNewValue());

    }
    // After the edited value is stored, the other unit is filled in from the converted figure.
    // Only the kilogram side is rounded up when KG_ROUNDUP is set, and only when it was derived
    // from litres; kilograms typed by the user are kept as entered.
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
   * Same as scaricoControlloKg, except that the typed value is stored through setColumn_qtaL. The
   * header text still decides which unit the value is in, so the same rules on density, stock and
   * rounding apply.
   */
  public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

    ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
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

      // Example: 800 L at density 1.25 gives 1000.000 kg. Without a kg unit or a positive density,
      // the kilograms equal the litres.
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
          if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
            double fr = giacenza;
            // The limit is the stock of the row's tank, compared in litres. Grouped tanks and
            // edits of existing movements skip this check.
            if (qtaL <= fr) {
              ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t.getNewValue());
            } else {
              error = "La Qta inserita non può essere superiore alla Giacenza.";
              FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
              return;
            }

          } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t
                .getNewValue());
          }
        } else {
          ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t
              .getNewValue());
        }
      } else {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t
            .getNewValue());
      }
    } else {
      ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL(t
          .getNewValue());

    }
    if (nomeColonna.toLowerCase().contains("kg")) {
      d.setColumn_qtaL(qtaL);
    } else {
      // Rounding up with RoundUpCeiling applies only to kilograms computed from litres, and only
      // when KG_ROUNDUP is set.
      if (KG_ROUNDUP) {
        qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
      }
      d.setColumn_qtaKg(qtaKg);
    }
  }
}
