/*
 * A JavaFX search dialog that lets the user look up article records on a remote database server,
 * pick one, and hand its values back to whoever opened it. Pressing Enter in the text field or
 * using the search control runs fillTable through a WorkIndicatorDialog. fillTable builds a SQL
 * select, sends it as JSON over sk1Comm, and turns each returned record into a table row, with its
 * packaging rows loaded by a second request per article in getListaImballaggi. Double-clicking a
 * row copies its values into the instance fields and closes the stage, so the caller reads the
 * result through the getters only after the window is gone. Errors travel as text starting with
 * "#ERR" in wd.labelWord and are shown in an alert when the task ends.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableImbo;
import belbezo.classi.ColumnTableProdottoEAD;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller bound to an FXML view; its instance fields double as the result of the dialog, filled
 * only by the double-click handler.
 */
public class SearchProdottoEAD implements Initializable {

    //variabili di istanza
    String id = "";
    /**
     * Result fields start as empty strings, so a caller that reads them after the window was
     * closed without a double-click gets "" rather than null.
     */
    String codice = "";
    String codicenc = "";
    String descrizione = "";
    String cpa = "";
    String capacita = "";
    String peso_lordo = "";
    String codice_mexal = "";
    String codice_nomenclatura = "";
    String taric = "";
    String cadd = "";
    String aams = "";
    /**
     * Unlike its neighbours this field has no initializer, so getGrado_plato returns null until a
     * row is chosen.
     */
    String grado_plato;
    String grado_alcolico = "";
    String densita = "";
    String peso_netto = "";
    String categoria_vino = "";
    String zona_coltivazione = "";
    String codice_prodotto = "";
    String tipo_stoccaggio = "";
    String dimensioni_produttore = "";
    
    /**
     * Commercial description and brand fields with their language fields, copied from the chosen
     * row like the others.
     */
    String descrizione_commerciale="";
    String lingua_descrcomm="";
    String marchio_prod="";
    String lingua_marchioprod="";
    
    /**
     * Backing list of the table, set as its items at the end of initialize; it is cleared and
     * filled only through Platform.runLater so changes happen on the JavaFX application thread.
     */
    ObservableList<ColumnTableProdottoEAD> lista = FXCollections.observableArrayList();
    /**
     * Packaging rows of the chosen article; the double-click handler appends to it with addAll
     * instead of replacing it.
     */
    List<ColumnTableImbo> lista_imbo = new ArrayList();
    //GUI
    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TableView<ColumnTableProdottoEAD> table;

    /**
     * Created anew for each search and set back to null in the task-end callback; fillTable and
     * getListaImballaggi write error text into wd.labelWord, so they rely on wd being non-null
     * while a search is running.
     */
    WorkIndicatorDialog wd = null;

    /**
     * Stored by its setter and forwarded to fillTable by both search paths.
     */
    private boolean RICERCA_BELBEZO_MEXAL = false;
    private String NAME_OF_TABLE = "";

    @FXML
    private AnchorPane pane;
    /**
     * Gives the opener the root pane of this view.
     */
    public AnchorPane getParent() {
        return pane;
    }

    public void setRICERCA_BELBEZO_MEXAL(boolean RICERCA_BELBEZO_MEXAL) {
        this.RICERCA_BELBEZO_MEXAL = RICERCA_BELBEZO_MEXAL;
    }

    public void setNAME_OF_TABLE(String NAME_OF_TABLE) {
        this.NAME_OF_TABLE = NAME_OF_TABLE;
    }
    
    public String getTipo_stoccaggio() {
        return tipo_stoccaggio;
    }


    @FXML
    private FontAwesomeIconView btn_close;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_cpa;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_codicenc;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_capacita;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_pesolordo;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_id;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_invio;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_codice;

    @FXML
    private TableColumn<ColumnTableProdottoEAD, String> column_descrizione;
    
    public String getDescrizione_commerciale() {
        return descrizione_commerciale;
    }

    public void setDescrizione_commerciale(String descrizione_commerciale) {
        this.descrizione_commerciale = descrizione_commerciale;
    }

