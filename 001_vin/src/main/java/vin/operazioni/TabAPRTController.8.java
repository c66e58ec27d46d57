package vin.operazioni;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONObject;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class TabAPRTController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;

    @FXML
    public CheckBox check_idSian;
    
    List<String> docsMX=null; 
    int idRowSelected = 0;
    public boolean flag_modifica = false;
    WorkIndicatorDialog wd = null;
    boolean controlIfChangeDate = false;
    
    /**
     * Builds the list of SQL statements for the operation (movements, vessel movements,
     * SIAN update, MX documents) and sends them to the server in a single request.
     */
    public void insert_update(String ente_cert1, String num_prot1, String data_ido1,
            String ente_cert3, String num_prot3, String data_ido3,
            String data_operazione, String prodotto1,String prodotto2,String prodotto3,           
            double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,
            String percigp1,String titoloalcoltot1,String titoloalcolpot1,String titoloalcoleff1,String tenorezucchero1,
            String percigp3,String titoloalcoltot3,String titoloalcolpot3,String titoloalcolef3,String tenorezucchero3,
            String trattamenti,String note,String altre_varieta1,String altre_varieta3
            )
    {
        try
        {
      
            int iterator = 0;
            Double qtakgC = 0.0d;
            Double qtaLC = 0.0d;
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
            String data_select="";
            String[][] tipo_ins = null;
            String[][] valore = null;
            int size1 = table_1.getItems().size();
            int size3 = table_3.getItems().size();
            int mo = 2;
            if (flag_modifica)
            {
                mo = 3;
            }
              int idsi=0;
             // check_idSian's text must parse as an integer; any other text throws here and the
             // catch reports it through wd. A positive value adds one row for the SIAN update at
             // the end.
             if(Integer.parseInt(check_idSian.getText())>0)
              {
                  idsi=1;
              }
             
            int mas1=0;
            int mas2=0; 
            int mas3=0;
          
             String stato_fisico="";
             String categoria="";
             String um="";
             String sian="";
             JSONArray ar=null;
             double massa=0;
             double volume_nominale=0; 
             
              String prodotto=prodotto1;
             //** controlliamo se dobbiamo fare l'unload dopo ogni operazione
               categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
               um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
               sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
               
               ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               
               massa=0;
               volume_nominale=0;
               // When the SIAN array has several entries, only the values from the last one are
               // kept. An empty array leaves massa at 0, so a kg product then gets no vessel rows.
               for(int j=0; j<ar.length();j++)
               {
                   JSONObject obj=ar.getJSONObject(j);
                   stato_fisico=obj.getString("sian_cod_stato_fisico");
                   massa=obj.getDouble("sian_massa_volumica");
                   volume_nominale=obj.getDouble("sian_volume_nominale");
               }
               
               
            // Because && binds tighter than ||, this reads (massa>0 and um is kg) or um is l, so a
            // litre product always gets one vessel row per table_1 line. The same test guards the
            // vessel loop, and the two must stay in step or the row count and the rows written
            // disagree. Example: three vessels in table_1 with um "l" gives mas1 = 2 + 3 = 5.
            if(   (massa>0  &&    um.toLowerCase().equals("kg") ||   um.toLowerCase().equals("l")))
            {
               mas1=mas1+2+size1;
            }
            else
            {
               mas1=mas1+2;  
            }
            
              prodotto=prodotto3;
             //** controlliamo se dobbiamo fare l'unload dopo ogni operazione
               categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
               um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
               sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
               
               ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               
               massa=0;
               volume_nominale=0;
               for(int j=0; j<ar.length();j++)
               {
                   JSONObject obj=ar.getJSONObject(j);
                   stato_fisico=obj.getString("sian_cod_stato_fisico");
                   massa=obj.getDouble("sian_massa_volumica");
                   volume_nominale=obj.getDouble("sian_volume_nominale");
               }
               // Sizes product 3 with the same rule as product 1, counting table_3 lines, and must
               // match the guard on the table_3 vessel loop.
               if((massa>0  &&    um.toLowerCase().equals("kg") ||   um.toLowerCase().equals("l")))
            {
               mas3=mas3+2+size3;
            }
            else
            {
               mas3=mas3+2;  
            }
          
            
            // The second product writes one movement with no id capture, so it adds a single row.
            if(!prodotto2.equals(""))
               mas2++; 
             
            // Each statement takes one row of tipo_ins and valore, so this total must cover every
            // row the later steps fill: mo counts the operation insert and its id capture, plus
            // one row for the delete when editing, docsMX adds one row per document, idsi one for
            // the SIAN update, and mas1, mas2 and mas3 the rows of products 1, 2 and 3. If a step
            // is added without raising this count, iterator overruns the arrays and the catch
            // reports the error instead of sending anything.
            int towt =  mo + docsMX.size() +idsi+mas1+mas2+mas3;
            tipo_ins = new String[towt][40];
            valore = new String[towt][40];
            //se è una modifica eliminiamo l'operazione precedente
            if (flag_modifica)
            {
                // When editing, the previous operation is deleted first, in the same request,
                // before its replacement is inserted.
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF, "AP", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");
               
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // The movement inserts that follow refer to the operation as @id_oper, so this
                // capture must run right after the c_operazioni insert and before any of them.
                // Rows added only by hand here carry an empty first cell and a length of 0.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
            
            
            //** START MOV
                String cod_prod_mx="";
                String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
                // If the MX code lookup returns "#ERR", the method stops without sending anything
                // and without setting wd.labelWord.
                if(res.equals("#ERR"))
                    return;
                // Any "null" text in the lookup result is removed, so a missing code becomes an
                // empty string.
                cod_prod_mx=res.replace("null", "");
                
                 stato_fisico="";
                 categoria="";
                 um="";
                 sian="";
                 ar=null;
                 massa=0;
                 
                 categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                 um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                 sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);

                 ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 
                 massa=0;
                 for(int j=0; j<ar.length();j++)
                 {
                     JSONObject obj=ar.getJSONObject(j);
                     stato_fisico=obj.getString("sian_cod_stato_fisico");
                     massa=obj.getDouble("sian_massa_volumica");
                 }
                 
                 // Product 1 is the outgoing side, so its kilograms and litres are negated;
                 // product 3 is stored with positive quantities.
                 FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, num_prot1, ente_cert1, data_ido1, "0", (-1.0 * qtaKg1) + "", (-1.0 * qtaL1) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenorezucchero1, "", "", "", "", altre_varieta1);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // The vessel rows of product 1 refer to @id_mov, so it must capture the id of this
                // movement before they are added; product 3 captures it again further down for its
                // own vessels.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            
            //** controlliamo se dobbiamo fare l'unload dopo ogni operazione
             if(   (um.toLowerCase().equals("l")   ||   um.toLowerCase().equals("kg")   &&   massa>0 ))
            { 
                //unload vasche **************************
                for (int i=0; i<size1;i++)
                {   
                    // flg_invio is 1 whether or not the invio column is checked.
                    int flg_invio=1;
                  
                    if(lista_1.get(i).getColumn_invio())
                    {
                       flg_invio=1; 
                    }
                    // Each vessel of table_1 gets a movement with the litres negated, so that
                    // litres leave the vessel.
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov", table_1.getItems().get(i).getColumn_id() + "", "0", "AP",prodotto1, (-1.0 * table_1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    
                } //end for unload vasche **************************
             }
                
            //** END MOV
            
             
             
             //*******SECONDO PRODOTTO
              if(!prodotto2.equals("")) { 
             cod_prod_mx="";
             res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
             if(res.equals("#ERR"))
                    return;
             cod_prod_mx=res.replace("null", "");
            //** START MOV
           FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto2, "", "", "", "0", (-1.0 * qtaKg2) + "", (-1.0 * qtaL2) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            //** END MOV
            iterator++; 
            
       
        }//END PRODOTTO2 
       
                   //PRODOTTO 3
               stato_fisico="";
               categoria="";
               um="";
               sian="";
               ar=null;
               massa=0;
               
                 cod_prod_mx="";
                 res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
                 if(res.equals("#ERR"))
                    return;
                 cod_prod_mx=res.replace("null", "");
               
                    stato_fisico="";
                     categoria="";
                     um="";
                     sian="";
                     ar=null;
                     massa=0;
               
               categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
               um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
               sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
               
               ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               
               massa=0;
               for(int j=0; j<ar.length();j++)
               {
                   JSONObject obj=ar.getJSONObject(j);
                   stato_fisico=obj.getString("sian_cod_stato_fisico");
                   massa=obj.getDouble("sian_massa_volumica");
               }
                 
                // The third product is always inserted, even when product 2 is empty.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto3, num_prot3, ente_cert3, data_ido3, "0", (qtaKg3) + "", (qtaL3) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, titoloalcolpot3, titoloalcolef3, tenorezucchero3, "", "", "", trattamenti, altre_varieta3);
                 
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            
                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            
            //aggiorniamo le vasche
              if(   (um.toLowerCase().equals("l")   ||   um.toLowerCase().equals("kg")   &&   massa>0 ))
            { 
              for (int i=0; i<size3 ;i++)
            {
                int flg_invio=1;
                if(lista_3.get(i).getColumn_invio())
                {
                   flg_invio=1; 
                }
                       // Vessels of table_3 get positive litres. The id comes from lista_3 while
                       // the quantity comes from table_3, so the two must list the same rows in
                       // the same order.
                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov", lista_3.get(i).getColumn_id() + "", "0", "AP", prodotto3, table_3.getItems().get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                       strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                       tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;
                    
            }
            }
            
           
           
            //** START UPDATE INVIO SIAN 
             if(Integer.parseInt(check_idSian.getText().trim())>0)
             {
                 lastID.add(false);
                 tipoSQL.add("update");
                 boolean er=check_idSian.isSelected();
                 String hj="UPDATE c_operazioni SET invio_sian_id=";
                 // When the box is checked, or left unchecked without a date change, the SIAN id
                 // and today's date are written. When unchecked after a date change, both are
                 // reset to 0 and '0000-00-00'.
                 if(er)
                     hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                 else if(!er && !controlIfChangeDate)
                     hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                 else if(!er && controlIfChangeDate )
                     hj+="0,invio_sian_data='0000-00-00' "; 
                 
                 hj+="WHERE id=@id_oper";
                 strSQL.add(hj);
                 lenghtBidimensionalArray.add(0);
                 tipo_ins[iterator][0] = "";
                 valore[iterator][0] = "";
                 iterator++;
             }
            //** END UPDATE INVIO SIAN
            
         
            
            //  SISTEMARE I MOVIMENTI MX 
             for(int i=0;i<docsMX.size();i++)
            {
                // Each document is a pipe-separated record with at least 7 fields: sigla, serie,
                // numero, a date of the form yyyy-mm-dd in field 3, tipo_mov, causale and
                // magazzino. Numeric fields are parsed as doubles and floored, so "12.0" becomes
                // 12. A shorter record or date throws, and the catch handles it.
                String[] a=docsMX.get(i).trim().split("\\|");
                String sigla=a[0];
                int serie=(int)Math.floor(Double.parseDouble(a[1]));
                int numero=(int)Math.floor(Double.parseDouble(a[2]));
                int causale=(int)Math.floor(Double.parseDouble(a[5]));
                int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
                // Keeps only the first 10 characters of the date, so a time part is dropped; for
                // example "2023-05-04 10:00" becomes "2023-05-04".
                String anno=a[3].substring(0, 4);
                String mese=a[3].substring(5, 7);
                String gg=a[3].substring(8, 10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=a[4];
                
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,"@id_oper", sigla,serie+"",numero+"",data , causale+"", magazzino+"", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                
                iterator++;
                
            }   //** END MX
             
            // All statements travel in one request; the order of the lists and of the array rows
            // must match the order of the statements.
            str = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            // The server reply, or "#ERR:" plus the message, is handed back through wd.labelWord,
            // so wd must already be set.
            wd.labelWord = data_select;
            

        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }
}
