package evviren.controller;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.ToggleGroup;
import org.json.JSONException;

import vin.Class.ColumnTablePoolCompleta;
import vin.controller.FXMLDocumentController;
import vin.operazioni.TabPIGIController;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    @FXML
    private JFXTextField editText_qtaca_pigi;
    @FXML
    private JFXTextField editText_qtasc_svin;
    @FXML
    private JFXTextField editText_qtaca_svin;
    @FXML
    private JFXDatePicker dtp_oper_sfec;
    @FXML
    private JFXTextField editText_qtasc_sfec;
    @FXML
    private JFXTextField editText_qtaca_sfec;
    
    @FXML
    private ToggleGroup rdvini;
    
    String VNF_DATAOPER_PLUS_SFEC_ROSSO = "";
    String VNF_DATAOPER_PLUS_SFEC_BIANCO = "";
    String VNF_DATAOPER_PLUS_SVIN_ROSATO = "";
    String VNF_DATAOPER_PLUS_SFEC_ROSATO = "";
    @FXML
    private JFXDatePicker dtp_oper_svin1;
    
    private void onQuantitaRaspiPigiChanged(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaRaspiPigi(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onQuantitaVinacceChangedPigi(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaVinaccePigi(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onQuantitaCaricoPigiChanged(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaCaricoPigi(newValue, tipo_vinificazione, tipo);
        }
    }

    private void onQuantitaScaricoPigiChanged(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoPigi(newValue, tipo_vinificazione, tipo);
        }
    }
    
    private void onDataOperazioneSfecChanged(ObservableValue observable, LocalDate oldValue, LocalDate newValue) {
        
        // Shift the following operation date by the configured number of days
        RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
        String name = selectedRadioButton.getText();
        if(name.equals("Vinificazione in Rosso")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSSO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSSO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Bianco")){
            if(!VNF_DATAOPER_PLUS_SFEC_BIANCO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_BIANCO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (1)")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (2)")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }
    }

    private void onDataOperazioneSvinChanged(ObservableValue observable, LocalDate oldValue, LocalDate newValue) {
       
        RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
        String name = selectedRadioButton.getText();
        if(name.equals("Vinificazione in Rosso")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSSO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSSO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Bianco")){
            if(!VNF_DATAOPER_PLUS_SFEC_BIANCO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_BIANCO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (1)")){
            if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                dtp_oper_sfec.setValue(date_sfec);
            }
        }else if(name.equals("Vinificazione in Rosato (2)")){
            if(!VNF_DATAOPER_PLUS_SVIN_ROSATO.equals("")){
                LocalDate date_sfec = newValue.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSATO));
                dtp_oper_svin1.setValue(date_sfec);
            }
        }
    }
    
    private void onDataOperazioneChanged(ObservableValue observable, LocalDate oldValue, LocalDate newValue) {
        RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if(name.equals("Vinificazione in Rosso")){
                tipo_vinificazione =  "VNROSSO";
            }else if(name.equals("Vinificazione in Bianco")){
                tipo_vinificazione =  "VNBIANCO";
            }else if(name.equals("Vinificazione in Rosato (1)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "1";
            }else if(name.equals("Vinificazione in Rosato (2)")){
                tipo_vinificazione =  "VNROSATO";
                tipo = "2";
            }
        setDataOperazione(newValue.toString(), tipo_vinificazione, tipo);
    }

    private static void onInvioEditedA(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onScaricoQtaEditedSvinSC1(TableColumn.CellEditEvent event) {
        try {
            double qta_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            scaricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSvinSC1(this.editText_qtasc_svin.getText().trim());
            if (!ret) {
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qta_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedB(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onScaricoQtaEditedSvinSC(TableColumn.CellEditEvent event) {
        try {
            double qta_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            scaricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSvinSC(this.editText_qtasc_svin.getText().trim());
            if (!ret) {
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qta_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedC(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onCaricoQtaEditedSvinCA1(TableColumn.CellEditEvent event) {
        try {
            double qtal_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            double qtakg_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
            caricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSvinCA1(this.editText_qtaca_svin.getText().trim());
            if (!ret){
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedD(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView ().getItems ().get (event.getTablePosition ().getRow ())).setColumn_invio ((Boolean) event.getNewValue ());
    }

    private void onCaricoQtaEditedSvinCA(TableColumn.CellEditEvent event) {
        try {
           double qtal_old = ((ColumnTablePoolCompleta) event.getTableView ().getItems ().get (event.getTablePosition ().getRow ())).getColumn_qtaL ();
           double qtakg_old = ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
           caricoControlloL(event);
           boolean ret = this.controllaQtaTotaleListaSvinCA(this.editText_qtaca_svin.getText().trim());
            if (!ret) {
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void onScaricoQtaEditedSfecSCA(TableColumn.CellEditEvent event) {
    try {
           double qtal_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
           double qtakg_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
           scaricoControlloL(event);
            boolean ret = this.controllaQtaTotaleListaSfecSCA(this.editText_qtasc_sfec.getText().trim());
           if (!ret) {
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
               FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
           }
       } catch (JSONException ex) {
           Logger.getLogger(TabPIGIController.class.getName ()).log (Level.SEVERE, null, ex);
       }
    }

    private static void onInvioEditedE(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private static void onInvioEditedF(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }

    private void onCaricoQtaEditedSfecCA(TableColumn.CellEditEvent event) {
        try {
            double qtal_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
           double qtakg_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
           caricoControlloL(event);
           boolean ret = this.controllaQtaTotaleListaSfecCA(this.editText_qtaca_sfec.getText().trim());
           if (!ret) {
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
               ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
               FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
           }
       } catch (JSONException ex) {
           Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
       }
    }

    private void onCaricoQtaEditedPigi(TableColumn.CellEditEvent event) {
        try {
            double qtal_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaL();
            double qtakg_old = ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).getColumn_qtaKg();
            caricoControlloL(event);
            boolean ret = controllaQtaTotaleListaPigi(editText_qtaca_pigi.getText().trim());
            if (!ret){
                ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaL(qtal_old);
                ((ColumnTablePoolCompleta)event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_qtaKg(qtakg_old);
                FXMLDocumentController.toast.startToast("Errore qta inserita", "ERRORE", "ERRORE");
            }
        } catch (JSONException ex) {
            Logger.getLogger(TabPIGIController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static void onInvioEditedG(TableColumn.CellEditEvent event) {
        ((ColumnTablePoolCompleta) event.getTableView().getItems().get(event.getTablePosition().getRow())).setColumn_invio((Boolean) event.getNewValue());
    }
    
}
