package evviren.controller;

import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.math.BigDecimal;
import java.time.LocalDate;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;

import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

public class OperazioneVinificazioneAutomaticaController implements Initializable{
    
    
   @FXML
    private JFXDatePicker dtp_oper_pigi;
    
    
    @FXML
    private JFXTextField editText_prodsc_pigi;

    @FXML
    private JFXTextField editText_qtasc_pigi;

    @FXML
    private JFXTextField editText_raspi_pigi;

    @FXML
    private JFXTextField editText_qtaraspi_pigi;
    
    @FXML
    private JFXTextField editText_vinacce_pigi;

    @FXML
    private JFXTextField editText_qtavinacce_pigi;

    @FXML
    private JFXTextField editText_prodca_pigi;

    @FXML
    private JFXTextField editText_qtaca_pigi;
    
    
    
    @FXML
    private JFXDatePicker dtp_oper_svin;
    
    
    @FXML
    private JFXTextField editText_prodsc_svin;

    @FXML
    private JFXTextField editText_qtasc_svin;

    @FXML
    private JFXTextField editText_feccia_svin;

    @FXML
    private JFXTextField editText_qtafeccia_svin;
    
    @FXML
    private JFXTextField editText_vinacce_svin;

    @FXML
    private JFXTextField editText_qtavinacce_svin;

    @FXML
    private JFXTextField editText_prodca_svin;

    @FXML
    private JFXTextField editText_qtaca_svin;

    
    
    @FXML
    private JFXDatePicker dtp_oper_sfec;
    
    
    @FXML
    private JFXTextField editText_prodsc_sfec;

    @FXML
    private JFXTextField editText_qtasc_sfec;

    @FXML
    private JFXTextField editText_feccia_sfec;

    @FXML
    private JFXTextField editText_qtafeccia_sfec;
    
    @FXML
    private JFXTextField editText_prodca_sfec;

    @FXML
    private JFXTextField editText_qtaca_sfec;

    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vascaca_sfec;
    
    
    @FXML
    private ToggleGroup rdvini;
    
    
    
    @FXML
    private JFXDatePicker dtp_oper_svin1;
    
    @FXML
    private JFXTextField editText_prodsc_svin1;

    @FXML
    private JFXTextField editText_qtasc_svin1;

    
    @FXML
    private JFXTextField editText_qtafeccia_svin1;
    
    @FXML
    private JFXTextField editText_qtavinacce_svin1;

    
    @FXML
    private JFXTextField editText_prodca_svin1;

    @FXML
    private JFXTextField editText_qtaca_svin1;
    
    
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca_ca_pigi;
    
       
    
    ObservableList<ColumnTablePoolCompleta> lista_capigi= FXCollections.observableArrayList(); //lista carico in auto
    
    ObservableList<ColumnTablePoolCompleta> lista_scasvin= FXCollections.observableArrayList(); //lista scarico in auto
    
    ObservableList<ColumnTablePoolCompleta> lista_scasvin1= FXCollections.observableArrayList(); //lista scarico in auto
    
    ObservableList<ColumnTablePoolCompleta> lista_casvin= FXCollections.observableArrayList(); //lista carico in auto
    
    ObservableList<ColumnTablePoolCompleta> lista_casvin1= FXCollections.observableArrayList(); //lista carico in auto
    
    ObservableList<ColumnTablePoolCompleta> lista_scasfec= FXCollections.observableArrayList(); //lista scarico in auto
    
    ObservableList<ColumnTablePoolCompleta> lista_casfec= FXCollections.observableArrayList(); //lista carico in auto
    
    
    WorkIndicatorDialog wd = null;
    
    @FXML
    private StackPane satck;
    
   
    /**
     * Permette la cancellazione di un singola riga dalla lista del carico in vasca automatico
     * @param event 
     */
    @FXML                                    
    private void btnEliminaCaricoSfec(ActionEvent event) {
        ColumnTablePoolCompleta oper = (ColumnTablePoolCompleta) table_vascaca_sfec.getSelectionModel().getSelectedItem();
        if (oper!=null) {
            lista_casfec.remove(oper);
        }
        table_vascaca_sfec.refresh();

    }   
    
