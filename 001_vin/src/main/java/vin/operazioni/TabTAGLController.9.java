package vin.operazioni;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabTAGLController implements Initializable{
    @FXML
    public TextField editText_prodotto2;
    @FXML
    public TextField editText_prodottodescrizione2;
    @FXML
    public ComboBox<CodiceDescrizione> cmbx_tenorezucchero2;
    
    
    WorkIndicatorDialog wd=null;
    
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
      
    
    // <editor-fold defaultstate="collapsed" desc="elimina">
    public boolean elimina(int id_delete) {
        int id_sian_deri=0;
        String cod_oper_de="";
        List<String> tipoSQL=new ArrayList<String>();
        List<String> strSQL=new ArrayList<String>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<Integer>();
        List<Boolean> lastID=new ArrayList<Boolean>();

        String jsonText="";
        String data_select="";
        String data_oper="";

        String[][] tipo_ins=null;
        String[][] valore=null;

        String strJson="";
        try {
            
            List<Map<String,String>> ser_=new ArrayList();
            List<List<Map<String,String>>> ser=new ArrayList();

            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();

            strSQL = new ArrayList<String>();
            tipoSQL = new ArrayList<String>();
            lastID = new ArrayList<Boolean>();
            lastID.add(false);
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx "
                + " WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID, null);
            
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            // The reply is checked only for the "#ERR:" marker; any other text, including "[]",
            // counts as success and the deletion goes on.
            if (!data_select.contains("#ERR:")) {
                
                // delete the linked Mexal documents first
                if(data_select.equals("[]")==false){
                    // Each row is one linked document, deleted one at a time on the remote side
                    // before any local row is touched.
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    for(int i = 0; i < arrayJson.length(); i++) {
                        try {
                            // The document fields are passed as one-element arrays, so
                            // deleteDocMexal receives each value wrapped in an array.
                            int[] mx_num=new int[1];
                            String[] mx_data=new String[1];
                            String[] mx_cod_cli=new String[1];
                            String[] mx_sigla=new String[1];
                            int[] mx_ser=new int[1];
                            int[] mx_mag=new int[1];
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            // The date is passed with its dashes removed, e.g. "2023-04-05"
                            // becomes "20230405".
                            mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            mx_num[0]=rec.getInt("mx_doc_num");
                            mx_ser[0]=rec.getInt("mx_doc_ser");
                            mx_cod_cli[0]=rec.getString("mx_doc_clifor");

                            String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                            // A document that is already gone counts as deleted; only other
                            // replies without "#OK:" stop the loop.
                            if(!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")){
                                wd.labelWord="#ERR:"+err;
                                // The break leaves the loop and the error stays in wd.labelWord,
                                // but the method still goes on to delete the local operation.
                                break;
                            }
                        }
                        catch (JSONException ex) {
                            // Reaching wd assumes it was set before this call; it starts as null,
                            // so a null here would throw and be caught by the outer handler.
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                strSQL = new ArrayList<String>();
                tipoSQL = new ArrayList<String>();
                lastID = new ArrayList<Boolean>();
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");
                // Unlike the first query, this one is built with "OFF" as the first argument.
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    // If several rows come back, the last one's values win; with no rows,
                    // id_sian_deri stays 0 and no type "C" record is written.
                    for(int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri=rec.getInt("invio_sian_id");
                            cod_oper_de=rec.getString("cod_oper");
                            data_oper=rec.getString("data_oper");
                        }
                        catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                    
                    int id_mov_=0;
                    strSQL = new ArrayList<String>();
                    tipoSQL = new ArrayList<String>();
                    lastID = new ArrayList<Boolean>();
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                    tipoSQL.add("select");
                    strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                    data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        // Only the last movement id is kept in id_mov_, and nothing later in this
                        // method reads it.
                        for(int j = 0; j < arrayJson1.length(); j++) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(j);
                                id_mov_=rec.getInt("id");
                            }
                            catch (JSONException ex) {
                                wd.labelWord="#ERR:"+ex.toString();
                                return false;
                            }
                        }
                        
                        strSQL = new ArrayList<String>();
                        tipoSQL = new ArrayList<String>();
                        lastID = new ArrayList<Boolean>();
                        lenghtBidimensionalArray = new ArrayList<Integer>();
                        int iterator=0;
                        // Each row of the parameter arrays matches one statement in strSQL, so a
                        // second row is needed only when the INSERT is added.
                        if(id_sian_deri>0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }
                        
                        lastID.add(false);
                        // The first row of tipo_ins and valore stays empty because the DELETE
                        // binds no parameters and is declared with length 0.
                        strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                        tipoSQL.add("delete");
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0]="";
                        valore[iterator][0]="";
                        iterator++;

                        // This flag goes into lastID even when no INSERT follows, so lastID may
                        // hold more entries than strSQL.
                        lastID.add(false);
                        // an operation already sent to SIAN is kept as a record of type "C"
                        if(id_sian_deri>0) {
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            // The 14 matches the number of placeholders in the INSERT and the 14
                            // entries set in tipo_ins and valore below.
                            lenghtBidimensionalArray.add(14);

                            // The SIAN branch adds a third entry to lastID.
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
                            // The document fields are blanked or set to 0, so the kept record
                            // refers to no linked document.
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
                        // The DELETE and any INSERT go to the server together in one request.
                        strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord="#ERR:"+data_select;
                            return false;
                        }
                        // The method returns false here even when the server reports no error;
                        // this is its last line, and no path in it returns true.
                        return false;
                    }
                    else {
                        wd.labelWord="#ERR:"+data_select;
                        return false;
                    }
                }
                else {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
            }
            else {
                wd.labelWord="#ERR:"+data_select;
                return false;
            }
            
        }
        catch (Exception ex) {
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
    }
    //</editor-fold>
      
    private void riempiTenoreZucchero() throws JSONException {
        lista_cmbx_tenorezucchero.clear();
        // The null entry must be added after clear() so it stays first in the list.
        lista_cmbx_tenorezucchero.add(null);
        
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");

        String strJson=FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for(int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // Keys are read in lower case ("codice", "descrizione") although the query
                    // names the columns in upper case.
                    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
                }
                catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
            cmbx_tenorezucchero2.setItems(lista_cmbx_tenorezucchero);
        } 
        else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }
    }

    @FXML
    private void btnCrea() {
        try {
            double qtab=0;
            String prodottob="";
            for(int i = 0; i < lista_1.size(); i++) {
                // A strict > keeps the first product among equal quantities, and rows with
                // quantity 0 or less are never picked.
                if(lista_1.get(i).getColumn_qtaL()>qtab) {
                    qtab=lista_1.get(i).getColumn_qtaL();
                    prodottob=lista_1.get(i).getColumn_prodotto();
                }
            }
            // With an empty list, or no quantity above 0, prodottob stays "" and no window opens.
            if(!prodottob.equals("")) {
                String prodotto= prodottob;

                if(!prodotto.equals("")) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                    Parent rootLayout = loader.load();
                    Scene scene = new Scene(rootLayout);
                    Stage stage = new Stage();
                    stage.setTitle("ANAGRAFICA PRODOTTI");
                    stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
                    stage.setScene(scene);

                    AnagProdottiController controller = loader.getController();

                    controller.setMyPrimaryStage(stage);

                    controller.setTipoVinoCrea(prodotto);
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setMaximized(true);
                    stage.setResizable(true);
                    // showAndWait blocks until the modal window closes, so the controller's values
                    // below are those chosen by the user.
                    stage.showAndWait();
                    stage.close();
                    String codice=controller.getCodiceTipoVino();
                    controller.getAttocert();

                    // An empty code means nothing was chosen: the fields are cleared and the code
                    // field becomes editable again.
                    if(!codice.equals("")){
                        editText_prodotto2.setText(codice);
                        editText_prodottodescrizione2.setText(controller.getDescrizioneTipoVino());
                        // A chosen code locks the field, so a later edit cannot start a new
                        // search.
                        editText_prodotto2.setEditable(false);
                    }
                    else{
                        editText_prodotto2.setText("");
                        editText_prodottodescrizione2.setText("");
                        editText_prodotto2.setEditable(true);
                    }
                }
            }
        }
        catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    
    /**
     * Opens the product search when the first character is typed into an empty field.
     */
    private void searchProdottoOnTextChange(ObservableValue observable, String oldValue, String newValue) {
        try {
            String codice = "";
            String descr="";
            // Only length 1 opens the search, so later keystrokes, pasted text and clearing the
            // field do nothing. A null newValue would throw here and be shown as an alert.
            if(!newValue.equals("") && newValue.length()==1) {
                editText_prodotto2.getText().trim();
                // The search opens only when lista_1 has rows.
                if(lista_1.size()>0) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));

                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));

                    //return the controller to set all the data needed
                    SearchProdottoController_2 controller = loader.getController();

                    
                    // The search is limited to products whose physical-state code is 1 and whose
                    // category is 1-10, 12-14, 21-31, 41 or 42, with both codes compared as
                    // numbers.
                    String whereExpr=" AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=12 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=14) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))";
                    
                    // The typed character is passed as the starting search text.
                    controller.setSearch(newValue,whereExpr,"");

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();
                
                    codice = controller.getCodice();
                    descr = controller.getDesString();
                    controller.getAttoCert();
                    controller.getAnno();
                    controller.getCapacita();
                    controller.getID();

                    // Choosing a product locks the code field, and cancelling clears both fields
                    // and unlocks it.
                    if(!codice.equals("")){
                        editText_prodottodescrizione2.setText(descr);
                        editText_prodotto2.setText(codice);
                        editText_prodotto2.setEditable(false);
                    }
                    else{
                        editText_prodottodescrizione2.setText("");
                        editText_prodotto2.setText("");
                        editText_prodotto2.setEditable(true);
                    }
                    
                    stage.close();
                }
            }
        }        
        catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    
    /**
     * Errors from caricoControlloL are caught and dropped, so a failing edit shows no message.
     */
    private void caricoEditHandler (TableColumn.CellEditEvent t) {
        try {
            caricoControlloL(t);
        }
        catch(Exception e) {}
    }
    
    /**
     * Stores the edited value as the row's send flag; the new value must be a Boolean or the cast
     * throws.
     */
    private static void setColumnInvioFromCarico (TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }        

    /**
     * As with the load column, errors from scaricoControlloL are caught and dropped.
     */
    private void scaricoEditHandler (TableColumn.CellEditEvent t) {
        
        try {
            scaricoControlloL(t);
        }
        catch(Exception e) {}
    }
    
    private static void setColumnInvioFromScarico (TableColumn.CellEditEvent t) {
        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_invio((Boolean) t.getNewValue());
    }        

    
    /**
     * Returns the selected item, or null if none is selected. The button pressed and the values
     * read from the item do not change the result.
     */
    private static CertificazioneComboBox certificazioneFromChoice (ChoiceDialog choice, ButtonType type) {
        ButtonBar.ButtonData data = type == null ? null : type.getButtonData();
        CertificazioneComboBox res = (CertificazioneComboBox) choice.getSelectedItem();

        String num_prot="";
        String data_ido="";
        String ente_cert="";

        if(res!=null) {
            num_prot=res.getCodice();
            ente_cert=res.getEntecert();
            data_ido=res.getDescrizione();
        }
        
        return res;
    }

    /**
     * A cell factory that shows each value through the given Format, and shows empty and null
     * cells as blank.
     */
    public class FormattedTableCell<S, T> implements Callback<TableColumn<S, T>, TableCell<S, T>> {
        private Format format;
 
        public FormattedTableCell(Format format) {
            this.format = format;
        }
 
        @Override
        public TableCell<S, T> call(TableColumn<S, T> param) {
            return new TableCell<S, T>() {
                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused while scrolling, so empty ones must be reset to null text
                    // or they keep an earlier row's value.
                    if ((item == null) || empty) {
                        setText(null);
                    } else {
                        // The Format must accept the column's value type; otherwise format()
                        // throws while the cell is drawn.
                        setText(format.format(item));
                    }
                }
            };
        }
    }
}
