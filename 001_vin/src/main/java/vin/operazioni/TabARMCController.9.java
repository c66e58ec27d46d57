package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for the "AR" operation. It takes one operation, two outgoing products, one incoming
 * product, their vessel rows and any linked MX documents, and sends them to the server in one
 * request.
 */
public class TabARMCController  implements Initializable{
    
    @FXML
    private CheckBox check_idSian;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList ();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList ();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList ();
    
    List<String> docsMX = null;
    int idRowSelected = 0;
    
    public boolean flag_modifica = false;
    boolean controlIfChangeDate = false;
    
    WorkIndicatorDialog wd = null;
    
    /**
     * Builds parallel lists, one entry per SQL statement, then sends them in a single
     * dbInteraction request. strSQL, tipoSQL, lastID and lenghtBidimensionalArray must stay
     * aligned by index with the rows of tipo_ins and valore. A statement added to one but not the
     * others shifts every later statement's parameters. The result or error text is left in
     * wd.labelWord.
     */
    public void insert_update( String data_operazione, String prodotto1, String prodotto2, String prodotto3, 
            double qtaKg1, double qtaL1, double qtaKg2, double qtaL2, double qtaKg3, double qtaL3, 
            String percigp1, String titoloalcoltot1, String titoloalcolpot2, String percigp3, String titoloalcoltot3, String note,String altre_varieta1, 
            String altre_varieta3,String metodope1, String metodope3,String num_doc_giust, String data_doc_giust ){
       
        try {
            int iterator = 0;
            
            Double qta = 0.0;
            
            HashMap map =  FXMLDocumentController.util.getParameters();
            boolean invio_vasi_elettronico = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
            Double alimentato = 0.0;

            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";

            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            
            String[][] tipo_ins = null;
            String[][] valore = null; 
            int size1 = table_1.getItems().size(); //tabella prodotto1
            int size2 = table_2.getItems().size(); //tabella prodotto2
            int size3 = table_3.getItems().size(); //tabella prodotto3
            // mo counts the rows that are always written: the c_operazioni insert and SET
            // @id_oper. It becomes 3 when the DELETE of the edited row comes first.
            int mo = 2; //righe per c_operazioni e SET @id_oper (piu' la DELETE in modifica)
            if (flag_modifica) mo = mo + 1;            
            int idsi = 0;
            
            // One extra row is reserved for the invio_sian UPDATE, which is added near the end
            // under the same test.
            if(Integer.parseInt(check_idSian.getText()) > 0){
                idsi = 1;
            }

            int mas1 = 0;
            int mas2 = 0;
            int mas3 = 0;
            
            String stato_fisico = "";
            String categoria = "";
            String um = "";
            String sian = "";
            JSONArray ar = null;
            double massa = 0;
            double volume_nominale = 0;            
            String prodotto = prodotto1;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);

            // If the JSON array holds several entries, the last one wins for stato_fisico, massa
            // and volume_nominale. With an empty array, massa stays 0.
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            // Each product reserves 2 rows, its c_movimenti insert and its SET @id_mov. It
            // reserves one more row per vessel in its table when its unit qualifies for vessel
            // movements.
            if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) mas1 = mas1 + 2 + size1;
            else mas1 = mas1 + 2;
            
