/*
 * Lets the user find records of gen_tipo_vino_ana for the current company, sub-company, ICQRF and
 * committente by typing part of a code or description. Each text change sends a new query through
 * search, which refills lista and the table. The checkbox decides whether rows marked cancelled
 * are included and re-runs the query. Rows whose precancellato is 1 are highlighted. A
 * double-click stores the row's code, id and description and closes the window, and setSearch can
 * prefill the text to start a search at once.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableTipoVinoAna;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchTipoVinoAnagraficaController implements Initializable {

    String anno = "";
    String flag = "";
    String magazzino = "";

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();
    Utility util;

    /**
     * Raw text of the last server reply. The listeners' catch blocks show this in their alerts, so
     * those alerts display the reply and not the exception.
     */
    String data_select = "";

    ObservableList<ColumnTableTipoVinoAna> lista = null;

    String codice = "";

    @FXML
    TableView<ColumnTableTipoVinoAna> table_art;

    @FXML
    TableColumn<ColumnTableTipoVinoAna, String> column_descrizione;

    @FXML
    TableColumn<ColumnTableTipoVinoAna, String> column_codice;

    @FXML
    TextField editText_searcharticolo;

    /**
     * strCodice, strDescrizione and strID are filled by a double-click on a row and stay empty
     * otherwise.
     */
    String strCodice = "";
    String strDescrizione = "";
    String strID = "";
    String cod_stato_fisico = "";
    String atto_cert = "";
    String strAnnata = "";
    Double capacita = 0.0;

    @FXML
    private CheckBox chk_precancellati;
    /**
     * 0 hides rows marked cancelled and 1 includes them; it follows the checkbox and is read by
     * search.
     */
    int precancellati = 0;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            util = new Utility();

            lista = FXCollections.observableArrayList();

            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));

            column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));

            chk_precancellati.selectedProperty().addListener(
                    new ChangeListener<Boolean>() {
                        @Override
                        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                                Boolean newValue) {
                            // Toggling re-runs the search with the current text even when that
                            // text is empty. Both LIKE patterns then become '%%', which matches
                            // any non-null codice or descrizione, so the whole list for the
                            // company is shown, subject to precancellati.
                            if (newValue) {
                                precancellati = 1;
                            } else {
                                precancellati = 0;
                            }

                            try {
                                String codart = editText_searcharticolo.getText().trim();
                                search(codart);

                            } catch (JSONException ex) {
                                util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                            }
                            
                        }
                    });

            table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Any primary double-click closes the window. If no row is selected, the
                    // result fields keep their previous values.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        ColumnTableTipoVinoAna f = table_art.getSelectionModel().getSelectedItem();
                        if (f != null) {
                            strCodice = f.getColumn_codice();
                            // The int id becomes a String by concatenation, so 42 becomes "42".
                            strID = "" + f.getColumn_id();
                            strDescrizione = f.getColumn_descrizione();

                        }
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();
                    }
                }
            }
            );

            // The highlight is driven from the codice column's cells but styles the whole
            // TableRow. A row whose item has precancellato 1 gets the #00C0EF background.
            column_codice.setCellFactory(column -> {
                TableCell<ColumnTableTipoVinoAna, String> cell = new TableCell<ColumnTableTipoVinoAna, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty cells show blank text; getItem is read only for non-empty cells.
                        setText(empty ? "" : getItem().toString());
                        setGraphic(null);
                        TableRow currentRow = getTableRow();
                        // Rows are reused, so clear any previous highlight first
                        if (currentRow != null) {
                            currentRow.setStyle("");
                        }
                        if (!isEmpty() && currentRow != null) {
                            ColumnTableTipoVinoAna er = (ColumnTableTipoVinoAna) currentRow.getItem();
                            if (er != null && er.getColumn_precancellato() == 1) {
                                currentRow.setStyle("-fx-background-color:#00C0EF;");
                            }
                        }

                    }
                };
                return cell;
            });

            // Every change to the text sends a new server query, so typing "abc" sends three
            // requests. Text that is blank after trimming skips the query and clears the table
            // instead.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    String codart = editText_searcharticolo.getText().trim();
                    if (!codart.equals("")) {
                        try {
                            search(codart);
                        } catch (JSONException ex) {
                            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                        }
                    } else {
                        lista.clear();
                        table_art.setItems(lista);
                    }
                }
            });

        } catch (IOException ex) {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Runs one select scoped to the company fields and keeps rows whose codice or descrizione
     * contains the text. On success it replaces lista with the result.
     */
    private void search(String codart) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        lastID.add(false);
        tipoSQL.add("select");

        // Escape backslashes and quotes before embedding the search text in the query
        String filtro = codart.replace("\\", "\\\\").replace("'", "''");

        // Typing O'Rosso is sent as LIKE '%O''Rosso%'. The inner query LEFT JOINs the _mx table,
        // so mexal is '' when no row matches there, and an id with several matches appears once
        // per match.
        String select = "SELECT a.cancellato,a.codice,a.descrizione,a.id,a.mexal FROM (SELECT a.cancellato,a.id,a.codice,a.descrizione,IF(ISNULL(b.codice),'',b.codice) AS mexal FROM gen_tipo_vino_ana AS a LEFT JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana WHERE a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  ) AS a  WHERE (a.codice LIKE '%" + filtro + "%' OR a.descrizione LIKE '%" + filtro + "%') ";
        // With the checkbox cleared, only rows with cancellato=0 are returned.
        if (precancellati == 0) {
            select += " AND a.cancellato=0 ";
        }

        strSQL.add(select);

        String str = util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
        data_select = sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            // Rows are replaced only on a successful reply. A reply containing "#ERR:" leaves the
            // previous results listed and shows the reply in an alert.
            lista.clear();
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Each row needs id and cancellato as ints and codice, descrizione and mexal
                    // as strings. A row that fails this is reported and skipped.
                    lista.add(new ColumnTableTipoVinoAna(rec.getInt("id"), rec.getString("codice"), rec.getString("descrizione"), rec.getString("mexal"), rec.getInt("cancellato")));
                } catch (JSONException ex) {
                    util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            }
            table_art.setItems(lista);
        } else {
            util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    public String getCodice() {
        return strCodice;
    }

    public Double getCapacita() {
        return capacita;
    }

    public String getAnno() {
        return strAnnata;
    }

    public String getDesString() {
        return strDescrizione;
    }

    public String getAttoCert() {
        return atto_cert;
    }

    public String getStatoFisico() {
        return cod_stato_fisico;
    }

    public String getID() {
        return strID;
    }

    public void setCodice(String val) {
        codice = val;
    }

    /**
     * Prefills the search box. When val differs from the current text, the change fires the text
     * listener, so a non-blank val starts a search at once. The caret is put after the last
     * character, and val must not be null because its length is read.
     */
    public void setSearch(String val) {
        editText_searcharticolo.setText(val);
        editText_searcharticolo.requestFocus();
        editText_searcharticolo.positionCaret(val.length());
    }
}
