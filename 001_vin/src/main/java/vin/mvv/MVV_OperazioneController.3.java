package vin.mvv;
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
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTablePoolCompletaMVV;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.IdoneitaImbSfuso;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchController;
import vin.controller.SearchProdottoController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchProdottoDocumentiController;
import vin.controller.SearchVasca_2;

public class MVV_OperazioneController implements Initializable {
    
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_kg = FXCollections.observableArrayList();
    
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_sfusi = FXCollections.observableArrayList();
    
    private ObservableList<ColumnTablePoolCompletaMVV> lista_prodotti_imbo = FXCollections.observableArrayList();
  
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_ve = FXCollections.observableArrayList();
      
    ObservableList<ColumnTableCodiceDescrizione> lista_ebaccus = FXCollections.observableArrayList();
    
    
    @FXML
    private TableView<ColumnTableCodiceDescrizione> table_ultinfo_ebacchus;
    
    @FXML
    private TableView<ColumnTablePoolCompletaMVV> table_kg_ve;

    @FXML
    private TableView<ColumnTablePoolCompletaMVV> table_vasca_ve;

    @FXML
    private TableView<ColumnTablePoolCompletaMVV> table_lotto_ve;
  
    boolean GESTIONE_VASCHE = false;


    @FXML
    void btnAggiungiKgVE(ActionEvent event) throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchProdottoController controller = loader.getController();
        
