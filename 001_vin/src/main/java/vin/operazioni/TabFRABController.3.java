package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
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
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

public class TabFRABController implements Initializable {
    ObservableList<ColumnTablePoolCompleta> lista_1=FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2=FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3=FXCollections.observableArrayList();

    @FXML
    private TableView<ColumnTablePoolCompleta> table1;

    boolean GESTIONE_VASCHE = false;

    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage=new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene ((Pane) loader.load()));
            SearchProdottoController_2 controller=loader.<SearchProdottoController_2>getController();
            HashMap lis=FXMLDocumentController.util.getParameters();
            // The flag is read again from the shared parameters on every click, so a change there
            // applies to the next search. This local copy hides the class field of the same name.
            // The Boolean is unboxed as it is cast, so the parameter map must hold this key.
            boolean GESTIONE_VASCHE=(boolean)(lis.get("GESTIONE_VASCHE"));
            if (GESTIONE_VASCHE) {
                // The two branches pass the same category filter and differ only in the third
                // argument: ">0" is passed only when vessel management is on.
                controller.setSearch(""," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1)  AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))",">0");
            } else
            {
                controller.setSearch(""," AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=21) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=23) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=30) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=31))","");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice=controller.getCodice();
            String descr=controller.getDesString();
            // These getters are called only for the dialog's sake. Their results are discarded,
            // because only the code and the description feed the rows built below.
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            // An empty code means the product dialog returned no choice, and then nothing is
            // added.
            if (!(codice.equals(""))) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa=0;
                if (!(prodotto.equals(""))) {
                    // If the lookup answered with an error marker, massa stays 0. A product
                    // measured in kg then takes the branch without vessels.
                    if (!(sian.contains("#ERR"))) {
                        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        // When there are several records, massa keeps the value of the last one.
                        // An empty array leaves it at 0.
                        for (int i = 0; i <ar.length(); i++) {
                            JSONObject obj=ar.getJSONObject(i);
                            massa=obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // This is the branch without vessels. It covers a unit that is neither litres
                    // nor kg, and a kg unit with no positive density. For example, um "KG" with
                    // massa 0 lands here, while "KG" with 1.02 goes to the vessel picker.
                    if (!((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa>0) ))) {
                        JSONArray arrayJson= FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                        Double giacenza = 0.0;
                        // Only the last record's "litri" survives as the stock. A record that
                        // fails to parse raises an alert and keeps the previous value, or 0.0 if
                        // none was read.
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec=arrayJson.getJSONObject(i);
                                giacenza=rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                            }
                        }
                        // A row without a vessel carries id 0 and an empty vessel code. Because of
                        // that, the duplicate check below never matches it against a vessel row.
                        // Adding the same product twice gives two rows.
                        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.00));
                        table1.setItems(lista_1);
                    } else
                    {
                        // product measured in litres (or kg with a known density): pick the vessels
                        loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage=new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene ((Pane) loader.load()));
                        SearchVasca_2 controller2=loader.<SearchVasca_2>getController();
                        if (GESTIONE_VASCHE)
                        {controller2.setSearch(""," WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("\\","\\\\").replace("'","''")+"'  GROUP BY codice_vaso ");}
                        else
                        {controller2.setSearch(" GROUP BY codice_vaso ","");}
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas_2=controller2.getListas();
                        // A null list means the vessel dialog was closed without a selection.
                        if (listas_2!=null) {

                            for (int o = 0; o < listas_2.size(); o++) {
                                String codiceV = listas_2.get(o).getColumn_codice_vaso();
                                String descrV = listas_2.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas_2.get(o).getColumn_capacita();
                                Double residuoV = listas_2.get(o).getColumn_residuo();
                                Double giacenzaV = listas_2.get(o).getColumn_esi();
                                int idV = listas_2.get(o).getColumn_id();
                                // Entries with an empty vessel code are skipped without notice.
                                if (!codiceV.equals("")) {
                                    int s = 0;
                                    // Vessel codes stay unique within this table. A repeat is
                                    // reported with a toast and not added, and the other selected
                                    // vessels are still processed.
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // Vessel rows here are built with the flag true. The
                                        // matching rows in the second table use false.
                                        lista_1.add(new ColumnTablePoolCompleta(idV,prodotto,descr,codiceV, descrV,giacenzaV,residuoV,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),true,"", "",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                        table1.setItems(lista_1);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.","INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }


    @FXML
     private TableView<ColumnTablePoolCompleta> table_scaricoS2_frab;

    @FXML
    void btnAggiungi2(ActionEvent event) {
        try {
            FXMLLoader loader=new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage=new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene ((Pane) loader.load()));
            SearchProdottoController_2 controller=loader.<SearchProdottoController_2>getController();
            HashMap lis=FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE=(boolean)(lis.get("GESTIONE_VASCHE"));
            if (GESTIONE_VASCHE) {
                // This table's category filter differs from the first one's, and it has no
                // condition on physical state.
                controller.setSearch(""," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11))",">0");
            } else
            {
                controller.setSearch(""," AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=9) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=11))","");
            }
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice=controller.getCodice();
            String descr=controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();
            stage.close();

            // An empty code means the product dialog returned no choice.
            if (!(codice.equals(""))) {
                FXMLDocumentController.util.getParameters();
                String prodotto=codice;
                String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
                String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
                String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                double massa=0;
                if (!(prodotto.equals(""))) {
                    if (!(sian.contains("#ERR"))) {
                        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                        for (int i = 0; i <ar.length(); i++) {
                            JSONObject obj=ar.getJSONObject(i);
                            massa=obj.getDouble("sian_massa_volumica");
                        }
                    }
                    // This uses the same unit and density rule as the first table. A kg product
                    // with no positive density gets one row without a vessel.
                    if (!((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa>0) ))) {
                        JSONArray arrayJson= FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec=arrayJson.getJSONObject(i);
                                giacenza=rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
                            }
                        }
                        lista_2.add(new ColumnTablePoolCompleta(0, prodotto, descr, "", "", giacenza, 0.0,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),false,"","",null,null,"","","",0.0,"","","","","","","","","",0.00));
                        table_scaricoS2_frab.setItems(lista_2);
                    } else
                    {
                        // product measured in litres (or kg with a known density): pick the vessels
                        loader=new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage=new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene ((Pane) loader.load()));
                        SearchVasca_2 controller2=loader.<SearchVasca_2>getController();
                        if (GESTIONE_VASCHE)
                        {controller2.setSearch(""," WHERE giacenza>0 AND cod_tipo_vino='"+prodotto.replace("\\","\\\\").replace("'","''")+"'  GROUP BY codice_vaso ");}
                        else
                        {controller2.setSearch(" GROUP BY codice_vaso ","");}
                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();
                        List<ColumnTableSearchVascheGiacenza> listas_3=controller2.getListas();
                        if (listas_3!=null) {

                            for (int o = 0; o < listas_3.size(); o++) {
                                String codiceV = listas_3.get(o).getColumn_codice_vaso();
                                String descrV = listas_3.get(o).getColumn_descr_vaso();
                                Double capacitaV = listas_3.get(o).getColumn_capacita();
                                Double residuoV = listas_3.get(o).getColumn_residuo();
                                Double giacenzaV = listas_3.get(o).getColumn_esi();
                                int idV = listas_3.get(o).getColumn_id();
                                // Duplicates are checked only within this table's list, so the
                                // same vessel may appear in both tables.
                                if (!codiceV.equals("")) {
                                    int s = 0;
                                    for (int i = 0; i < lista_2.size(); i++) {
                                        if (lista_2.get(i).getColumn_codiceVasca().equals(codiceV)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // Vessel rows in this table are always created with the
                                        // flag false.
                                        lista_2.add(new ColumnTablePoolCompleta(idV,prodotto,descr,codiceV, descrV,giacenzaV,residuoV,"","","","",null, FXMLDocumentController.util.MyMathRound(0,3), FXMLDocumentController.util.MyMathRound(0,3),false,"", "",null,null,"","","",0.0,"","","","","","","","","",capacitaV));
                                        table_scaricoS2_frab.setItems(lista_2);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.","INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        }
    }

    @FXML
    public TextField editText_prodotto3;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_caricoC_frab;

    @FXML
    void btnAggiungiCarico3(ActionEvent event) {
        try {
            // vessels of the first table that are emptied completely stay selectable for the load
            List<Integer> id_vasca=new ArrayList<>();
            for (int i=0;i<lista_1.size();i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2=lista_1.get(i).getColumn_qtaL();
                if (val==val2) {
                    id_vasca.add(lista_1.get(i).getColumn_id());
                }
            }

            HashMap map = FXMLDocumentController.util.getParameters();
            boolean GESTIONE_VASCHE = (boolean) (map.get("GESTIONE_VASCHE"));
            // The product comes from the text field, trimmed. A blank field skips everything
            // except the id collection above.
            String prodotto = editText_prodotto3.getText().trim();
            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            double massa = 0;
            // The lookups above run even for a blank product. Their results are only used from
            // here on.
            if (!(prodotto.equals(""))) {
                if (!(sian.contains("#ERR"))) {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }
                if (!((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa > 0)))) {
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
                    // Rows added without a vessel in the load table carry an empty description.
                    lista_3.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.0, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), false, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", 0.00));
                    table_caricoC_frab.setItems(lista_3);
                } else
                    {
                        // product measured in litres (or kg with a known density): pick the vessels
                        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        Stage stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene((Pane) loader.load()));
                        SearchVasca_2 controller2 = loader.<SearchVasca_2>getController();
                        // The result is discarded; the flag read above is the one used.
                        FXMLDocumentController.util.getParameters();
                        if (GESTIONE_VASCHE) {
                            // The query offers empty vessels plus any vessel being fully emptied
                            // in the first table. With ids 4 and 9 it reads " WHERE giacenza=0  OR
                            // id=4  OR id=9  GROUP BY codice_vaso". With no ids it keeps only the
                            // empty-vessel condition.
                            String src=" WHERE giacenza=0 ";
                            for (int i=0;i<id_vasca.size();i++) {
                                src=src+" OR id="+id_vasca.get(i)+" ";
                            }
                            src=src+" GROUP BY codice_vaso";
                            // The second filter offers vessels that still have room (residuo>0)
                            // and already hold this product, with the same escaping as the other
                            // searches.
                            controller2.setSearch(src, " WHERE residuo>0 AND cod_tipo_vino='" + prodotto.replace("\\", "\\\\").replace("'", "''") + "'  GROUP BY codice_vaso ");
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
                                    // Vessel codes are unique within the load table only. The
                                    // toast reports a repeat and the loop continues.
                                    for (int i = 0; i < lista_3.size(); i++) {
                                        if (lista_3.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }
                                    if (s == 0) {
                                        // The load rows keep the vessel's id, so they can be
                                        // matched against the ids collected from the first table.
                                        lista_3.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3), true, "", "", null, null, "", "", "", 0.0, "", "", "", "", "", "", "", "", "", capacita));
                                        table_caricoC_frab.setItems(lista_3);
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.","INFORMAZIONE","INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    }
                }


        } catch (IOException ex) {
            // These handlers show ex.getMessage(), where the two other add buttons show
            // ex.toString().
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        } catch (URISyntaxException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        } catch (JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.getMessage());
        }
    }


    @FXML
    void btnElimina1(ActionEvent event) {
        // -1 means no row is selected, and then nothing is removed.
        int idriga=table1.getSelectionModel().getSelectedIndex();
        if (idriga!=-1) {
            // Removal is by index into the list backing the table. The table's visible order must
            // match the list's order, so no sorting or filtering can sit between them.
            lista_1.remove(idriga);
            table1.setItems(lista_1);
            table1.refresh();
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) {
        // -1 means no selection, and the click does nothing.
        int idriga=table_scaricoS2_frab.getSelectionModel().getSelectedIndex();
        if (idriga!=-1) {
            lista_2.remove(idriga);
            table_scaricoS2_frab.setItems(lista_2);
            table_scaricoS2_frab.refresh();
        }
    }

    @FXML
    void btnEliminaCarico3(ActionEvent event) {
        // -1 means no selection. Removing a load row does not change the ids collected from the
        // first table.
        int idriga=table_caricoC_frab.getSelectionModel().getSelectedIndex();
        if (idriga!=-1) {
            lista_3.remove(idriga);
            table_caricoC_frab.setItems(lista_3);
            table_caricoC_frab.refresh();
        }
    }


}
