package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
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
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.WorkIndicatorDialog;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

/**
 * FXML Controller class
 */
public class TabBABSController implements Initializable {

    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;
    @FXML
    public TextField editText_prodotto3;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;

    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();


    int idRowSelected = 0;


    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

    boolean controlIfChangeDate = false;

    WorkIndicatorDialog wd = null;

    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        // Converts an edited quantity cell between kg and litres using the product's
        // sian_massa_volumica, then stores both on the row. Only units "kg" with massa > 0 are
        // converted; any other unit, or massa 0, copies the value unchanged.
        ColumnTablePoolCompleta d = (ColumnTablePoolCompleta) t.getRowValue();

        double qta_kg = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;

        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            // An empty product leaves sian empty and massa at 0, which skips every conversion
            // below. An "#ERR" reply also leaves massa at 0.
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the array holds several records, the last one's massa wins.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;

        // The column header text, not a column id, chooses the direction: any header containing
        // "kg" is treated as kilograms, every other header as litres.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                // A massa of 99 or more is treated as not being a density, so kg and litres stay
                // equal. With massa below 99, 100 kg at massa 1.25 gives 80 L, rounded to 3
                // decimals.
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = (Double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                //TOLGO LA GRAVE DI OGGETTI >99 kg
                if (massa < 99) {
                    // The reverse case: 80 L at massa 1.25 gives 100 kg.
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            } else {
                qtaKg = qtaL;
            }
        }

