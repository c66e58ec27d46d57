/*
 * Runs one parameterised SELECT through the shared server channel of FXMLDocumentController and
 * turns the returned JSON rows into table rows. The double-clicked row is handed back through
 * plain fields that the caller reads after the window closes. The company, sub-company, register
 * and customer filters come from the controller's GLOBAL_ values, so those values must be set
 * before setSearchLotto runs.
 */
package vin.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTablePoolCompletaImbottigliato;

/**
 * Lot picker of TabDERIController (/vin/view/SearchVascaDeriLotto.fxml): setSearchLotto lists the
 * lots moved for a product with their Mexal article and the quantity left (sum of the lot
 * movements); a double click on a row keeps it and closes the window. Nothing chosen leaves the
 * getters at "" and 0.
 */
public class SearchVascaDeriLotto implements Initializable {

    /**
     * The return fields are copied from the chosen row on a double click. setSearchLotto never
     * resets them.
     */
    int id = 0;
    String codice = "";
    String descrizione = "";
    String lotto = "";
    Double qta = 0.0;

    /**
     * Bound to table_art in initialize. clear() and add() in setSearchLotto redraw the table.
     */
    ObservableList<ColumnTablePoolCompletaImbottigliato> lista = FXCollections.observableArrayList();

    @FXML TableView<ColumnTablePoolCompletaImbottigliato> table_art;
    @FXML TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_codice;
    @FXML TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_descrizione;
    @FXML TableColumn<ColumnTablePoolCompletaImbottigliato, String> column_lotto;
    @FXML TableColumn<ColumnTablePoolCompletaImbottigliato, Double> column_qta;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // These names must match getter or property methods of
        // ColumnTablePoolCompletaImbottigliato. The code and description columns show the Mexal
        // article fields, not the product passed in.
        column_codice.setCellValueFactory(new PropertyValueFactory<>("column_prodottomexal"));
        column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_prodottodescrmexal"));
        column_lotto.setCellValueFactory(new PropertyValueFactory<>("column_lotto"));
        column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));
        table_art.setItems(lista);
        table_art.setOnMousePressed(e -> {
            // Only the second press of a primary double click takes the row. With nothing selected
            // the handler does nothing and the window stays open.
            if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                ColumnTablePoolCompletaImbottigliato f = table_art.getSelectionModel().getSelectedItem();
                if (f != null) {
                    id = f.getColumn_id();
                    codice = f.getColumn_prodottomexal();
                    descrizione = f.getColumn_prodottodescrmexal();
                    lotto = f.getColumn_lotto();
                    qta = f.getColumn_qta();
                    ((Stage) table_art.getScene().getWindow()).close();
                }
            }
        });
    }

    /**
     * Loads the lots of the product whose code is given, one row per Mexal article and lot.
     */
    public void setSearchLotto(String prodotto) throws JSONException {
        // Four parallel lists describe the statements sent in one request: entry i of each list
        // belongs to statement i. Here each list holds exactly one entry.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        List<Integer> lenght = new ArrayList<>();
        tipoSQL.add("select");
        // The LEFT JOIN keeps lots whose mx_art has no matching article; IFNULL then gives them id
        // 0 and empty code and description. GROUP BY adds up the movements of each article and lot
        // pair. For example, movements of 100 and -30 on lot L1 of the same article give one row
        // with qta 70.
        strSQL.add("SELECT IFNULL(c.id,0) AS id,IFNULL(c.codice,'') AS codice,IFNULL(c.descrizione,'') AS descrizione,"
                + "b.cod_lotto,SUM(b.qta) AS qta FROM c_movimenti AS a INNER JOIN c_movimenti_lotti AS b ON a.id=b.id_mov "
                + "LEFT JOIN gen_tipo_vino_ana_mx AS c ON b.mx_art=c.codice AND a.azienda=c.azienda AND a.sotto_az=c.sotto_az "
                + "AND a.icqrf=c.icqrf AND a.cod_committente=c.cod_committente "
                + "WHERE a.cod_tipo_vino=? AND a.azienda=? AND a.sotto_az=? AND a.icqrf=? AND a.cod_committente=? "
                + "GROUP BY b.mx_art,b.cod_lotto");
        lastID.add(false);
        // 5 is the placeholder count of the statement. It matches the five "?" marks, the five
        // types in tipo_ins and the five values in valore.
        lenght.add(5);
        String[][] tipo_ins = {{"string", "string", "string", "string", "string"}};
        // The values bind in placeholder order: cod_tipo_vino, azienda, sotto_az, icqrf,
        // cod_committente. Reordering this array would filter on the wrong columns.
        String[][] valore = {{prodotto, FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
            FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM}};
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, tipo_ins, valore, lastID, lenght);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        // An error reply carries "#ERR:". Returning before clear() leaves the previous rows in the
        // table.
        if (data_select.contains("#ERR:")) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return;
        }
        lista.clear();
        // A parse failure here, or a missing key in the loop, throws JSONException to the caller.
        // In the loop case, the rows added so far remain.
        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
        for (int i = 0; i < arrayJson.length(); i++) {
            JSONObject rec = arrayJson.getJSONObject(i);
            // The empty strings fill constructor slots this picker does not display. Only id,
            // article code, description, lot and summed quantity come from the reply.
            lista.add(new ColumnTablePoolCompletaImbottigliato(rec.getInt("id"), "", "", rec.getString("codice"),
                    rec.getString("descrizione"), "", "", "", "", "", "", "", "", "", rec.getString("cod_lotto"),
                    rec.getDouble("qta")));
        }
    }

    /**
     * Returns 0 until a row is chosen. It is also 0 for a lot with no matching article.
     */
    public int getID() {
        return id;
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getLotto() {
        return lotto;
    }

    /**
     * Returns 0.0 until a row is chosen, otherwise the summed quantity of the chosen lot.
     */
    public Double getQta() {
        return qta;
    }
}
