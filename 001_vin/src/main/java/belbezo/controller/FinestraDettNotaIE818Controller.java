/*
 * Runs a modal dialog for one detail line of an IE818 note. It fills two code/description combos
 * from lookup tables through the server request channel, lets the user pick an article progressive
 * through a nested product search, and keeps a table of reason rows that are added through a
 * second nested dialog. A caller can preload values with setModifica and must set id_ie815 and
 * esito_globale before saving, because both feed the checks. btnSalva copies the inputs into plain
 * string fields, runs the Condizioni checks and closes only when none fails; the caller then reads
 * the results through the getters and getLista_table.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableMotiviInso;
import belbezo.classi.Condizioni;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class FinestraDettNotaIE818Controller implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private StackPane stack;

    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_progressivoarticolo;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_indcaloecc;
    @FXML
    private ComboBox<CodiceDescrizione> cmbx_cpa;
    @FXML
    private TextField editText_caloecc;
    @FXML
    private TextField editText_qtarifacc;
    @FXML
    private TableView<ColumnTableMotiviInso> table;
    @FXML
    private TableColumn<ColumnTableMotiviInso, String> column_idimb;
    @FXML
    private TableColumn<ColumnTableMotiviInso, String> column_codicemotivo;
    @FXML
    private TableColumn<ColumnTableMotiviInso, String> column_infagg;
    @FXML
    private TableColumn<ColumnTableMotiviInso, String> column_linguainfagg;
    @FXML
    private JFXButton btn_salva;

    /**
     * Pointer offset inside the child window, captured on mouse press and reused on every drag so
     * the window follows the cursor without jumping; both nested dialogs share these two fields.
     */
    double xOffset = 0;
    double yOffset = 0;
    String id = "";

    /**
     * Backs the reasons table: rows come in through setModifica and btnAggiungiImb and leave
     * through btnEliminaImb, and the caller reads the list itself via getLista_table.
     */
    ObservableList<ColumnTableMotiviInso> lista_table = FXCollections.observableArrayList();
    /**
     * Lookup lists bound to the combos in initialize; because the binding happens before they are
     * filled, the later fill shows up in the combos without rebinding.
     */
    ObservableList<CodiceDescrizione> lista_t_024 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_t_012 = FXCollections.observableArrayList();
    
    /**
     * Progress dialog created in initialize; its labelWord carries the error message from the
     * loading task to the end notification.
     */
    WorkIndicatorDialog wd = null;
    /**
     * Key of the IE815 document, passed on to the product search and used in btnSalva to decide
     * whether the movement is ordinary; it stays empty until setId_ie815 is called.
     */
    String id_ie815="";

    public void setId_ie815(String id_ie815) {
        this.id_ie815 = id_ie815;
    }
    
    public AnchorPane getParent() {
        return parent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    
    
    
    /**
     * Column and combo bindings run immediately, while loading waits for runLater: during FXML
     * loading the table is not yet in a Scene, so table.getScene().getWindow() could not be
     * resolved here.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
       
        
        
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
                // If the loading task stored an exception message in labelWord, that message is
                // shown as an error toast when the task ends; a null or empty label means success.
                wd.addTaskEndNotification(result -> {
                    if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                });

                // T024 is loaded before T012, so an exception in the first skips the second and
                // only the first message is reported. The task returns 1 whether or not it fails,
                // so failure is signalled only through labelWord.
                wd.exec("123", inputParam -> {
                    try {
                        fillComboBoxT024();
                        
                        fillComboBoxT012();
                       
                    } catch (Exception ex) {
                        wd.labelWord = ex.getMessage();
                    }
                    return 1;
                });
            }
        });
        

        cmbx_cpa.setItems(lista_t_012);
        cmbx_indcaloecc.setItems(lista_t_024);

        
        // PropertyValueFactory resolves each name against ColumnTableMotiviInso's property method
        // or getter, so "column_id" feeds the id column; a name with no match leaves its cells
        // empty.
        column_codicemotivo.setCellValueFactory(new PropertyValueFactory("column_codicemotivo"));
        column_idimb.setCellValueFactory(new PropertyValueFactory("column_id"));
        column_infagg.setCellValueFactory(new PropertyValueFactory("column_infagg"));
        column_linguainfagg.setCellValueFactory(new PropertyValueFactory("column_linguainfagg"));
        
        table.setItems(lista_table);
    }

    /**
     * Loads the CPA lookup from belbezo_t_012 into lista_t_012. The list always starts with a null
     * entry, so the user can leave the combo empty. On a reply containing "#ERR:" only that null
     * entry remains.
     */
    private void fillComboBoxT012() throws JSONException {
        String strJson;
        java.util.List<String> tipoSQL = new ArrayList();
        java.util.List<String> strSQL = new ArrayList();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList();
        java.util.List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        lista_t_012.clear();
        lista_t_012.add(null);
        String query = "SELECT cpa,descrizione FROM belbezo_t_012  ";
        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("cpa");
                String descrizione = rec.getString("descrizione");
                lista_t_012.add(new CodiceDescrizione(codice, descrizione));
           }

        }
        
    }
    
     /**
      * Same loading pattern as fillComboBoxT012, but for belbezo_t_024 keyed by "codice". It backs
      * the Calo/Ecc indicator combo.
      */
     private void fillComboBoxT024() throws JSONException {
        String strJson;
        java.util.List<String> tipoSQL = new ArrayList();
        java.util.List<String> strSQL = new ArrayList();
        java.util.List<Integer> lenghtBidimensionalArray = new ArrayList();
        java.util.List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        lista_t_024.clear();
        lista_t_024.add(null);
        String query = "SELECT codice,descrizione FROM belbezo_t_024  ";
        strSQL.add(query);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_t_024.add(new CodiceDescrizione(codice, descrizione));

            }

        }
        
    }

    /**
     * Sets progressivo_articolo to null so the caller can tell a cancelled dialog from a saved
     * one, whose value is a string after btnSalva; the other output fields keep their last values.
     */
    @FXML
    private void btnClose(MouseEvent event) {
        progressivo_articolo = null;
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    public ObservableList<ColumnTableMotiviInso> getLista_table() {
        return lista_table;
    }
    
    
    
    
    
    /**
     * Opens the product search modally, scoped to id_ie815, and blocks in showAndWait until it
     * closes. A returned progressive replaces the field unless it is null or "0": for example "3"
     * sets the field to "3", while "0" leaves the previous text in place.
     */
    @FXML
    private void btnCercaArticolo(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraRicercaDAAie815Prodotti.fxml"));
        final Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("IE815-Prodotti");
        stage.setScene(new Scene((Pane) loader.load()));
        FinestraRicercaDAAie815ProdottiController controller = loader.getController();
        controller.setId_ie815(id_ie815);
        // Press records where in the scene the pointer grabbed the window; drag places the stage
        // at the screen position minus that offset and dims it to 80%, and release or drag-done
        // restores full opacity. For example, a grab at (40,10) dragged to screen (500,300) moves
        // the stage to (460,290).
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
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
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
        // The child is owned by this dialog's window, so it stays on top of it; because the stage
        // is UNDECORATED, the drag handlers above are its only way to be moved.
        stage.initOwner(table.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        
        if(controller.getProgressivo()!=null){
            String progr =controller.getProgressivo();
            if(!progr.equals("0")){
                editText_progressivoarticolo.setText(progr);
            }
                
        }
    }
    
    

    @FXML
    private void btnSvuotaArticolo(ActionEvent event) {
        editText_progressivoarticolo.setText("");
    }

    /**
     * Collects one reason row from the reason dialog and appends it with an empty id column.
     * Nothing is added when the returned code is null or empty, which happens when that dialog is
     * closed with its close icon or saved with no code chosen: its code starts as "" and only its
     * save sets it.
     */
    @FXML
    private void btnAggiungiImb(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettNotaIE818Mot.fxml"));
        final Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("IE815-Prodotti");
        stage.setScene(new Scene((Pane) loader.load()));
        FinestraDettNotaIE818MotController controller = loader.getController();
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
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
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
        stage.initOwner(table.getScene().getWindow());
        stage.setResizable(false);
        stage.showAndWait();
        
        if(controller.getCodice()!=null){
            String progr =controller.getCodice();
            if(!progr.equals("")){
                lista_table.add(new ColumnTableMotiviInso("", controller.getCodice(), controller.getInfagg(), controller.getLinguainf()));
            }
                
        }
        table.refresh();
        
        
    }

    /**
     * Removes the selected row; with no selection the list is left unchanged.
     */
    @FXML
    private void btnEliminaImb(ActionEvent event) {
        ColumnTableMotiviInso oper = table.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_table.remove(oper);
        }
        table.refresh();
    }

    
    /**
     * Output values the caller reads after the dialog closes; btnSalva overwrites all five from
     * the inputs, with a combo code of "" when nothing is chosen.
     */
    String caloecc = "";
    String progressivo_articolo = "";
    String qtarifacc = "";
    String cpa = "";
    String indcaloecc = "";

    public String getProgressivo_articolo() {
        return progressivo_articolo;
    }

    public void setProgressivo_articolo(String progressivo_articolo) {
        this.progressivo_articolo = progressivo_articolo;
    }

    public String getQtarifacc() {
        return qtarifacc;
    }

    public void setQtarifacc(String qtarifacc) {
        this.qtarifacc = qtarifacc;
    }

    public String getCpa() {
        return cpa;
    }

    public void setCpa(String cpa) {
        this.cpa = cpa;
    }

    public String getIndcaloecc() {
        return indcaloecc;
    }

    public void setIndcaloecc(String indcaloecc) {
        this.indcaloecc = indcaloecc;
    }

    public String getCaloecc() {
        return caloecc;
    }

    public void setCaloecc(String caloecc) {
        this.caloecc = caloecc;
    }
    
    
    
    /**
     * Preloads the inputs for editing an existing line, so it must run after the FXML is loaded
     * because it writes injected controls. An empty code leaves its combo unselected, and the
     * given rows are appended to any rows already in the table rather than replacing them.
     */
    public void setModifica(String caloecc, String progressivo_articolo, String qtarifacc, String cpa, String indcaloecc, 
            java.util.List<ColumnTableMotiviInso> lista) throws JSONException{
        editText_caloecc.setText(caloecc);
        editText_progressivoarticolo.setText(progressivo_articolo);
        editText_qtarifacc.setText(qtarifacc);
        
        if(!cpa.equals("")){
            String descr_cpa=FXMLDocumentController.ricerca.getDescrizioneT012(cpa);
            CodiceDescrizione des = new CodiceDescrizione(cpa, descr_cpa);
            cmbx_cpa.getSelectionModel().select(des);
        }
        
        if(!indcaloecc.equals("")){
            // The indicator description is looked up through getDescrizioneT025, while the combo
            // itself is filled from belbezo_t_024.
            String descr_cpa=FXMLDocumentController.ricerca.getDescrizioneT025(indcaloecc);
            CodiceDescrizione des = new CodiceDescrizione(indcaloecc, descr_cpa);
            cmbx_indcaloecc.getSelectionModel().select(des);
        }
        
        for(int i=0;i<lista.size();i++){
            lista_table.add(lista.get(i));
        }
        table.refresh();
        
    }
    
    /**
     * Validation messages from the latest btnSalva, cleared at the start of each save.
     */
    java.util.List<String> errori = new ArrayList();
    /**
     * Overall outcome supplied by the caller and fed to the C054 and C051 checks; it stays empty
     * until setEsito_globale is called.
     */
    String esito_globale="";

    public void setEsito_globale(String esito_globale) {
        this.esito_globale = esito_globale;
    }
    
    /**
     * Copies the inputs to the output fields before validating, so those fields hold the latest
     * entries even when the checks fail and the dialog stays open.
     */
    @FXML
    private void btnSalva(ActionEvent event) throws JSONException {
        errori.clear();
        caloecc = editText_caloecc.getText().trim();
        progressivo_articolo = editText_progressivoarticolo.getText().trim();
        qtarifacc = editText_qtarifacc.getText().trim();
        cpa="";
        indcaloecc="";
        CodiceDescrizione cod = cmbx_cpa.getSelectionModel().getSelectedItem();
        if(cod!=null){
            cpa=cod.getCodice();
        }
        
        
        cod = cmbx_indcaloecc.getSelectionModel().getSelectedItem();
        if(cod!=null){
            indcaloecc=cod.getCodice();
        }
        String ret="";
        Condizioni cond = new Condizioni();
        boolean ordinario=true;
        // The service reply is parsed as an integer: 1 marks the movement as not ordinary and any
        // other number as ordinary, while non-numeric text throws NumberFormatException before any
        // check runs.
        int rs=Integer.parseInt(FXMLDocumentController.ricerca.getIfEADOrdinario(id_ie815));
        if(rs==1){
            ordinario=false;
        }else{
            ordinario=true;
        }
        // Each check returns text containing "#ERR:" on failure. The message drops the reply's
        // first four characters, gets the field label as a prefix, and is collected so that all
        // failures are shown together. C054 runs twice: once for the progressive and once for the
        // CPA code.
        ret=cond.C054(ordinario,esito_globale, progressivo_articolo);
        if(ret.contains("#ERR:")){
            ret="Dettagli della Nota (Progressivo dettagli del DAA univoco) "+ret.substring(4, ret.length());
            errori.add(ret);
        }
        ret=cond.C054(ordinario,esito_globale, cpa);
        if(ret.contains("#ERR:")){
            ret="Dettagli della Nota (Codice prodotto belbezo (CPA)) "+ret.substring(4, ret.length());
            errori.add(ret);
        }
        ret=cond.C061(ordinario,progressivo_articolo, indcaloecc);
        if(ret.contains("#ERR:")){
            ret="Dettagli della Nota (Indicatore Calo/Ecc.) "+ret.substring(4, ret.length());
            errori.add(ret);
        }
        ret=cond.C050( indcaloecc,caloecc);
        if(ret.contains("#ERR:")){
            ret="Dettagli della Nota (Calo/Ecc.) "+ret.substring(4, ret.length());
            errori.add(ret);
        }
        ret=cond.C051(ordinario,esito_globale,qtarifacc);
        if(ret.contains("#ERR:")){
            ret="Dettagli della Nota (QTA rifiutata/accettata.) "+ret.substring(4, ret.length());
            errori.add(ret);
        }
        
        
        // Any failure shows one error alert with one message per CRLF-separated line and keeps the
        // dialog open; with no failures the window closes and the caller reads the getters.
        if(errori.size()>0){
            StringBuilder builder = new StringBuilder();
            for(int i=0;i<errori.size();i++){
                String s=errori.get(i);
                if(s!=null){
                    builder.append(s+"\r\n");
                }
            }
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "ERRORE", builder.toString());
        }else{
            Stage stage = (Stage) btn_close.getScene().getWindow();
            stage.close();
        }
        
        
    }

  
    
   
    
}
