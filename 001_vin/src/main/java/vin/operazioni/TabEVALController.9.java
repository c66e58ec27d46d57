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
 * Controller for the EVAL tab. It holds three product code and description field pairs and deletes
 * an operation together with its linked records.
 */
public class TabEVALController implements Initializable {

    @FXML
    public TextField editText_prodotto1;
    @FXML
    public TextField editText_prodottodescr1;
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    public TextField editText_prodottodescr3;
    
    
    /**
     * Chooses which third argument the first and second product searches pass to setSearch: ">0"
     * when true, "" when false.
     */
    boolean GESTIONE_VASCHE = false;
    
    /**
     * elimina writes its error messages to wd.labelWord, so wd must be assigned before elimina is
     * called.
     */
    WorkIndicatorDialog wd = null;
    
    
    
    /**
     * Deletes operation id_delete in three stages. First it removes the documents recorded in
     * c_movimenti_mx through sk1Comm. Then it reads the operation's invio_sian_id, cod_oper and
     * data_oper. Last, it sends one batch that deletes the c_operazioni row and, when
     * invio_sian_id > 0, inserts a row with tipo_oper "C" for the same invio_sian_id. Any failure
     * puts "#ERR:" plus the message in wd.labelWord and returns false.
     */
    public boolean elimina(int id_delete)
    {
        int id_sian_deri =0;
        String cod_oper_de= "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String data_oper= "";
                
        String strJson = "";
                
        try                
        {
            
            List<String> listaVuota1 = new  ArrayList<>();
            List<String> listaVuota2 = new ArrayList<>();
            strSQL = new ArrayList<>(); 
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            /* ELIMINA GLI EVENTUALI DOCUMENTI DI MEXAL COLLEGATI AD UNA OPERAZIONE */
            strSQL = new ArrayList<>(); 
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null,lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
            // The server reports failure by putting "#ERR:" somewhere in the reply text, so a
            // contains check is used rather than equals.
            if (data_select.contains("#ERR:")) {
                wd.labelWord ="#ERR:" + data_select;
                return false;
            } else {
                // "[]" is an empty result, and parsing is skipped. Even with no documents the
                // method still goes on to read and delete the operation.
                if (!data_select.equals("[]"))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); /* ricavo un array json */
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                    
                            // deleteDocMexal takes arrays, so each value is wrapped in a
                            // single-element array.
                            int mx_num[] = new int[1];
                            String mx_data[] = new String[1];
                            String mx_cod_cli[] = new String[1];
                            String mx_sigla[] = new String[1];
                            int mx_ser[] = new int[1];    
                            int mx_mag[] =  new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] =  rec.getString("mx_doc_sigla");
                            // The date is sent without dashes, so YYYY-MM-DD becomes YYYYMMDD.
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] =rec.getInt("mx_doc_magazzino");
                            mx_num[0]= rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // A "DOCUMENTO NON TROVATO" reply, in any case, counts as success, so
                            // a document that was already removed does not block the deletion. Any
                            // other reply without "#OK:" stops the loop over documents.
                            if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                            {
                                wd.labelWord=  "#ERR:"+err;
                                break;
                            }
                        } catch (JSONException e) {
                            wd.labelWord=  "#ERR:"+e.toString();
                            return false;
                        }
                    }
                }
                
                strSQL = new ArrayList<>(); 
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                // The first argument differs here ("OFF") from the first query and the final batch
                // ("ON"). Keep each call's value when changing these requests.
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:")) {
                    wd.labelWord ="#ERR:" + data_select;
                    return false;
                } else {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); /* ricavo un array json */
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // If the query returns more than one row, each one overwrites these
                            // values, so the last row wins.
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");

                        } catch (JSONException e) {
                            wd.labelWord=  "#ERR:"+e.toString();
                            return false;
                        }
                    }
                    
                    int id_mov_ = 0;
                    strSQL = new ArrayList<>(); 
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null,lastID,null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:")) {
                        wd.labelWord ="#ERR:" + data_select;
                        return false;
                    } else {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select); /* ricavo un array json */
                        for (int i = 0; i < arrayJson1.length(); i++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");

                            } catch (JSONException e) {
                                wd.labelWord=  "#ERR:"+e.toString();
                                return false;
                            }
                        }
                        
                    
                        strSQL = new ArrayList<>(); 
                        tipoSQL = new ArrayList<>();
                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray = new ArrayList<>();

                        int iterator = 0; //INITERATOR X ARRAY BIDIMENSIONALE
                        // id_sian_deri keeps its initial 0 when the operation row is missing or
                        // has invio_sian_id 0. In that case only the DELETE is sent.
                        if (id_sian_deri > 0)
                        {
                            // There is one row per statement in the final batch. Row 0 belongs to
                            // the DELETE and row 1 to the optional INSERT, so with invio_sian_id =
                            // 5 there are 2 rows, and with 0 there is 1. Each row has 14 columns
                            // to match the INSERT's 14 placeholders.
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        }
                        else
                        {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];                    
                        }
                    

                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");

                        // lenghtBidimensionalArray has one entry per statement, in the same order
                        // as strSQL. The DELETE has no bound parameters, so its count is 0 and its
                        // row 0 holds only empty placeholders.
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        iterator++;
                        
                        lastID.add(false);
                        if (id_sian_deri > 0) 
                        {
                            /* INSERT DELLE MOVIMENTAZIONI FATTE SU SIAN E QUINDI, NECESSARIE DA CANCELLARE */
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            lenghtBidimensionalArray.add(14);

                            lastID.add(false);
                            // tipo_ins[iterator][k] gives the type for placeholder k+1 and must
                            // stay in step with the column list and with valore. For example,
                            // index 3 is "date" for data_oper, and index 13 is "int" for
                            // invio_sian_id.
                            tipo_ins[iterator][0] = "string";
                            tipo_ins[iterator][1] = "string";
                            tipo_ins[iterator][2] = "string"; 
                            tipo_ins[iterator][3] = "date"; 
                            tipo_ins[iterator][4] = "string"; 
                            tipo_ins[iterator][5] = "int"; 
                            tipo_ins[iterator][6] = "int";
                            tipo_ins[iterator][7] = "int";
                            tipo_ins[iterator][8] = "string";
                            tipo_ins[iterator][9] = "int";
                            tipo_ins[iterator][10] = "string";
                            tipo_ins[iterator][11] = "string";
                            tipo_ins[iterator][12] = "string";
                            tipo_ins[iterator][13] = "int";

                            valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                            valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                            valore[iterator][2] = cod_oper_de;
                            valore[iterator][3] = data_oper; 
                            valore[iterator][4] = "";
                            valore[iterator][5] = "0";
                            valore[iterator][6] = "0";
                            valore[iterator][7] = "0";
                            valore[iterator][8] = "";
                            valore[iterator][9] = "0";
                            valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                            valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                            valore[iterator][12] = "C";
                            // id_sian_deri is sent as text, for example 5 becomes "5". The "int"
                            // entry in tipo_ins sets its type.
                            valore[iterator][13] = "" + id_sian_deri;
                            iterator++;

                        }
                        // DELETE and INSERT go together in one request. strSQL, tipoSQL, tipo_ins
                        // and valore must all list the statements in the same order.
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore,lastID,lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,  "dbInteraction#@" + strJson);
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord ="#ERR:" + data_select;
                            return false;
                        } else {
                            
                            return false;

                        }
                    }
                }
            }
            
        }
        catch(Exception ex)
        {
            wd.labelWord =  "#ERR:" + ex.toString();
            return false;
        }
    }
    
    
    /**
     * Same flow as onProdotto1Changed for the third field. It always passes "" as the third
     * argument, whatever GESTIONE_VASCHE is.
     */
    private void onProdotto3Changed(ObservableValue obs, String ov,
            String nv) {
        try {
            if (nv.equals("")) {
                return;
            }
            if (nv.length() == 1) {
                
                String campo = editText_prodotto3.getText().trim();
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                // Unlike the other two fields, this filter does not depend on GESTIONE_VASCHE.
                controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=20) )","");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                /* CONTROLLO RItorno del client */
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getAnno(); 
                controller.getCapacita();
                controller.getID();
               
                if (!codice.equals("")) {
                   
                    editText_prodottodescr3.setText(descr);
                    editText_prodotto3.setText(codice);
                    editText_prodotto3.setEditable(false);
                } else {
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                }
                stage.close();
            }
            
        } catch (Exception ex) {
            // Any failure while loading or showing the search dialog is shown as an error alert,
            // and the field is left as it was.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, 
                    "ERRORE", "", ex.toString());
        }
        
    }
    
    /**
     * Same flow as onProdotto1Changed for the second field, with categories 113 or 114. The
     * description is set after the code here.
     */
    private void onProdotto2Changed(ObservableValue obs, String ov,
            String nv) {
        try {
            if (nv.equals("")) {
                return;
            }
            if (nv.length() == 1) {
                
                String campo = editText_prodotto2.getText().trim();
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                if (GESTIONE_VASCHE)
                    controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114) )",">0");
                else
                    controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=114) )","");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                /* CONTROLLO RItorno del client */
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getStatoFisico();
                controller.getAnno(); 
                controller.getCapacita();
                controller.getID();
               
                if (!codice.equals("")) {
                   
                    editText_prodotto2.setText(codice);
                    editText_prodotto2.setEditable(false);
                    editText_prodottodescr2.setText(descr);
                } else {
                    editText_prodotto2.setText("");
                    editText_prodotto2.setEditable(true);
                    editText_prodottodescr2.setText("");
                }
                stage.close();
            }
            
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, 
                    "ERRORE", "", ex.toString());
        }
        
    }
    
    /**
     * Opens the product search when the first character is typed into editText_prodotto1. The
     * search is limited by the given stato fisico and category filter. With GESTIONE_VASCHE set,
     * the third argument ">0" is passed instead of "".
     */
    private void onProdotto1Changed(ObservableValue obs, String ov,
            String nv) {
        try {
            if (nv.equals("")) {
                return;
            }
            // The listener only acts when the text becomes exactly one character long. Later
            // keystrokes do nothing, so the dialog opens once per entry. An empty value returns at
            // once, which also covers the field being cleared below.
            if (nv.length() == 1) {
                
                String campo = editText_prodotto1.getText().trim();
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
               
                if (GESTIONE_VASCHE)
                    controller.setSearch(nv, " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) )",">0");
                else
                    controller.setSearch(nv," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) )","");
                    
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // showAndWait blocks until the dialog closes, so the controller's results are read
                // only after the user's choice.
                stage.showAndWait();
                
                /* CONTROLLO RItorno del client */
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                controller.getAttoCert();
                controller.getAnno(); 
                controller.getCapacita();
                controller.getID();
               
                // An empty code means nothing was chosen. The field is cleared and editable again,
                // so typing one character reopens the search. A chosen code locks the field.
                if (!codice.equals("")) {
                   
                    editText_prodottodescr1.setText(descr);
                    // Setting the text fires this listener again with the code as nv. Only a
                    // one-character code would reopen the search.
                    editText_prodotto1.setText(codice);
                    editText_prodotto1.setEditable(false);
                } else {
                    editText_prodottodescr1.setText("");
                    editText_prodotto1.setText("");
                    editText_prodotto1.setEditable(true);
                }
                stage.close();
            }
            
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, 
                    "ERRORE", "", ex.toString());
        }
        
    }

}