        String where = "  AND (((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='Kg' ) AND (  ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=40) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica=0 )"; 
        controller.setSearch("", where, "");
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        String lotto = "";
        if (!codiceProdotto.equals("")) {
            lista_prodotti_kg.add(new ColumnTablePoolCompletaMVV(0,codiceProdotto, descrProdotto,"", "",
                    "0.0", "0.0", "", "", "", "",null,0.0,0.0,false,"","",null,null,"","","","0.0","","","","","","","","","","0.0","",null,"",null,"",null,null));
        }
    }

    
    @FXML
    void btnAggiungiLottoVE(ActionEvent event) throws JSONException, IOException {

        String codiceProdotto = "";
        String descrProdotto = "";
        String lotto = "";
        String codmx = "";
        
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdottoDocumenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoDocumentiController controller = loader.getController();
        String where = " AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1 " + " AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=131 AND CAST(sian_cat_prodotto AS UNSIGNED)<=134) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) )";
        controller.setSearch("",where);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        codiceProdotto = controller.getCodice();
        descrProdotto = controller.getDesString();
        codmx = controller.getCodiceMX();
        
        if (!codiceProdotto.equals("")) {
            
            lotto = "";
            String lotti = FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);
            List<String> list = new ArrayList<>();
            if (!lotti.contains("#ERR")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
                list.add("");
                for (int i=0; i<arrayJson.length(); i++){
                    JSONObject rec = arrayJson.getJSONObject(i);
                    list.add(rec.getString("cod_lotto"));
                }
                lotto = choiceInputDialog("Lotto", "Scegli un Lotto", "Lotto", list);
            }else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);
            }
            
            
            lista_prodotti_imbo.add(new ColumnTablePoolCompletaMVV(0,codiceProdotto, descrProdotto,"", "",
                    "0.0", "0.0", "", "", "", "",null,0.0,0.0,false,"","",null,null,codmx,"",lotto,"0.0","","","","","","","","","","0.0","",null,"",null,"",null,null));
        }
    }
    
    public String choiceInputDialog (String title, String headerText, String contentText, List choices)
    {
        final ChoiceDialog<String> choice = new ChoiceDialog<String>(null, choices);
        choice.setResultConverter((ButtonType button) -> _lambda$choiceInputDialog$2(choice, button));
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        
        final Optional<String> result = (Optional)choice.showAndWait();
        if (result.isPresent()) {
            return choice.getSelectedItem();
        }
        return "";
    }   
            

    @FXML
    void btnEliminaEbaccus(ActionEvent event) {                
        ColumnTableCodiceDescrizione dt = table_ultinfo_ebacchus.getSelectionModel().getSelectedItem();
        if (dt!=null)
            lista_ebaccus.remove(dt);            
        table_ultinfo_ebacchus.refresh();
    }
    
    
    @FXML
    void btnAggiungiEbaccus(ActionEvent event) throws Exception {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));

        SearchController controller = loader.getController();
        
        String query = "SELECT CODICE AS codice,PAESE AS descrizione,0 AS id FROM sian_t_ebacchus ";
        controller.fillTable(query);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();

        String codice = controller.getCodice();
        String descr = controller.getDescrizione();
        
        lista_ebaccus.add(new ColumnTableCodiceDescrizione(0,codice,descr));
    }
    
    
    @FXML
    void btnAggiungiVascaVE(ActionEvent event) {

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchProdottoController_2 controller = loader.getController();
            String where;
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (Boolean) lis.get("GESTIONE_VASCHE");
            if (GESTIONE_VASCHE) {
                where = " AND (" +
                "(CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='l' )"+
                " OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica>0 )" +
                ")";
                controller.setSearch("", where, ">0");
            } else {
                where = " AND (" +
                "(CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_um='l' )"+
                " OR (CAST(sian_cod_stato_fisico AS UNSIGNED)=1  AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=42) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 134 OR (CAST(sian_cat_prodotto AS UNSIGNED)>=200 AND CAST(sian_cat_prodotto AS UNSIGNED)<=209) ) AND sian_massa_volumica>0 )" +
                ")";
                controller.setSearch("", where, "");
            }


            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            String codiceProdotto = controller.getCodice();
            String descrizioneProdotto = controller.getDesString();
            String categoriaProd = controller.getCategoriaProd();
            String atto_cert = controller.getAttoCert();
            if (!codiceProdotto.equals("")) {
                String ido = "";
                if (atto_cert.equals("2")) {
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto).replace("null", "");

                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    }

                    if (!res.equals("[]")) {
                        res = res.replace("[", "");
                        res = res.replace("]", "");
                        String[] row = res.split(",");
                        for (int i = 0; i < row.length; i++) {
                            String[] rowinrow = row[i].split("\\#@", -1);
                            if (rowinrow.length > 0) {
                                lista_cmbxidoneita_ve.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                            }
                        }
                        int ui = 0;
                        if (lista_cmbxidoneita_ve.size() > 0) {
                            List l = new ArrayList();
                            for (int i = 0; i < lista_cmbxidoneita_ve.size(); i++) {
                                l.add(lista_cmbxidoneita_ve.get(ui).getCodice()+" | " 
                                    + lista_cmbxidoneita_ve.get(ui).getDescrizione()+" | "
                                    + lista_cmbxidoneita_ve.get(ui).getEntecert());
                                ui++;
                            }
                            ido = choiceInputDialog("Idoneita", "Scegli l'idoneità", "Idoneita ", l);
                        }                        
                    }
                }               
                String num_prot = "";
                CodiceDescrizione ente_cert = null;
                String data_ido = "";
                String ente = "";
                if (!ido.equals("")) {
                    String[] val = ido.split(" \\| "); // stringa in entrata: numero protocollo | data | ente certificatore
                    num_prot = val[0].trim();
                    data_ido = val[1].trim();
                    ente = val[2].trim();
                    String rest = FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    if (!rest.equals("")) {
                        ente_cert = new CodiceDescrizione(rest, val[2].trim());
                    }
                }
                
                FXMLLoader loader2 = new FXMLLoader(this.getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage2 = new Stage();
                stage2.setMaximized(false);
                stage2.setTitle("Vasca");
                stage2.setScene(new Scene((Pane) loader2.load()));

                SearchVasca_2 controller2 = loader2.getController();
                if (GESTIONE_VASCHE) {
                    String where2 = "WHERE giacenza>0 AND " +
                    " cod_tipo_vino='" + codiceProdotto + "' " +
                    " AND num_prot_ido='" + num_prot + "'" +
                    " AND data_ido='" + data_ido + "'" +
                    " AND ente_cert='" + ente + "'" +
                    " AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'" +
                    " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ +"'" +                    
                    " AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'" +                    
                    " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'";
                
                    controller2.setSearchCaricoScarico(where2);
                } else {
                    controller2.setSearch(" GROUP BY codice_vaso ","");
                }
            
                stage2.initModality(Modality.APPLICATION_MODAL);
                stage2.setResizable(false);
                stage2.showAndWait();

                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
              
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        String codice = listas.get(o).getColumn_codice_vaso();
                        String descr = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int idv = listas.get(o).getColumn_id();
                        if (!codice.equals("")) {
                            int s = 0;
                            for (int i=0; i<lista_prodotti_sfusi.size(); i++) {
                                if (lista_prodotti_sfusi.get(i).getColumn_codiceVasca().equals(codice))
                                    s++;
                            }

                            if (s==0 ) {
                                giacenza.doubleValue();
                                Date dt = null;
                                if (!data_ido.equals("")) {
                                    data_ido = data_ido.replace("-", "/");
                                    dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                                }
                            
                                lista_prodotti_sfusi.add(new ColumnTablePoolCompletaMVV(idv,codiceProdotto, descrizioneProdotto, codice, descr,
                                        String.valueOf(FXMLDocumentController.util.MyMathRound(giacenza.doubleValue(),3)), String.valueOf(FXMLDocumentController.util.MyMathRound(residuo.doubleValue(),3)), "", "", "", "",null,0.0,0.0,false,"",num_prot,ente_cert,dt,"","","","0.0","","","","","","","","","",String.valueOf(capacita),"",null,"",null,"",null,null));
                                table_vasca_ve.setItems(lista_prodotti_sfusi);
                            } else {
                                FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException | ParseException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnEliminaKgVE(ActionEvent event) {
        int idriga = table_kg_ve.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_prodotti_kg.remove(idriga);
            table_kg_ve.setItems(lista_prodotti_kg);
        }
    }

    @FXML
    void btnEliminaLottoVE(ActionEvent event) {
        int idriga = table_lotto_ve.getSelectionModel().getSelectedIndex();
        if (idriga != -1) {
            lista_prodotti_imbo.remove(idriga);
            table_lotto_ve.setItems(lista_prodotti_imbo);
        }
    }

}
