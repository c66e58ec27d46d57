package evviren.controller;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchVasca_2;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    @FXML
    private ToggleGroup rdvini;
    
    @FXML
    private JFXTextField editText_prodsc_svin1;
    
    @FXML
    private JFXTextField editText_prodca_svin1;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_vascasc_svin1;

    ObservableList<ColumnTablePoolCompleta> lista_scasvin1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casvin1 = FXCollections.observableArrayList();
    
    boolean GESTIONE_VASCHE=false;
  
    @FXML
    private void btnSalva(ActionEvent event) {    
        
       TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare operazione automatica di vinificazione.\nConfermi la creazione automatica dei movimenti di vinificazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    // Traditional way to get the response value.
                    Optional<String> resultim = dialogim.showAndWait();
                    if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                         lancio();
                         
                    } 
    }

  
     private boolean getIFLtrueProdottoKgfalse(String prodotto) throws JSONException {
        
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
        String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
        String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        double massa = 0;
        if (!prodotto.equals("") && !sian.contains("#ERR")) {
            JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            for (int i = 0; i < ar.length(); i++) {
                JSONObject obj = ar.getJSONObject(i);
                massa = obj.getDouble("sian_massa_volumica");
                
            }
        }
       
        if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
              return true;
           
        }
        
        
        return false;
    
    }
    
    @FXML
    private void btnAggiungiScaricoSvin1(ActionEvent event) {
        try {
              String prodotto = editText_prodsc_svin1.getText().trim();
            
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
             String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if(!prodotto.equals("") && !sian.contains("#ERR")){
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for(int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                         massa =   obj.getDouble("sian_massa_volumica");
                      
                    }
                }
                
                
                
                
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
               
              
             FXMLLoader loader;

            loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
                        stage.setMaximized(false);
            stage.setTitle("Vasca");
          
            stage.setScene(new Scene((Pane) loader.load()));

             SearchVasca_2 controller = loader.getController();
               
             
                  HashMap lis = FXMLDocumentController.util.getParameters();
                    boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
             
             
           if(GESTIONE_VASCHE){
               controller.setSearchCaricoScarico(""
                      + "WHERE "
                      + "giacenza>0 AND "
                       + " cod_tipo_vino='" + prodotto.replace("'", "''") + "'"
                       + "  AND num_prot_ido=''"
                       + " AND data_ido=''"
                       + " AND ente_cert=''"
                       + "  AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ");
           }else{
                controller.setSearch(" GROUP BY codice_vaso ", "");
           }
   
                    
            stage.initModality(Modality.APPLICATION_MODAL);
              stage.setResizable(false);
            stage.showAndWait();
           
              List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            
            if (listas != null) {
               
             //RECUPERO Vasche Selezionare
                  
                 for (int o = 0; o < listas.size(); o++) {
                      
              
                     String codice =  listas.get(o).getColumn_codice_vaso();
                        String descr =  listas.get(o).getColumn_descr_vaso();
                         Double capacita =  listas.get(o).getColumn_capacita();
                         Double residuo =  listas.get(o).getColumn_residuo();
                           Double giacenza =  listas.get(o).getColumn_esi();
                            int id =  listas.get(o).getColumn_id();
                                
                                 if (!codice.equals("")) {
                                     
                                       int s = 0;
                                            for (int i = 0; i < lista_scasvin1.size(); i++) {
                                                if (lista_scasvin1.get(i).getColumn_codiceVasca().equals(codice)) {
                                                    s++;
                                                }
                                            }
                                            if (s == 0) {
                     
                                                        lista_scasvin1.add(
                                                                new ColumnTablePoolCompleta(id,
                                                                        prodotto, "", codice,
                                                                        descr,
                                                                        giacenza,
                                                                        residuo, "", "",
                                                                        "", "", null,
                                                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                                                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "",
                                                                        capacita));
                                           
                                            } else {

                                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                            }
                  
                     }
                   
                 }
                 
                 table_vascasc_svin1.refresh();
                 
            }
              
             }
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @FXML 
    private void btnEliminaScaricoSvin1(ActionEvent event) {
        ColumnTablePoolCompleta oper=(ColumnTablePoolCompleta) table_vascasc_svin1.getSelectionModel().getSelectedItem();
        if(oper!=null)
         lista_scasvin1.remove(oper);
        table_vascasc_svin1.refresh();
    }
    
    
    
     @FXML
    private TableView<ColumnTablePoolCompleta> table_vascaca_svin1;
    
    

    @FXML
    private void btnAggiungiCaricoSvin1(ActionEvent event) {
        try {
                String prodotto = editText_prodca_svin1.getText().trim();
            
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
             String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if(!prodotto.equals("") && !sian.contains("#ERR")){
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for(int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                         massa =   obj.getDouble("sian_massa_volumica");
                      
                    }
                }
                
                
                
                
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
               
               
              
             FXMLLoader loader;

            loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
            Stage stage = new Stage();
                        stage.setMaximized(false);
            stage.setTitle("Vasca");
          
            stage.setScene(new Scene((Pane) loader.load()));

             SearchVasca_2 controller = loader.getController();

              
          HashMap lis = FXMLDocumentController.util.getParameters();
                    boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
             
                   
           if(GESTIONE_VASCHE){
               
               String src ="  WHERE   ("
                       + "giacenza>0 AND residuo>0"
                  + " AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'"
                        + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'"
                       + "  AND  num_prot_ido=''"
                       + " AND ente_cert=''"
                       + " AND data_ido=''"
                       + " AND codice_vaso<>'@VASOWBS@')  OR \n ";                
                       
                  src+=  "(giacenza=0 AND (capacita-residuo)=0"
                       + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND codice_vaso<>'@VASOWBS@' ) OR ";
                       
                       src+="(giacenza>0 AND residuo>0"
                       + " AND flg_gruppo=1"
                       + " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                       + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "'"
                       + " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                       + " AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                 
                 src+= " GROUP BY codice_vaso";
                     
               controller.setSearchCaricoScarico(src);
           }else{
                controller.setSearch(" GROUP BY codice_vaso ", "");
           }
   
                    
            stage.initModality(Modality.APPLICATION_MODAL);
              stage.setResizable(false);
            stage.showAndWait();
           
              List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
            
            if (listas != null) {
               
             //RECUPERO Vasche Selezionare
                  
                 for (int o = 0; o < listas.size(); o++) {
                      
              
                     String codice =  listas.get(o).getColumn_codice_vaso();
                        String descr =  listas.get(o).getColumn_descr_vaso();
                         Double capacita =  listas.get(o).getColumn_capacita();
                         Double residuo =  listas.get(o).getColumn_residuo();
                           Double giacenza =  listas.get(o).getColumn_esi();
                            int id =  listas.get(o).getColumn_id();
                                
                                 if (!codice.equals("")) {
                                     
                                       int s = 0;
                                            for (int i = 0; i < lista_casvin1.size(); i++) {
                                                if (lista_casvin1.get(i).getColumn_codiceVasca().equals(codice)) {
                                                    s++;
                                                }
                                            }
                                            if (s == 0) {
                     
                                                        lista_casvin1.add(
                                                                new ColumnTablePoolCompleta(id,
                                                                        prodotto, "", codice,
                                                                        descr,
                                                                       giacenza,
                                                                        residuo, "", "",
                                                                        "", "", null,
                                                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                                                        FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0, "", "", "", "", "", "", "", "", "",
                                                                        capacita));
                                           
                                            } else {

                                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                            }
                  
                     }
                   
                 }
                 
                 table_vascaca_svin1.refresh();
                 
            }
              
             }
            
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnEliminaCaricoSvin1(ActionEvent event) {
        
        ColumnTablePoolCompleta oper=(ColumnTablePoolCompleta) table_vascaca_svin1.getSelectionModel().getSelectedItem();
       
        if(oper!=null)
         lista_casvin1.remove(oper);
        
        table_vascaca_svin1.refresh();
    }

    // Quantity listeners: map the selected vinification radio button to its type code and recalculate.
    private void _lambda$initialize$28(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaFecceSfecc(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$27(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoSfecc(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$26(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaCaricoSvin1(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$25(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoSvin1(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$24(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaCaricoSvin(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$23(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaFecceSvin(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$22(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaVinacciaSvin(newValue, tipo_vinificazione, tipo);
        }
    }

    private void _lambda$initialize$21(ObservableValue observable, String oldValue, String newValue) {
        if (newValue != null) {
            RadioButton selectedRadioButton = (RadioButton) rdvini.getSelectedToggle();
            String toogleGroupValue = selectedRadioButton.getText();
            String name = toogleGroupValue;
            String tipo_vinificazione = "";
            String tipo = "";
            if (name.equals("Vinificazione in Rosso")) {
                tipo_vinificazione = "VNROSSO";
            } else if (name.equals("Vinificazione in Bianco")) {
                tipo_vinificazione = "VNBIANCO";
            } else if (name.equals("Vinificazione in Rosato (1)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "1";
            } else if (name.equals("Vinificazione in Rosato (2)")) {
                tipo_vinificazione = "VNROSATO";
                tipo = "2";
            }
            setQuantitaScaricoSvin(newValue, tipo_vinificazione, tipo);
        }
    }

}
