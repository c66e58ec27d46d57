/*
 * Runs an admin profile screen that links users to aziende, links each of those user–azienda rows
 * to ICQRF and BELBEZO catalog entries, and changes the password of one fixed account. Each
 * database step builds SQL text, wraps it with FXMLDocumentController.util.makeStringJsonDB,
 * prefixes it with "dbInteraction#@" and sends it through sk1Comm to GLOBAL_IP and GLOBAL_PORT.
 * Any reply that contains "#ERR:" counts as a failure. Selection flows down three levels: picking
 * a user loads its aziende, and picking an azienda loads its ICQRF and BELBEZO links. The four
 * observable lists are shared state: refresh methods clear and refill them, and the bound list
 * views show whatever they hold.
 */
package admin;

import belbezo.classi.ColumnTableUtentiProfilo;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXListView;
import com.jfoenix.controls.JFXPasswordField;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTableIDescrizione;
import vin.controller.FXMLDocumentController;

/**
 * JavaFX controller wired by FXML. The add and delete handlers depend on the list bindings and
 * selection listeners that initialize installs, and on the ids that the refresh methods put into
 * each list item.
 */
public class Admin_profiloController implements Initializable {

    /**
     * Host pane for every JFXDialog opened here, and the owner passed to alertWindow for messages
     * about inserts, refreshes and existence checks.
     */
    @FXML
    private StackPane stack;

    /**
     * Filled in initialize with an ImagePattern, so the image appears clipped to the circle.
     */
    @FXML
    private Circle rounde_image;

    /**
     * Users from gen_utenti. Each item is built with the row id, which handlers read back through
     * getColumn_idvasca as the id_utente key.
     */
    @FXML
    private JFXListView<ColumnTableUtentiProfilo> listview_utenti;

    /**
     * User–azienda links. Each item holds a gen_utenti_conf id and the azienda name. That id is
     * the id_genutenticonf parent key for both lower lists.
     */
    @FXML
    private JFXListView<ColumnTableIDescrizione> listview_aziende;

    /**
     * ICQRF links of the selected azienda. Each item holds a gen_icqrf_conf row id, which
     * eliminaICQRF deletes by.
     */
    @FXML
    private JFXListView<ColumnTableIDescrizione> listview_icqrf;

    /**
     * BELBEZO links of the selected azienda. Each item holds a gen_belbezo_conf row id, which
     * eliminaBelbezo deletes by.
     */
    @FXML
    private JFXListView<ColumnTableIDescrizione> listview_belbezo;

    /**
     * Read together with editText_repassword by btnSalvaAction. Both are trimmed and must match
     * before anything is sent.
     */
    @FXML
    private JFXPasswordField editText_password;

    @FXML
    private JFXPasswordField editText_repassword;
    
    /**
     * Backing lists bound to the four list views in initialize. Because the binding is live,
     * clear() or add() here updates the screen directly. The duplicate checks in the add dialogs
     * also scan these lists.
     */
    ObservableList<ColumnTableUtentiProfilo> lista_utenti = FXCollections.observableArrayList();
    ObservableList<ColumnTableIDescrizione> lista_aziende = FXCollections.observableArrayList();
    ObservableList<ColumnTableIDescrizione> lista_icqrf = FXCollections.observableArrayList();
    ObservableList<ColumnTableIDescrizione> lista_belbezo = FXCollections.observableArrayList();

