/*
 * Runs a search dialog in JavaFX that looks up records in a remote database and hands the chosen
 * row back to whoever opened the window. Typing, pressing Enter or clicking the search button
 * calls fillTable. fillTable builds a SQL SELECT, sends it to the server as a JSON dbInteraction
 * request and rebuilds the observable list that backs the table. A double click copies the
 * selected row into the controller's string fields and closes the window, and the opener then
 * reads those fields through the getters. getLista returns the rows whose invio value is true, and
 * the two configuration setters must be called before setRicerca or any search because every
 * handler reads them when it runs.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableSoggettiEAD;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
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

import vin.Class.EditingCellBoolean;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class SearchSoggettoEAD implements Initializable {

    /**
     * These fields hold the values of the row last chosen with a double click and stay empty
     * strings until then; tipo is changed only through setTipo.
     */
    String id = "";
    String codice = "";
    String descrizione = "";
    String indirizzo = "";
    String tipo = "";
    String cap = "";
    String nome = "";
    String cognome = "";
    String rag_soc = "";
    String codFisc = "";
    String pIva = "";
    String citta = "";
    String numero_civico = "";
    String lingua_descr = "";
    String eori = "";
    String codice_identificativo = "";

    /**
     * Backs the table, which initialize binds to it; fillTable clears and refills it, and getLista
     * filters it.
     */
    ObservableList<ColumnTableSoggettiEAD> lista = FXCollections.observableArrayList();

    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<ColumnTableSoggettiEAD> table;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, Integer> column_id;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_codice;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_ragsoc;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_nome;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_cognome;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_piva;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_codfisc;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_indirizzo;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_localita;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, String> column_tipo;
    @FXML
    private TableColumn<ColumnTableSoggettiEAD, Boolean> column_invio;

    /**
     * Progress dialog for the search in flight; Enter or the search button creates it, and its end
     * notification sets it back to null.
     */
    WorkIndicatorDialog wd = null;
    /**
     * When true and the DUEM parameter is off, fillTable searches the client/supplier and
     * shipping-address tables; when false it searches the table named by NAME_OF_TABLE, and when
     * DUEM is on this flag is not consulted.
     */
    private boolean RICERCA_BELBEZO_MEXAL = false;
    /**
     * Suffix appended to gen_ana_belbezo_ to pick the table; fillTable recognises destinatario,
     * speditore, garante, trasportatore, lconsegna and lspedizione.
     */
    private String NAME_OF_TABLE = "";

    public SearchSoggettoEAD() {
    }

    /**
     * Every search handler reads this flag at the moment it runs, so set it before setRicerca or
     * the first search.
     */
    public void setRICERCA_BELBEZO_MEXAL(boolean RICERCA_BELBEZO_MEXAL) {
        this.RICERCA_BELBEZO_MEXAL = RICERCA_BELBEZO_MEXAL;
    }

    /**
     * Read at search time like the flag above, so it must be set before the first search as well.
     */
    public void setNAME_OF_TABLE(String NAME_OF_TABLE) {
        this.NAME_OF_TABLE = NAME_OF_TABLE;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {

            // PropertyValueFactory looks for a property method or getter matching the given name,
            // so column_codice reads getColumn_codice; a name with no match leaves the cell empty.
            column_codice.setCellValueFactory(new PropertyValueFactory<>("column_codice"));
            column_codfisc.setCellValueFactory(new PropertyValueFactory<>("column_codfisc"));
            column_id.setCellValueFactory(new PropertyValueFactory<>("column_id"));
            column_cognome.setCellValueFactory(new PropertyValueFactory<>("column_cognome"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<>("column_descrizione"));
            column_indirizzo.setCellValueFactory(new PropertyValueFactory<>("column_indirizzo"));
            column_nome.setCellValueFactory(new PropertyValueFactory<>("column_nome"));
            column_piva.setCellValueFactory(new PropertyValueFactory<>("column_piva"));
            column_ragsoc.setCellValueFactory(new PropertyValueFactory<>("column_ragsoc"));
            column_tipo.setCellValueFactory(new PropertyValueFactory<>("column_tipo"));
            column_invio.setCellValueFactory(new PropertyValueFactory<>("column_invio"));
            // The localita column reads the column_citta property, the same value the double click
            // copies into citta.
            column_localita.setCellValueFactory(new PropertyValueFactory<>("column_citta"));

            // Cell factory that gives every cell of the invio column an EditingCellBoolean.
            Callback<TableColumn<ColumnTableSoggettiEAD, Boolean>, TableCell<ColumnTableSoggettiEAD, Boolean>> invioflag
                    = new Callback<TableColumn<ColumnTableSoggettiEAD, Boolean>, TableCell<ColumnTableSoggettiEAD, Boolean>>() {
                @Override
                public TableCell call(TableColumn p) {
                    return new EditingCellBoolean();
                }
            };
            column_invio.setCellFactory(invioflag);
            // On commit the new Boolean is written into the row item at the edited row index,
            // which is the value getLista later tests.
            column_invio.setOnEditCommit(
                    new EventHandler<TableColumn.CellEditEvent<ColumnTableSoggettiEAD, Boolean>>() {
                        @Override
                        public void handle(TableColumn.CellEditEvent<ColumnTableSoggettiEAD, Boolean> t) {
                            t.getTableView().getItems().get(
                                    t.getTablePosition().getRow())
                            .setColumn_invio(t.getNewValue());
                        }
                    }
            );

            table.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Only a double click with the primary button picks a row; if nothing is
                    // selected the handler returns and the window stays open.
                    if (e.isPrimaryButtonDown() && (e.getClickCount() == 2)) {
                        ColumnTableSoggettiEAD f = table.getSelectionModel().getSelectedItem();
                        if (f == null) {
                            return;
                        }
                        // Copies the selected row into the fields the opener reads through the
                        // getters; tipo is not copied here.
                        codice = f.getColumn_codice();
                        // Concatenating an empty string turns the id value into its text form.
                        id = f.getColumn_id() + "";
                        indirizzo = f.getColumn_indirizzo();
                        rag_soc = f.getColumn_ragsoc();
                        nome = f.getColumn_nome();
                        cognome = f.getColumn_cognome();
                        cap = f.getColumn_cap();
                        pIva = f.getColumn_piva();
                        codFisc = f.getColumn_codfisc();
                        citta = f.getColumn_citta();
                        descrizione = f.getColumn_descrizione();
                        lingua_descr = f.getColumn_linguadescr();
                        eori = f.getColumn_eori();
                        codice_identificativo = f.getColumn_codiceidentificativo();
                        numero_civico = f.getColumn_numerocivico();

                        // Closing the window ends the dialog, and the opener then reads the copied
                        // fields, so the copies above must come first.
                        Stage stage = (Stage) table.getScene().getWindow();
                        stage.close();
                    }
                }
            });

            // Enter runs the search behind a progress dialog; other keys are handled by the text
            // listener below, which already searches whenever the text changes.
            editText_searcharticolo.setOnKeyPressed((KeyEvent keyEvent) -> {
                if (keyEvent.getCode() == KeyCode.ENTER) {
                    // A new dialog is created for each Enter press, attached to the table's window
                    // and showing a loading message.
                    wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

                    // Runs when the task ends. If the dialog's labelWord carries an #ERR marker it
                    // is shown in an error alert, and wd is cleared either way so the next search
                    // builds a fresh dialog.
                    wd.addTaskEndNotification(result -> {
                        if (wd.labelWord.contains("#ERR")) {
                            String h = wd.labelWord;
                            wd = null;
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                        }
                        wd = null;
                    });

                    // The task body calls fillTable with the trimmed field text. Its exceptions
                    // are swallowed, so a failed query leaves the previous rows in the table and
                    // still returns 1.
                    wd.exec("123", inputParam -> {

                        try {
                            fillTable(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, editText_searcharticolo.getText().trim(), RICERCA_BELBEZO_MEXAL, NAME_OF_TABLE);
                        } catch (Exception e) {
                        }
                        return 1;
                    });
                }
            });

            // Searches on every text change by calling fillTable directly inside the listener,
            // with no progress dialog. An empty new value skips the search, so clearing the field
            // keeps the last results on screen.
            editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {

                try {
                    if (!newValue.equals("")) {
                        String codice = editText_searcharticolo.getText().trim();
                        try {
                            fillTable(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, codice, RICERCA_BELBEZO_MEXAL,
                                    NAME_OF_TABLE);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception ex) {
                    // Only exceptions thrown outside fillTable reach this alert, because
                    // fillTable's own exceptions are swallowed by the inner catch.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                }
            });

            // With the observable list bound, each clear and add in fillTable updates the table
            // without another setItems call.
            table.setItems(lista);

        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Prefills the search field. Setting a non-empty text that differs from the current one fires
     * the text listener and runs fillTable at once, using the flag and table name set earlier.
     */
    public void setRicerca(String cerca, boolean RICERCA_BELBEZO_MEXAL) {

        editText_searcharticolo.setText(cerca);
        // Focusing the field and calling end() puts the caret after the prefilled text so the user
        // can keep typing.
        editText_searcharticolo.requestFocus();
        editText_searcharticolo.end();
    }

    /**
     * The getters below return the values copied on double click; the setters let the opener
     * preset them, and a later double click overwrites them.
     */
    public String getNumero_civico() {
        return numero_civico;
    }

    public String getLingua_descr() {
        return lingua_descr;
    }

    public String getEori() {
        return eori;
    }

    public String getCodice_identificativo() {
        return codice_identificativo;
    }

    public void setNumero_civico(String numero_civico) {
        this.numero_civico = numero_civico;
    }

    public void setLingua_descr(String lingua_descr) {
        this.lingua_descr = lingua_descr;
    }

    public void setEori(String eori) {
        this.eori = eori;
    }

    public void setCodice_identificativo(String codice_identificativo) {
        this.codice_identificativo = codice_identificativo;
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

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public String getCitta() {
        return citta;
    }

    public void setCitta(String citta) {
        this.citta = citta;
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

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Builds a new list of the rows whose invio value is true, in table order; later changes to
     * the table do not affect the returned list.
     */
    public List<ColumnTableSoggettiEAD> getLista() {
        List<ColumnTableSoggettiEAD> res = new ArrayList<>();
        for (int i = 0; i < this.lista.size(); i++) {
            if (this.lista.get(i).getColumn_invio()) {
                res.add(lista.get(i));
            }
        }
        return res;
    }

    /**
     * Builds one SELECT filtered on FXMLDocumentController.GLOBAL_AZIENDA and GLOBAL_SOTTOAZZ,
     * sends it to the server and replaces lista with one row per returned record. Exceptions from
     * the parameter lookup, the JSON handling or the server call propagate to the caller.
     */
    public void fillTable(String azienda, String sotto_az, String text, boolean RICERCA_BELBEZO_MEXAL, String nameOfTable) throws JSONException, IOException, FileNotFoundException, URISyntaxException {

        // These lists are handed together to makeStringJsonDB; the steps below fill tipoSQL and
        // lenghtBidimensionalArray with the type and length for the built statement.
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        // Definizione variabili
        HashMap lis = FXMLDocumentController.util.getParametersBelbezo();
        boolean RICERCA_CLIENTI_DUEM = (boolean) lis.get("RICERCA_CLIENTI_DUEM");

        // Before text goes into any SQL literal, backslashes and single quotes are doubled: l'uno
        // becomes l''uno and a\b becomes a\\b, so the text stays inside the '%...%' pattern.
        String str = "";
        String data_select = "";

        // escape del testo cercato prima di inserirlo nelle stringhe SQL
        text = text.replace("\\", "\\\\").replace("'", "''");

        lastID.add(false);

        // With the DUEM parameter off, the search covers either clients/suppliers plus shipping
        // addresses (RICERCA_BELBEZO_MEXAL) or only the table named by nameOfTable.
        if (!RICERCA_CLIENTI_DUEM) {

            if (RICERCA_BELBEZO_MEXAL) {
                // The first SELECT of the UNION names the result columns, so ind_sped rows also
                // come back keyed codice, indirizzo, localita and so on, as the JSON reader below
                // expects. descrizione is rag_soc, or nome, a space and cognome when rag_soc is
                // empty.
                str = "SELECT codice,ana_tipo,descrizione,indirizzo,cap, cod_fisc,pers_fisica,localita,provincia,p_iva,codice_identificativo,eori,lingua_descr,numero_civico "
                        + "FROM( "
                        + "SELECT codice,tipo AS ana_tipo,IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) AS "
                        + "descrizione,indirizzo,cap,cod_fisc AS cod_fisc,pers_fisica,localita,provincia,p_iva,IFNULL(codice_identificativo,'') AS codice_identificativo,IFNULL(codice_eori,'') AS eori,IFNULL(lingua_descr,'') AS lingua_descr,'' "
                        + " AS numero_civico "
                        + " FROM v01.gen_ana_clifor  "
                        + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                        + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                // Matches the text anywhere in the code or in the computed description; for
                // example, the text 12 keeps codice A123 and drops B45.
                if (!text.equals("")) {
                    str = str + "AND (codice LIKE '%" + text + "%' "
                            + "OR IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) LIKE '%" + text + "%' )";
                }
                // For shipping addresses, codice joins the account with the address code (conto
                // C001 and cod_ind 2 give C0012) and the language is fixed to IT. The same text
                // filter is applied to conto or descr.
                str += " UNION SELECT CONCAT(conto,cod_ind) AS codice,'' AS ana_tipo, descr AS descrizione,ind,cap,'' "
                        + "AS cod_fisc,'' AS pers_fisica,loc,prov,'' AS piva,cont AS codice_identificativo,'' AS eori,'IT' AS lingua_descr,'' AS numero_civico  FROM mxdbr.ind_sped WHERE azienda='"
                        + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                if (!text.equals("")) {
                    str = str + "AND "
                            + "(conto LIKE '%" + text + "%' OR descr LIKE '%" + text + "%' )";
                }
                // Closes the derived table and caps the combined result at 100 rows whether or not
                // a filter is set.
                str += ") AS a "
                        + "LIMIT 100 ";
                strSQL.add(str);
            } else {
                // Each case selects the same fourteen columns from gen_ana_belbezo_ plus
                // nameOfTable and fills absent columns with empty strings. Only destinatario reads
                // a real eori, and trasportatore fills both p_iva and codice_identificativo from
                // piva.
                switch (nameOfTable) {
                    case "destinatario":
                        str = "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,eori,lingua_descr,numero_civico  "
                                + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                        // LIMIT 100 is appended only together with the text filter, so an empty
                        // search returns every row of that table for the company.
                        if (!text.equals("")) {
                            str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' ) LIMIT 100";
                        }
                        break;
                    case "speditore":
                        str = "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                                + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                        if (!text.equals("")) {
                            str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' ) LIMIT 100";
                        }
                        break;
                    case "garante":
                        str = "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                                + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                        if (!text.equals("")) {
                            str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' ) LIMIT 100";
                        }
                        break;
                    case "trasportatore":
                        str = "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,piva AS p_iva,piva AS codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                                + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                        if (!text.equals("")) {
                            str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' ) LIMIT 100";
                        }
                        break;
                    case "lconsegna":
                        str = "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                                + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                        if (!text.equals("")) {
                            str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' ) LIMIT 100";
                        }
                        break;
                    case "lspedizione":
                        str = "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                                + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                        if (!text.equals("")) {
                            str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' ) LIMIT 100";
                        }
                        break;
                    // Any other table name leaves str empty.
                    default:
                        break;
                }
            }
        } else {
            // With the DUEM parameter on, the named table, clients/suppliers and shipping
            // addresses are merged into one UNION with no row limit. The named-table SELECT comes
            // first and therefore names the result columns, and only the six listed names produce
            // it.
            str = "";
            switch (nameOfTable) {
                case "destinatario":
                    str = str + "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,eori,lingua_descr,numero_civico  "
                            + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                    if (!text.equals("")) {
                        str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' )";
                    }
                    break;
                case "speditore":
                    str = str + "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                            + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                    if (!text.equals("")) {
                        str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' )";
                    }
                    break;
                case "garante":
                    str = str + "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                            + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                    if (!text.equals("")) {
                        str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' )";
                    }
                    break;
                case "trasportatore":
                    // Here trasportatore leaves codice_identificativo empty, unlike the non-DUEM
                    // query, which repeats piva there.
                    str = str + "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,piva AS p_iva,'' AS codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                            + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                    if (!text.equals("")) {
                        str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' )";
                    }
                    break;
                case "lconsegna":
                    str = str + "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                            + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                    if (!text.equals("")) {
                        str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' )";
                    }
                    break;
                case "lspedizione":
                    str = str + "SELECT codice,'' AS ana_tipo,denominazione AS descrizione,indirizzo,cap,'' AS cod_fisc,'' AS pers_fisica,citta AS localita,'' AS provincia,'' AS p_iva,codice_identificativo,'' AS eori,lingua_descr,numero_civico  "
                            + "FROM gen_ana_belbezo_" + nameOfTable + " WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
                    if (!text.equals("")) {
                        str = str + "AND (codice LIKE '%" + text + "%' OR denominazione LIKE '%" + text + "%' )";
                    }
                    break;
                default:
                    break;
            }
            // UNION, not UNION ALL, so rows that are identical across the merged sources appear
            // only once.
            str += " UNION \n";
            str += " SELECT codice,ana_tipo,descrizione,indirizzo,cap, cod_fisc,pers_fisica,localita,provincia,p_iva,codice_identificativo,eori,lingua_descr,numero_civico "
                    + "FROM( "
                    + "SELECT codice,tipo AS ana_tipo,IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) AS "
                    + "descrizione,indirizzo,cap,cod_fisc AS cod_fisc,pers_fisica,localita,provincia,p_iva,IFNULL(codice_identificativo,'') AS codice_identificativo,IFNULL(codice_eori,'') AS eori,IFNULL(lingua_descr,'') AS lingua_descr,'' "
                    + " AS numero_civico "
                    + " FROM v01.gen_ana_clifor  "
                    + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                    + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
            if (!text.equals("")) {
                str = str + "AND (codice LIKE '%" + text + "%' "
                        + "OR IF(rag_soc='',CONCAT(nome,' ',cognome),rag_soc) LIKE '%" + text + "%' )";
            }
            // Shipping-address part, built the same way as in the RICERCA_BELBEZO_MEXAL query.
            str += " UNION SELECT CONCAT(conto,cod_ind) AS codice,'' AS ana_tipo, descr AS descrizione,ind,cap,'' "
                    + "AS cod_fisc,'' AS pers_fisica,loc,prov,'' AS p_iva,cont AS codice_identificativo,'' AS eori,'IT' AS lingua_descr,'' AS numero_civico  FROM mxdbr.ind_sped WHERE azienda='"
                    + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'  ";
            if (!text.equals("")) {
                str = str + "AND "
                        + "(conto LIKE '%" + text + "%' OR descr LIKE '%" + text + "%' )";
            }
            // Closes the derived table opened after the UNION; the named-table SELECT sits outside
            // it and is joined to the combined client and address rows.
            str += ") AS a \n";
        }

        // Adds the statement, its type select and the value 0 to the three lists.
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        // The JSON payload is prefixed with dbInteraction#@ and sent to GLOBAL_IP on GLOBAL_PORT;
        // the reply comes back as text.
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

        // A reply containing #ERR: counts as a failure. lista is not cleared in that case, so the
        // table keeps its previous rows and nothing is shown from here.
        if (!data_select.contains("#ERR:")) {

            lista.clear();

            // Each element of the reply array is one result row keyed by the SQL column aliases.
            // getString throws JSONException when a key is missing, which ends the loop and leaves
            // only the rows added so far.
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // These locals shadow the controller fields of the same names, so filling the
                // table never changes the values a double click has set.
                String citta = rec.getString("localita");
                String codice = rec.getString("codice");
                String indirizzo = rec.getString("indirizzo");
                String cap = rec.getString("cap");
                String descrizione = rec.getString("descrizione");
                String tipo = rec.getString("ana_tipo");
                String codice_identificativo = rec.getString("codice_identificativo");
                String eori = rec.getString("eori");
                String numero_civico = rec.getString("numero_civico");
                String piva = rec.getString("p_iva");
                String lingua_descr = rec.getString("lingua_descr");

                lista.add(new ColumnTableSoggettiEAD(true, 0, codice, descrizione, "", "", "", piva, "", tipo, indirizzo, cap, citta, "",
                        eori, lingua_descr, numero_civico, codice_identificativo));
            }
        }

    }

    /**
     * Code of the row picked by double click, or an empty string if the window closed without a
     * pick.
     */
    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Same flow as the Enter key: a progress dialog, fillTable with the trimmed text, and an error
     * alert only when the dialog's labelWord carries #ERR.
     */
    @FXML
    private void btnSearch(ActionEvent event) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }
            wd = null;
        });

        // Exceptions from fillTable are swallowed here, and the task always returns 1.
        wd.exec("123", inputParam -> {

            try {
                fillTable(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, editText_searcharticolo.getText().trim(),
                        RICERCA_BELBEZO_MEXAL, NAME_OF_TABLE);
            } catch (Exception e) {
            }
            return 1;
        });
    }

}
