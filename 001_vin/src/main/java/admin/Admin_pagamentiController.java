/*
 * Drives an admin screen that lists companies and, when one is clicked, rebuilds that company's
 * gen_pagamenti rows on the database and shows them in a table. refreshList fills the company
 * list; it runs at initialize and from the refresh button. A click calls leggo to fetch the
 * company's payment codes with a getPagamenti request. It then sends one dbInteraction batch of a
 * DELETE, one INSERT per fetched code and a closing SELECT, whose rows fill the table. Both
 * observable lists are bound to their controls, so clearing or adding to them updates the screen,
 * and any server reply containing "#ERR:" is shown in an alert instead of being parsed.
 */
package admin;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableIDescrizione;
import vin.controller.FXMLDocumentController;

public class Admin_pagamentiController implements Initializable {

    @FXML
    private StackPane stack;
    @FXML
    private Circle rounde_image;
    @FXML
    private JFXListView<ColumnTableIDescrizione> listview_aziende;
    /**
     * Backing list for listview_aziende; each entry pairs an id with a company name, and the name
     * is what the click handler sends to the server.
     */
    ObservableList<ColumnTableIDescrizione> lista = FXCollections.observableArrayList();
    /**
     * Backing list for the table; it is cleared before every reload so rows of different companies
     * never mix.
     */
    ObservableList<ColumnTableCodiceDescrizione> lista_table = FXCollections.observableArrayList();
    
    @FXML
    private TableView<ColumnTableCodiceDescrizione> table;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_codice;
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, String> column_descrizione;
    /**
     * Filled from Integer.parseInt on the id text of each returned row.
     */
    @FXML
    private TableColumn<ColumnTableCodiceDescrizione, Integer> column_id;

    @FXML
    void btnRefreshPagamenti(ActionEvent event) {

    }

    @FXML
    void btnsalvaAction(ActionEvent event) {

    }

    @FXML
    void btnRefreshAziendeAction(ActionEvent event) throws JSONException {
        // Empties the payment table so it does not keep showing one company's rows while the
        // company list is reloaded.
        lista_table.clear();
        refreshList();
    }
    String azienda = "";
    /**
     * Sent as the sotto_az column of every INSERT the click handler builds.
     */
    String sotto_az = "1";
    String icqrf = "";
    String cod_committente = "";
    @FXML
    private JFXCheckBox chk_persgiu;