    /**
     * Builds the choice list for the azienda dialog: distinct azienda names from both catalog
     * tables, upper-cased. It never throws. Failures show an alert, and the method returns
     * whatever was collected, possibly an empty list.
     */
    private ObservableList<String> getListAziende() {
        ObservableList<String> lista = FXCollections.observableArrayList();
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            // UNION merges the names from the ICQRF and BELBEZO catalog tables and drops duplicate
            // names, so an azienda present in both appears once.
            strSQL.add("SELECT azienda FROM gen_t_icqrf_mxmag UNION SELECT azienda FROM gen_t_belbezo_mxmag GROUP BY azienda ");
            tipoSQL.add("select");
            // Read-only statements are sent with "OFF" and null type/value arrays. The one-entry
            // tipoSQL, strSQL and lastID lists describe the single statement.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // An error reply is shown as-is in an alert, and the empty list is returned.
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {

                        JSONObject rec = arrayJson.getJSONObject(i);
                        String val = rec.getString("azienda");
                        // Upper-casing here is what btnAddAziendaAction relies on when it compares
                        // names case-insensitively against lista_aziende.
                        lista.add(val.toUpperCase());
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        return lista;
    }

    /**
     * Loads the ICQRF catalog rows of one azienda for the add dialog. Each becomes an item holding
     * the catalog id and a composed label. Errors are alerted, and a possibly empty list is
     * returned.
     */
    private ObservableList<ColumnTableIDescrizione> getListICQRF(String azienda) {
        ObservableList<ColumnTableIDescrizione> lista = FXCollections.observableArrayList();
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            // Single quotes are doubled before the name is placed in the literal. For example,
            // D'ORO becomes 'D''ORO'.
            strSQL.add("SELECT id,mx_nmag AS magazzino,icqrf,descrizione,cod_committente FROM gen_t_icqrf_mxmag WHERE azienda='" + azienda.replace("'", "''") + "'");
            tipoSQL.add("select");
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {

                        JSONObject rec = arrayJson.getJSONObject(i);
                        String icqrf = rec.getString("icqrf");
                        String descrizione = rec.getString("descrizione");
                        String cod_committente = rec.getString("cod_committente");
                        int id = rec.getInt("id");
                        int magazzino = rec.getInt("magazzino");
                        // Label format, e.g. descrizione "X", icqrf "A1", magazzino 5,
                        // cod_committente "C9" gives "X - A1(5) C9". refreshListICQRF builds the
                        // same format, which the duplicate test in the dialog depends on.
                        lista.add(new ColumnTableIDescrizione(id, descrizione + " - " + icqrf + "(" + magazzino + ") " + cod_committente));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        return lista;

    }

    /**
     * Loads the BELBEZO catalog rows (cod_accisa per magazzino) of one azienda for the add dialog.
     * It works the same way as getListICQRF, but there is no committente code.
     */
    private ObservableList<ColumnTableIDescrizione> getListBelbezo(String azienda) {
        ObservableList<ColumnTableIDescrizione> lista = FXCollections.observableArrayList();
        try {
            List<String> strSQL = new ArrayList<>();
            List<String> tipoSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            lastID.add(false);
            // The azienda name is quoted with doubled single quotes, as in getListICQRF.
            strSQL.add("SELECT id,mx_nmag AS magazzino,cod_accisa,descrizione FROM gen_t_belbezo_mxmag WHERE azienda='" + azienda.replace("'", "''") + "' ");
            tipoSQL.add("select");
            String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    try {

                        JSONObject rec = arrayJson.getJSONObject(i);
                        String icqrf = rec.getString("cod_accisa");
                        String descrizione = rec.getString("descrizione");
                        int id = rec.getInt("id");
                        int magazzino = rec.getInt("magazzino");
                        // Label ends with ") ", e.g. "X - A1(5) ". The trailing space is removed
                        // by trim() in the duplicate test and matches the format of
                        // refreshListBelbezo.
                        lista.add(new ColumnTableIDescrizione(id, descrizione + " - " + icqrf + "(" + magazzino + ") "));
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }
            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        return lista;

    }

    /**
     * Opens a dialog listing the BELBEZO catalog rows for the selected azienda. The dialog can
     * link one row (SELEZIONA) or every row not yet linked (SELEZIONA TUTTO) to that azienda's
     * gen_utenti_conf id. It does nothing when no azienda is selected.
     */
    @FXML
    void btnAddBelbezoAction(ActionEvent event) {
        ColumnTableIDescrizione li = listview_aziende.getSelectionModel().getSelectedItem();
        if (li != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            JFXListView<ColumnTableIDescrizione> lista = new JFXListView<>();
            ObservableList<ColumnTableIDescrizione> listas = FXCollections.observableArrayList();
            // The catalog query is filtered by the selected item's description, which for
            // lista_aziende items is the azienda name.
            listas = getListBelbezo(li.getColumn_descrizione());
            lista.setItems(listas);
            dialogLayout.setHeading(new Text("BELBEZO"));
            dialogLayout.setBody(lista);
            // Cells show only the description text of each item.
            lista.setCellFactory(new Callback<ListView<ColumnTableIDescrizione>, ListCell<ColumnTableIDescrizione>>() {
                @Override
                public ListCell<ColumnTableIDescrizione> call(ListView<ColumnTableIDescrizione> p) {
                    ListCell<ColumnTableIDescrizione> cell = new ListCell<ColumnTableIDescrizione>() {
                        @Override
                        protected void updateItem(ColumnTableIDescrizione t, boolean bln) {
                            super.updateItem(t, bln);
                            if (t != null) {
                                setText(t.getColumn_descrizione());
                            }
                        }

                    };
                    return cell;
                }
            });
            // The dialog is attached to the stack pane, and the button handlers below close it
            // once their work succeeds.
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            JFXButton btn = new JFXButton("SELEZIONA");
            btn.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    ColumnTableIDescrizione aza = lista.getSelectionModel().getSelectedItem();
                    if (aza != null && !aza.equals("")) {
                        try {
                            // Duplicate test by label, not by id: trimmed labels are compared with
                            // the already linked rows in lista_belbezo. With "X - A1(5) " on both
                            // sides, the toast is shown and nothing is inserted.
                            for (int i = 0; i < lista_belbezo.size(); i++) {
                                if (lista_belbezo.get(i).getColumn_descrizione().trim().equals(aza.getColumn_descrizione().trim())) {
                                    FXMLDocumentController.toast.startToast("CODICE ACCISA già presente in lista", "ERRORE", "ERRORE");
                                    return;
                                }
                            }
                            // Insert first, then reload lista_belbezo from the server so the view
                            // shows the new link row and its id, then close. If the insert reply
                            // is an error, the alert is shown and the list is still refreshed.
                            insertRecordBelbezo(li.getColumn_idvasca(), aza.getColumn_idvasca());
                            refreshListBelbezo(li.getColumn_idvasca());
                            dialog.close();
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            btn.setPadding(new Insets(5));
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setPadding(new Insets(5));
            btn2.setStyle("-fx-background-color: #DD4B39;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            JFXButton btn3 = new JFXButton("SELEZIONA TUTTO");
            btn3.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn3.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        // Unlike SELEZIONA, this path asks the server per row through
                        // getIfExistAccisa instead of comparing labels. Each missing pair is
                        // inserted, and each insert shows its own toast.
                        for (int j = 0; j < lista.getItems().size(); j++) {
                            if (!getIfExistAccisa(li.getColumn_idvasca(), lista.getItems().get(j).getColumn_idvasca())) {
                                insertRecordBelbezo(li.getColumn_idvasca(), lista.getItems().get(j).getColumn_idvasca());
                            }
                        }
                        // A single refresh after the loop reloads all new links at once.
                        refreshListBelbezo(li.getColumn_idvasca());
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            btn3.setPadding(new Insets(5));
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.getChildren().add(btn3);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        }

    }

    /**
     * Asks for confirmation, then deletes the selected BELBEZO link row and reloads the links of
     * the selected azienda.
     */
    @FXML
    void btnDeleteBelbezoAction(ActionEvent event) {
        ColumnTableUtentiProfilo li = listview_utenti.getSelectionModel().getSelectedItem();
        ColumnTableIDescrizione li2 = listview_aziende.getSelectionModel().getSelectedItem();
        ColumnTableIDescrizione li3 = listview_belbezo.getSelectionModel().getSelectedItem();
        // All three levels must be selected, although only the azienda and BELBEZO items are used
        // on confirm.
        if (li != null && li2 != null && li3 != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Elimina"));
            dialogLayout.setBody(new Text("Sicuro di eliminare il record selezionato ?"));
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("SI");
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {

                        // li3 and li2 are the items captured when the dialog opened, so the delete
                        // targets that row even if the selection changes meanwhile.
                        eliminaBelbezo(li3.getColumn_idvasca());
                        refreshListBelbezo(li2.getColumn_idvasca());
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            JFXButton btn2 = new JFXButton("NO");
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #DD4B39;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }

    /**
     * Opens a dialog of catalog azienda names and links the chosen one to the selected user
     * through a new gen_utenti_conf row. It does nothing without a selected user.
     */
    @FXML
    void btnAddAziendaAction(ActionEvent event) {
        ColumnTableUtentiProfilo li = listview_utenti.getSelectionModel().getSelectedItem();
        if (li != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            JFXListView<String> lista = new JFXListView<>();
            ObservableList<String> listas = FXCollections.observableArrayList();
            listas = getListAziende();
            lista.setItems(listas);
            dialogLayout.setHeading(new Text("AZIENDE"));
            dialogLayout.setBody(lista);
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            JFXButton btn = new JFXButton("SELEZIONA");
            btn.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    String aza = lista.getSelectionModel().getSelectedItem();
                    if (aza != null && !aza.equals("")) {
                        try {
                            for (int i = 0; i < lista_aziende.size(); i++) {
                                // Case-insensitive comparison against the aziende already linked
                                // to this user. The dialog names are already upper-case, and
                                // stored names are upper-cased here before comparing.
                                if (lista_aziende.get(i).getColumn_descrizione().toUpperCase().equals(aza.toUpperCase())) {
                                    FXMLDocumentController.toast.startToast("Azienda già presente in lista", "ERRORE", "ERRORE");
                                    return;
                                }
                            }
                            // The user id is read again from the live selection, not from li. The
                            // list is then reloaded, so the new row's id reaches lista_aziende.
                            insertRecordAzienda(listview_utenti.getSelectionModel().getSelectedItem().getColumn_idvasca(), aza);
                            refreshListAziende(listview_utenti.getSelectionModel().getSelectedItem().getColumn_idvasca());
                            dialog.close();
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            btn.setPadding(new Insets(5));
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setPadding(new Insets(5));
            btn2.setStyle("-fx-background-color: #DD4B39;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }
    
    /**
     * Inserts one gen_utenti_conf row (id_utente, azienda, sotto_az) with bound parameters and
     * reports the outcome with a toast or an alert. JSONException from building the request
     * propagates to the caller.
     */
    private void insertRecordAzienda(int id_utente, String azienda) throws JSONException {
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        // 3 is the number of typed values used in row 0 of tipo_ins and valore, one per ?
        // placeholder. The other three columns of each array stay null.
        lenghtBidimensionalArray.add(3);
        last_ID.add(false);
        tipo_ins[0][0] = "int";
        tipo_ins[0][1] = "string";
        tipo_ins[0][2] = "string";
        valore[0][0] = String.valueOf(id_utente);
        valore[0][1] = azienda;
        // sotto_az is always written as "1", sent with the "string" type.
        valore[0][2] = "1";
        tipo.add("insert");
        strSQL.add("INSERT INTO gen_utenti_conf (id_utente,azienda,sotto_az)" + "VALUES(?,?,?)");
        last_ID = new ArrayList<>();
        last_ID.add(false);
        // Statements with bound values are sent with "ON" plus the type and value arrays and the
        // per-row lengths.
        String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Utente inserito", "SUCCESSO", "SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

    /**
     * Inserts one gen_icqrf_conf row that ties a gen_utenti_conf id to an ICQRF catalog id,
     * sending two int parameters.
     */
    private void insertRecordICQRF(int id_utenticonf, int id_genicqrfconf) throws JSONException {
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        lenghtBidimensionalArray.add(2);
        last_ID.add(false);
        tipo_ins[0][0] = "int";
        tipo_ins[0][1] = "int";
        valore[0][0] = String.valueOf(id_utenticonf);
        valore[0][1] = String.valueOf(id_genicqrfconf);
        tipo.add("insert");
        strSQL.add("INSERT INTO gen_icqrf_conf (id_genutenticonf,id_genicqrf) VALUES(?,?)");
        last_ID = new ArrayList<>();
        last_ID.add(false);
        String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("ICQRF inserito", "SUCCESSO", "SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

    /**
     * Inserts one gen_belbezo_conf row that ties a gen_utenti_conf id to a BELBEZO catalog id
     * (id_genaccise), sending two int parameters.
     */
    private void insertRecordBelbezo(int id_utenticonf, int id_genaccise) throws JSONException {
        List<String> tipo = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        String[][] tipo_ins = new String[1][6];
        String[][] valore = new String[1][6];
        List<Boolean> last_ID = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        lenghtBidimensionalArray.add(2);
        last_ID.add(false);
        tipo_ins[0][0] = "int";
        tipo_ins[0][1] = "int";
        valore[0][0] = String.valueOf(id_utenticonf);
        valore[0][1] = String.valueOf(id_genaccise);
        tipo.add("insert");
        strSQL.add("INSERT INTO gen_belbezo_conf (id_genutenticonf,id_genaccise) VALUES(?,?)");
        last_ID = new ArrayList<>();
        last_ID.add(false);
        String str = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipo_ins, valore, last_ID, lenghtBidimensionalArray);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("ICQRF inserito", "SUCCESSO", "SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

    /**
     * After confirmation, deletes the selected user–azienda link together with its ICQRF links,
     * then reloads the aziende of the user.
     */
    @FXML
    void btnDeleteAziendaAction(ActionEvent event) {
        ColumnTableUtentiProfilo li = listview_utenti.getSelectionModel().getSelectedItem();
        ColumnTableIDescrizione li2 = listview_aziende.getSelectionModel().getSelectedItem();
        if (li != null && li2 != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Elimina"));
            dialogLayout.setBody(new Text("Sicuro di eliminare il record selezionato ?"));
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("SI");
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        // The ids are read from the live selections when SI is pressed, not from
                        // li and li2.
                        elimina(listview_aziende.getSelectionModel().getSelectedItem().getColumn_idvasca(), listview_utenti.getSelectionModel().getSelectedItem().getColumn_idvasca());
                        // The selection is cleared before the refresh. The azienda listener
                        // ignores a null selection, so lista_icqrf is cleared by hand right after
                        // the reload.
                        listview_aziende.getSelectionModel().clearSelection();
                        refreshListAziende(listview_utenti.getSelectionModel().getSelectedItem().getColumn_idvasca());
                        lista_icqrf.clear();
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            JFXButton btn2 = new JFXButton("NO");
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #DD4B39;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }

    /**
     * Sends two DELETE statements in one request: the gen_utenti_conf row with this id, and the
     * gen_icqrf_conf rows whose id_genutenticonf equals it. The id_utente argument does not enter
     * either statement.
     */
    private void elimina(int id, int id_utente) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        // One row of tipo_ins and valore per statement, each holding an empty string, with a 0
        // length entry per statement because neither DELETE has placeholders.
        tipo_ins = new String[2][1];
        valore = new String[2][1];
        lastID.add(false);
        strSQL.add("DELETE FROM gen_utenti_conf WHERE id=" + id);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);
        tipo_ins[0][0] = "";
        valore[0][0] = "";
        // A second lastID entry keeps lastID the same length as strSQL and tipoSQL.
        lastID.add(false);
        strSQL.add("DELETE FROM gen_icqrf_conf WHERE id_genutenticonf=" + id);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);
        tipo_ins[1][0] = "";
        valore[1][0] = "";
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Deletes one gen_icqrf_conf row by its id, using the same one-statement "ON" request layout
     * as eliminaBelbezo.
     */
    private void eliminaICQRF(int id) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        tipo_ins = new String[1][1];
        valore = new String[1][1];
        lastID.add(false);
        strSQL.add("DELETE FROM gen_icqrf_conf WHERE id=" + id);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);
        tipo_ins[0][0] = "";
        valore[0][0] = "";
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Deletes one gen_belbezo_conf row by its id. Success gives a toast, an error reply gives an
     * alert, and the caller refreshes the list either way.
     */
    private void eliminaBelbezo(int id) throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String strJson = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        tipo_ins = new String[1][1];
        valore = new String[1][1];
        lastID.add(false);
        strSQL.add("DELETE FROM gen_belbezo_conf WHERE id=" + id);
        tipoSQL.add("delete");
        lenghtBidimensionalArray.add(0);
        tipo_ins[0][0] = "";
        valore[0][0] = "";
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    /**
     * Reloads users and empties the lower lists by hand. Clearing selections yields null in the
     * listeners, which then do nothing, so the lists would otherwise keep stale rows.
     */
    @FXML
    void btnRefreshUtentiAction(ActionEvent event) throws JSONException {
        listview_utenti.getSelectionModel().clearSelection();
        refreshListUtenti();
        lista_aziende.clear();
        listview_icqrf.getSelectionModel().clearSelection();
        lista_icqrf.clear();
        listview_belbezo.getSelectionModel().clearSelection();
        lista_belbezo.clear();
    }

    /**
     * Opens a dialog listing the ICQRF catalog rows for the selected azienda and links one row or
     * all missing rows to that azienda's gen_utenti_conf id. It does nothing without a selected
     * azienda.
     */
    @FXML
    void btnAddICQRFAction(ActionEvent event) {
        ColumnTableIDescrizione li = listview_aziende.getSelectionModel().getSelectedItem();
        if (li != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            JFXListView<ColumnTableIDescrizione> lista = new JFXListView<>();
            ObservableList<ColumnTableIDescrizione> listas = FXCollections.observableArrayList();
            listas = getListICQRF(li.getColumn_descrizione());
            lista.setItems(listas);
            dialogLayout.setHeading(new Text("ICQRF"));
            dialogLayout.setBody(lista);
            lista.setCellFactory(new Callback<ListView<ColumnTableIDescrizione>, ListCell<ColumnTableIDescrizione>>() {
                @Override
                public ListCell<ColumnTableIDescrizione> call(ListView<ColumnTableIDescrizione> p) {
                    ListCell<ColumnTableIDescrizione> cell = new ListCell<ColumnTableIDescrizione>() {
                        @Override
                        protected void updateItem(ColumnTableIDescrizione t, boolean bln) {
                            super.updateItem(t, bln);
                            if (t != null) {
                                setText(t.getColumn_descrizione());
                            }
                        }

                    };
                    return cell;
                }
            });
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            JFXButton btn = new JFXButton("SELEZIONA");
            btn.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    ColumnTableIDescrizione aza = lista.getSelectionModel().getSelectedItem();
                    if (aza != null && !aza.equals("")) {
                        try {
                            // Label-based duplicate test against lista_icqrf. It works because
                            // getListICQRF and refreshListICQRF build identical labels, e.g. "X -
                            // A1(5) C9".
                            for (int i = 0; i < lista_icqrf.size(); i++) {
                                if (lista_icqrf.get(i).getColumn_descrizione().trim().equals(aza.getColumn_descrizione().trim())) {
                                    FXMLDocumentController.toast.startToast("ICQRF già presente in lista", "ERRORE", "ERRORE");
                                    return;
                                }
                            }

                            // li is the azienda captured when the dialog opened, so the link and
                            // the refresh both use its gen_utenti_conf id.
                            insertRecordICQRF(li.getColumn_idvasca(), aza.getColumn_idvasca());
                            refreshListICQRF(li.getColumn_idvasca());

                            dialog.close();
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            btn.setPadding(new Insets(5));
            JFXButton btn2 = new JFXButton("ANNULLA");
            btn2.setPadding(new Insets(5));
            btn2.setStyle("-fx-background-color: #DD4B39;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            JFXButton btn3 = new JFXButton("SELEZIONA TUTTO");
            btn3.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn3.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        for (int j = 0; j < lista.getItems().size(); j++) {
                            // Existence is checked on the server for each catalog id before
                            // inserting, so pairs already linked are skipped even when their
                            // labels differ.
                            if (!getIfExistICQRF(li.getColumn_idvasca(), lista.getItems().get(j).getColumn_idvasca())) {
                                insertRecordICQRF(li.getColumn_idvasca(), lista.getItems().get(j).getColumn_idvasca());
                            }
                        }
                        refreshListICQRF(li.getColumn_idvasca());
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            btn3.setPadding(new Insets(5));
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.getChildren().add(btn3);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();

        }
    }

    /**
     * After confirmation, deletes the selected ICQRF link row and reloads the ICQRF links of the
     * azienda selected when the dialog opened.
     */
    @FXML
    void btnDeleteICQRFAction(ActionEvent event) {
        ColumnTableUtentiProfilo li = listview_utenti.getSelectionModel().getSelectedItem();
        ColumnTableIDescrizione li2 = listview_aziende.getSelectionModel().getSelectedItem();
        ColumnTableIDescrizione li3 = listview_icqrf.getSelectionModel().getSelectedItem();
        // All three levels must be selected, although only the azienda and ICQRF items are used on
        // confirm.
        if (li != null && li2 != null && li3 != null) {
            JFXDialogLayout dialogLayout = new JFXDialogLayout();
            dialogLayout.setHeading(new Text("Elimina"));
            dialogLayout.setBody(new Text("Sicuro di eliminare il record selezionato ?"));
            JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
            dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
            JFXButton btn = new JFXButton("SI");
            btn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {

                        eliminaICQRF(li3.getColumn_idvasca());
                        refreshListICQRF(li2.getColumn_idvasca());
                        dialog.close();
                    } catch (JSONException ex) {
                        Logger.getLogger(Admin_utentiController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            JFXButton btn2 = new JFXButton("NO");
            btn2.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    dialog.close();
                }
            });
            btn.setPadding(new Insets(5));
            btn2.setPadding(new Insets(5));
            btn.setStyle("-fx-background-color: #DD4B39;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            btn2.setStyle("-fx-background-color: #00BFFF;"
                    + "-fx-text-fill: #FFFFFF;"
                    + "-fx-font-weight: bold;"
                    + "-fx-font-size: 14px;");
            HBox lolo = new HBox();
            lolo.getChildren().add(btn);
            lolo.getChildren().add(btn2);
            lolo.setSpacing(5);
            dialogLayout.setActions(lolo);
            dialog.setDialogContainer(stack);
            dialog.show();
        }
    }

    /**
     * Changes the password of one fixed account when both fields are filled and equal after
     * trimming. If either field is empty, nothing happens and no message is shown.
     */
    @FXML
    void btnSalvaAction(ActionEvent event) throws JSONException {
        String password = editText_password.getText().trim();
        String repassword = editText_repassword.getText().trim();
        if (!password.equals("") && !repassword.equals("")) {
            if (password.equals(repassword)) {
                List<String> tipo = new ArrayList<>();
                List<String> strSQL = new ArrayList<>();
                String[][] tipo_ins = new String[1][6];
                String[][] valore = new String[1][6];
                List<Boolean> last_ID = new ArrayList<>();
                List<Integer> lenghtBidimensionalArray = new ArrayList<>();
                last_ID.add(false);
                tipo.add("update");
                // The new password is embedded in the literal with single quotes doubled (a'b
                // becomes 'a''b'), and the statement is sent with "OFF" and null arrays.
                strSQL.add("UPDATE gen_utenti SET password='" + password.replace("'", "''") + "' WHERE username='adminwbs'");
                String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                if (!data_select.contains("#ERR:")) {
                    FXMLDocumentController.toast.startToast("Operazione correttamente eseguita.", "SUCCESSO", "SUCCESSO");
                } else {
                    FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
                }
            } else {
                // A mismatch only shows a toast. The fields are left as typed.
                FXMLDocumentController.toast.startToast("Password non uguale alla RePassword", "ERRORE", "ERRORE");

            }
        }
    }

    /**
     * Loads the header image, binds the four lists, installs the two cascading selection
     * listeners, then loads the users.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            // Loaded from the classpath resource path given.
            Image im = new Image("/vin/images/admin.png");
            rounde_image.setFill(new ImagePattern(im));
            listview_utenti.setItems(lista_utenti);
            listview_aziende.setItems(lista_aziende);
            listview_belbezo.setItems(lista_belbezo);
            listview_icqrf.setItems(lista_icqrf);
            
            // On a new user selection, reloads its aziende and empties both lower lists. Clearing
            // the ICQRF and BELBEZO selection first keeps stale items from staying selected.
            listview_utenti.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ColumnTableUtentiProfilo>() {
                @Override
                public void changed(ObservableValue<? extends ColumnTableUtentiProfilo> observable, ColumnTableUtentiProfilo oldValue, ColumnTableUtentiProfilo newValue) {
                    if (newValue != null) {
                        try {
                            refreshListAziende(newValue.getColumn_idvasca());
                            listview_icqrf.getSelectionModel().clearSelection();
                            lista_icqrf.clear();
                            listview_belbezo.getSelectionModel().clearSelection();
                            lista_belbezo.clear();
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            // On a new azienda selection, empties both lower lists, then reloads them with the
            // item's gen_utenti_conf id. A null value, from clearSelection, is ignored.
            listview_aziende.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ColumnTableIDescrizione>(){
                @Override
                public void changed(ObservableValue<? extends ColumnTableIDescrizione> observable, ColumnTableIDescrizione oldValue, ColumnTableIDescrizione newValue) {
                    if(newValue != null){
                        try {
                            listview_icqrf.getSelectionModel().clearSelection();
                            lista_icqrf.clear();
                            listview_belbezo.getSelectionModel().clearSelection();
                            lista_belbezo.clear();
                            int id = newValue.getColumn_idvasca();
                            refreshListICQRF(id);
                            refreshListBelbezo(id);
                        } catch (JSONException ex) {
                            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            });
            // Users load after the listeners are installed, so any selection made afterwards
            // triggers the cascade.
            refreshListUtenti();
        } catch (JSONException ex) {
            Logger.getLogger(Admin_profiloController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Replaces lista_aziende with the gen_utenti_conf rows of a user: the row id and the azienda
     * name.
     */
    public void refreshListAziende(int id) throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        strSQL.add("SELECT id,azienda FROM gen_utenti_conf WHERE id_utente=" + id);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // The list is cleared only after a successful reply, so an error leaves the previous items
        // on screen.
        if (!data_select.contains("#ERR:")) {
            lista_aziende.clear();

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {

                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_aziende.add(new ColumnTableIDescrizione(rec.getInt("id"), rec.getString("azienda")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    // Stops at the first bad record. Items added so far remain, and the view
                    // refresh below is skipped.
                    return;
                }
            }
            listview_aziende.refresh();
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Replaces lista_icqrf with the ICQRF links of one gen_utenti_conf id. The catalog details of
     * each link come from a join.
     */
    public void refreshListICQRF(int id) throws JSONException{
        listview_icqrf.getSelectionModel().clearSelection();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // The item id is a.id, the link row id that eliminaICQRF needs, not the catalog id. LEFT
        // JOIN keeps link rows even when no catalog row matches.
        String str = "SELECT a.id,b.descrizione,b.icqrf,b.mx_nmag AS magazzino,b.cod_committente FROM gen_icqrf_conf AS a LEFT JOIN gen_t_icqrf_mxmag AS b ON a.id_genicqrf=b.id WHERE id_genutenticonf=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            lista_icqrf.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Same label format as getListICQRF, e.g. "X - A1(5) C9", so the dialog
                    // duplicate test can match.
                    String descrizione = rec.getString("descrizione") + " - " + rec.getString("icqrf") + "(" + rec.getInt("magazzino") + ") " + rec.getString("cod_committente");
                    lista_icqrf.add(new ColumnTableIDescrizione(rec.getInt("id"), descrizione));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
            }
            listview_icqrf.refresh();
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }
    
    /**
     * Replaces lista_belbezo with the BELBEZO links of one gen_utenti_conf id. The item id is the
     * gen_belbezo_conf row id.
     */
    public void refreshListBelbezo(int id) throws JSONException{
        listview_belbezo.getSelectionModel().clearSelection();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT a.id,b.descrizione,b.cod_accisa,b.mx_nmag AS magazzino FROM gen_belbezo_conf AS a LEFT JOIN gen_t_belbezo_mxmag AS b ON a.id_genaccise=b.id WHERE id_genutenticonf=" + id;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            lista_belbezo.clear();
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Same label format as getListBelbezo, ending with ") ".
                    String descrizione = rec.getString("descrizione") + " - " + rec.getString("cod_accisa") + "(" + rec.getInt("magazzino") + ") ";
                    lista_belbezo.add(new ColumnTableIDescrizione(rec.getInt("id"), descrizione));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
            }
            listview_belbezo.refresh();
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
    }

    /**
     * Returns true when at least one gen_belbezo_conf row already ties this gen_utenti_conf id to
     * this BELBEZO catalog id.
     */
    private boolean getIfExistAccisa(int id_ute, int id_acc) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        // COUNT yields one row. ids is 0 when no link exists and 2 when the pair was linked twice;
        // either non-zero count gives true.
        String str = "SELECT IFNULL(COUNT(a.id),0) AS ids FROM gen_belbezo_conf AS a WHERE id_genutenticonf="+id_ute+" AND id_genaccise="+id_acc;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                int ids = rec.getInt("ids");
                if(ids > 0){
                    ret = true;
                }
            }
        }else{
             // On an error reply the alert is shown and false is returned, so the SELEZIONA TUTTO
             // caller goes on to insert that pair.
             FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
        return ret;
    }
    
    /**
     * Returns true when at least one gen_icqrf_conf row already ties this gen_utenti_conf id to
     * this ICQRF catalog id. An error reply gives an alert and false.
     */
    private boolean getIfExistICQRF(int id_ute, int id_acc) throws JSONException {
        boolean ret = false;
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        String str = "SELECT IFNULL(COUNT(a.id),0) AS ids FROM gen_icqrf_conf AS a WHERE id_genutenticonf="+id_ute+" AND id_genicqrf="+id_acc;
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if(!data_select.contains("#ERR:")){
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                int ids = rec.getInt("ids");
                if(ids > 0){
                    ret = true;
                }
            }
        }else{
             FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }
        return ret;
    }

    /**
     * Replaces lista_utenti with the rows of gen_utenti, leaving out one fixed account name
     * whatever its case.
     */
    public void refreshListUtenti() throws JSONException{
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "";
        lastID.add(false);
        strSQL.add("SELECT username,password,administrator,id FROM gen_utenti");
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            lista_utenti.clear();

            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {

                    JSONObject rec = arrayJson.getJSONObject(i);
                    int admin = rec.getInt("administrator");
                    boolean administrator = false;
                    if (admin == 1) {
                        administrator = true;
                    }
                    // The comparison is lower-cased, so any capitalisation of that account name is
                    // excluded from the list.
                    if(!(rec.getString("username").toLowerCase().equals("adminwbs"))){
                        // Only id and username are kept. The third constructor value is an empty
                        // string, not the stored password.
                        lista_utenti.add(new ColumnTableUtentiProfilo(rec.getInt("id"), rec.getString("username"), ""));
                    }
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(stack, ex.toString(), "ERRORE", "ERRORE");
                    return;
                }
            }
            // Refreshes the view only when every record parsed, since a bad record returns early
            // above.
            listview_utenti.refresh();
        } else {
            FXMLDocumentController.util.alertWindow(stack, data_select, "ERRORE", "ERRORE");
        }

    
    }

}
