package vin.operazioni;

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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompletaImbottigliato;
import vin.Class.ColumnTablePoolSimple;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchVascaDeriLotto;
import vin.controller.SearchVasca_2;

public class TabDERIController implements Initializable  {

    String prodotto = "";
    String num_prot_ido = "";
    String qta = "";
    String ente_cert = "";
    String data_ido = "";
    String capacita = "";
    boolean controlIfChangeDate = false;

    @FXML
    public ComboBox cmbx_idoneita_deri;

    @FXML
    public CheckBox check_idSian_deri;

    @FXML
    public Label label_Sian_deri;

    @FXML
    public TextField editText_prodottoS_deri;
    @FXML
    public TextField editText_prodottoC_deri;

    @FXML
    public DatePicker dtp_data_deri;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML
    public TableView<ColumnTablePoolSimple> table_vascaS_deri;
    @FXML
    public TableView<ColumnTablePoolCompletaImbottigliato> table_lottoS_deri;

    public ObservableList<ColumnTablePoolCompletaImbottigliato> lista_table_lottoS_deri = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolSimple> lista_table_vascaS_deri = FXCollections.observableArrayList();

    public ObservableList<IdoneitaImbSfuso> lista_cmbx_idoneita_deri
            = FXCollections.observableArrayList();

    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE=false;
    WorkIndicatorDialog wd = null;
    int idRowSelected=0;

