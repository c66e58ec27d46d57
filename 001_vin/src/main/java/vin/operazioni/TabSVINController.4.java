package vin.operazioni;

import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;

/**
 * Controller for the "SV" operations tab. It lists operations, lets the user open one for editing,
 * saves it, deletes it and shows linked Mexal documents. flag_modifica tells whether a save edits
 * an existing row or creates a new one.
 */
public class TabSVINController implements Initializable  {
    
    @FXML 
    public Label label_Sian ;

    @FXML 
    public CheckBox check_idSian ;

    @FXML 
    public DatePicker dtp_data ;

    @FXML 
    public TextField editText_prodotto1 ;

    @FXML 
    public TableView<ColumnTableOperazioniCantina> table_operazioni ;
    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    
    public boolean flag_modifica = false ;
    
    @FXML 
    public TextField editText_prodotto2 ;
    
    @FXML 
    public TextField editText_prodotto3 ;

    @FXML 
    public TextField editText_prodotto4;
    
    WorkIndicatorDialog wd = null ;
        
    boolean GESTIONE_VASCHE = false ;
    
    boolean KG_ROUNDUP  = false ;
    
    int idRowSelected = 0 ;
    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0 ;

    boolean controlIfChangeDate = false ;
    
    boolean flg_richiestamodificamexaldoc = false ;
    
