/*
 * Maintains the rows of the gen_t_belbezo_mxmag table through a JavaFX form, a table with per-row
 * delete and edit buttons, and combo boxes filled from lookup tables. Every database step builds a
 * request with util.makeStringJsonDB and sends it, prefixed with "dbInteraction#@", through
 * sk1Comm to GLOBAL_IP and GLOBAL_PORT. Any reply containing "#ERR:" is treated as a failure. The
 * edit button loads one record into the form and sets id_row and flag_modifica, so the save button
 * then updates that row instead of inserting a new one. After each successful write, resetta
 * reloads the table and returns the form to insert mode.
 */
package admin;

import belbezo.classi.ColumnTableAdminBelbezo;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.util.Callback;

import org.apache.commons.lang3.SystemUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * The controller's state is the form itself plus flag_modifica and id_row. Every method that
 * writes or reloads data relies on these two fields to tell whether the form holds a new record or
 * an existing one.
 */
public class Admin_belbezoController implements Initializable
{

    /**
     * Container used for the error alerts raised through util.alertWindow and for the delete
     * confirmation dialog built in ButtonCellRow.
     */
    @FXML
    private StackPane stack;
    @FXML
    private Circle rounde_image;
    @FXML
    private JFXTextField editText_descrizione;
    @FXML
    private JFXTextField editText_azienda;
    @FXML
    private JFXTextField editText_sottoaz;
    @FXML
    private JFXTextField editText_magazzino;
    @FXML
    private JFXTextField editText_codiceaccisa;
    @FXML
    private JFXTextField editText_codutenteautorizzato;
    @FXML
    private JFXTextField editText_pivacoduteautorizzato;
    @FXML
    private JFXTextField editText_annoregistro;
    @FXML
    private JFXTextField editText_numeroregistro;
    @FXML
    private JFXTextField editText_postazioneabil;
    @FXML
    private JFXTextField editText_codicecontgar;
    /**
     * Shows the rows of lista. Its scene's window is also the owner of each WorkIndicatorDialog,
     * so the loads that create one need the table to already be in a scene.
     */
    @FXML
    private TableView<ColumnTableAdminBelbezo> table;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, String> column_azienda;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, String> column_sottoaz;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, String> column_magazzino;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, String> column_coduteauto;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, String> column_codaccisa;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, String> column_idinstmexal;
    /**
     * Cells of this column and of column_modifica carry no data value. initialize gives both
     * columns ButtonCellRow cells whose button acts on the row the cell sits in.
     */
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, Boolean> column_elimina;
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, Boolean> column_modifica;
    /**
     * Holds the database id of each row. ButtonCellRow reads it through getColumn_id and acts only
     * when it is above zero.
     */
    @FXML
    private TableColumn<ColumnTableAdminBelbezo, Integer> column_id;
    /**
     * Backing list of the table, rebuilt by refreshList after each read of gen_t_belbezo_mxmag
     * that returns no "#ERR:".
     */
    ObservableList<ColumnTableAdminBelbezo> lista = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_codinstmexal = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_codazienda = FXCollections.observableArrayList();
    /**
     * Backing lists of the combo boxes. Each load refills its list with a blank code and
     * description first, so index 0 means no choice, and selectFirst in resetta and modifica
     * clears a combo.
     */
    ObservableList<CodiceDescrizione> lista_ta15 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_ta03 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_ta21 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_ta21c = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_tipodest = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_resptrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_unitamisuratrasp = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizioneComboBox> lista_modalitatrasp = FXCollections.observableArrayList();
    /**
     * Edit mode switch. modifica sets it once a record is in the form, btnSalvaAction then calls
     * update and skips the duplicate alert, and resetta clears it.
     */
    public boolean flag_modifica = false;
    /**
     * Database id of the record being edited, set by the MODIFICA button just before modifica
     * runs. modifica selects that id and update binds it in its WHERE clause. Zero means no record
     * is loaded.
     */
    public int id_row = 0;
    @FXML
    private JFXTextField editText_passwordfirma;
    /**
     * Filled either by btnOpenPath or by modifica, and saved as path_certfirma.
     */
    @FXML
    private JFXTextField editText_pathfirma;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_codiceufficio;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_tiporeg;
    @FXML
    private JFXTextField editText_utenteon;
    /**
     * Second password field, saved encoded as password_on and decoded back when a record is
     * loaded.
     */
    @FXML
    private JFXTextField editText_passwordfirma1;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_causalemov;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_tipodestinazione;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_resptrasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasp;
    @FXML
    private JFXTextField editText_duratatrasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;
    @FXML
    private JFXTextField editText_tipologiagar;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_codicetipologiagar;
    @FXML
    private JFXTextField editText_piva;
    @FXML
    private JFXComboBox<CodiceDescrizione> cmbx_causalemovc;

    /**
     * Discards the form contents and edit mode without saving, by the same resetta call used after
     * a successful write.
     */
    @FXML
    void btnResettaAction(ActionEvent event) {
        resetta();
    }
    
