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
import javafx.scene.control.DatePicker;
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
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchProdottoEticController;
import vin.controller.SearchVasca_2;

public class TabSCDSController implements Initializable
{
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();

    int idRowSelected = 0;

    @FXML
    private CheckBox check_idSian;
    @FXML
    public DatePicker dtp_data;

    @FXML
    private TableView<ColumnTablePoolCompleta> table_1S;

    @FXML
    public TextField editText_prodotto1;

    @FXML
    public TableView<ColumnTableOperazioniCantina> table_operazioni;

    public boolean flag_modifica = false;
    boolean GESTIONE_VASCHE = false;

    public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    WorkIndicatorDialog wd = null;

    //DIMENSIONE DELle liste di Operazioni    
    Integer WBS_SHOW_LISTE_OPERAZIONI = 0;
    boolean controlIfChangeDate = false;

    @FXML
    void btnSalvaMovimento(ActionEvent event)
    {
        try
        {
            // Reset first so a flag left over from an earlier save never carries into this one;
            // every branch below ends in lancio().
            controlIfChangeDate = false;

            // The date check applies only when editing an existing operation; new operations save
            // directly.
            if (flag_modifica)
            {
                String data_oper = "";
                LocalDate enddtp = dtp_data.getValue();

                if (enddtp != null)
                {
                    data_oper = enddtp.toString();
                }

                //CONTROLLO SE SI è SPUNTATA LA CASELLA CONTROLLO DATA PER EVITARE IL CONTROLLO DATE
                boolean trap = check_idSian.isSelected();

                // False when the picker date differs from the stored date of the row being edited;
                // an empty picker is passed as an empty string.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);

                //SE CHECK_ID_SIAN NON è SPUNTATA E LA DATA è CAMBIATA CHIEDE CONFERMA
                if (trap == false && dater == false)
                {
                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");
                    Optional<String> resultim = dialogim.showAndWait();

                    if (resultim.isPresent())
                    {
                        // Only the exact word PROCEDI, after trimming, sets the date-change flag;
                        // any other text, or closing the dialog, still saves but with the flag
                        // false.
                        if ((resultim.get().trim().trim()).equals("PROCEDI"))
                        {
                            controlIfChangeDate = true;
                            lancio();
                        } else
                        {
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else
                    {
                        controlIfChangeDate = false;
                        lancio();
                    }

                } else
                {
                    controlIfChangeDate = false;
                    lancio();
                }
            } else
            {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (ParseException | JSONException ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void modificaMovimentazione(ActionEvent event)
    {
        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null)
        {
            try
            {
                // Both product fields are locked while an existing operation is being edited.
                editText_prodotto1.setEditable(false);
                editText_prodotto3.setEditable(false);

                // Fields and state are cleared, and the operation list reloaded, before the
                // selected row is read back.
                clearCampi();
                resetta();
                refreshLista();

                // The selected id is kept in a field because the save path later compares the
                // picker date against this row's stored date.
                idRowSelected = oper.getColumn_id();

                //WORK INDICATOR DI ATTESA
                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

                //FINISH
                wd.addTaskEndNotification((result1) ->
                {
                    // The dialog reference is cleared in both branches so a later edit always
                    // builds a fresh indicator.
                    if (wd.labelWord.contains("#ERR"))
                    {
                        String h = wd.labelWord;
                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }
                    wd = null;
                }
                );

                //INIZIO        
                wd.exec("123", (inputParam) ->
                {
                    try
                    {
                        // Runs on the work indicator's worker, not the FX thread; any exception is
                        // only logged, and the end notification below reports only errors carried
                        // in the dialog's label word.
                        modifica(idRowSelected);
                    } catch (Exception ex1)
                    {
                        Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex1);
                    }
                    return 1;
                });
            } catch (JSONException ex)
            {
                Logger.getLogger(TabSCDSController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void refreshLista() throws JSONException
    {
        lista_operazioni.clear();

        // The list is replaced, not refilled, so the table must be re-bound to the new instance;
        // the size setting is passed negated, so 0 stays 0.
        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("SC", -WBS_SHOW_LISTE_OPERAZIONI);

        table_operazioni.setItems(lista_operazioni);
    }



    @FXML
    void btnCheckMexalDoc(ActionEvent event)
    {
        try
        {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

            if (oper != null)
            {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();
                List<Boolean> lastID = new ArrayList<>();

                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);

                // The id comes from the selected table row as a number, so it is concatenated
                // straight into the query text; each returned row becomes one "sigla serie/numero
                // data" line.
                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                if (!(data_select.contains("#ERR:")))
                {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    List<String> stringa = new ArrayList<>();

                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        final JSONObject rec = arrayJson.getJSONObject(i);

                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");
                    }

                    // The list's toString adds brackets and commas, which are stripped so the
                    // alert shows only the newline-separated document lines; a comma inside a
                    // sigla would be removed too.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());
                } else
                {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }
            }
        } catch (JSONException | ParseException e)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }


    @FXML
    private TableView<ColumnTablePoolCompleta> table_1I;
    @FXML
    public TextField editText_prodotto3;

    

    @FXML
    void btnAggiungi1I(ActionEvent event)
    {
        try
        {
            // The product typed in the first field is passed on as the search text.
            String prodotto = editText_prodotto1.getText().trim();

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdottoMexalEtic.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Vasca");
            stage.setScene(new Scene((Pane) loader.load()));
            HashMap lis = FXMLDocumentController.util.getParameters();
            ((Boolean) lis.get("GESTIONE_VASCHE")).booleanValue();
            SearchProdottoEticController controller = (SearchProdottoEticController) loader.getController();
            controller.setSearch(prodotto);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();
            String codice = controller.getCodice();
            String descr = controller.getDesString();
            // The row keeps the typed product and adds the code and description chosen in the
            // window; if nothing was chosen these come from the controller as they are.
            lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", 0.00, 0.00, "", "", "", "", null, 0.00, 0.00, false, "", "", null, null, codice, descr, "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));

            // Only the table is refreshed; the row is added to the same list used by the S table.
            table_1I.refresh();
        } catch (IOException ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        } catch (Exception ex)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    @FXML
    void btnAggiungi1S(ActionEvent event)
    {
        try
        {
            HashMap map = FXMLDocumentController.util.getParameters();
            // Cast from the parameters map: a missing key gives null and the unboxing throws,
            // which the catch below does not handle.
            boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");

            String prodotto = editText_prodotto1.getText().trim();

            String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);

            String categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

            double massa = 0.00;

            // An empty product code adds nothing; the lookups above still run with the empty code.
            if (!(prodotto.equals("")))
            {
                if (!(sian.contains("#ERR")))
                {
                    JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);

                    // If several records come back, the last one's density wins; with none,
                    // density stays 0.
                    for (int i = 0; i < ar.length(); i++)
                    {
                        final JSONObject obj = ar.getJSONObject(i);
                        massa = obj.getDouble("sian_massa_volumica");
                    }
                }

                // Tank selection is offered for products measured in litres, or in kilograms only
                // when a positive density lets the weight be tied to a volume; otherwise the
                // product is added without a tank.
                if ((um.toLowerCase()).equals("l") || (((um.toLowerCase()).equals("kg")) && (massa > 0)))
                {
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
                    Stage stage = new Stage();
                    stage.setMaximized(false);
                    stage.setTitle("Vasca");
                    stage.setScene(new Scene((Pane) loader.load()));

                    SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();

                    if (GESTIONE_VASCHE)
                    {
                        // With tank management on, only tanks holding stock of this product are
                        // listed; single quotes are doubled so the code cannot end the SQL string
                        // early.
                        controller2.setSearch("", " WHERE giacenza>0 AND cod_tipo_vino='" + prodotto.replace("'", "''") + "'  GROUP BY codice_vaso ");
                    } else
                    {
                        controller2.setSearch(" GROUP BY codice_vaso ", "");
                    }

                    stage.initModality(Modality.APPLICATION_MODAL);
                    stage.setResizable(false);
                    stage.showAndWait();

                    List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas();
                    String codiceV, descrV;
                    Double giacenzaV, capacitaV, residuoV;
                    int idV;

                    // A null list means the search window was closed without choosing.
                    if (listas != null)
                    {
                        for (int o = 0; o < listas.size(); o++)
                        {
                            codiceV = listas.get(o).getColumn_codice_vaso();
                            descrV = listas.get(o).getColumn_descr_vaso();
                            capacitaV = listas.get(o).getColumn_capacita();
                            residuoV = listas.get(o).getColumn_residuo();
                            giacenzaV = listas.get(o).getColumn_esi();
                            idV = listas.get(o).getColumn_id();

                            // Rows with an empty tank code are skipped.
                            if (!codiceV.equals(""))
                            {
                                int s = 0;

                                for (int i = 0; i < lista_1.size(); i++)
                                {
                                    if (lista_1.get(i).getColumn_codiceVasca().equals(codiceV))
                                    {
                                        s++;
                                    }
                                }

                                // A tank already in the list is not added twice; the user gets a
                                // notice instead.
                                if (s == 0)
                                {
                                    // Quantities start at zero, rounded to three decimals like the
                                    // other quantity fields.
                                    lista_1.add(new ColumnTablePoolCompleta(idV, prodotto, "", codiceV, descrV, giacenzaV, residuoV, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.00, 3), FXMLDocumentController.util.MyMathRound(0.00, 3), false, "", "", null, null, "", "", "", 0.00, "", "", "", "", "", "", "", "", "", capacitaV));

                                    table_1S.refresh();
                                } else
                                {
                                    FXMLDocumentController.toast.startToast("Vasca già inserita." , "INFORMAZIONE", "INFORMAZIONE");
                                }
                            }
                        }
                    }
                } else
                {
                    //PRODOTTO SENZA VASCA: AGGIUNGE LA RIGA CON LA GIACENZA DEL PRODOTTO
                    JSONArray arrayJson = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                    Double giacenza = 0.00;

                    // With several stock records the last one's litres are used; with none the
                    // stock stays 0.
                    for (int i = 0; i < arrayJson.length(); i++)
                    {
                        try
                        {
                            final JSONObject rec = arrayJson.getJSONObject(i);
                            giacenza = rec.getDouble("litri");
                        } catch (JSONException ex)
                        {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                        }
                    }

                    lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0.00, "", "", "", "", null, FXMLDocumentController.util.MyMathRound(0.00, 3), FXMLDocumentController.util.MyMathRound(0.00, 3), false, "", "", null, null, "", "", "", 0.00, "", "", "", "", "", "", "", "", "", 0.00));
                    table_1S.refresh();
                }
            }
        } catch (IOException | URISyntaxException | JSONException e)
        {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }
    }



}
