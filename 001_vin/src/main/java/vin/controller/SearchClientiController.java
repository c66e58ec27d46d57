/*
 * Drives a client search dialog: the caller first picks a mode and the company keys with
 * setFillNormal or setFillIndirizzo, then the user types text and presses Enter or the search
 * button, and setCerca runs fillTable or fillTableIndirizzo inside a WorkIndicatorDialog task.
 * Each fill method builds a SQL SELECT, sends it as a JSON request to the server through the
 * shared FXMLDocumentController helpers, and rebuilds the observable lista shown in the table. A
 * double click on a row copies that row's fields into this controller's String fields and closes
 * the window, so the caller reads the choice through the getters afterwards. Rows ticked in the
 * invio column can instead be collected with getLista.
 */
package vin.controller;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableClienti;
import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;

/**
 * State is split in two: the selected-client fields, filled on double click, and the search
 * settings azienda, sotto_az, tipo and the two mode flags, filled by the caller before the user
 * searches.
 */
public class SearchClientiController implements Initializable {

    /**
     * These fields start as empty strings and stay that way until a row is double-clicked, so a
     * caller that reads them after the user closed the window without choosing gets empty strings
     * rather than null.
     */
    String id = "";
    String codice = "";
    String descrizione = "";
    String provinciaIstat = "";
    String comuneIstat = "";
    String statoIstat = "";
    String tipo = "";
    String cap = "";
    String indirizzo = "";
    String nome = "";
    String cognome = "";
    String rag_soc = "";
    String stato = "";
    String codFisc = "";
    String pIva = "";
    String icqrf = "";

    /**
     * Backing list of the table; both fill methods clear and refill it, so each search replaces
     * the previous results.
     */
    ObservableList<ColumnTableClienti> lista = FXCollections.observableArrayList();
    FilteredList<ColumnTableClienti> filteredData = null;
    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<ColumnTableClienti> table_art;
    @FXML
    private TableColumn<ColumnTableClienti, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codice;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_ragsoc;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_nome;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_cognome;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_piva;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_codfisc;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_paeseiso;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_istat;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_tipo;
    @FXML
    private TableColumn<ColumnTableClienti, Boolean> column_invio;
    @FXML
    private TableColumn<ColumnTableClienti, String> column_indirizzo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            // PropertyValueFactory looks the given name up on ColumnTableClienti by reflection, so
            // each string must match a property or getter there; a misspelt name leaves the column
            // blank instead of failing.
            this.column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            this.column_codfisc.setCellValueFactory(new PropertyValueFactory<>("column_codfisc"));
            this.column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            this.column_cognome.setCellValueFactory(new PropertyValueFactory<>("column_cognome"));
            this.column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            this.column_istat.setCellValueFactory(new PropertyValueFactory<>("column_istat"));
            this.column_nome.setCellValueFactory(new PropertyValueFactory<>("column_nome"));
            // The country column shows the row's country description property, not the numeric
            // code that the double click reads through getColumn_paeseiso.
            this.column_paeseiso.setCellValueFactory(new PropertyValueFactory<>("column_descrIstat"));
            this.column_piva.setCellValueFactory(new PropertyValueFactory<>("column_piva"));
            this.column_ragsoc.setCellValueFactory(new PropertyValueFactory<>("column_ragsoc"));
            this.column_tipo.setCellValueFactory(new PropertyValueFactory<>("column_tipo"));
            this.column_invio.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            this.column_indirizzo.setCellValueFactory(new PropertyValueFactory<>("column_indirizzo"));

