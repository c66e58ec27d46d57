package evviren.controller;
import com.jfoenix.controls.JFXTextField;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.TableView;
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

    //SFEC E SVIN -- PRODOTTO
    @FXML
    private JFXTextField editText_prodsc_svin;
                @FXML
    private TableView<ColumnTablePoolCompleta> table_vascasc_svin;
    @FXML
    private JFXTextField editText_prodca_svin;
                @FXML
    private TableView<ColumnTablePoolCompleta> table_vascaca_svin;
    @FXML
    private JFXTextField editText_prodsc_sfec;
                @FXML
    private TableView<ColumnTablePoolCompleta> table_vascasc_sfec;
    @FXML
    private JFXTextField editText_prodca_sfec;
                @FXML
    private TableView<ColumnTablePoolCompleta> table_vascaca_sfec;
    ObservableList<ColumnTablePoolCompleta> lista_scasvin = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casvin = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_scasfec = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casfec = FXCollections.observableArrayList();

    boolean GESTIONE_VASCHE=false;

    @FXML
    private void btnAggiungiScaricoSvin(ActionEvent event) {
        try {
            String prodotto = (editText_prodsc_svin.getText().trim());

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
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

             HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {
                String src = "WHERE giacenza>0 AND  cod_tipo_vino='" + prodotto + "'  AND num_prot_ido=''"
                        + " AND data_ido='' AND ente_cert=''  AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                        + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                        + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ";
                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }
            
            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_scasvin.size(); i++) {
                            if (lista_scasvin.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_scasvin.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }
                table_vascasc_svin.refresh();
            }   
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnEliminaScaricoSvin(ActionEvent event) {
        ColumnTablePoolCompleta oper = table_vascasc_svin.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_scasvin.remove(oper);
        }
        table_vascasc_svin.refresh();
    }

    @FXML
    private void btnAggiungiCaricoSvin(ActionEvent event) {
        try {
            String prodotto = (editText_prodca_svin.getText().trim());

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
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {
                String src = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + prodotto + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@')  OR \n"
                        + " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";

                src = src + " GROUP BY codice_vaso";

                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }

            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_casvin.size(); i++) {
                            if (lista_casvin.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_casvin.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                   
                }
                table_vascaca_svin.refresh();
            }
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void btnEliminaCaricoSvin(ActionEvent event) {
        ColumnTablePoolCompleta oper = table_vascaca_svin.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_casvin.remove(oper);
        }
        table_vascaca_svin.refresh();
    }

    @FXML
    private void btnAggiungiScaricoSfec(ActionEvent event) {
        try {
            String prodotto = (editText_prodsc_sfec.getText().trim());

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
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {
                String src = "WHERE giacenza>0 AND  cod_tipo_vino='" + prodotto + "'  AND num_prot_ido=''"
                        + " AND data_ido='' AND ente_cert=''  AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "'"
                        + " AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "'"
                        + " AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "' GROUP BY a.id,a.cod_tipo_vino ";
                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }

            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_scasfec.size(); i++) {
                            if (lista_scasfec.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_scasfec.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                }
                table_vascasc_sfec.refresh();
            } 
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    private void btnEliminaScaricoSfec(ActionEvent event) {
        ColumnTablePoolCompleta oper = table_vascasc_sfec.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_scasfec.remove(oper);
        }
        table_vascasc_sfec.refresh();
    }

    @FXML
    private void btnAggiungiCaricoSfec(ActionEvent event) {
        try {
            String prodotto = editText_prodca_sfec.getText().trim();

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
                    if (um.toLowerCase().equals("l") || (um.toLowerCase().equals("kg") && massa>0.0)) {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));

            // Create the Pane and all Details with the Loader
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));

            SearchVasca_2 controller = loader.<SearchVasca_2>getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");

            if (GESTIONE_VASCHE) {

                String src = "  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" + prodotto + "' AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND a.cod_committente='" + FXMLDocumentController.GLOBAL_CODCOMM + "'  AND  num_prot_ido='' AND ente_cert='' AND data_ido='' AND codice_vaso<>'@VASOWBS@')  OR \n"
                        + " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND a.sotto_az='" + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' AND a.icqrf='" + FXMLDocumentController.GLOBAL_ICQRF + "' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";

                src = src + " GROUP BY codice_vaso";

                controller.setSearchCaricoScarico(src);
            } else {
                controller.setSearch(" GROUP BY codice_vaso ", "");
            }

            // Block the other windows until the selection is done
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();

            List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();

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
                        for (int i = 0; i < lista_casfec.size(); i++) {
                            if (lista_casfec.get(i).getColumn_codiceVasca().equals(codice)) {
                                s++;
                            }
                        }
                        if (s == 0) {

                            lista_casfec.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null,
                                    FXMLDocumentController.util.MyMathRound(0.0, 3), FXMLDocumentController.util.MyMathRound(0.0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));

                        } else {
                            FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                        }
                    }
                  
                }
                table_vascaca_sfec.refresh();
            }
                    }
        } catch (IOException | URISyntaxException | JSONException ex) {
            Logger.getLogger(OperazioneVinificazioneAutomaticaController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
