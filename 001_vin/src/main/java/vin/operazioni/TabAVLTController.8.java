package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller that deletes an operation: it removes the linked Mexal documents first, then the
 * c_operazioni row, and for an operation with a SIAN send id it also adds a cancellation row.
 */
public class TabAVLTController implements Initializable {

    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescrizione2;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TextField editText_prodottodescrizione3;

    WorkIndicatorDialog wd = null;

    public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException {

        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String text = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        JSONArray arrayJson;
        JSONObject rec;
        String strJson = "";

        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        strSQL = new ArrayList<>();
        tipoSQL = new ArrayList<>();
        lastID = new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
        tipoSQL.add("select");
        

        // This lookup uses mode "ON" while the two following selects use "OFF". The meaning of the
        // flag comes from makeStringJsonDB.
        strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);

        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // Every server reply is checked for the "#ERR:" marker. On an error, the reply is put in
        // wd.labelWord and the method returns false.
        if(!data_select.contains("#ERR:"))
        {
            
            // An empty result means there are no Mexal documents, so the method goes straight to
            // deleting the operation.
            if(!data_select.equals("[]"))
            {    
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for(int i=0; i < arrayJson.length(); i++)
                {
                     try {
                        // deleteDocMexal takes its arguments as arrays, so each document field is
                        // wrapped in a one-element array.
                        int[] mx_num = new int[1];
                        String[] mx_data = new String[1];
                        String[] mx_cod_cli = new String[1];
                        String[] mx_sigla = new String[1];
                        int[] mx_ser = new int[1];
                        int[] mx_mag = new int[1];
                        JSONObject rec_ = arrayJson.getJSONObject(i);

                        mx_sigla[0]=rec_.getString("mx_doc_sigla");
                        // Dashes are stripped from the date before it is passed to Mexal, so
                        // "2023-05-04" becomes "20230504".
                        mx_data[0]=rec_.getString("mx_doc_data").replace("-", "");
                        mx_mag[0]=rec_.getInt("mx_doc_magazzino");
                        mx_num[0]=rec_.getInt("mx_doc_num");
                        mx_ser[0]=rec_.getInt("mx_doc_ser");
                        mx_cod_cli[0]=rec_.getString("mx_doc_clifor");

                        // delete the linked Mexal document; a document that is already gone is not an error
                        String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                        // Only a reply containing "#OK:", or "documento non trovato" in any case,
                        // lets the loop go on. Any other reply stops the loop with the error in
                        // wd.labelWord, but the method still goes on to delete the operation.
                        if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                        {
                            // wd is null unless something sets it before this call, so each error
                            // branch needs it set first.
                            wd.labelWord="#ERR:"+err;
                            break;
                        }
                    } catch (JSONException ex) {
                        wd.labelWord="#ERR:"+ex.toString();
                        return false;
                    }

                }
            }


            String data_oper="";
            strSQL = new ArrayList<>();
            tipoSQL = new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("select");

            strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if(!data_select.contains("#ERR:"))
            {
                arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                // If more than one row comes back, the last one wins. With no row, id_sian_deri
                // stays 0, so no cancellation row is written, and cod_oper_de and data_oper stay
                // empty.
                for(int i=0; i < arrayJson.length(); i++)
                {
                    rec = arrayJson.getJSONObject(i);
                    id_sian_deri = rec.getInt("invio_sian_id");
                    cod_oper_de=rec.getString("cod_oper");
                    data_oper=rec.getString("data_oper");
                }
                int id_mov_ =0;
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                tipoSQL.add("select");

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if(!data_select.contains("#ERR:"))
                {
                    JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    // id_mov_ ends up as the id of the last c_movimenti row but is not used later
                    // in this method.
                    for(int i=0; i < arrayJson1.length(); i++)
                    {
                        rec = arrayJson1.getJSONObject(i);
                        id_mov_=rec.getInt("id");
                    }

                    strSQL = new ArrayList<>();
                    tipoSQL = new ArrayList<>();
                    lastID = new ArrayList<>();
                    lenghtBidimensionalArray = new ArrayList<>();

                    int iterator=0;

                    if(id_sian_deri > 0)
                    {
                        // There is one row per statement in the batch: row 0 is the DELETE, and
                        // row 1 is the cancellation INSERT, present only when id_sian_deri > 0.
                        // Each row has 14 columns to match the INSERT placeholders.
                        tipo_ins=new String[2][14];
                        valore=new String[2][14];
                    }
                    else {
                        tipo_ins=new String[1][14];
                        valore=new String[1][14];
                    }

                    lastID.add(false);
                    strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                    tipoSQL.add("delete");
                    // The DELETE has no parameters, so its declared length is 0 and its
                    // placeholder cells are only filled to avoid nulls.
                    lenghtBidimensionalArray.add(0);
                    tipo_ins[iterator][0] = ""  ;
                    valore[iterator][0] = ""  ;
                    iterator++;
                    // an operation already sent to SIAN is replaced by a cancellation record
                    if(id_sian_deri > 0)
                    {
                        // The cancellation row keeps the cod_oper, data_oper and invio_sian_id of
                        // the deleted operation, sets tipo_oper to "C", and leaves the document
                        // fields empty or zero. For example, id_sian_deri 57 gives invio_sian_id
                        // "57".
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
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
                        valore[iterator][13] = ""+id_sian_deri;
                        iterator++;
                    }

                    // The DELETE and the optional INSERT are sent in one request, so both are
                    // submitted together. Order matters: the DELETE comes before the INSERT of the
                    // new row.
                    strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                    // Success means only that the reply has no "#ERR:"; the reply content is not
                    // checked further.
                    if(data_select.contains("#ERR:"))
                    {
                        wd.labelWord="#ERR:"+data_select;
                        return false;
                    }
                    return true;
                }
                else
                {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
            }
            else
            {
                wd.labelWord="#ERR:"+data_select;
                return false;
            }
        }
        else
        {
            wd.labelWord="#ERR:"+data_select;
            return false;
        }

    }

}
