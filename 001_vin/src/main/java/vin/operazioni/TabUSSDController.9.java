package vin.operazioni;
import java.io.IOException;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabUSSDController implements Initializable {

    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();
    
    @FXML
    public TableView<ColumnTablePoolCompleta> table_kg_ve;
  
    public boolean flag_modifica=false;
    
    @FXML
    private StackPane stackmaster;  
    
        /**
         * These switches default to off, so the stock check, the 15-item cap and Kg rounding are
         * all inactive unless they are set.
         */
        boolean GESTIONE_VASCHE=false;
        boolean BLOCCO_15_ART_OPER=false;

        boolean KG_ROUNDUP=false;

/**
 * Handles an edit on a quantity cell. It stores the typed value in the L field, then writes the
 * converted figure for the other unit.
 */
public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d=(ColumnTablePoolCompleta)t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto();
        String sian="", categoria="", um="", error="";
        double massa=0;
        if(!prodotto.equals("")){
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            // Density stays 0 when the product data carries an error marker, and then Kg and L are
            // treated as equal.
            massa=0L;
            if(!sian.contains("#ERR")){
                
                JSONArray ar =FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the product data has several entries, the density of the last one wins.
                for(int i=0;i<ar.length();i++){
                    JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                } 
                
            }
        }
        // Converts between Kg and L using the product's density when it is measured in Kg
        double qtaKg=0, qtaL=0;
        // The unit edited is taken from the column header text, so renaming a header changes which
        // conversion runs.
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=t.getNewValue();
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                // Values of 99 or more are not used as a density, so the quantity is copied
                // unchanged. Below that, 120 Kg with a density of 1.2 gives 100.000 L.
                if(massa<99){
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                }
                else
                    qtaL=qtaKg;
            }
            else
                qtaL=qtaKg;

            
        }
        else{
            qtaL=t.getNewValue();
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                if(massa<99){
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg=qtaL;
            }
            else
                qtaKg=qtaL;

        }

        // In edit mode, and when tank management is off or the row is a tank group, the typed
        // value is stored without any stock check.
        if(!flag_modifica){  

            if(GESTIONE_VASCHE){
                if(!flg_gruppoVaso){
                    // The stock check applies only when a litre figure is meaningful: either a Kg
                    // product with a known density, or a product measured in L.
                    if((um.toLowerCase().equals("kg")&&(massa>0))||(um.toLowerCase().equals("l"))){
                        

                        double fr=giacenza;
                        // Stock is always compared in litres, whichever column was edited. On
                        // rejection the method returns before any setter runs, so the row keeps
                        // its old values.
                        if(qtaL<=fr){
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                        }
                        else{
                           error="La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");   
                           return;
                        }
                    }
                    else{
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());   
                    }
                }
                else{
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());  
                }  

            }
            else{
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        }
        else{
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }

        // The other unit is filled in from the converted value. Rounding up applies only to a Kg
        // figure derived from litres.
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            
                d.setColumn_qtaKg(qtaKg);
        }
           
        
    }
    /**
     * Handles an edit on a quantity cell. It stores the typed value in the Kg field, then writes
     * the converted figure for the other unit.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException{
        ColumnTablePoolCompleta d=(ColumnTablePoolCompleta)t.getRowValue();
        double giacenza=d.getColumn_giacenza();
        String nomeColonna=t.getTableColumn().getText();
        int id_vaso=d.getColumn_id();
        boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto=d.getColumn_prodotto();
        String sian="", categoria="", um="", error="";
        double massa=0;
        if(!prodotto.equals("")){
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa=0;
            if(!sian.contains("#ERR")){
                
                JSONArray ar =FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the product data has several entries, the density of the last one wins.
                for(int i=0;i<ar.length();i++){
                    JSONObject obj = ar.getJSONObject(i);
                    massa=obj.getDouble("sian_massa_volumica");
                } 
                
            }
        }
        // Converts between Kg and L using the product's density when it is measured in Kg
        double qtaKg=0, qtaL=0;
        // The unit edited is taken from the column header text, so renaming a header changes which
        // conversion runs.
        if(nomeColonna.toLowerCase().contains("kg")){
            qtaKg=(double) t.getNewValue();
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                // Values of 99 or more are not used as a density, so the quantity is copied
                // unchanged. Below that, 120 Kg with a density of 1.2 gives 100.000 L.
                if(massa<99){
                    qtaL=FXMLDocumentController.util.MyMathRound(qtaKg/massa,3);
                }
                else
                    qtaL=qtaKg;
            }
            else
                qtaL=qtaKg;

            
        }
        else{
            qtaL=(double) t.getNewValue();
            if((um.toLowerCase().equals("kg"))&&(massa>0)){
                if(massa<99){
                    qtaKg=FXMLDocumentController.util.MyMathRound(qtaL*massa,3);
                }
                else
                    qtaKg=qtaL;
            }
            else
                qtaKg=qtaL;

        }

        // In edit mode, and when tank management is off or the row is a tank group, the typed
        // value is stored without any stock check.
        if(!flag_modifica){  

            if(GESTIONE_VASCHE){
                if(!flg_gruppoVaso){
                    // The stock check applies only when a litre figure is meaningful: either a Kg
                    // product with a known density, or a product measured in L.
                    if((um.toLowerCase().equals("kg")&&(massa>0))||(um.toLowerCase().equals("l"))){
                        

                        double fr=giacenza;
                        // Stock is always compared in litres, whichever column was edited. On
                        // rejection the method returns before any setter runs, so the row keeps
                        // its old values.
                        if(qtaL<=fr){
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                        }
                        else{
                           error="La Qta inserita non può essere superiore alla Giacenza.";
                           FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");   
                           return;
                        }
                    }
                    else{
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());   
                    }
                }
                else{
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());  
                }  

            }
            else{
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        }
        else{
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }

        // The other unit is filled in from the converted value. Rounding up applies only to a Kg
        // figure derived from litres.
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else{
            if(KG_ROUNDUP)
                qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            
                d.setColumn_qtaKg(qtaKg);
        }

        
    }
    
    @FXML
    private void btnAggiungiKgVE() throws IOException, JSONException {
        int sizeProdotti=getCountsizeListeProdotti();
        // The cap blocks only at exactly 15 rows, and only when the limit flag is set.
        if((sizeProdotti==15)&&(BLOCCO_15_ART_OPER)){
            FXMLDocumentController.util.alertWindow(stackmaster, "Raggiunto limite massimo articoli per operazione", "INFORMATION", "INFORMATION");  
            return;
        }
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchProdottoController_2 controller = loader.getController();
        // Restricts the search to products in Kg with zero density, within the listed category
        // ranges. Both groups of ranges are the same.
        controller.setSearch("", "  AND (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND (  ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )","");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        // Blocks until the dialog closes, so the selection can be read right after.
        stage.showAndWait();
        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        String lotto="";
        // An empty code means the dialog was closed without choosing a product, so no row is
        // added.
        if (!codiceProdotto.equals("")) {
            
            // A new row starts with id 0 and all quantities at 0.
            lista_kg_ve.add(new ColumnTablePoolCompleta(0, codiceProdotto, descrProdotto, "", "", 0d, 0d, "", "", "", "", null, 0d, 0d, false, "", "", null, null, "", "", "", 0d, "", "", "", "", "", "", "", "" ,"", 0d));
        }
        table_kg_ve.setItems(lista_kg_ve);
    }

    @FXML
    private void btnEliminaKgVE() {
        int idriga = table_kg_ve.getSelectionModel().getSelectedIndex();
        // An index of -1 means no row is selected.
        if (idriga != -1) {
            lista_kg_ve.remove(idriga);
            table_kg_ve.setItems(lista_kg_ve);
        }
        
    }
 
}
