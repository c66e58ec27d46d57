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

public class TabEVALController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    
    List<String> docsMX = null;

    int idRowSelected = 0;
    
    
    
    @FXML
    public CheckBox check_idSian;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_2;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    
    public boolean flag_modifica = false;
    
    
    
    WorkIndicatorDialog wd = null;
    boolean controlIfChangeDate = false;

/*
 * Builds the SQL statements for an EV operation from the three product tables
 * and sends them to the server; the result ends up in wd.labelWord.
 */
public void insert_update(String data_operazione,String prodotto1,String prodotto2,String prodotto3,
         double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,
        String percigp1,String titoloalcoltot1,String titoloalcoleff1,String percigp3,
        String titoloalcoltot3,String titoloalcolef3,String note,
        String altre_varieta1,String titoloalcoleff2,String titoloalcoltot2)
{
    try
    {
         int iterator = 0;
         Double qta_pitem = 0.0;
    
         // The SIAN_INVIO_VASI parameter must be present, or toString throws. INVIO_VASI is read
         // but never used below.
         HashMap map = FXMLDocumentController.util.getParameters();
                    
         boolean INVIO_VASI = Boolean.parseBoolean(map.get("SIAN_INVIO_VASI").toString());
         
         Double qtaTotMassa=0.0;
     
         int iteratorVasca = 0;
         int iteratorProdotto = 0;
         double qtaKg = 0.0;    
    
         String num_protC = "";
         String data_idoC = "";
         String ente_certC = "";

         List<String> tipoSQL = new ArrayList<>();
         List<String> strSQL = new ArrayList<>();
         List<Integer> lenghtBidimensionalArray = new ArrayList<>();
         List<Boolean> lastID = new ArrayList<>();
        String str = "";
        
        String[][] tipo_ins = null;
        String[][] valore = null;    
        String data_select = "";
    
                int size1 = table_1.getItems().size();
                int size3 = table_3.getItems().size();
                int size2 = table_2.getItems().size();
                int mo = 2;

                if (flag_modifica)
                     mo = 3;
    
                
                int idsi = 0;
                
                // check_idSian's text holds an id number, not a caption. Text that is not a number
                // throws NumberFormatException, which is not caught here.
                if (Integer.parseInt(this.check_idSian.getText())>0)
                    idsi=1;
                
                
                int mas1 = 0;
                int mas2 = 0;
                int mas3 = 0;
    
                String stato_fisico = ""; 
                String categoria = "";
                String um = "";
                String sian = "";
                
                JSONArray ar = null;
                double massa = 0.0;
                double volume_nominale = 0.0;
                
                 String prodotto=prodotto1;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 massa = 0.0;
                 volume_nominale = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");

           }
                
          // Operator precedence groups this as (massa>0 && kg) || l, the same test the vessel
          // loops below use, so a row is reserved for each vessel exactly when one will be
          // written.
          if (massa>0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
              mas1 += 2+size1;
          else
              mas1 += 2;
                
                      
                 prodotto=prodotto3;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 massa = 0.0;
                 volume_nominale = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");

           }
                
          if (massa>0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
              mas3 += 2+size3;
          else
              mas3 += 2;
                
                 prodotto=prodotto2;
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 massa = 0.0;
                 volume_nominale = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");
                massa = obj.getDouble("sian_massa_volumica");
                volume_nominale = obj.getDouble("sian_volume_nominale");

           }
                
          if (massa>0 && um.toLowerCase().equals("kg") || um.toLowerCase().equals("l"))
              mas2 += 2+size2;
          else
              mas2 += 2;
                
                
                
                
                 
                // Row count for the parallel tipo_ins/valore arrays: one row per statement group.
                // mo covers the operation insert plus its SET @id_oper line, and one more for the
                // DELETE when editing. Each product adds 2 for its movement insert and SET @id_mov
                // line, plus one per vessel row when its unit qualifies. idsi and docsMX add one
                // row each. Example: editing, with 2 vessels in table_1, none used by the other
                // products, 1 document and an id set: 3+1+1+4+2+2 = 13.
                int towt =  mo + docsMX.size()  + idsi +  + mas1 +  mas2 + mas3;
  
                tipo_ins = new String[towt][35];
                valore = new String[towt][35];
                
                if (flag_modifica) {
                    
                        strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected); tipoSQL.add("delete");
                        lastID.add(false);
                        // A statement with no bound values still takes a row. It gets a one-cell
                        // placeholder and length 0, so the row indexes stay aligned with the
                        // strSQL entries.
                        tipo_ins[iterator][0] = ""; 
                        valore[iterator][0] = ""; 
                        lenghtBidimensionalArray.add(0); iterator++;
                }

                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA,
                        FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "EV", data_operazione,
                        "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0",
                        FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");

                // sqlUtil keeps its output in shared lists that each insert_* call fills. They are
                // copied here right away, before the next insert_* call.
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
  
                iterator++;
                // LAST_INSERT_ID() has to run right after the c_operazioni insert so that @id_oper
                // holds the new operation id. Every later statement points at the operation
                // through "@id_oper", so nothing may be placed between these two steps.
                lastID.add(false);  tipoSQL.add("insert");  strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0); 
                tipo_ins[iterator][0] = ""; 
                valore[iterator][0] = ""; 
                iterator++;
   
   
                String cod_prod_mx = "";
                
                
                //SCARICO DA MAGAZZINO PRODOTTO 1        
                //--------------------------------------  
                String res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
                // If the product code lookup fails, the method returns without sending anything
                // and without setting wd.labelWord.
                if (res.equals("#ERR"))
                    return;
                else
                    cod_prod_mx = res.replace("null", "");
                stato_fisico = ""; 
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 // Only stato_fisico is read again here. massa keeps its reset value of 0, so a
                 // "kg" product never gets past the vessel check below and only "l" products
                 // produce vessel rows. The size estimate at mas1 reads the real massa, so the two
                 // counts can differ.
                 massa = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");

           }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto1,
                        "","","","0", -1.0*qtaKg1+"", -1.0*qtaL1+"",stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF,"B","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp1,titoloalcoltot1,"",titoloalcoleff1,"",  "","","","",altre_varieta1);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                // This stores the id of the product-1 movement for the vessel rows below. The
                // vessel rows for product 2 also pass "@id_mov", and no new SET follows the
                // product-2 movement, so they still get this value.
                lastID.add(false);  tipoSQL.add("insert");  strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0); 
                tipo_ins[iterator][0] = ""; 
                valore[iterator][0] = ""; 
                iterator++;
   
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)  )  {
                        
                        // This reads lista_1 and table_1 with the same index i, so the two must
                        // hold the same rows in the same order, or the invio flag will be matched
                        // to the wrong vessel.
                        for (int i = 0; i < size1; i++) {
                            int flg_invio = 0;
                            
                            if (lista_1.get(i).getColumn_invio())
                                flg_invio = 1;
                            
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                                    table_1.getItems().get(i).getColumn_id() + "", "0","EV",
                                    prodotto1,  (-1.0*table_1.getItems().get(i).getColumn_qtaL()) + "",FXMLDocumentController.GLOBAL_ICQRF,
                                    FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"" );
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                }       
    
                
                
                //SCARICO DA MAGAZZINO PRODOTTO 2        
                //--------------------------------------  
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
                if (res.equals("#ERR"))
                    return;
                else
                    cod_prod_mx = res.replace("null", "");                
                
                // This passes the stato_fisico, and later the um and massa, that were last read
                // for prodotto1; product 2 gets no lookup of its own. Its vessel check and its row
                // count (mas2) depend on different lookups, so a change in either place must keep
                // the two in step.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","S",prodotto2,
                        "","","","0", -1.0*qtaKg2+"", -1.0*qtaL2+"",stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF,"I1","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"","",titoloalcoltot2,"",titoloalcoleff2,"","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                // No SET line and no blank row follow here, which is why mas2 counts one fewer row
                // than is reserved and that row is left unused.
                iterator++;
   
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)  )  {
                        
                        for (int i = 0; i < size2; i++) {
                            int flg_invio = 0;
                            
                            if (lista_2.get(i).getColumn_invio())
                                flg_invio = 1;
                        
                            
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                                    table_2.getItems().get(i).getColumn_id() + "", "0","EV",
                                    prodotto2,  (-1.0*table_2.getItems().get(i).getColumn_qtaL()) + "",FXMLDocumentController.GLOBAL_ICQRF,
                                    FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"" );
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                }

                
                
                
                cod_prod_mx = "";
                
                //CARICO A MAGAZZINO PRODOTTO 3        
                //--------------------------------------  
                res = FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
                if (res.equals("#ERR"))
                    return;
                else
                    cod_prod_mx = res.replace("null", "");    
                
                stato_fisico = ""; 
                categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
                um =  FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
                ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
          
                 // Same as for product 1: massa stays at 0, so only the "l" unit enables the
                 // vessel loop.
                 massa = 0.0;
          for (int j=0;j<ar.length();j++) {
                JSONObject obj = ar.getJSONObject(j);
                stato_fisico = obj.getString("sian_cod_stato_fisico");

           }
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_oper","C",prodotto3,
                        "","","","0", qtaKg3+"", qtaL3+"",stato_fisico,
                        FXMLDocumentController.GLOBAL_ICQRF,"F","0",FXMLDocumentController.GLOBAL_CODCOMM,cod_prod_mx,"",percigp3,titoloalcoltot3,"",titoloalcolef3,"","","","","","");
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL); 
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator]= FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                iterator++;
                lastID.add(false);  tipoSQL.add("insert");  strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0); 
                tipo_ins[iterator][0] = ""; 
                valore[iterator][0] = ""; 
                iterator++;
   
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0)  )  {
                        
                        for (int i = 0; i < size3; i++) {
                            int flg_invio = 0;
                            
                            if (lista_3.get(i).getColumn_invio())
                                flg_invio = 1;
                        
                            
                            FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov",
                                    lista_3.get(i).getColumn_id() + "", "0","EV",
                                    prodotto3,  (table_3.getItems().get(i).getColumn_qtaL()) + "",FXMLDocumentController.GLOBAL_ICQRF,
                                    FXMLDocumentController.GLOBAL_CODCOMM, flg_invio+"" );
                            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                            iterator++;
                        }
                }
                            
                 //FLAG IDSIAN
                if (Integer.parseInt(this.check_idSian.getText().trim())>0) {
                     lastID.add(false);  tipoSQL.add("update");  String hj ="UPDATE c_operazioni SET invio_sian_id=";
                     
                      //MEMO SE E' CAMBIATO LO STATO DEL CHECK
                    boolean er = this.check_idSian.isSelected();
          
                      // When checked, the id and today's date are stored. When unchecked, they are
                      // still stored unless controlIfChangeDate is set; in that case both are
                      // cleared to 0 and a zero date.
                      if (er)
                          hj += Integer.parseInt(this.check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString() +"' ";
                      else if (!er && !controlIfChangeDate)
                          hj += Integer.parseInt(this.check_idSian.getText()) + ",invio_sian_data='" + LocalDate.now().toString()+"' ";
                      else if (!er && controlIfChangeDate)
                          hj += "0,invio_sian_data='0000-00-00' ";
                     
                     hj+= "WHERE id=@id_oper";
                     strSQL.add(hj); 
                     lenghtBidimensionalArray.add(0); 
                     tipo_ins[iterator][0] = ""; 
                     valore[iterator][0] = ""; 
                     iterator++;
                }              
                
                
                
                
                for (int i=0; i<docsMX.size();i++)
                {
                    // Each entry is pipe-separated:
                    // sigla|serie|numero|date|tipo_mov|causale|magazzino. Numeric fields may come
                    // as decimals and are floored, for example "12.0" becomes 12. The date field
                    // must start with yyyy-MM-dd, since the substring calls expect at least 10
                    // characters.
                    String[] a = docsMX.get(i).trim().split("\\|");
                    String sigla = a[0]; 
                    int serie = (int)Math.floor(Double.parseDouble(a[1]));                          
                    int numero = (int)Math.floor(Double.parseDouble(a[2]));                          
                    int causale = (int)Math.floor(Double.parseDouble(a[5]));                          
                    int magazzino = (int)Math.floor(Double.parseDouble(a[6]));                          
                    String anno = a[3].substring(0,4); 
                    String mese = a[3].substring(5,7);  
                    String gg = a[3].substring(8,10);                          
                    String data = anno+"-"+mese+"-"+gg;                          
                    String tipo_mov = a[4];                      
                                    
                    FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,
                            FXMLDocumentController.GLOBAL_SOTTOAZZ,FXMLDocumentController.GLOBAL_ICQRF,"@id_oper",
                            sigla,serie+"",numero+"", data,causale+"",magazzino+"",
                            "","","","",
                            "","","","","",
                            "","","","",tipo_mov,
                            FXMLDocumentController.GLOBAL_CODCOMM);
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                }
                
               // All statements go to the server as a single JSON request. The order in which they
               // were added is the order the @id_oper and @id_mov variables depend on.
               String  strJson = FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);

               data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                       FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
         
               // wd must already be set by the caller; it starts as null. The server response, or
               // "#ERR:" plus the message, is passed back through labelWord.
               wd.labelWord = data_select;
               
    } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
    } 
        
}
    
}