        // The residuo check only runs when adding (flag_modifica false) with GESTIONE_VASCHE on.
        // An edit in modifica mode is always accepted.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if ((um.toLowerCase().equals("kg") && massa > 0
                )
                        || um.toLowerCase().equals("l")) {
                    // The residuo is multiplied by 100 before it is compared with litres. A
                    // residuo of 12.5 allows up to 1250 L.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                                .setColumn_qtaKg((Double) t.getNewValue());
                    } else {
                        // On rejection the method returns before the row is changed, so the row
                        // keeps its previous quantities.
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                            .setColumn_qtaKg((Double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                        .setColumn_qtaKg((Double) t.getNewValue());
            }

        } else {

            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow()))
                    .setColumn_qtaKg((Double) t.getNewValue());
        }
        // The raw new value has already been stored as qtaKg above. For a kg column only litres
        // are added. For a litre column, qtaKg overwrites that raw value with the converted
        // kilograms, rounded up when KG_ROUNDUP is set.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    @FXML
    void btnEliminaMovimento(ActionEvent event) {
        // Deletes the selected operation only when the user types exactly "PROCEDI" (surrounding
        // spaces are trimmed). A cancelled dialog or any other text deletes nothing.
        ColumnTableOperazioniCantina oper
                = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {
            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();

            String password = "";
            if (resultim.isPresent()) {
                password = resultim.get().trim();
                if (password.equals("PROCEDI")) {
                    lancioElimina(oper);
                }
            }
        }
    }

    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {
                final String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // Opens doc/manuale_cert.pdf under the working directory, using the separator
                // returned by getPathSO. On a platform without Desktop support it does nothing.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        // Any exception from resetting or reloading is discarded without a message.
        try {
            editText_prodotto3.setEditable(true);
            clearCampi();
            resetta();
            refreshLista();
        } catch (Exception e) {
        }
    }

    @FXML
    void btnRicercaOperazione(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene(loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/search.png")));
            RicercaStampaOperazioneController controller = loader.getController();
            // "BA" restricts the search dialog to this tab's operation type, the same code
            // refreshLista passes.
            controller.setOperazione("BA");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String resultJSON = controller.getResult();

            //SE VIENE TORNATO VUOTO
            if (resultJSON.equals("")) {
                refreshLista();
            } else { //PRENDO L'ARRAY DI OBJ JSON

                //RESETTO
                String r = "";

                if (!resultJSON.contains("#ERR:")) {
                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
                    for (int i = 0; i < arrayJson.length(); i++) {
                        // A single malformed record shows an error and returns at once. The rows
                        // parsed so far stay in lista_operazioni, but the table is not re-bound,
                        // and clearCampi/resetta are skipped.
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                            lista_operazioni.add(
                                    new ColumnTableOperazioniCantina(false,
                                            rec.getInt("id"),
                                            currentDate,
                                            rec.getString("cod_oper"),
                                            rec.getDouble("qta"),
                                            rec.getString("cod_tipo_vino"),
                                            rec.getInt("progressivo")
                                    )
                            );
                        } catch (JSONException | ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }
                    table_operazioni.setItems(lista_operazioni);
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            // Runs after every search path except the early return on a bad record.
            clearCampi();
            resetta();
        } catch (IOException | JSONException ex) {
            Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    void btnSalvaMovimento(ActionEvent event) {
        //CONTROLLO SE SIAMO IN MODALITA AGGIUNTA O MODIFICA
        try {
            // Always reset first, so a true value can't carry over from an earlier save.
            controlIfChangeDate = false;
            if (flag_modifica) {
                String data_oper = "";
                LocalDate enddtp = (LocalDate) dtp_data.getValue();
                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }

                //CHIEDO LA PASSWORD!
                boolean trap = check_idSian.isSelected();
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
                if (!trap && !dater) {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();

                    String password = "";
                    if (resultim.isPresent()) {
                        password = resultim.get().trim().trim();
                        if (password.equals("PROCEDI")) {
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        controlIfChangeDate = false;
                        lancio();
                    }
                } else {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void modificaMovimentazione(ActionEvent event) {

        ColumnTableOperazioniCantina oper
                = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null) {
            // Reloading and loading the selected row run through WorkIndicatorDialog. The
            // completion callback shows any "#ERR" text left in labelWord, then drops the
            // reference.
            wd = new WorkIndicatorDialog<>(
                    table_operazioni.getScene().getWindow(),
                    "Caricamento in corso..."
            );

            wd.addTaskEndNotification(result -> {

                if (wd.labelWord.contains("#ERR")) {
                    String h = wd.labelWord;
                    wd = null;
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                }

                wd = null;

            });

            wd.exec("123", inputParam -> {

                try {
                    editText_prodotto3.setEditable(false);
                    clearCampi();
                    resetta();
                    
                    refreshLista();

                    // The id is read from the row captured before refreshLista replaced the list,
                    // so it still points at the operation the user selected.
                    idRowSelected = oper.getColumn_id();
                    modifica(idRowSelected);

                } catch (IOException | URISyntaxException | JSONException ex) {
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
        }
    }

    public void refreshLista() throws JSONException {
        lista_operazioni.clear();
        // refreshLista returns a new list instead of filling the old one. Code holding the
        // previous lista_operazioni reference keeps the cleared list, which is why the table is
        // re-bound here. The sign of WBS_SHOW_LISTE_OPERAZIONI is inverted before it is passed.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("BA", -WBS_SHOW_LISTE_OPERAZIONI);
        table_operazioni.setItems(lista_operazioni);
    }

    @FXML
    void btnCheckMexalDoc(ActionEvent event) {

        try {
            String strJson = "";

            String data_select = "";

            ColumnTableOperazioniCantina oper
                    = (ColumnTableOperazioniCantina) table_operazioni.getSelectionModel().getSelectedItem();

            if (oper != null) {

                // Looks up the accounting documents linked to the selected operation in
                // c_movimenti_mx and lists them as "sigla ser/num date", one per line.
                String conditions_prima = "id_oper=" + oper.getColumn_id();

                //PREPARO SQL PER I DOCUMENTI COLLEGATI
                java.util.List<String> strSQL1 = new ArrayList<>();
                java.util.List<String> tipoSQL1 = new ArrayList<>();
                java.util.List<Boolean> lastID1 = new ArrayList<>();
                strSQL1 = new ArrayList<>();
                tipoSQL1 = new ArrayList<>();
                lastID1 = new ArrayList<>();
                lastID1.add(false);
                strSQL1.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE " + conditions_prima);
                tipoSQL1.add("select");
                
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL1, strSQL1, null, null, lastID1, null);
                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                
                //REPERISCO I DATI
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();
                    for (int i = 0; i < arrayJson.length(); i++) {
                        JSONObject rec = arrayJson.getJSONObject(i);
                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }
                    // List.toString adds brackets and ", " separators. Removing "[", "]" and ","
                    // leaves the newline-terminated lines. A comma inside a field would be lost
                    // too.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }

    @FXML
    void btnAggiungi1(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Prodotto");
            stage.setScene(new Scene(loader.load()));

            SearchProdottoController_2 controller = loader.getController();

            HashMap lis = FXMLDocumentController.util.getParameters();
            // This local shadows the field and is read fresh from the parameters on every call.
            // When it is true, the product search gets the ">0" filter and the tank search shows
            // only tanks with giacenza>0.
            boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
            String rt = "";
            if (GESTIONE_VASCHE) {
                rt = ">0";
            }

            // The filter limits the chooser to stato fisico 0 or 1 and to the listed
            // sian_cat_prodotto ranges and single values.
            controller.setSearch("",
                    " AND (CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1 || CAST(a.sian_cod_stato_fisico AS UNSIGNED)=0)"
                    + " AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=12)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=14 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=17)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=113 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=115)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=123 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=125)"
                    + " OR "
                    + "(CAST(a.sian_cat_prodotto AS UNSIGNED)=131)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=134)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=42)"
                    + "OR"
                    + " (CAST(a.sian_cat_prodotto AS UNSIGNED)=116)"
                    + ") ", rt);

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);

            stage.showAndWait();

            String prodotto = controller.getCodice();
            String descrd = controller.getDesString();
            controller.getAttoCert();
            controller.getAnno();
            controller.getCapacita();
            controller.getID();

            stage.close();

            // An empty code means the product dialog was closed without a choice, and nothing is
            // added.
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

                    //PRODOTTO IN LITRI O IN KG CON MASSA VOLUMICA: SCELTA DELLE VASCHE
                    if (um.toLowerCase().equals("l")
                            || (um.toLowerCase().equals("kg") && massa > 0)
                            ) {
                        loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                        stage = new Stage();
                        stage.setMaximized(false);
                        stage.setTitle("Vasca");
                        stage.setScene(new Scene(loader.load()));

                        SearchVasca_2 controller2 = loader.getController();

                        if (GESTIONE_VASCHE) {
                            controller2.setSearch("",
                                     " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'"
                                    + " GROUP BY codice_vaso ");
                        } else {
                            controller2.setSearch(" GROUP BY codice_vaso ",
                                    "");
                        }

                        stage.initModality(Modality.APPLICATION_MODAL);
                        stage.setResizable(false);
                        stage.showAndWait();

                        List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();

                        String codice;
                        String descr;
                        Double capacitaV;
                        Double residuo;
                        Double giacenza;
                        
                        int idd;

                        if (listas != null) {
                            for (int o = 0; o < listas.size(); o++) {

                                codice = listas.get(o).getColumn_codice_vaso();
                                descr = listas.get(o).getColumn_descr_vaso();
                                

                                capacitaV = listas.get(o).getColumn_capacita();
                                residuo = listas.get(o).getColumn_residuo();
                                giacenza = listas.get(o).getColumn_esi();
                                idd = listas.get(o).getColumn_id();

                                if (!codice.equals("")) {

                                    int s = 0;
                                    // A tank already present in lista_1 is skipped with a notice,
                                    // so each codice_vaso appears at most once. A tank with an
                                    // empty code is ignored without a notice.
                                    for (int i = 0; i < lista_1.size(); i++) {
                                        if (lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                            s++;
                                        }
                                    }

                                    if (s == 0) {

                                        // New rows start with 0 kg and 0 L, and capacitaV is
                                        // carried in the last argument.
                                        lista_1.add(
                                                new ColumnTablePoolCompleta(
                                                        idd,
                                                        prodotto,
                                                        descrd,
                                                        codice,
                                                        descr,
                                                        giacenza,
                                                        residuo,
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        null,
                                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                                        true,
                                                        "",
                                                        "",
                                                        null,
                                                        null,
                                                        "",
                                                        "",
                                                        "",
                                                        0.0,
                                                        "",
                                                        "",
                                                        "",
                                                        "",
                                                        "0.0",
                                                        "0.0",
                                                        "",
                                                        "",
                                                        "",
                                                        capacitaV
                                                )
                                        );
                                    } else {
                                        FXMLDocumentController.toast.startToast("Vasca già inserita.", "INFORMAZIONE", "INFORMAZIONE");
                                    }
                                }
                            }
                        }
                    } else {
                        //ALTRIMENTI PRENDO LA GIACENZA DEL PRODOTTO SENZA VASCA
                        JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                        // If several stock records come back, the last "litri" value is used. A
                        // record that fails to parse shows an error and the loop continues.
                        Double giacenza = 0.0;
                        for (int i = 0; i < arrayJson.length(); i++) {
                            try {
                                JSONObject rec = arrayJson.getJSONObject(i);
                                giacenza = rec.getDouble("litri");
                            } catch (JSONException ex) {
                                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            }
                        }
                        // This row has no tank and a residuo of 0. The same product can be added
                        // again, because only tank codes are checked for duplicates.
                        lista_1.add(
                                new ColumnTablePoolCompleta(0,
                                        prodotto,
                                        "",
                                        "",
                                        "",
                                        giacenza,
                                        0.0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        null,
                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                        FXMLDocumentController.util.MyMathRound(0, 3),
                                        false,
                                        "",
                                        "",
                                        null,
                                        null,
                                        "",
                                        "",
                                        "",
                                        0.0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "0.0",
                                        "0.0",
                                        "",
                                        "",
                                        "",
                                        0.0
                                )
                        );
                    }
                }
            }
        } catch (IOException | URISyntaxException | JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.getMessage());
        }
    }
}
