package vin.operazioni;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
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
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabACETController implements Initializable 
{
   
    @FXML public TextField editText_prodotto2;
    @FXML public TextField editText_prodottodescrizione2;
  
    
    @FXML public TextField editText_prodotto3;
    @FXML public TextField editText_prodottodescrizione3;
   
    
    @FXML public TextField editText_prodotto4;
    @FXML public TextField editText_prodottodescrizione4;
  
    boolean GESTIONE_VASCHE=false;
    WorkIndicatorDialog wd=null;
    
    /**
     * Deletes operation id_delete in three phases: remove its linked external documents, read back
     * its SIAN reference, then delete the row and, if it had a SIAN id, insert a placeholder row
     * carrying that id. Errors are reported through wd.labelWord, so wd must be set before
     * calling. Every path shown returns false, including success, so callers cannot tell outcome
     * from the return value.
     */
    public boolean elimina(int id_delete) throws IOException,JSONException,FileNotFoundException, URISyntaxException
    {
        int id_sian_deri=0;
        String cod_oper_de="";
        List<String>tipoSQL=new ArrayList<>();
        List<String>strSQL=new ArrayList<>();
        List<Integer>lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean>lastID=new ArrayList<>();
        String str="";
        String data_select="";
        String tipo_ins[][]=null;
        String valore[][]=null;
        String strJson="";
        JSONArray arrayJson;
        JSONObject rec;
        String data_oper="";
        
         List<String>noteRapida=new ArrayList<>();
        List<String>noteValue=new ArrayList<>();
          strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
             
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            /*eliminare movimento sul db mexal*/
            lastID.add(false);
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:"))
            {
                // An empty result "[]" means no external documents are linked, and the method goes
                // on to the local delete.
                if(!data_select.equals("[]"))
                {
                     arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i=0;i<arrayJson.length();i++)
                    {
                        try
                        {
                            int mx_num[]=new int[1];
                            String mx_data[]=new String[1];;
                            String mx_cod_cli[]=new String[1];;
                            String mx_sigla[]=new String[1];;
                            int mx_ser[]=new int[1];;
                            int mx_mag[]=new int[1];;
                            
                               rec=arrayJson.getJSONObject(i);
                               mx_sigla[0]=rec.getString("mx_doc_sigla");
                               // Dashes are stripped from the date, e.g. "2023-05-10" becomes
                               // "20230510", the form passed to deleteDocMexal.
                               mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                               mx_mag[0]=rec.getInt("mx_doc_magazzino");
                               mx_num[0]=rec.getInt("mx_doc_num");
                               mx_ser[0]=rec.getInt("mx_doc_ser");
                               mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                               
                               // Arguments are passed as one-element arrays, so the callee
                               // receives them by reference.
                               String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                               // A "not found" answer counts as success, so a document already
                               // removed elsewhere does not block deleting the operation.
                               if((!err.contains("#OK:")) && (!err.toUpperCase().contains("DOCUMENTO NON TROVATO")))
                               {
                                   wd.labelWord="#ERR:"+err;
                                   // The first failing document stops the loop but does not
                                   // return; the local delete below still runs with the error left
                                   // in labelWord.
                                   break;
                               }
                            
                        }
                        catch (JSONException ex) 
                        {
                            wd.labelWord="#ERR:"+ex.toString();  
                            return false;
                        }
                    } 
                }
               
               
            }
            else
            {
               wd.labelWord="#ERR"+data_select;
               return false; 
            }
      
              
            //Se esiste l'operazione a mezzo committente...
        strSQL=new ArrayList<>();
        tipoSQL=new ArrayList<>();
        lastID=new ArrayList<>();
        lastID.add(false);
        strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
        tipoSQL.add("select");
        // This query passes "OFF" where the external-document query and the final write pass "ON".
        strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:"))
        {
            arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // If several rows came back, only the values from the last one are kept; with no rows,
            // id_sian_deri stays 0 and no placeholder is inserted.
            for(int i=0;i<arrayJson.length();i++)
            {
               rec=arrayJson.getJSONObject(i);
               id_sian_deri=rec.getInt("invio_sian_id");
               cod_oper_de=rec.getString("cod_oper");
               data_oper=rec.getString("data_oper");
               
            }
            //Estraggo id_mov_
            int id_mov_=0;
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            if(!data_select.contains("#ERR:"))
            {
                arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                // Only the last movement id is kept in id_mov_, and it is not read after this
                // loop.
                for(int i=0;i<arrayJson.length();i++)
                {
                   rec=arrayJson.getJSONObject(i);
                   id_mov_=rec.getInt("id"); 
                }
            }
            else
            {
               wd.labelWord="#ERR"+data_select;
               return false; 
            }
            
            
            
        }
        else
        {
           wd.labelWord="#ERR"+data_select;
           return false; 
        }
        

         //Elimina l'operazione e, se inviata al SIAN, ne reinserisce il riferimento
           
           strSQL=new ArrayList<>();
           tipoSQL=new ArrayList<>();
           lastID=new ArrayList<>();
           lenghtBidimensionalArray=new ArrayList<>();
           
           
           int iterator=0;
           // Row 0 of the parameter arrays belongs to the DELETE; row 1 is needed only when a SIAN
           // placeholder insert follows.
           if(id_sian_deri>0)
           {
               tipo_ins=new String[2][14];
               valore=new String[2][14];
           }
           else
           {
               tipo_ins=new String[1][14];
               valore=new String[1][14];
           }
           lastID.add(false);
           strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
           tipoSQL.add("delete");
           // A length of 0 tells makeStringJsonDB that the DELETE has no bound parameters; its row
           // holds one empty entry so the arrays stay aligned with strSQL.
           lenghtBidimensionalArray.add(0);
           tipo_ins[iterator][0]="";
           valore[iterator][0]="";
           iterator++; 
              
           // The reinserted row keeps the SIAN reference, operation code and date, but its
           // document fields are blank or 0 and its type is "C". This keeps the sent SIAN id
           // recorded after the original operation is gone.
           if(id_sian_deri>0)
           {
                // The 14 placeholders must match the 14 entries of tipo_ins and valore in column
                // order, and the 14 given in lenghtBidimensionalArray.
                strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                tipoSQL.add("insert");
                lenghtBidimensionalArray.add(14);
                lastID.add(false);
                tipo_ins[iterator][0]="string";
                tipo_ins[iterator][1]="string";
                tipo_ins[iterator][2]="string";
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

                iterator++;
           }
           // The DELETE and the optional INSERT go in one request, in that order, so the
           // placeholder is written only after the original row is removed.
           strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
           data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
           if(!data_select.contains("#ERR:"))
           {
              return false; 
           }
           else
           {
               wd.labelWord="#ERR"+data_select;
               return false; 
           }
              
                
                
        
        
    }
   
   
    
    
    
    
    
    
    
    /**
     * Opens the product search for field 4 only when the first character is typed, i.e. when the
     * new text has length 1. Later keystrokes, and clearing the field, do not open it again.
     */
    private void searchProdottoFour(ObservableValue observable, String oldValue, String newValue)
    {
        try
        {
            if(!newValue.equals(""))
            {
                if(newValue.length()==1)
                {
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller =loader.getController();
                        String rt="";
                        // Limits the search to products whose SIAN category, cast to a number, is
                        // 35, 37, 38, 39 or 40; the third argument is an empty filter.
                        controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=37) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=38) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=39) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=40)) "
                                ,rt);
                     
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        // showAndWait blocks until the modal closes, so the controller getters
                        // below read the user's choice.
                        stage.showAndWait();

                    //If codice==Empty allora il pulsante non è stato premuto, altrimento si ritornano i valori selezionati dal modal search_prodotto
                    String codice="";
                    String descr="";
                    String attoCert="";
                    String statoFisico="";
                    String anno="";
                    String capacitaL="";
                    String vino="";
                    codice=controller.getCodice();
                    descr=controller.getDesString();
                    attoCert = controller.getAttoCert();
                    statoFisico=controller.getStatoFisico();
                    anno = controller.getAnno();
                    capacitaL= controller.getCapacita();
                    vino= controller.getID();

                    // An empty code means nothing was chosen: the field is cleared and made
                    // editable again. Clearing it fires the listener with "", which the empty
                    // check ignores.
                    if(!codice.equals(""))
                    {
                            // A chosen code locks the field so a new keystroke cannot start
                            // another search.
                            editText_prodotto4.setText(codice);
                            editText_prodotto4.setEditable(false);
                            editText_prodottodescrizione4.setText(descr);




                    }
                    else
                    {
                       
                            editText_prodotto4.setText("");
                            editText_prodotto4.setEditable(true);
                            editText_prodottodescrizione4.setText("");

                    }
                    stage.close();
                }
            }     
            
        }
        catch(Exception ex) 
        {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } 
        
    }

    /**
     * Same flow as searchProdottoFour for field 3, with categories 116 and 117.
     */
    private void searchProdottoThree(ObservableValue observable, String oldValue, String newValue)
    {
        try
        {
            if(!newValue.equals(""))
            {
                if(newValue.length()==1)
                {
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller = (SearchProdottoController_2)loader.getController();
                        String rt="";
                        // With GESTIONE_VASCHE set, ">0" is sent as the third search filter. It is
                        // false here unless set elsewhere.
                        if(GESTIONE_VASCHE)
                            rt=">0";
                     
                        controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=116) OR ((CAST(a.sian_cat_prodotto AS UNSIGNED)=117))) "
                                ,rt);
                     
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                       
                    String codice="";
                    String descr="";
                    String attoCert="";
                    String statoFisico="";
                    String anno="";
                    String capacitaL="";
                    String vino="";
                    codice=controller.getCodice();
                    descr=controller.getDesString();
                    attoCert = controller.getAttoCert();
                    statoFisico=controller.getStatoFisico();
                    anno = controller.getAnno();
                    capacitaL= controller.getCapacita();
                    vino= controller.getID();
                           
                    if(!codice.equals(""))
                    {
                            editText_prodotto3.setText(codice);
                            editText_prodotto3.setEditable(false);
                            editText_prodottodescrizione3.setText(descr);
                    }
                    else
                    {
                       
                            editText_prodotto3.setText("");
                            editText_prodotto3.setEditable(true);
                            editText_prodottodescrizione3.setText("");

                    }
                    stage.close();
                }
            }     
            
        }
        catch(Exception ex) 
        {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } 
        
    }
    
    /**
     * Same flow for field 2, limited to category 130 and with no extra filter.
     */
    private void searchProdottoTwo(ObservableValue observable, String oldValue, String newValue)
    {
        try
        {
            if(!newValue.equals(""))
            {
                if(newValue.length()==1)
                {
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Prodotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchProdottoController_2 controller = (SearchProdottoController_2)loader.getController();
                        String rt="";
                        
                        controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=130)) ",rt);

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        
                        String codice="";
                        String descr="";
                        String attoCert="";
                        String statoFisico="";
                        String anno="";
                        String capacitaL="";
                        String vino="";
                        codice=controller.getCodice();
                        descr=controller.getDesString();
                        attoCert = controller.getAttoCert();
                        statoFisico=controller.getStatoFisico();
                        anno = controller.getAnno();
                        capacitaL= controller.getCapacita();
                        vino= controller.getID();
                           
                        if(!codice.equals(""))
                        {
                            editText_prodotto2.setText(codice);
                            editText_prodotto2.setEditable(false);
                            editText_prodottodescrizione2.setText(descr);
                        }
                        else
                        {
                            
                           editText_prodotto2.setText("");
                           editText_prodotto2.setEditable(true);
                           editText_prodottodescrizione2.setText("");
                         }
                        stage.close();
                }
            }     
            
        }
        catch(Exception ex) 
        {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } 
        
    }
 

