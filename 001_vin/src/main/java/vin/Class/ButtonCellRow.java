/*
 * Shows a padded JFXButton in each non-empty cell of a user table, and deletes that row's user
 * when the button is titled "elimina" in any letter case. A click reads the row item at the cell's
 * current index and builds two DELETE statements, one for the user and one for its configuration
 * rows, as parallel lists. FXMLDocumentController.util.makeStringJsonDB turns these into JSON, and
 * sk1Comm sends the JSON to the server after a "dbInteraction#@" prefix. If the reply has no
 * "#ERR:", the code clears the form of the Admin_utentiController stored as the table view's user
 * data and refreshes the list; otherwise it shows an error alert. That controller must be set as
 * the table's user data before any delete is clicked.
 */
package vin.Class;

import admin.Admin_utentiController;

import com.jfoenix.controls.JFXButton;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import org.json.JSONException;

import vin.controller.FXMLDocumentController;

public class ButtonCellRow extends TableCell<ColumnTableUtenti, Boolean> {

    /**
     * Built once per cell in the constructor; its title picks both its colour and what a click
     * does.
     */
    final JFXButton addButton;
    final StackPane paddedButton = new StackPane();
    //Screen Y position of the last mouse press on the button
    final DoubleProperty buttonY = new SimpleDoubleProperty();

    public ButtonCellRow(String titolo) {
        addButton = new JFXButton(titolo);
        // The title is compared case-insensitively, and titles other than "elimina" or "modifica"
        // keep the default JFXButton style.
        if (titolo.toLowerCase().equals("elimina")) {
            addButton.setStyle("-fx-background-color: #DD4B39;-fx-text-fill:#FFFFFF;-fx-font-weight: bold;");
        } else if (titolo.toLowerCase().equals("modifica")) {
            addButton.setStyle("-fx-background-color: #00BFFF; -fx-text-fill:#FFFFFF;-fx-font-weight: bold;");
        }
        // paddedButton is the graphic that updateItem puts in the cell; the 3-pixel inset keeps
        // the button off the cell borders.
        paddedButton.setPadding(new Insets(3));
        paddedButton.getChildren().add(addButton);

        addButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                buttonY.set(mouseEvent.getScreenY());
            }
        });
        addButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                try {
                    // Cells are reused across rows, so the row is looked up from getIndex() at
                    // click time rather than fixed at construction.
                    ColumnTableUtenti selectedRow = getTableView().getItems().get(getIndex());
                    if (selectedRow == null) {
                        return;
                    }
                    int id = selectedRow.getColumn_id();
                    
                    // An id of zero or below sends no request, and the click does nothing.
                    if (id > 0) {
                        // The four lists are parallel: entry i of each belongs to the i-th
                        // statement, and all must grow together in the same order.
                        List<String> tipoSQL = new ArrayList();
                        List<String> strSQL = new ArrayList();
                        List<Integer> lenghtBidimensionalArray = new ArrayList();
                        List<Boolean> lastID = new ArrayList();
                        String str = "";
                        String data_select = "";
                        String[][] tipo_ins = (String[][]) null;
                        String[][] valore = (String[][]) null;
                        
                        // tipo_ins and valore get one row per statement, two here for the two
                        // deletes; each row has one empty column because a DELETE carries no
                        // values.
                        tipo_ins = new String[2][1];
                        valore = new String[2][1];
                        // a new controller has no view (null fields); use the one the table belongs to
                        Admin_utentiController adminController = (Admin_utentiController) getTableView().getUserData();
                        String strJson = "";
                        
                        if (titolo.toLowerCase().equals("elimina")) {
                            //elimina l'utente
                            lastID.add(false);
                            // For example, id 12 gives "DELETE FROM gen_utenti WHERE id=12"; id is
                            // an int, so only digits are appended.
                            strSQL.add("DELETE FROM gen_utenti WHERE id=" + id);
                            tipoSQL.add("delete");
                            lenghtBidimensionalArray.add(0);
                            tipo_ins[0][0] = "";
                            valore[0][0] = "";
                             //elimina le configurazioni fatte per l'utente selezionato
                            lastID.add(false);
                            // Removes the configuration rows keyed by id_utente, so none are left
                            // for the deleted user.
                            strSQL.add("DELETE FROM gen_utenti_conf WHERE id_utente=" + id);
                            tipoSQL.add("delete");
                            lenghtBidimensionalArray.add(0);
                            tipo_ins[1][0] = "";
                            valore[1][0] = "";
                            //creo uno string json
                            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);                            //invio al server il jsonString
                            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                            // The server marks a failure by putting "#ERR:" in its reply text.
                            if (!data_select.contains("#ERR:")) {
                                // Clears the form fields, the edit flag and the row id held by the
                                // controller before the list is reloaded.
                                adminController.editText_password.setText("");
                                adminController.editText_utente.setText("");
                                adminController.chk_admin.setSelected(false);
                                adminController.flag_modifica = false;
                                adminController.id_row = 0;                                
                                //refresh della table view
                                adminController.refreshList();
                                FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                            } else {
                                // The whole server reply is shown as the alert's content.
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                            }
                        }

                    }
                } catch (JSONException ex) {
                    // A JSON error is only logged at SEVERE level; the user gets no alert or
                    // toast.
                    Logger.getLogger(ButtonCellRow.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    //Display button if the row is not empty
    @Override
    protected void updateItem(Boolean t, boolean empty) {
        super.updateItem(t, empty);
        if (!empty) {
            // GRAPHIC_ONLY hides any text, so the Boolean item is never displayed, only the
            // button.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            setGraphic(paddedButton);
        } else {
            // Empty rows get no graphic and so show no button.
            setGraphic(null);
        }
    }
}
