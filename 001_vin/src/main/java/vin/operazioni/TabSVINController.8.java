package vin.operazioni;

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

/**
 * Controller for the SVIN tab. It deletes operations together with their linked external
 * documents, and it fills the four product fields from a modal product search.
 */
public class TabSVINController implements Initializable {

    @FXML    public TextField editText_prodotto1;
    @FXML    public TextField editText_prodottodescr1;

    @FXML    public TextField editText_prodotto2;
    @FXML    public TextField editText_prodottodescr2;

    @FXML    public TextField editText_prodotto3;
    @FXML    public TextField editText_prodottodescr3;

    @FXML    public TextField editText_prodotto4;
    @FXML    public TextField editText_prodottodescr4;

    /**
     * Errors from elimina are reported by writing a message starting with "#ERR:" into this
     * dialog's labelWord, not by throwing.
     */
    WorkIndicatorDialog wd=null;

    /**
     * When true, the search for product 1 adds a physical-state filter and passes ">0" as the
     * third search argument instead of an empty string.
     */
    boolean GESTIONE_VASCHE=false;

    //  <editor-fold defaultstate="collapsed" desc=" elimina(int id_delete) ">
    public boolean elimina(int id_delete)
    {
        // These are one-element arrays because deleteDocMexal takes its document key as arrays.
        // They hold exactly one document and are overwritten for each movement record.
        int[] mx_num=new int[1];
        String[] mx_data=new String[1];
        String[] mx_cod_cli=new String[1];
        String[] mx_sigla=new String[1];
        int[] mx_ser=new int[1];
        int[] mx_mag=new int[1];


        int id_sian_deri=0;
        String cod_oper_de="";

        // These lists run in parallel: entry i of tipoSQL, strSQL, lastID and
        // lenghtBidimensionalArray all describe statement i of one request.
        List< String> tipoSQL= new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
        List<Boolean> lastID = new ArrayList<Boolean>();

        String msg="";
        String data_select="";
        String data_oper="";
        String[][] tipo_ins=null;
        String[][]valore=null;
        String strJson="";

        try
        {
            int id_mov_=0;

                new ArrayList();
            new ArrayList();


            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();

            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            lastID.add(false);


            // First step: read every external document linked to the operation, so each one can be
            // deleted remotely before the local rows are removed.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");

            strJson= FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);

            // The server marks a failure by putting "#ERR:" in the reply, and every reply below is
            // checked for that marker before it is parsed.
            data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);