    /**
     * Cell-edit handler for the litres column of a pool row. It converts the typed value between
     * litres and kg using the product's sian_massa_volumica, checks it against the residue when
     * tank management is on, then writes the converted quantity into the other column.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza() ;
        String nomeColonna = t.getTableColumn().getText(); 
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto() ;
        String sian = "" ;
        String categoria = "" ;
        String um = "" ;
        String error = "" ;
        double massa = 0 ;
        // An empty product skips every lookup, so um stays "" and massa stays 0. The conversion
        // below then copies the value one to one.
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto) ;
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto) ;
            um = ricerca.getUMfromCategoriaProdotto(categoria) ;
            massa = 0 ;     
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian) ;
                // If the array has several records, only the last sian_massa_volumica is kept. An
                // "#ERR" answer leaves massa at 0.
                for(int i=0 ; i<ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i) ;
                    massa = obj.getDouble("sian_massa_volumica") ;
                }
            }
        }
        double qtaKg = 0 ;
        double qtaL = 0 ;
        // The direction depends on the column header text, not on the column object. A header
        // containing "kg" is read as kg input, and any other header as litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double)(t.getNewValue()) ;
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                    // massa is divided or multiplied only when 0 < massa < 99. With massa 0.8 and
                    // 100 kg typed, qtaL = 100 / 0.8 = 125.000. A value of 99 or more is not
                    // applied, and kg equals litres.
                    if (massa<99) {
                        qtaL = util.MyMathRound(qtaKg / massa,3) ;
                    } else {
                        qtaL = qtaKg ;
                    }
                } else {
                   qtaL = qtaKg ;
                }
            } else {
                qtaL = qtaKg ;                                
            }
        } else {
            qtaL = (double)(t.getNewValue()) ;
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                    if (massa<99) {
                        qtaKg = util.MyMathRound(qtaL * massa,3) ;
                    } else {
                        qtaKg = qtaL ;
                    }
                } else {
                   qtaKg = qtaL ;
                } 
            }  else {
                qtaKg = qtaL ;                                
            }
        }
        // The residue limit applies only to new movements with GESTIONE_VASCHE on. Edits
        // (flag_modifica) always accept the typed value.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                // The limit is checked only when the quantity can be expressed in litres: um "kg"
                // with a known density, or um "l". Other units pass without a check.
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // Residue is scaled by 100 before the comparison. For example, residuo 12.5
                    // gives a limit of 1250.000 litres.
                    double fr = util.MyMathRound(residuo*100,3) ;
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double)(t.getNewValue()));
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo." ;
                        toast.startToast(error,"ERRORE","ERRORE");
                        // On rejection the method returns before the paired column is updated, so
                        // neither quantity changes.
                        return ;
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double)(t.getNewValue()));
                }
            } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double)(t.getNewValue()));                
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double)(t.getNewValue()));                
        } 
        // Only the column that was not edited gets the derived value. When the litres column is
        // edited, kg is recomputed and rounded up if KG_ROUNDUP is set. Rounding never applies to
        // the litres value.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL); 
        } else {
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg) ;
            }
            d.setColumn_qtaKg(qtaKg); 
        }        
        
    }
        
    /**
     * Same as caricoControlloL, but for the kg column cell edit: the typed value is stored through
     * setColumn_qtaKg before the paired column is derived. The two methods must keep the same
     * conversion and residue rules.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta,Double> t) throws JSONException {
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();
        d.getColumn_giacenza() ;
        String nomeColonna = t.getTableColumn().getText(); 
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto() ;
        String sian = "" ;
        String categoria = "" ;
        String um = "" ;
        String error = "" ;
        double massa = 0 ;
        if (!prodotto.equals("")) {
            sian = ricerca.getSianAnaProdotto(prodotto) ;
            categoria = ricerca.getCategoriaProdottofromProdotto(prodotto) ;
            um = ricerca.getUMfromCategoriaProdotto(categoria) ;
            massa = 0 ;    
            if (!sian.contains("#ERR")) {
                JSONArray ar = jsonUtil.strJsonToJSONArray(sian) ;
                for(int i=0 ; i<ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i) ;
                    massa = obj.getDouble("sian_massa_volumica") ;
                }
            }
        }
        double qtaKg = 0 ;
        double qtaL = 0 ;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double)(t.getNewValue()) ;
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                   if (massa<99) {
                        qtaL = util.MyMathRound(qtaKg / massa,3) ;
                    } else {
                        qtaL = qtaKg ;
                    }
                    } else {
                   qtaL = qtaKg ;
                } 
            } else {
                qtaL = qtaKg ;                                
            }
        } else {
            qtaL = (double)(t.getNewValue()) ;
            if (um.toLowerCase().equals("kg")) {
                if (massa > 0) {
                   if (massa<99) {
                        qtaKg = util.MyMathRound(qtaL * massa,3) ;
                    } else {
                        qtaKg = qtaL ;
                    }
                } else {
                   qtaKg = qtaL ;
                }
            } else {
                qtaKg = qtaL ;                                
            }
        }
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                    // The limit is compared in litres (qtaL), even when the value was typed in kg.
                    double fr = util.MyMathRound(residuo*100,3) ;
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double)(t.getNewValue()));
                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo." ;
                        toast.startToast(error,"ERRORE","ERRORE");
                        return ;
                    }
                } else {
                   ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double)(t.getNewValue()));
                }
            } else {
                   ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double)(t.getNewValue()));                
            }
        } else {
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double)(t.getNewValue()));   
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL); 
        } else {
            if (KG_ROUNDUP) {
                qtaKg = util.RoundUpCeiling(qtaKg) ;
            }
            d.setColumn_qtaKg(qtaKg); 
        }
    }    

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem() ;
            if (oper!=null) {
                // controllo ID_OPER IN c_movimenti_mx
                List<String> strSQL = new ArrayList<String>() ;
                List<String> tipoSQL = new ArrayList<String>() ;
                List<Boolean> lastID = new ArrayList<Boolean>() ; 
                strSQL = new ArrayList<String>() ;
                tipoSQL = new ArrayList<String>() ;
                lastID = new ArrayList<Boolean>() ;
                lastID.add(false) ; 
                // Looks up the Mexal documents linked to the selected operation. The id is
                // concatenated straight into the SQL text sent to the server.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id()) ;
                tipoSQL.add("select") ;
                String strJson = util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null) ;
                String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP,GLOBAL_PORT,"dbInteraction#@" + strJson) ;     
                // The server reports failure in-band, with a "#ERR:" prefix in the response,
                // rather than by exception.
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select) ;    
                    List<String> stringa = new ArrayList<String>() ;
                    for (int i = 0; i < arrayJson.length(); i++){
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    } 
                    // The brackets and commas of List.toString are stripped so that each document
                    // appears on its own line. A document text that contains a comma loses it too.
                    // If nothing is linked, the message is empty.
                    util.alertWindow(Alert.AlertType.INFORMATION,"INFORMAZIONE","Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim()) ;
                } else {
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select) ;                
                }
            }
            
        } catch (JSONException | ParseException exc) {
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",exc.toString()) ;
        }    
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // ELIMINAZIONE MOVIMENTO
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem() ;
        if (oper!=null) {
            TextInputDialog dialogim = new TextInputDialog("") ;
            dialogim.setTitle("SICUREZZA") ;
            dialogim.setHeaderText("Confermare cancellazione movimento." + "\n" + "Confermi la cancellazione del Movimento ?") ;
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait() ;
            // Deletion goes ahead only when the user types exactly "PROCEDI", ignoring surrounding
            // spaces. Cancel or any other text does nothing.
            if (resultim.isPresent() && (resultim.get().trim().trim().equals("PROCEDI"))) {
                // Esegui !!!!
                lancioElimina(oper) ;
            }            
        }
    } 
    
    /**
     * The list object is replaced, not refilled, so the table must be rebound with setItems
     * afterward. The limit is passed negated, as the lookup expects.
     */
    public void refreshLista() throws JSONException {
        lista_operazioni.clear() ;
        lista_operazioni = ricerca.refreshListaOperazioni("SV",-WBS_SHOW_LISTE_OPERAZIONI) ;
        table_operazioni.setItems(lista_operazioni) ;
    }      
    
