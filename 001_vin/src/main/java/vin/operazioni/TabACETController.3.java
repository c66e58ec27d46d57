package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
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
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

// Handlers that add, remove and check the tank and operation rows of the cellar tab.
public class TabACETController implements Initializable {


    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca1;
    @FXML
    public TextField editText_prodotto3;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca3;
    @FXML
    public TextField editText_prodotto4;
    @FXML
    private TableView<ColumnTablePoolCompleta> table_vasca4;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    boolean GESTIONE_VASCHE = false;

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();



    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
            if (oper!=null) {

                String strJson = "";
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM " +
                        "c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);
                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.toString());
        }
    }

    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchProdottoController_2 controller = loader.getController();
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            String rt = "";
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }
            controller.setSearch("", " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=12) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=35) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=37) OR " +
                    "(CAST(a.sian_cat_prodotto AS UNSIGNED)=38)) ", rt);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();


            String prodotto = controller.getCodice();
            controller.getDesString();

            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();

            controller.getID();
            stage.close();

            if (!prodotto.equals("")) {
                String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa = 0;
                if (!prodotto.equals("")) {
                    if (!sian.contains("#ERR")) {
                        JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject obj = ar.getJSONObject(i);
                            massa = obj.getDouble("sian_massa_volumica");
                        }
                    }
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.getController();
                        if (GESTIONE_VASCHE) {
                            controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ", "");
                        }
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {
                                String codice = listas.get(o).getColumn_codice_vaso();
                                String descrv = listas.get(o).getColumn_descr_vaso();
                                Double capacitav = listas.get(o).getColumn_capacita();
                                Double residuo = listas.get(o).getColumn_residuo();
                                Double giacenza = listas.get(o).getColumn_esi();
                                int idd = listas.get(o).getColumn_id();
                                if (!codice.equals("")) {
                                    int s = 0;
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s = s + 1;
                                        }
                                    }
                                    if (s == 0) {
                                        lista_1.add(new ColumnTablePoolCompleta(idd, prodotto, "", codice,
                                                descrv, giacenza, residuo, "", "", "", "",
                                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                                FXMLDocumentController.util.MyMathRound(0.0, 3), true, "", "",
                                                null, null, "", "", "",
                                                0.0, "", "", "", "",
                                                "0.0", "0.0", "","","",
                                                capacitav
                                        ));
                                        table_vasca1.setItems(lista_1);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    } else {
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                                giacenza, 0.0, "", "", "", "",
                                null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                                null,null, "", "", "",
                                0.0, "", "", "", "", "0.0", "0.0", "","","",
                                0.0));
                        table_vasca1.setItems(lista_1);
                    }
                }
            }
        }  catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    @FXML
    void btnElimina1(ActionEvent event) {
        try {
            int idriga = table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }





    @FXML
    void btnAggiungi3(ActionEvent event) {
        try {
            //estraggo tutti i vini con giacenza diversa da zero per un particolare tipo vino
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto3.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();
                    if (GESTIONE_VASCHE) {
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }
                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codice = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int id = listas.get(o).getColumn_id();
                            if (!codice.equals("")) {
                                int s = 0;
                                for (int i = 0; i < lista_3.size(); i++) {
                                    if (lista_3.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s = s + 1;
                                    }
                                }
                                if (s == 0) {
                                    lista_3.add(new ColumnTablePoolCompleta(id, prodotto, "", codice,
                                            descr, giacenza, residuo, "", "", "", "",
                                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                                            null, null, "", "", "", 0.0,
                                            "", "", "", "", "0.0", "0.0", "","","",capacita
                                    ));
                                    table_vasca3.setItems(lista_3);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                            giacenza, 0.0, "", "", "", "",
                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                            null,null, "","","",0.0,
                            "", "", "", "", "0.0", "0.0", "","","",0.0));
                    table_vasca3.setItems(lista_3);
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    @FXML
    void btnElimina3(ActionEvent event) {
        try {
            int idriga = table_vasca3.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_3.remove(idriga);
                table_vasca3.setItems(lista_3);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }






    @FXML
    void btnAggiungi4(ActionEvent event) {
        try {
            //estraggo tutti i vini con giacenza diversa da zero per un particolare tipo vino
            List<Integer> id_vasca = new ArrayList<>();
            //creo la lista delle vasche che sono statte precedentemente assegnate con giacenza totale
            for (int i=0;i<lista_1.size();i++){
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if (val==val2){
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }
            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
            String prodotto = editText_prodotto4.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            if (!prodotto.equals("")) {
                if (!sian.contains("#ERR")) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa > 0)) {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));
                    SearchVasca_2 controller2 = loader.getController();
                    if (GESTIONE_VASCHE) {
                        String src=" WHERE giacenza=0 ";
                        for (int i=0;i<id_vasca.size();i++){
                            src=src+" OR id="+id_vasca.get(i)+" ";
                        }
                        src= src+" GROUP BY codice_vaso";
                        controller2.setSearch(src, " WHERE (residuo>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "' AND flg_gruppo='0') OR (residuo>0 AND flg_gruppo='1') GROUP BY codice_vaso ");
                    } else {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    if (listas != null) {
                        for (int o = 0; o < listas.size(); o++) {
                            String codice = listas.get(o).getColumn_codice_vaso();
                            String descr = listas.get(o).getColumn_descr_vaso();
                            Double capacita = listas.get(o).getColumn_capacita();
                            Double residuo = listas.get(o).getColumn_residuo();
                            Double giacenza = listas.get(o).getColumn_esi();
                            int id = listas.get(o).getColumn_id();

                            if (!codice.equals("")) {
                                int s = 0;
                                for (int i = 0; i < lista_4.size(); i++) {
                                    if (lista_4.get(i).getColumn_codiceVasca().equals(codice)) {
                                        s = s + 1;
                                    }
                                }
                                if (s == 0) {
                                    lista_4.add(new ColumnTablePoolCompleta(id, prodotto, "", codice,
                                            descr, giacenza, residuo, "", "", "", "",
                                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                                            null, null, "", "", "", 0.0,
                                            "", "", "", "", "","","","","",capacita
                                    ));
                                    table_vasca4.setItems(lista_4);
                                } else {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else {
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.0;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }
                    lista_4.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "",
                            giacenza, 0.0, "", "", "", "",
                            null, FXMLDocumentController.util.MyMathRound(0.0, 3),
                            FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "",
                            null,null, "", "", "", 0.0,
                            "", "", "", "", "", "", "","","",0.0));
                    table_vasca4.setItems(lista_4);
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

    @FXML
    void btnElimina4(ActionEvent event) {
        try {
            int idriga = table_vasca4.getSelectionModel().getSelectedIndex();
            if (idriga != -1) {
                lista_4.remove(idriga);
                table_vasca4.setItems(lista_4);
            }
        } catch (Exception e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",e.getMessage());
        }
    }

}
