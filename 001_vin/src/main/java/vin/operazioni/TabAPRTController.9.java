package vin.operazioni;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;

public class TabAPRTController implements Initializable
{

    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();   
    
    @FXML
    public Label label_Sian;
    @FXML
    public CheckBox check_idSian;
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
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;

    boolean GESTIONE_VASCHE = false;
    
    WorkIndicatorDialog wd = null;

    boolean flg_richiestamodificamexaldoc = false;
   
    
    private void lancio()
    {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // Throws if the parameter map has no RICHIESTA_DOCMEXAL_MODIFICA entry, because
            // toString() is called on the looked-up value.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // The overwrite prompt is shown only when editing an existing operation and the
            // RICHIESTA_DOCMEXAL_MODIFICA parameter is true; in every other case the flag is
            // forced back to false, so an answer from an earlier edit is not reused.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                Optional<ButtonType> result = alert.showAndWait();
                if ((result.isPresent()) && (result.get() == ButtonType.OK)) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            
        wd.addTaskEndNotification((result) -> {
            // The background task reports failure only by writing a "#ERR" prefix into
            // wd.labelWord, so this check is the only way errors from salva() reach the user.
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {                
                try {                    
                    // resetta() is called both before and after clearCampi(); the fields are made
                    // editable again in between, because a product pick locks them.
                    resetta();                    
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();                  
                    resetta();     
                    refreshLista();
                    flag_modifica = false;                  
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
            // salva() runs inside the work-indicator task; exceptions thrown there are only
            // logged, and the task still returns 1, so the end notification runs as if it had
            // succeeded unless salva() set labelWord itself.
            wd.exec("123",(o) -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
            
        } catch (IOException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Deletes the given operation on a background task and, on success, resets the form and hides
     * the SIAN controls.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) 
    {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();                
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // Only the row id is used; all reads and deletes are keyed on it.
        wd.exec("123",(o) -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }
    
    /**
     * Removes an operation in this order: its Mexal documents first, then the c_operazioni row. If
     * the row was tied to a SIAN submission, an empty type "C" row with the same cod_oper, date
     * and invio_sian_id is inserted in the same batch. Errors are reported through wd.labelWord
     * with a "#ERR:" prefix. The method returns false on every path, including success.
     */
    public boolean elimina(int id_delete) 
    {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_oper = "";
        String data_select = "";
        String[][] tipo_ins = (String[][]) null;
        String[][] valore = (String[][]) null;
        String strJson = "";
        
        try {
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            
            lastID.add(false);
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx "
                    + " WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            // Any "#ERR:" from the server skips the whole deletion and falls through to the error
            // at the bottom, so nothing local is removed while Mexal document state is unknown.
            if (!data_select.contains("#ERR:")) {
                // "[]" means no Mexal documents are linked, so the document loop is skipped and
                // deletion goes straight on.
                if (!data_select.equals("[]")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for(int i = 0; i < arrayJson.length(); ++i) {
                        try {
                            // deleteDocMexal takes parallel arrays, so each document is passed as
                            // one-element arrays.
                            int[] mx_num = new int[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            String[] mx_sigla = new String[1];
                            int[] mx_ser = new int[1];
                            int[] mx_mag = new int[1];
                            
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            // The stored date has its dashes removed before it goes to Mexal; for
                            // example "2023-05-10" becomes "20230510".
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            
                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A document already missing on Mexal counts as deleted. Any other
                            // non-OK reply stops the loop, but the local delete below still runs;
                            // the error text stays in labelWord.
                            if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                wd.labelWord = "#ERR:" + err;
                                break;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                }
                
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                
                lastID.add(false);
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    // Only the last row's values are kept. Since the query is on the primary key,
                    // at most one row is expected; with no rows, id_sian_deri stays 0 and no
                    // re-insert is made.
                    for(int i = 0; i < arrayJson.length(); ++i) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                    
                    // id_mov_ is read but never used in the delete batch below.
                    int id_mov_ = 0;
                    strSQL = new ArrayList();
                    tipoSQL = new ArrayList();
                    lastID = new ArrayList();
                    
                    lastID.add(false);
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        for(int i = 0; i < arrayJson1.length(); ++i) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                        
                        strSQL = new ArrayList();
                        tipoSQL = new ArrayList();
                        lastID = new ArrayList();
                        lenghtBidimensionalArray = new ArrayList();
                        
                        int iterator = 0;
                        
                        // Parameter arrays are sized to the number of statements in the batch: 2
                        // rows when the SIAN re-insert is added, 1 otherwise. Each row has 14
                        // slots to match the 14 placeholders of the INSERT.
                        if (id_sian_deri > 0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }
                        
                        
                        lastID.add(false);
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        
                        // Row 0 of tipo_ins/valore is a placeholder for the DELETE, which takes no
                        // bound parameters (length 0 in lenghtBidimensionalArray); the optional
                        // INSERT uses row 1. The four lists and both arrays must stay
                        // index-aligned statement by statement.
                        ++iterator;
                        lastID.add(false);
                        
                        // an operation linked to a SIAN submission is re-inserted as an empty "C" record
                        if (id_sian_deri > 0) {
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) "
                                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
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
                            valore[iterator][13] = "" + id_sian_deri;
                            
                            ++iterator;
                        }
                        
                        // Delete and optional re-insert are sent in one request with mode "ON", so
                        // they travel together.
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord = "#ERR:" + data_select;
                            return false;
                        }
                        
                        return false;
                    }
                    
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }
                
                wd.labelWord = "#ERR:" + data_select;
                return false;
            }
            
            wd.labelWord = "#ERR:" + data_select;
            return false;
        } catch (Exception ex) {
            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
    }
    
    private void onProdotto3Changed (ObservableValue observable, String oldValue, String newValue) 
    {
        try {
            // The product search dialog opens only on the first character typed into an empty
            // field (length 1). Later keystrokes, and text set by code after a pick, do not reopen
            // it. Clearing the field yields "", which is ignored.
            if (!newValue.equals("") && newValue.length() == 1) {
                String text = editText_prodotto3.getText().trim();
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2  controller = ((SearchProdottoController_2) loader.getController());
                // Product 3 is limited to stato fisico 1 and categories 1-4, 7, 8, 10, 13, 41 or
                // 21-31. Unlike product 1, it never passes the ">0" extra filter.
                controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=4)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))", "");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String anno_ = controller.getAnno();
                String capacita  = controller.getCapacita();
                String info_voce  = controller.getID();
                // An empty code means the dialog was closed without a choice; the field is then
                // emptied and unlocked so typing can start a new search.
                if (!codice.equals("")) {   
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
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
    private void onProdotto2Changed (ObservableValue observable, String oldValue, String newValue) 
    {
        try {
            if (!newValue.equals("") && newValue.length() == 1) {
                String text = editText_prodotto2.getText().trim();
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2  controller = ((SearchProdottoController_2) loader.getController());
                // Product 2 is limited to stato fisico 1 and category 101 only.
                controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=101)) )", "");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String stato_fisico =  controller.getStatoFisico();
                String anno_ = controller.getAnno();
                String capacita  = controller.getCapacita();
                String info_voce =  controller.getID();
                if (!codice.equals("")) {           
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
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
   
    private void onProdotto1Changed (ObservableValue observable, String oldValue, String newValue) 
    {
        try {
            if (!newValue.equals("") && newValue.length() == 1) {
                String text = editText_prodotto1.getText().trim();
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = ((SearchProdottoController_2) loader.getController());
                // With GESTIONE_VASCHE on, the extra ">0" argument is passed to the search. The
                // SQL filter is the same in both branches.
                if (GESTIONE_VASCHE) {
                    
                    controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=4)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))", ">0");
                }else{
                    controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=4)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))", "");
                }                
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String anno_ = controller.getAnno();
                String capacita  = controller.getCapacita();
                String info_voce  = controller.getID();
                if (!codice.equals("")) {   
                    editText_prodottodescr1.setText(descr);
                    editText_prodotto1.setText(codice);
                    editText_prodotto1.setEditable(false);
                    // The certification combo is filled only when the product's atto_cert is "2".
                    // Otherwise it is emptied so a certification from an earlier product cannot
                    // stay selected.
                    if(atto_cert.equals("2"))
                        riempiComboBoxCertificazione(codice);
                    else {
                        items.clear();
                        cmbx_certificazione1.setItems(items); 
                    }
                } else {
                    editText_prodottodescr1.setText("");
                    editText_prodotto1.setText("");
                    editText_prodotto1.setEditable(true);
                }

                stage.close();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    
}
