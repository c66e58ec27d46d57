package belbezo.controller.operazioni;

import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableImportDocMexal;
import belbezo.classi.ColumnTableOperazioniBelbezo;
import belbezo.controller.FinestraImportDocMexalController;
import com.jfoenix.controls.JFXTimePicker;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.WorkIndicatorDialog;

import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;
import static vin.controller.FXMLDocumentController.jsonUtil;
import static vin.controller.FXMLDocumentController.ricerca;
import static vin.controller.FXMLDocumentController.sk1Comm;
import static vin.controller.FXMLDocumentController.toast;
import static vin.controller.FXMLDocumentController.util;

public class Ie815Controller implements Initializable {
    @FXML private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasporto;
    
    @FXML private TextField editText_duratatrasp;
    @FXML private ComboBox<CodiceDescrizione> cmbx_responsabiletrasp;
    @FXML private TextField editText_codicesped;
    @FXML private TextField editText_codicedest;
    @FXML private TextField editText_denominazionedest;
    @FXML private TextField editText_indirizzodest;
    @FXML private TextField editText_numerocivicodest;
    @FXML private TextField editText_capdest;
    @FXML private TextField editText_cittadest;
    
    @FXML private TextField editText_codiceldest;
    @FXML private TextField editText_denominazioneldest;
    @FXML private TextField editText_identificativoldest;
    @FXML private TextField editText_indirizzoldest;
    @FXML private TextField editText_numerocivicoldest;
    @FXML private TextField editText_capldest;
    @FXML private TextField editText_cittaldest;
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;
    @FXML private TextField editText_codiceprimotrasp;
    @FXML private TextField editText_denominazioneprimotrasp;
    @FXML private TextField editText_identificativoprimotrasp;
    @FXML private TextField editText_indirizzoprimotrasp;
    @FXML private TextField editText_numerocivicoprimotrasp;
    @FXML private TextField editText_capprimotrasp;
    @FXML private TextField editText_cittaprimotrasp;
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;
    @FXML private TextField editText_numerodocdaae;
    @FXML private DatePicker dtp_datadocsped;
    @FXML private JFXTimePicker dtp_oradocsped;
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;
    ObservableList<ColumnTableDettDAA> lista_dettdaa = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    boolean flg_modifica=false;
    double xOffset = 0;
    double yOffset = 0;
    @FXML private DatePicker dtp_datadocdaae;
    @FXML private TableView<ColumnTableOperazioniBelbezo> table;
    @FXML private StackPane stack;
    @FXML private TextField editText_codiceeidentificativodest;
    @FXML private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrdest1;
    boolean flg_docmexaloc=false;
    @FXML private ComboBox<CodiceDescrizione> cmbx_codiceuffafiscale;
    int ORA_AVANTI_ORASPED=0;
    String sigla_doc_import="";
    List<ColumnTableImportDocMexal> operazioniOCMexal=null;
    List<String> righe_prese=new ArrayList<String>();
    @FXML
    private void btnDuplica(ActionEvent event) {
        if(!flg_docmexaloc){
            wd=new WorkIndicatorDialog(table.getScene().getWindow(), "Caricamento in corso...");
            wd.addTaskEndNotification((Object result) -> {
                    if(wd!=null && wd.labelWord!=null)
                        if(!wd.labelWord.equals(""))
                            toast.startToast(wd.labelWord,"ERRORE","ERRORE");
            });
            wd.exec("123", (inputParam) -> {
                try {
                    ColumnTableOperazioniBelbezo oper=table.getSelectionModel().getSelectedItem();
                    if(oper!=null)
                        modifica(oper.getColumn_id(),true); 
                } catch (JSONException ex) {
                    wd.labelWord=ex.getMessage();
                }
                return 1;
            });
        }else
            util.alertWindow(stack,"Funzione non attiva ! Funzione Import Mexal attiva !", "ATTENZIONE","information");
    }

