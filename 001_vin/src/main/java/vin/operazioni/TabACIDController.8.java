package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableAcidProd2;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabACIDController implements Initializable {
    
    @FXML public TextField editText_prodotto1;
    @FXML public TextField editText_prodottodescr1;
    @FXML public TextField editText_prodotto3;
    @FXML public TextField editText_prodottodescr3;

    private ObservableList<ColumnTableAcidProd2> lista_2               = FXCollections.observableArrayList();
    WorkIndicatorDialog wd=null;
    
    /**
     * Deletes operation id_delete in four round trips to the server: Mexal documents first, then
     * the operation's own row is read, then its movement id, then one batched DELETE, plus an
     * INSERT when the operation carried a SIAN submission id. Every step that sees "#ERR:" in the
     * reply stops the method, so later steps never run after a failed one.
     */
    public boolean elimina(int id_delete){
        int id_sian_deri=0;
        String cod_oper_de="";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str="";
        String data_select="";
        String data_oper="";
        String[][] tipo_ins=null;
        String[][] valore=null;
        String strJson="";
        try{
            List<String> lista_id = new ArrayList<>();
            lista_id = new ArrayList<>();
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();
            
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();

            lastID.add(false);
            // Reads the Mexal document keys of every movement of this operation; each returned row
            // is one document to delete on the Mexal side before the local rows go.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
                // "[]" is the reply for no rows; such an operation has no Mexal documents and goes
                // straight to the local deletion.
                if(!data_select.equals("[]")){
                     JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                     for (int i = 0; i < arrayJson.length(); i++) {
                        try{
                            // The one-element arrays match the array parameters of deleteDocMexal;
                            // each loop pass sends exactly one document.
                            int [] mx_num=new int[1];
                            String [] mx_data=new String[1];
                            String [] mx_cod_cli=new String[1];
                            String [] mx_sigla=new String[1];
                            int [] mx_ser=new int[1];
                            int [] mx_mag=new int[1];
                            JSONObject rec= arrayJson.getJSONObject(i);
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            // Dashes are stripped from the date, so "2023-05-10" is sent as
                            // "20230510".
                            mx_data[0] =rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] =rec.getInt("mx_doc_magazzino");
                            mx_num[0] =rec.getInt("mx_doc_num");
                            mx_ser[0] =rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] =rec.getString("mx_doc_clifor");
                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            if(!err.contains("#OK:")){
                                // A document already missing in Mexal is not treated as an error,
                                // so the deletion can be repeated after a partial run.
                                if(err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
                                }else{
                                    wd.labelWord="#ERR:"+err;
                                     break;
                                }
                            }
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                     }
                }
            }else{
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
                return false;
            }
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();            
            lastID.add(false);
            // Keeps the SIAN submission id, operation code and date of the row about to be
            // deleted; they are needed to rebuild the placeholder row below. With several rows the
            // last one read wins; with none the id stays 0 and no placeholder is inserted.
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
                 JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 for (int i = 0; i < arrayJson.length(); i++) {
                    try{
                        JSONObject rec= arrayJson.getJSONObject(i);
                        id_sian_deri =rec.getInt("invio_sian_id");
                        cod_oper_de  =rec.getString("cod_oper");
                        data_oper  =rec.getString("data_oper");
                    }catch(JSONException ex){
                        wd.labelWord="#ERR:"+ex.toString();
                        return false;
                    }
                 }
            }else{
                wd.labelWord="#ERR:"+data_select;
                 return false;
            }
            int id_mov_=0;
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();            
            lastID.add(false);
            // With several movements only the last id read is kept in id_mov_.
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
                 JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 for (int i = 0; i < arrayJson.length(); i++) {
                    try{
                        JSONObject rec= arrayJson.getJSONObject(i);
                        id_mov_ =rec.getInt("id");
                    }catch(JSONException ex){
                        wd.labelWord="#ERR:"+ex.toString();
                        return false;
                    }
                 }
            }else{
                wd.labelWord="#ERR:"+data_select;
                 return false;
            }
            strSQL      = new ArrayList<>();
            tipoSQL     = new ArrayList<>();
            lastID      = new ArrayList<>();
            lenghtBidimensionalArray = new ArrayList<>();
            int iterator=0;
            // One row of parameters per statement in the batch: row 0 for the DELETE, row 1 for
            // the optional INSERT. Each row has 14 slots to fit the 14 placeholders of the INSERT.
            if(id_sian_deri>0){
                tipo_ins=new String[2][14];
                valore  =new String[2][14];
            }else{
                tipo_ins=new String[1][14];
                valore  =new String[1][14];
            }
            lastID.add(false);
            strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("delete");
            // A length of 0 tells makeStringJsonDB that the DELETE has no bound parameters, so
            // only slot 0 of its row is filled, with empty strings.
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0]="";
            valore[iterator][0]  ="";
            iterator=iterator+1;
            
            lastID.add(false);
            // When the operation had been sent to SIAN, a row with the same cod_oper, data_oper
            // and invio_sian_id and tipo_oper "C" takes its place, so the SIAN link outlives the
            // deletion. The Mexal document fields are written as "" or "0" because those documents
            // were deleted above.
            if(id_sian_deri>0){
                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                tipoSQL.add("insert");
                // 14 matches the number of "?" placeholders and the number of type and value slots
                // filled below; all three must change together.
                lenghtBidimensionalArray.add(14);
                lastID.add(false);
                // Type tags in placeholder order: slot 3 (data_oper) is a date, slots 5, 6, 7, 9
                // and 13 are integers; the values below are all passed as strings and converted by
                // these tags.
                tipo_ins[iterator][0]="string";tipo_ins[iterator][1]="string";tipo_ins[iterator][2]="string";tipo_ins[iterator][3]="date";tipo_ins[iterator][4]="string";
                tipo_ins[iterator][5]="int";tipo_ins[iterator][6]="int";tipo_ins[iterator][7]="int";tipo_ins[iterator][8]="string";tipo_ins[iterator][9]="int";
                tipo_ins[iterator][10]="string";tipo_ins[iterator][11]="string";tipo_ins[iterator][12]="string";tipo_ins[iterator][13]="int";
                valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;valore[iterator][2]=cod_oper_de;valore[iterator][3]=data_oper;valore[iterator][4]="";
                valore[iterator][5]="0";valore[iterator][6]="0";valore[iterator][7]="0";valore[iterator][8]="";valore[iterator][9]="0"; valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;valore[iterator][12]="C";valore[iterator][13]=id_sian_deri+"";
                iterator=iterator+1;
            }
            // The DELETE and the INSERT travel in one request, so the server receives them
            // together in the order they were added.
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:")){
            }else{
                wd.labelWord="#ERR:"+data_select;
                 return false;
            }
            return false;
        }catch(Exception ex){
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
     }

    @FXML
    private void btnAggiungiProd2(ActionEvent event) {
        try {
            // Opens the product search as a modal window and, if a code is chosen, adds it to
            // lista_2 with id "0" and both quantities at 0.00.
            FXMLLoader loader                                                       = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage                                                             = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();
            // GESTIONE_VASCHE must be present in the parameters map as a Boolean; a missing key
            // makes the cast unboxing fail.
            HashMap lis         = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
            // Both branches restrict the search to categories 107, 110, 111 and 112; the third
            // argument ">0" is passed only when tank management is on.
            if(GESTIONE_VASCHE)controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=107) OR (CAST(sian_cat_prodotto AS UNSIGNED)=110) OR (CAST(sian_cat_prodotto AS UNSIGNED)=111) OR (CAST(sian_cat_prodotto AS UNSIGNED)=112)  ) ", ">0");
            else controller.setSearch("", " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=107) OR (CAST(sian_cat_prodotto AS UNSIGNED)=110) OR (CAST(sian_cat_prodotto AS UNSIGNED)=111) OR (CAST(sian_cat_prodotto AS UNSIGNED)=112)  ) ", "");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice                                   = controller.getCodice();
            String descr                                    = controller.getDesString();
            // An empty code means the search window was closed without a choice, and nothing is
            // added.
            if(!codice.equals("")){
                lista_2.add(new ColumnTableAcidProd2("0",codice,descr,0.00d,0.00d));
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        }
    }
    
    @FXML
    private void btnEliminaProd2(ActionEvent event) { 
        
    }
    
    
    /**
     * Listener for the product-3 field. The search opens only when the text goes to exactly one
     * character, so typing the first letter triggers it and the later characters, or the code
     * written back by the search, do not.
     */
    private void handleProdotto3Change(ObservableValue observable, String oldValue, String newValue){
        try{
            // logica per la selezione del prodotto
            if(!newValue.equals("")){
                if(newValue.length()==1){
                    String prodotto=editText_prodotto3.getText().trim();
                    FXMLLoader loader                                               = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage                                                     = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    // Limits the search to products with physical state 1 and categories 1, 2, 3,
                    // 4, 7, 8, 13, 21, 23 and 41, seeded with what the user typed.
                    controller.setSearch(prodotto, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND  "
                            + "((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=7)  "
                            + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ", "");
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String codice                                                   = controller.getCodice();
                    String descr                                                    = controller.getDesString();
                    controller.getAttoCert();
                    controller.getStatoFisico();
                    controller.getAnno();
                    controller.getCategoriaProd();
                    controller.getCapacita();
                    controller.getID();
                    // A chosen code locks the field so further typing cannot reopen the search; no
                    // choice clears both fields and leaves the field editable for a new attempt.
                    if(!codice.equals("")){
                        editText_prodotto3.setText(codice);
                        editText_prodotto3.setEditable(false);
                        editText_prodottodescr3.setText(descr);
                    }else{
                        editText_prodotto3.setText("");
                        editText_prodotto3.setEditable(true);
                        editText_prodottodescr3.setText("");
                    }
                    stage.close();
                }
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }
   
    /**
     * Field read by handleProdotto1Change to pick the search filter; it starts false and differs
     * from the local value read from the parameters in btnAggiungiProd2.
     */
    boolean GESTIONE_VASCHE=false;
    /**
     * Same flow as handleProdotto3Change for the product-1 fields; the category filter is the same
     * and only the third argument changes with GESTIONE_VASCHE.
     */
    private void handleProdotto1Change(ObservableValue observable, String oldValue, String newValue){
        try{
            // logica per la selezione del prodotto
            if(!newValue.equals("")){
                if(newValue.length()==1){
                    String prodotto=editText_prodotto1.getText().trim();
                    FXMLLoader loader                                               = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    Stage stage                                                     = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchProdottoController_2 controller = loader.getController();
                    if(GESTIONE_VASCHE){
                        controller.setSearch(prodotto, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND  "
                            + "((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=41)  "
                            + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ", ">0");
                    }else{
                        controller.setSearch(prodotto, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND  "
                            + "((CAST(sian_cat_prodotto AS UNSIGNED)=1)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=2)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=3)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=7)  "
                            + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR "
                            + "(CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ", "");
                    }
                    
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                    String codice                                                   = controller.getCodice();
                    String descr                                                    = controller.getDesString();
                    controller.getAttoCert();
                    controller.getStatoFisico();
                    controller.getAnno();
                    controller.getCategoriaProd();
                    controller.getCapacita();
                    controller.getID();
                    if(!codice.equals("")){
                        editText_prodotto1.setText(codice);
                        editText_prodotto1.setEditable(false);
                        editText_prodottodescr1.setText(descr);
                    }else{
                        editText_prodotto1.setText("");
                        editText_prodotto1.setEditable(true);
                        editText_prodottodescr1.setText("");
                    }
                    stage.close();
                }
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }
    
    /**
     * Any exception from the load check is swallowed, so a failed check leaves the edited cell as
     * it is without a message.
     */
    private void handleCaricoEdit(TableColumn.CellEditEvent t) {
        try {
            caricoControlloL(t);
        } catch (Exception ex) {}
    }
    
    /**
     * Stores the new send flag on the edited row; the new value must be a Boolean and the row a
     * ColumnTablePoolCompleta, otherwise the casts throw.
     */
    private static void handleCaricoInvio(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((boolean) t.getNewValue());
    }
    
    /**
     * Any exception from the unload check is swallowed, as in handleCaricoEdit.
     */
    private void handleScaricoEdit(TableColumn.CellEditEvent t) {
        try {
            scaricoControlloL(t);
        } catch (Exception ex) {}
    }
    
    /**
     * Same as handleCaricoInvio, for the unload table.
     */
    private static void handleScaricoInvio(TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((boolean) t.getNewValue());
    }
}
