package vin.operazioni;
import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

/**
 * JavaFX controller for a tab with two product code/description field pairs; typing the first
 * character into a code field opens a modal product search, and elimina removes an operation
 * together with its linked external documents.
 */
public class TabSPABController implements Initializable {
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_prodotto5;
    @FXML
    public TextField editText_prodottodescr5;
    
    boolean GESTIONE_VASCHE=false;
    WorkIndicatorDialog wd=null;
    
    /**
     * Deletes operation id_delete in a fixed order: external documents first, then the database
     * rows. Every shown exit returns false, so the return value does not tell success from
     * failure; the outcome is left in wd.labelWord, which starts with "#ERR:" on failure. wd is
     * null unless set elsewhere, so it must be assigned before any error path runs.
     */
    public boolean elimina(int id_delete){
        int id_sian_deri=0;
        String cod_oper_de="";
        //--------------------------------------------------------------------------------
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        //--------------------------------------------------------------------------------
        String data_oper="";
        String data_select="";
        String tipo_ins[][]=null;
        String valore[][]=null;
        String strJson="";
        try{ 
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            
            //////////////////////////////////////////////////////////
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            
            //RECUPERA I DOCUMENTI MEXAL DA CANCELLARE
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            
            // The first request is built with "ON" and the two reads below with "OFF"; the final
            // write batch uses "ON" again.
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
            
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            // A reply containing "#ERR:" aborts the whole deletion before any row is touched; "[]"
            // means no external documents are linked, and the deletion goes on.
            if(!data_select.contains("#ERR:")){
                if(!data_select.equals("[]")){
                    JSONObject rec;
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        try{
                            int mx_num[]= new int[1];
                            String mx_data[]= new String[1];
                            String mx_cod_cli[]= new String[1];
                            String mx_sigla[]= new String[1];
                            int mx_ser[]= new int[1];
                            int mx_mag[]= new int[1];
                            rec=arrayJson.getJSONObject(i);
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            mx_num[0]=rec.getInt("mx_doc_num");
                            mx_ser[0]=rec.getInt("mx_doc_ser");
                            mx_cod_cli[0]=rec.getString("mx_doc_clifor");

                            // Each document is passed through one-element arrays, matching the
                            // signature deleteDocMexal expects.
                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // A document the remote side no longer has counts as already deleted,
                            // so a retried deletion does not stop here.
                            if(err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
                                
                            }else{
                                wd.labelWord="#ERR:"+err;
                                // On the first failed document the loop stops, but execution still
                                // goes on to the database deletion below, because break leaves
                                // only the loop and does not return.
                                break;
                            }
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                //RECUPERO DATI ID SIAN DERIVANTE
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){
                    JSONObject rec;
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // If several rows come back, the last one wins; with none, id_sian_deri stays
                    // 0 and no history row is inserted.
                    for(int i=0;i<arrayJson.length();i++){
                        try{
                            rec=arrayJson.getJSONObject(i);
                            id_sian_deri=rec.getInt("invio_sian_id");
                            cod_oper_de=rec.getString("cod_oper");
                            data_oper=rec.getString("data_oper");
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }else{
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }

                // id_mov_ is read here but is not used by any later statement in this method.
                int id_mov_=0;
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){
                    JSONObject rec;
                    JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++){
                        try{
                            rec=arrayJson.getJSONObject(i);
                            id_mov_=rec.getInt("id");
                        }catch(JSONException ex){
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }else{
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lenghtBidimensionalArray = new ArrayList<>();
                int iterator=0;

                // One parameter row per queued statement: row 0 for the DELETE and row 1 for the
                // history INSERT when one is needed. strSQL, tipoSQL, tipo_ins/valore and
                // lenghtBidimensionalArray must stay index-aligned.
                if(id_sian_deri>0){
                    tipo_ins=new String[2][14];
                    valore=new String[2][14];
                }else{
                    tipo_ins=new String[1][14];
                    valore=new String[1][14];
                }
                //COLA DI ISTRUZIONI SQL

                //--------------------------------------------------------------------------------
                //CANCELLA OPERAZIONE
                lastID.add(false);
                strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("delete");
                // A length of 0 marks a statement with no bound parameters; its placeholder row
                // holds only empty strings.
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0]="";
                valore[iterator][0]="";
                iterator=iterator+1;
                //--------------------------------------------------------------------------------
                lastID.add(false);
                // When the operation was already sent (invio_sian_id > 0), a new operation of type
                // "C" pointing at the same submission id is recorded, so the deletion stays
                // traceable.
                if(id_sian_deri>0){
                    //INSERISCE STORICO OPERAZIONE
                    strSQL.add("INSERT INTO c_operazioni (azienda,"
                            +"sotto_az,"
                            +"cod_oper,"
                            +"data_oper,"
                            +"mx_doc_sigla,"
                            +"mx_doc_ser,"
                            +"mx_doc_num,"
                            +"mx_doc_causale,"
                            +"mx_doc_clifor,"
                            +"mx_doc_magazzino,"
                            +"icqrf,"
                            +"cod_committente,"
                            +"tipo_oper,"
                            +"invio_sian_id"
                        +") VALUES ("
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?,"
                            +"?"
                        +")");
                    tipoSQL.add("insert");
                    // The 14 matches the 14 placeholders and the 14 entries each in tipo_ins and
                    // valore; change all four together.
                    lenghtBidimensionalArray.add(14);
                    lastID.add(false);
                    tipo_ins[iterator][0]="string";
                    tipo_ins[iterator][1]="string";
                    tipo_ins[iterator][2]="string";
                    // data_oper is passed back exactly as it was read, typed "date".
                    tipo_ins[iterator][3]="date";
                    tipo_ins[iterator][4]="string";
                    tipo_ins[iterator][5]="int";
                    tipo_ins[iterator][6]="int";
                    tipo_ins[iterator][7]="int";
                    tipo_ins[iterator][8]="string";
                    tipo_ins[iterator][9]="int";
                    tipo_ins[iterator][10]="string";
                    tipo_ins[iterator][11]="string";
                    tipo_ins[iterator][12]="string";
                    tipo_ins[iterator][13]="int";
                    valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;
                    valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
                    valore[iterator][2]=cod_oper_de;
                    valore[iterator][3]=data_oper;
                    // The document fields are blanked or zeroed because the history row no longer
                    // refers to any external document.
                    valore[iterator][4]="";
                    valore[iterator][5]="0";
                    valore[iterator][6]="0";
                    valore[iterator][7]="0";
                    valore[iterator][8]="";
                    valore[iterator][9]="0";
                    valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                    valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
                    valore[iterator][12]="C";
                    valore[iterator][13]=""+id_sian_deri;
                    iterator=iterator+1;

                }
                //////////////////////////////////////////////////////////

                strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if(!data_select.contains("#ERR:")){

                }else{
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
            }else{
                wd.labelWord="#ERR:"+data_select;
                return false;
            }
        }catch(Exception ex){
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
        return false;
    }
    
    /**
     * Fires on each text change of editText_prodotto5, but only when the length is exactly 1,
     * which is the first character typed. Text set by code, or longer input, does not reopen the
     * search.
     */
    private void onProdotto5Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            if(newValue.equals("")==false && newValue.length() == 1){
                // The result of trim is discarded, so the field text is left unchanged.
                editText_prodotto5.getText().trim();
                
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller=(SearchProdottoController_2) loader.getController();
                // Search filter: physical state 1 and product categories 24, 25 or 26. The columns
                // are cast to unsigned so they compare as numbers.
                controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)"
                    + " AND ( "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=24) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=25) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=26)"
                    + " )","");
                
                stage.initModality(Modality.APPLICATION_MODAL); 
                stage.setResizable(false);
                // Blocks until the search window is closed; the controller's getters are read only
                // after that.
                stage.showAndWait();
                
                String codice=controller.getCodice();
                String descr=controller.getDesString();
                // These getter results are discarded; only the code and the description are used.
                controller.getAttoCert();
                controller.getStatoFisico();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
              
                // An empty code means nothing was picked. The field is then cleared and left
                // editable, and clearing it does not retrigger the search, because the length is
                // 0.
                if(codice.equals("")==false){
                    editText_prodotto5.setText(codice);
                    // The field is locked once a product is chosen, so the user cannot type
                    // further and retrigger the search.
                    editText_prodotto5.setEditable(false);
                    editText_prodottodescr5.setText(descr);
                }else{
                    editText_prodotto5.setText("");
                    editText_prodotto5.setEditable(true);
                    editText_prodottodescr5.setText("");
                }
                
                stage.close();
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" ,""+ex.toString());
        }
    }
    
    /**
     * The same first-character trigger as onProdotto5Changed, for editText_prodotto2, limited to
     * product category 34.
     */
    private void onProdotto2Changed(ObservableValue observable, String oldValue, String newValue) {
        try {
            if(newValue.equals("")==false && newValue.length() == 1){
                editText_prodotto2.getText().trim();
                
                FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller=(SearchProdottoController_2) loader.getController();
                // When GESTIONE_VASCHE is on, the third argument ">0" is also passed to the
                // search; otherwise that argument is empty.
                if(GESTIONE_VASCHE==true){
                    controller.setSearch(newValue,"  AND (CAST(a.sian_cat_prodotto AS UNSIGNED)=34) ",">0");
                }else{
                    controller.setSearch(newValue,"  AND (CAST(a.sian_cat_prodotto AS UNSIGNED)=34) ","");
                }
                
                stage.initModality(Modality.APPLICATION_MODAL); 
                stage.setResizable(false);
                stage.showAndWait();
                
                String codice=controller.getCodice();
                String descr=controller.getDesString();
                controller.getAttoCert();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
              
                // The description is set before the code here, the reverse of the order in
                // onProdotto5Changed. The listener ignores any change whose length is not 1.
                if(codice.equals("")==false){
                    editText_prodottodescr2.setText(descr);
                    editText_prodotto2.setText(codice);
                    editText_prodotto2.setEditable(false);
                }else{
                    editText_prodottodescr2.setText("");
                    editText_prodotto2.setText("");
                    editText_prodotto2.setEditable(true);
                }
                
                stage.close();
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "" ,""+ex.toString());
        }
    }
}
