package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.JasperReport;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;

public class TabSFECController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_esoneroderoga = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_ente = FXCollections.observableArrayList();

    /**
     * The key is built once, when the controller is created, from the global selection values at
     * that moment, and it prefixes the names of the tabs registered in Wbs.openTabs.
     */
    String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
            + FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
            + FXMLDocumentController.GLOBAL_MAGAZZINO;

    List<String> docsMX = null;

    int idRowSelected = 0;
    @FXML
    public Label label_Sian;
    @FXML
    private AnchorPane anchormaster;
    @FXML
    public CheckBox check_idSian;
    @FXML
    public DatePicker dtp_dataoper;
    
    @FXML
    ComboBox<CertificazioneComboBox> cmbx_certificazione1;
    
    @FXML
    public TextArea note;

    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TextField editText_prodottodescr1;

    @FXML
    public TextField editText_percigp1;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
    
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_codice1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
    
    @FXML
    public TextField editText_prodotto2;

    @FXML
    public TextField editText_prodottodescr2;
    @FXML
    public TextField editText_qta2;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodotto3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_prodottodescr3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_vasca3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_percigp3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, String> column_numprot3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, CodiceDescrizione> column_entecert3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Date> column_dataido3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
    @FXML
    private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_data;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
    @FXML
    TableColumn<ColumnTableOperazioniCantina, Double> column_qta;

    /**
     * flag_modifica per sapere se si sta effettuando una modifica di operazione
     */
    public boolean flag_modifica = false;


    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    JasperReport jasperReport = new JasperReport();
    
    
    boolean flg_richiestamodificamexaldoc = false; 
    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    
    boolean controlIfChangeDate = false;
    WorkIndicatorDialog wd = null;
        

    
    @FXML
    void btnStampaVinificazione(ActionEvent event) throws IOException, JSONException {
        String dadatavin = "";
        String adatavin = "";
        String adata = LocalDate.now().toString();
        String dadata = "";
        // parse never returns null, so the null test below cannot fail; an unparsable date throws
        // before reaching it.
        LocalDate endtime2 = LocalDate.parse(FXMLDocumentController.ricerca.getDallaDataInizioAnno());
        if (endtime2 != null) {
            // The start of the register year is kept as it is when it equals this fixed date; any
            // other value moves forward one day so that the day already closed is excluded.
            if (endtime2.toString().equals("2017-01-01")) {
                dadata = endtime2.toString();
            } else {
                dadata = endtime2.plusDays(1).toString();
            }
        }

        // The winemaking season runs from 1 August to 31 July. Example: in September 2023 the
        // range is 2023-08-01 to 2024-07-31; in March 2024 it is the same range.
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, so one is added to get 1 to 12.
        int meseCorrente = now.get(Calendar.MONTH) + 1;
        if (meseCorrente > 7) {
            int anno = now.get(Calendar.YEAR);
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        } else {
            int anno = now.get(Calendar.YEAR) - 1;
            String mese = "08";
            String giorno = "01";
            dadatavin = anno + "-" + mese + "-" + giorno;
            adatavin = (anno + 1) + "-07-31";
        }

        String ret = "";
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();

        JSONObject objTestata = new JSONObject();
        objTestata.put("azienda", FXMLDocumentController.GLOBAL_AZIENDA);
        objTestata.put("sotto_az", FXMLDocumentController.GLOBAL_SOTTOAZZ);
        objTestata.put("icqrf", FXMLDocumentController.GLOBAL_ICQRF);
        objTestata.put("cod_committente", FXMLDocumentController.GLOBAL_CODCOMM);
        objTestata.put("utente", FXMLDocumentController.GLOBAL_UTENTE);
        objTestata.put("dadata", dadata);
        objTestata.put("adata", adata);
        objTestata.put("dadatavin", dadatavin);
        objTestata.put("adatavin", adatavin);
        arrayGeneral.put(objTestata);

        mainObj.put("testata", arrayGeneral);

        String strJson = mainObj.toString();

        // The server builds a temporary table for the user, and the report query below reads from
        // it, so this call must succeed before the report is requested.
        String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                FXMLDocumentController.GLOBAL_PORT, "CreaTabellaTemporaneaTempUtente#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            String strWHERE = "SELECT id,invio_sian_id,data_oper, cod_oper, sigla, num_doc, cod_tipo_vino, descrizione,annata, num_prot_ido,ente_cert,"
                    + "data_ido,qta,cod_mx,cod_clifor, sian_cat_prodotto,sian_cod_stato_fisico,litri, progr FROM table_"
                    + FXMLDocumentController.GLOBAL_UTENTE.toLowerCase();

            List<String> key = new ArrayList<>();
            List<Object> value = new ArrayList<>();

            key.add("QUERY");
            key.add("AZIENDA");
            key.add("SOTTO_AZ");
            key.add("ICQRF");
            key.add("COD_COMMITTENTE");

            value.add(strWHERE);
            value.add(FXMLDocumentController.GLOBAL_AZIENDA);
            value.add(FXMLDocumentController.GLOBAL_SOTTOAZZ);
            value.add(FXMLDocumentController.GLOBAL_ICQRF);
            value.add(FXMLDocumentController.GLOBAL_CODCOMM);

            String nomeFileJRXML = "stampa_vinificazione.jrxml";
            // The key and value lists are matched by position, so every key must be added in the
            // same order as its value.
            String resp = jasperReport.JSONjr(nomeFileJRXML, key, value, 2, "");
            String nomeFile = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,
                    FXMLDocumentController.GLOBAL_PORT, "JasperReport#@" + resp);
            FXMLDocumentController.util.downloadFileTemp(nomeFile);
        } else {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
        }

    }

    @FXML
    void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto1.getText();
        // An empty product code does nothing; getText must not return null here.
        if (!prodotto.equals("")) {
            // Only one product registry tab is kept for each company, warehouse and user key
            // combination; an existing tab gets new content loaded into it and is then brought to
            // the front instead of opening a second one.
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                // The new tab goes into the TabPane two parent levels above this view's root pane,
                // which depends on how this view is nested inside the main window.
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                // Closing the tab removes its entry from the registry map, so the next request
                // creates a fresh tab instead of reusing the closed one.
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    @FXML
    void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
        String prodotto = editText_prodotto2.getText();
        if (!prodotto.equals("")) {
            Tab er = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");
            if (er != null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                er.setContent((Node) loader.load());
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                TabPane node = er.getTabPane();
                node.getSelectionModel().select(er);
            } else {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
                Parent pa = (Parent) loader.load();
                final AnagProdottiController controller = loader.<AnagProdottiController>getController();
                controller.setProdottoModificaOperazione(prodotto);
                Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
                tabe.setContent(pa);
                TabPane pane = (TabPane) anchormaster.getParent().getParent();
                pane.getTabs().add(tabe);
                pane.getSelectionModel().select(tabe);
                Wbs.openTabs.put(chiave + "AnagProdotti.fxml", tabe);
                tabe.setOnClosed(new EventHandler<Event>() {
                    @Override
                    public void handle(Event t) {
                        Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
                    }
                });
            }
        }
    }

    /**
     * Cell edit handler for a quantity column of a pool row: converts between Kg and litres
     * through the product density, blocks quantities above stock when tank management applies,
     * then writes both columns back to the row.
     */
    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();

        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        // An empty product code skips all lookups, leaving unit empty and density 0, so litres and
        // Kg will be copied one to one.
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                // If the product lookup returns several rows, the density of the last row wins;
                // with an empty array or an error reply the density stays 0, which disables
                // conversion.
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        // The direction of the conversion is chosen from the header text of the edited column, so
        // renaming a header to drop or add "kg" changes which quantity is treated as the source.
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            // Without a Kg unit or with a density that is zero, negative or not loaded, litres and
            // Kg are taken as equal. Example: unit "L", 300 edited, both sides become 300.
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaL = qtaKg;

            } else {
                // A density of 99 or more is treated as not a usable ratio and the quantity is
                // copied unchanged between litres and Kg.
                if (massa < 99) {
                    // Kg divided by density gives litres, rounded to three decimals. Example: 1000
                    // Kg with massa 1.2 gives 833.333 L.
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            }

        } else {
            qtaL = t.getNewValue();
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaKg = qtaL;
            } else {
                if (massa < 99) {
                    // Litres times density gives Kg, rounded to three decimals. Example: 200 L
                    // with massa 1.05 gives 210.0 Kg.
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            }
        }

        // The stock check runs only when a new operation is being entered, tank management is on
        // and the tank does not belong to a group; in every other case the edited value is
        // accepted as typed.
        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {

                    //Controllo che l'utente non inserisca qtà maggiori della giacenza,
                    //solo se la vasca è gestita a litri oppure a Kg con massa volumica nota.
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            d.setColumn_qtaKg(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        d.setColumn_qtaKg(t.getNewValue());
                    }

                } else {
                    d.setColumn_qtaKg(t.getNewValue());
                }

            } else {
                d.setColumn_qtaKg(t.getNewValue());
            }
        } else {
            d.setColumn_qtaKg(t.getNewValue());
        }

        // After the stock check, the quantity not typed by the user is overwritten with the
        // converted value, which keeps the Kg and litre columns of the row in step.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            //togliere decimali qtaKg
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Same conversion and stock check as scaricoControlloKg, but the value that passes the check
     * is stored into the litre column instead of the Kg column.
     */
    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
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
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }

        double qtaKg = 0;
        double qtaL = 0;
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaL = qtaKg;

            } else {
                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    qtaL = qtaKg;
                }
            }

        } else {
            qtaL = t.getNewValue();
            if (!(um.toLowerCase().equals("kg")) || !(massa > 0)) {
                qtaKg = qtaL;

            } else {
                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    qtaKg = qtaL;
                }
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!flg_gruppoVaso) {

                    //Controllo che l'utente non inserisca qtà maggiori della giacenza,
                    //solo se la vasca è gestita a litri oppure a Kg con massa volumica nota.
                    if ((um.toLowerCase().equals("kg") && massa > 0) || (um.toLowerCase().equals("l"))) {
                        double fr = giacenza;
                        if (qtaL <= fr) {
                            // On a Kg column edit this first stores the Kg figure as litres; the
                            // follow-up assignment below replaces it with the converted litres.
                            d.setColumn_qtaL(t.getNewValue());
                        } else {
                            error = "La Qta inserita non può essere superiore alla Giacenza.";
                            FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                            return;
                        }
                    } else {
                        d.setColumn_qtaL(t.getNewValue());
                    }

                } else {
                    d.setColumn_qtaL(t.getNewValue());
                }

            } else {
                d.setColumn_qtaL(t.getNewValue());
            }
        } else {
            d.setColumn_qtaL(t.getNewValue());
        }

        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            //togliere decimali qtaKg
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

  


}
