/*
 * JavaFX controller for "ET" cellar operations. Each operation unloads one product (movement "S",
 * from editText_prodotto1 with a piece count, lot and certification) and loads one or more rows of
 * another product (movement "C", held in lista_2 and shown in table_lotto2). Reads and writes go
 * through sk1Comm as JSON command strings, and any response containing "#ERR:" counts as a
 * failure. Saving runs in a WorkIndicatorDialog task: salva validates and may create external
 * documents, then insert_update sends one batch of SQL. modifica loads a stored operation back and
 * sets flag_modifica and idRowSelected, which the next salva reads; resetta clears them. Work
 * inside wd tasks reports errors by writing into wd.labelWord, which each task-end handler reads.
 */
package vin.operazioni;

import com.jfoenix.controls.JFXButton;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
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
import javafx.scene.control.ComboBox;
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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableMovimentiFascette;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.EditingCellDoublePool;
import vin.Class.EditingCellIntegerAPool;
import vin.Class.EditingCellIntegerDAPool;
import vin.Class.EditingCellStringPool;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchProdottoEticController;
import vin.fascette.controller.FinestraFascetteDisponibiliController;
import vin.fascette.controller.FinestraSelezionaFascetteController;
import vin.fascette.controller.OperazioneFascetteController;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_MAGAZZINO;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.sqlUtil;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

/**
 * FXML Controller class
 */
public class TabETICController implements Initializable {

  /**
   * Prefills the form from an external packaged-product code, a quantity and a lot. It first
   * clears the form and reloads the list. It then looks up the WBS product linked to that code; if
   * there is one, it fills the carico side and adds one table row. A second query finds the linked
   * component whose WBS product has physical state '3' and fills the scarico side.
   * Integer.parseInt(qta) accepts "12" but throws on "12.5"; the outer catch shows that as an
   * alert.
   */
  public void setETICFromMX(String prodottoMXconf,String qta,String lotto) {
      try {
          // resetta empties lista_2 here, so the row added below is the only carico row in the
          // table.
          clearCampi();
          resetta();
          refreshLista();
          //CERCO SE ESISTE PRODOTTO MEXAL
          List<String> strSQL = new ArrayList<>();
          List<String> tipoSQL = new ArrayList<>();
          List<Boolean> lastID = new ArrayList<>();
          strSQL = new ArrayList<>();
          tipoSQL = new ArrayList<>();
          lastID = new ArrayList<>();
          lastID.add(false);
          // The query starts from the mapping table and LEFT JOINs the WBS product, filtered on
          // the current azienda and sotto_az. Only a mapping row for the given code can produce a
          // result.
          strSQL.add("SELECT c.codice,c.descrizione,b.codice AS mx_codice,b.descrizione AS mx_descr "
                  + "FROM   gen_tipo_vino_ana_mx AS b "
                  + " LEFT JOIN gen_tipo_vino_ana AS c ON b.id_tipo_vino_ana=c.id"
                  + " WHERE b.codice='" + prodottoMXconf + "' AND b.azienda='" + GLOBAL_AZIENDA + "' AND b.sotto_az='" + GLOBAL_SOTTOAZZ + "'");
          tipoSQL.add("select");
          String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
          String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
          // The server reply is checked for the "#ERR:" marker before it is parsed. On error the
          // raw reply is shown by the else branch at the bottom of the method.
          if (!data_select.contains("#ERR:")) {
              JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
              JSONObject rec;
              List<String> stringa = new ArrayList<>();
              String codiceWBSconf="";
              String codiceWBSconfdescr="";
              String codiceMXconf="";
              String codiceMXconfdescr="";
              //
              String codiceWBSsenzaetic="";
              String codiceWBSsenzaeticdescr="";
              String codiceMXsenzaetic="";
              String codiceMXsenzaeticdescr="";
              
          // If several mapping rows match, the values of the last one win. With no rows,
          // codiceWBSconf stays "", and the "not linked" alert below is shown.
          for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                codiceWBSconf=rec.getString("codice");
                codiceWBSconfdescr=rec.getString("descrizione");
                codiceMXconfdescr=rec.getString("mx_descr");
                codiceMXconf=rec.getString("mx_codice");                
              }
              // An empty WBS code means the packaged code has no linked WBS product, so nothing is
              // filled.
              if(!codiceWBSconf.equals("")){
                  editText_prodotto2.setText(codiceWBSconf);
                  editText_prodottodescr2.setText(codiceWBSconfdescr);
                    CodiceDescrizione ten_zuch = null;
                    Date dt_ido=null;
                  // The row carries the WBS code and description, the external code and
                  // description, the lot and the parsed quantity. Every other position is zero,
                  // empty or null, so the label-series columns start empty.
                  lista_2.add(new ColumnTablePoolCompleta(0,codiceWBSconf,codiceWBSconfdescr,"","",0.0,0.0,"","","","",ten_zuch,0.0,0.0,false,"","",ten_zuch,dt_ido,codiceMXconf,codiceMXconfdescr,lotto,Integer.parseInt(qta),"","","","","","","","","",0.0 ));
                  table_lotto2.refresh();
                  
                      strSQL = new ArrayList<>();
                      tipoSQL = new ArrayList<>();
                      lastID = new ArrayList<>();
                      strSQL = new ArrayList<>();
                      tipoSQL = new ArrayList<>();
                      lastID = new ArrayList<>();
                      lastID.add(false);
                      // The inner subquery lists the component codes (codice_comp_mx) recorded for
                      // the packaged product. The outer query keeps only mappings whose code is
                      // one of those components and whose WBS product has sian_cod_stato_fisico
                      // '3'. That is the same physical state the scarico product search filters
                      // on.
                      strSQL.add("SELECT b.codice,b.descrizione,a.codice AS mx_codice,a.descrizione AS mx_descr "
                              + " FROM gen_tipo_vino_ana_mx AS a "
                              + "LEFT JOIN gen_tipo_vino_ana AS b ON a.id_tipo_vino_ana=b.id "
                              + "LEFT JOIN ( SELECT a.codice_comp_mx FROM gen_tipo_vino_ana_mx_comp AS a "
                              + "LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.codice_pf_mx=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az "
                              + "LEFT JOIN gen_tipo_vino_ana AS c ON b.id_tipo_vino_ana=c.id "
                              + "WHERE b.codice='" + prodottoMXconf + "' AND b.azienda='" + GLOBAL_AZIENDA + "' AND b.sotto_az='" + GLOBAL_SOTTOAZZ + "' ) AS d "
                              + "ON a.codice=d.codice_comp_mx "
                              + "WHERE a.azienda='" + GLOBAL_AZIENDA + "' "
                              + "AND a.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND b.sian_cod_stato_fisico='3' "
                              + "AND a.codice=d.codice_comp_mx ");
                      tipoSQL.add("select");
                      strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                      data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                      if (!data_select.contains("#ERR:")) {
                          arrayJson = jsonUtil.strJsonToJSONArray(data_select);                   
                          stringa = new ArrayList<>();                          
                          
                            // As in the first loop, the last matching component overwrites the
                            // earlier ones. With no match, the scarico side stays empty.
                            for (int i = 0; i < arrayJson.length(); i++) {
                                  rec = arrayJson.getJSONObject(i);
                                  codiceWBSsenzaetic=rec.getString("codice");
                                  codiceWBSsenzaeticdescr=rec.getString("descrizione");
                                  codiceMXsenzaeticdescr=rec.getString("mx_descr");
                                  codiceMXsenzaetic=rec.getString("mx_codice");                
                                }
                        
                      } else {
                            // A failure here only raises an alert. The carico row already added to
                            // lista_2 stays in the table.
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                      }
                      if(!codiceWBSsenzaetic.equals("")){
                          // the field holds the WBS product code (salva and the lot list read it as one), not the Mexal code
                          editText_prodotto1.setText(codiceWBSsenzaetic);
                          editText_prodottodescr1.setText(codiceWBSsenzaeticdescr);
                          // Lots and certifications are reloaded for the scarico product before a
                          // lot is selected, because the selection must come from the freshly
                          // filled items_lotto.
                          fillerComboBoxLotto(codiceWBSsenzaetic);
                          riempiComboBoxCertificazione(codiceWBSsenzaetic);
                          // The quantity is copied unparsed. salva later reads it as the scarico
                          // piece count and compares it against the carico total.
                          editText_qta1.setText(qta);
                          if(!lotto.equals("")){
                              // The selection uses a new object built with the lot as both code
                              // and description. That is the same shape fillerComboBoxLotto uses
                              // for its entries.
                              CodiceDescrizioneComboBox cd=new CodiceDescrizioneComboBox(lotto,lotto);
                              cmbx_lotto1.getSelectionModel().select(cd);
                          }
                      }
                      
                                        
              }else{
                  util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", "Prodotto Confezionato non collegato.");
              }
              
              
              
          } else {
              util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
          }
      } catch (Exception e) {
          // Any exception, including NumberFormatException from the quantity or a JSONException
          // from a missing column, ends the prefill with an alert. Whatever was filled before it
          // stays on screen.
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
      }
  }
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
    public ComboBox<CodiceDescrizioneComboBox> cmbx_lotto1;

    @FXML
    public ComboBox<CertificazioneComboBox> cmbx_certificazione1;

    @FXML
    public TextField editText_qta1;

    @FXML
    public TextField editText_titoloalcoltot1;

    @FXML
    public TextField editText_titoloalcolpot1;

    @FXML
    public TextField editText_titoloalcoleff1;

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;

    @FXML
    public DatePicker dtp_data;

    @FXML
    public TextArea txtArea_note;

    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescr2;

    @FXML
    public TextField editText_titoloalcoltot2;

    @FXML
    public TextField editText_titoloalcolpot2;

    @FXML
    public TextField editText_titoloalcoleff2;

    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;    
    
    @FXML
    public VBox v_boxvasca;
    //###############Tabella 
    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Integer> column_id2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_prodottoMexal2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_prodottodecrMexal2;    
    
    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_serie2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_da2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_a2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_totale2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, String> column_lotto2;

    @FXML
    public TableColumn<ColumnTablePoolCompleta, Double> column_qta2;    
    
    /**
     * refreshLista replaces this list with a new object instead of filling it, so the table must
     * be re-bound after each refresh.
     */
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    @FXML
    private AnchorPane anchormaster;

    @FXML
    private StackPane stackmaster;

    @FXML
    private JFXButton btn_nuovoMovimento;

    @FXML
    private JFXButton btn_cancella_movimento;

    @FXML
    private JFXButton btn_modifica_movimento;

    @FXML
    private JFXButton btn_fascette;

    @FXML
    private JFXButton btn_vifascette;

    /**
     * Shared progress dialog for background work. Tasks signal failure by putting "#ERR..." into
     * wd.labelWord, and each end-notification handler sets the field back to null, so only one
     * task at a time can use it.
     */
    WorkIndicatorDialog wd = null;

    //controllo per vedere se e' da modifica di docMX
    boolean flg_richiestamodificamexaldoc = false;

    //UTILITIES
    ObservableList<ColumnTableMovimentiFascette> lista_fascette = FXCollections.observableArrayList();
    //
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> items_lotto = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items_cert = FXCollections.observableArrayList();
    //###############Tabella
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

    //VARIABILI UTILITY
    private boolean flag_modifica = false;
    /**
     * Descriptors of external documents, one "|"-separated string each. insert_update reads field
     * 0 as sigla, 1 serie, 2 numero, 3 date, 4 movement type, 5 causale and 6 magazzino.
     */
    List<String> docsMX = null;
    
    /**
     * Id of the operation being edited, 0 for a new one. It is passed to getNumeroDocumentoMX and
     * createDocMX, and insert_update deletes that row before inserting the new version.
     */
    int idRowSelected = 0;
    /**
     * The four flags below are loaded from util.getParameters() in initialize.
     */
    boolean GESTIONE_VASCHE = false;
    boolean GESTISCI_AUTO_CERT_ETIC =false;
    boolean KG_ROUNDUP = false;
    /**
     * Passed negated to refreshListaOperazioni, so a parameter of 30 becomes -30.
     */
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    /**
     * Built once, when the controller is created, from the global company values. These must
     * therefore be set before this FXML is loaded. It prefixes the keys in Wbs.openTabs, so each
     * company combination keeps its own registry tab.
     */
    String chiave = GLOBAL_AZIENDA + GLOBAL_SOTTOAZZ + GLOBAL_ICQRF + GLOBAL_CODCOMM+GLOBAL_MAGAZZINO;
    
