package vin.mvv;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioneMVV;
import vin.controller.FXMLDocumentController;

/**
 * FXML Controller class
 */
public class MVV_OperazioneController implements Initializable {
    
  
    //variabili operazione
    private ObservableList<CodiceDescrizioneComboBox> lista_causaletrasporto = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_tipomezzo = FXCollections.observableArrayList();    
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_vend = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_ldest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_dest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_trasp = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_comuneIstat_lsped = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_acq = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_vend = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_ldest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_dest = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_trasp = FXCollections.observableArrayList();
    private ObservableList<CodiceDescrizioneComboBox> lista_provinciaIstat_lsped = FXCollections.observableArrayList();
    //variabili top operazione
    @FXML
    private TableView<ColumnTableOperazioneMVV> table_operazioni;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_lsped;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_dest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_ldest;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_acq;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_vend;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_vend;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_provincia_trasp;
    @FXML
    private JFXComboBox<CodiceDescrizioneComboBox> cmbx_comuneistat_trasp;
    @FXML
    private JFXCheckBox chk_ultinfo_a;
    @FXML
    private JFXCheckBox chk_ultinfo_b;
    @FXML
    private JFXCheckBox chk_ultinfo_c;
       

    
    /**
     * Builds the country list from sian_t_paesiiso, ordered by name, using the ISO 3166-1 numeric
     * value as the code.
     */
    private List<CodiceDescrizioneComboBox> getStatoIstat() throws JSONException {
        List<CodiceDescrizioneComboBox> res = new ArrayList<>();
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        // The blank entry goes first so the user can leave the choice empty. It is also the value
        // that the province listeners treat as "no province".
        res.add(new CodiceDescrizioneComboBox("", ""));

        strSQL.add("SELECT name AS descrizione,ISO3166_1_numeric AS codice FROM sian_t_paesiiso ORDER BY name ");

        // The request carries one statement, so tipoSQL, strSQL and lastID each get exactly one
        // entry, filled in step.
        String request = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + request);
        // A reply containing "#ERR:" counts as a failure and is not parsed. The result then holds
        // only the blank first entry, so the combo still works but offers no countries.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                // Both fields go through toString, so a numeric code column still ends up as text
                // in the combo entry.
                res.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), (String) rec.get("descrizione").toString()));
            }
        }

        return res;
    }

    
    /**
     * A fixed list of certificate languages. The blank first entry lets the choice stay empty, as
     * in the lists loaded from the database.
     */
    private List<CodiceDescrizioneComboBox> getLinguaCert() throws JSONException {
        List<CodiceDescrizioneComboBox> res = new ArrayList<>();
        res.add(new CodiceDescrizioneComboBox("", ""));
        res.add(new CodiceDescrizioneComboBox("ENG", "Inglese"));
        res.add(new CodiceDescrizioneComboBox("SPA", "Spagnolo"));
        res.add(new CodiceDescrizioneComboBox("FRA", "Francese"));
        res.add(new CodiceDescrizioneComboBox("DEU", "Tedesco"));
        res.add(new CodiceDescrizioneComboBox("CIN", "Cinese"));
        return res;
        
    }
      
  
    /**
     * Each province combo gets a listener that rebuilds its own commune list. The six listeners
     * differ only in the lists and combos they touch, so a change to one should be copied to the
     * others.
     */
    private void settoIlChangedeiComboBox() {
        this.cmbx_provincia_acq.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                // A null value means the selection was removed, for example when the item list was
                // replaced. In that case the commune list is left unchanged.
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    // The commune combo is reset to its first entry before its list is emptied, so
                    // a commune from the previous province does not stay selected.
                    cmbx_comuneistat_acq.getSelectionModel().selectFirst();
                    lista_comuneIstat_acq.clear();
                    // A blank code comes from the empty first entry. No server query is made, and
                    // the commune list stays empty.
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_acq.clear();
                                    lista_comuneIstat_acq.addAll(getComuneIstat(codice));

                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_dest.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                // Only this listener has an outer catch-all, so any runtime exception raised while
                // reloading the destination communes is dropped without a log entry.
                try{
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_dest.getSelectionModel().selectFirst();
                    lista_comuneIstat_dest.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_dest.clear();
                                    lista_comuneIstat_dest.addAll(getComuneIstat(codice));
                            
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
                }catch (Exception e){}
            }
        });
        this.cmbx_provincia_ldest.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_ldest.getSelectionModel().selectFirst();
                    lista_comuneIstat_ldest.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_ldest.clear();
                                    lista_comuneIstat_ldest.addAll(getComuneIstat(codice));
                                   
                                
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_lsped.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_lsped.getSelectionModel().selectFirst();
                    lista_comuneIstat_lsped.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_lsped.clear();
                                    lista_comuneIstat_lsped.addAll(getComuneIstat(codice));
                                   
                                
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_trasp.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_trasp.getSelectionModel().selectFirst();
                    lista_comuneIstat_trasp.clear();
                    if (!codice.equals("")) {
                        try {
                                    lista_comuneIstat_trasp.clear();
                                    lista_comuneIstat_trasp.addAll(getComuneIstat(codice));
                                    
                                
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.cmbx_provincia_vend.valueProperty().addListener(new ChangeListener<CodiceDescrizioneComboBox>() {
            @Override
            public void changed(ObservableValue observable, CodiceDescrizioneComboBox oldValue, CodiceDescrizioneComboBox newValue) {
                if (newValue != null) {
                    String codice = newValue.getCodice();
                    cmbx_comuneistat_vend.getSelectionModel().selectFirst();
                    lista_comuneIstat_vend.clear();
                    if (!codice.equals("")) {
                        try {
                            
                                    lista_comuneIstat_vend.clear();
                                    lista_comuneIstat_vend.addAll(getComuneIstat(codice));
                                
                            
                        } catch (JSONException ex) {
                            Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        this.notifyAll();
                    } catch (Exception e) {
                    }
                }
            }
        });
                
        // The province lists are attached after the listeners are registered. At this point the
        // lists are empty, so no listener runs until they are filled.
        cmbx_provincia_dest.setItems(lista_provinciaIstat_dest);
        cmbx_provincia_acq.setItems(lista_provinciaIstat_acq);
        cmbx_provincia_ldest.setItems(lista_provinciaIstat_ldest);
        cmbx_provincia_lsped.setItems(lista_provinciaIstat_lsped);
        cmbx_provincia_trasp.setItems(lista_provinciaIstat_trasp);
        cmbx_provincia_vend.setItems(lista_provinciaIstat_vend);

      
    }
      
    /**
     * Makes the three checkboxes mutually exclusive, so at most one of them is selected at a time.
     */
    private void settoIlChangedeiCheckBox() {
        this.chk_ultinfo_a.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) {
                // The listener acts only when a box is switched on. Switching the others off fires
                // their listeners with false, and those do nothing, so the cascade stops after one
                // step. For example, if a is on and b is ticked, b's listener clears a and c;
                // their listeners see false and return.
                if (newValue) {
                    chk_ultinfo_b.setSelected(!newValue);
                    chk_ultinfo_c.setSelected(!newValue);
                }
            }
        });
        this.chk_ultinfo_b.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    chk_ultinfo_a.setSelected(!newValue);
                    chk_ultinfo_c.setSelected(!newValue);
                }
            }
        });
        this.chk_ultinfo_c.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    chk_ultinfo_b.setSelected(!newValue);
                    chk_ultinfo_a.setSelected(!newValue);
                }
            }
        });
    }
    
   

   
    
    /**
     * The list is cleared first so that repeated calls do not pile up duplicate entries. The blank
     * entry is re-added each time.
     */
    private void setListaTipoMezzo() throws JSONException{
        lista_tipomezzo.clear();
        lista_tipomezzo.add(new CodiceDescrizioneComboBox("", ""));
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM mvv_mezzot ");
        String request = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + request);
        // On a server error only the blank entry remains.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_tipomezzo.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), (String) rec.get("descrizione").toString()));
            }
        }
    }
    
    private Boolean checkIfCodiceTraspExist(){
        Boolean resp = false;
        
        return resp;
    }
    
    /**
     * Same pattern as the list of transport types: clear the list, add the blank entry, then
     * append the rows of mvv_causalemt if the reply has no "#ERR:".
     */
    private void setListaCausaleMezzo() throws JSONException{
        lista_causaletrasporto.clear();
        lista_causaletrasporto.add(new CodiceDescrizioneComboBox("", ""));
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT codice,descrizione FROM mvv_causalemt ");
        String request = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + request);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                lista_causaletrasporto.add(new CodiceDescrizioneComboBox(rec.get("codice").toString(), (String) rec.get("descrizione").toString()));
            }
        }
    }
    
    /**
     * Does nothing when no row is selected. Otherwise the form is cleared before the selected
     * operation is loaded with true as the second argument.
     */
    @FXML
    private void btnDuplicaOperazione(ActionEvent event) {
        ColumnTableOperazioneMVV oper = table_operazioni.getSelectionModel().getSelectedItem();
        if(oper != null){
            try {
                clear();
                modifica(oper.getColumn_id(),true);
            } catch (JSONException | ParseException ex) {
                Logger.getLogger(MVV_OperazioneController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

   

    /*
        CONFIGURAZIONE COMBOBOX
     */
    
    public class AutoCompleteComboBoxListenerJFX<T> implements EventHandler<KeyEvent> {

        private JFXComboBox<T> comboBox;
        private ObservableList<T> data;
        private boolean moveCaretToPos = false;
        private int caretPos;

        /**
         * The item list is captured once here. Filtering always starts from this list, so the
         * filtered lists set later never shrink the pool of candidates.
         */
        AutoCompleteComboBoxListenerJFX(JFXComboBox<T> comboBox) {
            this.comboBox = comboBox;
            data = comboBox.getItems();
            // Editing must be on so the editor text can be typed and read. A key press hides the
            // popup, and filtering runs on key release.
            this.comboBox.setEditable(true);
            this.comboBox.setOnKeyPressed(event -> {
                comboBox.hide();
            });
            this.comboBox.setOnKeyReleased(AutoCompleteComboBoxListenerJFX.this);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handle(KeyEvent event) {

            // UP and DOWN only move the caret to the end of the text. DOWN also opens the popup.
            // Neither key refilters the items.
            if (event.getCode() == KeyCode.UP) {
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.DOWN) {
                if (!comboBox.isShowing()) {
                    comboBox.show();
                }
                caretPos = -1;
                moveCaret(comboBox.getEditor().getText().length());
                return;
            } else if (event.getCode() == KeyCode.BACK_SPACE) {
                // Backspace and Delete remember the caret position, so after the editor text is
                // rewritten the caret returns to the same place instead of jumping to the end.
                moveCaretToPos = true;
                caretPos = comboBox.getEditor().getCaretPosition();
            } else if (event.getCode() == KeyCode.DELETE) {
                moveCaretToPos = true;
                caretPos = comboBox.getEditor().getCaretPosition();
            }
            if (event.getCharacter().matches("[a-z]")) {
                comboBox.setValue((T) String.valueOf(comboBox.getValue()).toUpperCase());
            }
            // Caret movement keys, Tab and Control shortcuts return before filtering, so the item
            // list is not rebuilt when the text has not changed.
            if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT
                    || event.isControlDown() || event.getCode() == KeyCode.HOME
                    || event.getCode() == KeyCode.END || event.getCode() == KeyCode.TAB) {
                return;
            }

            // The match is a case-insensitive prefix test on each item's string form. For example,
            // typing "ro" keeps "Roma" and "Rovigo" but drops "Bari".
            ObservableList<T> list = FXCollections.observableArrayList();
            for (T aData : data) {
                if (String.valueOf(aData).toLowerCase().startsWith(comboBox.getEditor().getText().toLowerCase())) {
                    list.add(aData);
                }
            }
            // The text is captured before setItems and written back afterwards, so the typed input
            // survives the swap of the item list.
            String text = comboBox.getEditor().getText();

            comboBox.setItems(list);
            comboBox.getEditor().setText(text);
            // Unless Backspace or Delete set the flag, the caret goes to the end of the text.
            if (!moveCaretToPos) {
                caretPos = -1;
            }
            moveCaret(text.length());
            // The popup opens only when at least one item matches. When nothing matches, the popup
            // stays hidden by the key-press handler.
            if (!list.isEmpty()) {
                comboBox.show();
            }
        }

        /**
         * A caretPos of -1 means "end of text". The flag is cleared on every call, so a remembered
         * position applies to one key release only.
         */
        private void moveCaret(int textLength) {
            if (caretPos == -1) {
                comboBox.getEditor().positionCaret(textLength);
            } else {
                comboBox.getEditor().positionCaret(caretPos);
            }
            moveCaretToPos = false;
        }

    }

       
}
