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
 * Controller for the distillation tab. It holds two product pickers, each with a code field and a
 * description field, and deletes distillation operations.
 */
public class TabDISTController implements Initializable {
    @FXML
    public TextField    editText_prodotto2;
    @FXML
    private TextField  editText_prodottodescr2;
    
    @FXML
    public TextField    editText_prodotto3;
    @FXML
    private TextField  editText_prodottodescr3;
    
    WorkIndicatorDialog wd = null;
    
    /**
     * Deletes operation id_delete. It first removes the linked Mexal documents, then reads back
     * the operation's SIAN data, then sends the delete to the server as one batch. Messages go to
     * wd.labelWord with an "#ERR:" prefix. Every path shown returns false.
     */
    public boolean elimina(int id_delete) {
        // id_sian_deri stays 0 when the operation has no invio_sian_id. That 0 later decides
        // whether a replacement row is inserted.
        int i, id_sian_deri=0;
        String cod_oper_de="";
        List<String> strSQL = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean>lastID = new ArrayList<>();
        String str="";
        String data_select ="";
        String[][]tipo_ins =null;
        String[][]valore =null;
        String strJson = "";
        
        try {
            List<String> recordsDistillazione = new ArrayList<>();
            List<String> recordsTrattamento = new ArrayList<>();
            
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            //RECUPERO I RECORD INTERESSATI
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            //ELIMINO I DOCUMENTI MEXAL COLLEGATI ALL'OPERAZIONE
            lastID.add(false);
            // Mexal documents are removed before the database rows. If a document cannot be
            // deleted, the loop stops and does not go on to the next one.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (data_select.contains("#ERR:") == false) {
                if (data_select.equals("[]") == false) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for (i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // deleteDocMexal takes arrays, so each field is wrapped in a
                            // one-element array. This sends one document per call.
                            String []mx_sigla=new String[1];mx_sigla[0]=rec.getString("mx_doc_sigla");
                            // Dashes are stripped from the stored date. A "yyyy-MM-dd" value
                            // becomes the 8-digit "yyyyMMdd" form.
                            String []mx_data=new String[1];mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            int []mx_mag=new int[1];mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            int []mx_num=new int[1];mx_num[0]=rec.getInt("mx_doc_num");
                            int []mx_ser=new int[1];mx_ser[0]=rec.getInt("mx_doc_ser");
                            String []mx_cod_cli=new String[1];mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // A "DOCUMENTO NON TROVATO" reply counts as success. A document
                            // already gone from Mexal therefore does not block deleting the
                            // operation.
                            if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                wd.labelWord="#ERR:"+err;
                                break;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                String data_oper="";
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                // The query filters on the primary key, so at most one row comes back. If no row
                // comes back, the values keep their defaults: id 0, empty code and empty date. In
                // that case only the DELETE is built.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (data_select.contains("#ERR:") == false) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // The values are overwritten on each pass, so only the last record's values
                    // are kept.
                    for (i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:"+ex.toString();
                            return false;
                        }
                    }
                    int id_mov_=0;
                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (data_select.contains("#ERR:") == false) {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        // Only the last movement id is kept in id_mov_.
                        for (i = 0; i < arrayJson1.length(); i++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:"+ex.toString();
                                return false;
                            }
                        }
                            //ELIMINO I DATI TABELLA c_operazioni tramite id
                            strSQL = new ArrayList<>();
                            tipoSQL = new ArrayList<>();
                            lastID = new ArrayList<>();
                            lenghtBidimensionalArray = new ArrayList<>();
                            // iterator is the row index into tipo_ins and valore. It advances once
                            // per statement that owns a parameter row.
                            int iterator=0;//contatore per la matrice di stringhe
                            //2 righe ---> una per la DELETE e una per la INSERT se memorizzato l'id_sian
                            if(id_sian_deri>0){tipo_ins =new String[2][14];valore =new String[2][14];}else{tipo_ins =new String[1][14];valore =new String[1][14];}
                            
                            //ELIMINA TABELLA OPERAZIONI PRINCIPALE
                            lastID.add(false);
                            strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                            tipoSQL.add("delete");
                            // A length of 0 marks the DELETE as having no bound parameters. Its
                            // row is filled with empty strings only to occupy index 0.
                            lenghtBidimensionalArray.add(0);//AGGIORNO ANCHE ARRAY CILINDRICO      
                            tipo_ins[iterator][0] = "";
                            valore[iterator][0] = "";
                            iterator++;//INCREMENTO   
                            
                            lastID.add(false);
                            if(id_sian_deri>0) {
                                // The deleted operation is re-inserted as a bare record. It keeps
                                // cod_oper, data_oper and invio_sian_id. The Mexal document fields
                                // are zeroed or blank, and tipo_oper is "C". Since it follows the
                                // DELETE in the same batch, the SIAN link survives the deletion.
                                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                tipoSQL.add("insert");
                                // 14 must match both the number of placeholders in the INSERT and
                                // the column count of tipo_ins and valore.
                                lenghtBidimensionalArray.add(14);//AGGIORNO ANCHE ARRAY CILINDRICO

                                lastID.add(false);
                                // The types are listed in the same order as the INSERT columns.
                                // Index 3 is "date" for data_oper, and the mx_* numeric columns
                                // are "int".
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
                                // The id is passed as text like every other value. For example, 57
                                // becomes "57", and the "int" type in tipo_ins tells the server
                                // how to bind it.
                                valore[iterator][13] = "" + id_sian_deri;

                                iterator++;//INCREMENTO                                
                            }
                            
                             //ESEGUO LA TRANSAZIONE
                             strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                             data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                             if (data_select.contains("#ERR:") == false) {
                                wd.labelWord = "#ERR:"+data_select;
                                return false;
                             }
                        return false;
                    } else {
                        wd.labelWord = "#ERR:"+data_select;
                        return false;
                    }
                } else {
                    wd.labelWord = "#ERR:"+data_select;
                    return false;
                }
            } else {
                wd.labelWord = "#ERR:"+data_select;
                return false;
            }
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
    }

    //RICERCA PRODOTTO PER editText_prodotto3
    private void searchProdotto3(final ObservableValue<? extends String> observable, String oldValue, final String newValue) {
        try {
                if (newValue.equals("") == false) {
                    // The search window opens only when the field holds exactly one character,
                    // which is usually the first key typed. Once a product is chosen the field is
                    // made read-only, so further typing does not reopen it.
                    if (newValue.length() == 1) {
                        // The trimmed result is discarded, so the field text is not changed.
                        editText_prodotto3.getText().trim();

                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                        // The extra clause limits the search to product category 28. CAST AS
                        // UNSIGNED compares the category numerically, so a value stored as "028"
                        // still matches.
                        controller.setSearch(newValue," AND ( "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=28) "+" )","");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        // showAndWait blocks until the user closes the window. The controller's
                        // getters are read only after that.
                        stage.showAndWait();

                        String codice = controller.getCodice();
                        String descr = controller.getDesString();
                        // These getters are called but their results are not kept by this tab.
                        controller.getAttoCert();
                        controller.getAnno();
                        controller.getCapacita();
                        controller.getID();

                        // An empty code means nothing was selected. The fields are then cleared
                        // and made editable again, so the next first character triggers a new
                        // search.
                        if (codice.equals("") == false) {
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
                }
        } catch (Exception ex) {
            // Any failure while loading or showing the window is reported in an error alert
            // instead of being propagated.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    //RICERCA PRODOTTO PER editText_prodotto2
    private void searchProdotto2(final ObservableValue<? extends String> observable, String oldValue, final String newValue) {
        try {
                if (newValue.equals("") == false) {
                    if (newValue.length() == 1) {
                        //RICERCA X PRODOTTI
                        editText_prodotto2.getText().trim();
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));

                        SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                        // Here the allowed categories are 113–115, 123–126 and 129. These are
                        // OR-ed inside one parenthesised group so that they combine correctly with
                        // the search's other AND conditions.
                        controller.setSearch(newValue," AND ( "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=113) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=114) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=115) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=123) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=124) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=125) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=126) OR "+
                                "(CAST(a.sian_cat_prodotto AS UNSIGNED)=129) "+" )","");
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        String codice = controller.getCodice();
                        String descr = controller.getDesString();
                        controller.getAttoCert();
                        // Unlike the category-28 search, this one also reads getStatoFisico, and
                        // its result is discarded as well.
                        controller.getStatoFisico();
                        controller.getAnno();
                        controller.getCapacita();
                        controller.getID();

                        // This mirrors searchProdotto3: a chosen code locks the field, and an
                        // empty code clears both fields and unlocks the field.
                        if (codice.equals("") == false) {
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
                }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
     
}