            // Every cell of the invio column is an EditingCellBoolean, which lets the user tick
            // rows.
            Callback<TableColumn<ColumnTableClienti, Boolean>, TableCell<ColumnTableClienti, Boolean>> invioflag
                    = (TableColumn<ColumnTableClienti, Boolean> p) -> new EditingCellBoolean();
            this.column_invio.setCellFactory(invioflag);
            column_invio.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTableClienti, Boolean>>() {
                @Override
                public void handle(CellEditEvent<ColumnTableClienti, Boolean> t) {
                    // Writes the committed value back into the row object; without this the tick
                    // would not reach the model and getLista would not see it.
                    t.getTableView().getItems().get(
                            t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());
                }
            });

            this.table_art.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    ColumnTableClienti f = table_art.getSelectionModel().getSelectedItem();
                    // Only a primary-button double click with a selected row picks a client;
                    // single clicks just change the selection.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2 && f != null) {
                        codice = f.getColumn_codice();
                        // The int id is kept as text by concatenating it with an empty string.
                        id = f.getColumn_id() + "";
                        statoIstat = f.getColumn_paeseiso();
                        icqrf = f.getColumn_icqrfsogg();
                        comuneIstat = f.getColumn_istat();
                        // Both ISTAT fields start from the same full combined code and are cut
                        // down below.
                        provinciaIstat = f.getColumn_istat();
                        indirizzo = f.getColumn_indirizzo();
                        rag_soc = f.getColumn_ragsoc();
                        nome = f.getColumn_nome();
                        cognome = f.getColumn_cognome();
                        cap = f.getColumn_cap();
                        stato = f.getColumn_stato();
                        pIva = f.getColumn_piva();
                        codFisc = f.getColumn_codfisc();
                        // ISTAT code: first 3 chars are the province, next 3 the municipality
                        if (!comuneIstat.equals("")) {
                            // With a code such as 001272 the municipality becomes 272 and the
                            // province 001; a non-empty code must be at least six characters long
                            // for these substrings.
                            comuneIstat = comuneIstat.substring(3, 6);
                        }
                        if (!provinciaIstat.equals("")) {
                            provinciaIstat = provinciaIstat.substring(0, 3);
                        }
                        // descrizione prefers the company name; when that is empty it falls back
                        // to name and surname, trimmed, so nome A with an empty surname gives A
                        // rather than A followed by a space.
                        if (!f.getColumn_ragsoc().equals("")) {
                            descrizione = f.getColumn_ragsoc();
                        } else {
                            descrizione = (f.getColumn_nome() + " " + f.getColumn_cognome()).trim();
                        }

                        // Closing the window tells the caller that a choice was made, so all the
                        // values above must be set before this point.
                        Stage stage = (Stage) table_art.getScene().getWindow();
                        stage.close();

                    }
                }
            });

            editText_searcharticolo.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    // Enter in the search box does the same as the search button.
                    if (event.getCode().equals(KeyCode.ENTER)) {
                        setCerca();
                    }
                }
            });

            // Because lista is bound here, the later clear and add calls in the fill methods show
            // up in the table without setting the items again.
            table_art.setItems(this.lista);
        } catch (Exception ex) {
            // Any setup failure is shown to the user as an error dialog instead of propagating out
            // of FXML loading.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    public String getCodFisc() {
        return codFisc;
    }

    public void setCodFisc(String codFisc) {
        this.codFisc = codFisc;
    }

    public String getpIva() {
        return pIva;
    }

    public void setpIva(String pIva) {
        this.pIva = pIva;
    }

    public String getStato() {
        return stato;
    }

    public void setStato(String stato) {
        this.stato = stato;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public String getRag_soc() {
        return rag_soc;
    }

    public void setRag_soc(String rag_soc) {
        this.rag_soc = rag_soc;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public String getIcqrfSogg() {
        return icqrf;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getProvinciaIstat() {
        return provinciaIstat;
    }

    public void setProvinciaIstat(String provinciaIstat) {
        this.provinciaIstat = provinciaIstat;
    }

    public String getComuneIstat() {
        return comuneIstat;
    }

    public void setComuneIstat(String comuneIstat) {
        this.comuneIstat = comuneIstat;
    }

    public String getStatoIstat() {
        return statoIstat;
    }

    public void setStatoIstat(String statoIstat) {
        this.statoIstat = statoIstat;
    }

    /**
     * Returns a new list holding only the rows whose invio flag is true, in table order; an empty
     * table or no ticked rows gives an empty list.
     */
    public List<ColumnTableClienti> getLista() {
        List<ColumnTableClienti> res = new ArrayList<>();
        for (int i = 0; i < this.lista.size(); i++) {
            if (this.lista.get(i).getColumn_invio()) {
                res.add(this.lista.get(i));
            }
        }
        return res;
    }

    /**
     * Searches gen_ana_clifor for the given company and sub-company, optionally narrowed by tipo
     * and by text, and loads up to 100 rows into lista.
     */
    private void fillTable(String tipo, String azienda, String sotto_az, String text) throws JSONException {
        // The request format takes parallel lists with one entry per statement, so each list here
        // gets exactly one item: the SQL text, its kind select, a false lastID flag and a zero
        // array length.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        this.lista.clear();
        // escape the values before they go into the SQL literals
        text = escapeSqlLiteral(text);
        tipo = escapeSqlLiteral(tipo);
        azienda = escapeSqlLiteral(azienda);
        sotto_az = escapeSqlLiteral(sotto_az);

        // The LEFT JOIN keeps clients with no matching country, and IFNULL turns their missing
        // country name into an empty string, so descr_paeseiso is always present in each reply
        // row.
        String str = "SELECT id,codice,rag_soc,cognome,nome,p_iva,paese_iso,cod_istat_prov_comume,cod_fisc,tipo,indirizzo,cap,stato,icqrfsogg ,IFNULL(b.name,'') AS descr_paeseiso FROM gen_ana_clifor AS a LEFT JOIN sian_t_paesiiso AS b ON a.paese_iso=b.ISO3166_1_numeric WHERE azienda='" + azienda + "' AND sotto_az='" + sotto_az + "' ";

        // An empty tipo means all types; non-empty text matches anywhere inside codice, indirizzo
        // or rag_soc, so one search term can find a code and a company name alike.
        if (!tipo.equals("")) {
            str = str + " AND tipo='" + tipo + "' ";
        }
        if (!text.equals("")) {
            str = str + " AND (a.codice LIKE '%" + text + "%' OR a.indirizzo LIKE '%" + text + "%' OR a.rag_soc LIKE '%" + text + "%' )";
        }
        // LIMIT 100 is applied after the filters, so a broad search shows only the first hundred
        // matches the database returns.
        str = str + " LIMIT 100";

        strSQL.add(str);

        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        // The server is reached with the command prefix dbInteraction#@ followed by the JSON; the
        // reply is either a JSON array of rows or a text containing #ERR:.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // A bad record only raises an alert for itself; the loop goes on with the rest, so one
            // alert may appear per failing row.
            for (int i = 0; i < arrayJson.length(); i++) {
                try {

                    JSONObject rec = arrayJson.getJSONObject(i);
                    // The constructor arguments are positional; the blank strings and false flags
                    // fill columns this search does not load, and each new row starts with invio
                    // unticked.
                    this.lista.add(new ColumnTableClienti(false, rec.getInt("id"), rec.getString("codice"), "", rec.getString("rag_soc"), rec.getString("nome"),
                            rec.getString("cognome"), rec.getString("p_iva"), rec.getString("cod_fisc"), rec.getString("paese_iso"), rec.getString("cod_istat_prov_comume"),
                            rec.getString("tipo"), rec.getString("indirizzo"), rec.getString("cap"), rec.getString("stato"), rec.getString("icqrfsogg"),
                            false, false, false, false, "", "", rec.get("descr_paeseiso").toString(), "", "", ""));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                }
            }

        } else {
            // On a server error the raw reply is shown, and lista stays empty after the clear
            // above.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Like fillTable, but the result also includes the addresses from gen_ana_indirizzi, each
     * carrying the owning client's names and tax codes.
     */
    private void fillTableIndirizzo(String tipo, String azienda, String sotto_az, String text) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        this.lista.clear();
        // escape the values before they go into the SQL literals
        text = escapeSqlLiteral(text);
        azienda = escapeSqlLiteral(azienda);
        sotto_az = escapeSqlLiteral(sotto_az);

        // The inner UNION lines up columns by position, so both SELECT lists must keep the same
        // order; the outer query wraps it as a derived table so the text filter and LIMIT apply to
        // the combined rows. In the address branch the ISTAT code is rebuilt by concatenating
        // province and municipality, which matches the layout the double click handler later
        // splits.
        String str = "SELECT id,codice,indirizzo,cap,rag_soc,nome,cognome,p_iva,cod_fisc,paese_iso,cod_istat_prov_comume,tipo,icqrfsogg,stato,"
                + "descr_paeseiso FROM(SELECT id,codice,indirizzo,cap,rag_soc,nome,cognome,p_iva,cod_fisc,paese_iso,cod_istat_prov_comume,tipo,icqrfsogg,stato,"
                + "IFNULL(b.name,'') AS descr_paeseiso FROM gen_ana_clifor AS a LEFT JOIN sian_t_paesiiso AS b ON a.paese_iso=b.ISO3166_1_numeric "
                + "WHERE azienda='" + azienda + "' AND sotto_az='" + sotto_az + "' "
                + "UNION SELECT a.id,a.codice,a.indirizzo,a.cap,b.rag_soc,b.nome,b.cognome,b.p_iva,b.cod_fisc,"
                + "a.paese_iso,"
                + "CONCAT(a.istat_province,a.istat_paese) AS cod_istat_prov_comume,"
                + "b.tipo,b.icqrfsogg,a.stato,"
                + "IFNULL(c.name,'') AS descr_paeseiso "
                + "FROM gen_ana_indirizzi AS a "
                + "LEFT JOIN gen_ana_clifor AS b ON a.codice_cliente=b.codice AND a.azienda=b.azienda AND a.sotto_az=b.sotto_az "
                + "LEFT JOIN sian_t_paesiiso AS c ON a.paese_iso=c.ISO3166_1_numeric WHERE a.azienda='" + azienda + "' AND a.sotto_az='" + sotto_az + "' GROUP BY a.codice ) AS a ";

        // The filter starts with WHERE here rather than AND because the outer query has no WHERE
        // of its own.
        if (!text.equals("")) {
            str = str + " WHERE (a.codice LIKE '%" + text + "%' OR a.indirizzo LIKE '%" + text + "%' OR a.rag_soc LIKE '%" + text + "%' )";
        }
        // As in fillTable, at most a hundred combined rows are returned.
        str = str + " LIMIT 100 ";

        strSQL.add(str);

        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {

                    JSONObject rec = arrayJson.getJSONObject(i);
                    this.lista.add(new ColumnTableClienti(false, rec.getInt("id"), rec.getString("codice"), "", rec.getString("rag_soc"), rec.getString("nome"),
                            rec.getString("cognome"), rec.getString("p_iva"), rec.getString("cod_fisc"), rec.getString("paese_iso"), rec.getString("cod_istat_prov_comume"),
                            rec.getString("tipo"), rec.getString("indirizzo"), rec.getString("cap"), rec.getString("stato"), rec.getString("icqrfsogg"),
                            false, false, false, false, "", "", rec.get("descr_paeseiso").toString(), "", "", ""));
                } catch (Exception ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

                }
            }

        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Doubles backslashes and single quotes so a value stays inside its quoted literal, and turns
     * null into an empty string; for example a\'b becomes a\\''b.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }
    /**
     * Search mode flags set by the caller; setCerca checks fillIndirizzo first, so if both are
     * true the address search wins, and if neither is set a search does nothing.
     */
    boolean fillIndirizzo = false;
    boolean fillNormal = false;

    /**
     * Besides the flag, stores the company keys and tipo that later searches will use.
     */
    public void setFillIndirizzo(boolean fillIndirizzo, String azienda, String sotto_az, String tipo) {
        this.fillIndirizzo = fillIndirizzo;
        this.azienda = azienda;
        this.sotto_az = sotto_az;
        this.tipo = tipo;

    }

    /**
     * Same as setFillIndirizzo but for the plain client search run by fillTable.
     */
    public void setFillNormal(boolean fillNormal, String azienda, String sotto_az, String tipo) {
        this.fillNormal = fillNormal;
        this.azienda = azienda;
        this.sotto_az = sotto_az;
        this.tipo = tipo;
    }
    String azienda = "";
    String sotto_az = "";

    public void setAzienda(String azienda) {
        this.azienda = azienda;
    }

    public void setSotto_az(String sotto_az) {
        this.sotto_az = sotto_az;
    }
    /**
     * Current progress dialog; the end notification sets it back to null once the task finishes.
     */
    WorkIndicatorDialog wd = null;

    @FXML
    private void btnCerca(ActionEvent event) {
        setCerca();

    }

    private void setCerca() {
        // Leading and trailing spaces are dropped, so a blank box searches without a text filter;
        // the value is captured by the task lambdas below.
        String cerca = this.editText_searcharticolo.getText().trim();

        if (fillIndirizzo) {
            try {
                // The dialog belongs to the table's window and runs the fill method as its task;
                // the string 123 is passed as the task input, which the lambda ignores, and 1 is
                // the result handed to the end notification.
                wd = new WorkIndicatorDialog(table_art.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    System.out.println(result);
                    wd = null;
                });

                wd.exec("123", inputParam -> {
                    try {
                        fillTableIndirizzo(tipo, this.azienda, this.sotto_az, cerca);
                    } catch (Exception ex1) {
                        // Failures inside the task are only logged; the user sees an alert only
                        // for the errors that the fill method reports itself.
                        Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    return 1;
                });
            } catch (Exception ex) {
                Logger.getLogger(SearchClientiController.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (fillNormal) {
            try {
                // Same flow as the address branch, but the task runs fillTable, which also filters
                // by tipo.
                wd = new WorkIndicatorDialog(table_art.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    System.out.println(result);
                    wd = null;
                });

                wd.exec("123", inputParam -> {
                    try {
                        fillTable(tipo, this.azienda, this.sotto_az, cerca);
                    } catch (Exception ex1) {
                        Logger.getLogger(StampaMovimentiController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    return 1;
                });
            } catch (Exception ex) {
                Logger.getLogger(SearchClientiController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
