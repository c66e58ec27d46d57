/*
 * Manages the rows of the gen_t_icqrf_mxmag table on an admin screen, where rows can be listed,
 * added and deleted through a remote server. Each database operation builds parallel lists of SQL
 * text, statement kinds, parameter counts and lastID flags, along with a parameter array.
 * makeStringJsonDB turns these into JSON, and sk1Comm.ServerEsecuteRequest sends that JSON,
 * prefixed with "dbInteraction#@", to GLOBAL_IP and GLOBAL_PORT. Any reply that contains "#ERR:"
 * counts as a failure and is shown in an alert. initialize binds the columns and loads the table,
 * saving checks for a duplicate before inserting, and each row's delete button asks for
 * confirmation before it calls eliminaRecord. After a successful insert or delete, the form is
 * cleared and the list is reloaded from the server.
 */
package admin;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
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
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableICQRF;
import vin.Class.EditingCellBoolean;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchClientiController;

public class Admin_icqrfController implements Initializable{
    
    
    /**
     * Container that every alertWindow call in this class receives, and that holds the delete
     * confirmation dialog.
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
    private JFXTextField editText_icqrf;
    @FXML
    private TableView<ColumnTableICQRF> table;
    @FXML
    private TableColumn<ColumnTableICQRF, String> column_descrizione;
    @FXML
    private TableColumn<ColumnTableICQRF, String> column_azienda;
    @FXML
    private TableColumn<ColumnTableICQRF, String> column_sottoaz;
    @FXML
    private TableColumn<ColumnTableICQRF, String> column_magazzino;
    @FXML
    private TableColumn<ColumnTableICQRF, String> column_icqrf;
    @FXML
    private TableColumn<ColumnTableICQRF, String> column_committente;
    @FXML
    private TableColumn<ColumnTableICQRF, Boolean> column_elimina;
    @FXML
    private TableColumn<ColumnTableICQRF, Integer> column_id;
    
    /**
     * Backing list of the table, set as its items in initialize, so clearing and refilling it in
     * refreshList changes what the table shows.
     */
    ObservableList<ColumnTableICQRF> lista = FXCollections.observableArrayList();
    
    /**
     * Edit state, cleared to false and 0 by resetta; no other code in this class sets these two
     * fields.
     */
    public boolean flag_modifica=false;
    public int id_row=0;
    @FXML
    private JFXTextField editText_committente;
    
    
    