            if(!data_select.contains("#ERR:"))
            {

                 // "[]" means the operation has no linked documents, so the remote deletion is
                 // skipped and the local deletion still goes ahead.
                 if(!data_select.equals("[]"))
                 {
                     JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                     for (int i = 0; i < arrayJson.length(); i++)
                     {
                            try
                            {
                                JSONObject rec = arrayJson.getJSONObject(i);

                                mx_sigla[0]=rec.getString("mx_doc_sigla");
                                // The stored date carries dashes and the external call takes it
                                // without them, for example "YYYY-MM-DD" becomes "YYYYMMDD".
                                mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                                mx_mag[0]=rec.getInt("mx_doc_magazzino");
                                mx_num[0]=rec.getInt("mx_doc_num");
                                mx_ser[0]=rec.getInt("mx_doc_ser");
                                mx_cod_cli[0]=rec.getString("mx_doc_clifor");

                                // A reply saying the document was not found is accepted like
                                // "#OK:", so a document that was already removed does not block
                                // deleting the operation.
                                String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                                if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO"))
                                {

                                    // Any other reply sets the error label and leaves the loop, so
                                    // the documents after this one are not processed.
                                    wd.labelWord="#ERR:"+err;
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

                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                lastID.add(false);

                // Second step: read the SIAN submission id, operation code and date before the row
                // is deleted, because the re-insert below needs them.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");

                strJson= FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);

                 if(!data_select.contains("#ERR:"))
                 {

                     JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                     // If more than one row comes back, the values from the last row are the ones
                     // kept.
                     for (int i = 0; i < arrayJson.length(); i++)
                     {
                            try
                            {
                                JSONObject rec = arrayJson.getJSONObject(i);

                                id_sian_deri=rec.getInt("invio_sian_id");
                                cod_oper_de=rec.getString("cod_oper");
                                data_oper=rec.getString("data_oper");



                            }
                            catch (JSONException ex)
                            {
                                wd.labelWord="#ERR:"+ex.toString();
                                return false;
                            }

                     }

                     strSQL = new ArrayList();
                     tipoSQL = new ArrayList();
                     lastID = new ArrayList();
                     lastID.add(false);

                     // Third step: read the movements of the operation; only the last id read is
                     // kept.
                     strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                     tipoSQL.add("select");

                     strJson= FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                     data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);

                     if(!data_select.contains("#ERR:"))
                     {
                         JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                         for (int i = 0; i < arrayJson1.length(); i++)
                         {
                                try
                                {
                                    JSONObject rec = arrayJson1.getJSONObject(i);

                                    id_mov_=rec.getInt("id");

                                }
                                catch (JSONException ex)
                                {
                                    wd.labelWord="#ERR:"+ex.toString();
                                    return false;
                                }


                        }

                        strSQL = new ArrayList();
                        tipoSQL = new ArrayList();
                        lastID = new ArrayList();
                        lenghtBidimensionalArray = new ArrayList();

                        int iterator=0;

                        // There is one parameter row for each statement that is sent. Row 0 is the
                        // DELETE, and row 1 exists only when a re-insert follows. Each row has 14
                        // columns to match the 14 placeholders of the INSERT.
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
                        // A length of 0 tells the request builder that this statement has no bound
                        // parameters. Row 0 is filled with empty strings only as a placeholder.
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0]="";
                        valore[iterator][0]="";
                        iterator++;



                        lastID.add(false);
                        if(id_sian_deri>0) // operation already linked to a SIAN submission: re-insert an empty one keeping the reference
                        {
                             // The DELETE and this INSERT go out in the same request and in this
                             // order, so the old row is gone before its replacement, which carries
                             // the same invio_sian_id, is written.
                             strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                             tipoSQL.add("insert");
                             lenghtBidimensionalArray.add(14);
                             lastID.add(false);
                             tipo_ins[iterator][0]="string";
                             tipo_ins[iterator][1]="string";
                             tipo_ins[iterator][2]="string";
                             // The column types must line up one-to-one with the placeholders in
                             // the column list; index 3 is bound as a date from data_oper as it
                             // was read.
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

                             valore[iterator][0]= FXMLDocumentController.GLOBAL_AZIENDA;
                             valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
                             valore[iterator][2]=cod_oper_de;
                             valore[iterator][3]=data_oper;
                             // The document fields are reset to empty strings and zeros because
                             // the replacement operation is no longer tied to an external
                             // document.
                             valore[iterator][4]="";
                             valore[iterator][5]="0";
                             valore[iterator][6]="0";
                             valore[iterator][7]="0";
                             valore[iterator][8]="";
                             valore[iterator][9]="0";
                             valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                             valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
                             // The replacement row is written with tipo_oper "C".
                             valore[iterator][12]="C";
                             // The id is converted to a string because every bound value is passed
                             // as text and typed by the matching tipo_ins entry.
                             valore[iterator][13]=""+id_sian_deri;
                             iterator++;
                        }


                        // Only this request carries parameter arrays. The earlier SELECT requests
                        // pass null for them.
                        strJson= FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                        data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+ strJson);
                        if(data_select.contains("#ERR:"))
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
        return false;
    }
    //  </editor-fold>

    private void onEditProdotto4Changed(ObservableValue observable,String oldValue, String newValue)
    {
        try
        {
            String codice="";
            String descr="";
            // The search opens only when the new text is exactly one character, which normally
            // happens on the first keystroke into an empty field. Later keystrokes do not reopen
            // it, and neither does clearing the field.
            if(!newValue.equals("") && newValue.length()==1)
            {

                // The typed text, trimmed, is passed to the search as its starting value.
                String prodotto=editText_prodotto4.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();
                // The extra text is appended to the search query as a SQL condition. It restricts
                // results to the listed sian_cat_prodotto values, which are cast to numbers so
                // that a padded code still matches. Here it also accepts a physical state of '1'
                // or empty.
                controller.setSearch( prodotto, " AND (a.sian_cod_stato_fisico='1' OR a.sian_cod_stato_fisico='')  AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=4)  "
                                         + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  "
                                         + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=30)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)"
                                         + "  OR (CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ","");
                 // showAndWait blocks until the user closes the search, so the getters below read
                 // the final selection.
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 // An empty code means nothing was chosen. The field is then cleared and left
                 // editable so a new search can start. Setting the text to "" fires this listener
                 // again, but the empty-value guard ignores it.
                 if(!codice.equals(""))
                 {
                     // A chosen code locks the field so that further typing cannot start a new
                     // search over the selection.
                     editText_prodotto4.setText(codice);
                     editText_prodotto4.setEditable(false);
                     editText_prodottodescr4.setText(descr);

                 }
                 else
                 {
                     editText_prodotto4.setText("");
                     editText_prodotto4.setEditable(true);
                     editText_prodottodescr4.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }


    /**
     * Same flow as the product 4 handler, with the search limited to category 15.
     */
    private void onEditProdotto3Changed(ObservableValue observable,String oldValue, String newValue)
    {
        try
        {
            String codice="";
            String descr="";
            if(!newValue.equals("") && newValue.length()==1)
            {

                String prodotto=editText_prodotto3.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();
                controller.setSearch( prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=15)  ) ","");
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 if(!codice.equals(""))
                 {
                     editText_prodotto3.setText(codice);
                     editText_prodotto3.setEditable(false);
                     editText_prodottodescr3.setText(descr);

                 }
                 else
                 {
                     editText_prodotto3.setText("");
                     editText_prodotto3.setEditable(true);
                     editText_prodottodescr3.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }

    /**
     * Same flow as the product 4 handler, with the search limited to categories 16 and 17.
     */
    private void onEditProdotto2Changed(ObservableValue observable,String oldValue, String newValue)
    {
        try
        {
            String codice="";
            String descr="";
            if(!newValue.equals("") && newValue.length()==1)
            {

                String prodotto=editText_prodotto2.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();
                controller.setSearch( prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=17)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=16)  ) ","");
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 if(!codice.equals(""))
                 {
                     editText_prodotto2.setText(codice);
                     editText_prodotto2.setEditable(false);
                     editText_prodottodescr2.setText(descr);

                 }
                 else
                 {
                     editText_prodotto2.setText("");
                     editText_prodotto2.setEditable(true);
                     editText_prodottodescr2.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }

    /**
     * Same flow as the product 4 handler. The category filter depends on GESTIONE_VASCHE.
     */
    private void onEditProdotto1Changed(ObservableValue observable,String oldValue, String newValue)
    {
        try
        {
            String codice="";
            String descr="";
            if(!newValue.equals("") && newValue.length()==1)
            {

                String prodotto=editText_prodotto1.getText().trim();


                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2  controller = (SearchProdottoController_2) loader.getController();

                // With GESTIONE_VASCHE set, the filter adds the physical-state condition and
                // passes ">0" as the third argument. Without it, only the category list is
                // applied.
                if(GESTIONE_VASCHE)
                {
                   controller.setSearch( prodotto, " AND (a.sian_cod_stato_fisico='1' OR a.sian_cod_stato_fisico='') AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=4)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=8)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  "
                                                 + "OR (CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) "
                                                 ,">0");
                }
                else
                {
                    controller.setSearch( prodotto, " AND  ((CAST(sian_cat_prodotto AS UNSIGNED)=4)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=7)  OR "
                        + "(CAST(sian_cat_prodotto AS UNSIGNED)=8)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=13)  OR "
                        + "(CAST(sian_cat_prodotto AS UNSIGNED)=41)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=21)  OR (CAST(sian_cat_prodotto AS UNSIGNED)=23)  ) ","");

                }
                 stage.initModality(Modality.APPLICATION_MODAL);
                 stage.setResizable(false);
                 stage.showAndWait();
                 codice=controller.getCodice();
                 descr=controller.getDesString();
                 controller.getAttoCert();
                 controller.getStatoFisico();
                 controller.getAnno();
                 controller.getCategoriaProd();
                 controller.getCapacita();
                 controller.getID();



                 if(!codice.equals(""))
                 {
                     editText_prodotto1.setText(codice);
                     editText_prodotto1.setEditable(false);
                     editText_prodottodescr1.setText(descr);

                 }
                 else
                 {
                     editText_prodotto1.setText("");
                     editText_prodotto1.setEditable(true);
                     editText_prodottodescr1.setText("");
                 }
                 stage.close();

            }
        }
        catch(Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","", ex.toString());
        }
    }

    /**
     * Any failure in the load check is logged and not shown to the user, so the cell edit itself
     * is not interrupted.
     */
    private void onCaricoEdit(TableColumn.CellEditEvent t)
    {
     try
     {
        caricoControlloL(t);
     }
   catch (Exception ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    /**
     * The row is found through the edit's table position and written back to the item. The item
     * must be a ColumnTablePoolCompleta, and the edited value must be a Boolean, or the casts
     * fail.
     */
    private static void updateInvioFlagCarico(TableColumn.CellEditEvent t)
    {
      ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
    /**
     * Same handling as onCaricoEdit, for the unload check.
     */
    private void onScaricoEdit(TableColumn.CellEditEvent t)
    {
     try
     {
         scaricoControlloL(t);
     }
     catch (Exception e)
     {
         Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null,e);
     }

    }
    /**
     * Same write-back as updateInvioFlagCarico, with the same type requirements on the row item
     * and the new value.
     */
    private static void updateInvioFlagScarico(TableColumn.CellEditEvent t)
    {
      ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }
}
