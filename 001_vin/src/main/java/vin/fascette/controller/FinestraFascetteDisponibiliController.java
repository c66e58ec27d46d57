/*
 * Shows the fascette still available as table rows (series, from, to, count) and adds per-series
 * totals to a list view. `refreshList` walks a nested map whose innermost entries map a start
 * number to an end number. Each entry becomes a row whose count is the inclusive size of the
 * range. It then groups all rows by series, adds one total line per series and a final grand
 * total. Double clicking a row copies its fields into the string properties and closes the stage;
 * the caller reads them through the getters afterwards.
 */
package vin.fascette.controller;

import com.jfoenix.controls.JFXListView;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import vin.Class.ColumnTableDispFascette;
import vin.Class.WorkIndicatorDialog;

public class FinestraFascetteDisponibiliController implements Initializable {
    @FXML
    private TableView<ColumnTableDispFascette> table;
    @FXML
    private TableColumn<ColumnTableDispFascette, String> column_serie;
    @FXML
    private TableColumn<ColumnTableDispFascette, String> column_da;
    @FXML
    private TableColumn<ColumnTableDispFascette, String> column_a;
    @FXML
    private TableColumn<ColumnTableDispFascette, Integer> column_totale;
    @FXML
    private JFXListView<String> lista_v;
    
    /**
     * Rows of the table; `initialize` binds it, so rows added by `refreshList` appear without
     * resetting the items.
     */
    private ObservableList<ColumnTableDispFascette> lista_table = FXCollections.observableArrayList();
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // `PropertyValueFactory` looks up a property or getter named after each string, such as
        // `getColumn_da`, on `ColumnTableDispFascette`.
        column_da.setCellValueFactory(new PropertyValueFactory<>("column_da"));
        column_serie.setCellValueFactory(new PropertyValueFactory<>("column_serie"));
        column_totale.setCellValueFactory(new PropertyValueFactory<>("column_totale"));
        column_a.setCellValueFactory(new PropertyValueFactory<>("column_a"));
        table.setItems(lista_table);
        
        
        table.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent e){
                if(e.isPrimaryButtonDown()){
                    if(e.getClickCount()==2){
                        ColumnTableDispFascette f= table.getSelectionModel().getSelectedItem();
                        // The total is turned into a String so that all four results share the
                        // same string type.
                        String a=f.getColumn_a(); String da=f.getColumn_da(); String serie=f.getColumn_serie(); String totale=String.valueOf(f.getColumn_totale());
                        setTotale(totale); setA(a); setDa(da); setSerie(serie);
                        Stage stage = (Stage)table.getScene().getWindow(); stage.close();
                    }
                }
            }
        });
    }
    WorkIndicatorDialog wd =null;
    /**
     * Selected range returned to the caller; all four stay empty if the window is closed without a
     * double click.
     */
    String serie="",da="",a="", totale="";

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getTotale() {
        return totale;
    }

    public void setTotale(String totale) {
        this.totale = totale;
    }
    
    /**
     * A field rather than a local because the `forEach` lambda below cannot modify a captured
     * local variable.
     */
    int totalde =0;
    /**
     * Map levels: outer Integer key, then series, then from-number to to-number. Example: series
     * `A` with entry 101→150 produces the row A, 101, 150, 50.
     */
    public void refreshList(HashMap<Integer,HashMap<String,HashMap<Integer,Integer>>> mappe){
        try{
            for (Map.Entry<Integer, HashMap<String, HashMap<Integer, Integer>>> entry : mappe.entrySet()) {
                Integer key = entry.getKey();
                HashMap<String, HashMap<Integer, Integer>> value = entry.getValue();
                for (Map.Entry<String, HashMap<Integer, Integer>> entry1 : value.entrySet()) {
                    String serie = entry1.getKey(); 
                    HashMap<Integer, Integer> val= entry1.getValue();
                    for (Map.Entry<Integer, Integer> entry2 : val.entrySet()) {
                        int da=entry2.getKey(); int a =entry2.getValue();
                        // The range is inclusive at both ends, hence +1; 101 to 150 counts 50
                        // fascette.
                        int totale= a-da+1;
                        ColumnTableDispFascette df= new ColumnTableDispFascette(serie,String.valueOf(da),String.valueOf(a),totale);
                        lista_table.add(df);
                    }
                }
            }
            // Reset before summing so that the grand total covers only this pass over the rows.
            totalde=0;
            // raggruppo per serie sommando i totali
            Map<String, Integer> result = 
              lista_table.stream().collect(Collectors.groupingBy(
                      df -> df.getColumn_serie(),
                Collectors.summingInt(df -> df.getColumn_totale())
              ));

            // Series lines follow the result map's iteration order, which is not sorted. Each
            // series total is also added into `totalde`.
            result.forEach((id, totaleSerie) ->{
                System.out.println(id + "\t" + totaleSerie);  
                lista_v.getItems().add("Totale Fascette "+id + " : " + totaleSerie); totalde+=totaleSerie;
            });
            // Final line with the sum of all series totals, 80 in the example above.
            lista_v.getItems().add("Totale Fascette "+" : " + totalde);
            wd=null;
            table.refresh();
        }catch(Exception ex){
            System.out.println(ex.getMessage());
        }
    }
}