    /**
     * Clears the form through resetta without touching the table.
     */
    @FXML
    void btnResettaAction(ActionEvent event) {
        resetta();
    }
    
    
    /**
     * Asks the server for rows whose azienda, icqrf, sotto_az and mx_nmag all match, and returns
     * true if at least one comes back. On an error reply it shows an alert and returns false, so
     * the caller goes on to the insert.
     */
    private boolean checkifexist(String azienda,String sotto_az,String icqrf,String nmag) throws JSONException {
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        String data_select="";
        String strJson = "";
        lastID.add(false);
        // The arrays are indexed [statement][parameter]: one statement with four parameters, all
        // sent as strings.
        String[][] tipo_ins = new String[1][4];
        String[][] valore = new String[1][4];
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";
        // Values must follow the order of the ? placeholders in the SQL (azienda, icqrf, sotto_az,
        // mx_nmag), not the order of the method's arguments.
        valore[0][0] = azienda;
        valore[0][1] = icqrf;
        valore[0][2] = sotto_az;
        valore[0][3] = nmag;
        strSQL.add("SELECT id FROM gen_t_icqrf_mxmag WHERE azienda=? AND icqrf=? AND sotto_az=? AND mx_nmag=? ");
        tipoSQL.add("select");
        // Number of parameters bound for statement 0, matching the four placeholders.
        lenghtBidimensionalArray.add(4);
        // "ON" is passed together with parameter arrays here, while refreshList passes "OFF" and
        // null arrays for its query, which has no placeholders.
        strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Any matching row counts as a duplicate, whatever its id.
            if(arrayJson.length()>0){
                return true;
            }
        }else{
            FXMLDocumentController.util.alertWindow(stack,data_select, "ERRORE", "ERRORE");
        }     
        return false;
    }

    /**
     * Reads the trimmed form fields and, if a committente code is given, copies that committente's
     * details from FXMLDocumentController.ricerca. It then checks the required fields, rejects
     * duplicates and inserts one row of 16 values.
     */
    @FXML
    void btnSalvaAction(ActionEvent event) throws JSONException {
        
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        String str = "";
        String data_select="";
        

        String descrizione=editText_descrizione.getText().trim();
        String icqrf = editText_icqrf.getText().trim();
        String cod_comm = "";
        String azienda =editText_azienda.getText().trim();
        String sotto_az = editText_sottoaz.getText().trim();
        String magazzino = editText_magazzino.getText().trim();
        
        cod_comm=editText_committente.getText().trim();
        
        
        String comm_rag_soc="";
        String comm_cognome="";
        String comm_nome="";
        String comm_indirizzo = "";
        String comm_cap = "";
        String comm_istat="";
        String comm_iso = "";
        String comm_codfisc="";
        String comm_piva="";
        String comm_soggpersgiu="";
        String comm_note="";
        String comm_tipo="";
        
        // The lookup runs only for a non-empty code, and it runs before the required-field check
        // below. With no code, every commit_ value is inserted as an empty string.
        if(!cod_comm.equals("")){
            Map<String, String> map=FXMLDocumentController.ricerca.getCommittenteCampi(cod_comm, azienda, sotto_az);
            
            // An empty map leaves every committente field as an empty string. A non-empty map
            // replaces each field with the value under its key.
            if(map.size()>0){
                comm_rag_soc = map.get("rag_soc");
                comm_cognome = map.get("cognome");
                comm_nome = map.get("nome");
                comm_indirizzo = map.get("indirizzo");
                comm_cap=map.get("cap");
                comm_istat = map.get("cod_istat_prov_comune");
                comm_iso=map.get("paese_iso");
                comm_codfisc = map.get("cod_fisc");
                comm_piva=map.get("p_iva");
                // pers_fisica "S" (natural person) is stored as legal person "N", any other value as "S".
                comm_soggpersgiu="S".equals(map.get("pers_fisica"))?"N":"S";
                
            }
        }
        
        
        
        // azienda, sotto_az and icqrf are required, and if one is missing the method returns
        // without any message. descrizione, committente and magazzino may be empty.
        if(azienda.equals("") || sotto_az.equals("") || icqrf.equals("")){
            return;
        }
        
        // The warehouse is part of the key, so the same azienda, sotto_az and icqrf can be saved
        // again with a different magazzino.
        if(checkifexist(azienda, sotto_az, icqrf, magazzino)){
            FXMLDocumentController.util.alertWindow(stack,"Configurazione già presente in tabella.", "ERRORE", "ERRORE");
            return;
        }

        // One statement with sixteen parameters, one for each column in the INSERT below.
        String[][] tipo_ins = new String[1][16];
        String[][] valore = new String[1][16];
        
        lenghtBidimensionalArray.add(16);
        lastID.add(false);
        
        tipo_ins[0][0] = "string";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        tipo_ins[0][3] = "string";
        tipo_ins[0][4] = "string";
        tipo_ins[0][5] = "string";
        tipo_ins[0][6] = "string";
        tipo_ins[0][7] = "string";
        tipo_ins[0][8] = "string";
        tipo_ins[0][9] = "string";
        tipo_ins[0][10] = "string";
        tipo_ins[0][11] = "string";
        tipo_ins[0][12] = "string";
        tipo_ins[0][13] = "string";
        tipo_ins[0][14] = "string";
        // mx_nmag is the only parameter typed "int"; the other fifteen are strings. The raw text
        // of the magazzino field is sent as its value.
        tipo_ins[0][15] = "int";
        
        // Index order must match the column list of the INSERT: azienda goes to column 1, sotto_az
        // to column 2, and so on up to mx_nmag at index 15.
        valore[0][0] = azienda;
        valore[0][1] = sotto_az;
        valore[0][2] = descrizione;
        valore[0][3] = icqrf;
        valore[0][4] = cod_comm;
        valore[0][5] = comm_cognome;
        valore[0][6] = comm_nome;
        valore[0][7] = comm_rag_soc;
        valore[0][8] = comm_indirizzo;
        valore[0][9] = comm_cap;
        valore[0][10]= comm_istat;
        valore[0][11]= comm_iso;
        valore[0][12]= comm_codfisc;
        valore[0][13]= comm_piva;
        valore[0][14] = comm_soggpersgiu;
        valore[0][15] = magazzino;
        
        tipoSQL.add("insert");
        strSQL.add("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,descrizione,icqrf,cod_committente,commit_cognome,commit_nome,commit_rag_soc,commit_indir,commit_cap,commit_istat,commit_iso,commit_codfisc,commit_piva,commit_sogg_pers_giu,mx_nmag) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");  
        
        str=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
        // On success the form is cleared before the reload, so the new row appears in the table
        // while the fields start empty for the next entry.
        if(!data_select.contains("#ERR:")){
            resetta();
            refreshList();
            FXMLDocumentController.toast.startToast("Operazione correttamente eseguita.", "SUCCESSO", "SUCCESSO");
        }else{
            FXMLDocumentController.util.alertWindow(stack,data_select, "ERRORE", "ERRORE");
        }
        
    }

    /**
     * Empties the six input fields and returns the edit state to its defaults. The table is left
     * as it is.
     */
    public void resetta(){
        editText_descrizione.setText("");
        editText_icqrf.setText("");
        editText_azienda.setText("");
        editText_committente.setText("");
        editText_magazzino.setText("");
        editText_sottoaz.setText("");
        flag_modifica=false;
        id_row=0;
    }
    
    /**
     * Loads the round image, binds each column to a property of ColumnTableICQRF, installs the
     * delete-button cells and loads the rows. Any exception, including one from refreshList, is
     * shown in an alert instead of being propagated.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try{
            Image im = new Image("/vin/images/factory.png");
            rounde_image.setFill(new ImagePattern(im));
            
           // PropertyValueFactory looks up the property by name, for example "column_id" through
           // getColumn_id, so these strings must match the accessors of ColumnTableICQRF.
           column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableICQRF, Integer>("column_id")); 
            column_azienda.setCellValueFactory(new PropertyValueFactory<ColumnTableICQRF, String>("column_azienda"));
            column_sottoaz.setCellValueFactory(new PropertyValueFactory<ColumnTableICQRF, String>("column_sottoaz"));
            column_magazzino.setCellValueFactory(new PropertyValueFactory<ColumnTableICQRF, String>("column_magazzino"));
            column_icqrf.setCellValueFactory(new PropertyValueFactory<ColumnTableICQRF, String>("column_icqrf"));
            // The committente column reads the property "column_codcommittente", whose name
            // differs from the column's own name.
            column_committente.setCellValueFactory(new PropertyValueFactory<ColumnTableICQRF, String>("column_codcommittente"));
            column_descrizione.setCellValueFactory(new PropertyValueFactory<ColumnTableICQRF, String>("column_descrizione"));
            Callback<TableColumn<ColumnTableICQRF, Boolean>, TableCell<ColumnTableICQRF, Boolean>> cellFactory = new Callback<TableColumn<ColumnTableICQRF, Boolean>, TableCell<ColumnTableICQRF, Boolean>>() {
                @Override
                public TableCell call(final TableColumn<ColumnTableICQRF, Boolean> param) {
                    final TableCell<ColumnTableICQRF, Boolean> cell = new EditingCellBoolean();

                    return cell;
                }
            };
            // Each cell in the delete column gets its own ButtonCellRow titled "ELIMINA", so each
            // button reads the row that currently owns its cell.
            Callback<TableColumn<ColumnTableICQRF, Boolean>, TableCell<ColumnTableICQRF, Boolean>> buttoncellelimina = new Callback<TableColumn<ColumnTableICQRF, Boolean>, TableCell<ColumnTableICQRF, Boolean>>() {
                @Override
                public TableCell call(final TableColumn<ColumnTableICQRF, Boolean> param) {

                    final TableCell<ColumnTableICQRF, Boolean> cell = new ButtonCellRow("ELIMINA");

                    return cell;
                }
            };

            
            column_elimina.setCellFactory(buttoncellelimina);
            
            // The list is attached before the first load, so refreshList fills a list the table
            // already displays.
            table.setItems(lista);
            
            refreshList();
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(stack,ex.toString(), "ERRORE", "errore");
        }
    }
    
    /**
     * Opens SearchCliente.fxml as an application-modal window filtered by the current azienda and
     * sotto_az with type "F". It then copies the chosen code into the committente field.
     */
    @FXML
    void btnShowFornitore(ActionEvent event) throws JSONException, IOException {
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchCliente.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("FORNITORI");
        Scene scene =new Scene(loader.load());
        stage.setScene(scene);
     
        SearchClientiController controller =
            loader.<SearchClientiController>getController();
        
        // The filter is set before showAndWait so the search window opens with it already applied.
        controller.setFillIndirizzo(true, editText_azienda.getText().trim(), editText_sottoaz.getText().trim(), "F");
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // Blocks until the search window closes, so the code below reads the controller's final
        // selection.
        stage.showAndWait();
        
        String codice="";
        String descrizione="";
        codice = controller.getCodice();
        descrizione = controller.getDescrizione();

        // Only a non-empty code replaces the field, so closing the window without a choice keeps
        // whatever committente was already entered.
        if(!codice.equals("")){
            editText_committente.setText(codice);
        }
    
    }
    
    /**
     * Fetches every row of gen_t_icqrf_mxmag with no filter and rebuilds lista from the JSON array
     * that comes back.
     */
    private void refreshList() throws JSONException{
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID=new ArrayList<Boolean>();
        String data_select="";
        String strJson = "";
        lastID.add(false);

        strSQL.add("SELECT a.id,a.azienda,a.sotto_az,a.icqrf,a.mx_nmag AS magazzino,a.descrizione,a.cod_committente FROM gen_t_icqrf_mxmag AS a ");  
        tipoSQL.add("select");
        // Zero parameters, because the query has no placeholders.
        lenghtBidimensionalArray.add(0);
        strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){
            // The list is cleared only after a reply without "#ERR:", so on a server error the old
            // rows stay visible.
            lista.clear();
            JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < jsonArray.length(); ++i) {
                try{
                    JSONObject rec = jsonArray.getJSONObject(i);
                    
                    String descrizione = rec.getString("descrizione");
                    String sotto_az = rec.getString("sotto_az");
                    String icqrf = rec.getString("icqrf");
                    String cod_committente=rec.getString("cod_committente");
                    // mx_nmag arrives as an int and is stored as text, so 3 becomes "3" in the
                    // magazzino column.
                    int magazzino=rec.getInt("magazzino");
                    String azienda=rec.getString("azienda");
                    
                    int id = rec.getInt("id");
                    lista.add(new ColumnTableICQRF(id,descrizione,azienda,sotto_az,String.valueOf(magazzino),icqrf,cod_committente));
                }catch(JSONException ex){
                   FXMLDocumentController.util.alertWindow(stack,ex.toString(), "ERRORE", "ERRORE"); 
                   return;
                }
            }
            // Forces the visible cells to redraw from the refilled list.
            table.refresh();
        }else{
            FXMLDocumentController.util.alertWindow(stack,data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Table cell that shows a styled button. When the title is "elimina", pressing it asks for
     * confirmation and then deletes the row that owns the button.
     */
    public class ButtonCellRow extends TableCell<ColumnTableICQRF, Boolean> {

        /**
         * Button whose text, tooltip, colour and action all come from the title given to the
         * constructor.
         */
        final JFXButton addButton;
        /**
         * Wraps the button with 3 pixels of padding and is the graphic shown in non-empty cells.
         */
        final StackPane paddedButton = new StackPane();
        final DoubleProperty buttonY = new SimpleDoubleProperty();

        /**
         * Matches the title without regard to case, so "ELIMINA" gets red styling and the tooltip
         * "elimina record". "modifica" gets blue styling, and any other title keeps the default
         * style.
         */
        public ButtonCellRow(final String titolo) {

            addButton = new JFXButton(titolo);
            addButton.setTooltip(new Tooltip(titolo.toLowerCase() + " record"));

            if (titolo.toLowerCase().equals("elimina")) {
                addButton.setStyle("-fx-background-color: #DD4B39;-fx-text-fill:#FFFFFF;-fx-font-weight: bold;");
            } else if (titolo.toLowerCase().equals("modifica")) {
                addButton.setStyle("-fx-background-color: #00BFFF; -fx-text-fill:#FFFFFF;-fx-font-weight: bold;");
            }

            paddedButton.setPadding(new Insets(3));
            paddedButton.getChildren().add(addButton);

            addButton.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent mouseEvent) {
                    // remember the screen y of the press
                    buttonY.set(mouseEvent.getScreenY());
                }
            });

            // The row is read when the button is clicked, not when the cell is built, because
            // TableView reuses cells for different rows as it scrolls.
            addButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    try {
                        // The action works on the row that owns this button. With no item,
                        // nothing happens.
                        ColumnTableICQRF ry = ButtonCellRow.this.getTableRow().getItem();
                        if (ry == null) {
                            return;
                        }
                        

                        int id = ry.getColumn_id();
                        
                        // Rows with an id of zero or below are ignored, so nothing is sent for
                        // them.
                        if(id<=0){
                            return;
                        }
                        List<String> tipoSQL = new ArrayList<String>();
                        List<String> strSQL = new ArrayList<String>();
                        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
                        List<Boolean> lastID = new ArrayList<Boolean>();

                        String str = "";
                        String data_select = "";
                        String strJson = "";
                        String[][] tipo_ins = null;
                        String[][] valore = null;
                        tipo_ins = new String[2][1];
                        valore = new String[2][1];
                        // Only a title equal to "elimina" opens a confirmation. For any other
                        // title the click does nothing after the row and id checks.
                        if (titolo.toLowerCase().equals("elimina")) {

                            JFXDialogLayout dialogLayout = new JFXDialogLayout();

                            dialogLayout.setHeading(new Text("Elimina"));
                            dialogLayout.setBody(new Text("Sicuro di eliminare il record selezionato ?"));

                            // The dialog covers the stack pane, so the whole screen is behind it
                            // until SI or NO is pressed.
                            final JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
                            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");

                            JFXButton btn = new JFXButton("SI");

                            // If eliminaRecord throws, the close below is skipped, so the dialog
                            // stays open and the exception is logged.
                            btn.setOnAction(new EventHandler<ActionEvent>() {
                                @Override
                                public void handle(ActionEvent event) {
                                    try {
                                        // The id read when the button was pressed is the one
                                        // deleted.
                                        int ide = id;
                                        eliminaRecord(ide);
                                        dialog.close();
                                    } catch (Exception ex) {
                                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            });
                            JFXButton btn2 = new JFXButton("NO");
                            // Closes the dialog without sending anything to the server.
                            btn2.setOnAction(new EventHandler<ActionEvent>() {
                                @Override
                                public void handle(ActionEvent event) {
                                    dialog.close();
                                }
                            });

                            btn.setPadding(new Insets(5));
                            btn2.setPadding(new Insets(5));
                            btn.setStyle("-fx-background-color: #DD4B39;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
                            btn2.setStyle("-fx-background-color: #00BFFF;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");

                            HBox lolo = new HBox();
                            lolo.getChildren().add(btn);
                            lolo.getChildren().add(btn2);
                            lolo.setSpacing(5);
                            // SI and NO are placed side by side, 5 pixels apart, in the dialog's
                            // action area.
                            dialogLayout.setActions(lolo);

                            dialog.setDialogContainer(stack);
                            dialog.show();                   
                        }

                    } catch (Exception ex) {
                        Logger.getLogger(ButtonCellRow.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
        }

        // Display button if the row is not empty
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            // The TableCell base update must run first so the cell's empty and item state is
            // current before the graphic is chosen.
            super.updateItem(t, empty);
            if (!empty) {
                // GRAPHIC_ONLY shows the button alone, with no text beside it.
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                setGraphic(paddedButton);
            } else {
                // Removing the graphic keeps a reused cell from showing a button on an empty
                // filler row.
                setGraphic(null);
            }
        }
    }
    
    /**
     * Sends one DELETE for the given id, then clears the form and reloads the table on success. On
     * failure it shows an error alert.
     */
    private void eliminaRecord(int id) throws JSONException{
        List<String> tipoSQL = new ArrayList<String>();
        List<String> strSQL = new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String str = "";
        String data_select = "";
        String strJson = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        tipo_ins = new String[1][1];
        valore = new String[1][1];

        lastID.add(false);
        // The id is written straight into the SQL text, for example 42 gives "DELETE FROM
        // gen_t_icqrf_mxmag WHERE id=42", so zero parameters are declared.
        strSQL.add("DELETE FROM gen_t_icqrf_mxmag WHERE id=" + id);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);

        // One-by-one placeholder arrays with empty strings are passed because this call uses "ON"
        // with arrays, even though the statement has no parameters.
        tipo_ins[0][0] = "";
        valore[0][0] = "";
        lastID.add(false);

        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            resetta();
            refreshList();
            FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
        }else{
            // Errors here go through the alertWindow overload that takes an Alert.AlertType
            // instead of the stack pane used elsewhere in this class.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
                        
    }
    
}
