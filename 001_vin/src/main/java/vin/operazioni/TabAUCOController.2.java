package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.time.LocalDate;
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniDocumenti;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.IdoneitaImbSfuso;
import vin.Class.ProgressBAr;
import vin.Class.ProgressImportDBEsterno;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchProdottoDocumentiController;
import vin.controller.SearchVasca_2;

public class TabAUCOController implements Initializable {
    @FXML
    public ComboBox cmbx_sigla_au;
    @FXML
    public TextField editText_serie_au;
    @FXML
    public TextField editText_numero_au;
    @FXML
    public DatePicker dtp_data_au;
    @FXML
    public Label label_Sian_au;
    @FXML
    public CheckBox check_idSian_au;
    @FXML
    public ComboBox cmbx_esoneroderoga_au;
    @FXML
    public TextArea note_auco;
    int mx_id = Integer.MAX_VALUE;
    public int idRowSelected = -1;
    public ObservableList<CodiceDescrizione> lista_cmbx_esoneroderoga_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_vasca_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_lotto_au = FXCollections.observableArrayList();
    public ObservableList<CodiceDescrizione> lista_cmbx_sigla_au = FXCollections.observableArrayList();
    public ObservableList<IdoneitaImbSfuso> lista_cmbxidoneita_au = FXCollections.observableArrayList();
    public ObservableList<ColumnTablePoolCompleta> lista_kg_au = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;
    @FXML
    public TableView<ColumnTableOperazioniDocumenti> table_operazioni;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_vasca_au;
    @FXML
    public TableView<ColumnTablePoolCompleta> table_lotto_au;
    @FXML
    private StackPane stack;

