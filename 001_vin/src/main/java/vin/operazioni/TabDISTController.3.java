package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

/**
 * JavaFX controller for a three-table screen: lista_1 and lista_2 collect source rows (a product
 * alone, or a product in a vasca) and lista_3 collects destination vasche for the product typed in
 * editText_prodotto3. Each ObservableList is the backing list of its TableView, so edits to the
 * list show in the table.
 */
public class TabDISTController implements Initializable {
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    
    @FXML
    public TextField editText_prodotto2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private TextField editText_prodottodescr3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;

    /**
     * This field is never read; each handler declares a local GESTIONE_VASCHE from the parameters
     * map that shadows it.
     */
    boolean GESTIONE_VASCHE=false;
    
    /**
     * Doubles backslashes and single quotes so a value can sit inside a single-quoted SQL literal,
     * e.g. O'Neil becomes O''Neil and a\b becomes a\\b. Every product code spliced into a WHERE
     * clause in this class goes through it.
     */
    private static String escapeSqlString(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    /**
     * Adds destination vasche to lista_3. A vasca already in lista_1 that will be fully emptied
     * (giacenza equal to qtaL) is offered as a destination along with the empty ones, and its
     * residuo and giacenza are adjusted by the quantity being moved out of it.
     */
    @FXML
    void btnAggiungi3(ActionEvent event) {
        
        try {
            
            // Collects the ids of source vasche whose whole stock is taken (giacenza == qtaL). The
            // comparison is exact on doubles, so 10.0 against 9.9999 does not count.
            List<Integer> id_vasca=new ArrayList();
            for(int i=0;i<lista_1.size();i++){
                
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                if(val==val2){
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            
        String prodotto=editText_prodotto3.getText().trim();
            if(!prodotto.equals("")){
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Vasca");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchVasca_2 controller2 = loader.getController();
                
                    //VERIFICA SE PROCEDURA IN GESTIONE VASCHE O MENO
                    HashMap map=FXMLDocumentController.util.getParameters();
                    // The cast unboxes the map value, so a missing GESTIONE_VASCHE key throws
                    // NullPointerException, which the catch below does not handle.
                    boolean GESTIONE_VASCHE=Boolean.valueOf((boolean) map.get("GESTIONE_VASCHE"));

                    if(GESTIONE_VASCHE==true){
                        // Empty vasche always qualify; each fully emptied source id is OR-ed in,
                        // e.g. ids 4 and 9 give " WHERE giacenza=0  OR id=4  OR id=9 ".
                        String src=" WHERE giacenza=0 ";
                        for(int i=0;i<id_vasca.size();i++){
                            src=src+" OR id="+id_vasca.get(i)+" ";
                        }
                    // The second filter keeps rows with residuo > 0 that belong to this product
                    // with flg_gruppo 0, or any row with flg_gruppo 1.
                    controller2.setSearch(src, " WHERE ((residuo>0 AND a.cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND  a.flg_gruppo=0) OR (residuo>0 AND a.flg_gruppo=1)) GROUP BY codice_vaso ");
                    }else{
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // showAndWait blocks until the picker closes, so getListas below reads the final
                // selection.
                stage.showAndWait();
                
                String codice = "";
                String descr= "";
                Double capacita= 0.0;
                Double residuoV= 0.0;
                Double giacenza = 0.0;
                int id = 0;
                
                List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                // A null list means nothing was picked; each picked row is handled on its own, and
                // the variables keep the last row's values.
                if(listas!=null){
                    for(int o=0;o<listas.size();o++){
                        codice = listas.get(o).getColumn_codice_vaso();
                        descr= listas.get(o).getColumn_descr_vaso();
                        capacita= listas.get(o).getColumn_capacita();
                        residuoV= listas.get(o).getColumn_residuo();
                        giacenza = listas.get(o).getColumn_esi();
                        id= listas.get(o).getColumn_id();
                        
                        if(!codice.equals("")){

                            // Counts rows in lista_3 with the same vasca code, so the same vasca
                            // is added only once; a repeat shows a toast instead.
                            int s=0;
                            for(int i=0;i<lista_3.size();i++){
                                if(lista_3.get(i).getColumn_codiceVasca().equals(codice)){
                                    s++;
                                }
                            }

                            if(s==0){

                                boolean rer=false;
                                for(int i=0;i<lista_1.size();i++){
                                    if(lista_1.get(i).getColumn_codiceVasca().equals(codice)){
                                        rer=true;
                                    }
                                }
                                
                                // If the vasca is also a source in lista_1, one row is added for
                                // each matching source row, using the adjusted values.
                                if(rer==true){
                                    
                                    for(int i=0;i<lista_1.size();i++){
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codice)){
                                            // Removes the quantity leaving the source from the
                                            // stock shown for the destination. With several
                                            // matching source rows the subtraction accumulates, so
                                            // the second row's giacenza is lower than the first.
                                            giacenza=(double) (giacenza-lista_1.get(i).getColumn_qtaL());
                                            // Example: residuoV 1.5 and qtaL 50 give (150 + 50) /
                                            // 100 = 2.0, which MyMathRound then rounds to 3
                                            // decimals.
                                            double residuo_base=(((residuoV*100) + lista_1.get(i).getColumn_qtaL())/100);
                                            
                                            double residuo=FXMLDocumentController.util.MyMathRound(residuo_base, 3);
                                            
                                            lista_3.add(new ColumnTablePoolCompleta(id,
                                            prodotto,
                                            prodotto,
                                            codice,
                                            descr,
                                            giacenza,
                                            residuo,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            null,
                                            0.0,
                                            0.0,
                                            true,
                                            codice,
                                            codice,
                                            null,
                                            null,
                                            prodotto,
                                            descr,
                                            prodotto,
                                            0.0,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            "",
                                            "",
                                            "",
                                            capacita
                                    ));
                                        }
                                    }
                                }
                                else{
                                // A vasca that is not a source keeps its own residuo.
                                lista_3.add(new ColumnTablePoolCompleta(id,
                                            prodotto,
                                            prodotto,
                                            codice,
                                            descr,
                                            giacenza,
                                            residuoV,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            null,
                                            0.0,
                                            0.0,
                                            true,
                                            codice,
                                            codice,
                                            null,
                                            null,
                                            prodotto,
                                            descr,
                                            prodotto,
                                            0.0,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            codice,
                                            "",
                                            "",
                                            "",
                                            capacita
                                    ));
                                }
                                // Setting the same list again is needed only the first time; after
                                // that the list and the table stay in step.
                                table_3.setItems(lista_3);
                            }
                            else{
                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                }
                
                
            }
            
            
            
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            // Shows load, URI and JSON errors in a dialog; anything else, such as a
            // NullPointerException, propagates to the FX event handler.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        
    }
    
        /**
         * Adds a source to lista_1. The user first picks a product. Products whose unit is neither
         * litres nor kilograms with a known positive density are added as a single row without a
         * vasca, holding their total stock. All others go on to a vasca picker.
         */
        @FXML
    void btnAggiungi1(ActionEvent event) {

        try {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchProdottoController_2 controller = loader.getController();

        //VERIFICA SE PROCEDURA IN GESTIONE VASCHE O MENO
                    HashMap lis=FXMLDocumentController.util.getParameters();
                    boolean GESTIONE_VASCHE=Boolean.valueOf((boolean) lis.get("GESTIONE_VASCHE"));
                    
                if(GESTIONE_VASCHE==true){
                    // Both branches use the same category filter; only the third argument differs,
                    // ">0" when vasche are managed and empty otherwise.
                    controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=15) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=16) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=17) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=19) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=20) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=129) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=201) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=202))", ">0");
                }
                else{
                    controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=2) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=3) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=15) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=16) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=17) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=19) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=20) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=129) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=201) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=202))", "");
                }
                
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice = controller.getCodice();
        String descr = controller.getDesString();
        // These getter results are discarded; only codice and descr are used below.
        controller.getAttoCert();
        controller.getAnno();
        controller.getCapacita();
        controller.getID();

        stage.close();

        // An empty code means the product picker was closed without a choice.
        if (!codice.equals("")) {

            FXMLDocumentController.util.getParameters();
            String prodotto = codice;
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        double massa=0;
                        if (!prodotto.equals("")) {
                            if(!sian.contains("#ERR")){
                                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                for(int i=0;i<ar.length();i++){
                                    JSONObject obj=ar.getJSONObject(i);
                                    // With several JSON records, the density of the last one wins;
                                    // if sian contains "#ERR", massa stays 0.
                                    massa=(double) obj.getDouble("sian_massa_volumica");
                                }
                            }
                        }
                    
                    // True unless the unit is "l", or it is "kg" with a density above 0. Example:
                    // "kg" with massa 0 takes this branch and gets no vasca.
                    if((!um.toLowerCase().equals("l")) && ((!um.toLowerCase().equals("kg")) || !(massa>0))){
                        
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                Double giacenza = 0.0;

                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        // The last record's "litri" wins; a bad record raises a dialog but does
                        // not stop the loop.
                        giacenza = (double) rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }

                // Row id 0 and empty vasca fields mark a row with no vasca.
                lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" , 0.0));

                table_1.setItems(lista_1);
                        
                        
                    }
                else{
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        
                        if(GESTIONE_VASCHE==true){
                            // Only vasche holding this product with stock above 0 are offered.
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+escapeSqlString(prodotto)+"'  GROUP BY codice_vaso ");
                        }else{
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        
                        String codiceV = "";
                        String descrV= "";
                        Double capacitaV= 0.0;
                        Double residuoV= 0.0;
                        Double giacenzaV = 0.0;
                        int idV = 0;
                        
                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if(listas!=null){
                            for(int o=0;o<listas.size();o++){
                                codiceV = listas.get(o).getColumn_codice_vaso();
                                descrV= listas.get(o).getColumn_descr_vaso();
                                capacitaV= listas.get(o).getColumn_capacita();
                                residuoV= listas.get(o).getColumn_residuo();
                                giacenzaV = listas.get(o).getColumn_esi();
                                idV= listas.get(o).getColumn_id();

                                if(!codiceV.equals("")){

                                    int s=0;
                                    for(int i=0;i<lista_1.size();i++){
                                        if(lista_1.get(i).getColumn_codiceVasca().equals(codiceV)){
                                            s++;
                                        }
                                    }

                                    // Duplicate check on lista_1 only, by vasca code, regardless
                                    // of product.
                                    if(s==0){
                                        lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, descr, codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" , capacitaV));

                                        table_1.setItems(lista_1);
                                    }
                                    else{
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                }
        }

            
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Adds a source row to lista_2 for the product typed in editText_prodotto2, using the same
     * unit/density rule as btnAggiungi1. Unlike lista_1, table_2 is never given lista_2 here, so
     * the rows become visible only if table_2 is bound elsewhere.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) {

        try {

        String prodotto = editText_prodotto2.getText().trim();

            HashMap lis=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=Boolean.valueOf((boolean) lis.get("GESTIONE_VASCHE"));
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                        double massa=0;
                        // An empty product skips everything, including the vasca picker; nothing
                        // is added.
                        if (!prodotto.equals("")) {
                            if(!sian.contains("#ERR")){
                                JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                                for(int i=0;i<ar.length();i++){
                                    JSONObject obj=ar.getJSONObject(i);
                                    massa=(double) obj.getDouble("sian_massa_volumica");
                                }
                            }
                    
                    if((!um.toLowerCase().equals("l")) && ((!um.toLowerCase().equals("kg")) || !(massa>0))){
                        
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                Double giacenza = 0.0;

                for (int i = 0; i < arrayJson.length(); i++) {
                    try {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        giacenza = (double) rec.getDouble("litri");
                    } catch (JSONException ex) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    }
                }

                lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" , 0.0));
                        
                        
                    }else{

                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchVasca_2 controller2 = loader.getController();
                        if(GESTIONE_VASCHE==true){
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='"+escapeSqlString(prodotto)+"'  GROUP BY codice_vaso ");
                        }else{
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        String codice = "";
                        String descr= "";
                        Double capacita= 0.0;
                        Double residuo= 0.0;
                        Double giacenza = 0.0;
                        int id = 0;

                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if(listas!=null){
                            for(int o=0;o<listas.size();o++){
                                codice = listas.get(o).getColumn_codice_vaso();
                                descr= listas.get(o).getColumn_descr_vaso();
                                capacita= listas.get(o).getColumn_capacita();
                                residuo= listas.get(o).getColumn_residuo();
                                giacenza = listas.get(o).getColumn_esi();
                                id= listas.get(o).getColumn_id();

                                if(!codice.equals("")){

                                    int s=0;
                                    // Duplicate check on lista_2 by vasca code.
                                    for(int i=0;i<lista_2.size();i++){
                                        if(lista_2.get(i).getColumn_codiceVasca().equals(codice)){
                                            s++;
                                        }
                                    }

                                    if(s==0){
                                        lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "" ,capacita));
                                    }
                                    else{
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                }
                        }
            
        } catch (IOException | JSONException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Opens the product registry to create a product seeded with the code in editText_prodotto3.
     * On return, the field is locked to the created code, or it is cleared and made editable if
     * none was created.
     */
    @FXML
    void btnCrea(ActionEvent event) {
            
            try {
                
                String prodotto1=editText_prodotto3.getText().trim();
                
                if(!prodotto1.equals("")){
                
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent rootLayout=loader.load();
                Scene scene=new Scene(rootLayout);

                Stage stage = new Stage();
                stage.setTitle("ANAGRAFICA PRODOTTI");
                // If the icon resource is absent, getResourceAsStream returns null and the Image
                // constructor fails; the broad catch below shows that as an error dialog.
                stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                stage.setScene(scene);

                AnagProdottiController controller = (AnagProdottiController) loader.getController();
                controller.setMyPrimaryStage(stage);
                controller.setTipoVinoCrea(prodotto1);
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setMaximized(true);
                stage.setResizable(true);
                stage.showAndWait();

                stage.close();

                String codice = controller.getCodiceTipoVino();
                // The result is discarded.
                controller.getAttocert();

                if(!codice.equals("")){    
                    editText_prodotto3.setText(codice);
                    editText_prodottodescr3.setText(controller.getDescrizioneTipoVino());
                    editText_prodotto3.setEditable(false);
                    
                }
                else{
                    editText_prodotto3.setText("");
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setEditable(true);
                }
                
                }
                
            } catch (Exception ex) {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
            }
        
    }
    
        //BOTTONE DEL::
    @FXML
    void btnDelete1(ActionEvent event) {
        
        // -1 means no selected row; the index is the visible row position, which matches the list
        // index only while the table is unsorted.
        int idriga=table_1.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_1.remove(idriga);
            table_1.setItems(lista_1);
            table_1.refresh();
        }
    }
    
    @FXML
    void btnDelete3(ActionEvent event) {
        
        int idriga=table_3.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_3.remove(idriga);
            table_3.setItems(lista_3);
            table_3.refresh();
        }
    }
    
    @FXML
    void btnDelete2(ActionEvent event) {

        int idriga=table_2.getSelectionModel().getSelectedIndex();
        if(idriga!=-1){
            lista_2.remove(idriga);
            table_2.setItems(lista_2);
            table_2.refresh();
        }
    }

    
}
