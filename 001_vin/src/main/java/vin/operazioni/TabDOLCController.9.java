package vin.operazioni;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabDOLCController implements Initializable
{     
    
    @FXML
    public TextField editText_prodotto1;
    
    @FXML
    public TextField editText_prodottodescrizione1;
    
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_cert1;
    
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;
  
    @FXML
    public TextField editText_prodotto3;
    
    @FXML
    public TextField editText_prodottodescrizione3;
    
    @FXML
    public TextField editText_nprotidoneita3;
    
    @FXML
    public DatePicker dtp_dataidoneita3;
    
    
    boolean GESTIONE_VASCHE=false;
    
  
    
    WorkIndicatorDialog wd=null;
    
    
    /**
     * Deletes operation id_delete: first its external documents, then it reads the operation
     * header and movements, and finally sends the delete, plus an optional re-insert, in one
     * request. Error text goes to wd.labelWord, so wd must be set before this method is called.
     */
    public  boolean elimina(int id_delete)
    {
        int id_sian_deri=0;
        String cod_oper_de="";
        // vettori per lanciare le query
        List<String> tipoSQL=new ArrayList<String>();// tipi delle istruzioni sql
        List<String> strSQL=new ArrayList<String>();// stringhe di istruzioni sql
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
        List<Boolean> lastID=new ArrayList<Boolean>();// vettore che deve dire quando prendere l'ultimo id inserito
        
        String testo="";
        
        String data_select="";
        
        String[][] tipo_ins=null;// vettore di coppie di tipi (string,int,date)
        String[][] valore=null;// vettore di coppie di valori giusti
        
        String data_oper="";
        
        
        String strJson="";
        try
        {
            

            List<String> valini = new ArrayList<String>();

            List<String> tag = new ArrayList<String>();

            strSQL=new ArrayList<String>();
            tipoSQL=new ArrayList<String>();
            lastID=new ArrayList<Boolean>();
        
        
        
            strSQL=new ArrayList<String>();
            tipoSQL=new ArrayList<String>();
            lastID=new ArrayList<Boolean>();
            lastID.add(false);
            // Linked external documents are removed first, before the local rows, so a failure
            // here leaves the operation and its movements still present in the database.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");

            
            

            // This request is built with the "ON" flag, while the later reads on c_operazioni and
            // c_movimenti use "OFF"; the flag is passed as given to makeStringJsonDB.
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);// costruzione stringa json DB

            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);



            if(!data_select.contains("#ERR:"))
            {

                // "[]" means no external document is linked; the loop is skipped and the local
                // delete goes ahead.
                if(!data_select.equals("[]"))
                {
                        

                        JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        
                        for(int i=0;i<arrayJson.length();i++)
                        {
                                    
                                    try
                                    {
                                        JSONObject rec=arrayJson.getJSONObject(i);


                                        // deleteDocMexal takes parallel arrays; each holds exactly
                                        // one element, so each call removes a single document from
                                        // this record.
                                        String mx_sigla[]={
                                                            rec.getString("mx_doc_sigla"),
                                                                        };


                                         String mx_data[]={
                                                             rec.getString("mx_doc_data").replace("-","")
                                                                            };

                                         
                                         int mx_mag[]={

                                                                        rec.getInt("mx_doc_magazzino"),
                                                    };
                                         
                                         int mx_num[]={
                                                               rec.getInt("mx_doc_num"),
                                                    };
                                         
                                         int mx_ser[]={
                                                                        rec.getInt("mx_doc_ser"),
                                                    };
                                        
                                        
                                        String mx_cod_cli[]={rec.getString("mx_doc_clifor"),                                                                        
                                                    };


                                        String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser, mx_num,mx_data,mx_cod_cli);


                                        // A document the remote system reports as not found counts
                                        // as already deleted, so retrying a half-finished delete
                                        // does not stop here; any other reply stops the loop and
                                        // is shown on the dialog label.
                                        if(err.contains("#OK:") || err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                                        {
                                        }
                                        else
                                        {
                                            wd.labelWord="#ERR:"+err; 
                                            break;
                                        }



                                        
                                    }
                                    catch(JSONException ex)
                                    {

                                        wd.labelWord="#ERR:"+ex.toString();
                                        return false;



                                    }
                            }


                }

                
                
                
                    strSQL=new ArrayList<String>();
                    tipoSQL=new ArrayList<String>();
                    lastID=new ArrayList<Boolean>();
                    lastID.add(false);
                    strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                    // id_delete is joined straight into the SQL text, so it must be a trusted int.
                    // That holds here because the parameter type is int.
                    tipoSQL.add("select");
                        

                    strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);// costruzione stringa json DB

                    data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    
                    if(!data_select.contains("#ERR:"))
                    {
                        
                            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray( data_select);
                        
                                // Only the last row's values are kept. Since the query filters on
                                // the id, at most one row is expected; if none comes back,
                                // id_sian_deri stays 0 and no placeholder is inserted.
                                for(int i=0;i<arrayJson.length();i++)
                                {
                                    JSONObject rec=null;

                                    try
                                    {
                                        rec=arrayJson.getJSONObject(i);
                                                                 
                                        id_sian_deri=rec.getInt("invio_sian_id");
                                        cod_oper_de=rec.getString("cod_oper");
                                        data_oper=rec.getString("data_oper");

                                    }
                                    catch(JSONException ex)
                                    {

                                        wd.labelWord="#ERR:"+ex.toString();
                                        return false;  

                                    }




                                }
                                
                        
                        
                                
                                int id_mov_=0;
                        
                                strSQL=new ArrayList<String>();
                            tipoSQL=new ArrayList<String>();
                            lastID=new ArrayList<Boolean>();
                            lastID.add(false);
                            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                            tipoSQL.add("select");


                            strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);// costruzione stringa json DB

                            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    
                        if(!data_select.contains("#ERR:"))
                        {

                                JSONArray arrayJson1=FXMLDocumentController.jsonUtil.strJsonToJSONArray( data_select);

                                    // id_mov_ keeps the id of the last movement row only and is
                                    // not used by the statements that follow.
                                    for(int i=0;i<arrayJson1.length();i++)
                                    {
                                        JSONObject rec=null;

                                        try
                                        {


                                            rec=arrayJson1.getJSONObject(i);
                                            id_mov_=rec.getInt("id");

                                        }
                                        catch(JSONException ex)
                                        {

                                            wd.labelWord="#ERR:"+ex.toString();
                                            return false;
                                        }


                                    }
                                
                                    strSQL=new ArrayList<String>();
                                tipoSQL=new ArrayList<String>();
                                lastID=new ArrayList<Boolean>();
                                lenghtBidimensionalArray=new ArrayList<Integer>();
                                int iterator=0;

                                

                                // The parameter matrices need one row per statement: row 0 for the
                                // DELETE, which has no parameters, and row 1 for the re-insert.
                                // With id_sian_deri = 7 that gives 2 x 14; with 0 it gives 1 x 14.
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
                                // Zero here means the DELETE binds no parameters;
                                // lenghtBidimensionalArray must keep one entry per statement, in
                                // the same order as strSQL and tipoSQL.
                                lenghtBidimensionalArray.add(0);

                                tipo_ins[iterator][0]="";
                                valore[iterator][0]="";
                                
                                iterator++;

                                lastID.add(false);

                                // When the operation was already linked to a SIAN transmission
                                // (invio_sian_id > 0), a placeholder row is inserted right after
                                // the delete, keeping cod_oper, data_oper and the invio_sian_id
                                // link but with every document field blank or zero and tipo_oper
                                // "C". Both statements travel in the same request, so the delete
                                // always comes first.
                                if(id_sian_deri>0)
                                {
                                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    tipoSQL.add("insert");
                                    // Fourteen must match both the number of "?" placeholders in
                                    // the INSERT and the columns filled in tipo_ins and valore at
                                    // this row.
                                    lenghtBidimensionalArray.add(14);
                                /*
                                Associazione ai parametri della query di inserimento
                                */

                                    lastID.add(false);
                                    // The types line up by position with the INSERT column list:
                                    // azienda, sotto_az, cod_oper, then data_oper as a date, and
                                    // so on up to invio_sian_id as an int.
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
                                    // The id is passed as text and bound as an int through the
                                    // "int" type set at index 13.
                                    valore[iterator][13]=""+id_sian_deri;
                                    iterator++;

                                }



                                strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);



                                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);

                                // Reaching this point means the delete and the optional re-insert
                                // were sent together in one request; an "#ERR:" marker anywhere in
                                // the reply is the only failure test, and its text is copied to
                                // the progress dialog label.
                                if(data_select.contains("#ERR:"))
                                {
                                    wd.labelWord="#ERR:"+data_select; 
                                    return false;
                                }
                                else
                                {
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
            else
            {
                wd.labelWord="#ERR:"+data_select;
                return false;
                
            }
        }
        catch(Exception ex)
        {

            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
     
    
             
    }
    
    @FXML
    private void btnUgualeScaricoCert(ActionEvent event) throws JSONException
    {
        
        String num_protback = "";
        String ente_certback = "";
        String data_idoback = "";
        
        // Copies the selected certificate into the fields: its protocol number, its date and its
        // certifying body. Nothing happens if no certificate is selected.
        CertificazioneComboBox dert = (CertificazioneComboBox) cmbx_cert1.getSelectionModel().getSelectedItem();
        if (dert != null) {
            num_protback = dert.getCodice();
            ente_certback = dert.getEntecert();
            data_idoback = dert.getDescrizione();

            editText_nprotidoneita3.setText(num_protback);
            // The description field holds the certificate date; LocalDate.parse expects ISO
            // format, such as "2023-05-10", and throws on any other text.
            dtp_dataidoneita3.setValue(LocalDate.parse(data_idoback));
            // The certifying body combo is selected only when a code is present. Selecting a newly
            // built item relies on CodiceDescrizioneComboBox equality to match an existing entry.
            if (!ente_certback.equals("")) {

                String descr_entecert = FXMLDocumentController.ricerca.getEnteCertDescrizione(ente_certback);
                CodiceDescrizioneComboBox dfg = new CodiceDescrizioneComboBox(descr_entecert, ente_certback);
                cmbx_entecertificatore.getSelectionModel().select(dfg);

            }

        }
            
    }
    
   
    private void searchProdotto3Changed(ObservableValue observable, String oldValue, String newValue)
    {
         try
        {
            
            // The search window opens only when the field goes from empty to its first character,
            // so typing further characters does not open a new modal window each time.
            if(!newValue.equals("") && newValue.length()==1)
            {
                
                String codice=editText_prodotto3.getText().trim();
                
                
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                Scene scene = new Scene((Pane) loader.load());
                stage.setScene(scene);
                final SearchProdottoController_2 controller = loader.getController();
                // The filter keeps only products with sian_cod_stato_fisico '1' and categories 21,
                // 28 or 29. The category is cast to UNSIGNED so that values stored as text with
                // padding still match.
                controller.setSearch(newValue,
                                        " AND (a.sian_cod_stato_fisico='1' AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=29))) ",
                                        "");
                
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                // showAndWait blocks until the search window closes, so the controller's getters
                // below read the final selection.
                stage.showAndWait();
                
                String resultCodice = controller.getCodice();
                String resultDescrizione = controller.getDesString();
                controller.getAttoCert();
                controller.getStatoFisico();
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
                
                // An empty code means nothing was selected: the field is cleared and made editable
                // again so a new search can start.
                if (!resultCodice.equals(""))
                {
                    editText_prodotto3.setText(resultCodice);
                    // The field is locked once a product is chosen, so further typing cannot start
                    // another search.
                    editText_prodotto3.setEditable(false);
        
                    
                    
                    editText_prodottodescrizione3.setText(resultDescrizione);
                   
                    
                    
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
        catch(Exception ex)
        {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        
    }
    
    
     private void searchProdotto1Changed(ObservableValue observable, String oldValue, String newValue)
    {
         try
        {
            
            if(!newValue.equals("") && newValue.length()==1)
            {
                
                String codice=editText_prodotto1.getText().trim();
                
                
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                Scene scene = new Scene((Pane) loader.load());
                stage.setScene(scene);
                final SearchProdottoController_2 controller = loader.getController();
                
                
                // In tank management mode, the third argument ">0" is passed to setSearch;
                // otherwise an empty string is passed.
                if(GESTIONE_VASCHE)
                {
                    controller.setSearch(newValue,
                                        " AND (a.sian_cod_stato_fisico='1' AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=29))) ",
                                        ">0");
                }
                else
                {
                    controller.setSearch(newValue,
                                        " AND (a.sian_cod_stato_fisico='1' AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=28) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=29))) ",
                                        "");
                     
                }
                
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                
                String resultCodice = controller.getCodice();
                String resultDescrizione = controller.getDesString();
                String resultatto=controller.getAttoCert();
                
                controller.getAnno();
                controller.getCapacita();
                controller.getID();
                
                
                if (!resultCodice.equals(""))
                {
                    // Certificates are loaded only when the product's certification attribute is
                    // "2".
                    if(resultatto.equals("2"))
                    {
                        riempiComboBoxCertificazione(resultCodice);
                    }
                    
                    editText_prodottodescrizione1.setText(resultDescrizione);
                    
                    editText_prodotto1.setText(resultCodice);
                    editText_prodotto1.setEditable(false);
        
                }
                else
                {
                    editText_prodottodescrizione1.setText("");
                    
                    editText_prodotto1.setText("");
                    editText_prodotto1.setEditable(true);
                    
                }
                
               
                stage.close();
            }
        }
        catch(Exception ex)
        {
           FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
        
    }
    
        
    /**
     * Any exception from the check is swallowed, so a failed edit check leaves the cell as it is
     * without an alert.
     */
    private void caricoControlloEdit(TableColumn.CellEditEvent t) 
    {
        try {
            caricoControlloL(t);
        } catch (Exception e) {
        }
    }
    /**
     * Writes the edited checkbox value back to the row's send flag. The new value must be a
     * Boolean, or the cast fails.
     */
    private static void updateColumnInvio1(TableColumn.CellEditEvent t) 
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
    }
    
    private void scaricoControlloEdit1(TableColumn.CellEditEvent t) 
    {
        try {
            scaricoControlloL(t);
        } catch (Exception e) {
        }
    }
    private static void updateColumnInvio2(TableColumn.CellEditEvent t) 
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
    }
    
    private void scaricoControlloEdit2(TableColumn.CellEditEvent t) 
    {
        try {
            scaricoControlloL(t);
        } catch (Exception e) {
        }
    }
    private static void updateColumnInvio3(TableColumn.CellEditEvent t) 
    {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean)t.getNewValue());
    }
    
}