    // The transport combo boxes are loaded one after another:
    // tipo destinazione -> unita misura -> responsabilita -> modalita
    private void fillComboBoxTipoDest() 
    {
        // Each load assigns a new dialog to wd. The callback below reads the field when it runs
        // rather than keeping the dialog created here, then binds the list and starts the
        // unit-of-measure load whether or not this task failed.
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result ->
        {
            // labelWord carries an exception message from the task, and only a non-empty message
            // raises the toast. A reply containing "#ERR:" sets no message, so that failure shows
            // nothing and leaves only the blank entry in the list.
            if (wd != null)
            {
                if(wd.labelWord != null)
                {
                    if(!wd.labelWord.equals(""))
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            // The combo is bound only here, so it shows no items until this load ends. Binding
            // even after a failure keeps the blank entry selectable and lets the chain continue.
            cmbx_tipodestinazione.setItems(lista_tipodest);
            fillComboBoxUnitaMisuraTrasp();
        });
        // The task clears and refills lista_tipodest and returns 1. Any exception is stored in
        // wd.labelWord for the end callback instead of being thrown.
        wd.exec("123", inputParam ->
        {
            try
            {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                String strJson = "";
                lastID.add(false);
                lista_tipodest.clear();
                // The blank first entry lets the user leave the choice empty. btnSalvaAction turns
                // its empty code into "0" because tipo_destinazione is sent as an int parameter.
                lista_tipodest.add(new CodiceDescrizioneComboBox("",""));
                str = "SELECT codice,descrizione FROM belbezo_t_015 ORDER BY descrizione ASC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                // Reads pass "OFF" with null parameter arrays. strSQL, tipoSQL, lastID and
                // lenghtBidimensionalArray are parallel lists with one entry per statement, here
                // one select with length 0.
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // A reply containing "#ERR:" is not parsed at all, so the list keeps just the
                // blank entry.
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // Using get(...).toString() accepts the code whether the server sends it
                        // as a number or as text.
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_tipodest.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    }
                }
            }
            catch(Exception ex)
            {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }
    
    private void fillComboBoxResponsabilitaTrasp() 
    {
        // Third link of the chain, started when the unit-of-measure load ends. Its callback binds
        // cmbx_resptrasp and then starts the modality load.
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result ->
        {
            if (wd != null)
            {
                if(wd.labelWord != null)
                {
                    if(!wd.labelWord.equals(""))
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_resptrasp.setItems(lista_resptrasp);
            fillComboBoxCodiceModalitaTrasp();
        });
        wd.exec("123", inputParam ->
        {
            try
            {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                String strJson = "";
                lastID.add(false);
                lista_resptrasp.clear();
                // An empty code from this blank entry is saved as "0", since responsabile_trasp is
                // bound as an int.
                lista_resptrasp.add(new CodiceDescrizioneComboBox("",""));
                str = "SELECT codice,descrizione FROM belbezo_t_016 ORDER BY descrizione ASC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_resptrasp.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    }
                }
            }
            catch(Exception ex)
            {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }
    
    
    private void fillComboBoxUnitaMisuraTrasp() 
    {
        // Second link of the chain, started when the destination-type load ends. Its callback
        // binds cmbx_unitatrasp and then starts the responsibility load.
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result ->
        {
            if (wd != null)
            {
                if(wd.labelWord != null)
                {
                    if(!wd.labelWord.equals(""))
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_unitatrasp.setItems(lista_unitamisuratrasp);
            fillComboBoxResponsabilitaTrasp();
        });
        wd.exec("123", inputParam ->
        {
            try
            {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                String strJson = "";
                lastID.add(false);
                lista_unitamisuratrasp.clear();
                // Unlike the other transport codes, an empty unit code is saved as an empty
                // string, since unita_trasp is bound as a string parameter.
                lista_unitamisuratrasp.add(new CodiceDescrizioneComboBox("",""));
                str = "SELECT codice,descrizione FROM belbezo_t_002 ORDER BY descrizione ASC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_unitamisuratrasp.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    }
                }
            }
            catch(Exception ex)
            {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }
    
    private void fillComboBoxCodiceModalitaTrasp()
    {
        // Last link of the chain. Its callback binds cmbx_codicemodtrasp and starts no further
        // load.
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result ->
        {
            if (wd != null)
            {
                if(wd.labelWord != null)
                {
                    if(!wd.labelWord.equals(""))
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_codicemodtrasp.setItems(lista_modalitatrasp);
        });
        wd.exec("123", inputParam ->
        {
            try
            {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                String strJson = "";
                lastID.add(false);
                lista_modalitatrasp.clear();
                // An empty code from this blank entry is saved as "0", since codice_modalitatrap
                // is bound as an int.
                lista_modalitatrasp.add(new CodiceDescrizioneComboBox("",""));
                str = "SELECT codice,descrizione FROM belbezo_t_008 ORDER BY descrizione ASC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_modalitatrasp.add(new CodiceDescrizioneComboBox(codice,descrizione));
                    }
                }
            }
            catch(Exception ex)
            {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Reports whether a row already has the given azienda, sotto_az, cod_accisa and mx_nmag,
     * judged by whether the select returns any row. The values are written into the statement as
     * quoted literals through escapeSqlLiteral, so each argument must be non-null. On a reply
     * containing "#ERR:" the method shows the reply in an alert and returns false.
     */
    private boolean checkifexist (String azienda, String sotto_az, String codice_accisa,String nmag) throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        str = "SELECT id FROM gen_t_belbezo_mxmag WHERE azienda='" + escapeSqlLiteral(azienda) + "' AND cod_accisa='" + escapeSqlLiteral(codice_accisa) + "' AND sotto_az='" + escapeSqlLiteral(sotto_az) + "' AND mx_nmag='" + escapeSqlLiteral(nmag) + "'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Any returned row is enough; the ids themselves are not read.
            if(arrayJson.length() > 0)
            {
                return true;
            }
        }
        else
        {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
        return false;
    }
    
    /**
     * Reads and normalises the whole form, checks the required fields, then either inserts a new
     * row or updates the row named by id_row, depending on flag_modifica.
     */
    @FXML
    void btnSalvaAction(ActionEvent event) throws JSONException
    {
        try
        {
            // Every text value is trimmed, and azienda is also upper-cased. So " abc" and "ABC"
            // are saved, and checked for duplicates, as the same company.
            String descrizione = editText_descrizione.getText().trim();
            String codice_accisa = editText_codiceaccisa.getText().trim();
            String codice_uteauto = editText_codutenteautorizzato.getText().trim();
            String piva_u_autorizzato = editText_pivacoduteautorizzato.getText().trim();
            String tipologiagar = editText_tipologiagar.getText().trim();
            String durata_trasp = editText_duratatrasp.getText().trim();
            String unita_trasp = "";
            // Codes sent as string parameters (unit, office, register type and both causali) stay
            // empty when no combo entry is chosen.
            if(cmbx_unitatrasp.getSelectionModel().getSelectedItem() != null)
                unita_trasp = cmbx_unitatrasp.getSelectionModel().getSelectedItem().getCodice().trim();
            // Codes sent as int parameters (modality, destination type, responsibility and
            // guarantee type) become "0" both when nothing is selected and when the blank first
            // entry is selected.
            String codice_modalitatrap = "0";
            if(cmbx_codicemodtrasp.getSelectionModel().getSelectedItem() != null)
                codice_modalitatrap = cmbx_codicemodtrasp.getSelectionModel().getSelectedItem().getCodice().trim();
            if(codice_modalitatrap.equals(""))
                codice_modalitatrap = "0";
            String tipo_destinazione = "0";
            if(cmbx_tipodestinazione.getSelectionModel().getSelectedItem() != null)
                tipo_destinazione = cmbx_tipodestinazione.getSelectionModel().getSelectedItem().getCodice().trim();
            if(tipo_destinazione.equals(""))
                tipo_destinazione = "0";
            String responsabile_trasp = "0";
            if(cmbx_resptrasp.getSelectionModel().getSelectedItem() != null)
                responsabile_trasp = cmbx_resptrasp.getSelectionModel().getSelectedItem().getCodice().trim();
            if(responsabile_trasp.equals(""))
                responsabile_trasp = "0";
            String codice_ufficio = "";
            if(cmbx_codiceufficio.getSelectionModel().getSelectedItem() != null)
                codice_ufficio = cmbx_codiceufficio.getSelectionModel().getSelectedItem().getCodice().trim();
            String tipo_registro = "";
            if(cmbx_tiporeg.getSelectionModel().getSelectedItem() != null)
                tipo_registro = cmbx_tiporeg.getSelectionModel().getSelectedItem().getCodice().trim();
            String causale_mov = "";
            if(cmbx_causalemov.getSelectionModel().getSelectedItem() != null)
                causale_mov = cmbx_causalemov.getSelectionModel().getSelectedItem().getCodice().trim();
            String causale_movc = "";
            if(cmbx_causalemovc.getSelectionModel().getSelectedItem() != null)
                causale_movc = cmbx_causalemovc.getSelectionModel().getSelectedItem().getCodice().trim();
            String utenteON = editText_utenteon.getText().trim();
            String codice_contogaranzia = editText_codicecontgar.getText().trim();
            String postazione_abilitata = editText_postazioneabil.getText().trim();
            String numero_registro = editText_numeroregistro.getText().trim();
            String anno_registro = editText_annoregistro.getText().trim();
            String azienda = editText_azienda.getText().trim().toUpperCase();
            String sotto_az = editText_sottoaz.getText().trim();
            String magazzino = editText_magazzino.getText().trim();
            String password = editText_passwordfirma.getText().trim();
            String passwordON = editText_passwordfirma1.getText().trim();
            String codice_tipgaranti = "";
            String pivaazie = editText_piva.getText().trim();
            if(cmbx_codicetipologiagar.getSelectionModel().getSelectedItem() != null)
                codice_tipgaranti = cmbx_codicetipologiagar.getSelectionModel().getSelectedItem().getCodice().trim();
            if(codice_tipgaranti.equals(""))
                codice_tipgaranti = "0";
            // Passwords go through util.encode only when filled, so an empty field is stored as an
            // empty string. modifica applies util.decode under the same non-empty rule when
            // loading.
            if(!password.equals(""))
                password = FXMLDocumentController.util.encode(password);
            if(!passwordON.equals(""))
                passwordON = FXMLDocumentController.util.encode(passwordON);
            String path_pwd_file = editText_pathfirma.getText().trim();
            // P.IVA is the only required field that shows a message. An empty azienda, sotto_az or
            // codice_accisa below makes the save return without any notice.
            if(pivaazie.equals(""))
            {
                FXMLDocumentController.util.alertWindow(stack, "Inserire P.IVA azienda", "ERRORE", "ERRORE");
                return;
            }
            if(azienda.equals(""))
            {
                return;
            }
            if(sotto_az.equals(""))
            {
                return;
            }
            if(codice_accisa.equals(""))
            {
                return;
            }
            // checkifexist is always called first, even in edit mode. For a new record whose key
            // already exists it returns true, so the alert below shows. In edit mode flag_modifica
            // makes the condition true whatever the check returns, so the update goes ahead.
            if(!checkifexist(azienda, sotto_az, codice_accisa,magazzino) || flag_modifica)
            {
                if(!flag_modifica)
                {
                    insert(azienda,sotto_az,descrizione,magazzino,codice_accisa,piva_u_autorizzato,codice_ufficio,codice_contogaranzia,postazione_abilitata,numero_registro,anno_registro,codice_uteauto,password,path_pwd_file,tipo_registro,utenteON,passwordON,causale_mov,tipo_destinazione,responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,tipologiagar,codice_tipgaranti,pivaazie,causale_movc);
                }
                else
                {
                    update(azienda,sotto_az,descrizione,magazzino,codice_accisa,piva_u_autorizzato,codice_ufficio,codice_contogaranzia,postazione_abilitata,numero_registro,anno_registro,codice_uteauto,password,path_pwd_file,tipo_registro,utenteON,passwordON,causale_mov,tipo_destinazione,responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,tipologiagar,codice_tipgaranti,pivaazie,causale_movc);
                }
            }
            else
            {
                FXMLDocumentController.util.alertWindow(stack, "Configurazione già presente in tabella.", "ERRORE", "ERRORE");
            }
        }
        catch (Exception ex)
        {
            // Exceptions, including a JSONException from the existence check, insert or update,
            // are only logged, and the form keeps its contents.
            Logger.getLogger(Admin_belbezoController.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Inserts one row with 27 bound parameters. tipo_ins holds each placeholder's type in order
     * and valore its value. Adding a column therefore means adding it at the same index in the
     * column list, in both arrays and in VALUES, and raising the count 27.
     */
    private void insert(String azienda,String sotto_azienda,String descrizione,String magazzino,String codice_accisa,String piva_u_autorizzato,String codice_ufficio,String codice_contogaranzia,String postazione_abilitata,String numero_registro,String anno_registro,String codice_uteauto,String password,String path_pwd_file,String tipo_reg,String utenteON,String passwordON,String causale_mov,String tipo_destinazione,String responsabile_trasp,String unita_trasp,String durata_trasp,String codice_modalitatrap,String garac_tipologiagara,String codice_tipgaranti,String piva,String causale_movc) throws JSONException
    {
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = new String[1][27];
        String[][] valore = new String[1][27];
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        lenghtBidimensionalArray.add(27);
        last_ID.add(false);
        // The slots typed "int" are 3 (mx_nmag), 10 (anno_registro), 18 (tipo_destinazione), 19
        // (responsabile_trasp), 22 (codice_modalitatrap) and 24 (codice_tipgaranti). The caller
        // supplies "0" for the four combo codes among them when they are empty.
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "int";
        tipo_ins[0][4] = "string";
        tipo_ins[0][5] = "string";
        tipo_ins[0][6] = "string";
        tipo_ins[0][7] = "string";
        tipo_ins[0][8] = "string";
        tipo_ins[0][9] = "string";
        tipo_ins[0][10] = "int";
        tipo_ins[0][11] = "string";
        tipo_ins[0][12] = "string";
        tipo_ins[0][13] = "string";
        tipo_ins[0][14] = "string";
        tipo_ins[0][15] = "string";
        tipo_ins[0][16] = "string";
        tipo_ins[0][17] = "string";
        tipo_ins[0][18] = "int";
        tipo_ins[0][19] = "int";
        tipo_ins[0][20] = "string";
        tipo_ins[0][21] = "string";
        tipo_ins[0][22] = "int";
        tipo_ins[0][23] = "string";
        tipo_ins[0][24] = "int";
        tipo_ins[0][25] = "string";
        tipo_ins[0][26] = "string";
        valore[0][0] = azienda;
        valore[0][1] = sotto_azienda;
        valore[0][2] = descrizione;
        valore[0][3] = magazzino;
        valore[0][4] = codice_accisa;
        valore[0][5] = piva_u_autorizzato;
        valore[0][6] = codice_ufficio;
        valore[0][7] = codice_contogaranzia;
        valore[0][8] = postazione_abilitata;
        valore[0][9] = numero_registro;
        valore[0][10] = anno_registro;
        valore[0][11] = codice_uteauto;
        valore[0][12] = password;
        valore[0][13] = path_pwd_file;
        valore[0][14] = tipo_reg;
        valore[0][15] = utenteON;
        valore[0][16] = passwordON;
        valore[0][17] = causale_mov;
        valore[0][18] = tipo_destinazione;
        valore[0][19] = responsabile_trasp;
        valore[0][20] = unita_trasp;
        valore[0][21] = durata_trasp;
        valore[0][22] = codice_modalitatrap;
        valore[0][23] = garac_tipologiagara;
        valore[0][24] = codice_tipgaranti;
        valore[0][25] = piva;
        valore[0][26] = causale_movc;
        tipo.add("insert");
        strSQL.add("INSERT INTO gen_t_belbezo_mxmag (azienda,sotto_az,descrizione,mx_nmag,cod_accisa,piva_u_autorizzato,codice_ufficio,codice_contogaranzia,"
                  + "postazione_abilitata,numero_registro,anno_registro,codice_u_autorizzato,password,path_certfirma, tipo_reg,utente_on,password_on,"
                  + "causale_mov,tipo_destinazione,responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap, garac_tipologiagara,codice_tipgaranti, p_iva, causale_movc )"
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // Writes pass "ON" with typed parameter arrays, while the reads in this class pass "OFF"
        // with null arrays.
        String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore,last_ID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // On success, resetta reloads the table and clears the form, so the new row appears and
        // the form is back in insert mode.
        if (!data_select.contains("#ERR:"))
        {
            resetta();
            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita.", "SUCCESSO", "SUCCESSO");
        }
        else
        {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Updates the row whose id is id_row. Only the columns in the SET list are bound. The azienda,
     * sotto_azienda, descrizione, magazzino and codice_accisa arguments are accepted but not
     * written, so those columns keep their stored values.
     */
    private void update(String azienda,String sotto_azienda,String descrizione,String magazzino,String codice_accisa,String piva_u_autorizzato,String codice_ufficio,String codice_contogaranzia,String postazione_abilitata,String numero_registro,String anno_registro,String codice_uteauto,String password,String path_pwd_file,String tipo_reg,String utenteON,String passwordON,String causale_mov,String tipo_destinazione,String responsabile_trasp,String unita_trasp,String durata_trasp,String codice_modalitatrap,String garac_tipologiagara,String codice_tipgaranti, String p_iva, String causale_movc) throws JSONException
    {
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = new String[1][25];
        String[][] valore = new String[1][25];
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        // 23 is the number of placeholders: 22 SET columns plus the id. They are filled into slots
        // 0 to 22 in placeholder order.
        lenghtBidimensionalArray.add(23);
        last_ID.add(false);
        // Here the int-typed slots are postazione_abilitata (3), anno_registro (5),
        // tipo_destinazione (13), responsabile_trasp (14), codice_modalitatrap (17),
        // codice_tipgaranti (19) and the id (22).
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "int";
        tipo_ins[0][4] = "string";
        tipo_ins[0][5] = "int";
        tipo_ins[0][6] = "string";
        tipo_ins[0][7] = "string";
        tipo_ins[0][8] = "string";
        tipo_ins[0][9] = "string";
        tipo_ins[0][10] = "string";
        tipo_ins[0][11] = "string";
        tipo_ins[0][12] = "string";
        tipo_ins[0][13] = "int";
        tipo_ins[0][14] = "int";
        tipo_ins[0][15] = "string";
        tipo_ins[0][16] = "string";
        tipo_ins[0][17] = "int";
        tipo_ins[0][18] = "string";
        tipo_ins[0][19] = "int";
        tipo_ins[0][20] = "string";
        tipo_ins[0][21] = "string";
        tipo_ins[0][22] = "int";
        valore[0][0] = piva_u_autorizzato;
        valore[0][1] = codice_ufficio;
        valore[0][2] = codice_contogaranzia;
        valore[0][3] = postazione_abilitata;
        valore[0][4] = numero_registro;
        valore[0][5] = anno_registro;
        valore[0][6] = codice_uteauto;
        valore[0][7] = password;
        valore[0][8] = path_pwd_file;
        valore[0][9] = tipo_reg;
        valore[0][10] = utenteON;
        valore[0][11] = passwordON;
        valore[0][12] = causale_mov;
        valore[0][13] = tipo_destinazione;
        valore[0][14] = responsabile_trasp;
        valore[0][15] = unita_trasp;
        valore[0][16] = durata_trasp;
        valore[0][17] = codice_modalitatrap;
        valore[0][18] = garac_tipologiagara;
        valore[0][19] = codice_tipgaranti;
        valore[0][20] = p_iva + "";
        valore[0][21] = causale_movc;
        // id_row is set by the MODIFICA button before modifica fills the form, so it names the
        // record on screen when save is pressed. resetta sets it back to 0.
        valore[0][22] = id_row + "";
        tipo.add("updateInjection");
        strSQL.add("UPDATE gen_t_belbezo_mxmag SET piva_u_autorizzato=?,codice_ufficio=?,codice_contogaranzia=?,postazione_abilitata=?,"
                + "numero_registro=?,anno_registro=?,codice_u_autorizzato=?, password=?, path_certfirma=?, tipo_reg=?, utente_on=?, password_on=?, causale_mov=?, "
                + "tipo_destinazione=?, responsabile_trasp=?, unita_trasp=?, durata_trasp=?, codice_modalitatrap=?, garac_tipologiagara=?, codice_tipgaranti=?, p_iva=?, causale_movc=? "
                + "WHERE id=?");
        String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore,last_ID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:"))
        {
            resetta();
            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita.", "SUCCESSO", "SUCCESSO");
        }
        else
        {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Returns the form to an empty insert state. It reloads the table, blanks every text field,
     * moves every combo to its first entry (the blank one once loaded), and clears flag_modifica
     * and id_row.
     */
    public void resetta ()
    {
        try
        {
            // refreshList runs first. If it throws a JSONException, the rest is skipped and the
            // form and edit state stay as they were. A server error inside it only raises an
            // alert, and the clearing still runs.
            refreshList();
            editText_piva.setText("");
            cmbx_codicetipologiagar.getSelectionModel().selectFirst();
            editText_tipologiagar.setText("");
            cmbx_codicemodtrasp.getSelectionModel().selectFirst();
            cmbx_resptrasp.getSelectionModel().selectFirst();
            cmbx_unitatrasp.getSelectionModel().selectFirst();
            cmbx_tipodestinazione.getSelectionModel().selectFirst();
            editText_duratatrasp.setText("");
            editText_passwordfirma.setText("");
            editText_passwordfirma1.setText("");
            editText_utenteon.setText("");
            editText_pathfirma.setText("");
            editText_azienda.setText("");
            editText_descrizione.setText("");
            editText_magazzino.setText("");
            editText_annoregistro.setText("");
            editText_codiceaccisa.setText("");
            editText_codicecontgar.setText("");
            cmbx_codiceufficio.getSelectionModel().selectFirst();
            cmbx_tiporeg.getSelectionModel().selectFirst();
            cmbx_causalemov.getSelectionModel().selectFirst();
            cmbx_causalemovc.getSelectionModel().selectFirst();
            editText_codutenteautorizzato.setText("");
            editText_numeroregistro.setText("");
            editText_pivacoduteautorizzato.setText("");
            editText_postazioneabil.setText("");
            editText_sottoaz.setText("");
            flag_modifica = false;
            id_row = 0;
        }
        catch (JSONException ex)
        {
            Logger.getLogger(Admin_belbezoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
   
    /**
     * Runs during the FXML load. It sets up the table cells and binds the lists, then queues the
     * database reads.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        try
        {
            Image im = new Image("/vin/images/factory.png");
            rounde_image.setFill(new ImagePattern(im));
            FXMLDocumentController.util.addTextLimiterAll(editText_tipologiagar, 1);
            // PropertyValueFactory looks up a property or getter on ColumnTableAdminBelbezo by
            // each of these names, such as getColumn_id for "column_id". A name that matches
            // nothing leaves that column blank rather than failing.
            column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
            column_azienda.setCellValueFactory(new PropertyValueFactory("column_azienda"));
            column_sottoaz.setCellValueFactory(new PropertyValueFactory("column_sottoaz"));
            column_magazzino.setCellValueFactory(new PropertyValueFactory("column_magazzino"));
            column_codaccisa.setCellValueFactory(new PropertyValueFactory("column_codaccisa"));
            column_coduteauto.setCellValueFactory(new PropertyValueFactory("column_coduteauto"));
            column_idinstmexal.setCellValueFactory(new PropertyValueFactory("column_idinstmexal"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory("column_descrizione"));
            
            // Each factory creates a new ButtonCellRow per cell. The title passed in decides both
            // the button's style and the action it runs.
            Callback<TableColumn<ColumnTableAdminBelbezo, Boolean>, TableCell<ColumnTableAdminBelbezo, Boolean>> buttoncellelimina=
                new Callback<TableColumn<ColumnTableAdminBelbezo, Boolean>, TableCell<ColumnTableAdminBelbezo, Boolean>>()
                {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ButtonCellRow("ELIMINA");	
                    }
                };
            Callback<TableColumn<ColumnTableAdminBelbezo, Boolean>, TableCell<ColumnTableAdminBelbezo, Boolean>> buttoncellmodifica=
                new Callback<TableColumn<ColumnTableAdminBelbezo, Boolean>, TableCell<ColumnTableAdminBelbezo, Boolean>>()
                {
                    @Override
                    public TableCell call(TableColumn p)
                    {
                        return new ButtonCellRow("MODIFICA");	
                    }
                };
            column_elimina.setCellFactory(buttoncellelimina);
            column_modifica.setCellFactory(buttoncellmodifica);
            // These four combos are bound now to lists that fillComboBox fills later. The
            // transport and guarantee combos are bound only in their load callbacks.
            cmbx_causalemov.setItems(lista_ta21);
            cmbx_causalemovc.setItems(lista_ta21c);
            cmbx_codiceufficio.setItems(lista_ta03);
            cmbx_tiporeg.setItems(lista_ta15);
            table.setItems(lista);
            // fillComboBox reads table.getScene().getWindow(), and the view has no scene yet while
            // initialize runs inside the FXML load. The reads are therefore queued to run later on
            // the JavaFX application thread.
            Platform.runLater(new Runnable()
            {
               @Override
               public void run()
               {
                  try
                  {
                      // The table loads first, then the combos. A JSONException from refreshList
                      // skips fillComboBox entirely.
                      refreshList();
                      fillComboBox();
                  }
                  catch (JSONException ex)
                  {
                      Logger.getLogger(Admin_belbezoController.class.getName()).log(Level.SEVERE, null, ex);
                  }
               }
            });
        }
        catch(Exception ex)
        {
            // Setup errors, such as the image resource not being found, are shown in an alert
            // instead of being thrown.
            FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "errore");
        }
        
    }
    
    /**
     * Holds the dialog of the most recent load. Every fill method that uses a dialog assigns a new
     * one here, and their lambdas read this field at run time. fillComboBox starts the transport
     * chain and then the guarantee load right away, so after that call this field refers to the
     * guarantee load's dialog.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Prepares a value for use inside a single-quoted SQL literal by doubling each backslash and
     * then each single quote. For example, "it's" becomes "it''s" and "a\b" becomes "a\\b". A null
     * value throws NullPointerException.
     */
    private static String escapeSqlLiteral(String value)
    {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the description of an office code from belbezo_t_a03. It returns an empty string
     * when no row matches or the reply contains "#ERR:". If several rows match, the loop keeps the
     * last one's description.
     */
    private String getDescrizioneTa03(String codice) throws JSONException
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        str = "SELECT descrizione FROM belbezo_t_a03 WHERE codice='" + escapeSqlLiteral(codice) + "'ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("descrizione");
            }
        }
        return ret;
    }
    
    /**
     * Same lookup as getDescrizioneTa03, against belbezo_t_a15. modifica uses it for the register
     * type.
     */
    private String getDescrizioneTa15(String codice) throws JSONException
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        str = "SELECT descrizione FROM belbezo_t_a15 WHERE codice='" + escapeSqlLiteral(codice) + "'ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("descrizione");
                
            }
        }
        return ret;
    }
    
    /**
     * Same lookup, against belbezo_t_a21s. modifica uses it when loading the causali.
     */
    private String getDescrizioneTa21s(String codice) throws JSONException
    {
        String ret = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        str = "SELECT descrizione FROM belbezo_t_a21s WHERE codice='" + escapeSqlLiteral(codice) + "'ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                ret = rec.getString("descrizione");
            }
        }
        return ret;
    }
    
    /**
     * First loads the four reference lists through direct calls that return the server's reply. It
     * then starts the two loads that use WorkIndicatorDialog: the transport chain and the
     * guarantee types. A JSONException from any of the first four skips everything after it.
     */
    private void fillComboBox()
    {
        try
        {
            fillLista03();
            fillLista15();
            fillLista21();
            fillLista21c();
            fillComboBoxTipoDest();
            fillComboBoxTipologiaGarante();
        }
        catch (JSONException ex)
        {
            Logger.getLogger(Admin_belbezoController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Refills lista_ta03, the office list, with a blank entry followed by every row of
     * belbezo_t_a03 sorted by description. On a reply containing "#ERR:" only the blank entry
     * remains. Codes here are read with getString, not get(...).toString().
     */
    private void fillLista03() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        lista_ta03.clear();
        lista_ta03.add(new CodiceDescrizione("", ""));
        str = "SELECT codice,descrizione FROM belbezo_t_a03 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta03.add(new CodiceDescrizione(codice, descrizione));
            }
        }
    }
    
    /**
     * Same pattern for lista_ta21 from belbezo_t_a21s, which feeds cmbx_causalemov.
     */
    private void fillLista21() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        lista_ta21.clear();
        lista_ta21.add(new CodiceDescrizione("", ""));
        str = "SELECT codice,descrizione FROM belbezo_t_a21s ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta21.add(new CodiceDescrizione(codice, descrizione));
            }
        }
    }
    
    /**
     * Same pattern for lista_ta21c from belbezo_t_a21c, which feeds cmbx_causalemovc.
     */
    private void fillLista21c() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        lista_ta21c.clear();
        lista_ta21c.add(new CodiceDescrizione("", ""));
        str = "SELECT codice,descrizione FROM belbezo_t_a21c ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta21c.add(new CodiceDescrizione(codice, descrizione));
            }
        }
    }
    
    /**
     * Same pattern for lista_ta15 from belbezo_t_a15, which feeds cmbx_tiporeg.
     */
    private void fillLista15() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        lista_ta15.clear();
        lista_ta15.add(new CodiceDescrizione("", ""));
        str = "SELECT codice,descrizione FROM belbezo_t_a15 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                lista_ta15.add(new CodiceDescrizione(codice, descrizione));
            }
        }
    }
    
    
    /**
     * Reloads the table with id, company, sub-company, excise code, warehouse and description for
     * every row of gen_t_belbezo_mxmag, with no filter or ORDER BY.
     */
    private void refreshList() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        str = "SELECT a.id,a.azienda,a.sotto_az,a.cod_accisa,a.mx_nmag AS magazzino,a.descrizione FROM gen_t_belbezo_mxmag AS a ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // lista is cleared only after a reply without "#ERR:". On a server error the table keeps
        // its previous rows and an alert shows the reply.
        if(!data_select.contains("#ERR:"))
        {
            lista.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                try
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    String descrizione = rec.getString("descrizione");
                    String sotto_az = rec.getString("sotto_az");
                    String codice_accisa = rec.getString("cod_accisa");
                    // mx_nmag, aliased as magazzino in the select, is read as an int and turned
                    // into text for the column. A non-numeric value throws a JSONException here.
                    String magazzino = rec.getInt("magazzino")+"";
                    String azienda = rec.getString("azienda");
                    int id = rec.getInt("id");
                    lista.add(new ColumnTableAdminBelbezo(id, "", azienda, sotto_az, magazzino, descrizione,codice_accisa));
                }
                catch (JSONException ex)
                {
                    // A row that fails to parse stops the load. Rows added before it stay in the
                    // table, later rows are not loaded, and table.refresh is skipped.
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
            }
            table.refresh();
        }
        else
        {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Lets the user pick a single file, owned by the form's window, whose path goes into the
     * signature path field. Cancelling returns null and leaves the field unchanged.
     */
    @FXML
    private void btnOpenPath(ActionEvent event) 
    {
        boolean isLinux =  SystemUtils.IS_OS_LINUX; 
        boolean isWindows =  SystemUtils.IS_OS_WINDOWS; 
        String br = ""; 
        if(isLinux)
            br = "/"; 
        else
            br = "\\"; 
        FileChooser fileChooser = new FileChooser();
        File selectedDirectory = fileChooser.showOpenDialog(editText_annoregistro.getScene().getWindow());
        if(selectedDirectory != null)
        {
            editText_pathfirma.setText(selectedDirectory.getPath());
        }
    }
    
    /**
     * Backing list of cmbx_codicetipologiagar, filled by fillComboBoxTipologiaGarante.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_tipologiagarante = FXCollections.observableArrayList();
    /**
     * Loads the guarantee types outside the transport chain. Unlike the other loads, it sorts by
     * codice and starts nothing when it ends.
     */
    private void fillComboBoxTipologiaGarante()
    {
        wd = new WorkIndicatorDialog<>(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result ->
        {
            if (wd != null)
            {
                if(wd.labelWord != null)
                {
                    if(!wd.labelWord.equals(""))
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                }
            }
            cmbx_codicetipologiagar.setItems(lista_tipologiagarante);
        });
        wd.exec("123", inputParam ->
        {
            try
            {
                List<String> tipoSQL = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                String str = "";
                String data_select = "";
                String strJson = "";
                lastID.add(false);
                lista_tipologiagarante.clear();
                // An empty code from this blank entry is saved as "0", since codice_tipgaranti is
                // bound as an int.
                lista_tipologiagarante.add(new CodiceDescrizioneComboBox("",""));
                str = "SELECT codice,descrizione FROM belbezo_t_007 ORDER BY codice ASC";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String codice = rec.get("codice").toString();
                        String descrizione = rec.getString("descrizione");
                        lista_tipologiagarante.add(new CodiceDescrizioneComboBox(codice, descrizione));
                    }
                }
            }
            catch(Exception ex)
            {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }
    
    
    /**
     * One cell class serves both action columns. Its title, compared in lower case, picks the
     * style and the action: "elimina" deletes after confirmation, and any other title edits the
     * row.
     */
    public class ButtonCellRow extends TableCell<ColumnTableAdminBelbezo, Boolean> 
    {
	/**
	 * The button and its padded container are built once per cell and reused as the table moves
	 * the cell between rows.
	 */
	final JFXButton addButton;
        final StackPane paddedButton = new StackPane();
        final DoubleProperty buttonY = new SimpleDoubleProperty(); 
	public ButtonCellRow(String titolo)
        {
            addButton = new JFXButton(titolo);
            addButton.setTooltip(new Tooltip(titolo.toLowerCase() + " record"));
            if(titolo.toLowerCase().equals("elimina"))
                addButton.setStyle("-fx-background-color: #DD4B39;"
                                 + "-fx-text-fill:#FFFFFF;"
                                 + "-fx-font-weight: bold;");
            else if(titolo.toLowerCase().equals("modifica"))
                addButton.setStyle("-fx-background-color: #00BFFF; "
                                 + "-fx-text-fill:#FFFFFF;"
                                 + "-fx-font-weight: bold;");
            paddedButton.setPadding(new Insets(3));
            paddedButton.getChildren().add(addButton);
            addButton.setOnMousePressed(new EventHandler<MouseEvent>() 
            {
                @Override
                public void handle(MouseEvent mouseEvent) 
                {
                    buttonY.set(mouseEvent.getScreenY());
                }     
            });
            // On each click the cell resolves its current row. A null item or an id of 0 or less
            // does nothing.
            addButton.setOnAction(new EventHandler<ActionEvent>()
            {
                @Override 
                public void handle(ActionEvent actionEvent) 
                {
                    try
                    {
                        // The row acted on is the row this cell belongs to, whether or not it is
                        // the table's selected row.
                        ColumnTableAdminBelbezo ry = ButtonCellRow.this.getTableRow().getItem();
                        if(ry != null)
                        {
                            int id = ry.getColumn_id();
                            if(id > 0)
                            {
                                List<String> tipoSQL = new ArrayList<>();
                                List<String> strSQL = new ArrayList<>();
                                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                                List<Boolean> lastID = new ArrayList<>();
                                String str = "";
                                String data_select = "";
                                String[][] tipo_ins = (String[][]) null;
                                String[][] valore = (String[][]) null;
                                tipo_ins = new String[2][1];
                                valore = new String[2][1];
                                String strJson = "";
                                // Delete first asks for confirmation in a JFXDialog over stack,
                                // and nothing is removed until SI is pressed.
                                if(titolo.toLowerCase().equals("elimina"))
                                {
                                    JFXDialogLayout dialogLayout = new JFXDialogLayout();
                                    dialogLayout.setHeading(new Text("Elimina"));
                                    dialogLayout.setBody(new Text("Sicuro di eliminare il record selezionato ?"));
                                    JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                                    dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
                                    JFXButton btn = new JFXButton("SI");
                                    btn.setOnAction(new EventHandler<ActionEvent>()
                                    {
                                        @Override
                                        public void handle(ActionEvent event)
                                        {
                                            try
                                            {
                                                // The id deleted is that of the row whose button
                                                // opened the dialog.
                                                int ide = id;
                                                eliminaRecord(ide);
                                                // The dialog closes only if eliminaRecord returns
                                                // normally. If it throws, the exception is logged
                                                // and the dialog stays open.
                                                dialog.close();
                                            }
                                            catch(Exception ex)
                                            {
                                                Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                                            }
                                        }
                                    });
                                    JFXButton btn2 = new JFXButton("NO");
                                    btn2.setOnAction(new EventHandler<ActionEvent>()
                                    {
                                        @Override
                                        public void handle(ActionEvent event)
                                        {
                                            // NO only closes the dialog; no request is sent.
                                            dialog.close();
                                        }
                                    });
                                    btn.setPadding(new Insets(5));
                                    btn2.setPadding(new Insets(5));
                                    btn.setStyle("-fx-background-color: #DD4B39;"
                                                    + "-fx-text-fill: #FFFFFF;"
                                                    + "-fx-font-weight: bold;"
                                                    + "-fx-font-size: 14px;");
                                    btn2.setStyle("-fx-background-color: #00BFFF;"
                                                    + "-fx-text-fill: #FFFFFF;"
                                                    + "-fx-font-weight: bold;"
                                                    + "-fx-font-size: 14px;");
                                    HBox lolo = new HBox();
                                    lolo.getChildren().add(btn);
                                    lolo.getChildren().add(btn2);
                                    lolo.setSpacing(5);
                                    dialogLayout.setActions(lolo);
                                    dialog.setDialogContainer(stack);
                                    dialog.show();
                                }
                                else
                                {
                                    // For edit, id_row is set before modifica runs, because
                                    // modifica builds its select from it.
                                    int ide = ry.getColumn_id();
                                    id_row = ide;
                                    modifica();
                                }
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        Logger.getLogger(ButtonCellRow.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });    
        }
        
        /**
         * Rows without data get no graphic, so the button appears only beside real records. Data
         * rows show the button alone, since the column has no value to display.
         */
        @Override
        protected void updateItem(Boolean item, boolean empty)
        {
            super.updateItem(item, empty);
            if (!empty)
            {
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                setGraphic(paddedButton); 
            } 
            else
                setGraphic(null);
        }
    }

    /**
     * Loads the record id_row into the form for editing. The select replaces a null tipo_reg with
     * "" and a null codice_tipgaranti with 0. For example, a record with no guarantee type reaches
     * the form as code "0" and selects an entry with that code. The form changes are queued with
     * Platform.runLater.
     */
    private void modifica() throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        lastID.add(false);
        // id_row is an int, so it is appended to the WHERE clause as a bare number without
        // quoting.
        str = "SELECT a.id,a.azienda,a.sotto_az,a.cod_accisa,a.mx_nmag AS magazzino,a.descrizione,piva_u_autorizzato,codice_ufficio,codice_contogaranzia,postazione_abilitata,numero_registro,anno_registro,codice_u_autorizzato,password,path_certfirma,IFNULL(tipo_reg,'') AS tipo_reg,utente_on,password_on,causale_mov,causale_movc,tipo_destinazione,responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,garac_tipologiagara,IFNULL(codice_tipgaranti,0) AS  codice_tipgaranti,p_iva FROM gen_t_belbezo_mxmag AS a WHERE a.id="+id_row;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
            {
                try
                {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Each returned row queues its own form update, so the widgets are changed on
                    // the JavaFX application thread after this method returns.
                    Platform.runLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Columns that can arrive as numbers are read with
                                // get(...).toString(); text columns use getString.
                                String causale_mov = rec.getString("causale_mov");
                                String causale_movc = rec.getString("causale_movc");
                                String p_iva = rec.getString("p_iva");
                                String codice_tipgaranti = rec.get("codice_tipgaranti").toString();
                                String codice_ufficio = rec.getString("codice_ufficio");
                                String garac_tipologiagara = rec.getString("garac_tipologiagara");
                                String codice_contogaranzia = rec.getString("codice_contogaranzia");
                                String numero_registro = rec.getString("numero_registro");
                                String postazione_abilitata = rec.get("postazione_abilitata").toString();
                                String piva_u_autorizzato = rec.getString("piva_u_autorizzato");
                                String anno_registro = rec.get("anno_registro").toString();
                                String codice_u_autorizzato = rec.getString("codice_u_autorizzato");
                                String descrizione = rec.getString("descrizione");
                                String sotto_az = rec.getString("sotto_az");
                                String codice_accisa = rec.getString("cod_accisa");
                                String password = rec.getString("password");
                                String path_certfirma = rec.getString("path_certfirma");
                                String tipo_reg = rec.get("tipo_reg").toString();
                                String tipo_destinazione = rec.get("tipo_destinazione").toString();
                                String responsabile_trasp = rec.get("responsabile_trasp").toString();
                                String unita_trasp = rec.get("unita_trasp").toString();
                                String durata_trasp = rec.get("durata_trasp").toString();
                                String codice_modalitatrap = rec.get("codice_modalitatrap").toString();
                                String utenteON = rec.getString("utente_on");
                                String passwordON = rec.getString("password_on");
                                int magazzino = rec.getInt("magazzino");
                                String azienda = rec.getString("azienda");
                                rec.getInt("id");
                                editText_pathfirma.setText(path_certfirma);
                                // Passwords are stored encoded and are decoded here only when not
                                // empty, matching btnSalvaAction.
                                if(!password.equals(""))
                                    password = FXMLDocumentController.util.decode(password);
                                if(!passwordON.equals(""))
                                    passwordON = FXMLDocumentController.util.decode(passwordON);
                                editText_tipologiagar.setText(garac_tipologiagara);
                                editText_piva.setText(p_iva);
                                // The ricerca helper supplies descriptions for the transport and
                                // guarantee codes. Each is paired with its code to build the
                                // object passed to select.
                                String descr_modtrasp = FXMLDocumentController.ricerca.getDescrizioneT008(codice_modalitatrap);
                                String descr_resptrasp = FXMLDocumentController.ricerca.getDescrizioneT016(responsabile_trasp);
                                String descr_unitatrasp = FXMLDocumentController.ricerca.getDescrizioneT002(unita_trasp);
                                String descr_tipodest = FXMLDocumentController.ricerca.getDescrizioneT015(tipo_destinazione);
                                String descr_tipogar = FXMLDocumentController.ricerca.getDescrizioneT007(codice_tipgaranti);
                                FXMLDocumentController.ricerca.getDescrizioneT005(tipo_destinazione);
                                editText_duratatrasp.setText(durata_trasp);
                                // A non-empty code selects a newly built object holding that code
                                // and its description, not the list's own entry. An empty code
                                // selects the blank first entry.
                                if(!codice_tipgaranti.equals(""))
                                {
                                    CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(codice_tipgaranti,descr_tipogar);
                                    cmbx_codicetipologiagar.getSelectionModel().select(obj);
                                }
                                else
                                {
                                    cmbx_codicetipologiagar.getSelectionModel().selectFirst();
                                }
                                if(!tipo_destinazione.equals(""))
                                {
                                    CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(tipo_destinazione,descr_tipodest);
                                    cmbx_tipodestinazione.getSelectionModel().select(obj);
                                }
                                else
                                {
                                    cmbx_tipodestinazione.getSelectionModel().selectFirst();
                                }
                                if(!responsabile_trasp.equals(""))
                                {
                                    CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(responsabile_trasp,descr_resptrasp);
                                    cmbx_resptrasp.getSelectionModel().select(obj);
                                }
                                else
                                {
                                    cmbx_resptrasp.getSelectionModel().selectFirst();
                                }
                                if(!unita_trasp.equals(""))
                                {
                                    CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(unita_trasp,descr_unitatrasp);
                                    cmbx_unitatrasp.getSelectionModel().select(obj);
                                }
                                else
                                {
                                    cmbx_unitatrasp.getSelectionModel().selectFirst();
                                }
                                if(!codice_modalitatrap.equals(""))
                                {
                                    CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(codice_modalitatrap,descr_modtrasp);
                                    cmbx_codicemodtrasp.getSelectionModel().select(obj);
                                }
                                else
                                {
                                    cmbx_codicemodtrasp.getSelectionModel().selectFirst();
                                }
                                editText_passwordfirma.setText(password);
                                editText_passwordfirma1.setText(passwordON);
                                editText_utenteon.setText(utenteON);
                                editText_descrizione.setText(descrizione);
                                editText_magazzino.setText(magazzino + "");
                                editText_annoregistro.setText(anno_registro);
                                editText_codiceaccisa.setText(codice_accisa);
                                editText_codicecontgar.setText(codice_contogaranzia);
                                // When the record has no office code, the transport combos are set
                                // again exactly as above, and the office combo goes to its blank
                                // entry.
                                if(!codice_ufficio.equals(""))
                                {
                                    String linguadescr = getDescrizioneTa03(codice_ufficio);
                                    CodiceDescrizione cod = new CodiceDescrizione(codice_ufficio,linguadescr);
                                    cmbx_codiceufficio.getSelectionModel().select(cod);
                                }
                                else
                                {
                                    if(!tipo_destinazione.equals(""))
                                    {
                                        CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(tipo_destinazione,descr_tipodest);
                                        cmbx_tipodestinazione.getSelectionModel().select(obj);
                                    }
                                    else
                                    {
                                        cmbx_tipodestinazione.getSelectionModel().selectFirst();
                                    }
                                    if(!responsabile_trasp.equals(""))
                                    {
                                        CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(responsabile_trasp,descr_resptrasp);
                                        cmbx_resptrasp.getSelectionModel().select(obj);
                                    }
                                    else
                                    {
                                        cmbx_resptrasp.getSelectionModel().selectFirst();
                                    }
                                    if(!unita_trasp.equals(""))
                                    {
                                        CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(unita_trasp,descr_unitatrasp);
                                        cmbx_unitatrasp.getSelectionModel().select(obj);
                                    }
                                    else
                                    {
                                        cmbx_unitatrasp.getSelectionModel().selectFirst();
                                    }
                                    if(!codice_modalitatrap.equals(""))
                                    {
                                        CodiceDescrizioneComboBox obj = new CodiceDescrizioneComboBox(codice_modalitatrap,descr_modtrasp);
                                        cmbx_codicemodtrasp.getSelectionModel().select(obj);
                                    }
                                    else
                                    {
                                        cmbx_codicemodtrasp.getSelectionModel().selectFirst();
                                    }
                                    cmbx_codiceufficio.getSelectionModel().selectFirst();
                                }
                                // Causali and register type follow the same rule. A code selects
                                // an entry built with its description from the local lookups, and
                                // an empty code selects the blank entry.
                                if(!causale_mov.equals(""))
                                {
                                    String linguadescr = getDescrizioneTa21s(causale_mov);
                                    CodiceDescrizione cod = new CodiceDescrizione(causale_mov,linguadescr);
                                    cmbx_causalemov.getSelectionModel().select(cod);
                                }
                                else
                                    cmbx_causalemov.getSelectionModel().selectFirst();
                                if(!causale_movc.equals(""))
                                {
                                    // causale_movc is resolved through the a21s description
                                    // lookup, the same one used for causale_mov, although its
                                    // combo is filled from belbezo_t_a21c.
                                    String linguadescr = getDescrizioneTa21s(causale_movc);
                                    CodiceDescrizione cod = new CodiceDescrizione(causale_movc,linguadescr);
                                    cmbx_causalemovc.getSelectionModel().select(cod);
                                }
                                else
                                    cmbx_causalemovc.getSelectionModel().selectFirst();
                                if(!tipo_reg.equals(""))
                                {
                                    String linguadescr = getDescrizioneTa15(tipo_reg);
                                    CodiceDescrizione cod = new CodiceDescrizione(tipo_reg,linguadescr);
                                    cmbx_tiporeg.getSelectionModel().select(cod);
                                }
                                else
                                    cmbx_tiporeg.getSelectionModel().selectFirst();
                                editText_codutenteautorizzato.setText(codice_u_autorizzato);
                                editText_numeroregistro.setText(numero_registro);
                                editText_pivacoduteautorizzato.setText(piva_u_autorizzato);
                                editText_postazioneabil.setText(postazione_abilitata);
                                editText_sottoaz.setText(sotto_az);
                                editText_azienda.setText(azienda);
                                // Edit mode starts only after every field is filled. If any step
                                // throws, the exception is logged, the form can be left half
                                // filled, and a later save takes the insert path.
                                flag_modifica = true;
                            }
                            catch (JSONException ex)
                            {
                                Logger.getLogger(Admin_belbezoController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            catch (Exception ex)
                            {
                                Logger.getLogger(Admin_belbezoController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                }
                catch (JSONException ex)
                {
                    // A JSONException while reading a returned row shows an alert and stops the
                    // loop.
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
                catch (Exception ex)
                {
                    Logger.getLogger(Admin_belbezoController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else
        {
            // A reply containing "#ERR:" is shown as it is, and the form is left untouched.
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Deletes the row with the given id, writing the int directly into the statement. The
     * single-slot parameter arrays hold empty strings because the statement has no placeholders.
     */
    private void eliminaRecord(int id) throws JSONException
    {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = (String[][]) null;
        String[][] valore = (String[][]) null;
        tipo_ins = new String[1][1];
        valore = new String[1][1];
        String strJson = "";
        lastID.add(false);
        str = "DELETE FROM gen_t_belbezo_mxmag WHERE id="+id;
        strSQL.add(str);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);
        tipo_ins[0][0] = "";
        valore[0][0] = "";
        lastID.add(false);
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:"))
        {
            // On success, resetta reloads the table and clears the form, which also ends edit mode
            // if the deleted record was loaded. On failure the reply is shown through the
            // AlertType overload of alertWindow.
            resetta();
            FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
        }
        else
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
        }
    }
    
}
