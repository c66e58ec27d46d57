/*
 * Shows the Mexal articles linked to one product and hands back the row the user double-clicks.
 * The caller loads the view and then calls setSearch, which runs one select and appends its rows
 * to lista. Rows are appended, not replaced, so a second call adds to the rows already listed. The
 * double-click handler stores the picked code and description in strCodice and strDescrizione
 * before closing the window. The caller reads them through the getters once the window is gone.
 */
package vin.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;

/**
 * ricerca prodotto Mexal etichettato (/vin/view/SearchProdottoMexalEtic.fxml): lists the Mexal
 * articles linked to the WBS product given to setSearch (gen_tipo_vino_ana_mx); a double-click
 * picks one and closes the window. getCodice and getDesString return "" until a row is picked.
 */
public class SearchProdottoEticController implements Initializable {

    @FXML
    TableView<CodiceDescrizione> table_art;
    @FXML
    TableColumn<CodiceDescrizione, String> column_codice;
    @FXML
    TableColumn<CodiceDescrizione, String> column_descrizione;

    ObservableList<CodiceDescrizione> lista = FXCollections.observableArrayList();

    String strCodice = "";
    String strDescrizione = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // These are raw PropertyValueFactory instances. "codice" and "descrizione" are resolved
        // through CodiceDescrizione's getCodice and getDescrizione.
        column_codice.setCellValueFactory(new PropertyValueFactory("codice"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory("descrizione"));
        table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                // Handled on mouse press: only a second click with the primary button held picks a
                // row. With no row selected, nothing is stored and the window stays open.
                if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                    CodiceDescrizione f = table_art.getSelectionModel().getSelectedItem();
                    if (f == null) {
                        return;
                    }
                    strCodice = f.getCodice();
                    strDescrizione = f.getDescrizione();
                    // The stage comes from the table's own scene, so this closes whichever window
                    // shows the view.
                    Stage stage = (Stage) table_art.getScene().getWindow();
                    stage.close();
                }
            }
        });
        table_art.setItems(lista);
    }

    public void setSearch(String prodotto) {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        List<Integer> lenght = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The INNER JOIN drops products with no linked article, so an unknown code or a product
        // without articles gives an empty table.
        strSQL.add("SELECT b.codice,b.descrizione FROM gen_tipo_vino_ana AS a "
                + "INNER JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana "
                + "WHERE a.codice=? AND a.azienda=? AND a.sotto_az=? AND a.icqrf=? AND a.cod_committente=? ORDER BY b.codice");
        // A count of 5 matches the five ? and the order of valore: product code first, then
        // company, sub-company, ICQRF and committente.
        lenght.add(5);
        String[][] tipo_ins = {{"string", "string", "string", "string", "string"}};
        String[][] valore = {{prodotto, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
            FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM}};
        try {
            String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, lenght);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (data_select.contains("#ERR:")) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                return;
            }
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista.add(new CodiceDescrizione(rec.get("codice").toString(), rec.get("descrizione").toString()));
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Still "" if the window was closed without a double-click on a row.
     */
    public String getCodice() {
        return strCodice;
    }

    public String getDesString() {
        return strDescrizione;
    }
}