//CLICK PER EDIT CELL
    private void handleCaricoL(TableColumn.CellEditEvent t) 
    {
      try
      {
          caricoControlloL(t);
      }
      catch(JSONException ex) 
      {
         // The logger is named after TabARMCController, not this class, so these entries appear
         // under that name.
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
      }  
    }
    /**
     * Writes the edited Boolean into column_invio of the row at the edited position. The cast
     * fails if the row is not a ColumnTablePoolCompleta or the new value is not a Boolean.
     */
    private static void setColumnInvioCarico(TableColumn.CellEditEvent t)
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
    
    
  /**
   * Runs the unload check on a litre cell edit; JSON errors are logged only.
   */
  private void handleScaricoL(TableColumn.CellEditEvent t) 
    {
        try
        {
            scaricoControlloL(t);
        }
        catch(JSONException ex) 
        {
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
        }  
    }
    
     private static void setColumnInvioScarico(TableColumn.CellEditEvent t)
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }

    /**
     * Same as handleScaricoL; both call scaricoControlloL.
     */
    private void handleScaricoLAlt(TableColumn.CellEditEvent t) 
    {
      try
      {
          scaricoControlloL(t);
      }
      catch(JSONException ex) 
      {
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
      }  
    }
    
    /**
     * Runs the unload check for kilogram cells; JSON errors are logged only.
     */
    private void handleScaricoKg(TableColumn.CellEditEvent t) 
    {
        try
        {
             scaricoControlloKg(t);
           
        }
        catch(JSONException ex) 
        {
         Logger.getLogger(TabARMCController.class.getName()).log(Level.SEVERE,null,ex);
        }  
    }
    private static void setColumnInvioKg(TableColumn.CellEditEvent t)
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
   
   
}
