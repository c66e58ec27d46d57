package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashMap;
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
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;

public class TabSCDSController implements Initializable {

    @FXML
    private Label label_Sian;

    @FXML
    private CheckBox check_idSian;

    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;
    
    boolean GESTIONE_VASCHE = false;
    
    boolean KG_ROUNDUP = false;
    
    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;

    boolean flg_richiestamodificamexaldoc = false;

    /**
     * Handles an edit on an unloading quantity cell. It derives the other unit from the product
     * density, blocks quantities above the stock only when not editing and when vessel management
     * is enabled, then writes both quantities back to the row.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        @SuppressWarnings("unchecked")
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();

        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            // An answer containing "#ERR" leaves massa at 0, which makes every later conversion a
            // 1:1 copy and skips the stock check for kg products.
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If there are several records, the density of the last one wins; an array with no
                // records leaves massa at 0.
                for (int i = 0; i < ar.length(); i++)
                {
                  JSONObject obj = ar.getJSONObject(i);
                  massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                // A density of 99 or more is taken as not being a real density, and the kg value
                // is copied unchanged as litres; below that, litres are kg divided by density to 3
                // decimals, e.g. 100 kg at 0.92 gives 108.696 L.
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }
        else 
        {
            qtaL = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                // The reverse conversion multiplies by the density, e.g. 100 L at 0.92 gives 92.0
                // kg; it uses the same cutoff of 99 as the kg-to-litre branch.
                if(massa < 99)
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa),3);
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }

        // When an existing operation is being modified, every limit is bypassed and the value is
        // accepted as typed.
        if (flag_modifica == false) {
            if(GESTIONE_VASCHE) {
                if(!flg_gruppoVaso) {
                    // A product measured in kg but without a density cannot be converted to
                    // litres, so it is accepted without the stock check.
                    if((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l"))
                    {
                        // Only stock-tracked, non-group vessels with a usable volume are checked
                        // here; the limit is the raw giacenza, with no scaling, unlike the loading
                        // paths that use residuo times 100.
                        double fr = giacenza;
                        // The check compares the litre quantity even when the user edited the kg
                        // column, so a kg entry is converted to litres before being compared with
                        // the stock.
                        if (qtaL <= fr) {
                            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                        } else {

                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE","ERRORE");
                            return;
                        }

                    }
                    else
                    {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    }
                }
                else
                {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            }
            else
            {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());

            }
        }
        else
        {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }
        // After a kg edit only the litre value is refreshed; after a litre edit only the kg value,
        // rounded up when KG_ROUNDUP is set, so the cell the user edited keeps the value typed in.
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else
        {
            if(KG_ROUNDUP)
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Same conversion as the unloading handler, but for a load the limit is the vessel's residuo,
     * and group vessels are not exempt here.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        @SuppressWarnings("unchecked")
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                  JSONObject obj = ar.getJSONObject(i);
                  massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }
        else 
        {
            qtaL = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa),3);
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }

        if (flag_modifica == false) {
            if(GESTIONE_VASCHE) {

                if((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // The residuo is multiplied by 100 and rounded to 3 decimals before
                    // comparison, e.g. a residuo of 12.5 allows up to 1250 litres.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    } else {

                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE","ERRORE");
                        return;
                    }

                }
                else
                {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            }
            else
            {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        }
        else
        {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else
        {
            if(KG_ROUNDUP)
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
     
    }

    /**
     * Variant of the load handler bound to the kg column: the typed value is stored with
     * setColumn_qtaKg, while the residuo check still runs on the litre equivalent.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
    {
        @SuppressWarnings("unchecked")
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if(!prodotto.equals(""))
        {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0.0;
            if (!sian.contains("#ERR"))
            {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++)
                {
                  JSONObject obj = ar.getJSONObject(i);
                  massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg"))
        {
            qtaKg = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                else
                    qtaL = qtaKg;
            }
            else
            {
                qtaL = qtaKg;
            }
        }
        else 
        {
            qtaL = (double) t.getNewValue();
            if(um.toLowerCase().equals("kg") && massa > 0)
            {
                if(massa < 99)
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa),3);
                else
                    qtaKg = qtaL;
            }
            else
            {
                qtaKg = qtaL;
            }
        }

        if (flag_modifica == false) {
            if(GESTIONE_VASCHE) {

                if((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    // Same residuo limit as the litre path, and it is still tested against qtaL,
                    // so a kg edit is converted to litres first.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                    } else {

                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE","ERRORE");
                        return;
                    }

                }
                else
                {
                    (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                }
            }
            else
            {
                (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        }
        else
        {
            (t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }
        if(nomeColonna.toLowerCase().contains("kg"))
            d.setColumn_qtaL(qtaL);
        else
        {
            if(KG_ROUNDUP)
                    qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            d.setColumn_qtaKg(qtaKg);
        }
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        ColumnTableOperazioniCantina oper = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // Deletion proceeds only if the confirmation text is exactly "PROCEDI" after trimming;
            // cancelling the dialog or typing any other text does nothing.
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event)
    {
        try
        {
            if (Desktop.isDesktopSupported())
            {
                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // The manual is looked up under doc in the working directory; a missing file or no
                // default PDF viewer shows up as an error alert.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnNuovaOperazione(ActionEvent event){
        try {
            editText_prodotto3.setEditable(true);
            editText_prodotto1.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception ex) {
        }
    }
  
    @FXML
    void btnRicercaOperazione(ActionEvent event)
    {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            // The search dialog is limited to operations of type "SC".
            controller.setOperazione("SC");

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String r = "";
            String resultJSON = controller.getResult();
            // An empty result means the search was closed without a selection, so the normal list
            // is reloaded instead.
            if(resultJSON.equals(""))
            {
                refreshLista();
            }
            else
            {
                if (!resultJSON.equals("#ERR:"))
                {
                    // The list is cleared before parsing, so a record that fails halfway leaves
                    // the table holding only the rows read so far.
                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                    false,
                                    rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")));

                        } catch (JSONException | ParseException ex)
                        {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }

                    table_operazioni.setItems(lista_operazioni);

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex)
        {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void lancio() {

        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            // The parameter must be present; if the key is missing, toString on null throws
            // outside the caught exceptions.
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.valueOf(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
    
            // Overwriting the documents is asked only when an existing operation is being modified
            // and the parameter allows it; otherwise the flag is reset. If the question is
            // refused, the flag keeps its earlier value.
            if(flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA)
            {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s ="Sovrascrivere i documenti su Mexal ?" ;
                alert.setContentText(s);    
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && (result.get() == ButtonType.OK))
                {
                    flg_richiestamodificamexaldoc = true;
                }
            }
            else
            {
                flg_richiestamodificamexaldoc = false;
            }
            
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

            // Runs when the background task ends. The dialog's label text carries the outcome, and
            // "#ERR" in it marks a failure, so the form is reset only on success.
            wd.addTaskEndNotification((Object result1) -> {

                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }
                else
                {
                    try {
                        resetta();
                        editText_prodotto1.setEditable(true);
                        editText_prodotto3.setEditable(true);
                        flag_modifica = false;
                        clearCampi();
                        refreshLista();
                        FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                    } catch (JSONException ex) {
                        Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                wd = null;

            });

            // Exceptions from salva are only logged and the task still returns 1, so the outcome
            // reaches the end handler only through labelWord.
            wd.exec("123", inputParam -> {

                try {
                    salva();
                } catch (Exception ex) 
                {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }

                return 1;
            });
            
        } catch (IOException ex) {
            Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void lancioElimina(ColumnTableOperazioniCantina oper) {

        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

        // On success after a delete, the SIAN checkbox and label are hidden and reset besides the
        // usual form reset.
        wd.addTaskEndNotification(result -> {
            if (((String) wd.labelWord).contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }
            else
            {
                try
                {
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    resetta();
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    flag_modifica = false;
                    clearCampi();
                    refreshLista();
                    FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
                } catch (JSONException ex)
                {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });

        // The row id is read inside the task from the row object captured when the dialog was
        // confirmed, not from the current selection.
        wd.exec("123", inputParam -> {   
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    
}