    @Override
    public void initialize(URL url, ResourceBundle rb
    ) {
        try {

            // The path has no scheme, so JavaFX resolves it on the classpath; if the resource is
            // missing, the constructor throws and the outer catch shows an alert.
            Image im = new Image("/vin/images/factory.png");
            rounde_image.setFill(new ImagePattern(im));

            listview_aziende.setItems(lista);
            // Bound to mouse clicks rather than selection changes, so clicking the already
            // selected row runs the whole rebuild again.
            listview_aziende.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    ColumnTableIDescrizione dr = listview_aziende.getSelectionModel().getSelectedItem();
                    // Null when the click lands on an empty part of the list, in which case
                    // nothing is sent.
                    if (dr != null) {

                        try {
                            lista_table.clear();

                            // This trimmed name is the key for the fetch, the DELETE, every INSERT
                            // and the SELECT.
                            String azienda = dr.getColumn_descrizione().trim();

                            // Read before anything is sent, so the reloaded list goes into the
                            // same request as the DELETE. If the read fails, the alert is shown
                            // and ret is null, so nothing is sent.
                            List<CodiceDescrizioneComboBox> ret = leggo(azienda);
                            if (ret == null) {
                                return;
                            }
                            String id = "";
                            String codice = "";
                            String descrizione = "";

                            //inizializza dati iniziali posizionali
                            List<String> tipo = new ArrayList<>();
                            List<String> strSQL = new ArrayList<>();
                            // One row for the DELETE, one per fetched code and one for the SELECT,
                            // each holding up to four parameters; with three codes the arrays have
                            // 5 rows: row 0 DELETE, rows 1 to 3 INSERT, row 4 SELECT.
                            String[][] tipo_ins = new String[ret.size() + 2][4];
                            String[][] valore = new String[ret.size() + 2][4];
                            List<Boolean> last_ID = new ArrayList<>();
                            // Per statement, how many cells of its tipo_ins/valore row are used;
                            // with three codes it ends as 1, 4, 4, 4, 1.
                            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                            // Current row in tipo_ins and valore; it advances once per statement
                            // so that row n lines up with entry n of strSQL, tipo, last_ID and
                            // lenghtBidimensionalArray.
                            int iterator = 0;

                            //elimino dati aziendali 
                            strSQL.add("DELETE FROM gen_pagamenti WHERE azienda=?");
                            tipo.add("delete");
                            lenghtBidimensionalArray.add(1);
                            tipo_ins[iterator][0] = "string";
                            valore[iterator][0] = azienda;
                            last_ID.add(false);
                            iterator++;

                            // With no fetched codes this loop adds nothing, and the batch is just
                            // DELETE then SELECT, leaving the company with no rows.
                            for (int i = 0; i < ret.size(); i++) {
                                lenghtBidimensionalArray.add(4);
                                last_ID.add(false);

                                tipo_ins[iterator][0] = "string";
                                tipo_ins[iterator][1] = "string";
                                tipo_ins[iterator][2] = "string";
                                tipo_ins[iterator][3] = "string";
                                valore[iterator][0] = azienda;
                                // Order must match the INSERT's column list: azienda, sotto_az,
                                // codice, descrizione.
                                valore[iterator][1] = sotto_az;
                                valore[iterator][2] = ret.get(i).getCodice();
                                valore[iterator][3] = ret.get(i).getDescrizione();
                                tipo.add("insert");
                                strSQL.add("INSERT INTO gen_pagamenti (azienda,sotto_az,codice,descrizione) VALUES(?,?,?,?)");
                                iterator++;

                            }

                            //legge dati aggiornati
                            String data_select = "";

                            // The SELECT takes the last row and iterator is not advanced, since no
                            // statement follows it.
                            last_ID.add(false);
                            strSQL.add("SELECT  id,codice,descrizione FROM gen_pagamenti WHERE azienda=? ");
                            tipo.add("select");
                            tipo_ins[iterator][0] = "string";
                            valore[iterator][0] = azienda;
                            lenghtBidimensionalArray.add(1);

                            String strJson = "";
                            // The lists and arrays are matched by position, so a statement added
                            // to one of them but not the others would shift every later parameter
                            // set onto the wrong SQL.
                            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",
                                    tipo,
                                    strSQL,
                                    tipo_ins,
                                    valore,
                                    last_ID,
                                    lenghtBidimensionalArray);
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                                    FXMLDocumentController.GLOBAL_PORT,
                                    "dbInteraction#@" + strJson);

                            // Errors are detected by substring; a reply with "#ERR:" anywhere is
                            // shown to the user as is and the table stays empty.
                            if (!data_select.contains("#ERR:")) {

                                JSONArray arrayJson;
                                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                                if (arrayJson.length() > 0) {
                                    for (int i = 0; i < arrayJson.length(); i++) {
                                        try {
                                            JSONObject rec;

                                            rec = arrayJson.getJSONObject(i);
                                            // A JSON null prints as "null", so this replace turns
                                            // it into an empty string.
                                            codice = rec.get("codice").toString().replace("null", "");
                                            id = rec.get("id").toString().replace("null", "");
                                            descrizione = rec.get("descrizione").toString().replace("null", "");
                                            lista_table.add(new ColumnTableCodiceDescrizione(Integer.parseInt(id), codice, descrizione));

                                        } catch (JSONException ex) {
                                            // Stops at the first unreadable record; rows added
                                            // before it stay in the table.
                                            FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                                            return;
                                        }

                                       
                                    }
                                }

                            } else {
                                FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");

                                return;
                            }

                        } catch (JSONException ex) {
                            // JSON errors thrown by leggo or by the parsing above are only logged
                            // here, so the table can stay empty with no alert.
                            Logger.getLogger(Admin_pagamentiController.class.getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            });

            // Each name must match a property or getter on ColumnTableCodiceDescrizione (for
            // example getColumn_id); if none matches, the cells stay blank.
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));

            table.setItems(lista_table);

            // Runs after both lists are bound, so the first load appears at once; a failure here
            // goes to the catch below.
            refreshList();// popolo listview
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "errore");
        }

    }

    /**
     * Returns the company's payment codes as codice/descrizione pairs, or an empty list when the
     * reply array is empty, or null when the reply carries "#ERR:". A malformed record throws
     * JSONException to the caller instead of being skipped.
     */
    private List<CodiceDescrizioneComboBox> leggo(String azienda) throws JSONException {

        List<CodiceDescrizioneComboBox> lista_pag = new ArrayList<>();

        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "getPagamenti#@" + azienda);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson;

            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject rec;

                rec = arrayJson.getJSONObject(i);
                CodiceDescrizioneComboBox r
                        = new CodiceDescrizioneComboBox(rec.get("codice").toString().replace("null", ""),
                                rec.get("descrizione").toString().replace("null", ""));

                lista_pag.add(r);

            }

        } else {
            // The alert is only shown here; the caller receives null and stops.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return null;
           
        }

        return lista_pag;
    }

    /**
     * Reloads the company list with one SELECT that takes no parameters, so the type and value
     * arrays are null and its parameter count is 0; GROUP BY azienda gives one row per company
     * name.
     */
    private void refreshList() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        strSQL.add("SELECT a.id,a.azienda  FROM gen_t_icqrf_mxmag AS a GROUP BY a.azienda");
        tipoSQL.add("select");

        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",
                tipoSQL,
                strSQL,
                null,
                null,
                lastID,
                lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT,
                "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            // Cleared only on a successful reply, so after an error the previous companies stay
            // visible.
            lista.clear();
            JSONArray arrayJson;
            arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // getInt and getString throw JSONException when the key is missing or cannot
                    // be converted; the catch then keeps the entries read so far and skips the
                    // refresh below.
                    int id = rec.getInt("id");
                    String descr = rec.getString("azienda");
                    lista.add(new ColumnTableIDescrizione(id, descr));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
            }
            // Redraws the list view's cells after the bulk reload.
            listview_aziende.refresh();

        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

}