    public String getLingua_descrcomm() {
        return lingua_descrcomm;
    }

    public void setLingua_descrcomm(String lingua_descrcomm) {
        this.lingua_descrcomm = lingua_descrcomm;
    }

    public String getMarchio_prod() {
        return marchio_prod;
    }

    public void setMarchio_prod(String marchio_prod) {
        this.marchio_prod = marchio_prod;
    }

    public String getLingua_marchioprod() {
        return lingua_marchioprod;
    }

    public void setLingua_marchioprod(String lingua_marchioprod) {
        this.lingua_marchioprod = lingua_marchioprod;
    }
    

    public void setTipo_stoccaggio(String tipo_stoccaggio) {
        this.tipo_stoccaggio = tipo_stoccaggio;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the codicenc
     */
    public String getCodicenc() {
        return codicenc;
    }

    /**
     * @param codicenc the codicenc to set
     */
    public void setCodicenc(String codicenc) {
        this.codicenc = codicenc;
    }

    /**
     * @return the cpa
     */
    public String getCpa() {
        return cpa;
    }

    /**
     * @param cpa the cpa to set
     */
    public void setCpa(String cpa) {
        this.cpa = cpa;
    }

    /**
     * @return the codice_prodotto
     */
    public String getCodice_prodotto() {
        return codice_prodotto;
    }

    /**
     * @param codice_prodotto the codice_prodotto to set
     */
    public void setCodice_prodotto(String codice_prodotto) {
        this.codice_prodotto = codice_prodotto;
    }

    /**
     * @return the capacita
     */
    public String getCapacita() {
        return capacita;
    }

    /**
     * @param capacita the capacita to set
     */
    public void setCapacita(String capacita) {
        this.capacita = capacita;
    }

    /**
     * @return the peso_lordo
     */
    public String getPeso_lordo() {
        return peso_lordo;
    }

    /**
     * @param peso_lordo the peso_lordo to set
     */
    public void setPeso_lordo(String peso_lordo) {
        this.peso_lordo = peso_lordo;
    }

    /**
     * @return the codice_mexal
     */
    public String getCodice_mexal() {
        return codice_mexal;
    }

    /**
     * @param codice_mexal the codice_mexal to set
     */
    public void setCodice_mexal(String codice_mexal) {
        this.codice_mexal = codice_mexal;
    }

    /**
     * @return the codice_nomenclatura
     */
    public String getCodice_nomenclatura() {
        return codice_nomenclatura;
    }

    /**
     * @param codice_nomenclatura the codice_nomenclatura to set
     */
    public void setCodice_nomenclatura(String codice_nomenclatura) {
        this.codice_nomenclatura = codice_nomenclatura;
    }

    /**
     * @return the taric
     */
    public String getTaric() {
        return taric;
    }

    /**
     * @param taric the taric to set
     */
    public void setTaric(String taric) {
        this.taric = taric;
    }

    /**
     * @return the cadd
     */
    public String getCadd() {
        return cadd;
    }

    /**
     * @param cadd the cadd to set
     */
    public void setCadd(String cadd) {
        this.cadd = cadd;
    }

    /**
     * @return the aams
     */
    public String getAams() {
        return aams;
    }

    /**
     * @param aams the aams to set
     */
    public void setAams(String aams) {
        this.aams = aams;
    }

    /**
     * @return the grado_plato
     */
    public String getGrado_plato() {
        return grado_plato;
    }

    /**
     * @param grado_plato the grado_plato to set
     */
    public void setGrado_plato(String grado_plato) {
        this.grado_plato = grado_plato;
    }

    /**
     * @return the grado_alcolico
     */
    public String getGrado_alcolico() {
        return grado_alcolico;
    }

    /**
     * @param grado_alcolico the grado_alcolico to set
     */
    public void setGrado_alcolico(String grado_alcolico) {
        this.grado_alcolico = grado_alcolico;
    }

    /**
     * @return the densita
     */
    public String getDensita() {
        return densita;
    }

    /**
     * @param densita the densita to set
     */
    public void setDensita(String densita) {
        this.densita = densita;
    }

    /**
     * @return the peso_netto
     */
    public String getPeso_netto() {
        return peso_netto;
    }

    /**
     * @param peso_netto the peso_netto to set
     */
    public void setPeso_netto(String peso_netto) {
        this.peso_netto = peso_netto;
    }

    /**
     * @return the categoria_vino
     */
    public String getCategoria_vino() {
        return categoria_vino;
    }

    /**
     * @param categoria_vino the categoria_vino to set
     */
    public void setCategoria_vino(String categoria_vino) {
        this.categoria_vino = categoria_vino;
    }

    /**
     * @return the zona_coltivazione
     */
    public String getZona_coltivazione() {
        return zona_coltivazione;
    }

    /**
     * @param zona_coltivazione the zona_coltivazione to set
     */
    public void setZona_coltivazione(String zona_coltivazione) {
        this.zona_coltivazione = zona_coltivazione;
    }

    /**
     * @return the dimensioni_produttore
     */
    public String getDimensioni_produttore() {
        return dimensioni_produttore;
    }

    /**
     * @param dimensioni_produttore the dimensioni_produttore to set
     */
    public void setDimensioni_produttore(String dimensioni_produttore) {
        this.dimensioni_produttore = dimensioni_produttore;
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Any exception while wiring the table and handlers is shown to the user in an error alert
        // instead of propagating out of initialize.
        try {
            // PropertyValueFactory looks up a property or getter on ColumnTableProdottoEAD from
            // the given name, e.g. "column_capacita" is read through getColumn_capacita; renaming
            // those getters silently leaves the cell empty.
            column_capacita.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottoEAD, String>("column_capacita"));
            column_codice.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottoEAD, String>("column_codice"));
            column_codicenc.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottoEAD, String>("column_codicenc"));
            column_cpa.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottoEAD, String>("column_cpa"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottoEAD, String>("column_descrizione"));
            column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottoEAD, String>("column_id"));
            column_pesolordo.setCellValueFactory(new PropertyValueFactory<ColumnTableProdottoEAD, String>("column_pesolordo"));

            // Mouse-pressed handler that turns a double-click on a row into the dialog's result.
            table.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent e) {
                    // Both checks are needed: a single press only selects the row, and the second
                    // press of a primary-button double-click commits the choice.
                    if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                        //estraggo la riga selezionata dalla tabella
                        ColumnTableProdottoEAD f = table.getSelectionModel().getSelectedItem();
                        //passo al controller principale
                        id = f.getColumn_id() + "";
                        // Each value of the selected row is copied into the matching instance
                        // field so getters keep working after the window closes.
                        capacita = f.getColumn_capacita();
                        codice = f.getColumn_codice();
                        codicenc = f.getColumn_codicenc();
                        cpa = f.getColumn_cpa();
                        descrizione = f.getColumn_descrizione();
                        peso_lordo = f.getColumn_pesolordo();
                        codice_prodotto = f.getColumn_codiceprodotto();
                        // codice_mexal is reset to "" rather than read from the row, so
                        // getCodice_mexal returns "" after any selection.
                        codice_mexal = "";
                        cpa = f.getColumn_cpa();
                        taric = f.getColumn_taric();
                        cadd = f.getColumn_cadd();
                        aams = f.getColumn_aams();
                        grado_alcolico = f.getColumn_gradoalcolico();
                        grado_plato = f.getColumn_gradoplato();
                        densita = f.getColumn_densita();
                        peso_netto = f.getColumn_pesonetto();
                        categoria_vino = f.getColumn_categoriavino();
                        zona_coltivazione = f.getColumn_zonacoltivazione();
                        dimensioni_produttore = f.getColumn_dimensioniprod();
                        tipo_stoccaggio = f.getColumn_tipostoccaggio();
                        // Packaging rows of the chosen article are appended to lista_imbo, which
                        // getLista_imbo exposes to the caller.
                        lista_imbo.addAll(f.getColumn_lista());
                        
                        // The commercial and brand fields are copied last, after the packaging
                        // list.
                        descrizione_commerciale=f.getDescrizione_commerciale();
                        lingua_descrcomm=f.getLingua_descrcomm();
                        marchio_prod=f.getMarchio_prod();
                        lingua_marchioprod=f.getLingua_marchioprod();
                        
                        // Closing the stage ends the dialog; the opener then reads the copied
                        // fields.
                        Stage stage = (Stage) table.getScene().getWindow();
                        stage.close();
                    }
                }
            });

            //al tasto premuto sulla textField
            editText_searcharticolo.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent keyEvent) {

                    // Only the Enter key starts a search; other keys just edit the text.
                    if (keyEvent.getCode() == KeyCode.ENTER) {
                        // The work dialog is owned by the table's window and shows the loading
                        // message while the search runs.
                        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

                        //associa l'evento di fine operazioni
                        wd.addTaskEndNotification(result -> {
                            // On task end an "#ERR" marker in labelWord, set either by fillTable
                            // on a server error or by the catch below, selects the error path.
                            if (wd.labelWord.contains("#ERR")) {
                                //segnala errore
                                String h = wd.labelWord;

                                // The message is saved into h first because wd is cleared before
                                // the alert is shown.
                                wd = null;
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

                            }
                            //refresh dell'oggetto
                            table.refresh();
                            // wd is cleared on both paths, so the next Enter starts with a fresh
                            // dialog.
                            wd = null;
                        });
                        // The lambda returns 1 whatever happens; failure is reported only through
                        // labelWord, never through the return value.
                        wd.exec("123", inputParam -> {
                            //Codice per la ricerca,iterazione
                            try {
                                // This clear is queued on the FX thread before fillTable queues
                                // its own clear and its row additions, and runLater runs them in
                                // that order.
                                Platform.runLater(lista::clear);
                                // The search text is trimmed, so text made only of spaces counts
                                // as empty and lists all articles.
                                fillTable(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, editText_searcharticolo.getText().trim(), RICERCA_BELBEZO_MEXAL, NAME_OF_TABLE);
                            } catch (Exception e) {
                                // Any exception, including JSONException or a
                                // NumberFormatException from a malformed number, becomes "#ERR:"
                                // plus its text so the end callback shows it.
                                wd.labelWord = "#ERR:" + e;
                            }
                            return 1;
                        });

                    }
                }
            });
            // Binding the table to lista means rows added later through runLater appear without
            // further calls.
            table.setItems(lista);
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Returns the list itself, so changes the caller makes are seen here too.
     */
    public List<ColumnTableImbo> getLista_imbo() {
        return lista_imbo;
    }

    /**
     * Only prepares the field: it fills in the text, focuses it and moves the caret to the end;
     * the search still starts only on Enter or the search control.
     */
    public void setRicerca(String cerca, boolean RICERCA_BELBEZO_MEXAL) {
        editText_searcharticolo.setText(cerca);
        editText_searcharticolo.requestFocus();
        editText_searcharticolo.end();
    }

    /**
     * Runs one select on the server and adds a row per returned article; the query reads company,
     * sub-company and excise code from the FXMLDocumentController globals.
     */
    public void fillTable(String azienda, String sotto_az, String text, boolean RICERCA_BELBEZO_MEXAL, String nameOfTable) throws JSONException, IOException, FileNotFoundException, URISyntaxException {
        // Queues the clearing of the table so rows of an earlier search are dropped before the new
        // ones are added.
        Platform.runLater(lista::clear);

        // Four parallel lists describe the statements sent to makeStringJsonDB, one entry per
        // statement; here each gets exactly one entry.
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        //inizio parametri
        String data_select = "";

        // Single flag for the single statement, passed as the lastID list.
        lastID.add(false);
        //costruisco la stringa da inviare al server DBInteraction
        String sql = " SELECT id,codice,codice_mexal,descrizione,cpa,codice_nomenclatura,taric,"
                + "cadd,aams,grado_alcolico,grado_plato,densita,peso_lordo,"
                + "peso_netto,categoria_vino,zona_coltivazione,dimensioni_produttore,capacita,"
                + "codice_prodotto,tipo_stoccaggio,descrizione_commerciale,lingua_descrcomm,marchio_prod,lingua_marchioprod FROM gen_ana_belbezo_articoli  WHERE "
                + "azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' "
                + "AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' "
                + "AND cod_accisa='" + FXMLDocumentController.GLOBAL_ICQRF + "'  ";

        // With empty text no LIKE clause and no LIMIT are added, so every article of the current
        // company, sub-company and excise code is returned; with text, backslashes are doubled and
        // single quotes doubled, e.g. d'oro becomes d''oro inside the literal.
        if (!text.equals("")) {
            //escape del testo cercato prima di inserirlo nella query
            String filtro = text.replace("\\", "\\\\").replace("'", "''");
            // Matches the text anywhere in codice or descrizione and caps the result at 100 rows.
            sql += "AND (codice LIKE '%" + filtro + "%' OR descrizione LIKE '%" + filtro + "%' ) LIMIT 100";
        }
        // The statement, its kind and a 0 length entry stay aligned at index 0 across the three
        // lists.
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        //costruisco la stringa in formato json
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);

        //effettuo la chiamata al server
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The server reply is checked only for the "#ERR:" substring; on error the raw reply goes
        // to wd.labelWord and no rows are added.
        if (!data_select.contains("#ERR:")) {
            // The reply text is parsed as a JSON array with one object per selected row.
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                
                // These locals shadow the instance fields of the same names, so loading rows never
                // changes what the getters return.
                String id,codice,descrizione,cpa,codice_nomenclatura,taric,cadd,aams,grado_plato,grado_alcolico,densita,capacita,descrizione_commerciale,lingua_descrcomm,marchio_prod,lingua_marchioprod;
                String tipo_stoccaggio,categoria_vino,zona_coltivazione,codice_prodotto,dimensioni_produttore;
                BigDecimal peso_lordo,peso_netto;
                
                // id is read with get().toString() so it works whether the server sends it as a
                // number or a string.
                id = rec.get("id").toString();
                codice = rec.getString("codice");
                // The value is read and discarded; the call still throws JSONException if the key
                // is absent, which aborts the whole search.
                rec.getString("codice_mexal");
                descrizione_commerciale = rec.getString("descrizione_commerciale");
                lingua_descrcomm = rec.getString("lingua_descrcomm");
                marchio_prod = rec.getString("marchio_prod");
                lingua_marchioprod = rec.getString("lingua_marchioprod");
                tipo_stoccaggio = rec.getString("tipo_stoccaggio");
                descrizione = rec.getString("descrizione");
                cpa = rec.getString("cpa");
                codice_nomenclatura = rec.getString("codice_nomenclatura");
                taric = rec.getString("taric");
                cadd = rec.getString("cadd");
                aams = rec.getString("aams");
                // Numeric columns go through BigDecimal, so a value such as 12.50 keeps its scale
                // and prints as "12.50", while a non-numeric value throws NumberFormatException.
                grado_alcolico = new BigDecimal(rec.get("grado_alcolico").toString()).toString();
                grado_plato = new BigDecimal(rec.get("grado_plato").toString()).toString();
                densita = new BigDecimal(rec.get("densita").toString()).toString();;
                // The weights are kept as BigDecimal and turned into text only when the row is
                // built.
                peso_lordo = new BigDecimal(rec.get("peso_lordo").toString());
                peso_netto = new BigDecimal(rec.get("peso_netto").toString());
                capacita = new BigDecimal(rec.get("capacita").toString()).toString();
                // get().toString() accepts any JSON type for these columns, unlike getString
                // above.
                categoria_vino = rec.get("categoria_vino").toString();
                codice_prodotto = rec.get("codice_prodotto").toString();
                zona_coltivazione = rec.get("zona_coltivazione").toString();
                dimensioni_produttore = rec.get("dimensioni_produttore").toString();
                //carico gli imballaggi

                List<ColumnTableImbo> lista_imb = getListaImballaggi(id);
                // Arguments follow the constructor's order, with codice_nomenclatura third and the
                // packaging list just before the four commercial fields.
                ColumnTableProdottoEAD riga = new ColumnTableProdottoEAD(id,
                        codice,
                        codice_nomenclatura,
                        descrizione,
                        cpa,
                        capacita,
                        peso_lordo.toString(),
                        peso_netto.toString(),
                        taric,
                        cadd,
                        aams,
                        grado_alcolico,
                        grado_plato,
                        densita,
                        categoria_vino,
                        zona_coltivazione,
                        dimensioni_produttore,
                        codice_prodotto,
                        tipo_stoccaggio,
                        lista_imb,
                        
                        descrizione_commerciale,
                        lingua_descrcomm,
                        marchio_prod,
                        lingua_marchioprod
                );
                // Each row is posted to the FX thread on its own, after the clear queued earlier,
                // so the table fills as records are processed.
                Platform.runLater(() -> lista.add(riga));

            }

        } else {
            // Passes the server's error text to the end callback of the work dialog.
            wd.labelWord = data_select;
        }

    }

    /**
     * Sends one extra request per article, so a search returning 100 articles makes 101 server
     * calls; returns an empty list when the server reports an error.
     */
    private ObservableList<ColumnTableImbo> getListaImballaggi(String id) throws JSONException {
        ObservableList<ColumnTableImbo> ret = FXCollections.observableArrayList();
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();

        //inizio parametri
        String data_select = "";

        // One flag for the one statement, mirroring fillTable.
        lastID.add(false);

        //costruisco la stringa da inviare al server DBInteraction
        String sql = "SELECT id,codice,descrizione,nr_imballaggi  FROM gen_ana_belbezo_articoli_imballaggi WHERE id_articolo=" + id;

        // The packaging select is the only entry in each of the three parallel lists.
        strSQL.add(sql);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        //costruisco la stringa in formato json
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        //effettuo la chiamata al server
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Same error convention as fillTable: an "#ERR:" reply goes to wd.labelWord and the
        // returned list stays empty.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // The packaging id is read with get().toString(), while the other three fields use
                // getString.
                String id_ = rec.get("id").toString();
                String codice = rec.getString("codice");
                String descrizione = rec.getString("descrizione");
                String nr_imballaggi = rec.getString("nr_imballaggi");

                // The article id is passed as the last argument, linking each packaging row to its
                // article.
                ret.add(new ColumnTableImbo(id_, codice, descrizione, nr_imballaggi, id));
            }
        } else {
            wd.labelWord = data_select;
        }
        return ret;

    }

    /**
     * Set only by the double-click handler; "" if no row was chosen.
     */
    public String getCodice() {
        return codice;
    }

    public String getDescrizione() {
        return descrizione;
    }

    @FXML
    private void btnClose(MouseEvent event) {
        // Closes the dialog without copying any row, so the result fields keep their earlier
        // values.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void btnSearch(ActionEvent event) {
        // Same search flow as the Enter key, except that no clear is queued before fillTable,
        // which clears the list itself, and the end callback does not refresh the table.
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");

        //associa l'evento di fine operazioni
        wd.addTaskEndNotification(result -> {
            // The "#ERR" check and saving the text into h before clearing wd follow the same order
            // as the Enter handler.
            if (wd.labelWord.contains("#ERR")) {
                //segnala errore
                String h = wd.labelWord;

                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);

            }

            wd = null;
        });
        // Returns 1 even on failure; errors reach the user only through labelWord.
        wd.exec("123", inputParam -> {
            //Codice per la ricerca,iterazione
            try {
                fillTable(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, editText_searcharticolo.getText().trim(), RICERCA_BELBEZO_MEXAL, NAME_OF_TABLE);
            } catch (Exception e) {
                // Converting the exception into "#ERR:" text lets the end callback show it in an
                // alert.
                wd.labelWord = "#ERR:" + e;
            }
            return 1;
        });
    }

}
