package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import org.json.JSONException;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.IdoneitaImbSfuso;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabUSSDController implements Initializable {

    public ObservableList<ColumnTablePoolCompleta> lista_vasca_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_ve = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_ve = FXCollections.observableArrayList();
    boolean GESTIONE_VASCHE=false;
    boolean BLOCCO_15_ART_OPER=false;    
    
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_ve;
    @FXML
    private StackPane stackmaster;
    
    @FXML
    private void btnAggiungiVascaVE() {
        try {
                // CONTROLLO PRODOTTI DOCUMENTO   
                int sizeProdotti=getCountsizeListeProdotti();
                
                if(sizeProdotti==15 && BLOCCO_15_ART_OPER==true){
                    FXMLDocumentController.util.alertWindow(stackmaster,"Raggiunto limite massimo articoli per operazione","INFORMATION", "INFORMATION");
                    return;
                }

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));

                SearchProdottoController_2 controller = loader.<SearchProdottoController_2>getController();
                
                 //LEGGO PARAMETERS
                HashMap lis;
                lis=FXMLDocumentController.util.getParameters();  
                boolean GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");
                if(GESTIONE_VASCHE==true){
                    controller.setSearch("", " AND ((CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  +
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) "  + 
                                    "AND sian_um='l' ) "  + 
                                "OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  + 
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) )"  + 
                                    " AND sian_massa_volumica>0 ))", ">0");
                    
                }else{
                    
                    controller.setSearch("", " AND ((CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  +
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) "  + 
                                    "AND sian_um='l' ) "  + 
                                "OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1 "  + 
                                    " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 "  + 
                                    "OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 "  + 
                                    "OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) )"  + 
                                    " AND sian_massa_volumica>0 ))", "");
                    
                }

                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);

                stage.showAndWait();

                String codiceProdotto = controller.getCodice();
                String descrizioneProdotto = controller.getDesString();
                controller.getCategoriaProd();
                String atto_cert = controller.getAttoCert();

                if (!codiceProdotto.equals("")) {
                    
                    String ido = "";
                    String data_ido = "";
                    String num_prot = "";        
                    CodiceDescrizione ente_cert = null;
                    String ente = "";

                    // controllo se presente IDONEITA e controllo ENTE
                    if(atto_cert.equals("2")){ // si Idoneita

                        String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto);
                        res=res.replace("null", "");

                        if (res.contains("#ERR:")) {
                            FXMLDocumentController.util.alertWindow((Alert.AlertType.ERROR), "ERRORE", "", res);
                            return;
                        }
                        if (!res.equals("[]")) {

                            String[] row = res.replace("[", "").replace("]", "").split(",");
                            String[] rowinrow;

                            for (int i = 0; i < row.length; i++) {

                                rowinrow = row[i].split("\\#@", -1);

                                if (rowinrow.length > 0) {
                                    lista_cmbxidoneita_ve.add(new IdoneitaImbSfuso(rowinrow[0],rowinrow[1],rowinrow[2]));
                                }
                            }
                            
                            int ui=0;
                            if(lista_cmbxidoneita_ve.size() > 0){

                                List l = new ArrayList<>();


                                for (int i=0;i<lista_cmbxidoneita_ve.size();i++) {
                                     l.add(lista_cmbxidoneita_ve.get(ui).getCodice() + " | " + 
                                     lista_cmbxidoneita_ve.get(ui).getDescrizione() + " | " + 
                                     lista_cmbxidoneita_ve.get(ui).getEntecert());
                                      ui=ui+1;
                                }

                             ido = choiceInputDialog("Idoneita", "Scegli l'idoneità", "Idoneita ",l);
                            }
                        }
                    }

                    // separo ido
                    
                    String[] val;
                    
                    if(!ido.equals("")){
                        val = ido.split(" \\| ", -1);
                        num_prot = val[0].trim();
                        data_ido = val[1].trim();
                        ente = val[2].trim();

                        String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                        if(!rest.equals("")){
                            ente_cert = new CodiceDescrizione( rest , val[2].trim());
                        }

                    }
                    
                    FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage2 = new Stage();
                    stage2.setMaximized(false);
                    stage2.setTitle("Vasca");
                    stage2.setScene(new Scene((Pane) loader2.load()));

                    SearchVasca_2 controller2 = loader2.<SearchVasca_2>getController();
                    
                    // LEGGO PARAMETERS
                    lis=FXMLDocumentController.util.getParameters();  
                    GESTIONE_VASCHE = (boolean)lis.get("GESTIONE_VASCHE");

                    if(GESTIONE_VASCHE==true){
                        controller2.setSearchCaricoScarico( 
                               "WHERE giacenza>0 " + 
                               "AND  cod_tipo_vino='" + codiceProdotto + "' " + 
                               " AND num_prot_ido='" + num_prot + "' " + 
                               "AND data_ido='" + data_ido + "' " + 
                               "AND ente_cert='" + ente + "' " +       
                               "AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' " +
                               "AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'");

                    }else{
                    controller2.setSearch(" GROUP BY codice_vaso ","");
                    }
                    
                    stage2.initModality(Modality.APPLICATION_MODAL);
                    stage2.setResizable(false);

                    stage2.showAndWait();

                    // trovo la vasca ritornata e popolo la table
                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();

                    if (listas != null) {

                        for (int o = 0; o < listas.size(); o = o + 1) {

                            String codice = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int idv = listas.get(o).getColumn_id();

                            if (!codice.equals("")) {
                                    
                                    int s=0;
                                    
                                    for(int i=0;i<lista_vasca_ve.size();i++){
                                
                                        
                                            if (lista_vasca_ve.get(i).getColumn_codiceVasca().equals(codice)) {
                                              s=s+1;
                                            }
                                    }
                                    
                                    if(s==0){
                                        
                                        double giacenza_iniziale = giacenza;
                                            Date dt = null;
                                            
                                        if(!data_ido.equals("")){  
                                            
                                            data_ido=data_ido.replace("-", "/");
                                            dt=FXMLDocumentController.util.parseStringToDate(data_ido);
                                        }
                                        lista_vasca_ve.add(new ColumnTablePoolCompleta(idv, codiceProdotto, descrizioneProdotto, codice, descr, 
                                        FXMLDocumentController.util.MyMathRound(giacenza, 3), 
                                        FXMLDocumentController.util.MyMathRound(residuo, 3), "", "", "", "", null, 0.0, 
                                        0.0, false, "", 
                                        num_prot,
                                        ente_cert, 
                                        dt,
                                        "",
                                        "",
                                        "",
                                        0.0,
                                        "",""
                                        ,"","","","","","","",capacita));
                                        
                                        table_vasca_ve.setItems(lista_vasca_ve);
                                    }else{
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                            }
                        }
                    }
                }
            
        } catch (IOException | JSONException | ParseException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow((Alert.AlertType.ERROR), "ERRORE", "", ex.toString());
        }

    }
    
    @FXML
    private void btnEliminaVascaVE() {
        int idriga = table_vasca_ve.getSelectionModel().getSelectedIndex();

        if (idriga != -1) {

            lista_vasca_ve.remove(idriga);

            table_vasca_ve.setItems(lista_vasca_ve);
        }
        
    }

   

    public String choiceInputDialog(String title, String headerText, String contentText, List choices) {
    // create the dialog and bind input to result


    ChoiceDialog<String> choice = new ChoiceDialog<>(null, choices);

    choice.setResultConverter(button -> _lambda$choiceInputDialog$6(choice, (ButtonType) button));
    choice.setTitle(title);
    choice.setHeaderText(headerText);
    choice.setContentText(contentText);

    // returns the selected option, or an empty string when the dialog gives no result
    Optional<String> result = choice.showAndWait();
    if (result.isPresent()){
        return choice.getSelectedItem();
    }
    return "";
  }

  
    private int getCountsizeListeProdotti(){
        
        int count=0;
 
        int sizer_listaa=lista_kg_ve.size();
        int sizer_listab=lista_vasca_ve.size();
        int sizer_listac=lista_lotto_ve.size();

        count=sizer_listaa+sizer_listab+sizer_listac;
        
        return count;
        
    }
    
  
}