    /**
     * Controlla le quantita' inserite rispetto alle liste e avvia il salvataggio della vinificazione
     */
    private void lancio() {
        wd=new WorkIndicatorDialog(table_vasca_ca_pigi.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if ((wd != null) &&(wd.labelWord!=null) && (!wd.labelWord.equals(""))) {
                FXMLDocumentController.util.alertWindow(satck, wd.labelWord, "ERRORE", "ERRORE");
            }
        });
        wd.exec("123", inputParam -> {
            try {
                
                
                String data_operazione_pigi="";
                String data_operazione_svin="";
                String data_operazione_svin1="";
                String data_operazione_sfec="";

                LocalDate dtp_d=dtp_oper_pigi.getValue();
                if (dtp_d!=null) {
                     data_operazione_pigi=dtp_d.toString();
                }
                
                dtp_d=dtp_oper_svin.getValue();
                if (dtp_d!=null) {
                     data_operazione_svin=dtp_d.toString();
                }                
                
             
                dtp_d=dtp_oper_svin1.getValue();
                if (dtp_d!=null) {
                     data_operazione_svin1=dtp_d.toString();
                }              
                    
                dtp_d=dtp_oper_sfec.getValue();
                if (dtp_d!=null) {
                     data_operazione_sfec=dtp_d.toString();
                }                  
                  
                RadioButton selectedRadioButton =(RadioButton)rdvini.getSelectedToggle ();
                String toogleGroupValue = selectedRadioButton.getText();
                String name=toogleGroupValue;
                 
                 
                String tipo_vinificazione="";
                String tipo="";
                
                if (name.equals("Vinificazione in Rosso")) {
                    tipo_vinificazione="VNROSSO";   
                }else if (name.equals("Vinificazione in Bianco")) {
                    tipo_vinificazione="VNBIANCO";  
                }else if (name.equals("Vinificazione in Rosato (1)")) {
                    tipo_vinificazione="VNROSATO";
                    tipo="1";
                }else if (name.equals("Vinificazione in Rosato (2)")) {
                    tipo_vinificazione="VNROSATO";
                    tipo="2";
                }
                
                
                String prodotto_scpigi=editText_prodsc_pigi.getText().trim();
                String prodotto_capigi=editText_prodca_pigi.getText().trim();
                String prodotto_raspi_pigi=editText_raspi_pigi.getText().trim();
                String prodotto_vinacce_pigi=editText_vinacce_pigi.getText().trim();
                
                
                String prodotto_scsvin=editText_prodsc_svin.getText().trim();
                String prodotto_casvin=editText_prodca_svin.getText().trim();
                
                String prodotto_scsvin1=editText_prodsc_svin1.getText().trim();
                String prodotto_casvin1=editText_prodca_svin1.getText().trim();
                
                String prodotto_fecce_svin=editText_feccia_svin.getText().trim();
                String prodotto_vinacce_svin=editText_vinacce_svin.getText().trim();

                String prodotto_scsfec=editText_prodsc_sfec.getText().trim();
                String prodotto_casfec=editText_prodca_sfec.getText().trim();
                
                String prodotto_fecce_sfec=editText_feccia_sfec.getText().trim();
                
                
                
                String qta_scpigi=editText_qtasc_pigi.getText().trim();
                String qta_capigi=editText_qtaca_pigi.getText().trim();
                String qta_raspi_pigi=editText_qtaraspi_pigi.getText().trim();
                String qta_vinacce_pigi=editText_qtavinacce_pigi.getText().trim();
                
                String qta_scsvin=editText_qtasc_svin.getText().trim();
                String qta_casvin=editText_qtaca_svin.getText().trim();
                
                String qta_vinacce_svin=editText_qtavinacce_svin.getText().trim();
                String qta_fecce_svin=editText_qtafeccia_svin.getText().trim();
                
                
                String qta_scsvin1=editText_qtasc_svin1.getText().trim();
                String qta_casvin1=editText_qtaca_svin1.getText().trim();
                
                String qta_vinacce_svin1=editText_qtavinacce_svin1.getText().trim();
                String qta_fecce_svin1=editText_qtafeccia_svin1.getText().trim();
                
                String qta_fecce_sfec=editText_qtafeccia_sfec.getText().trim();
                String qta_scsfec=editText_qtasc_sfec.getText().trim();
                
                String qta_casfec=editText_qtaca_sfec.getText().trim();
                
                
                if (qta_scpigi.equals("")) {
                    qta_scpigi="0";
                }

                if (qta_capigi.equals("")) {
                    qta_capigi="0";
                }
                
                if (qta_raspi_pigi.equals("")) {
                    qta_raspi_pigi="0";
                }
                
                if (qta_vinacce_pigi.equals("")) {
                    qta_vinacce_pigi="0";
                }
               
                if (qta_scsvin.equals("")) {
                    qta_scsvin="0";
                }  
                
                if (qta_casvin.equals("")) {
                    qta_casvin="0";
                } 
                
                if (qta_vinacce_svin.equals("")) {
                    qta_vinacce_svin="0";
                }
                
                if (qta_fecce_svin.equals("")) {
                    qta_fecce_svin="0";
                }
                
                
                if (qta_scsvin1.equals("")) {
                    qta_scsvin1="0";
                }  
                
                if (qta_casvin1.equals("")) {
                    qta_casvin1="0";
                }                 
                
          
                
                if (qta_vinacce_svin1.equals("")) {
                    qta_vinacce_svin1="0";
                }
                
                if (qta_fecce_svin1.equals("")) {
                    qta_fecce_svin1="0";
                }                
                
                if (qta_fecce_sfec.equals("")) {
                    qta_fecce_sfec="0";
                }
                
                if (qta_scsfec.equals("")) {
                    qta_scsfec="0";
                }
               
                if (qta_casfec.equals("")) {
                    qta_casfec="0";
                }                
                
              
                String[] campi_vuoti=new String[30];
                
                int count=0;
                
                BigDecimal qta_test=new BigDecimal(0);
                
                if (getIFLtrueProdottoKgfalse(prodotto_capigi)) {
                    qta_test=new BigDecimal(qta_capigi);
                    BigDecimal lt= new BigDecimal(0);
                    
                    for (int i=0; i < lista_capigi.size(); i++) {
                        Double vl=lista_capigi.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                    
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta carico Pigiatura diversa da quella in lista";
                         count++; 
                    }
                }
                

                if (getIFLtrueProdottoKgfalse(prodotto_scsvin)) {
                    qta_test=new BigDecimal(qta_scsvin);
                    BigDecimal lt= new BigDecimal(0);
                 
                    for (int i=0; i < lista_scasvin.size(); i++) {
                        Double vl=lista_scasvin.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                 
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta scarico Svinatura diversa da quella in lista";
                         count++; 
                    }
                }
                
                
                if (getIFLtrueProdottoKgfalse(prodotto_casvin)) {
                    qta_test=new BigDecimal(qta_casvin);
                    BigDecimal lt= new BigDecimal(0);
                   
                    for (int i=0; i < lista_casvin.size(); i++) {
                        Double vl=lista_casvin.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                   
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta carico Svinatura diversa da quella in lista";
                         count++; 
                    }
                }           
                
               if (tipo.equals("2")) {
                    
                    if (getIFLtrueProdottoKgfalse(prodotto_scsvin1)) {
                        qta_test=new BigDecimal(qta_scsvin1);
                        BigDecimal lt= new BigDecimal(0);
                        
                        for (int i=0; i < lista_scasvin1.size(); i++) {
                            Double vl=lista_scasvin1.get(i).getColumn_qtaL();
                            lt=lt.add((new BigDecimal(vl)));
                        }
                        
                        if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                             campi_vuoti[count]="Qta scarico Svinatura diversa da quella in lista";
                             count++; 
                        }
                    }
                    
                    
                    if (getIFLtrueProdottoKgfalse(prodotto_casvin1)) {
                        qta_test=new BigDecimal(qta_casvin1);
                        BigDecimal lt= new BigDecimal(0);
                       
                        for (int i=0; i < lista_casvin1.size(); i++) {
                            Double vl=lista_casvin1.get(i).getColumn_qtaL();
                            lt=lt.add((new BigDecimal(vl)));
                        }
                       
                        if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                             campi_vuoti[count]="Qta carico Svinatura diversa da quella in lista";
                             count++; 
                        }
                    }                      
                   
                }             
                
                
                if (getIFLtrueProdottoKgfalse(prodotto_scsfec)) {
                    qta_test=new BigDecimal(qta_scsfec);
                    BigDecimal lt= new BigDecimal(0);
                   
                    for (int i=0; i < lista_scasfec.size(); i++) {
                        Double vl=lista_scasfec.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                   
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta scarico Sfecciatura diversa da quella in lista";
                         count++; 
                    }
                }
                
                
                if (getIFLtrueProdottoKgfalse(prodotto_casfec)) {
                    qta_test=new BigDecimal(qta_casfec);
                    BigDecimal lt= new BigDecimal(0);
                  
                    for (int i=0; i < lista_casfec.size(); i++) {
                        Double vl=lista_casfec.get(i).getColumn_qtaL();
                        lt=lt.add((new BigDecimal(vl)));
                    }
                  
                    if ((qta_test.doubleValue() < lt.doubleValue()) || (qta_test.doubleValue() > lt.doubleValue())) {
                         campi_vuoti[count]="Qta carico Sfecciatura diversa da quella in lista";
                         count++; 
                    }
                }  
                    
                if (campi_vuoti[0]!=null) {
                        StringBuilder builder = new StringBuilder();
                        for(String s: campi_vuoti) {
                            if (s!=null) {
                                builder.append(s + "\r\n");
                            } 
                        }                
                        wd.labelWord=new StringBuilder().append(wd.labelWord).append("#ERR:").append(builder.toString()).toString();
                        return 1; 
                }   
                
                salva(data_operazione_pigi, data_operazione_svin, data_operazione_svin1,
                      data_operazione_sfec, prodotto_scpigi,  
                      prodotto_capigi,  prodotto_raspi_pigi,  
                      prodotto_vinacce_pigi,  prodotto_scsvin,  
                      prodotto_casvin,  prodotto_scsvin1,  
                      prodotto_casvin1,  prodotto_fecce_svin, 
                      prodotto_vinacce_svin,  prodotto_scsfec,  
                      prodotto_casfec,  prodotto_fecce_sfec,
                      qta_scpigi,  qta_capigi,  qta_raspi_pigi,  
                      qta_vinacce_pigi,  qta_scsvin,  qta_casvin,  
                      qta_scsvin1,  qta_casvin1,  qta_vinacce_svin, 
                      qta_fecce_svin,  qta_vinacce_svin1,  
                      qta_fecce_svin1,  qta_fecce_sfec,  
                      qta_scsfec,  qta_casfec,
                      tipo);               
             
                                
            } catch (Exception ex) {
                    wd.labelWord=ex.getMessage();
            }
            
            return 1;
        });

    }
    
    
}
