/*
 * Sets up a table of tanks with their stock. Each row has a checkbox column bound to the row's
 * column_checked property plus read-only columns for codes, the vessel description, the capacity
 * and two numeric amounts. initialize only wires the cell factories and creates an empty lista; it
 * does not set the table's items.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

import vin.Class.CheckBoxTableCell;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.Uility.JsonUtils;
import vin.Uility.Utility;

public class SearchTableVascaGiacenzaController implements Initializable {

    /**
     * Helpers for server requests, JSON parsing and toast messages are created with each
     * controller instance. util is created in initialize instead, because its constructor can
     * throw IOException.
     */
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    ToastFXMessages toast = new ToastFXMessages();
    Utility util;

    String data_select = "";

    /**
     * Created empty in initialize and null before it runs.
     */
    ObservableList<ColumnTableSearchVascheGiacenza> lista = null;

    @FXML
    TableView<ColumnTableSearchVascheGiacenza> table;

    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, Boolean> column_checked;

    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, String> column_cod_prod_mx;

    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, String> column_codice_vaso;
    
    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, String> column_descr_vaso;

    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, Double> column_capacita;

    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, Double> column_esi;

    @FXML
    TableColumn<ColumnTableSearchVascheGiacenza, Double> column_qta;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            util = new Utility();

            lista = FXCollections.observableArrayList();

            column_checked.setCellValueFactory(new PropertyValueFactory<>("column_checked"));
            // Cell values come from column_checked, and this factory renders each Boolean through
            // the CheckBoxTableCell class from vin.Class instead of as text.
            column_checked.setCellFactory(new Callback<TableColumn<ColumnTableSearchVascheGiacenza, Boolean>, TableCell<ColumnTableSearchVascheGiacenza, Boolean>>() {
                @Override
                public TableCell<ColumnTableSearchVascheGiacenza, Boolean> call(TableColumn<ColumnTableSearchVascheGiacenza, Boolean> column) {
                    return new CheckBoxTableCell<ColumnTableSearchVascheGiacenza, Boolean>();
                }
            });

            // Each PropertyValueFactory looks up a property or getter on the row class by the
            // given name, so a name that doesn't match leaves that column blank without any error.
            column_codice_vaso.setCellValueFactory(new PropertyValueFactory<>("column_codice_vaso"));
            column_cod_prod_mx.setCellValueFactory(new PropertyValueFactory<>("column_cod_prod_mx"));
            column_descr_vaso.setCellValueFactory(new PropertyValueFactory<>("column_descr_vaso"));
            column_capacita.setCellValueFactory(new PropertyValueFactory<>("column_capacita"));
            column_esi.setCellValueFactory(new PropertyValueFactory<>("column_esi"));
            column_qta.setCellValueFactory(new PropertyValueFactory<>("column_qta"));

        } catch (IOException ex) {
            // The only checked exception in this block comes from the Utility constructor. Because
            // that call comes first, a failure is logged and all the column setup after it is
            // skipped.
            Logger.getLogger(SearchTableVascaGiacenzaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
