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
 * FXML Controller class
 */
public class TabARMCController implements Initializable {
    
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
     * When true, the product searches for fields 1 and 2 pass ">0" as the third search argument.
     * The category filters are the same in both branches.
     */
    boolean GESTIONE_VASCHE = false;
    
    WorkIndicatorDialog wd = null;

    //**************************************************************************
    /**
     * elimina l'operazione, i relativi documenti Mexal e, se l'operazione era
     * stata inviata al SIAN, registra un'operazione di cancellazione
     */
    public boolean elimina(int id_delete) {
        // These defaults stay in place when no operation row matches id_delete.
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        String str = "";
        String data_select = "";
        String[][] tipo_ins = null;
        String[][] valore = null;
        String strJson="";
        try {
            List<String> clause = new ArrayList<String>();
            List<String> data = new ArrayList<String>();
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            //--------------------------------------------------------------------------
            // i documenti collegati devono essere cancellati su Mexal
            //--------------------------------------------------------------------------
            //
            //lista movimenti doc
            //
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID=new ArrayList<>();
            //
            lastID.add(false);
            // id_delete is an int, so only digits are concatenated into the query.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,null);  
            
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
            //
            if (data_select.contains("#ERR:")) {
                wd.labelWord="#ERR:"+data_select;
                return false;
            } else {
                
                // An empty JSON array means the operation has no linked Mexal documents, so the
                // deletion loop is skipped.
                if (!data_select.equals("[]")) {
                    
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    //
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            // 
                            int [] mx_num = new int[1];
                            String [] mx_data = new String[1];
                            String [] mx_cod_cli = new String[1];
                            String [] mx_sigla = new String[1];
                            int [] mx_ser = new int[1];
                            int [] mx_mag = new int[1];
                            //
                            mx_sigla[0]=rec.getString("mx_doc_sigla");
                            // The stored date drops its dashes, so "yyyy-MM-dd" becomes
                            // "yyyyMMdd".
                            mx_data[0]=rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0]=rec.getInt("mx_doc_magazzino");
                            mx_num[0]=rec.getInt("mx_doc_num");
                            mx_ser[0]=rec.getInt("mx_doc_ser");
                            mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                            //
                            String msgSian=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,mx_ser,mx_num,mx_data,mx_cod_cli);
                           
                            // un documento gia' assente non e' un errore
                            if (!msgSian.contains("#OK:") && !msgSian.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                wd.labelWord="#ERR:"+msgSian;
                                break;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                //
                //leggo il sian id, il codice e la data dell'operazione
                String data_oper="";
                //
                //--------------------------------------------------------------------------
                //CONTROLLO I SIAN DELL'OPERAZIONE CHE DEVONO ESSERE SETTATI A CANCELLATI
                //--------------------------------------------------------------------------
                //
                strSQL=new ArrayList<>();
                tipoSQL=new ArrayList<>();
                lastID=new ArrayList<>();
                //
                lastID.add(false);
                // The SIAN id, code and date must be read before the DELETE below. The
                // cancellation row is built from these values.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                //
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                //
                if (data_select.contains("#ERR:")) {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                } else {
                    
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    //
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            //
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                            
                        } catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                
                //leggo i movimenti da c_movimenti
                int id_mov_ = 0;
                //
                strSQL=new ArrayList<>();
                tipoSQL=new ArrayList<>();
                lastID=new ArrayList<>();
                //
                lastID.add(false);
                strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
                tipoSQL.add("select");
                strJson=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
                //
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                //
                if (data_select.contains("#ERR:")) {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                } else {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    //
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            //
                            id_mov_ = rec.getInt("id");
                        } catch (JSONException ex) {
                            wd.labelWord="#ERR:"+ex.toString();
                            return false;
                        }
                    }
                }
                //
                //------------------------------------------------------------------
                //--------------------------cancello l'operazione da c_operazioni----
                //------------------------------------------------------------------
                //
                strSQL=new ArrayList<>();
                tipoSQL=new ArrayList<>();
                lastID=new ArrayList<>();
                lenghtBidimensionalArray=new ArrayList<>();
                //
                int iterator=0;
                //
                //una riga per la delete e, se inviata al SIAN, una per l'insert di cancellazione
                //
                if(id_sian_deri>0) {
                       // There is one row per statement: row 0 for the DELETE, and row 1 only when
                       // the operation was already sent to SIAN. The 14 columns match the 14
                       // placeholders of the INSERT.
                       tipo_ins  = new String[2][14];
                       valore  = new String[2][14];
                } else {
                      tipo_ins  = new String[1][14];
                       valore  = new String[1][14];
                }
               
                //
                //tolgo l'operazione da c_operazioni
                lastID.add(false);
                strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                tipoSQL.add("delete");
                //
                lenghtBidimensionalArray.add(0);
                //
                tipo_ins[iterator][0]="";
                //
                valore[iterator][0]="";
                //
                iterator++;
                //registro un'operazione di tipo C per la cancellazione su SIAN
                lastID.add(false);
                if (id_sian_deri>0) {
                    strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser," +
                                                    "mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino," +
                                                    "icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    tipoSQL.add("insert");
                    //
                    lenghtBidimensionalArray.add(14);
                    lastID.add(false);
                //
                    tipo_ins[iterator][0]="string"; //azienda
                    tipo_ins[iterator][1]="string"; //sotto_az
                    tipo_ins[iterator][2]="string"; //cod_oper
                    tipo_ins[iterator][3]="date";   //data_oper
                    tipo_ins[iterator][4]="string"; //mx_doc_sigla
                    tipo_ins[iterator][5]="int";    //mx_doc_ser
                    tipo_ins[iterator][6]="int";    //mx_doc_num
                    tipo_ins[iterator][7]="int";    //mx_doc_causale
                    tipo_ins[iterator][8]="string"; //mx_doc_clifor
                    tipo_ins[iterator][9]="int";    //mx_doc_magazzino
                    tipo_ins[iterator][10]="string";    //icqrf
                    tipo_ins[iterator][11]="string";    //cod_committente
                    tipo_ins[iterator][12]="string";    //tipo_oper
                    tipo_ins[iterator][13]="int"; //invio_sian_id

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
                    // Type "C" marks the cancellation. It reuses the SIAN send id, code and date
                    // of the deleted operation. The Mexal fields are left zero or empty because
                    // the linked documents were removed above.
                    valore[iterator][12]="C";
                    valore[iterator][13]=""+id_sian_deri;   
                //
                    iterator++;
                }
                //
                strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,tipo_ins,valore,lastID,lenghtBidimensionalArray);
                //
                data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+strJson);
                //
                if (data_select.contains("#ERR:")) {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                }
                else {
                    return false;
                }
            }
        } catch (Exception ex) {
            // Any unexpected exception ends the deletion with false, and its text goes to the
            // progress dialog.
            wd.labelWord="#ERR:"+ex.toString();
            return false;
        }
    }

        private void onProdotto3Changed(ObservableValue observable, String oldValue, String newValue) {
        //
        try {
                // la ricerca si apre al primo carattere digitato
                if (!newValue.equals("") && newValue.length()==1) {
                    //
                    String attoCertificativo = editText_prodotto3.getText().trim();
                    //
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    //
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    // load() must run before getController(), because the controller only exists
                    // after loading.
                    stage.setScene(new Scene((Pane) loader.load()));
                    //
                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                    //
                    controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23))","");
                    //          
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);

                    // showAndWait blocks until the dialog closes, so the getters below read the
                    // final choice.
                    stage.showAndWait();
                    //get value from controller
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    String AC = controller.getAttoCert();
                    String anno = controller.getAnno();
                    String cap = controller.getCapacita();
                    String ID = controller.getID();
                    //
                    if (!codice.equals("")) {
                        //set in textbox the value selected
                        editText_prodottodescr3.setText(descr);
                        //
                        editText_prodotto3.setText(codice);
                        // After a choice the code is locked, so no further typing can reopen the
                        // search.
                        editText_prodotto3.setEditable(false);
                        //
                    } else {
                        editText_prodottodescr3.setText("");
                        //
                        editText_prodotto3.setText("");
                        editText_prodotto3.setEditable(true);
                    }
                    stage.close();
                }
        } catch (Exception ex) {
            // Any failure, including loading the FXML, is shown as an error alert and not
            // rethrown.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
        
        }
        
        
    
     private void onProdotto2Changed(ObservableValue observable, String oldValue, String newValue) {
        //
        try {
                // la ricerca si apre al primo carattere digitato
                if (!newValue.equals("") && newValue.length()==1) {
                    //
                    String attoCertificativo = editText_prodotto2.getText().trim();
                    //
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    //
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    //
                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                    //
                    if (GESTIONE_VASCHE) {
                        controller.setSearch(newValue," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) )",">0");
                    } else {
                        controller.setSearch(newValue," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=102) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11) )","");
                    }
                    //
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);

                    stage.showAndWait();
                    //get value from controller
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    String AC = controller.getAttoCert();
                    String stato_fisico = controller.getStatoFisico();
                    String anno = controller.getAnno();
                    String cap = controller.getCapacita();
                    String ID = controller.getID();
                    //
                    if (!codice.equals("")) {
                        //set in textbox the value selected
                        editText_prodotto2.setText(codice);
                        // After a choice the code is locked, so no further typing can reopen the
                        // search.
                        editText_prodotto2.setEditable(false);
                        //
                        editText_prodottodescr2.setText(descr);
                    //
                    } else {
                        editText_prodotto2.setText("");
                        editText_prodotto2.setEditable(true);
                        //
                        editText_prodottodescr2.setText("");
                    }
                    stage.close();
                }
        } catch (Exception ex) {
            // Any failure, including loading the FXML, is shown as an error alert and not
            // rethrown.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
   }     

    private void onProdotto1Changed(ObservableValue observable, String oldValue, String newValue) {
        //
        try {
            
                // la ricerca si apre al primo carattere digitato
                if (!newValue.equals("") && newValue.length()==1) {
                    //
                    String attoCertificativo = editText_prodotto1.getText().trim();
                    //
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                    //
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Prodotto");
                    stage.setScene(new Scene((Pane) loader.load()));
                    //
                    SearchProdottoController_2 controller = (SearchProdottoController_2) loader.getController();
                    //
                    
                    if (GESTIONE_VASCHE) {
                        // The category list matches the one in the else branch. Only the third
                        // argument differs.
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23))",">0");
                    } else {
                        controller.setSearch(newValue," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=1) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=4) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23))","");
                    }
                    //
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);

                    stage.showAndWait();
                    //get value from controller
                    String codice = controller.getCodice();
                    String descr = controller.getDesString();
                    String AC = controller.getAttoCert();
                    String anno = controller.getAnno();
                    String cap = controller.getCapacita();
                    String ID = controller.getID();
                    //
                    if (!codice.equals("")) {
                        //set in textbox the value selected
                        editText_prodottodescr1.setText(descr);
                        //
                        editText_prodotto1.setText(codice);
                        // After a choice the code is locked, so no further typing can reopen the
                        // search.
                        editText_prodotto1.setEditable(false);
                        //
                    } else {
                        editText_prodottodescr1.setText("");
                        //
                        editText_prodotto1.setText("");
                        editText_prodotto1.setEditable(true);
                    }
                    stage.close();
                }  
            } catch (Exception ex) {
                // Any failure, including loading the FXML, is shown as an error alert and not
                // rethrown.
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
            }
    }
}
