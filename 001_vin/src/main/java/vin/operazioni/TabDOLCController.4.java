package vin.operazioni;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchVasca_2;

public  class TabDOLCController implements Initializable {

    @FXML
    public  javafx.scene.control.TextField editText_prodotto1;
    @FXML
    private ComboBox<CertificazioneComboBox> cmbx_cert1;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_entecertificatore;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public  javafx.scene.control.TextField editText_nprotidoneita3;

    @FXML
    public DatePicker dtp_dataidoneita3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    boolean GESTIONE_VASCHE=false;
    @FXML
    private StackPane stackmaster;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();


WorkIndicatorDialog wd=null;
    @FXML
    void btnAggiungi1(ActionEvent event) {
        
        try {
           
            HashMap map=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean) map.get("GESTIONE_VASCHE");
            String prodotto=editText_prodotto1.getText().trim();
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0.0;
            if (!prodotto.equals("")) {
                //verifico UM e massa solo se ho il codice prodotto
                if (!sian.contains("#ERR")) {

                    JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i=0; i<ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa=obj.getDouble("sian_massa_volumica");

                    }

                }
                //prodotti non in litri (né in kg con massa volumica) vengono aggiunti senza vasca

                if (!(um.toLowerCase().equals("l"))  && !(um.toLowerCase().equals("kg") && massa>0) ) {
                    JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                        }



                    }
                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "" , "", giacenza, 0 ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false ,"", "", null, null, "", "", "",0.0, "", "", "", "", "", "", "", "", "", 0.0));
                    table_vasca1.setItems(lista_1);


                } else {
                    final FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage=new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    final SearchVasca_2 controller2 = loader.getController();
                    FXMLDocumentController.util.getParameters();
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                        if (wd.labelWord.contains("#ERR")) FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                        wd = null;
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();


                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if (listas!=null) {
                            for (int o=0; o<listas.size(); o++) {
                                String codice=listas.get(o).getColumn_codice_vaso();
                                String descr_vaso=listas.get(o).getColumn_descr_vaso();
                                Double capacita_Vaso=listas.get(o).getColumn_capacita();
                                Double residuo=listas.get(o).getColumn_residuo();

                                Double giacenza=listas.get(o).getColumn_esi();;
                                int id_vaso=(int) listas.get(o).getColumn_id();
                                if (!codice.equals("")) {

                                    int s=0;
                                    for (int i=0; i<lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) s++;
                                    }
                                    if (s==0) {
                                        Date dt=null;
                                        lista_1.add(new ColumnTablePoolCompleta(id_vaso, prodotto, "", codice , descr_vaso, giacenza, residuo ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, dt, "", "", "",0.0, "", "", "", "", "", "", "", "", "",  capacita_Vaso));
                                        table_vasca1.setItems(lista_1);


                        } else FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }

                        }
                        }
                    });
                    wd.exec("123", inputParam -> {
                        try{
                            if (GESTIONE_VASCHE) {
                                CertificazioneComboBox val=(CertificazioneComboBox) cmbx_cert1.getSelectionModel().getSelectedItem();
                                String num_prot="";
                                String data_ido="";
                                String ente_cert="";
                                if (val!=null) {
                                    num_prot=val.getCodice().trim();
                                    ente_cert=val.getEntecert().trim();
                                    data_ido=val.getDescrizione().trim();
                                }

                                String str="WHERE giacenza>0 AND  cod_tipo_vino='"+prodotto+"'  AND  "+
                                        "num_prot_ido='"+num_prot+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  GROUP BY a.id,a.cod_tipo_vino ";
                                controller2.setSearchCaricoScarico(str);
                            } else {
                                controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }
                        } catch (JSONException e)   {

                        }
                        return 1;
                    });
                }

            }
        } catch (IOException|URISyntaxException|JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }
    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            List<Integer> id_vasca=new ArrayList<>();
            for (int i=0; i<lista_1.size(); i++) {
                double val=lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                if (val==val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            HashMap map=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean) map.get("GESTIONE_VASCHE");
            String prodotto=editText_prodotto1.getText().trim();
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa=0.0;
            if (!prodotto.equals("")) {
                //verifico UM e massa solo se ho il codice prodotto
                if (!sian.contains("#ERR")) {

                    JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i=0; i<ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa=obj.getDouble("sian_massa_volumica");

                    }

                }
                //prodotti non in litri (né in kg con massa volumica) vengono aggiunti senza vasca

                if (!(um.toLowerCase().equals("l"))  && !(um.toLowerCase().equals("kg") && massa>0) ) {
                    JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza=0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                        }



                    }
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "" , "", giacenza, 0 ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false ,"", "", null, null, "", "", "",0.0, "", "", "", "", "", "", "", "", "", 0.0));
                    table_vasca3.setItems(lista_3);


                } else {
                    final FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage=new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene(loader.load()));
                    final SearchVasca_2 controller2 = loader.getController();
                    wd = new WorkIndicatorDialog<>(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
                    wd.addTaskEndNotification(result -> {
                        System.out.println(result);
                        if (wd.labelWord.contains("#ERR")) FXMLDocumentController.util.alertWindow(stackmaster, wd.labelWord, "ERRORE", "ERRORE");
                        wd = null;
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();


                        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
                        if (listas!=null) {
                            for (int o=0; o<listas.size(); o++) {
                                String codicev=listas.get(o).getColumn_codice_vaso();
                                String descrv=listas.get(o).getColumn_descr_vaso();
                                Double capacitav=listas.get(o).getColumn_capacita();
                                Double residuo=listas.get(o).getColumn_residuo();

                                            Double giacenza=listas.get(o).getColumn_esi();
                                int idv=(int) listas.get(o).getColumn_id();
                                if (!codicev.equals("")) {

                                    int s=0;
                                    for (int i=0; i<lista_3.size(); i++) {
                                        if (lista_3.get(i).getColumn_codiceVasca().equals(codicev)) s++;
                                    }
                                    if (s==0) {
                                        for (int i=0; i<lista_1.size(); i++) {
                                            if (lista_1.get(i).getColumn_codiceVasca().equals(codicev)) {
                                                Double litris=lista_1.get(i).getColumn_qtaL();
                                                BigDecimal ref=new BigDecimal(residuo).multiply(new BigDecimal(100)).add(new BigDecimal(litris)).setScale(2, RoundingMode.HALF_UP);
                                                residuo=ref.divide(new BigDecimal(100),2,RoundingMode.HALF_UP).doubleValue();
                                                giacenza=new BigDecimal(capacitav).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
                                            }
                                        }
                                        lista_3.add(new ColumnTablePoolCompleta(idv, prodotto, "", codicev , descrv, giacenza, residuo ,"", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "", null, null, "", "", "",0.0, "", "", "", "", "", "", "", "", "", capacitav));
                                        table_vasca3.setItems(lista_3);


                        } else FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                            }

                        }
                        }
                    });
                    wd.exec("123", inputParam -> {
                        try{

                            String num_prot=editText_nprotidoneita3.getText().trim();
                            String data_ido="";
                            LocalDate enddtpw=dtp_dataidoneita3.getValue();
                            if (enddtpw!=null) data_ido= enddtpw.toString() ;
                            String ente_cert="";

                            CodiceDescrizioneComboBox we=(CodiceDescrizioneComboBox) cmbx_entecertificatore.getSelectionModel().getSelectedItem();
                            if (we!=null)   ente_cert=we.getDescrizione();
                            if (GESTIONE_VASCHE) {


                                String  src="  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+prodotto+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' "
                                        + " AND  num_prot_ido='"+num_prot+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND codice_vaso<>'@VASOWBS@')  OR "+
                                        " \n (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR "+
                                        "(giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@')"
                                        +" AND codice_vaso<>'@VASOWBS@'\n";

                                for (int i=0; i<id_vasca.size(); i++) {
                                    src += " OR id="+id_vasca.get(i)+" ";
                                }
                                src+=" GROUP BY codice_vaso";

                                controller2.setSearchCaricoScarico(src);




                            } else {
                                                                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                            }

                        } catch (JSONException e)   {

                        }

                        return 1;
                    });
                }

            }
        } catch (IOException|URISyntaxException|JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }
    @FXML
    void btnElimina3(ActionEvent event) {
        try {
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
                if (idriga!=-1) {
                    lista_3.remove(idriga);
                    table_vasca3.setItems(lista_3);
                }
        } catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }
    @FXML
    void btnElimina1(ActionEvent event) {
        try {

            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga!=-1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e){
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE","",e.getMessage());
        }
    }
}
