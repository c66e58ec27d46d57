/*
 * Two-level picker: the upper table lists CPA codes and the lower table lists the detail rows of
 * the CPA clicked above. Picking a detail row copies its codes into fields that the caller reads
 * through the getters, and closes the window. Both tables are filled by sending an SQL select,
 * wrapped in JSON, through FXMLDocumentController's server channel. Each load runs inside a
 * WorkIndicatorDialog task, whose end notification shows any stored error as a toast. Each table
 * sits on a sorted view of a filtered view of its backing list, and a text field drives the
 * filter. The initial load is deferred with Platform.runLater, and each single click on a CPA row
 * reloads the details.
 */
package belbezo.controller;

import belbezo.classi.ColumnTableCPA;
import belbezo.classi.ColumnTableCPADettaglio;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class SearchButtonCPA implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_searcharticolo;
    @FXML
    private TextField editText_searcharticolo1;

    @FXML
    private TableView<ColumnTableCPA> table;
    @FXML
    private TableColumn<ColumnTableCPA, String> column_cpa;
    @FXML
    private TableColumn<ColumnTableCPA, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableCPA, String> column_um;
    @FXML
    private TableColumn<ColumnTableCPA, String> column_cat;
    @FXML
    private TableView<ColumnTableCPADettaglio> table1;

    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_codiceprodotto_1;
    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_prodotto_1;
    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_um_1;
    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_nc_1;
    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_taric_1;
    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_cadd_1;
    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_descrcadd_1;
    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_denominazione_1;

    @FXML
    private TableColumn<ColumnTableCPADettaglio, String> column_dettdenominazione_1;

    @FXML
    private JFXButton btn_salva;

    /**
     * Wraps lista; its predicate is replaced on every keystroke in editText_searcharticolo rather
     * than being edited in place.
     */
    FilteredList<ColumnTableCPA> filteredData = null;
    FilteredList<ColumnTableCPADettaglio> filteredData2 = null;
    /**
     * Backing list of the upper table, changed only through Platform.runLater so additions reach
     * the table on the FX thread.
     */
    ObservableList<ColumnTableCPA> lista = FXCollections.observableArrayList();
    ObservableList<ColumnTableCPADettaglio> lista2 = FXCollections.observableArrayList();
    /**
     * Replaced by each load; the end-notification lambdas read this field, so they see labelWord
     * of the dialog assigned most recently.
     */
    WorkIndicatorDialog wd = null;
    /**
     * um, cpa, cadd, taric, nc and aams are the picker's result. They are set only when a detail
     * row is chosen, so they are null until then, except aams, which starts empty.
     */
    String um;
    String a;
    String descrizione;
    String p;
    String d;
    String cat;
    String cpa;
    String cadd;
    String taric;
    String nc;
    String aams = "";

    @FXML
    void btnClose(MouseEvent event) {
        Stage stage = (Stage) table.getScene().getWindow();
        stage.close();
    }

    @FXML
    void btnSalva(ActionEvent event) {
        // With nothing selected in the detail table the window stays open and the previous results
        // are kept.
        ColumnTableCPADettaglio f = table1.getSelectionModel().getSelectedItem();
        if (f != null) {
            cadd = f.getColumn_cadd();
            cpa = f.getColumn_cpa();
            um = f.getColumn_um();
            nc = f.getColumn_nc();
            taric = f.getColumn_taric();
            this.aams = f.getColumn_aams();
            Stage stage = (Stage) table1.getScene().getWindow();
            stage.close();
        }
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // PropertyValueFactory finds values by property name, for example "column_cpa" resolves to
        // column_cpaProperty() or getColumn_cpa() on the row object. A name with no matching
        // method leaves the cells empty.
        column_descrizione.setCellValueFactory(new PropertyValueFactory<ColumnTableCPA, String>("column_descrizione"));
        column_cat.setCellValueFactory(new PropertyValueFactory<ColumnTableCPA, String>("column_cat"));
        column_cpa.setCellValueFactory(new PropertyValueFactory<ColumnTableCPA, String>("column_cpa"));
        column_um.setCellValueFactory(new PropertyValueFactory<ColumnTableCPA, String>("column_um"));
        

         
        column_cadd_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_cadd"));
        column_codiceprodotto_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_codiceprodotto"));
        column_denominazione_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_denominazione"));
        // The column named descrcadd is bound to the property "column_cadddescr"; the string must
        // match the row class, not the column's field name.
        column_descrcadd_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_cadddescr"));
        column_dettdenominazione_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_dettdenominazione"));
        column_nc_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_nc"));
        column_prodotto_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_prodotto"));
        column_taric_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_taric"));
        column_um_1.setCellValueFactory(new PropertyValueFactory<ColumnTableCPADettaglio, String>("column_um"));

        // Deferred so it runs after initialize returns. search() needs
        // table.getScene().getWindow(), and the loaded root is not yet in a scene during
        // initialize.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                search();
            }
        });

        // A predicate of always true shows every row until the first keystroke.
        filteredData2 = new FilteredList<>(lista2, p -> true);
        editText_searcharticolo1.textProperty().addListener((observable, oldValue, newValue) -> {
            // The match is a case-insensitive substring test over five detail fields; for example
            // the filter "ab" keeps a row whose taric is "XAB12". The getters must not return
            // null, or toLowerCase throws inside the filter.
            filteredData2.setPredicate(person -> {
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                String lowerCaseFilter = newValue.toLowerCase();
                if (person.getColumn_nc().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_cadd().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_taric().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_denominazione().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }else if (person.getColumn_dettdenominazione().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } 
                return false;
            });
        });
        // Sorting is bound to the table's comparator, so clicking a header reorders only the
        // visible view while lista2 keeps its load order.
        SortedList<ColumnTableCPADettaglio> sortedData2 = new SortedList<>(filteredData2);
        sortedData2.comparatorProperty().bind(table1.comparatorProperty());
        // Rows added to lista2 pass through the filter and then the sort before they appear here.
        table1.setItems(sortedData2);

        filteredData = new FilteredList<>(lista, p -> true);
        editText_searcharticolo.textProperty().addListener((observable, oldValue, newValue) -> {
            // Only the cpa code and the description are searched in the upper table.
            filteredData.setPredicate(person -> {
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                String lowerCaseFilter = newValue.toLowerCase();
                if (person.getColumn_cpa().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (person.getColumn_descrizione().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }
                return false;
            });
        });
        SortedList<ColumnTableCPA> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);

        table.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                // A single primary click loads the details of the selected CPA; the detail list is
                // cleared first so rows from the previous CPA do not stay on screen.
                if (e.isPrimaryButtonDown() && e.getClickCount() == 1) {
                    ColumnTableCPA ob = table.getSelectionModel().getSelectedItem();
                    if (ob != null) {
                        // This local shadows the cpa field, so browsing the upper table does not
                        // change the picker's result.
                        String cpa = ob.getColumn_cpa();
                        lista2.clear();
                       refresh_1(cpa);
                    }
                }

            }
        });

        table1.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e) {
                // A double click on a detail row does the same as btnSalva: it copies that row's
                // codes and closes the window.
                if (e.isPrimaryButtonDown() && e.getClickCount() == 2) {
                    ColumnTableCPADettaglio f = table1.getSelectionModel().getSelectedItem();
                    if (f == null) {
                        return;
                    }
                     cadd = f.getColumn_cadd();
                     cpa = f.getColumn_cpa();
                     um = f.getColumn_um();
                     nc = f.getColumn_nc();
                     taric = f.getColumn_taric();
                     aams = f.getColumn_aams();
                    // Both tables are in one scene, so table here reaches the same stage as
                    // table1.
                    Stage stage = (Stage) table.getScene().getWindow();
                    stage.close();
                }

            }
        });

    }

    public String getAams() {
        return aams;
    }

    public String getCadd() {
        return cadd;
    }

    public String getTaric() {
        return taric;
    }

    public String getNc() {
        return nc;
    }

    public AnchorPane getParent() {
        return parent;
    }

    public String getUm() {
        return um;
    }

    public String getA() {
        return a;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getP() {
        return p;
    }

    public String getD() {
        return d;
    }

    public String getCat() {
        return cat;
    }

    public String getCpa() {
        return cpa;
    }

    /**
     * Fetches every CPA row with its unit description and fills lista. Each of the four parallel
     * lists gets exactly one entry for the single select. They are serialized by makeStringJsonDB
     * and sent with the "dbInteraction#@" prefix, and the reply is parsed as a JSON array of
     * records keyed by column alias.
     */
    private void search() {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        // Runs when the task ends. A non-empty labelWord, set by the catch block below, becomes an
        // error toast, and the table is refreshed either way.
        wd.addTaskEndNotification(result -> {
            if (!(wd == null)) {
                if (!(wd.labelWord == null)) {
                    if (!(wd.labelWord.equals(""))) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                java.util.List<String> tipoSQL = new ArrayList<>();
                java.util.List<String> strSQL = new ArrayList<>();
                java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                java.util.List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                lastID.add(false);
                // Both the clear and the later addAll go through runLater, so they reach the FX
                // thread in that order and the new rows are never wiped by a late clear.
                Platform.runLater(lista::clear);
                java.util.List<ColumnTableCPA> righe = new ArrayList<>();
                String str = "SELECT a.cpa,a.descrizione,a.cat,a.a,a.p,a.d,b.descrizione AS um\n"
                        + "FROM belbezo_t_012 AS a \n"
                        + "LEFT JOIN belbezo_t_013 AS b ON a.um=b.codice ";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                // A reply containing "#ERR:" adds no rows and sets no labelWord, so the table
                // stays empty without a toast.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String cpa = rec.getString("cpa");
                        String descrizione = rec.getString("descrizione");
                        String cat = rec.getString("cat");
                        String a = rec.getString("a");
                        String d = rec.getString("d");
                        String p = rec.getString("p");
                        String um = rec.getString("um");
                        // The constructor order (cpa, descrizione, cat, um, a, p, d) differs from
                        // the select's column order; a change to either must keep them aligned.
                        righe.add(new ColumnTableCPA(cpa,descrizione,cat,um,a,p,d));
                    }
                    // Rows are gathered in a local list and added in one call, so the table sees a
                    // single change rather than one per record.
                    Platform.runLater(() -> lista.addAll(righe));
                }
            } catch (Exception ex) {
                // The message is shown by the end notification only when it is non-null and
                // non-empty.
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

    /**
     * Loads the detail rows of one CPA from two tables joined by UNION. The second half renames
     * descrizione and note to denominazione and dettaglio_denominazione, so both halves give the
     * same keys to the parsing loop. UNION also drops rows that are identical in every selected
     * column.
     */
    private void refresh_1(String cpa) {
        wd = new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (!(wd == null)) {
                if (!(wd.labelWord == null)) {
                    if (!(wd.labelWord.equals(""))) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                }
            }
            table.refresh();
        });
        wd.exec("123", inputParam -> {
            try {
                java.util.List<String> tipoSQL = new ArrayList<>();
                java.util.List<String> strSQL = new ArrayList<>();
                java.util.List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                java.util.List<Boolean> lastID = new ArrayList<>();
                String data_select = "";
                lastID.add(false);
                lista2.clear();
                // quotes doubled so the code stays a literal inside the query
                String cpaSql = cpa == null ? null : cpa.replace("'", "''");
                // IFNULL turns a missing cadd description from the LEFT JOIN into an empty string,
                // so each record carries a cadd_descr value.
                String str = "SELECT c.cpa,c.codice_prodotto,c.prodotto,c.nc,c.taric,c.cadd,IFNULL(d.descrizione,'') AS cadd_descr,\n"
                        + "c.denominazione,c.dettaglio_denominazione,c.um \n"
                        + "FROM belbezo_t_a20 AS c \n"
                        + "LEFT JOIN belbezo_t_a20cadd AS d ON c.cadd=d.cadd WHERE c.cpa='" + cpaSql + "' UNION "
                        + "SELECT c.cpa,c.codice_prodotto,c.prodotto,c.nc,c.taric,c.cadd,IFNULL(d.descrizione,'') AS cadd_descr,\n"
                        + "c.descrizione AS denominazione,c.note AS dettaglio_denominazione,c.um \n"
                        + "FROM belbezo_t_a13 AS c \n"
                        + "LEFT JOIN belbezo_t_a13cadd AS d ON c.cadd=d.cadd WHERE c.cpa='" + cpaSql + "'";
                strSQL.add(str);
                tipoSQL.add("select");
                lenghtBidimensionalArray.add(0);
                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        String um = rec.getString("um");
                        String codice_prodotto = rec.getString("codice_prodotto");
                        String prodotto = rec.getString("prodotto");
                        String nc = rec.getString("nc");
                        String taric = rec.getString("taric");
                        String cadd = rec.getString("cadd");
                        // Read with get().toString() instead of getString, so whatever value type
                        // the server sends for this key becomes text.
                        String cadd_descr = rec.get("cadd_descr").toString();
                        String denominazione = rec.getString("denominazione");
                        // aams is read from the codice_prodotto key, so the row's aams equals its
                        // product code.
                        String aams = rec.getString("codice_prodotto");
                        String dettaglio_denominazione = rec.getString("dettaglio_denominazione");
                        // cpa is the method argument, not a value read from the record.
                        lista2.add(new ColumnTableCPADettaglio(cpa,cadd,taric, nc, cadd_descr,codice_prodotto,prodotto,um,denominazione,dettaglio_denominazione,aams));
                    }
                }
            } catch (Exception ex) {
                wd.labelWord = ex.getMessage();
            }
            return 1;
        });
    }

}
