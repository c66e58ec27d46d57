/*
 * Manages one supplier record and its vineyard plots in a JavaFX form backed by a remote database,
 * reached through static helpers on FXMLDocumentController. A code comes either from the search
 * window (btnCercaSocio) or from another screen (setModificaSocioEsterno).
 * controlloSePresenteTestata then fills or resets the F1/F2 form fields, and refreshListaVigna
 * reloads lista_catastale, the list the table shows. Adding or editing a plot reads the current
 * form state, hands it to a modal FinestraVignaConf window, and reloads the table once that window
 * closes. Deleting the supplier or a plot first requires the word PROCEDI typed into a prompt.
 */
package vin.conf;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableCatastale;
import vin.controller.FXMLDocumentController;
import vin.controller.FinestraVignaController;
import vin.controller.SearchClientiController;

public class ConfTabellaSocioController implements Initializable {
    
    /**
     * Host pane for the JFXDialog in btnEliminaForm; the confirmation is laid over this pane
     * instead of opening as a separate window.
     */
    @FXML
    private StackPane stack;
    @FXML
    private ToggleGroup gruppoF;
    /**
     * Holds the current supplier code. Each handler that reads it trims it first and does nothing
     * when it is empty, so an empty field means no record is loaded.
     */
    @FXML
    private TextField editText_conferente;
    /**
     * Stored as the text "true" or "false" and read back by comparing with "true"; resetta turns
     * it on by default.
     */
    @FXML
    private JFXCheckBox chk_entrokm;
    @FXML
    private JFXCheckBox chk_autofattura;
    @FXML
    private Label label_descrizione;
    /**
     * Shares gruppo1 with chk_femmina1. Saving reads only chk_femmina1, so any state other than
     * female is stored as "M".
     */
    @FXML
    private JFXRadioButton chk_maschio1;
    @FXML
    private ToggleGroup gruppo1;
    @FXML
    private JFXRadioButton chk_femmina1;
    /**
     * Together with chk_f2 this selects the attachment type: F1 shows box_f1 and F2 shows box_f2.
     * Saving reads only chk_f1, so anything but F1 is stored as "F2".
     */
    @FXML
    private JFXRadioButton chk_f1;
    @FXML
    private JFXRadioButton chk_f2;
    @FXML
    private VBox box_f1;
    /**
     * Saving reads only chk_fornitorenonassociato_f1, so this option is stored whenever that one
     * is off.
     */
    @FXML
    private JFXRadioButton chk_socioconfparte_f1;
    @FXML
    private ToggleGroup gruppoforn;
    @FXML
    private JFXRadioButton chk_fornitorenonassociato_f1;
    @FXML
    private JFXTextField editText_codfiscdestinatario_f1;
    @FXML
    private JFXTextField editText_pivadestinatario_f1;
    @FXML
    private JFXTextField editText_cognomeragsocdestinatario_f1;
    @FXML
    private JFXTextField editText_nomedestinatario_f1;
    @FXML
    private VBox box_f2;
    @FXML
    private JFXTextField editText_cognomerapr_f2;
    @FXML
    private JFXTextField editText_nomerapr_f2;
    @FXML
    private JFXTextField editText_codfiscrapr_f2;
    @FXML
    private JFXRadioButton chk_maschiorapr_f2;
    @FXML
    private ToggleGroup gruppo;
    @FXML
    private JFXRadioButton chk_femminarapr_f2;
    @FXML
    private JFXTextField editText_comunenascitarapr_f2;
    @FXML
    private JFXTextField editText_provnascitarapr_f2;
    /**
     * An empty picker is saved as an empty string. Loaded values must be ISO dates, and
     * "0000-00-00" is treated as empty.
     */
    @FXML
    private JFXDatePicker dtp_datanascitarapr_f2;
    @FXML
    private JFXTextField editText_codfiscraprdest_f2;
    @FXML
    private JFXTextField editText_pivaraprdest_f2;
    @FXML
    private JFXTextField editText_istatcomunenascita;
    @FXML
    private JFXTextField editText_cognomeragsocraprdest_f2;
    @FXML
    private JFXTextField editText_nomeraprdest_f2;
    /**
     * Backing list of table, bound in initialize, so clearing it or adding to it updates the view
     * directly. refreshListaVigna is the only method that adds rows to it.
     */
    public ObservableList<ColumnTableCatastale> lista_catastale = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTableCatastale> table;
    @FXML
    private TableColumn<ColumnTableCatastale, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_toponimo;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_sestotrafila;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_sestosufila;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_nrpiante;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_resaperettaro;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_codvigna;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_areasigc;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_annoimpianto;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_datamod;
    @FXML
    private TableColumn<ColumnTableCatastale, String> column_comune;