/**
 * true only when an edited operation is saved with the SIAN box unchecked, a changed date, and
 * "PROCEDI" typed. insert_update then resets invio_sian_id to 0 and the send date to '0000-00-00'.
 */
boolean controlIfChangeDate=false;  
    @FXML
    private StackPane stack;
    
  @FXML
  void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
      // Opens the product registry on the carico product; an empty field does nothing. An already
      // registered tab gets freshly loaded content and is brought to front. Otherwise a new tab is
      // created, registered in Wbs.openTabs, and unregistered when closed.
      String prodotto = editText_prodotto2.getText();
      if (!prodotto.equals("")) {
          Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
          if (er != null) {
              FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
              // The existing tab's content is replaced by a new load, so the registry starts fresh
              // on the requested product instead of keeping earlier edits.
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
              Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
              tabe.setContent(pa);
              // Two parents above anchormaster must be the TabPane hosting this view. Any other
              // layout makes this cast throw ClassCastException.
              TabPane pane = (TabPane) anchormaster.getParent().getParent();
              pane.getTabs().add(tabe);
              pane.getSelectionModel().select(tabe);
              Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
              // Without this handler, Wbs.openTabs would keep handing out a closed tab, and
              // setContent would go to a tab nobody can see.
              tabe.setOnClosed(new EventHandler<Event>() {
                  @Override
                  public void handle(Event t) {
                      Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                  }
              });
              
          }
      }
  }
      @FXML
      void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        // Same registry-tab handling as btnActionModificaProdotto2, but for the scarico product in
        // editText_prodotto1.
        String prodotto=editText_prodotto1.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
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
     * Aggiunge una riga di carico scegliendo il prodotto Mexal collegato.
     */
  @FXML
  void btnAggiungi2(ActionEvent event) {
      try {
          // The modal search is seeded with the carico product code. The row is added whatever the
          // dialog returns once it closes, with quantity 0 to be edited in the table.
          String prodotto = editText_prodotto2.getText().trim();
          //
          FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
          Stage stage = new Stage();
          stage.setMaximized(false);
          stage.setTitle("Vasca");
          stage.setScene(new Scene((Pane) loader.load()));
          SearchProdottoEticController controller = loader.getController();
          controller.setSearch(prodotto);
          stage.initModality(Modality.APPLICATION_MODAL);
          stage.setResizable(false);
          stage.showAndWait();
          
          String codice = controller.getCodice();
          String descr = controller.getDesString();
          // The new carico row takes the lot selected on the scarico side, so a lot is carried
          // over from one side to the other.
          CodiceDescrizioneComboBox cd = cmbx_lotto1.getSelectionModel().getSelectedItem();
          String lotto = "";
          if (cd != null) {
              lotto = cd.getDescrizione();
          }
          lista_2.add(new ColumnTablePoolCompleta(0, prodotto,"","","",0,0,"","", "","", null, 0,0, false, "", "", null, null, codice, descr, lotto, 0, "", "", "", "", "","", "","","",0.0));
          table_lotto2.refresh();
          //
      } catch (IOException ex) {
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
      }catch (Exception ex) {
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
      }
  }

  @FXML
  void btnElimina2(ActionEvent event) {
      // getSelectedIndex gives -1 with no selection, and then nothing is removed. table_lotto2
      // shows lista_2 directly, so the index refers to the same list.
      int idriga = table_lotto2.getSelectionModel().getSelectedIndex();
      if (idriga != -1) {
          lista_2.remove(idriga);
          table_lotto2.refresh();
      }
  }

  @FXML
  void btnEliminaMovimento(ActionEvent e) {
      ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
      if (oper != null) {
          // Deletion needs the exact word PROCEDI (surrounding spaces trimmed). Cancel or any
          // other text leaves the operation untouched.
          TextInputDialog dialogim = new TextInputDialog("");
          dialogim.setTitle("SICUREZZA");
          dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
          dialogim.setContentText("Password (PROCEDI):");
          Optional<String> resultim = dialogim.showAndWait();
          if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
              lancioElimina(oper);
          }
      }

  }

  private void btnInfoAction(ActionEvent event) {
      try {
          // Opens doc/manuale_cert.pdf under the working directory, using the path separator from
          // util.getPathSO. On platforms without Desktop support nothing happens.
          if (Desktop.isDesktopSupported()) {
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

  @FXML
  void btnNuovaOperazione(ActionEvent event) {
      // Unlocks both product fields and resets the form. Any exception, for example a
      // JSONException from refreshLista, is ignored, so the form stays reset.
      try {
          editText_prodotto1.setEditable(true);
          editText_prodotto2.setEditable(true);
          clearCampi();
          resetta();
          refreshLista();
      } catch (Exception e) {

      }
  }

  @FXML
  void btnRicercaOperazione(ActionEvent event) {
      try {
          // Opens the search window for "ET" operations. An empty result reloads the default list;
          // otherwise the table shows exactly the rows returned. Each row's date is converted by
          // util from year-month-day order to day-month-year order.
          FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
          Stage stage = new Stage();
          stage.setMaximized(false);
          stage.setTitle("Ricerca");
          Scene scene = new Scene((Pane) loader.load());
          stage.setScene(scene);
          stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
          RicercaStampaOperazioneController controller = loader.getController();
          controller.setOperazione("ET");
          stage.initModality(Modality.APPLICATION_MODAL);
          stage.setResizable(false);
          stage.showAndWait();
          String resultJSON = controller.getResult();
          if (resultJSON.equals("")) {
              editText_prodotto1.setEditable(true);
              refreshLista();
          } else {
              String r = "";
              if (!resultJSON.contains("#ERR:")) {
                  lista_operazioni.clear();
                  JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON);
                  for (int i = 0; i < arrayJson.length(); i++) {
                      try {
                          JSONObject rec = arrayJson.getJSONObject(i);
                          String currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                          lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"), currentDate, rec.getString("cod_oper"), rec.getDouble("qta"), rec.getString("cod_tipo_vino"), rec.getInt("progressivo")));
                      } catch (JSONException | ParseException ex) {
                          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                          return;
                      }
                  }
                  // Re-bound because refreshLista may have left the table pointing at a different
                  // list object.
                  table_operazioni.setItems(lista_operazioni);
              } else {
                  // The "#ERR:" marker is stripped so the alert shows only the server's message.
                  util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
              }
          }
          clearCampi();
          resetta();

      } catch (IOException | JSONException ex) {
          Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
      }
  }
    
  private void lancio() {
      try {
          // A missing parameter makes lis.get(...) return null and .toString() throw
          // NullPointerException. That is outside the catch list, so it reaches
          // btnSalvaMovimento's catch and is shown there.
          HashMap lis = util.getParameters();
          boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
          // The overwrite question is asked only when editing and RICHIESTA_DOCMEXAL_MODIFICA is
          // on. Any answer other than OK, including closing the dialog, leaves the flag false.
          if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
              Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
              alert.setTitle("MEXAL");
              String s = "Sovrascrivere i documenti su Mexal ?";
              alert.setContentText(s);
              Optional<ButtonType> result = alert.showAndWait();
              flg_richiestamodificamexaldoc = false;
              if (result.isPresent() && (result.get() == ButtonType.OK)) {
                  flg_richiestamodificamexaldoc = true;
              }
          } else {
              flg_richiestamodificamexaldoc = false;
          }
          // The dialog is tied to the operations table's window. Its end notification runs after
          // salva and chooses between an error alert and a full reset.
          wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
          wd.addTaskEndNotification(result -> {
              // salva and insert_update report through wd.labelWord. "#ERR" anywhere in it,
              // including a server reply, means the save failed.
              if (wd.labelWord.contains("#ERR")) {
                  String h = wd.labelWord;
                  // The text is copied and wd cleared before the alert, so the message survives
                  // the reset of the shared field.
                  wd = null;
                  util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);                
              } else {
                  try {
                      editText_prodotto1.setEditable(true);
                      editText_prodotto2.setEditable(true);
                      clearCampi();
                      resetta();
                      refreshLista();
                      // flag_modifica is also cleared by resetta above. After a successful save,
                      // the next save therefore starts as a new operation.
                      flag_modifica = false;
                      toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                  } catch (JSONException ex) {
                      Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                  }
              }
              wd = null;
          });
          // Any exception from salva becomes a "#ERR:" labelWord, so the end notification shows it
          // instead of losing it. The returned 1 is not read by the shown code.
          wd.exec("123", inputParam -> {
              try {
                  salva();
              } catch (Exception ex) {
                  wd.labelWord = "#ERR:" + ex.toString();
              }
              return 1;
          });

      } catch (IOException ex) {
          Logger.getLogger(TabETICController.class.getName()).log(Level.SEVERE, null, ex);
      } catch (URISyntaxException ex) {
          Logger.getLogger(TabETICController.class.getName()).log(Level.SEVERE, null, ex);
      } catch (JSONException ex) {
          Logger.getLogger(TabETICController.class.getName()).log(Level.SEVERE, null, ex);
      }
  }

    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        // Same task pattern as lancio, running elimina with the selected row's id. On success the
        // SIAN controls are also hidden and reset, because the deleted operation may have shown
        // them.
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);                
            } else {
                try {
                    editText_prodotto1.setEditable(true);
                    editText_prodotto2.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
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
                // Besides the "#ERR:" text for the end notification, the exception is also written
                // to the log.
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });

    }
    
  @FXML
  void btnSalvaMovimento(ActionEvent event) {
      try {
          // Cleared first, so a flag left over from an earlier save cannot reset the SIAN fields
          // of this one.
          controlIfChangeDate=false;
          if (flag_modifica) {
              String data_oper = "";
              LocalDate enddtp = dtp_data.getValue();
              if (enddtp != null) {
                  // LocalDate.toString gives ISO yyyy-MM-dd text, the form util.checkIFSameDate
                  // receives. With no date picked, an empty string is compared.
                  data_oper = enddtp.toString();
              }
              boolean trap = check_idSian.isSelected();
              boolean dater = util.checkIFSameDate(idRowSelected, data_oper);
              // The warning appears only when editing, with the SIAN box unchecked and a date
              // different from the stored one. If the box is checked or the date is unchanged, the
              // save goes straight on.
              if (!trap && !dater) {
                  TextInputDialog dialogim = new TextInputDialog("");
                  dialogim.setTitle("SICUREZZA");
                  dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                  dialogim.setContentText("Password (PROCEDI):");
                  Optional<String> resultim = dialogim.showAndWait();
                  if (resultim.isPresent()) {
                      // Every branch still saves. Only the typed word PROCEDI sets
                      // controlIfChangeDate, which later clears the SIAN id and date; a cancel
                      // saves with the flag false.
                      if (resultim.get().trim().trim().equals("PROCEDI")) {
                          controlIfChangeDate=true;
                          lancio();
                      } else {
                           controlIfChangeDate=false;
                      lancio();
                      }
                  } else {
                       controlIfChangeDate=false;
                      lancio();
                  }

              } else {
                   controlIfChangeDate=false;
                  lancio();
              }
          } else {
               controlIfChangeDate=false;
              lancio();
          }

      } catch (Exception ex) {
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
      }
  }

  @FXML
  void modificaMovimentazione(ActionEvent e) {
      ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
      if (oper != null) {
          // This resetta is queued on the FX thread before any of the UI updates that modifica
          // queues with Platform.runLater. Since runLater keeps submission order, it cannot wipe
          // the values loaded below.
          Platform.runLater(new Runnable() {
              @Override
              public void run() {
                  resetta();
              }
          });
          wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
          // Unlike lancio, this handler refreshes table_lotto2 whether or not loading failed, so
          // rows added before an error stay visible.
          wd.addTaskEndNotification(result -> {
              if (wd.labelWord.contains("#ERR")) {
                  String h = wd.labelWord;
                  wd = null;
                  util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);                  
              }
              table_lotto2.refresh();
              wd = null;
              
          });
          // The product fields are locked while an operation is being edited, so its scarico and
          // carico products cannot be swapped.
          editText_prodotto1.setEditable(false);
          editText_prodotto2.setEditable(false);
          clearCampi();
          resetta();
          wd.exec("123", inputParam -> {
              try {
                  // idRowSelected is set here before modifica runs, and modifica sets it again
                  // only after its first query succeeds.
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
      // The old list is emptied, then replaced by the new one that ricerca returns, and the table
      // is bound to it.
      lista_operazioni.clear();
      lista_operazioni = ricerca.refreshListaOperazioni("ET",-WBS_SHOW_LISTE_OPERAZIONI);
      table_operazioni.setItems(lista_operazioni);
  }
    @FXML
    void btnCheckMexalDoc(ActionEvent event) { 
        try {
      // Shows the external documents linked to the selected operation, one per line as "sigla
      // serie/numero date".
      ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
      if (oper != null) {
          List<String> strSQL = new ArrayList<>();
          List<String> tipoSQL = new ArrayList<>();
          List<Boolean> lastID = new ArrayList<>();
          strSQL = new ArrayList<>();
          tipoSQL = new ArrayList<>();
          lastID = new ArrayList<>();
          lastID.add(false);
          strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
          tipoSQL.add("select");                
          String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
          String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
          if (!data_select.contains("#ERR:")) {
          JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
          JSONObject rec;      
          List<String> stringa = new ArrayList<>();
          for (int i = 0; i < arrayJson.length(); i++) {
                rec = arrayJson.getJSONObject(i);
                stringa.add(rec.getString("mx_doc_sigla").toString()+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+ util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
              }                 
            // List.toString gives "[a\n, b\n]". Removing the brackets and every comma leaves one
            // document per line, but this also removes any comma inside a value.
            util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
          }else{
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);  
          }
      }
      } catch (JSONException | ParseException e) {
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
      }
    }  
    
    
  @Override
  public void initialize(URL url, ResourceBundle rb) {
      try {
          //LEGGO I PARAMETRI
          HashMap lis = util.getParameters();
          GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
          KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");
          WBS_SHOW_LISTE_OPERAZIONI = (Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
          GESTISCI_AUTO_CERT_ETIC = (Boolean) lis.get("GESTISCI_AUTO_CERT_ETIC");
          // The module flag is compared as text. Only a value whose String.valueOf is "true" shows
          // the two label buttons.
          String GLOBAL_MODULOFASCETTE = String.valueOf(util.getModuloFascette(GLOBAL_AZIENDA, GLOBAL_ICQRF));
          if (GLOBAL_MODULOFASCETTE.equals("true")) {
              // setManaged(false) also drops the hidden buttons from layout, so the remaining
              // buttons close the gap.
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
          
          // Each PropertyValueFactory finds its value by property name, for example "column_id"
          // through getColumn_id on ColumnTableOperazioniCantina.
          checked.setCellValueFactory(new PropertyValueFactory<>("checked"));
          column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
          column_data.setCellValueFactory(new PropertyValueFactory<>("column_data"));
          column_operazione.setCellValueFactory(new PropertyValueFactory<>("column_operazione"));
          column_codicetipovino.setCellValueFactory(new PropertyValueFactory<>("column_codicetipovino"));
          column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
          column_progressivo.setCellValueFactory(new PropertyValueFactory<>("column_progressivo"));
          checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
              @Override
              public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> p) {
                  return new CheckBoxTableCell();
              }
          });
          //###############TABELLA LOTTO2
          
          column_id2.setCellValueFactory(new PropertyValueFactory<>("column_id"));
          // The carico table shows the external product per row, the lot, the piece count
          // (column_nconfez) and the label series with its from, to and total values.
          column_prodottoMexal2.setCellValueFactory(new PropertyValueFactory<>("column_prodottoMexal"));
          column_prodottodecrMexal2.setCellValueFactory(new PropertyValueFactory<>("column_descrMexal"));
          column_qta2.setCellValueFactory(new PropertyValueFactory<>("column_nconfez"));
          column_serie2.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
          column_a2.setCellValueFactory(new PropertyValueFactory<>("column_a"));
          column_da2.setCellValueFactory(new PropertyValueFactory<>("column_da"));
          column_totale2.setCellValueFactory(new PropertyValueFactory<>("column_totale"));
          column_lotto2.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
          
          editText_prodotto1.setEditable(true);
          editText_prodotto2.setEditable(true);
          // These run before the combo and table bindings further down. resetta sets
          // table_lotto2's items itself, so the table is bound at this point anyway.
          clearCampi();
          resetta();
          refreshLista();

          // Editable cells: doubles for quantities, free text for lot and series, and the two
          // EditingCellInteger* cells for the label from and to numbers.
          Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> doubl;
          doubl = (TableColumn<ColumnTablePoolCompleta, Double> p) -> new EditingCellDoublePool();
//### STRING
          Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> string;
          string = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellStringPool();
          //fascette DA / A
          Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> fascetteDA;
          fascetteDA = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntegerDAPool();
          Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> fascetteA;
          fascetteA = (TableColumn<ColumnTablePoolCompleta, String> p) -> new EditingCellIntegerAPool();
          // double
          column_qta2.setCellFactory(doubl);
          // Each commit handler writes the new value into the row object of lista_2 through its
          // setter. salva and insert_update read quantities, lots and ranges from those objects,
          // not from the cells.
          column_qta2.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) -> {
              t.getTableView().getItems().get(t.getTablePosition().getRow())
                      .setColumn_nconfez(t.getNewValue());
          });
          // string
          column_lotto2.setCellFactory(string);
          column_lotto2.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
              t.getTableView().getItems().get(t.getTablePosition().getRow())
                      .setColumn_lotto(t.getNewValue());
          });
          // serie
          column_serie2.setCellFactory(string);
          column_serie2.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
              t.getTableView().getItems().get(t.getTablePosition().getRow())
                      .setColumn_serie(t.getNewValue());
          });
          //DA
          column_da2.setCellFactory(fascetteDA);
          column_da2.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
              t.getTableView().getItems().get(t.getTablePosition().getRow())
                      .setColumn_da(t.getNewValue());
          });
          //A
          column_a2.setCellFactory(fascetteA);
          column_a2.setOnEditCommit((TableColumn.CellEditEvent<ColumnTablePoolCompleta, String> t) -> {
              t.getTableView().getItems().get(t.getTablePosition().getRow())
                      .setColumn_a(t.getNewValue());
          });

          // Notes are capped at 250 characters by util.addTextLimiter.
          util.addTextLimiter(txtArea_note, 250);
          // The date starts at today; resetta sets it back to today after each save, delete or
          // reset.
          dtp_data.setValue(LocalDate.now());
          // With GESTISCI_AUTO_CERT_ETIC on, picking a lot reloads items_cert with the
          // certifications of that product and lot, then selects the first. Unlike
          // riempiComboBoxCertificazione, no leading null entry is added.
          cmbx_lotto1.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
              @Override
              public void changed(ObservableValue<? extends CodiceDescrizioneComboBox> observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                  try {
                      if (newValue != null && GESTISCI_AUTO_CERT_ETIC) {
                          String codice = editText_prodotto1.getText().trim();
                          String lotto = newValue.getCodice();
                          String res = ricerca.getCertificazioniFromLotto(codice, lotto);
                          items_cert.clear();
                          
                          if (!res.contains("#ERR:")) {
                              // A reply containing "[|null|]" or "[]" counts as no certifications,
                              // so the combo is left empty.
                              if (!res.contains("[|null|]") && !res.contains("[]")) {
                                  // Rows are split on commas and fields on "#@". With limit -1,
                                  // trailing empty fields are kept. Example: "[P1#@D1#@E1,
                                  // P2#@D2#@E2]" gives two entries; a row without exactly three
                                  // fields is skipped.
                                  String[] row = res.replace("[", "").replace("]", "").split(",");
                                  for (int i = 0; i < row.length; i++) {
                                      String[] rowinrow = row[i].split("\\#@", -1);
                                      if (rowinrow.length == 3) {
                                          CertificazioneComboBox d = new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim());
                                          items_cert.add(d);
                                      }
                                  }
                                  cmbx_certificazione1.getSelectionModel().selectFirst();
                              }

                              
                          } else {
                              util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                              
                          }
                      }
                  } catch (JSONException ex) {
                      Logger.getLogger(TabETICController.class.getName()).log(Level.SEVERE, null, ex);
                  }
              }
          });
          cmbx_certificazione1.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CertificazioneComboBox>() {
              @Override
              public void changed(ObservableValue<? extends CertificazioneComboBox> observable, CertificazioneComboBox oldValue, CertificazioneComboBox newValue) {
                  if (newValue != null) {
                        // Only prints the chosen certification's description to standard output.
                        // Selecting one has no other effect here.
                        System.out.println(newValue.getDescrizione());
                  }
              }
          });
          // Fires on every text change but acts only when the field holds exactly one character.
          // Typing "B" into the empty field opens the search; picking "BR01" sets four characters,
          // so setText inside the handler does not reopen it.
          editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
              try {
                  if (!newValue.equals("") && newValue.length() == 1) {
                      FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                      Stage stage = new Stage();
                      stage.setMaximized(false);
                      stage.setTitle("Prodotto");
                      String prodotto = editText_prodotto1.getText().trim();
                      stage.setScene(new Scene((Pane) loader.load()));
                      SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                      // The extra filter limits the search to SIAN categories 0, 7 to 10, 12, 41,
                      // 21 to 31 or 35 and above, with physical state 3. This matches the scarico
                      // component state used by setETICFromMX.
                      controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=0)  OR "
                              + "(CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=10)  OR "
                              + "(CAST(sian_cat_prodotto AS UNSIGNED)=12)  OR "
                              + "(CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR "
                              + "(CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31)  OR "
                              + "(CAST(sian_cat_prodotto AS UNSIGNED)>=35) ) "
                              + "  AND (CAST(sian_cod_stato_fisico AS UNSIGNED)=3)", "");                    
                      stage.initModality(Modality.APPLICATION_MODAL);
                      stage.setResizable(false);
                      stage.showAndWait();
                      String codice = controller.getCodice();
                      String descr = controller.getDesString();
                      controller.getAttoCert();
                      controller.getAnno();
                      controller.getCapacita();
                      controller.getID();
                      // A chosen code locks the field. An empty result clears it and keeps it
                      // editable, so the next keystroke opens the search again.
                      if (!codice.equals("")) {
                          editText_prodotto1.setText(codice);
                          editText_prodottodescr1.setText(descr);
                          editText_prodotto1.setEditable(false);
                      } else {
                          editText_prodotto1.setText("");
                          editText_prodottodescr1.setText("");
                          editText_prodotto1.setEditable(true);
                      }
                      // Lots and certifications are reloaded even when the code is empty. The
                      // combos then offer only their leading null entry, or whatever the lookups
                      // return for an empty code.
                      fillerComboBoxLotto(codice);
                      riempiComboBoxCertificazione(codice);
                      stage.close();
                  }
              } catch (IOException | JSONException ex) {
                  util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
              }
          });
          
          // Same one-character trigger for the carico product, limited to physical state 2. Lots
          // and certifications are not reloaded here, because they belong to the scarico side.
          editText_prodotto2.textProperty().addListener(
                  (observable, oldValue, newValue) -> {

                      try {
                          if (!newValue.equals("") && newValue.length() == 1) {
                              String prodotto = editText_prodotto2.getText().trim();
                              FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                              Stage stage = new Stage();
                              stage.setMaximized(false);
                              stage.setTitle("Prodotto");
                              stage.setScene(new Scene((Pane) loader.load()));
                              SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                              controller.setSearch(prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=0)  OR "
                                      + "(CAST(sian_cat_prodotto AS UNSIGNED)>=7 AND CAST(sian_cat_prodotto AS UNSIGNED)<=10)  OR "
                                      + "(CAST(sian_cat_prodotto AS UNSIGNED)=12)  OR "
                                      + "(CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR "
                                      + "(CAST(sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(sian_cat_prodotto AS UNSIGNED)<=31)  OR "
                                      + "(CAST(sian_cat_prodotto AS UNSIGNED)>=35) ) "
                                      + "  AND (CAST(sian_cod_stato_fisico AS UNSIGNED)=2)", "");
                              stage.initModality(Modality.APPLICATION_MODAL);
                              stage.setResizable(false);
                              stage.showAndWait();
                              String codice = controller.getCodice();
                              String descr = controller.getDesString();
                              controller.getAttoCert();
                              controller.getStatoFisico();
                              controller.getAnno();
                              controller.getCapacita();
                              controller.getID();
                              if (!codice.equals("")) {
                                  editText_prodotto2.setText(codice);
                                  editText_prodotto2.setEditable(false);
                                  editText_prodottodescr2.setEditable(false);
                                  editText_prodottodescr2.setText(descr);
                              } else {
                                  editText_prodotto2.setText("");
                                  editText_prodotto2.setEditable(true);
                                  editText_prodottodescr2.setText("");
                                  editText_prodottodescr2.setEditable(false);
                              }
                              stage.close();
                          }
                      } catch (Exception ex) {
                          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                      }
                  });
          
            // The table and combos are bound to the controller's own lists. Refilling those lists
            // later updates the UI without binding again.
            table_lotto2.setItems(lista_2);
            cmbx_certificazione1.setItems(items_cert);
            cmbx_lotto1.setItems(items_lotto);
            riempiComboBoxTenoreZucchero();
                        
      } catch (Exception ex) {
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
      }

  }  
  
  private void riempiComboBoxCertificazione(String prodotto) throws JSONException {
      // Loads the certifications on hand for the product. The leading null entry lets the user
      // save without a certification; the reply uses the same "#@" three-field rows as the lot
      // listener.
      String res =ricerca.idoneitaAnagGiacenza(prodotto);
      items_cert.clear();
      items_cert.add(null);
      if (!res.contains("#ERR:")) {
          // "[|null|]" or "[]" means there is nothing to add. The combo then holds only the null
          // entry.
          if (res.contains("[|null|]") || res.contains("[]")) {
              
          } else {
              String[] row = res.replace("[", "").replace("]", "").split(",");
              for (int i = 0; i < row.length; i++) {
                  String[] rowinrow = row[i].split("\\#@", -1);
                  if (rowinrow.length == 3) {
                      CertificazioneComboBox d = new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim());
                      items_cert.add(d);
                  }
              }
          }          
      } else {
           util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
      }     
  }

  /**
   * riempie combobox lotti del prodotto
   */
  private void fillerComboBoxLotto(String prodotto) throws JSONException {
      // The list is cleared and the null entry added before the lookup, so the combo still offers
      // "no lot" when the lookup fails.
      items_lotto.clear();
      items_lotto.add(null);
      String lotti = ricerca.getLottiFromTableCMovimentiLotti(prodotto);
      if (!lotti.contains("#ERR")) {
          JSONArray arrayJson = jsonUtil.strJsonToJSONArray(lotti);
          JSONObject rec;
          for (int i = 0; i < arrayJson.length(); i++) {
              rec = arrayJson.getJSONObject(i);
              // Code and description are both the lot code. salva reads the description as the
              // lot, and the prefills select objects built the same way.
              items_lotto.add(new CodiceDescrizioneComboBox(rec.getString("cod_lotto"), rec.getString("cod_lotto")));
          }
      } else {
           util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);
      }
  }

  /**
   * riempie combobox tenore zucchero
   */
  private void riempiComboBoxTenoreZucchero() {
      // Loads the sugar-content table once into a list shared by both combos. selectFirst picks
      // the leading null entry, so no value is set until the user chooses one.
      try {
          List<String> strSQL = new ArrayList<>();
          List<String> tipoSQL = new ArrayList<>();
          List<Boolean> lastID = new ArrayList<>();
          lastID.add(false);
          strSQL.add("SELECT * FROM sian_t_tenore_zuccheri");
          tipoSQL.add("select");
          String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
          String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
          if (!data_select.contains("#ERR:")) {
              JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
              lista_cmbx_tenorezucchero.clear();
              lista_cmbx_tenorezucchero.add(null);
              JSONObject rec;
              for (int i = 0; i < arrayJson.length(); i++) {
                  rec = arrayJson.getJSONObject(i);
                  lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
              }
              cmbx_tenorezucchero1.setItems(lista_cmbx_tenorezucchero);
              cmbx_tenorezucchero1.getSelectionModel().selectFirst();
              cmbx_tenorezucchero2.setItems(lista_cmbx_tenorezucchero);
              cmbx_tenorezucchero2.getSelectionModel().selectFirst();
          } else {
              util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
          }

      } catch (JSONException ex) {
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.getMessage());
      }

  }

  public void clearCampi() {
      // The checkbox text is set back to "0" because insert_update parses it as an integer and
      // skips the SIAN update when it is 0.
      check_idSian.setVisible(false);
      label_Sian.setVisible(false);
      check_idSian.setText("0");
      check_idSian.setSelected(false);
      // Clearing lista_fascette keeps label ranges of an earlier operation out of the next
      // insert_update.
      lista_fascette.clear();
  }

  public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
      // Reads the form, checks the fields that block a save, optionally creates external documents
      // (scarico "SCA", carico "CAR", components "DBP"), then calls insert_update. Failures are
      // written to wd.labelWord as "#ERR..." and stop the method. Documents already created are
      // deleted when a later step fails.
      String prodotto1 = "";
      String prodotto2 = "";
      String prodotto4="";
      String titoloalcoltot1 = "";
      String titoloalcolpot1 = "";
      String titoloalcoleff1 = "";
      String tenore_zucchero1 = "";
      String tenore_zucchero2 = "";
      String titoloalcoltot2 = "";
      String titoloalcolpot2 = "";
      String titoloalcoleff2 = "";
      String perc_igp1 = "";
      String perc_igp2 = "";
      String perc_igp3 = "";
      String note = "";
      String data_operazione = "";
      String temp_double = "";
      double qtaL1 = 0.000;
      double qtaKg1 = 0.000;
      double qtaL3 = 0.000;
      double qtaKg3 = 0.000;
      double qtaPZ1 = 0.0;
      double qtaPZ2 = 0.0;
      String lotto1 = "";
      String ente_cert1 = "";
      String data_ido1 = "";
      String num_prot1 = "";
      String lotto2 = "";           
      prodotto1 = editText_prodotto1.getText().trim();     
      prodotto2 = editText_prodotto2.getText().trim();      
      note = txtArea_note.getText().trim(); 
      //###
      titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();      
      titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();      
      titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
      //###
      titoloalcoltot2 = editText_titoloalcoltot2.getText().trim();      
      titoloalcolpot2 = editText_titoloalcolpot2.getText().trim();      
      titoloalcoleff2 = editText_titoloalcoleff2.getText().trim();      
      String qtas = editText_qta1.getText().trim();
      // The nominal volumes default to "0" when a product is missing, so the BigDecimal product
      // below still has a number to parse.
      String volume_nom = "0";
      String categoria_prod = "";
      String volume_nom2 = "0";
      if (!prodotto1.equals("")) {
          categoria_prod = ricerca.getCategoriaProdottofromProdotto(prodotto1);
          volume_nom = ricerca.getSianVolumeNominaleProdotto(prodotto1);
      }
      if(!prodotto2.equals("")){           
            volume_nom2 = ricerca.getSianVolumeNominaleProdotto(prodotto2);
      }
      
      
      // An empty quantity becomes "0.0", so BigDecimal and Double.parseDouble below get a valid
      // number.
      if(qtas.equals("")){
          qtas="0.0";
      }                      
      //###            
      BigDecimal litriqta1 = new BigDecimal(volume_nom).multiply(new BigDecimal(qtas));
      CodiceDescrizione er = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
      if (er != null) {
          tenore_zucchero1 = er.getCodice();
      }
      CodiceDescrizione er3 = cmbx_tenorezucchero2.getSelectionModel().getSelectedItem();
      if (er3 != null) {
          tenore_zucchero2 = er3.getCodice();
      }      
      qtaPZ1=Double.parseDouble(qtas);
      BigDecimal qtalitri2=new BigDecimal(0);
          // Sums the carico pieces and liters from lista_2, each row's pieces × the carico nominal
          // volume. Two rows of 6 at 0.75 give 12 pieces and 9.00 liters.
          for (int i = 0; i < lista_2.size(); i++) {
              qtaPZ2+=lista_2.get(i).getColumn_nconfez();
              qtalitri2=qtalitri2.add(new BigDecimal(lista_2.get(i).getColumn_nconfez()).multiply(new BigDecimal(volume_nom2)));
          }

      LocalDate dat = dtp_data.getValue();
      if (dat != null) {
          data_operazione = dat.toString();
      }
      CertificazioneComboBox certificazione = cmbx_certificazione1.getSelectionModel().getSelectedItem();
      if (certificazione != null) {
          num_prot1 = certificazione.getCodice();
          data_ido1 = certificazione.getDescrizione();
          ente_cert1 = certificazione.getEntecert();
      }
      CodiceDescrizioneComboBox cd = cmbx_lotto1.getSelectionModel().getSelectedItem();
      if (cd != null) {
          lotto1 = cd.getDescrizione();
      }
      //CONTROLLO CAMPI BLOCCANTI
      String[] campi_vuoti = new String[20];
      int count = 0;
      if (prodotto1.equals("")) {
          campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante ";
          count++;
      } else {
          // Physical state and classification come from the product's SIAN record, and the last
          // row wins. With no row, both stay empty and both messages are added.
          String sian = ricerca.getSianAnaProdotto(prodotto1);
          JSONArray ret = jsonUtil.strJsonToJSONArray(sian);
          JSONObject obj;
          String stato_fisico = "";
          String atto_certificato = "";
          String classificazione= "";
          for (int i = 0; i < ret.length(); i++) {
              obj = ret.getJSONObject(i);
              stato_fisico = obj.getString("sian_cod_stato_fisico");
              atto_certificato = obj.getString("sian_atto_certificato");
              classificazione = obj.getString("sian_classificazione");              
          }
          if (stato_fisico.equals("")) {
              campi_vuoti[count] = "(Stato fisico Scarico) Campo bloccante";
              count++;
          }
        
          if (classificazione.equals("")) {
              campi_vuoti[count] = "(Classificazione Scarico) Campo bloccante";
              count++;
          }         
      }

      if (prodotto2.equals("")) {
          campi_vuoti[count] = "(Prodotto Carico) Campo bloccante ";
          count++;
      } else {
          String sian = ricerca.getSianAnaProdotto(prodotto2);
          JSONArray ret = jsonUtil.strJsonToJSONArray(sian);
          JSONObject obj;
          String stato_fisico = "";
          String classificazione= "";
          String pratiche_enologiche = "";
          for (int i = 0; i < ret.length(); i++) {
              obj = ret.getJSONObject(i);
              stato_fisico = obj.getString("sian_cod_stato_fisico");
              classificazione = obj.getString("sian_classificazione");  
              
          }
          if (stato_fisico.equals("")) {
              campi_vuoti[count] = "(Stato fisico Carico) Campo bloccante";
              count++;
          }
        
          if (classificazione.equals("")) {
              campi_vuoti[count] = "(Classificazione Carico) Campo bloccante";
              count++;
          }          
      }
      // The check compares liters, not pieces. 12 × 0.75 = 9 against rows 6+6 at 0.75 passes, and
      // against 6 × 1.5 it also passes. Rows 6+5 at 0.75 give 8.25 and block the save.
      if(litriqta1.doubleValue() > qtalitri2.doubleValue() || litriqta1.doubleValue() < qtalitri2.doubleValue()) {
              campi_vuoti[count] = "(Qta) il totale della qta(pz) in scarico deve essere uguale alla qta in carico";
              count++;
          }
                   
      // These parameters are read with toString. A missing key throws NullPointerException, which
      // lancio turns into a "#ERR:" message.
      HashMap lis=util.getParameters();
      String collegamento_mexal_produzione = lis.get("MEXAL_PRODUZIONE").toString(); 
      boolean collegamento_wbsmexallotti = Boolean.parseBoolean(lis.get("WBS_MEXAL_LOTTI").toString());
      boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
      String resulT="";
      String SIGLA_WBS_MEXAL_SC=lis.get("SIGLA_WBS_MEXAL_SC").toString();
      String SIGLA_WBS_MEXAL_CR=lis.get("SIGLA_WBS_MEXAL_CR").toString();
      // campi_vuoti[0] is non-null exactly when count > 0. The messages are joined with CRLF and
      // reported as "#ERR:", and nothing is written.
      if (campi_vuoti[0] != null) {
          StringBuilder builder = new StringBuilder();
          for (String s : campi_vuoti) {
              if (s != null) {
                  builder = builder.append(s + "\r\n");
              }
          }
          wd.labelWord = "#ERR:" + builder.toString();
          return;          
      }        
         //###INSERT MOVIMENTI DOCUMENTI MEXAL    
        String ret = "";
        docsMX = new ArrayList<>();
        List<String> prodotto = new ArrayList<>();
        List<Double> qta = new ArrayList<>();
        List<String> iva_prodotto = new ArrayList<>();
        List<String> lotto_b = new ArrayList<>();
        List<Double> lotto_qta = new ArrayList<>();
        boolean scriviMexal = false;
        // With RICHIESTA_DOCMEXAL_MODIFICA on, documents are written when the user chose to
        // overwrite them or when the operation is new. An edit where the user declined reuses the
        // stored documents. With the parameter off, they are always written.
        if (RICHIESTA_DOCMEXAL_MODIFICA) {
            //Oppure sei da modifica e scegli di mantenere i documenti
            //Oppure e' da nuovo e va scritto
            if (flg_richiestamodificamexaldoc) {
                scriviMexal = true;
            } else if (flag_modifica) {               
                // Reused documents are loaded into docsMX, so insert_update links them to the new
                // operation row.
                docsMX = ricerca.getDocumentiFromID(String.valueOf(idRowSelected));                
            } else {
                scriviMexal = true;
            }
        } else {
            scriviMexal = true;
        }
        // Document creation happens only when the MEXAL_PRODUZIONE parameter is false. Otherwise
        // docsMX stays empty and only the database is written.
        if (scriviMexal && !Boolean.parseBoolean(collegamento_mexal_produzione)) {
            prodotto.clear();
            qta.clear();
            lotto_b.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            // checkArtMexal returns a count as text or an "#ERR:" reply. A count above zero means
            // the scarico article is linked; any other non-numeric text makes Integer.parseInt
            // throw.
            resulT = sk1Comm.checkArtMexal(prodotto1);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    prodotto.add(ricerca.getProdottoMXFromWBS(prodotto1));
                    qta.add(qtaPZ1);
                    lotto_b.add(lotto1);
                    lotto_qta.add(qtaPZ1);
                    iva_prodotto.add(util.getIvaArtMexal(ricerca.getProdottoMXFromWBS(prodotto1)));
                }
            }
            if (prodotto.size() > 0) {

                // The scarico document uses the SC sigla from the parameters, the scarico piece
                // count as both line and lot quantity, and the scarico lot.
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "SCA";
                String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                // createDocMX returns either an "#ERR" text or the descriptor that insert_update
                // parses. Success is stored in docsMX, and labelWord is reset to "" to mark the
                // step as done.
                wd.labelWord = util.createDocMX(data_operazione,qta, prodotto, sigla,tipo_mov, "ETIC", lotto_b, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,"",GLOBAL_MAGAZZINO,numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                } 

            }
            // A non-empty labelWord here means a document step failed. Documents already created
            // are deleted, and a deletion error replaces the original message.
            if (!wd.labelWord.equals("")) {                              
                String tr = util.deleteDocMX(docsMX);
                if (tr.contains("#ERR")) {
                    wd.labelWord = tr;
                }
                return;               
            }
            prodotto.clear();
            qta.clear();
            lotto_b.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
            // The carico document is built only when the carico WBS product is linked. It has one
            // line per table row, with that row's external code, pieces and lot.
            resulT = sk1Comm.checkArtMexal(prodotto2);
            if (resulT.contains("#ERR:")) {
                wd.labelWord = resulT.trim();
                return;
            } else {
                int collegato = Integer.parseInt(resulT);
                if (collegato > 0) {
                    for (int i = 0; i < lista_2.size(); i++) {                       
                        prodotto.add(lista_2.get(i).getColumn_prodottoMexal());
                        qta.add(lista_2.get(i).getColumn_nconfez());
                        lotto_b.add(lista_2.get(i).getColumn_lotto());
                        lotto_qta.add(lista_2.get(i).getColumn_nconfez());
                        iva_prodotto.add(util.getIvaArtMexal(lista_2.get(i).getColumn_prodottoMexal()));
                    }                 
                }
            }
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_CR;
                String tipo_mov = "CAR";
                String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                wd.labelWord = util.createDocMX(data_operazione,qta, prodotto, sigla,tipo_mov, "ETIC", lotto_b, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti, false,"",GLOBAL_MAGAZZINO,numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }                
            }
            // Same rollback as after the scarico document: both documents in docsMX are deleted if
            // the carico step failed.
            if (!wd.labelWord.equals("")) {                              
                String tr = util.deleteDocMX(docsMX);
                if (tr.contains("#ERR")) {
                    wd.labelWord = tr;
                }
                return;               
            }
            //###DOC CON PRODOTTO FITTIZIO (PER SOTTRARRE COMPONENTI)
            prodotto.clear();
            qta.clear();
            lotto_b.clear();
            lotto_qta.clear();
            iva_prodotto.clear();            
            // Only rows with an external code that util.getIfComponenteMX accepts are collected.
            // Their lines carry no lot and a lot quantity of 0.
            for (int i = 0; i < lista_2.size(); i++) {
                if (!lista_2.get(i).getColumn_prodottoMexal().equals("")) {
                        if (util.getIfComponenteMX(lista_2.get(i).getColumn_prodottoMexal())) {                           
                           prodotto.add(lista_2.get(i).getColumn_prodottoMexal());
                           // The row's piece count is converted through its text form back to a
                           // double.
                           qta.add(Double.parseDouble(String.valueOf(lista_2.get(i).getColumn_nconfez())));                           
                           lotto_b.add("");
                           lotto_qta.add(0.000);
                           iva_prodotto.add(util.getIvaArtMexal(lista_2.get(i).getColumn_prodottoMexal()));                     
                       }
                    }
            }
            if (prodotto.size() > 0) {
                String sigla = SIGLA_WBS_MEXAL_SC;
                String tipo_mov = "DBP";
                String numero = ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
                // Same SC sigla as the scarico document but movement type "DBP", source "ETIC-DBP"
                // and the boolean argument set to true.
                wd.labelWord = util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, "ETIC-DBP", lotto_b, iva_prodotto, lotto_qta, idRowSelected, collegamento_wbsmexallotti,true,"",GLOBAL_MAGAZZINO,numero);
                if (!wd.labelWord.contains("#ERR")) {
                    docsMX.add(wd.labelWord);
                    wd.labelWord = "";
                }
            }
            // On failure all three kinds of document created in this save are deleted before
            // returning.
            if (!wd.labelWord.equals("")) {                              
                String tr = util.deleteDocMX(docsMX);
                if (tr.contains("#ERR")) {
                    wd.labelWord = tr;
                }
                return;               
            }
        }
        //##insert modifica 
      insert_update(data_operazione,prodotto1,prodotto2,qtaPZ1,lotto1,titoloalcoltot1,titoloalcolpot1,titoloalcoleff1,tenore_zucchero1,qtaPZ2,titoloalcoltot2,
      titoloalcolpot2,titoloalcoleff2,tenore_zucchero2,note,num_prot1,ente_cert1,data_ido1
      );
      // If the database batch failed, documents written in this run are deleted. Reused documents
      // (scriviMexal false) are left in place.
      if (scriviMexal && !docsMX.isEmpty() && wd.labelWord.contains("#ERR")) {
          util.deleteDocMX(docsMX);
      }
  }

  public void resetta() {
      // Clears every input and the edit state. flag_modifica becomes false and idRowSelected 0, so
      // the next save inserts a new operation.
      txtArea_note.setText("");
      editText_prodotto1.setText("");
      editText_prodotto2.setText("");            
      editText_prodottodescr1.setText("");        
      editText_prodottodescr2.setText("");  
      editText_titoloalcolpot1.setText("");
      editText_titoloalcoltot1.setText("");
      editText_titoloalcoleff1.setText("");
      editText_titoloalcolpot2.setText("");
      editText_titoloalcoltot2.setText("");
      editText_titoloalcoleff2.setText("");
      flag_modifica = false;
      dtp_data.setValue(LocalDate.now());
      cmbx_tenorezucchero1.getSelectionModel().selectFirst();
      cmbx_tenorezucchero2.getSelectionModel().selectFirst();
      // Selections are moved to the first entry before the certification and lot lists are
      // emptied. Clearing the items afterwards leaves both combos with no value.
      cmbx_certificazione1.getSelectionModel().selectFirst();
      items_cert.clear();
      cmbx_lotto1.getSelectionModel().selectFirst();
      items_lotto.clear();
      editText_qta1.setText("");
      lista_2.clear();
      // Re-binding after clear keeps the table on lista_2 even if another list was set on it.
      table_lotto2.setItems(lista_2);
      idRowSelected = 0;

  }

  public void modifica(int idRow) throws JSONException {
      // Runs inside the wd task. It reads the SIAN state, the label ranges and every movement of
      // the operation, and schedules all widget updates with Platform.runLater. "S" movements fill
      // the scarico side, and every other movement fills the carico side and adds its table rows.
      // Errors go to wd.labelWord.
      int id_mov=0;
      List<String> tipoSQL = new ArrayList<>();
      List<String> strSQL = new ArrayList<>();
      List<Integer> lenghtBidimensionalArray = new ArrayList<>();
      List<Boolean> lastID = new ArrayList<>();
      String str = "";
      String data_select = "";
      String[][] tipo_ins = null;
      String[][] valore = null;  
      
      String ente_cert_vecchio ="";
      lastID.add(false);
      String data_ido_vecchio ="";
      //##
      int id_sian = 0;
      String data_sian = "";
      lastID.add(false);
      //
      tipoSQL.add("select");
      // A stored '0000-00-00' send date is returned as null, so only a real date can mark the
      // operation as sent.
      strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRow + "");
      str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
      data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
      if (!data_select.contains("#ERR:")) {
          JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
          for (int i = 0; i < arrayJson.length(); i++) {
              JSONObject rec = arrayJson.getJSONObject(i);
              id_sian = rec.getInt("invio_sian_id");
              data_sian = rec.getString("invio_sian_data");
          }
          // The checkbox is shown only when the operation has a SIAN id. It is checked only when a
          // date is present; an empty date, "null" or "0000-00-00" leave it unchecked.
          if (id_sian > 0) {             
              // Final copies are needed so the values can be read inside the runLater lambda.
              final String id_sian_ui = id_sian + "";
              final String data_sian_ui = data_sian;
              Platform.runLater(() -> {
              label_Sian.setVisible(true);
              check_idSian.setVisible(true);
              check_idSian.setText(id_sian_ui);
              if (!data_sian_ui.equals("")) {
                  if (!data_sian_ui.equals("0000-00-00")) {
                      if (data_sian_ui.equals("null")) {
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

              });
          } else {
              Platform.runLater(() -> {
              check_idSian.setSelected(false);
              check_idSian.setText("0");
              label_Sian.setVisible(false);
              check_idSian.setVisible(false);
              });
          }
          //#######
          idRowSelected = idRow;
          lista_fascette.clear();
          // The label ranges saved with this operation are reloaded. insert_update deletes and
          // rewrites them on the next save.
          lista_fascette.addAll(ricerca.getMovimentiFascette(String.valueOf(idRow)));
          tipoSQL = new ArrayList<>();
          strSQL = new ArrayList<>();
          lenghtBidimensionalArray = new ArrayList<>();
          lastID = new ArrayList<>();
          lastID.add(false);
          tipoSQL.add("select");
          // One row per movement and lot. c_movimenti_lotti and the sugar-content description are
          // LEFT JOINed. Only movements whose product matches the current azienda, sotto_az, icqrf
          // and committente are returned.
          strSQL.add("SELECT p.cod_lotto,IFNULL(p.id,0) AS id_lotto,k.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,b.titolo_alcol_eff,a.invio_sian_operazione,a.note,"
                  + "z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume "
                  + "FROM c_operazioni AS a "
                  + "LEFT JOIN c_movimenti AS b ON b.id_oper=a.id "                  
                  + "LEFT JOIN c_movimenti_lotti AS p ON b.id=p.id_mov "
                  + "LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf "
                  + "LEFT JOIN sian_t_tenore_zuccheri AS k ON k.CODICE=b.tenore_zucchero "
                  + "WHERE a.id=" + idRow + " "
                  + "AND z.azienda='" + GLOBAL_AZIENDA + "' "
                  + "AND z.sotto_az='" + GLOBAL_SOTTOAZZ + "' AND z.icqrf='" + GLOBAL_ICQRF + "' AND z.cod_committente='" + GLOBAL_CODCOMM + "'");
          str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
          data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
          if (!data_select.contains("#ERR:")) {
              JSONArray arrayJson1 = jsonUtil.strJsonToJSONArray(data_select);
              id_mov =0;
              int ls=0;
              for (int i = 0; i < arrayJson1.length(); i++) {                             
                  try {
                      JSONObject rec = arrayJson1.getJSONObject(i);
                      String tipo_mov = rec.getString("tipo_mov");
                      id_mov = rec.getInt("id");
                      int id_lotto = rec.getInt("id_lotto");
                      String titolo_alcol_pot = rec.getString("titolo_alcol_pot");
                      String titolo_alcol_tot = rec.getString("titolo_alcol_tot");
                      String titolo_alcol_eff = rec.getString("titolo_alcol_eff");                      
                      String tenore_zucchero_descr = rec.getString("descr_tenore_zucchero");
                      String perc_igp = rec.getString("perc_igp");
                      String ente_cert = rec.getString("ente_cert");
                      String num_prot = rec.getString("num_prot_ido");
                      // A data_ido that reads as "null" is blanked, so the rebuilt certification
                      // entry gets an empty description.
                      String data_ido = rec.getString("data_ido").replace("null", "");                      
                      String lotto = rec.getString("cod_lotto");
                      String tenore_zucchero = rec.getString("tenore_zucchero");
                      // LocalDate.parse needs ISO text. Any other format throws
                      // DateTimeParseException, which the JSONException catch below does not
                      // handle; it reaches the logger in modificaMovimentazione.
                      LocalDate data_oper_ui = LocalDate.parse(rec.getString("data_oper"));
                      Platform.runLater(() -> dtp_data.setValue(data_oper_ui));
                      String note = rec.getString("note");
                      if (note.equals("null")) {
                          note = note.replace("null", "");
                      }
                      String tipovino_sca = rec.getString("cod_tipo_vino");
                      // The scarico field shows the confez value as text, for example 12.0, and
                      // salva reads it back as the piece count.
                      double confez = rec.getDouble("confez");                     
                      final String note_ui = note;
                      Platform.runLater(() -> txtArea_note.setText(note_ui));
                      if (tipo_mov.equals("S")) {
                          Platform.runLater(new Runnable() {
                              @Override
                              public void run() {
                                  try {
                                      editText_prodotto1.setText(tipovino_sca);
                                      // Lots are reloaded before a lot is selected, so the
                                      // selection refers to the refreshed items_lotto.
                                      fillerComboBoxLotto(tipovino_sca);
                                      editText_qta1.setText(String.valueOf(confez));
                                      editText_prodotto1.setEditable(false);
                                      editText_prodottodescr1.setText(rec.getString("descrizione"));
                                      editText_titoloalcoleff1.setText(titolo_alcol_eff);
                                      editText_titoloalcoltot1.setText(titolo_alcol_tot);
                                      editText_titoloalcolpot1.setText(titolo_alcol_pot);
                                      //#####
                                      if (!tenore_zucchero.equals("")) {
                                          CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero, tenore_zucchero_descr);
                                          cmbx_tenorezucchero1.getSelectionModel().select(cod);
                                      } else {
                                          cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                                      }
                                      //##
                                      if (id_lotto > 0) {
                                          CodiceDescrizioneComboBox cd = new CodiceDescrizioneComboBox(lotto, lotto);
                                          cmbx_lotto1.getSelectionModel().select(cd);
                                      } else {
                                          cmbx_lotto1.getSelectionModel().selectFirst();
                                      }
                                      // The certification list is rebuilt for the product first.
                                      // The stored certification is then selected as an object
                                      // made from number, date and body.
                                      riempiComboBoxCertificazione(tipovino_sca);
                                      if (!num_prot.equals("")) {
                                          CertificazioneComboBox ss = new CertificazioneComboBox(num_prot, data_ido, ente_cert);
                                          cmbx_certificazione1.getSelectionModel().select(ss);
                                      } else {
                                          cmbx_certificazione1.getSelectionModel().selectFirst();
                                      }
                                  } catch (JSONException ex) {
                                      Logger.getLogger(TabETICController.class.getName()).log(Level.SEVERE, null, ex);
                                  }

                              }
                          });

                      } else {
                          String h = "";
                          Platform.runLater(new Runnable() {
                              @Override
                              public void run() {
                                  try {
                                      editText_prodotto2.setText(rec.getString("cod_tipo_vino"));
                                      editText_prodotto2.setEditable(false);
                                      editText_prodottodescr2.setText(rec.getString("descrizione"));
                                      editText_prodottodescr2.setText(rec.getString("descrizione"));
                                      editText_titoloalcoleff2.setText(titolo_alcol_eff);
                                      editText_titoloalcoltot2.setText(titolo_alcol_tot);
                                      editText_titoloalcolpot2.setText(titolo_alcol_pot);
                                      if (!tenore_zucchero.equals("")) {
                                          CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero, tenore_zucchero_descr);
                                          cmbx_tenorezucchero2.getSelectionModel().select(cod);
                                      } else {
                                          cmbx_tenorezucchero2.getSelectionModel().selectFirst();
                                      }

                                  } catch (Exception e) {

                                  }

                              }
                          });
                          //##
                          tipoSQL = new ArrayList<>();
                          strSQL = new ArrayList<>();
                          lastID = new ArrayList<>();
                          lastID.add(false);
                          tipoSQL.add("select");
                          // Detail for this carico movement: its lot and quantity, the linked
                          // external code, and the label series with from, to and total. IFNULL
                          // gives "" or 0 when no label or mapping row exists.
                          strSQL.add("SELECT b.cod_lotto,a.id,IFNULL(d.codice,'') AS codice,IFNULL(d.descrizione,'') AS descrizione,IFNULL(c.serie,'') AS serie,IFNULL(c.n_etic_mov_da,0) AS n_etic_mov_da "
                                  + ",IFNULL(c.n_etic_mov_a,0) AS n_etic_mov_a,IFNULL(c.qta_mov,0) AS n_etic_mov_tot,b.qta "
                                  + "FROM c_movimenti AS a "
                                  + "LEFT JOIN c_movimenti_lotti AS b ON a.id=b.id_mov "
                                  + "LEFT JOIN c_movimenti_etic AS c ON a.id=c.id_mov "
                                  + "LEFT JOIN gen_tipo_vino_ana_mx AS d ON a.cod_prod_mx=d.codice AND a.azienda=d.azienda AND a.sotto_az=d.sotto_az AND a.icqrf=d.icqrf AND a.cod_committente=d.cod_committente "
                                  + "WHERE a.id="+id_mov );
                          
                          str = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                          data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
                          if (!data_select.contains("#ERR:")) {
                              JSONArray arrayJson2 = jsonUtil.strJsonToJSONArray(data_select);
                              
                              for (int k = 0; k < arrayJson2.length(); k++) {
                                  try{
                                  JSONObject recd = arrayJson2.getJSONObject(k);                                                               
                                  // The row keeps the movement id. Label numbers become text, so a
                                  // movement without labels shows "0" in the from, to and total
                                  // columns.
                                  ColumnTablePoolCompleta riga = new ColumnTablePoolCompleta(recd.getInt("id"), "","","","",0,0,"","", "","", null, 0,0, false, "", "", null, null, recd.getString("codice"),recd.getString("descrizione"), recd.getString("cod_lotto"), recd.getDouble("qta"), recd.getString("serie"), String.valueOf(recd.getInt("n_etic_mov_da")), String.valueOf(recd.getInt("n_etic_mov_a")), String.valueOf(recd.getInt("n_etic_mov_tot")), "", "", "", "", "", 0.0);
                                  // lista_2 drives table_lotto2, so rows are added on the FX
                                  // thread rather than from the task.
                                  Platform.runLater(() -> lista_2.add(riga));
                                 
                                  } catch(Exception ex) {
                                        wd.labelWord = "#ERR:" + ex.toString();
                                    }
                              }                              
                          } else {
                              wd.labelWord = "#ERR:" + data_select;
                          }

                      }
                  } catch (JSONException ex) {
                      wd.labelWord = "#ERR:" + ex.toString();
                  }
              }
              // Set even when some rows failed to load, so the next save still deletes and
              // rewrites this operation.
              flag_modifica = true;
          } else {
              wd.labelWord = "#ERR:" + data_select;
          }

      } else {
          wd.labelWord = "#ERR:" + data_select;
      }
  }

  public void insert_update(
          String data_operazione,
          String prodotto1,
          String prodotto2,
          
          double qtaPZ1,
          
          String lotto1,
          
          String titoloalcoltot1,
          String titoloalcolpot1,
          String titoloalcoleff1,
          String tenore_zucchero1,
          
          double qtaPZ2,          
          
          String titoloalcoltot2,
          String titoloalcolpot2,
          String titoloalcoleff2,
          String tenore_zucchero2,
         
          String note,
          
          String num_prot1,
          String ente_cert1,
          String data_ido1
  ) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
      // Builds the whole save as one batch. Four lists (SQL, type, length, lastID) grow in step,
      // and ipos and alores hold each statement's parameter types and values. iterator is their
      // key and goes up by one after each group is appended.
      int iterator = 0;
      
      String num_prot2="";
      String ente_cert2="";
      String data_ido2="";
                
      Double qta_pz_pool2 = 0.0;  
      HashMap map = util.getParameters();
      boolean SIAN_INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
      // Re-read from the parameters here, so this local value rather than the field decides
      // rounding.
      boolean KG_ROUNDUP = Boolean.parseBoolean(map.get("KG_ROUNDUP").toString());

      HashMap<Integer, String[]> ipos = new HashMap<>();
      HashMap<Integer, String[]> alores = new HashMap<>();

      List<String> tipoSQL = new ArrayList<>();
      List<String> strSQL = new ArrayList<>();
      List<Integer> lenghtBidimensionalArray = new ArrayList<>();
      List<Boolean> lastID = new ArrayList<>();

      String str = "";
      String data_select = "";
      String[][] tipo_ins = null;
      String[][] valore = null;  
            
      // Taken from the table, which shows lista_2, so it equals the number of carico rows.
      int size2 = table_lotto2.getItems().size();
      String[] res = new String[1];      
      //INSERT OPERAZIONE CANTINA
      if (flag_modifica) {
          // When editing, the old operation row and its label rows are deleted first in the same
          // batch. The version inserted below then takes their place.
          strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
          tipoSQL.add("delete");
          lenghtBidimensionalArray.add(0);
          lastID.add(false);
          res = new String[1];
          res[0] = "";
          // Statements without parameters get a one-element array holding "" for both types and
          // values, so every key in the maps is filled.
          ipos.put(iterator, res);
          alores.put(iterator, res);
          iterator++;
          strSQL.add("DELETE FROM movimenti_fascette WHERE id_oper=" + idRowSelected);
          tipoSQL.add("delete");
          lenghtBidimensionalArray.add(0);
          lastID.add(false);
          res = new String[1];
          res[0] = "";
          ipos.put(iterator, res);
          alores.put(iterator, res);
          iterator++;

      }
      
        sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "ET", data_operazione, "0", "",
                "0", "0", "0", "0", "", "", "", "",
                "", "", "", "", "", "",
                "", "", "", "", "",
                "0",GLOBAL_CODCOMM,"",note,"1","","","","0","","","","");

        // sqlUtil exposes the statement just built in its public lists. They are copied right
        // after each call, before the next sqlUtil call changes them.
        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        tipoSQL.add("insert");
        // This must directly follow the c_operazioni insert: LAST_INSERT_ID() returns that row's
        // id, and every later statement refers to it as @id_oper.
        strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        lastID.add(false);
        res = new String[1];
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;

        
        String cod_prod_mx="";
        // Only the exact text "#ERR" is treated as a failed lookup. Otherwise the text "null" is
        // removed and the rest is used as the scarico external code.
        String res3 = ricerca.getMXProdottoFromProdotto(prodotto1);
        if(!res3.equals("#ERR")){
            cod_prod_mx = res3.replace("null", "");                       
        }
        String stato_fisico = "";
        String categoria = ricerca.getCategoriaProdottofromProdotto(prodotto1);
        String um = ricerca.getUMfromCategoriaProdotto(categoria);
            String sian = ricerca.getSianAnaProdotto(prodotto1);
            JSONArray ar = jsonUtil.strJsonToJSONArray(sian);
            JSONObject obj;            
            Double massa=0.0;
             Double volume_nominale=0.0;
            // Physical state and nominal volume come from the last SIAN record of the scarico
            // product, and both stay at their defaults when there is none.
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
              double qtaKg1 = 0.000;
              // Liters = pieces × nominal volume, rounded to three decimals: 12 × 0.75 = 9.000.
              // With KG_ROUNDUP the kilograms go through util.RoundUpCeiling; otherwise they equal
              // the liters.
              double qtaL1 = util.MyMathRound(qtaPZ1 * volume_nominale, 3);
              if (KG_ROUNDUP) {
                  qtaKg1 = util.RoundUpCeiling(qtaL1);
              } else {
                  qtaKg1 = qtaL1;
              }
              
        // The scarico movement stores kilograms and liters as negative numbers, so 9.000 liters
        // are written as -9.0.
        sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "S",
                prodotto1, num_prot1, ente_cert1, data_ido1, volume_nominale+"", (-1.000 * qtaKg1) + "", (-1.000 * qtaL1) + "", stato_fisico, GLOBAL_ICQRF, "B",
                qtaPZ1 + "",GLOBAL_CODCOMM ,cod_prod_mx, "", "", titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1,
                "", "", "", "","");

        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;

        //LAST ID
        tipoSQL.add("insert");
        // @id_mov is captured right after the scarico insert. The label inserts that follow would
        // change LAST_INSERT_ID, but the lot row below still needs the scarico movement id.
        strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
        lenghtBidimensionalArray.add(0);
        lastID.add(false);
        res = new String[1];
        res[0] = "";
        ipos.put(iterator, res);
        alores.put(iterator, res);
        iterator++;
        // Every recorded label range is written under the new operation through @id_oper, with the
        // current user.
        for (int i = 0; i < lista_fascette.size(); i++) {
            String sigla = lista_fascette.get(i).getColumn_sigla();
            String codice = lista_fascette.get(i).getColumn_prodotto();
            String data_oper = lista_fascette.get(i).getColumn_data();          
            String num_prot = lista_fascette.get(i).getColumn_numprot();
            String ente_cert = lista_fascette.get(i).getColumn_entecert();
            String data_ido = lista_fascette.get(i).getColumn_dataido();
            String lotto = lista_fascette.get(i).getColumn_lotto();            
            String id_oper = "@id_oper";
            String serie = lista_fascette.get(i).getColumn_serie();
            String da_numero = lista_fascette.get(i).getColumn_da();
            String a_numero = lista_fascette.get(i).getColumn_a();
            sqlUtil.insert_movimenti_fascette(GLOBAL_AZIENDA,
                    GLOBAL_SOTTOAZZ,
                    GLOBAL_ICQRF,
                    GLOBAL_CODCOMM,
                    codice, sigla, data_oper, num_prot, ente_cert, data_ido, lotto, id_oper, serie, da_numero, a_numero, GLOBAL_UTENTE);

            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;
            
        }        

        // The scarico lot row subtracts the piece count, so 12 pieces are stored as -12.0.
        sqlUtil.insert_c_movimenti_lotti("@id_mov", GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, lotto1, (-1.000 * qtaPZ1) + "", GLOBAL_ICQRF, cod_prod_mx,GLOBAL_CODCOMM);
        strSQL.addAll(sqlUtil.strSQL);
        tipoSQL.addAll(sqlUtil.tipoinsSQL);
        lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
        lastID.addAll(sqlUtil.lastID);
        ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
        alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
        iterator++;
          //##prodotti movimenti carico
          stato_fisico = "";
        categoria = ricerca.getCategoriaProdottofromProdotto(prodotto2);
        um = ricerca.getUMfromCategoriaProdotto(categoria);
            sian = ricerca.getSianAnaProdotto(prodotto2);
            ar = jsonUtil.strJsonToJSONArray(sian);
            obj = null;
            massa=0.0;
             volume_nominale=0.0;
            for (int j = 0; j < ar.length(); j++) {
                obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Each carico row gets its own movement with positive kilograms and liters, computed
            // from that row's pieces and the carico nominal volume, and with the row's external
            // code.
            for (int i = 0; i < size2; i++) {
              cod_prod_mx = lista_2.get(i).getColumn_prodottoMexal();
                      
              Double qtaKg2 = 0.000;
              Double qtaL2 = util.MyMathRound(lista_2.get(i).getColumn_nconfez() * volume_nominale, 3);
              if (KG_ROUNDUP) {
                  qtaKg2 = util.RoundUpCeiling(qtaL2);
              } else {
                  qtaKg2 = qtaL2;
              }
              sqlUtil.insert_c_movimenti(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, "@id_oper", "C",
                prodotto2, "", "", "", volume_nominale+"", (qtaKg2) + "", (qtaL2) + "", stato_fisico, GLOBAL_ICQRF, "F",
                lista_2.get(i).getColumn_nconfez()+ "",GLOBAL_CODCOMM ,cod_prod_mx, "", "", titoloalcoltot2, titoloalcolpot2, titoloalcoleff2, tenore_zucchero2,
                "", "", "", "","");
              strSQL.addAll(sqlUtil.strSQL);
              tipoSQL.addAll(sqlUtil.tipoinsSQL);
              lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
              lastID.addAll(sqlUtil.lastID);
              ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
              alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
              iterator++;
              //LAST ID
              tipoSQL.add("insert");
              // @id_mov is recaptured for every row, so each lot and label insert attaches to its
              // own carico movement.
              strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
              lenghtBidimensionalArray.add(0);
              lastID.add(false);
              res = new String[1];
              res[0] = "";
              ipos.put(iterator, res);
              alores.put(iterator, res);
              iterator++;

              
              sqlUtil.insert_c_movimenti_lotti("@id_mov", GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, lista_2.get(i).getColumn_lotto(), (lista_2.get(i).getColumn_nconfez()) + "", GLOBAL_ICQRF, cod_prod_mx,GLOBAL_CODCOMM);
              strSQL.addAll(sqlUtil.strSQL);
              tipoSQL.addAll(sqlUtil.tipoinsSQL);
              lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
              lastID.addAll(sqlUtil.lastID);
              ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
              alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
              iterator++;
              
              // A label row is written only for carico rows that have a series, and it records the
              // series, total, from and to of that row.
              if (!lista_2.get(i).getColumn_serie().equals("")) {
                  sqlUtil.insert_c_movimenti_etic(GLOBAL_AZIENDA,
                          GLOBAL_SOTTOAZZ,
                          "0",
                          "@id_mov",
                          prodotto2,
                          lista_2.get(i).getColumn_lotto(),
                          data_operazione,
                          lista_2.get(i).getColumn_serie(),                          
                          lista_2.get(i).getColumn_totale(),                          
                          lista_2.get(i).getColumn_da(),
                          lista_2.get(i).getColumn_a(),
                          GLOBAL_ICQRF,
                          volume_nominale+"",GLOBAL_CODCOMM);

                  strSQL.addAll(sqlUtil.strSQL);
                  tipoSQL.addAll(sqlUtil.tipoinsSQL);
                  lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                  lastID.addAll(sqlUtil.lastID);
                  ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                  alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                  iterator++;
              }
        }
        //MOVIMENTO MEXAL
        for (int l = 0; l < docsMX.size(); l++) {
            // Number fields may arrive as "1.0", so they are parsed as doubles and floored: "25.0"
            // becomes 25. The date is rebuilt from characters 0-4, 5-7 and 8-10, which assumes a
            // year-month-day layout with one-character separators.
            String[] a = docsMX.get(l).trim().split("\\|");
            String sigla = a[0];
            int serie = (int) Math.floor(Double.parseDouble(a[1]));
            int numero = (int) Math.floor(Double.parseDouble(a[2]));
            int causale = (int) Math.floor(Double.parseDouble(a[5]));
            int magazzino = (int) Math.floor(Double.parseDouble(a[6]));
            String anno = a[3].substring(0, 4);
            String mese = a[3].substring(5, 7);
            String gg = a[3].substring(8, 10);
            String data = anno + "-" + mese + "-" + gg;
            String tipo_mov = a[4];
            sqlUtil.insert_c_movimenti_mx(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, "@id_oper", sigla, serie + "", numero + "", data, causale + "", magazzino + "", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,GLOBAL_CODCOMM); // one "" was missing: 13 empty fields precede tipo_mov
            strSQL.addAll(sqlUtil.strSQL);
            tipoSQL.addAll(sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
            lastID.addAll(sqlUtil.lastID);
            ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
            alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
            iterator++;

        }

        //###############
      if (Integer.parseInt(check_idSian.getText().trim()) > 0) {
          tipoSQL.add("update");
          boolean er = check_idSian.isSelected();
          String hj = "UPDATE c_operazioni SET invio_sian_id=";
          if (er) {
              hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
          } else {
             if(!er && !controlIfChangeDate){
                hj += Integer.parseInt(check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() + "' ";
             } else if(!er && controlIfChangeDate){              
                hj += "0,invio_sian_data='0000-00-00' ";
             }
              
          }
          // @id_oper points at the row inserted in this batch, not the one deleted at the start.
          hj += "WHERE id=@id_oper";
          strSQL.add(hj);
          lenghtBidimensionalArray.add(0);
          lastID.add(false);
          res = new String[1];
          res[0] = "";
          ipos.put(iterator, res);
          alores.put(iterator, res);
          iterator++;
      }
      tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
      valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
      str = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
      // The raw server reply becomes labelWord. A "#ERR" in it makes lancio show an alert, and
      // salva's last step delete the documents it created.
      data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + str);
      wd.labelWord = data_select;
     
  }

  public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {
      // Deletion runs in two stages. First every external document linked to the operation is
      // deleted, and an "#OK:" reply or "document not found" counts as success. Then one batch
      // deletes the operation and its label rows. Callers read the outcome from wd.labelWord, not
      // from the return value.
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
      List<String> s = new ArrayList<>();
      List<String> t = new ArrayList<>();
      String[] res = new String[1];
      HashMap<Integer, String[]> ipos = new HashMap<>();
      HashMap<Integer, String[]> alores = new HashMap<>();
        int iterator = 0;
      strSQL = new ArrayList<>();
      tipoSQL = new ArrayList<>();
      //
      lastID = new ArrayList<>();
      lastID.add(false);
      strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
      tipoSQL.add("select");
      strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
      data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
      if (!data_select.contains("#ERR:")) {
          // A reply of exactly "[]" means no linked documents, so the external deletion stage is
          // skipped.
          if (!data_select.equals("[]")) {
              JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
              JSONObject rec;
              String data = "";
              for (int i = 0; i < arrayJson.length(); i++) {
                  try {
                      // deleteDocMexal takes one-element arrays, so each document is sent on its
                      // own.
                      int[] mx_num = new int[1];
                      String[] mx_data = new String[1];
                      String[] mx_cod_cli = new String[1];
                      String[] mx_sigla = new String[1];
                      int[] mx_ser = new int[1];
                      int[] mx_mag = new int[1];
                      rec = arrayJson.getJSONObject(i);
                      mx_sigla[0] = rec.getString("mx_doc_sigla");                      
                      // Dashes are removed from the document date, so yyyy-MM-dd becomes yyyyMMdd.
                      mx_data[0] = rec.getString("mx_doc_data").replace("-", "");                      
                      mx_mag[0] = rec.getInt("mx_doc_magazzino");
                      mx_num[0] = rec.getInt("mx_doc_num");                      
                      mx_ser[0] = rec.getInt("mx_doc_ser");
                      mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                      String err =sk1Comm.deleteDocMexal( mx_sigla,
                              mx_ser,
                              mx_num,
                              mx_data,
                              mx_cod_cli);
                      // Any other reply stops the deletion before the database is touched.
                      // Documents already deleted in earlier loop turns stay deleted.
                      if (err.contains("#OK:")||(err.toUpperCase().contains("DOCUMENTO NON TROVATO"))) {
                        
                    } else {
                          wd.labelWord = "#ERR:" + err;
                          return false;
                      }  
                  } catch (JSONException ex) {
                      wd.labelWord = "#ERR:" + ex.toString();
                      return false;
                  }
              }
          }
          String data_oper = "";
          strSQL = new ArrayList<>();
          tipoSQL = new ArrayList<>();
          lastID = new ArrayList<>();
          lastID.add(false);
          strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
          tipoSQL.add("select");
          strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
          data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
          if (!data_select.contains("#ERR:")) {
              JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
              JSONObject rec;
              // SIAN id, code and date come from the last row. With no row, the SIAN id stays 0
              // and no replacement row is inserted.
              for (int i = 0; i < arrayJson.length(); i++) {
                  rec = arrayJson.getJSONObject(i);
                  id_sian_deri = rec.getInt("invio_sian_id");                  
                  cod_oper_de = rec.getString("cod_oper");
                  data_oper = rec.getString("data_oper");                  
              }              
              int id_mov_ = 0;               
              strSQL = new ArrayList<>();
              tipoSQL = new ArrayList<>();
              lastID = new ArrayList<>();
              lastID.add(false);
              strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
              tipoSQL.add("select");
              strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
              data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
              if (!data_select.contains("#ERR:")) {
                  JSONArray arrayJson1 = jsonUtil.strJsonToJSONArray(data_select);
                  for (int i = 0; i < arrayJson1.length(); i++) {
                      rec = arrayJson1.getJSONObject(i);
                      id_mov_ = rec.getInt("id");
                  }
                  
                  strSQL = new ArrayList<>();
                  tipoSQL = new ArrayList<>();
                  lastID = new ArrayList<>();
                  lenghtBidimensionalArray = new ArrayList<>();

                  // Same deletions as the edit path of insert_update: the operation row and its
                  // label rows.
                  strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                  tipoSQL.add("delete");
                  lastID.add(false);
                  lenghtBidimensionalArray.add(0);
                  res = new String[1];
                  res[0] = "";
                  ipos.put(iterator, res);
                  alores.put(iterator, res);
                  iterator++;

                  strSQL.add("DELETE FROM movimenti_fascette WHERE id_oper=" + id_delete);
                  tipoSQL.add("delete");
                  lastID.add(false);
                  lenghtBidimensionalArray.add(0);
                  res = new String[1];
                  res[0] = "";
                  ipos.put(iterator, res);
                  alores.put(iterator, res);
                  iterator++;

                  // An operation that had a SIAN id is not just removed. A new c_operazioni row
                  // carrying the old code, date and SIAN id is inserted in the same batch.
                  if (id_sian_deri > 0) {
                      sqlUtil.insert_c_operazioni(GLOBAL_AZIENDA,
                              GLOBAL_SOTTOAZZ, GLOBAL_ICQRF, cod_oper_de,
                              data_oper, "0", "", "0", "0", "0", "0", "",
                              "", "", "", "", "", "", "", "", "", "", // one "" too many put "C" after tipo_oper
                              "", "", "C", "", String.valueOf(id_sian_deri),GLOBAL_CODCOMM,"","","1","","","","0","","","","");
                      strSQL.addAll(sqlUtil.strSQL);
                      tipoSQL.addAll(sqlUtil.tipoinsSQL);
                      lenghtBidimensionalArray.addAll(sqlUtil.lengthSQL);
                      lastID.addAll(sqlUtil.lastID);
                      ipos.put(iterator, sqlUtil.tipovaloreSQL.toArray(new String[0]));
                      alores.put(iterator, sqlUtil.valoreSQL.toArray(new String[0]));
                      iterator++;
                  }
                  //######

                  tipo_ins = util.HashMapBidimensionalTOArrayBidimensional(ipos);
                  valore = util.HashMapBidimensionalTOArrayBidimensional(alores);
                  strJson = util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                  data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                  // A failed batch is reported with the "#ERR:" marker. A successful one leaves
                  // labelWord as it was, so lancioElimina takes the success path.
                  if (data_select.contains("#ERR:")) {                         
                     
                      wd.labelWord = "#ERR:" + data_select;
                      return false;
                  }
                  return false;
              } else {
                  wd.labelWord = "#ERR:" + data_select;
                  return false;
              }

          } else {
              wd.labelWord = "#ERR:" + data_select;
              return false;
          }
      } else {
          // Failure to read the linked documents is shown directly as an alert, not through
          // labelWord.
          util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
          return false;
      }

  }
    @FXML
    private void btnFascette(ActionEvent event) {
        // Works only with a carico product set. The background task loads the label movements of
        // that product and certification in the current campaign, then computes the used ranges
        // for the availability window. The end notification shows that window, then the range
        // picker, then adds the carico row and records the range.
        String prodotto=editText_prodotto2.getText().trim();
        try {
            if (!prodotto.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraFascetteDisponibili.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Fascette");
                stage.setScene(new Scene((Pane) loader.load()));
                FinestraFascetteDisponibiliController controller = (FinestraFascetteDisponibiliController) loader.getController();
                // The campaign is computed once from the date picker. The same bounds are used by
                // the query and by the totals lookups below.
                String[] campagna = periodoCampagna();
                //                
                wd = new WorkIndicatorDialog(table_lotto2.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    try {
                        if (wd.labelWord.contains("#ERR")) {
                            util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                        }
                        wd = null;
                        // The availability window opens only after its data is loaded. If the task
                        // failed, it opens anyway after the error alert.
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        //                
                        String serie = controller.getSerie();
                        String a = controller.getA();
                        String da = controller.getDa();
                        // An empty series means no series was chosen, so nothing else happens.
                        if (!serie.equals("")) {
                            FXMLLoader loaderr = new FXMLLoader(getClass().getResource("/vin/fascette/view/FinestraSelezionaFascette.fxml"));
                            Stage stager = new Stage();
                            stager.setMaximized(false);
                            stager.setTitle("Fascette");
                            stager.setScene(new Scene((Pane) loaderr.load()));
                            FinestraSelezionaFascetteController controllerr = (FinestraSelezionaFascetteController) loaderr.getController();
                            controllerr.setLabelA(a);
                            controllerr.setLabelDa(da);
                            controllerr.setLabelSerie(serie);
                            stager.initModality(Modality.APPLICATION_MODAL);
                            stager.setResizable(false);
                            stager.showAndWait();
                            //                   
                            String a_ = controllerr.getRitorno_a();
                            String da_ = controllerr.getRitorno_da();
                            String codice = editText_prodotto2.getText().trim();
                            String prodotto_descr = editText_prodottodescr2.getText().trim();
                            //cerco mexal collegato
                            String mexal_collprod=ricerca.getProdottoMXFromWBS(codice);
                            // An empty "to" value from the picker means no range was chosen, and
                            // no row is added.
                            if (!a_.equals("")) {
                                CodiceDescrizioneComboBox cd = cmbx_lotto1.getSelectionModel().getSelectedItem();
                                String lotto = "";
                                if (cd != null) {
                                    lotto = cd.getDescrizione();
                                }
                                // The new carico row takes the scarico piece count as its
                                // quantity, "0" when empty. Non-numeric text makes
                                // Double.parseDouble throw, and the exception is logged.
                                String qta = editText_qta1.getText().trim();
                                if (qta.equals("")) {
                                    qta = "0";
                                }
                                String num_prot = "";
                                String ente_cert = "";
                                String data_ido = "";
                                CertificazioneComboBox box = cmbx_certificazione1.getSelectionModel().getSelectedItem();
                                if (box != null) {
                                    //
                                    num_prot = box.getCodice();
                                    ente_cert = box.getEntecert();
                                    data_ido = box.getDescrizione();
                                }
                                // The series total and its overall from and to numbers are looked
                                // up for this product, certification and campaign.
                                String totale_iniziale_fascette = ricerca.getTotaleSerieIniziale(serie, codice, num_prot, ente_cert, data_ido, campagna[0], campagna[1]);
                                String serie_a = ricerca.getSerieFascette_A(serie, codice, num_prot, ente_cert, data_ido,campagna[0], campagna[1]);
                                String serie_da = ricerca.getSerieFascette_DA(serie, codice, num_prot, ente_cert, data_ido,campagna[0], campagna[1]);
                                //##
                                if(mexal_collprod.equals("")){
                                    lista_2.add(new ColumnTablePoolCompleta(0, codice,"","","",0,0,"","", "","", null, 0,0, false, "", "", null, null, "", "", lotto, Double.parseDouble(qta), serie, serie_da, serie_a, totale_iniziale_fascette,"","","","","",0.0));
                                    
                                  }else{
                                    FXMLLoader loaderw = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
                                    Stage stages = new Stage();
                                    stages.setMaximized(false);
                                    stages.setTitle("Vasca");
                                    stages.setScene(new Scene((Pane) loaderw.load()));
                                    SearchProdottoEticController controllerc = (SearchProdottoEticController) loaderw.getController();
                                    controllerc.setSearch(codice);
                                    stages.initModality(Modality.APPLICATION_MODAL);
                                    stages.setResizable(false);
                                    stages.showAndWait();
                                    //prendo dati
                                    String codicem = controllerc.getCodice();
                                    String descrm = controllerc.getDesString();
                                    lista_2.add(new ColumnTablePoolCompleta(0, codice,"","","",0,0,"","", "","", null, 0,0, false, "", "", null, null, codicem, descrm, lotto, Double.parseDouble(qta), serie, serie_da, serie_a, totale_iniziale_fascette,"","","","","",0.0));
                                    
                                  }                                
                                //##
                                LocalDate dtpw = LocalDate.parse(dtp_data.getValue().toString());
                                // The table row shows the series' overall from and to values,
                                // while lista_fascette records the range actually picked (da_ to
                                // a_). That recorded range is what insert_update saves.
                                lista_fascette.add(new ColumnTableMovimentiFascette(dtpw.toString(), "ET", codice, num_prot, ente_cert, data_ido, serie, da_, a_, lotto, "0"));
                                table_lotto2.refresh();
                                //                    
                            }
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(OperazioneFascetteController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });
                wd.exec("123", inputParam -> {
                    try {
                        String codice_prodotto = editText_prodotto2.getText().trim();
                        String num_protocollo = "";
                        String data_ido = "";
                        String ente_cert = "";
                        CertificazioneComboBox combo = cmbx_certificazione1.getSelectionModel().getSelectedItem();
                        if (combo != null) {
                            num_protocollo = combo.getCodice();
                            ente_cert = combo.getEntecert();
                            data_ido = combo.getDescrizione();
                        }
                        List<String> tipoSQL = new ArrayList<>();
                        List<String> strSQL = new ArrayList<>();
                        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                        List<Boolean> lastID = new ArrayList<>();
                        String data_select = "";
                        lastID.add(false);
                        // Selects every label movement of the product with the chosen
                        // certification number, date and body whose operation date falls inside
                        // the campaign bounds.
                        String str = " SELECT * \n"
                                + " FROM movimenti_fascette\n"
                                + " WHERE codice_prodotto='" + codice_prodotto + "' AND num_protocollo='" + num_protocollo
                                + "' AND data_ido='" + data_ido + "' AND ente_cert='" + ente_cert + "'  AND (data_operazione>='" + campagna[0] + "' AND data_operazione<='" + campagna[1] + "' )";
                        strSQL.add(str);                        
                        tipoSQL.add("select");
                        lenghtBidimensionalArray.add(0);                        
                        String strJson = util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (!data_select.contains("#ERR:")) {
                            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
                            HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> mappe = util.getRangeCertificazioneProdottoFascette(arrayJson);
                            // The ranges grouped by util.getRangeCertificazioneProdottoFascette
                            // are handed to the availability window before it is shown.
                            controller.refreshList(mappe);                           
                        }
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

    // campagna (1 agosto - 31 luglio) che contiene la data operazione; senza chiusure WBS dal
    // 2017-01-01, come in OperazioneFascetteController
    private String[] periodoCampagna() {
        // Without a picked date, today is used. A date in March of year N gives anno N-1, so the
        // campaign runs from (N-1)-08-01 to N-07-31. A date in August of year N runs from N-08-01
        // to (N+1)-07-31.
        LocalDate dt = dtp_data.getValue() != null ? dtp_data.getValue() : LocalDate.now();
        int anno = dt.getMonthValue() >= 8 ? dt.getYear() : dt.getYear() - 1;
        String dalla = ricerca.getIfChiusuraNeverWBS(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF) ? "2017-01-01" : anno + "-08-01";
        return new String[]{dalla, (anno + 1) + "-07-31"};
    }

    @FXML
    private void btnVisualizzaFascette(ActionEvent event) {
        String body = "";
        // Lists every recorded label range on its own line, with product, certification number,
        // date, body and the series with its from-to numbers. An empty lista_fascette shows an
        // empty message.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lista_fascette.size(); i++) {
            String prodotto = lista_fascette.get(i).getColumn_prodotto();
            String num_prot = lista_fascette.get(i).getColumn_numprot();
            String data_ido = lista_fascette.get(i).getColumn_dataido();
            String ente = lista_fascette.get(i).getColumn_entecert();
            String da = lista_fascette.get(i).getColumn_da();
            String a = lista_fascette.get(i).getColumn_a();
            String serie = lista_fascette.get(i).getColumn_serie();            
            String stringa = "Prodotto: "+prodotto+" Certificazione: "+num_prot+" | "+data_ido+" | "+ente+" Fascette: "+serie+" "+da+" - "+a;
            builder.append(stringa+"\n");            
        }
        body = builder.toString();
        util.alertWindow(stack, body,"Facette Utilizzate","INFORMATION");
        
        
    }
  
}