    @FXML
    private void btnImportaOC(ActionEvent event) {
        try {
            if(flg_modifica) return;                
            try {
                flg_docmexaloc=false;
                lista_dettdaa.clear();
                util.cancellaTMPDoc(GLOBAL_UTENTE);
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraImportDocMexal.fxml"));
                Stage stage=new Stage();
                stage.setMaximized(false);
                stage.setTitle("CLIENTI/FORNITORI");
                stage.setScene(new Scene((Pane)loader.load()));
                FinestraImportDocMexalController controller = (FinestraImportDocMexalController)loader.getController();
                controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        xOffset = event.getSceneX();
                        yOffset = event.getSceneY();
                    }
                });
                //move around here
                controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setX(event.getScreenX() - xOffset);
                        stage.setY(event.getScreenY() - yOffset);
                        stage.setOpacity(.8f);
                    }
                });
                controller.getParent().setOnDragDone(new EventHandler<DragEvent>() {
                    @Override
                    public void handle(DragEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });
                controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        stage.setOpacity(1.0f);
                    }
                });
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initOwner(editText_codicesped.getScene().getWindow()); 
                stage.setResizable(false);
                
                stage.showAndWait();
                sigla_doc_import=controller.getSigla();
                if(sigla_doc_import.equals("")) return;
                if(sigla_doc_import.equals("BC") || sigla_doc_import.equals("FT")){
                    String numero=controller.getNumero();
                    String data_doc=controller.getData_doc();
                    if(!data_doc.equals("")){
                        dtp_datadocdaae.setValue(LocalDate.parse(data_doc));
                        dtp_datadocsped.setValue(LocalDate.parse(data_doc));
                        if(ORA_AVANTI_ORASPED>0)
                            dtp_oradocsped.setValue(LocalTime.now().plusHours(ORA_AVANTI_ORASPED));
                    }
                    editText_numerodocdaae.setText(numero);
                }
                HashMap<String,String> mapDest=controller.getMapDest();
                HashMap<String,String> mapLDest=controller.getMapLDest();
                HashMap<String,String> mapPrimoTrasp=controller.getMapPrimoTrasp();
                List<ColumnTableImportDocMexal> opers=controller.getLista();
                operazioniOCMexal=controller.getLista();
                String key,val;
                if(mapDest!=null){
                    for (Map.Entry<String, String> entry : mapDest.entrySet()) {
                        key=entry.getKey();
                        val=entry.getValue();
                        switch(key){
                            case "codice":
                                editText_codicedest.setText(val);
                                break;
                            case "cap":
                                editText_capdest.setText(val);
                                break;
                            case "numero_civico":
                                editText_numerocivicodest.setText(val);
                                break;
                            case "indirizzo":
                                editText_indirizzodest.setText(val);
                                break;
                            case "codice_identificativo":
                                editText_codiceeidentificativodest.setText(val);
                                break;
                            case "descrizione":
                                editText_denominazionedest.setText(val);
                                break;
                            case "localita":
                                editText_cittadest.setText(val);
                                break;
                            case "lingua":
                                if(!val.equals("")){
                                    CodiceDescrizioneComboBox combo=new CodiceDescrizioneComboBox(val,ricerca.getDescrizioneT001(val));
                                    cmbx_linguadescrdest1.getSelectionModel().select(combo);
                                }else
                                    cmbx_linguadescrdest1.getSelectionModel().selectFirst();
                                break;
                        }
                    }
                }
                if(mapPrimoTrasp!=null){
                    for (Map.Entry<String, String> entry : mapPrimoTrasp.entrySet()) {
                        key=entry.getKey();
                        val=entry.getValue();
                        switch(key){
                            case "codice":
                                editText_codiceprimotrasp.setText(val);
                                break;
                            case "cap":
                                editText_capprimotrasp.setText(val);
                                break;
                            case "numero_civico":
                                editText_numerocivicoprimotrasp.setText(val);
                                break;
                            case "indirizzo":
                                editText_indirizzoprimotrasp.setText(val);
                                break;
                            case "codice_identificativo":
                                editText_identificativoprimotrasp.setText(val);
                                break;
                            case "descrizione":
                                editText_denominazioneprimotrasp.setText(val);
                                break;
                            case "localita":
                                editText_cittaprimotrasp.setText(val);
                                break;
                            case "lingua":
                                if(!val.equals("")){
                                    CodiceDescrizioneComboBox combo=new CodiceDescrizioneComboBox(val,ricerca.getDescrizioneT001(val));
                                    cmbx_linguadescrprimotrasp.getSelectionModel().select(combo);
                                }else
                                    cmbx_linguadescrprimotrasp.getSelectionModel().selectFirst();
                                break;
                        }
                    }
                }
                if(mapLDest!=null){
                    for (Map.Entry<String, String> entry : mapLDest.entrySet()) {
                        key=entry.getKey();
                        val=entry.getValue();
                        switch(key){
                            case "codice":
                                editText_codiceldest.setText(val);
                                break;
                            case "cap":
                                editText_capldest.setText(val);
                                break;
                            case "numero_civico":
                                editText_numerocivicoldest.setText(val);
                                break;
                            case "indirizzo":
                                editText_indirizzoldest.setText(val);
                                break;
                            case "codice_identificativo":
                                editText_identificativoldest.setText(val);
                                break;
                            case "descrizione":
                                editText_denominazioneldest.setText(val);
                                break;
                            case "localita":
                                editText_cittaldest.setText(val);
                                break;
                            case "lingua":
                                if(!val.equals("")){
                                    CodiceDescrizioneComboBox combo=new CodiceDescrizioneComboBox(val,ricerca.getDescrizioneT001(val));
                                    cmbx_linguadescrldest.getSelectionModel().select(combo);
                                }else
                                    cmbx_linguadescrldest.getSelectionModel().selectFirst();
                                break;
                        }
                    }
                }
                fillCampiLoadParametri(GLOBAL_AZIENDA, GLOBAL_SOTTOAZZ, GLOBAL_ICQRF);
                if(controller.tipo_accisa.equals("")) controller.tipo_accisa="0";
                if(Integer.parseInt(controller.tipo_accisa)>0)
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String descr_tipoaccisa=ricerca.getDescrizioneT015(controller.tipo_accisa);
                                CodiceDescrizione descr=new CodiceDescrizione(controller.tipo_accisa,descr_tipoaccisa);
                                cmbx_tipodestinazione.getSelectionModel().select(descr);
                            } catch (JSONException ex) {
                                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                if(opers!=null)
                    fillDocumento(opers);
                else
                    util.alertWindow(stack, "ERRROE  OPERS NULL","ERROR","ERRORE");
            } catch (IOException ex) {
                System.out.println(ex.toString());
            } catch (JSONException ex) {
                Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
    /**
     * @return the righe_prese
     */
    public List<String> getRighe_prese() {
        return righe_prese;
    }
    private void fillCampiLoadParametri(String azienda,String sotto_az,String cod_accisa) throws JSONException {
        List<String> tipoSQL=new ArrayList<>();
        List<String> strSQL=new ArrayList<>();
        List<Integer> lenghtBidimensionalArray=new ArrayList<>();
        List<Boolean> lastID=new ArrayList<>();
        String data_select="";
        lastID.add(false);
        final String str="SELECT a.id,a.azienda,a.sotto_az,a.cod_accisa,a.mx_nmag AS magazzino,a.descrizione,piva_u_autorizzato,codice_ufficio,"+
                "codice_contogaranzia,postazione_abilitata,numero_registro,anno_registro,codice_u_autorizzato,"+
                "password,path_certfirma,IFNULL(tipo_reg,'') AS tipo_reg,utente_on,password_on,causale_mov,tipo_destinazione,"+
                "responsabile_trasp,unita_trasp,durata_trasp,codice_modalitatrap,garac_tipologiagara,IFNULL(codice_tipgaranti,0) AS codice_tipgaranti "+
                "FROM gen_t_belbezo_mxmag AS a "+
                "WHERE azienda='"+azienda+"' AND sotto_az='"+sotto_az+"' AND cod_accisa='"+cod_accisa+"'";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);
        String strJson=util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select=sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT,"dbInteraction#@"+strJson);
        if(!data_select.contains("#ERR:")){// se non c'è un errore
            JSONArray arrayJson=jsonUtil.strJsonToJSONArray(data_select);
            for(int i=0;i<arrayJson.length();i++){
                final JSONObject rec=arrayJson.getJSONObject(i);
                rec.getString("causale_mov");
                String codice_tipgaranti=rec.get("codice_tipgaranti").toString();
                String codice_ufficio=rec.getString("codice_ufficio");
                rec.getString("garac_tipologiagara");
                rec.getString("codice_contogaranzia");
                
                rec.getString("numero_registro");
                rec.get("postazione_abilitata").toString();
                rec.getString("piva_u_autorizzato");
                rec.get("anno_registro").toString();
                rec.getString("codice_u_autorizzato");
                rec.getString("descrizione");
                rec.getString("password");
                
                rec.getString("path_certfirma");
                rec.get("tipo_reg").toString();
                String tipo_destinazione=rec.get("tipo_destinazione").toString();
                String responsabile_trasp=rec.get("responsabile_trasp").toString();
                String unita_trasp=rec.get("unita_trasp").toString();
                String durata_trasp=rec.get("durata_trasp").toString();
                String codice_modalitatrap=rec.get("codice_modalitatrap").toString();
                rec.getString("utente_on");
                rec.getString("password_on");
                String descr_modtrasp=ricerca.getDescrizioneT008(codice_modalitatrap);
                String linguadescrd=ricerca.getDescrizioneTa03(codice_ufficio);
                String descr_resptrasp=ricerca.getDescrizioneT016(responsabile_trasp);
                String descr_unitatrasp=ricerca.getDescrizioneT002(unita_trasp);
                final String descr_tipodest=ricerca.getDescrizioneT015(tipo_destinazione);
                final String descr_tipogar=ricerca.getDescrizioneT007(codice_tipgaranti);
                ricerca.getDescrizioneT005(tipo_destinazione);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if(!codice_tipgaranti.equals("")){
                            CodiceDescrizioneComboBox obj=new CodiceDescrizioneComboBox(codice_tipgaranti,descr_tipogar);
                            cmbx_tipologiagaranti.getSelectionModel().select(obj);
                        }else
                            cmbx_tipologiagaranti.getSelectionModel().selectFirst();
                        if(!tipo_destinazione.equals("")){
                            CodiceDescrizione obj=new CodiceDescrizione(tipo_destinazione,descr_tipodest);
                            cmbx_tipodestinazione.getSelectionModel().select(obj);
                        }else
                            cmbx_tipodestinazione.getSelectionModel().selectFirst();
                        if(!responsabile_trasp.equals("")){
                            CodiceDescrizione obj=new CodiceDescrizione(responsabile_trasp,descr_resptrasp);
                            cmbx_responsabiletrasp.getSelectionModel().select(obj);
                        }else
                            cmbx_responsabiletrasp.getSelectionModel().selectFirst();
                        if(!unita_trasp.equals("")){
                            CodiceDescrizioneComboBox obj=new CodiceDescrizioneComboBox(unita_trasp,descr_unitatrasp);
                            cmbx_unitatrasporto.getSelectionModel().select(obj);
                        }else
                            cmbx_unitatrasporto.getSelectionModel().selectFirst();
                        if(!codice_modalitatrap.equals("")){
                            CodiceDescrizioneComboBox obj=new CodiceDescrizioneComboBox(codice_modalitatrap,descr_modtrasp);
                            cmbx_codicemodtrasp.getSelectionModel().select(obj);
                        }else
                            cmbx_codicemodtrasp.getSelectionModel().selectFirst();
                        if(!codice_ufficio.equals("")){
                            CodiceDescrizione cod=new CodiceDescrizione(codice_ufficio,linguadescrd);
                            cmbx_codiceuffafiscale.getSelectionModel().select(cod);
                        }else
                            cmbx_codiceuffafiscale.getSelectionModel().selectFirst();
                        
                        editText_duratatrasp.setText(durata_trasp);
                    }
                });
                
            }
        }
    }
}