    // Escapes a value placed inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles backslashes and single quotes, so O'Neil becomes O''Neil and a\b becomes a\\b; a
        // null input returns null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Asks for confirmation in an in-window dialog. OK hands the code to elimina, which asks again
     * for a typed word, so a delete needs both steps. The dialog closes after elimina returns,
     * whether or not the second prompt was confirmed.
     */
    @FXML
    void btnEliminaForm(ActionEvent event) throws JSONException {
        // The captured local is effectively final, so the OK handler deletes the code that was
        // shown when the dialog opened, even if the field changes in the meantime.
        String cod_forn=editText_conferente.getText().trim();

        // No dialog appears when no supplier code is loaded.
        if (!cod_forn.equals("")) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setBody(new Text("Confermi l'eliminazione del socio " + cod_forn + " ?"));
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: #333333");
            JFXButton btn = new JFXButton("OK");
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn.setCursor(Cursor.HAND);
            btn2.setCursor(Cursor.HAND);

            btn.setStyle("-fx-background-color:rgba(221,75,57,0.7);-fx-text-fill:white;");
            btn2.setStyle("-fx-background-color:white;-fx-text-fill:#333333;");
            btn.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    try {
                        elimina(cod_forn);
                        dialog.close();

                    } catch (Exception ex) {
                        // An exception escaping elimina is shown in an error alert and skips
                        // dialog.close, so the dialog stays open.
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                    }
                }
            });
            btn2.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            dialogLayout.setActions(btn, btn2);
            dialog.setDialogContainer(stack);
            dialog.show();
        }

    }
    /**
     * Entry point for other screens: loads a supplier by code without the search window. The
     * description label is blanked because no description comes with the code. After that it
     * follows the same sequence as btnCercaSocio uses after a pick.
     */
    public void setModificaSocioEsterno(String codice) throws JSONException {
        controlloSePresenteTestata(codice);
        editText_conferente.setText(codice); 
        label_descrizione.setText("");
        // getIDForn gives 0 when the code has no row, and that 0 is then passed on as the plot
        // filter.
        refreshListaVigna(getIDForn(codice));
    }
    /**
     * Opens the client/supplier search as an application-modal window. showAndWait blocks until
     * the window closes, so the code and description read afterwards are the user's final choice.
     */
    @FXML
    void btnCercaSocio(ActionEvent event) throws IOException, FileNotFoundException, URISyntaxException, JSONException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("CLIENTI/FORNITORI");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchClientiController  controller = (SearchClientiController) loader.getController();
        // The search controller is configured before the window is shown, scoped to the global
        // azienda and sotto_az.
        controller.setFillNormal(true, FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"F");

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codice = controller.getCodice();
        String descrizione = controller.getDescrizione();

        // When the returned code is empty, the form and the table are left exactly as they were.
        if (!codice.equals("")) {
           
            controlloSePresenteTestata(codice);
            editText_conferente.setText(codice);
            label_descrizione.setText(descrizione);
            refreshListaVigna(getIDForn(codice));
        }
    }
    /**
     * Loads the supplier header row for cod_forn and copies each column into the form. The
     * server's answer is a JSON array. If the reply contains "#ERR:", it is shown as an alert and
     * the form is left untouched. No rows means an unknown code, so the form returns to its
     * defaults and the plot list is emptied. If several rows come back, each one overwrites the
     * one before, leaving the last on screen.
     */
    public void controlloSePresenteTestata(String cod_forn) throws JSONException{
      
        // tipoSQL, strSQL and lastID are parallel lists with one entry per statement; this request
        // carries a single select.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();    
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT autofattura,entrokm,cod_forn,tipo_fornitore_f1,cod_fiscdest_f1,piva_dest_f1,cognomeragsoc_dest_f1,nomedest_f1,cognomerapr_f2,nomerapr_f2,codfiscrapr_f2,mfrapr_f2,comunenascitarapr_f2,provincianascitarapr_f2,datanascitarapr_f2,codfiscdest_f2,pivadest_f2,cognomeragsocdest_f2,nomedest_f2,mf,tipo_allegato,istat_comunenascita FROM f_ana_fornitore WHERE cod_forn='"+escapeSql(cod_forn)+"' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' ");
        
       
        // The request is built with the "OFF" flag and sent to GLOBAL_IP:GLOBAL_PORT, prefixed by
        // the "dbInteraction#@" command tag. The reply is plain text that is then parsed as JSON.
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + (str));
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String tipo_allegato = rec.getString("tipo_allegato");
                    String MF = rec.getString("mf");
                    // The replace maps the text null to an empty string, so a column returned as
                    // null shows as an empty field. tipo_allegato and mf keep their raw text.
                    String istat_comunenascita= rec.getString("istat_comunenascita").replace("null", "");
                    
                    String tipo_fornitore_f1=rec.getString("tipo_fornitore_f1").replace("null", "");
                    String cod_fiscdest_f1=rec.getString("cod_fiscdest_f1").replace("null", "");
                    String piva_dest_f1=rec.getString("piva_dest_f1").replace("null", "");
                    String cognomeragsoc_dest_f1=rec.getString("cognomeragsoc_dest_f1").replace("null", "");
                    String nomedest_f1=rec.getString("nomedest_f1").replace("null", "");
                    String cognomerapr_f2=rec.getString("cognomerapr_f2").replace("null", "");
                    String nomerapr_f2=rec.getString("nomerapr_f2").replace("null", "");
                    String codfiscrapr_f2=rec.getString("codfiscrapr_f2").replace("null", "");
                    String mfrapr_f2=rec.getString("mfrapr_f2").replace("null", "");
                    String comunenascitarapr_f2=rec.getString("comunenascitarapr_f2").replace("null", "");
                    String provincianascitarapr_f2=rec.getString("provincianascitarapr_f2").replace("null", "");
                    String datanascitarapr_f2=rec.getString("datanascitarapr_f2").replace("null", "");
                    String codfiscdest_f2=rec.getString("codfiscdest_f2").replace("null", "");
                    String pivadest_f2=rec.getString("pivadest_f2").replace("null", "");
                    String cognomeragsocdest_f2=rec.getString("cognomeragsocdest_f2").replace("null", "");
                    String nomedest_f2=rec.getString("nomedest_f2").replace("null", "");
                    String entrokm=rec.getString("entrokm").replace("null", "").replace("null", "");
                    String autofattura=rec.getString("autofattura").replace("null", "");
                    
                    
             
                    // Only an exact "F" selects female for the representative; an empty value or
                    // any other text selects male.
                    if (mfrapr_f2.equals("F")) {
                        chk_femminarapr_f2.selectedProperty().setValue(Boolean.TRUE);
                    } else {
                        chk_maschiorapr_f2.selectedProperty().setValue(Boolean.TRUE);
                    }
                    // This uses the opposite default from the line above: only an exact "M"
                    // selects male, and anything else, empty included, selects female.
                    if (MF.equals("M")) {
                        chk_maschio1.selectedProperty().setValue(Boolean.TRUE);
                    } else {
                        chk_femmina1.selectedProperty().setValue(Boolean.TRUE);
                    }
                    // Boolean.parseBoolean accepts "true" in any case and gives false for anything
                    // else. For example, "TRUE" checks the box while "1" or an empty value clears
                    // it.
                    if(Boolean.parseBoolean(autofattura)){
                        chk_autofattura.selectedProperty().setValue(Boolean.TRUE);
                    }else{
                        chk_autofattura.selectedProperty().setValue(Boolean.FALSE);
                    }
                    
                    // Only the exact constant chooses the non-associated supplier; any other
                    // value, empty included, selects the socio option.
                    if(tipo_fornitore_f1.equals("FORNITORE_NON_ASSOCIATO")){
                        chk_fornitorenonassociato_f1.selectedProperty().setValue(Boolean.TRUE);
                    }else{
                        chk_socioconfparte_f1.selectedProperty().setValue(Boolean.TRUE);
                    }
                    // For example, "1980-05-02" sets that date, while an empty value or
                    // "0000-00-00" clears the picker. Any other value must be in yyyy-MM-dd form,
                    // because LocalDate.parse reads only ISO dates.
                    if (!datanascitarapr_f2.equals("") && !datanascitarapr_f2.equals("0000-00-00")) {
                        dtp_datanascitarapr_f2.setValue(LocalDate.parse(datanascitarapr_f2));
                    } else {
                        dtp_datanascitarapr_f2.setValue(null);
                    }
                    // The box is checked only for the exact text "true", which is the form
                    // btnAggiungiVigna and btnModificaVigna write through String.valueOf.
                    if (!entrokm.equals("") && entrokm.equals("true")){
                        chk_entrokm.selectedProperty().setValue(Boolean.TRUE);
                    }else{
                        chk_entrokm.selectedProperty().setValue(Boolean.FALSE);
                    }
                    editText_istatcomunenascita.setText(istat_comunenascita);
                    editText_codfiscdestinatario_f1.setText(cod_fiscdest_f1);
                    editText_codfiscrapr_f2.setText(codfiscrapr_f2);
                    editText_codfiscraprdest_f2.setText(codfiscdest_f2);
                    editText_cognomeragsocdestinatario_f1.setText(cognomeragsoc_dest_f1);
                    editText_cognomeragsocraprdest_f2.setText(cognomeragsocdest_f2);
                    editText_cognomerapr_f2.setText(cognomerapr_f2);
                    editText_comunenascitarapr_f2.setText(comunenascitarapr_f2);
                    editText_nomedestinatario_f1.setText(nomedest_f1);
                    editText_nomerapr_f2.setText(nomerapr_f2);
                    editText_nomeraprdest_f2.setText(nomedest_f2);
                    editText_pivadestinatario_f1.setText(piva_dest_f1);
                    editText_pivaraprdest_f2.setText(pivadest_f2);
                    editText_provnascitarapr_f2.setText(provincianascitarapr_f2);
                    // Selecting a radio in code does not fire its onAction handler, so the box
                    // switching done by the handlers in initialize is repeated here by hand.
                    // Values other than F1 or F2 change neither the radios nor the boxes.
                    if (tipo_allegato.equals("F1")) {
                        chk_f1.selectedProperty().setValue(Boolean.TRUE);
                        box_f1.setVisible(true);
                        box_f1.setManaged(true);
                        box_f2.setVisible(false);
                        box_f2.setManaged(false);

                    } else if(tipo_allegato.equals("F2")) {
                        chk_f2.selectedProperty().setValue(Boolean.TRUE);
                        box_f1.setVisible(false);
                        box_f1.setManaged(false);
                        box_f2.setVisible(true);
                        box_f2.setManaged(true);

                    }
                }
            }else{
                // Unknown code: the defaults are restored and the table emptied; the caller then
                // reloads the plots.
                resetta();
                lista_catastale.clear();
            }
        }else{
            // The raw reply, including its #ERR: text, becomes the alert body.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
        }
    }
    /**
     * Clears every text field and the date, and puts the toggles back to their defaults. Within-km
     * and male are on, self-invoice is off, and the non-associated supplier and F1 attachment
     * options are selected.
     */
    private void resetta(){
        editText_istatcomunenascita.setText("");
        editText_codfiscdestinatario_f1.setText("");
        editText_pivadestinatario_f1.setText("");
        editText_cognomeragsocdestinatario_f1.setText("");
        editText_nomedestinatario_f1.setText("");
        editText_cognomerapr_f2.setText("");
        editText_nomerapr_f2.setText("");
        editText_codfiscrapr_f2.setText("");
        editText_comunenascitarapr_f2.setText("");
        editText_provnascitarapr_f2.setText("");
        editText_codfiscraprdest_f2.setText("");
        editText_pivaraprdest_f2.setText("");
        editText_cognomeragsocraprdest_f2.setText("");
        editText_nomeraprdest_f2.setText("");
        chk_entrokm.selectedProperty().setValue(Boolean.TRUE);
        chk_autofattura.selectedProperty().setValue(Boolean.FALSE);
        chk_maschio1.selectedProperty().setValue(Boolean.TRUE);
        chk_maschiorapr_f2.selectedProperty().setValue(Boolean.TRUE);
        chk_fornitorenonassociato_f1.selectedProperty().setValue(Boolean.TRUE);
        dtp_datanascitarapr_f2.setValue(null);
        chk_f1.selectedProperty().setValue(Boolean.TRUE);
    }
    /**
     * Turns the current form into the values FinestraVignaController expects and opens it to
     * create a new plot, with flg_modifica false. Radios become codes, booleans become
     * "true"/"false", and an empty date picker becomes an empty string. The window is modal and
     * undecorated. Once showAndWait returns, the plot list is reloaded so a plot saved there
     * appears at once.
     */
    @FXML
    void btnAggiungiVigna(ActionEvent event) throws IOException, JSONException {
        // All fields are read even when no code is loaded; the empty check further down is what
        // skips opening the window.
        String cod_forn = editText_conferente.getText().trim();
        String m_f = "";
        String tipo_forn_f1 = "";
        String codice_fisc_f1 = editText_codfiscdestinatario_f1.getText().trim();
        String partita_iva_f1 = editText_pivadestinatario_f1.getText().trim();
        String cognome_ragsoc_f1 = editText_cognomeragsocdestinatario_f1.getText().trim();
        String nome_f1 = editText_nomedestinatario_f1.getText().trim();
        String istat_comunenascita= editText_istatcomunenascita.getText().trim();
        boolean chk_autofattura=this.chk_autofattura.selectedProperty().getValue();
        String cognome_f2 = editText_cognomerapr_f2.getText().trim();
        String nome_f2 = editText_nomerapr_f2.getText().trim();
        String cod_fisc_f2 = editText_codfiscrapr_f2.getText().trim();
        String mf_f2 = "";
        String comune_nascita_f2 = editText_comunenascitarapr_f2.getText().trim();
        String data_nascita_f2 = "";
        String cod_fisc_dest_f2 = editText_codfiscraprdest_f2.getText().trim();
        String partita_iva_dest_f2 = editText_pivaraprdest_f2.getText().trim();
        String cognome_ragsoc_f2 = editText_cognomeragsocraprdest_f2.getText().trim();
        String nome_dest_f2 = editText_nomeraprdest_f2.getText().trim();
        String provincianascitarapr_f2 = editText_provnascitarapr_f2.getText().trim();
     
        String tipo_allegato = "";
        boolean fornnonassoc=chk_fornitorenonassociato_f1.selectedProperty().getValue();
        // This local boolean shadows the checkbox field of the same name, so the field is reached
        // through this.
        boolean chk_entrokm=this.chk_entrokm.selectedProperty().getValue();
        if(fornnonassoc){
            tipo_forn_f1="FORNITORE_NON_ASSOCIATO";
        }else{
            tipo_forn_f1="SOCIO_CONF_PARTE";
        }
        boolean femm = chk_femmina1.selectedProperty().getValue();
        if (femm) {
            m_f = "F";
        } else {
            m_f = "M";
        }
        // Same rule as for chk_femmina1: only the female radio is read, so having no selection at
        // all also gives "M".
        mf_f2 = chk_femminarapr_f2.selectedProperty().getValue() ? "F" : "M";
        // Only chk_f1 is read, so if neither radio is selected the record is sent as F2.
        boolean ty = chk_f1.selectedProperty().getValue();
        if (ty) {
            tipo_allegato = "F1";
        } else {
            tipo_allegato = "F2";
        }
        // LocalDate.toString gives ISO text such as 1980-05-02, the same format
        // controlloSePresenteTestata parses back.
        LocalDate dt = dtp_datanascitarapr_f2.getValue();
        if (dt != null) {
            data_nascita_f2 = dt.toString();
        }
        if (!cod_forn.equals("")) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FinestraVignaConf.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("VIGNA");
            stage.setScene(new Scene((Pane) loader.load()));
            FinestraVignaController controller = (FinestraVignaController) loader.getController();
            //Inserimento dati in FinestraVigna
            controller.setCod_forn(cod_forn);
            controller.setMf(m_f);
            controller.setIstatComuneNascita(istat_comunenascita);
            // controllaIDForn returns the id as text, or an empty string when the code has no row.
            controller.setId_forn(controllaIDForn(cod_forn));
            controller.setTipo_allegato(tipo_allegato);
            
            controller.setTipo_fornitore_f1(tipo_forn_f1);
            controller.setCod_fiscdest_f1(codice_fisc_f1);
            controller.setNomedest_f1(nome_f1);
            controller.setCognomeragsoc_dest_f1(cognome_ragsoc_f1);
            controller.setPiva_dest_f1(partita_iva_f1);
            // String.valueOf(boolean) writes "true" or "false", matching the exact checks used
            // when the record is loaded.
            controller.setEntrokm(String.valueOf(chk_entrokm));
            controller.setAutofattura(String.valueOf(chk_autofattura));
            controller.setCognomerapr_f2(cognome_f2);
            controller.setNomerapr_f2(nome_f2);
            controller.setCodfiscrapr_f2(cod_fisc_f2);
            controller.setMfrapr_f2(mf_f2);
            controller.setDatanascitarapr_f2(data_nascita_f2);
            controller.setComunenascitarapr_f2(comune_nascita_f2);
            controller.setProvincianascitarapr_f2(provincianascitarapr_f2);
            controller.setCodfiscdest_f2(cod_fisc_dest_f2);
            controller.setPivadest_f2(partita_iva_dest_f2);
            controller.setCognomeragsocdest_f2(cognome_ragsoc_f2);
            controller.setNomedest_f2(nome_dest_f2);
            // false marks an insert; btnModificaVigna passes true together with the plot id.
            controller.setFlg_modifica(false);
            stage.initModality(Modality.APPLICATION_MODAL);
            // UNDECORATED removes the title bar, so the window can only be closed by its own
            // controls.
            stage.initStyle(StageStyle.UNDECORATED);

            stage.setResizable(false);
            stage.showAndWait();

            // This runs only after the modal window has closed, and the supplier id is looked up
            // again for the reload.
            refreshListaVigna(getIDForn(cod_forn));
        }
       

    }
    /**
     * Returns the numeric primary key of the supplier row for cod_forn in the current azienda,
     * sotto_az and icqrf. It returns 0 on an error reply or when no row matches; if several rows
     * match, the last one read wins. controllaIDForn runs the same query but returns the id as
     * text.
     */
    private int getIDForn(String cod_forn) throws JSONException {
        int ret = 0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id FROM f_ana_fornitore WHERE cod_forn='" + escapeSql(cod_forn) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + (str));
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getInt("id");
            }
        }
        return ret;
    }

    /**
     * Replaces the table contents with the plots of supplier id_forn. The list is cleared before
     * the query is sent, so after an error reply the table stays empty. The left join brings in
     * b.descrizione from gen_vigneti_ana when cod_vigna, azienda and sotto_az match.
     */
    private void refreshListaVigna(int id_forn) throws JSONException {
        lista_catastale.clear();
        double tot_propr = 0.0;
        double tot_altro = 0.0;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT a.toponimo,b.descrizione,a.id,a.id_forn,a.cod_vigna,a.azienda,a.sotto_az,a.sesto_su_fila,a.sesto_tra_fila,a.areasigc,a.nrpiante,a.comune,a.resaperettaro,a.anno_impianto,a.data_mod FROM f_ana_catastale AS a LEFT JOIN gen_vigneti_ana AS b ON a.cod_vigna=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az WHERE a.id_forn=" + id_forn + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + (str));
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Numeric columns are read as doubles and stored as text, so a stored 12 shows as 12.0
            // in the table.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                String temp1 = rec.getString("data_mod").replace("null", "");
                // The arguments are passed in this order: id, id_forn, cod_vigna, toponimo,
                // sesto_su_fila, sesto_tra_fila, areasigc, comune, nrpiante, resaperettaro,
                // anno_impianto, data_mod. An empty data_mod is what marks a row as editable and
                // green.
                lista_catastale.add(new ColumnTableCatastale(rec.getInt("id"),
                        String.valueOf(rec.getInt("id_forn")),
                        rec.getString("cod_vigna"),
                        rec.getString("toponimo"),
                        String.valueOf(rec.getDouble("sesto_su_fila")),
                        String.valueOf(rec.getDouble("sesto_tra_fila")),
                        String.valueOf(rec.getDouble("areasigc")),
                        rec.getString("comune"),
                        String.valueOf(rec.getDouble("nrpiante")),
                        String.valueOf(rec.getDouble("resaperettaro")),
                        rec.getString("anno_impianto"),
                        rec.getString("data_mod").replace("null", "")
                ));

            }
        }
        // refresh redraws the cells, so the row colours from the data_mod cell factory are
        // computed again.
        table.refresh();

    }

    /**
     * Same lookup as getIDForn, but it returns the id as a string for FinestraVignaController. For
     * example, id 42 gives "42", and the result is an empty string on an error reply or when
     * nothing matches.
     */
    private String controllaIDForn(String cod_forn) throws JSONException {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id FROM f_ana_fornitore WHERE cod_forn='" + escapeSql(cod_forn) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'");

        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + (str));
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getInt("id") + "";
            }
        }
        return ret;
    }

    /**
     * Deletes the selected plot after confirmation. It needs both a loaded supplier code and a
     * selected row; otherwise nothing happens.
     */
    @FXML
    void btnEliminaVigna(ActionEvent event) throws JSONException {
        String cod_forn=editText_conferente.getText().trim();
        ColumnTableCatastale obj = table.getSelectionModel().getSelectedItem();
        if (obj != null && !cod_forn.equals("")) {
            String temp2 = obj.getColumn_datamod();

            // The supplier id is looked up from the code here only so that eliminaVigna can reload
            // the right list after the delete.
            eliminaVigna(String.valueOf(obj.getColumn_id()), getIDForn(cod_forn));

        }

    }
    
    /**
     * Asks for the word PROCEDI in a blocking text dialog; cancelling or typing anything else does
     * nothing. On success it deletes the plot with this id, reloads the list for id_forn and shows
     * a success toast. An error reply or an exception shows an alert instead. It returns false on
     * every path.
     */
    public boolean eliminaVigna(String id,int id_forn) {
        String str = "";
        String data_select = "";
        String strJson = "";
        String data_oper = "";

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare cancellazione vigna.\n" + "Confermi la cancellazione della vigna ?");
        dialogim.setContentText("Password (PROCEDI):");

        Optional<String> resultim = dialogim.showAndWait();

        // Leading and trailing spaces are ignored, but the match is case-sensitive: " PROCEDI "
        // passes and "procedi" does not.
        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<String> values = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                lastID.add(false);
                tipoSQL.add("delete");
                // The row is matched by plot id alone.
                strSQL.add("DELETE FROM f_ana_catastale WHERE id="+id+" ");

                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + (str));
                if (!data_select.contains("#ERR:")) {
                    refreshListaVigna(id_forn);
                    FXMLDocumentController.toast.startToast("Operazione completata", "SUCCESSO", "SUCCESSO");
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.getMessage());

            }
        }

        return false;
    }
    /**
     * Follows the same confirmation flow as eliminaVigna, applied to the supplier header row.
     * After a successful delete, the form is reset, the code and description are cleared, and the
     * table is reloaded with id 0, the value getIDForn returns for an unknown code.
     */
    public boolean elimina(String cod_forn) {
        String str = "";
        String data_select = "";
        String strJson = "";
        String data_oper = "";

        TextInputDialog dialogim = new TextInputDialog("");
        dialogim.setTitle("SICUREZZA");
        dialogim.setHeaderText("Confermare cancellazione conferente.\n" + "Confermi la cancellazione del conferente ?");
        dialogim.setContentText("Password (PROCEDI):");

        Optional<String> resultim = dialogim.showAndWait();

        if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
            try {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<String> values = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                lastID.add(false);
                tipoSQL.add("delete");
                strSQL.add("DELETE FROM f_ana_fornitore WHERE cod_forn='" + escapeSql(cod_forn) + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' ");

                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + (str));
                if (!data_select.contains("#ERR:")) {
                    resetta();
                    refreshListaVigna(0);
                    editText_conferente.setText("");
                    label_descrizione.setText("");
                    FXMLDocumentController.toast.startToast("Operazione completata", "SUCCESSO", "SUCCESSO");
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",ex.getMessage());

            }
        }

        return false;
    }
    /**
     * Opens the selected plot for editing, passing the same form values as btnAggiungiVigna plus
     * the plot id and the edit layout. Only rows with an empty data_mod open; rows that carry a
     * modification date, shown orange in the table, are ignored without any message.
     */
    @FXML
    void btnModificaVigna(ActionEvent event) throws JSONException, IOException {
        String cod_forn=editText_conferente.getText().trim();
        String m_f = "";
        boolean chk_entrokm=this.chk_entrokm.selectedProperty().getValue();
        boolean chk_autofattura=this.chk_autofattura.selectedProperty().getValue();
        String tipo_forn_f1="";
        String codice_fisc_f1 = editText_codfiscdestinatario_f1.getText().trim();
        String partita_iva_f1 = editText_pivadestinatario_f1.getText().trim();
        String cognome_ragsoc_f1 = editText_cognomeragsocdestinatario_f1.getText().trim();
        String nome_f1 = editText_nomedestinatario_f1.getText().trim();
        String istat_comunenascita= editText_istatcomunenascita.getText().trim();
        String cognome_f2 = editText_cognomerapr_f2.getText().trim();
        String nome_f2 = editText_nomerapr_f2.getText().trim();
        String cod_fisc_f2 = editText_codfiscrapr_f2.getText().trim();
        String mf_f2 = "";
        String comune_nascita_f2 = editText_comunenascitarapr_f2.getText().trim();
        String data_nascita_f2 = "";
        String cod_fisc_dest_f2 = editText_codfiscraprdest_f2.getText().trim();
        String partita_iva_dest_f2 = editText_pivaraprdest_f2.getText().trim();
        String cognome_ragsoc_f2 = editText_cognomeragsocraprdest_f2.getText().trim();
        String nome_dest_f2 = editText_nomeraprdest_f2.getText().trim();
        String provincianascitarapr_f2 = editText_provnascitarapr_f2.getText().trim();
     
        String tipo_allegato = "";
        boolean fornnonassoc=chk_fornitorenonassociato_f1.selectedProperty().getValue();
        if(fornnonassoc){
            tipo_forn_f1="FORNITORE_NON_ASSOCIATO";
        }else{
            tipo_forn_f1="SOCIO_CONF_PARTE";
        }
        boolean femm = chk_femmina1.selectedProperty().getValue();
        if (femm) {
            m_f = "F";
        } else {
            m_f = "M";
        }
        boolean ti = chk_f1.selectedProperty().getValue();
        if (ti) {
            tipo_allegato = "F1";
        } else {
            tipo_allegato = "F2";
        }
        // femm is reused here for the representative's radio; the supplier's value has already
        // been stored in m_f.
        femm = chk_femminarapr_f2.selectedProperty().getValue();
        if (femm) {
            mf_f2 = "F";
        } else {
            mf_f2 = "M";
        }
        LocalDate dt = dtp_datanascitarapr_f2.getValue();
        if (dt != null) {
            data_nascita_f2 = dt.toString();
        }

        ColumnTableCatastale obj = table.getSelectionModel().getSelectedItem();
        if (!cod_forn.equals("") && obj != null) {
            String temp = obj.getColumn_datamod();
            // An empty data_mod matches the green row state, while any date there blocks editing.
            if (temp.equals("")) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/FinestraVignaConf.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("VIGNA");
                stage.setScene(new Scene((Pane) loader.load()));
                FinestraVignaController controller = (FinestraVignaController) loader.getController();

                //Inserimento dati in FinestraVigna
                controller.setCod_forn(cod_forn);
                controller.setMf(m_f);
                controller.setId_forn(controllaIDForn(cod_forn));
                controller.setTipo_allegato(tipo_allegato);
                controller.setIstatComuneNascita(istat_comunenascita);
                controller.setTipo_fornitore_f1(tipo_forn_f1);
                controller.setCod_fiscdest_f1(codice_fisc_f1);
                controller.setNomedest_f1(nome_f1);
                controller.setCognomeragsoc_dest_f1(cognome_ragsoc_f1);
                controller.setPiva_dest_f1(partita_iva_f1);
                controller.setEntrokm(String.valueOf(chk_entrokm));
                controller.setAutofattura(String.valueOf(chk_autofattura));
                controller.setCognomerapr_f2(cognome_f2);
                controller.setNomerapr_f2(nome_f2);
                controller.setCodfiscrapr_f2(cod_fisc_f2);
                controller.setMfrapr_f2(mf_f2);
                controller.setDatanascitarapr_f2(data_nascita_f2);
                controller.setComunenascitarapr_f2(comune_nascita_f2);
                controller.setProvincianascitarapr_f2(provincianascitarapr_f2);
                controller.setCodfiscdest_f2(cod_fisc_dest_f2);
                controller.setPivadest_f2(partita_iva_dest_f2);
                controller.setCognomeragsocdest_f2(cognome_ragsoc_f2);
                controller.setNomedest_f2(nome_dest_f2);
                // setFlg_modifica(true) and setIDMod pass the edit mode and the target plot id.
                // setLayoutModifica is called last, after every value has been handed over.
                controller.setFlg_modifica(true);
                controller.setIDMod(String.valueOf(obj.getColumn_id()));
                controller.setLayoutModifica();
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);

                stage.setResizable(false);
                stage.showAndWait();

                refreshListaVigna(getIDForn(cod_forn));

            }

        }

    }
    /**
     * Binds each column to its property, installs the row colouring, attaches lista_catastale to
     * the table and starts in the F1 layout. The F1/F2 handlers then switch which box is shown and
     * laid out when the user clicks.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory looks up a property method or getter by the given name, so
        // "column_id" resolves to getColumn_id(). A name with no match leaves that column blank.
        column_annoimpianto.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_annoimpianto"));
        column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, Integer>("column_id"));
        column_areasigc.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_areasigc"));
        column_nrpiante.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_nrpiante"));
        column_resaperettaro.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_resaperettaro"));
        column_sestosufila.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_sestosufila"));
        column_sestotrafila.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_sestotrafila"));
        column_toponimo.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_toponimo"));
        column_datamod.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_datamod"));
        column_codvigna.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_codvigna"));
        column_comune.setCellValueFactory(new PropertyValueFactory<ColumnTableCatastale, String>("column_comune"));
        // Colours the whole row: orange when the vineyard has a modification date, green otherwise
        column_datamod.setCellFactory(column -> {
            return new TableCell<ColumnTableCatastale, String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty cells get no text; filled cells show the item's own string.
                    setText(empty ? "" : getItem().toString());
                    setGraphic(null);
                    TableRow currentRow = getTableRow();

                    if (!isEmpty()) {
                        // The text null counts as no date, so a cell holding "null" or nothing
                        // gives lightgreen, and any other text gives orange.
                        String rower = item.toString().replace("null", "");

                        // The row item is checked because a cell can be updated while its row is
                        // not yet bound to an item.
                        if (currentRow.getItem() != null) {
                            if (!rower.equals("")) {
                                currentRow.setStyle("-fx-background-color:#F39C12;");
                            } else {
                                currentRow.setStyle("-fx-background-color: lightgreen");
                            }
                        }

                    }
                }

            };
        });
        // From here on, any change to lista_catastale appears in the table directly.
        table.setItems(lista_catastale);
        // Hidden boxes are also made unmanaged so they take no space in the layout; F1 is the
        // starting layout.
        box_f2.setVisible(false);
        box_f2.setManaged(false);
        box_f1.setVisible(true);
        box_f1.setManaged(true);
        // Each handler reads only its own radio: chk_f1 unselected shows box_f2, and chk_f2
        // unselected shows box_f1.
        chk_f1.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                if (!chk_f1.isSelected()) {
                    box_f1.setVisible(false);
                    box_f1.setManaged(false);
                    box_f2.setVisible(true);
                    box_f2.setManaged(true);
                } else {
                    box_f1.setVisible(true);
                    box_f1.setManaged(true);
                    box_f2.setVisible(false);
                    box_f2.setManaged(false);
                }
            }
        });
        chk_f2.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                if (!chk_f2.isSelected()) {
                    box_f2.setVisible(false);
                    box_f2.setManaged(false);
                    box_f1.setVisible(true);
                    box_f1.setManaged(true);
                } else {
                    box_f2.setVisible(true);
                    box_f2.setManaged(true);
                    box_f1.setVisible(false);
                    box_f1.setManaged(false);
                }
            }
        });
    }

}
