/*
 * Builds a SELECT on gen_ana_clifor from the search fields that are filled in and runs it on the
 * server while a work indicator is shown. btnRicerca hands ricerca to a WorkIndicatorDialog, whose
 * end notification closes this window. ricerca sends the query through the dbInteraction command
 * and stores the reply in retJSON, which the caller reads through getResult once the window has
 * closed.
 */
package vin.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;

public class RicercaClienteFornitoreController implements Initializable {

    @FXML
    private JFXTextField editText_codice;

    @FXML
    private JFXTextField editText_codicemx;

    @FXML
    private JFXTextField editText_ragsoc;

    @FXML
    private JFXTextField editText_citta;

    @FXML
    private JFXTextField editText_piva;

    @FXML
    private JFXComboBox<String> cmbx_tipo;

    /**
     * Exists only while a search runs; the end notification sets it back to null.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    void btnRicerca(ActionEvent event) {
        wd = new WorkIndicatorDialog(editText_codice.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            System.out.println(result);
            Stage stage = (Stage) editText_codice.getScene().getWindow();
            stage.close();
            wd = null;
        });
        wd.exec("123", inputParam -> {
            try {
                ricerca();
            } catch (JSONException | IOException ex) {
                Logger.getLogger(RicercaClienteFornitoreController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * The leading empty entry means the tipo filter is not applied.
     */
    ObservableList<String> lista_tipo = FXCollections.observableArrayList();

    public void initialize(URL url, ResourceBundle rb) {
        try {

            setListaTipo();
            cmbx_tipo.setItems(lista_tipo);

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    private void setListaTipo() {
        lista_tipo.clear();
        lista_tipo.add("");
        lista_tipo.add("C");
        lista_tipo.add("F");
    }

    // escapes backslashes and single quotes for use inside an SQL string literal
    private static String escapeSql(String value) {
        // Doubles each backslash and single quote, e.g. O'Brien becomes O''Brien.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    private void ricerca() throws JSONException, IOException {
        // Codice, codicemx and citta are trimmed, but rag_soc and piva are not, so a value of only
        // spaces there still adds a LIKE filter.
        String codice = editText_codice.getText().trim();
        String codicemx = editText_codicemx.getText().trim();
        String citta = editText_citta.getText().trim();
        String rag_soc = editText_ragsoc.getText();
        String tipo = "";
                
        // With nothing selected, tipo stays "" and no tipo filter is added.
        if(cmbx_tipo.getSelectionModel().getSelectedItem()!=null)
        {
            tipo=cmbx_tipo.getSelectionModel().getSelectedItem();
        }
                
        
        String piva = editText_piva.getText();
                
                

        List<String> strSQL = new ArrayList<String>();
        List<String> tipoSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        lastID.add(false);

        // The azienda condition is always present, so each optional filter can begin with AND; the
        // trailing space on every clause keeps the next one separated.
        String stringa = "SELECT id,codice,rag_soc,tipo FROM gen_ana_clifor WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' ";

        if(!codice.equals(""))
        {
            // Codes must match exactly, while the text fields match anywhere, e.g. citta "Rom"
            // adds "AND citta LIKE '%Rom%' ".
            stringa+=" AND codice='" + escapeSql(codice) + "' ";
        }
        if (!codicemx.equals("")) {
            stringa += "AND codicemx='" + escapeSql(codicemx) + "' ";
        }
        

        if (!citta.equals("")) {
            stringa += "AND citta LIKE '%" + escapeSql(citta) + "%' ";
        }
        if (!rag_soc.equals("")) {
            stringa += "AND rag_soc LIKE '%" + escapeSql(rag_soc) + "%' ";
        }
        if (!piva.equals("")) {
            stringa += "AND piva LIKE '%" + escapeSql(piva) + "%' ";
        }
        if (!tipo.equals("")) {
            stringa += "AND tipo='" + escapeSql(tipo) + "' ";
        }
       
        stringa += "ORDER BY id";

        strSQL.add(stringa);
        tipoSQL.add("select");

        String strJson = FXMLDocumentController.util.makeStringJsonDB(
                "OFF", //chiaro, chiavi, tipodatitipi, idfile
                tipoSQL, //insert or select o update o delete
                strSQL, //queri
                null,
                null,
                lastID, //check lastinsertID
                null
        );
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson
        );

        // An error reply is stored with an extra "#ERR:" in front, so callers can test for the
        // marker at the start of the result.
        if (!data_select.contains("#ERR:")) {
            retJSON = data_select;
        } else {
            retJSON = "#ERR:" + data_select;
        }
    }

    /**
     * Keeps its previous value, initially "", when ricerca throws before reaching the assignment.
     */
    String retJSON = "";

    public String getResult() {
        return retJSON;
    }
}