    private void lancioElimina(ColumnTableOperazioniCantina oper) {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification(result -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            }else{
                try {
                    editText_prodottoC_deri.setEditable(true);
                    editText_prodottoS_deri.setEditable(true);
                    ClearCampiDeclassamentoRiclassamento();
                    resetta();
                    refreshLista();
                    check_idSian_deri.setVisible(false);
                    label_Sian_deri.setVisible(false);
                    check_idSian_deri.setText("0");
                    check_idSian_deri.setSelected(false);
                    editText_prodottoC_deri.setEditable(true);
                    editText_prodottoS_deri.setEditable(true);
                    invisibleVBoxDeri();
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;   
        });        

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
    
    @FXML
    void btnSalvaMovimento(ActionEvent event){
        try {
            controlIfChangeDate = false;
            if(flag_modifica){
                    String data_oper = "";
                    LocalDate enddtp = (LocalDate) dtp_data_deri.getValue();
                    if (enddtp != null) {
                        data_oper = enddtp.toString();
                    }
                    boolean trap = check_idSian_deri.isSelected();
                    boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected,data_oper);
                    
                    // a changed date loses the progressive number only after explicit confirmation
                    if(trap==false && dater==false){
                                TextInputDialog dialogim = new TextInputDialog("");
                                dialogim.setTitle("SICUREZZA");
                                dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                                dialogim.setContentText("Password (PROCEDI):");

                                // Traditional way to get the response value.
                                Optional<String> resultim = dialogim.showAndWait();
                                if (resultim.isPresent()) {
                                    if (resultim.get().trim().trim().equals("PROCEDI")) {
                                        controlIfChangeDate = true;
                                        lancio();
                                    } else {
                                        controlIfChangeDate = false;
                                        lancio();
                                    }
                                }else{
                                    controlIfChangeDate = false;
                                    lancio();
                                }            
                    }else{
                        controlIfChangeDate = false;
                        lancio();
                    }
            }else{
                controlIfChangeDate = false;
                lancio();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void modificaMovimentazione(javafx.event.ActionEvent event) throws JSONException {
        ColumnTableOperazioniCantina oper=(ColumnTableOperazioniCantina)table_operazioni.getSelectionModel().getSelectedItem();
        if(oper!=null){
            editText_prodottoS_deri.setEditable(false);
            editText_prodottoC_deri.setEditable(false);
            ClearCampiDeclassamentoRiclassamento();
            resetta();
            refreshLista();
            idRowSelected=oper.getColumn_id();
                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                        try {
                                    if (wd.labelWord.contains("#ERR")) {
                                        String h = wd.labelWord;
                                        wd = null;
                                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                                    }
                                    setIdOld();
                                    wd = null;
                        } catch (JSONException ex) {
                            Logger.getLogger(TabDERIController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                });          

                wd.exec("123", inputParam -> {
                    try {
                        modifica(idRowSelected);
                    } catch (Exception ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    return 1;
                });        

        }
    }

    @FXML
    void btnCheckMexalDoc(javafx.event.ActionEvent event) {
        try{
                ColumnTableOperazioniCantina oper=(ColumnTableOperazioniCantina)table_operazioni.getSelectionModel().getSelectedItem();
                if(oper!=null){

                    List<String> strSQL=new ArrayList<String>();
                    List<String> tipoSQL=new ArrayList<String>();
                    List<Boolean> lastID=new ArrayList<Boolean>();
                    strSQL = new ArrayList<String>();tipoSQL = new ArrayList<String>();lastID = new ArrayList<Boolean>();lastID.add(false);
                    strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
                    tipoSQL.add("select");
                    String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
                    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                        List<String> stringa = new ArrayList<String>();
                        for (int i = 0; i < arrayJson.length(); i++) {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            stringa.add(rec.getString("mx_doc_sigla")+" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
                        }
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                    }else{
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",data_select);
                    }
                }
        }catch(JSONException | ParseException e){
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "",e.toString());
        }
    }

    
    
    @FXML
    private void btnAggiungiDeriS (ActionEvent event) throws IOException {
       try {

            String codiceScaricoProdotto = editText_prodottoS_deri.getText();
            double massa = 0.0;
            if (codiceScaricoProdotto.equals("")) {
                return;
            }
            String sian_cod_stato_fisico = "";
            String atto_cert = "";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select = "";
            lastID.add(false);
            tipoSQL.add("select");
            strSQL.add("SELECT  * FROM gen_tipo_vino_ana WHERE codice='" + codiceScaricoProdotto + "' AND azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
            str = FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL, strSQL, null, null,lastID,null);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
            if (!data_select.contains("#ERR:")) {
                JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                for (int i = 0; i < arrayJson.length(); i++) {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    sian_cod_stato_fisico = rec.getString("sian_cod_stato_fisico");
                    atto_cert = rec.getString("sian_atto_certificato");
                    massa = rec.getDouble("sian_massa_volumica");
                }
                String num_prot_ido="";
                String ente_cert="";
                String data_ido="";

                if(lista_cmbx_idoneita_deri .size()>0){
                    IdoneitaImbSfuso d=(IdoneitaImbSfuso)cmbx_idoneita_deri.getSelectionModel().getSelectedItem();
                    if(d!=null){
                        num_prot_ido=d.getCodice();
                        ente_cert=d.getEntecert();
                        data_ido=d.getDescrizione();
                    }
                }
                 String sian=FXMLDocumentController.ricerca.getSianAnaProdotto( codiceScaricoProdotto);
                 String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto( codiceScaricoProdotto);
                 String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                 if(!sian.contains("#ERR")){
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for(int i = 0; i < ar.length(); i++) {
                          JSONObject obj = ar.getJSONObject(i);
                          massa=obj.getDouble("sian_massa_volumica");
                        }                  
                 }
                
               if (categoria.equals( "01") ||
                       categoria.equals("02") ||
                       categoria.equals("03") ||
                       categoria.equals("200")
               ) {
                        JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson1.length(); i++) {
                            JSONObject rec = null;
                            try {
                                rec = arrayJson1.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_table_vascaS_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza, 0.0, FXMLDocumentController.util.MyMathRound(0.0,3), FXMLDocumentController.util.MyMathRound(0.0,3), false,0.0));
                        table_vascaS_deri.setItems(lista_table_vascaS_deri);

                }else{

                   // unit of measure consistent with the density and product in bulk state: pick the tanks
                   if((um.toLowerCase().equals("kg") && massa>0 || um.toLowerCase().equals("l") && massa==0) && (sian_cod_stato_fisico.equals("") || sian_cod_stato_fisico.equals("1"))){
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller = loader.getController();           
                        HashMap lis = FXMLDocumentController.util.getParameters();
                        boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
                        if (GESTIONE_VASCHE) {
                            controller.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" + codiceScaricoProdotto + "'  AND num_prot_ido='"+num_prot_ido+"' AND data_ido='"+data_ido+"' AND ente_cert='"+ente_cert+"'  GROUP BY a.id,a.cod_tipo_vino ");
                        } else {
                            controller.setSearch(" WHERE flg_gruppo=1 OR flg_gruppo=0 GROUP BY codice_vaso ","");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);

                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codiceS = (String) listas.get(o).getColumn_codice_vaso();
                                String descr = (String) listas.get(o).getColumn_descr_vaso();
                                Double residuo = (Double) listas.get(o).getColumn_residuo();
                                Double capacita = (Double) listas.get(o).getColumn_capacita();
                                Double giacenza = (Double) listas.get(o).getColumn_esi();
                                int id = (int) listas.get(o).getColumn_id();

                                int ce = 0;
                                if (!codiceS.equals("")) {
                                    for (int i = 0; i < lista_table_vascaS_deri.size(); i++) {
                                        if (((ColumnTablePoolSimple) lista_table_vascaS_deri.get(i)).getColumn_codiceVasca().equals(codiceS)) {
                                            ce++;
                                        }
                                    }
                                    double qta_carico = 0;
                                    double qta_scarico = 0;
                                    double qta_kg=0.0;
                                    double qta_l=0.0;
                                    if (ce == 0) {
                                        if(massa>0 && massa<99){
                                            qta_kg=massa*giacenza;
                                        }else{
                                            qta_kg=giacenza;
                                        }
                                        lista_table_vascaS_deri.add(new ColumnTablePoolSimple(id, codiceS, descr, giacenza, residuo, giacenza,qta_kg, false, capacita));
                                        table_vascaS_deri.setItems(lista_table_vascaS_deri);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }

                            }
                        } 
                   }else if(sian_cod_stato_fisico.equals("2") || sian_cod_stato_fisico.equals("3")){
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVascaDeriLotto.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Lotto");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVascaDeriLotto controller = loader.getController();
                        controller.setSearchLotto(codiceScaricoProdotto);
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        String codiceMX = controller.getCodice();
                        String descrMX = controller.getDescrizione();
                         String lotto = controller.getLotto();
                         Double qta = controller.getQta();
                        int ce = 0;
                        controller.getID();
                        double qta_carico = 0;
                        double qta_scarico = 0;

                        lista_table_lottoS_deri.add(new ColumnTablePoolCompletaImbottigliato(0,"","",codiceMX, descrMX, "", "", "", "", "","","","","",lotto,qta));
                        table_lottoS_deri.setItems(lista_table_lottoS_deri);                        
                   }else{
                        JSONArray arrayJson1 = FXMLDocumentController.ricerca.giacenzaVino(codiceScaricoProdotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson1.length(); i++) {
                            JSONObject rec = null;
                            try {
                                rec = arrayJson1.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_table_vascaS_deri.add(new ColumnTablePoolSimple(0, "", "", giacenza, 0.0, FXMLDocumentController.util.MyMathRound(0.0,3), FXMLDocumentController.util.MyMathRound(0.0,3), false,0.0));
                        table_vascaS_deri.setItems(lista_table_vascaS_deri);

                   }                   
                   
               }

            } else {
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            }

        } catch (JSONException | IOException | URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }  
    
}