            prodotto = prodotto2;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico"); 
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) mas2 = mas2 + 2+size2;
            else mas2 = mas2 + 2;
            
            prodotto = prodotto3;
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            volume_nominale = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");
            }
            if(massa > 0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l")) mas3 = mas3 + 2 +size3;
            else mas3 = mas3 + 2;
            

            int towt;

                // towt is the number of statement rows the arrays can hold. It must be at least
                // the number of times iterator is advanced below, or an array index goes out of
                // bounds. For example, in edit mode with 1 MX document, a SIAN id above 0, and
                // vessel tables of 2, 1 and 0 rows, all qualifying: 3 + 1 + 1 + (2+2) + (2+1) +
                // (2+0) = 14.
                towt = mo + docsMX.size() + idsi + mas1 + mas2 + mas3 ;
            
            // The second dimension of 40 is overwritten per row by the arrays returned from
            // sqlUtil. Only placeholder rows keep the 40-slot array with "" in slot 0.
            tipo_ins = new String[towt][40];
            valore = new String[towt][40];
            
            // In edit mode the old operation row is deleted first, and a new one is inserted in
            // the same request. The operation therefore gets a new id rather than keeping
            // idRowSelected.
            if(flag_modifica){
                strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";

                // A length of 0 marks a statement with no bound parameters. The same convention is
                // used for every SET and UPDATE row below.
                lenghtBidimensionalArray.add(0);
                iterator +=1;
            }
            
            FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "AR", data_operazione, 
                    "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM,"",note, "1","",data_doc_giust,num_doc_giust,"0","","","","");
            
            // After each insert_* call, sqlUtil holds the statement that call built. It must be
            // copied out before the next insert_* call replaces it.
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
         
            lastID.add(false);
            tipoSQL.add("insert");
            // This must come right after the c_operazioni insert. Every later movement and MX row
            // refers to @id_oper, so this SET captures the id of that insert.
            strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            String cod_prod_mx = "";
            
            String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);            
            // When the MX code lookup fails, the method returns before anything is sent to the
            // server, and wd.labelWord is left as it was.
            if(res.equals("#ERR")) return;
            
            // A literal "null" coming back from the lookup is turned into an empty code.
            cod_prod_mx = res.replace("null", "");
            
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
                       
            // Products 1 and 2 are outgoing ("S"), so their kg and litre quantities are stored
            // negated. A value of 100.0 is written as "-100.0".
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, "", "", "", "0", (-1.0*qtaKg1) + "", (-1.0*qtaL1) + "", 
                    stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "",
            percigp1, titoloalcoltot1, "", "", "", "", "", metodope1, "",altre_varieta1);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
            
            lastID.add(false);
            tipoSQL.add("insert");
            // This SET must come after the movement insert and before its vessel rows, because
            // those rows refer to @id_mov. Each product resets @id_mov, so vessel rows always
            // point to the movement just inserted.
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            
            // Vessel movements are written only for litre units, or for kg units with a positive
            // massa volumica. Otherwise the table rows are ignored, even if present.
            if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0){
                for(int i = 0; i < size1; i++){

                    int flg_invio = 0;
                    // Index i is used both in lista_1 and in table_1's items, so both must list
                    // the same rows in the same order.
                    if(lista_1.get(i).getColumn_invio()) flg_invio = 1;
                    // The vessel quantity is negated like the product quantity: litres leave the
                    // vessel for an outgoing product.
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,  FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",  table_1.getItems().get(i).getColumn_id()+"", "0",  "AR",  prodotto1, (-1.0*table_1.getItems().get(i).getColumn_qtaL())+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+""); 

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator +=1;
                }
            }
            
            cod_prod_mx = "";            
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
            if(res.equals("#ERR")) return;
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
            
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto2, "", "", "", 
                    "0", (-1.0*qtaKg2) + "", (-1.0*qtaL2) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, 
                    cod_prod_mx, "", "", "", titoloalcolpot2, "", "", "", "", "", "", "");
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0){
                for(int i = 0; i < size2; i++){

                    int flg_invio = 0;
                    if(lista_2.get(i).getColumn_invio()) flg_invio = 1;
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,  FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",  lista_2.get(i).getColumn_id()+"", "0",  "AR",  prodotto2, (-1.0*table_2.getItems().get(i).getColumn_qtaL())+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+""); 

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator +=1;
                }
            }
            
            cod_prod_mx = "";
            res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
            if(res.equals("#ERR")) return;
            cod_prod_mx = res.replace("null", "");
            stato_fisico = "";
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
           
            ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            massa = 0;
            for (int j = 0; j < ar.length(); j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
            }
                      
            // Product 3 is incoming ("C"), so its quantities and its vessel litres are stored as
            // positive values.
            FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", 
                    "C", prodotto3, "", "", "", "0", qtaKg3 + "", qtaL3 + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0", 
                    FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, "", "", "", "", "", metodope3, "",altre_varieta3);
            
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            iterator +=1;
            lastID.add(false);
            tipoSQL.add("insert");
            strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
            lenghtBidimensionalArray.add(0);
            tipo_ins[iterator][0] = "";
            valore[iterator][0] = "";
            iterator ++;
            
            if(um.toLowerCase().equals("l") || um.toLowerCase().equals("kg") && massa>0){
                for(int i = 0; i < size3; i++){

                    int flg_invio = 0;
                    if(lista_3.get(i).getColumn_invio()) flg_invio = 1;
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,  FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",  lista_3.get(i).getColumn_id()+"", "0",  "AR",  prodotto3, table_3.getItems().get(i).getColumn_qtaL()+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+""); 

                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator +=1;
                }
            }
            
            // The UPDATE runs after the new operation exists and targets it through @id_oper. In
            // edit mode, this is where the SIAN id is carried over to the new row.
            if(Integer.parseInt(check_idSian.getText().trim()) > 0){
                lastID.add(false);
                tipoSQL.add("update");
                
                
                boolean er = check_idSian.isSelected();
                String hj = "UPDATE c_operazioni SET invio_sian_id=";
                // A ticked box, or an unticked box with controlIfChangeDate false, keeps the SIAN
                // id and stamps today's date. An unticked box with controlIfChangeDate true clears
                // the id to 0 and sets the zero date.
                if(er){
                    hj +=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if(!er && controlIfChangeDate==false){
                    hj +=Integer.parseInt(check_idSian.getText()) +",invio_sian_data='"+LocalDate.now().toString()+"' ";
                }else if(!er && controlIfChangeDate==true){
                    hj +="0,invio_sian_data='0000-00-00' ";
                }
                
                hj += "WHERE id=@id_oper";
                
                strSQL.add(hj);
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator ++;
            }
            
            // Every document in docsMX is linked to the new operation. docsMX must be non-null
            // here and must not have changed size since towt was computed.
            for(int i = 0; i < docsMX.size(); i++){
                
                // formato: sigla|serie|numero|data|tipo_mov|causale|magazzino
                String[] a = docsMX.get(i).trim().split("\\|");
                String sigla = a[0];
                // The numeric fields may arrive as decimals and are floored to integers: "12.0"
                // becomes 12.
                int serie = (int)Math.floor(Double.parseDouble(a[1]));
                int numero = (int)Math.floor(Double.parseDouble(a[2]));
                int causale = (int)Math.floor(Double.parseDouble(a[5]));
                int magazzino = (int)Math.floor(Double.parseDouble(a[6]));
                // The date field must begin with yyyy-mm-dd. Characters 0-4, 5-7 and 8-10 are
                // taken, so any time part after them is dropped.
                String anno = a[3].substring(0, 4);
                String mese = a[3].substring(5, 7);
                String gg = a[3].substring(8, 10);
                String data = anno+"-"+mese+"-"+gg;
                String tipo_mov = a[4];
                
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie+"", numero+"", data, causale+"", magazzino+"", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov, FXMLDocumentController.GLOBAL_CODCOMM);

                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);

                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator ++;
            }

            // Up to here nothing has reached the database. All statements go to the server
            // together in this one request, in the order they were added.
            String strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                
            data_select =  FXMLDocumentController.sk1Comm.ServerEsecuteRequest(
                    FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            
            wd.labelWord = data_select;
            
        } catch (IOException  | URISyntaxException | JSONException  ex) {
            wd.labelWord = "#ERR:"+ex.getMessage();
        }
        
    }
}