    @FXML 
        private void btnInfoAction(ActionEvent event) {
            try {
                if (Desktop.isDesktopSupported()) {
                    String br = util.getPathSO() ;
                    String workingDir = System.getProperty("user.dir");
                    String pathToSave = workingDir + br +  "doc" + br + "manuale_cert.pdf" ;
                    File myFile = new File(pathToSave);
                    Desktop.getDesktop().open(myFile);
                }
            } catch (Exception ex) {
                util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()) ;
            }       
    }
    
    /**
     * Resets the form for a new entry: it unlocks the product fields that modificaMovimentazione
     * locks and reloads the list.
     */
    @FXML 
        void btnNuovaOperazione(ActionEvent event) {                      
        try {  
            editText_prodotto1.setEditable(true) ;
            editText_prodotto2.setEditable(true) ;
            editText_prodotto3.setEditable(true) ;
            editText_prodotto4.setEditable(true) ;
            clearCampi();  
            resetta();
            refreshLista() ;      
        } catch (Exception ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
       
    }
    
    /**
     * Opens the search dialog modally for "SV" operations. An empty result restores the full list,
     * "#ERR:" shows an error, and anything else is read as a JSON array of operations that
     * replaces the table contents.
     */
    @FXML 
    void btnRicercaOperazione(ActionEvent event) {             
        try { 
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");             
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController)((Object)loader.getController());
            // PASSARE L'OPERAZIONE A VALLE
            controller.setOperazione("SV") ;
            stage.initModality(Modality.APPLICATION_MODAL);  
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true) ;
                editText_prodotto2.setEditable(true) ;
                refreshLista() ;    
            } else {
                String r = "" ;
                if (!resultJSON.equals("#ERR:")) {
                    int i ;
                    String currentDate = "" ;
                    lista_operazioni.clear() ;
                    JSONArray arrayJson = jsonUtil.strJsonToJSONArray(resultJSON) ;
                    i=0 ;
                    // i advances only on success. A bad record shows an alert and returns, so the
                    // table keeps the partly filled list, and clearCampi and resetta are skipped.
                    while (i < arrayJson.length()) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            currentDate = util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper")) ;
                            lista_operazioni.add(new ColumnTableOperazioniCantina(false,rec.getInt("id"),currentDate,rec.getString("cod_oper"),rec.getDouble("qta"),rec.getString("cod_tipo_vino"),rec.getInt("progressivo"))) ;
                            i++ ;
                        } catch (JSONException | ParseException ex) {
                            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()) ;
                            return ;
                        }                        
                    }      
                    table_operazioni.setItems(lista_operazioni) ;
                } else {
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",resultJSON.replace("#ERR:","")) ;
                }
            }
            clearCampi() ;
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }      
    
    }   

    @FXML 
    void btnSalvaMovimento(ActionEvent event) {
        try {
            controlIfChangeDate = false ;
           // Only edits can lose the progressive. If the date changed and the SIAN id box is not
           // ticked, the user is asked to confirm.
           if (flag_modifica) {
                String data_oper = "" ;
                LocalDate enddtp = dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString() ; 
                }   
                boolean trap = check_idSian.isSelected() ;
                boolean dater = util.checkIFSameDate(idRowSelected,data_oper) ;
                if (!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("") ;
                    dialogim.setTitle("SICUREZZA") ;
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?") ;
                    dialogim.setContentText("Password (PROCEDI):") ;
                    Optional<String> resultim = dialogim.showAndWait() ;
                    if (resultim.isPresent()) {
                        // Every path still saves. Typing "PROCEDI" only decides whether
                        // controlIfChangeDate is true, so the new date is accepted at the cost of
                        // the progressive. Cancel or wrong text saves with the flag false.
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            // Esegui !!!!
                            controlIfChangeDate = true ;
                            lancio() ;
                        } else {
                            controlIfChangeDate = false ;
                            lancio() ;     
                        }
                    } else {
                        controlIfChangeDate = false ;
                        lancio() ;                         
                    }
                } else {
                   controlIfChangeDate = false ;
                   lancio() ;                
                }
            } else {
                controlIfChangeDate = false ;
                lancio() ;        
            }        
        } catch (Exception ex) {
            util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString()) ;
        }
    }
    
    @FXML 
    void modificaMovimentazione(ActionEvent event) {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem() ;
        if (oper!=null) {
            // The load runs through WorkIndicatorDialog. Errors come back in wd.labelWord with
            // "#ERR" and are shown when the task ends.
            wd = new  WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord ;
                    wd = null ;
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h) ;  
                }
                wd = null ;
            });            
            wd.exec("123", inputParam -> {
                try {  
                    clearCampi();
                    resetta();
                    // The product fields are locked while editing an existing operation. New,
                    // save-success and search-empty flows unlock them again.
                    editText_prodotto1.setEditable(false) ;
                    editText_prodotto2.setEditable(false) ;
                    editText_prodotto3.setEditable(false) ;
                    editText_prodotto4.setEditable(false) ;
                    // idRowSelected is kept because btnSalvaMovimento uses it later to compare the
                    // stored date with the picker.
                    idRowSelected = oper.getColumn_id() ;
                    modifica(idRowSelected) ;        
                } catch (Exception ex) {
                    Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1 ;
            });           
        }
    }
    
    /**
     * Hides the SIAN id controls and resets them to unticked with text "0". A new or reloaded
     * operation starts without the SIAN option.
     */
    public void clearCampi() {
        check_idSian.setVisible(false);
        label_Sian.setVisible(false);
        check_idSian.setText("0");   
        check_idSian.setSelected(false);   
    } 
    
    public void setflagmodifica(boolean flg) {
        flag_modifica = flg ;    
    }
    
    public boolean getflagmodifica() {
        return flag_modifica ;
    }    
    
    // ###### FUNZIONI CONTROLLER ######
    private void lancio() {
        try {
            HashMap lis = util.getParameters() ; 
            // This throws if the parameter is missing from the parameter map. The method does not
            // catch that, so the exception reaches the caller's handler.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            // flg_richiestamodificamexaldoc is set to true only when confirmed. If an edit is
            // declined, it keeps whatever value it had from an earlier save.
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION) ;
                alert.setTitle("MEXAL") ;
                String s ="Sovrascrivere i documenti su Mexal ?" ;
                alert.setContentText(s);
                Optional<ButtonType> result = alert.showAndWait();  
                if (result.isPresent() && result.get() == ButtonType.OK){
                    flg_richiestamodificamexaldoc = true ; 
                } 
            } else {
                flg_richiestamodificamexaldoc = false ; 
            }
            wd = new  WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification(result -> {
                // On error the form stays in edit mode, so the user can retry. Only success clears
                // flag_modifica.
                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord ;
                    wd = null ;
                    util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",h) ; 
                } else {
                     try {  
                        refreshLista() ;  
                        clearCampi();
                        resetta();
                        editText_prodotto1.setEditable(true) ;
                        editText_prodotto2.setEditable(true) ;
                        editText_prodotto3.setEditable(true) ;
                        editText_prodotto4.setEditable(true) ;                       
                        flag_modifica = false ;       
                        toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO") ;
                    } catch (JSONException ex1) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex1);
                    }                   
                }
                wd = null ;
            });            

            // Exceptions thrown by salva are only logged. The end notification shows success
            // unless salva put "#ERR" into labelWord.
            wd.exec("123", inputParam -> {
                try {
                    salva();
                } catch (Exception ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1 ;
            });              
        } catch (IOException ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSVINController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
    // ###### FINE FUNZIONI CONTROLLER ######    
    
    
}