    @FXML
    private void btnAggiungiLottoAU() throws IOException, JSONException {
        String lotto="";
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoDocumenti.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoDocumentiController controller
                = (SearchProdottoDocumentiController) loader.getController();
        String choice=" AND CAST(sian_cod_stato_fisico AS UNSIGNED)>1 AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=39) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 41 OR CAST(sian_cat_prodotto AS UNSIGNED)= 42 OR CAST(sian_cat_prodotto AS UNSIGNED)= 200 OR CAST(sian_cat_prodotto AS UNSIGNED)= 201)";
        controller.setSearch("",choice);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(false);
        stage.showAndWait();
        String codiceProdotto = controller.getCodice();
        String descrProdotto = controller.getDesString();
        String codmx = controller.getCodiceMX();
        String lotti=FXMLDocumentController.ricerca.getLottiFromTableCMovimentiLotti(codiceProdotto);
        List<String> list = new ArrayList<String>();
        if(!lotti.contains("#ERR")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(lotti);
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                list.add(rec.getString("cod_lotto"));
            }
            lotto = choiceInputDialog("Lotto","Scegli un Lotto","Lotto",list);
        }else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", lotti);
        }
        lista_lotto_au.add(new ColumnTablePoolCompleta(0,codiceProdotto,descrProdotto,
                "","",0.00,0.00,
                "","","","",
                null,0.00,0.00,false,"","",null,
                null,codmx,"",lotto,0.00,"","","","","","","","","",0.00));
        table_lotto_au.setItems(lista_lotto_au);
    }

    @FXML
    private void btnAggiungiVascaAU() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller
                    = (SearchProdottoController_2) loader.getController();
            HashMap lis= FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(Boolean)lis.get("GESTIONE_VASCHE");
            if(GESTIONE_VASCHE) {
                String choice = " AND CAST(sian_cod_stato_fisico AS UNSIGNED)=1 AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=39) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 200 OR CAST(sian_cat_prodotto AS UNSIGNED)= 41 OR CAST(sian_cat_prodotto AS UNSIGNED)= 42 OR CAST(sian_cat_prodotto AS UNSIGNED)= 201)";
                controller.setSearch("", choice,">0");
            }else{
                String choice = " AND CAST(sian_cod_stato_fisico AS UNSIGNED)=1 AND ((CAST(sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(sian_cat_prodotto AS UNSIGNED)<=35) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=37 AND CAST(sian_cat_prodotto AS UNSIGNED)<=39) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=101 AND CAST(sian_cat_prodotto AS UNSIGNED)<=117) OR (CAST(sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(sian_cat_prodotto AS UNSIGNED)<=126) OR CAST(sian_cat_prodotto AS UNSIGNED)= 128 OR CAST(sian_cat_prodotto AS UNSIGNED)= 200 OR CAST(sian_cat_prodotto AS UNSIGNED)= 201)";
                controller.setSearch("", choice,"");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codiceProdotto = controller.getCodice();
            String descrizioneProdotto = controller.getDesString();
            controller.getCategoriaProd();
            String atto_cert =controller.getAttoCert();
            if (!codiceProdotto.equals("")) {
                //inserisce attacco idoneita
                String ido="";
                if(atto_cert.equals("2")) {
                    String res = FXMLDocumentController.ricerca.idoneitaAnagGiacenza(codiceProdotto);
                    res = res.replace("null", "");
                    if (res.contains("#ERR:")) {
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
                        return;
                    }
                    if (!res.equals("[]")) {
                        String[] row = res.replace("[", "").replace("]", "").split(",");
                        for (int i = 0; i < row.length; i++) {
                            String[] rowinrow = row[i].split("\\#@", -1);
                            if (rowinrow.length > 0) {
                                lista_cmbxidoneita_au.add(new IdoneitaImbSfuso(rowinrow[0], rowinrow[1], rowinrow[2]));
                            }
                        }
                        int ui = 0;
                        if (lista_cmbxidoneita_au.size() > 0) {
                            List l = new ArrayList();
                            for (int i = 0; i < lista_cmbxidoneita_au.size(); i++) {
                                l.add(lista_cmbxidoneita_au.get(ui).getCodice().trim() + " | " + lista_cmbxidoneita_au.get(ui).getDescrizione().trim() + " | " + lista_cmbxidoneita_au.get(ui).getEntecert().trim());
                                ui++;
                            }
                            ido = choiceInputDialog("Idoneita", "Scegli l'idoneit\u00e0", "Idoneita ", l);
                        }
                    }
                }
                CodiceDescrizione ente_cert = null;
                String data_ido =  "";
                String num_prot = "";
                String ente="";
                if(!ido.equals("")){
                    String[] val=ido.split(" \\| ");
                    num_prot=val[0].trim();
                    data_ido=val[1].trim();
                    ente=val[2].trim();
                    String rest=FXMLDocumentController.ricerca.getIdEnteCertificatore(val[2].trim());
                    if(!rest.equals(""))
                        ente_cert=new CodiceDescrizione(rest,val[2].trim());
                }
                FXMLLoader loader2 = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                Stage stage2 = new Stage();
                stage2.setMaximized(false);
                stage2.setTitle("Vasca");
                stage2.setScene(new Scene((Pane) loader2.load()));
                SearchVasca_2 controller2
                        = (SearchVasca_2) loader2.getController();
                if(GESTIONE_VASCHE) {
                    String filter = "WHERE giacenza>0 AND  cod_tipo_vino='" + codiceProdotto + "'  AND num_prot_ido='"+num_prot+"' AND data_ido='"+data_ido+"' AND ente_cert='"+ente+"' GROUP BY a.id,a.cod_tipo_vino ";
                    controller2.setSearchCaricoScarico(filter);
                }else{
                    String order = " GROUP BY codice_vaso ";
                    controller2.setSearch(order, "");
                }
                stage2.initModality(Modality.APPLICATION_MODAL);
                stage2.setResizable(false);
                stage2.showAndWait();
                List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                if (listas != null) {
                    for (int o = 0; o < listas.size(); o++) {
                        String codicevasca = listas.get(o).getColumn_codice_vaso();
                        String descrvasca = listas.get(o).getColumn_descr_vaso();
                        Double capacita = listas.get(o).getColumn_capacita();
                        Double residuo = listas.get(o).getColumn_residuo();
                        Double giacenza = listas.get(o).getColumn_esi();
                        int id_vasca = listas.get(o).getColumn_id();
                        int s = 0;
                        if (!codicevasca.equals("")) {
                            Date dt=null;
                            if(!data_ido.equals("")){
                                data_ido=data_ido.replace("-","/");
                                dt = FXMLDocumentController.util.parseStringToDate(data_ido);
                            }
                            double qta = capacita * 100.00 - giacenza;
                            lista_vasca_au.add(new ColumnTablePoolCompleta(id_vasca,codiceProdotto,descrizioneProdotto,
                                    codicevasca,descrvasca,FXMLDocumentController.util.MyMathRound(giacenza,3),FXMLDocumentController.util.MyMathRound(residuo,3),
                                    "","","","",null,0.00,0.00,false,"",
                                    num_prot,ente_cert,dt,"","","",0.00,"","","","","","","","","",
                                    capacita));
                            table_vasca_au.setItems(lista_vasca_au);
                        }
                    }
                }
            }
        }catch(IOException | JSONException | ParseException | URISyntaxException ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    @FXML
    private void btnEliminaVascaAU(){
        int idriga=table_vasca_au.getSelectionModel().getSelectedIndex();
        if (idriga!=-1){
            lista_vasca_au.remove(idriga);
            table_vasca_au.setItems(lista_vasca_au);
        }
    }
    public String choiceInputDialog(String title,String headerText,String contentText,List choices){
        ChoiceDialog<String> choice = new ChoiceDialog(null,choices);
        choice.setResultConverter(type -> _lambda$choiceInputDialog$0(choice,(ButtonType) type));
        choice.setTitle(title);
        choice.setHeaderText(headerText);
        choice.setContentText(contentText);
        Optional<String> result = choice.showAndWait();
        if (result.isPresent()){
            return choice.getSelectedItem();
        }
        return "";
    }
    @FXML
    private void btnEliminaLottoAU(){
        int idriga=table_lotto_au.getSelectionModel().getSelectedIndex();
        if (idriga!=-1){
            lista_lotto_au.remove(idriga);
            table_lotto_au.setItems(lista_lotto_au);
        }
    }
    public void setListaComboboxSiglaAU() throws JSONException {
        lista_cmbx_sigla_au.clear();
        lista_cmbx_sigla_au.add(new CodiceDescrizione("FT","- Fattura"));
        lista_cmbx_sigla_au.add(new CodiceDescrizione("BC","- Documento di trasporto(DDT)"));
        cmbx_sigla_au.setItems(lista_cmbx_sigla_au);
    }
    @FXML
    private void btnEliminaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {
                //richiede password per cancellazione movimento
                TextInputDialog dialogim = new TextInputDialog("");
                dialogim.setTitle("SICUREZZA");
                dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
                dialogim.setContentText("Password (PROCEDI):");
                Optional<String> resultim = dialogim.showAndWait();
                if (resultim.isPresent() && resultim.get().trim().equals("PROCEDI")) {
                    lancioElimina(idriga);
                }
            }
        }catch(Exception ex){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    @FXML
    private void btnModificaOperazione() {
        try {
            ColumnTableOperazioniDocumenti idriga = table_operazioni.getSelectionModel().getSelectedItem();
            if (idriga != null) {
                resetta();
                wd = new WorkIndicatorDialog<String>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
                    if(wd.labelWord.contains("#ERR")){
                        String h=wd.labelWord;
                        FXMLDocumentController.util.alertWindow(stack, h, "ERRORE", "ERRORE");
                    }
                    wd=null;
                });
                wd.exec("123", inputParam -> {
                    try {
                        idRowSelected=idriga.getColumn_id();
                        modifica(idRowSelected);
                    } catch (Exception ex1) {
                        wd.labelWord = "#ERR:" + ex1.toString();
                    }
                    return 1;
                });
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
    @FXML
    private void btnImport() throws IOException, JSONException {
        Stage st=new Stage();
        ProgressBAr pb = new ProgressBAr();
        pb.start(st);
    }
    @FXML
    private void btnImportDBEsterno() throws IOException, JSONException {
        Stage st=new Stage();
        ProgressImportDBEsterno pb = new ProgressImportDBEsterno();
        pb.start(st);
    }
    public void setListaComboboxEsoneroDerogaAU() throws JSONException {
        lista_cmbx_esoneroderoga_au.clear();
        List<String> tipoSQL=new ArrayList<>(), strSQL=new ArrayList<>(),strKeySQL=new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_causale_obbligo_deroga ");
        String data_select = "";
        String str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,null,null,lastID,null);
        data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
        lista_cmbx_esoneroderoga_au.add(null);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    lista_cmbx_esoneroderoga_au.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
                }catch(JSONException ex0) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex0.toString());
                    return;
                }
            }
            cmbx_esoneroderoga_au.setItems(lista_cmbx_esoneroderoga_au);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
            return;
        }
    }
    public void resetta() throws JSONException {
        cmbx_esoneroderoga_au.getSelectionModel().clearSelection();
        cmbx_sigla_au.getSelectionModel().clearSelection();
        setListaComboboxSiglaAU();
        setListaComboboxEsoneroDerogaAU();

        note_auco.setText("");
        editText_serie_au.setText("");
        editText_numero_au.setText("");
        check_idSian_au.setVisible(false);
        label_Sian_au.setVisible(false);
        check_idSian_au.setText("0");
        check_idSian_au.setSelected(false);
        dtp_data_au.setValue(LocalDate.now());
        lista_vasca_au.clear();
        lista_lotto_au.clear();
        lista_kg_au.clear();
        idRowSelected = -1;
        mx_id = Integer.MAX_VALUE;
        flag_modifica=false;
    }
    private String checkArtMexal(String codiceTipoVino) throws JSONException {
        String ret="";
        List<String> tipoSQL=new ArrayList<>(), strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID =new ArrayList<>();
        String data_select = "";
        tipoSQL.add("select");
        strSQL.add("SELECT COUNT(id) AS count FROM gen_tipo_vino_ana_mx WHERE id_tipo_vino_ana=(SELECT id FROM gen_tipo_vino_ana WHERE codice='"+codiceTipoVino+"' AND azienda='"+ FXMLDocumentController.GLOBAL_AZIENDA+"' AND sotto_az='"+ FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND icqrf='"+ FXMLDocumentController.GLOBAL_ICQRF+"')");
        lastID.add(false);             // 4- elenco ultimo id inserimento
        String strJson=FXMLDocumentController.util.makeStringJsonDB("ON",tipoSQL,strSQL,null,null,lastID,lenghtBidimensionalArray);
        data_select= FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
        if (!(data_select.contains("#ERR:"))) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    ret=rec.getInt("count")+"";
                }catch(JSONException ex0){
                    ret="#ERR:"+ex0.toString();
                }
            }
        } else {
            ret="#ERR:"+data_select;
        }
        return ret;
    }
}
