package belbezo.controller.operazioni;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableSoggettiEAD;
import belbezo.controller.FinestraDettDAAController;
import belbezo.controller.SearchButtonEAD;
import com.jfoenix.controls.JFXTimePicker;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.controller.FXMLDocumentController;

public class Ie815Controller implements Initializable {

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipodestinazione;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_unitatrasporto;

    @FXML
    private TextField editText_duratatrasp;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_responsabiletrasp;

    @FXML
    private CheckBox chk_differita;

    @FXML
    private TextField editText_codicesped;

    @FXML
    private TextField editText_denominazionesped;

    @FXML
    private TextField editText_codiceidentifsped;

    @FXML
    private TextField editText_indirizzosped;

    @FXML
    private TextField editText_numerocivicosped;

    @FXML
    private TextField editText_capsped;

    @FXML
    private TextField editText_cittasped;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrsped;

    @FXML
    private TextField editText_codicelsped;

    @FXML
    private TextField editText_denominazionelsped;

    @FXML
    private TextField editText_codidentificativolsped;

    @FXML
    private TextField editText_indirizzolsped;

    @FXML
    private TextField editText_numerocivicolsped;

    @FXML
    private TextField editText_caplsped;

    @FXML
    private TextField editText_cittalsped;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrlsped;

    @FXML
    private TextField editText_codicedest;

    @FXML
    private TextField editText_denominazionedest;

    @FXML
    private TextField editText_codiceeoridest;

    @FXML
    private TextField editText_indirizzodest;

    @FXML
    private TextField editText_numerocivicodest;

    @FXML
    private TextField editText_capdest;

    @FXML
    private TextField editText_cittadest;

    @FXML
    private TextField editText_codicestatomembro;

    @FXML
    private TextField editText_numeroseriecert;

    @FXML
    private TextField editText_codiceldest;

    @FXML
    private TextField editText_denominazioneldest;

    @FXML
    private TextField editText_identificativoldest;

    @FXML
    private TextField editText_indirizzoldest;

    @FXML
    private TextField editText_numerocivicoldest;

    @FXML
    private TextField editText_capldest;

    @FXML
    private TextField editText_cittaldest;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrldest;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_codicemodtrasp;

    @FXML
    private TextField editText_infaggtrasp;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfaggtrasp;

    @FXML
    private TextField editText_codiceaziendatrasp;

    @FXML
    private TextField editText_denominazioneaztrasp;

    @FXML
    private TextField editText_identificativoaztrasp;

    @FXML
    private TextField editText_indirizzoaztrasp;

    @FXML
    private TextField editText_numeroaztrasp;

    @FXML
    private TextField editText_capaztrasp;

    @FXML
    private TextField editText_cittaaztrasp;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguatrasp;

    @FXML
    private TextField editText_codiceprimotrasp;

    @FXML
    private TextField editText_denominazioneprimotrasp;

    @FXML
    private TextField editText_identificativoprimotrasp;

    @FXML
    private TextField editText_indirizzoprimotrasp;

    @FXML
    private TextField editText_numerocivicoprimotrasp;

    @FXML
    private TextField editText_capprimotrasp;

    @FXML
    private TextField editText_cittaprimotrasp;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguadescrprimotrasp;

    @FXML
    private TextField editText_numerodocdaae;

    @FXML
    private ComboBox<CodiceDescrizione> cmbx_tipologiaspeddaae;

    @FXML
    private DatePicker dtp_datadocsped;

    @FXML
    private JFXTimePicker dtp_oradocsped;

    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_tipologiagaranti;

    @FXML
    private TextField editText_codicecontogarsped;

    @FXML
    private TextField editText_tipologiagarsped;

    @FXML
    private TextField editText_importogarsped;

    @FXML
    private TextField editText_codicecontogardest;

    @FXML
    private TextField editText_tipologiagardest;

    @FXML
    private TextField editText_importogardest;

    @FXML
    private TextField editText_codicecontogartrasp;

    @FXML
    private TextField editText_tipologiagartrasp;

    @FXML
    private TextField editText_importogartrasp;

    @FXML
    private TextField editText_codicecontogarprop;

    @FXML
    private TextField editText_tipologiagarprop;

    @FXML
    private TextField editText_importogarprop;

    @FXML
    private TextField editText_numerodaa;

    boolean flg_modifica = false;
    String arc = "";

    /**
     * Fills both sender field groups from the current company's registry row, and sets their
     * description language to Italian.
     */
    private void selectAziendaSpeditore() throws JSONException {
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<Integer> lenghtBidimensionalArray = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();

        String data_select = "";
        // lastID, tipoSQL, strSQL and lenghtBidimensionalArray are parallel lists with one entry
        // per statement. A single select is sent, so each list holds exactly one entry.
        lastID.add(false);

        String str = "SELECT azienda,IFNULL(ragsoc,'') AS ragsoc,IFNULL(nome,'') AS nome,descrizione,codfisc,piva,indirizzo,cap,localita,provincia,id_installazione FROM mxdbr.azie_ana "
                + "WHERE azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' ";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        // On a reply marked "#ERR:" the sender fields are left exactly as they were.
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            // Every returned row overwrites the same fields, so with several rows the last one is
            // what the form shows.
            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject rec = arrayJson.getJSONObject(i);
                rec.get("azienda").toString();
                String ragsoc = rec.get("ragsoc").toString();
                String nome = rec.get("nome").toString();
                rec.get("descrizione").toString();
                rec.get("codfisc").toString();
                rec.get("piva").toString();
                String indirizzo = rec.get("indirizzo").toString();
                String cap = rec.get("cap").toString();
                String localita = rec.get("localita").toString();
                rec.get("provincia").toString();

                // the house number follows the first comma of the address
                String numero_civico = "";
                // With no comma the whole string stays as the address and the house number stays
                // empty.
                if (indirizzo.contains(",")) {
                    // Only the first comma splits the address, and the number is not trimmed. "Via
                    // Roma, 12" gives number " 12" and address "Via Roma"; "Via Roma, 12, int 3"
                    // gives number " 12, int 3".
                    numero_civico = indirizzo.substring(indirizzo.indexOf(",") + 1, indirizzo.length());
                    indirizzo = indirizzo.substring(0, indirizzo.indexOf(","));

                }

                // Each value is written to both sender field groups, the ones with "l" in the name
                // and the ones without, so the two always start identical.
                editText_numerocivicolsped.setText(numero_civico);
                editText_numerocivicosped.setText(numero_civico);

                editText_indirizzolsped.setText(indirizzo);
                editText_indirizzosped.setText(indirizzo);

                editText_cittalsped.setText(localita);
                editText_cittasped.setText(localita);

                editText_caplsped.setText(cap);
                editText_capsped.setText(cap);

                // IFNULL in the query turns missing names into empty strings, so the text never
                // reads "null". An empty nome still leaves a trailing space after ragsoc.
                editText_denominazionelsped.setText(ragsoc + " " + nome);
                editText_denominazionesped.setText(ragsoc + " " + nome);

                // Both sender identifier fields get the same global code, not a value from the
                // query row.
                editText_codidentificativolsped.setText(FXMLDocumentController.GLOBAL_ICQRF);
                editText_codiceidentifsped.setText(FXMLDocumentController.GLOBAL_ICQRF);

                CodiceDescrizioneComboBox descrvo = new CodiceDescrizioneComboBox("IT", "Italiano");

                cmbx_linguadescrlsped.getSelectionModel().select(descrvo);
                cmbx_linguadescrsped.getSelectionModel().select(descrvo);

            }
        }
    }

    /**
     * Returns the form to a blank new-document state: clears the in-memory lists, empties every
     * text and date field, puts combo boxes back on their first item, and turns editing mode off.
     */
    private void resetta() {
        arc = "";
        // Saving is enabled again, so a form left read-only by an earlier document becomes
        // editable after a reset.
        btn_salva.setDisable(false);
        nazione_accisa = "";
        sigla_doc_import = "";
        flg_docmexaloc = false;
        cmbx_nazioneimpaccisa.getSelectionModel().selectFirst();

        // Clearing the backing lists also empties the tables bound to them, with no separate table
        // reset.
        lista_certificati.clear();
        lista_garanti.clear();
        lista_detttrasp.clear();
        lista_dau.clear();
        lista_dettdaa.clear();

        editText_codiceeidentificativodest.setText("");

        editText_codiceeoridest.setText("");
        editText_numerodaa.setText("");
        editText_capaztrasp.setText("");
        editText_capdest.setText("");
        editText_capldest.setText("");
        editText_caplsped.setText("");
        editText_capprimotrasp.setText("");
        editText_capsped.setText("");
        editText_cittaaztrasp.setText("");
        editText_cittadest.setText("");
        editText_cittaldest.setText("");
        editText_cittalsped.setText("");
        editText_cittaprimotrasp.setText("");
        editText_cittasped.setText("");
        editText_codiceaziendatrasp.setText("");
        editText_codicedest.setText("");
        editText_codiceldest.setText("");
        editText_codicelsped.setText("");
        editText_codiceprimotrasp.setText("");
        editText_codicesped.setText("");
        editText_codicecontogardest.setText("");
        editText_codicecontogarprop.setText("");
        editText_codicecontogarsped.setText("");
        editText_codicecontogartrasp.setText("");
        editText_codicestatomembro.setText("");

        cmbx_codiceuffafiscale.getSelectionModel().selectFirst();
        editText_codiceufficioesp.setText("");
        cmbx_codiceuffsped.getSelectionModel().selectFirst();

        editText_codidentificativolsped.setText("");
        editText_codiceeoridest.setText("");
        editText_codiceidentifsped.setText("");
        editText_identificativoaztrasp.setText("");
        editText_identificativoldest.setText("");
        editText_identificativoprimotrasp.setText("");
        editText_denominazioneaztrasp.setText("");
        editText_denominazionedest.setText("");
        editText_denominazioneldest.setText("");
        editText_denominazionelsped.setText("");
        editText_denominazioneprimotrasp.setText("");
        editText_denominazionesped.setText("");
        editText_duratatrasp.setText("");
        editText_importogardest.setText("");
        editText_importogarprop.setText("");
        editText_importogarsped.setText("");
        editText_importogartrasp.setText("");
        editText_indirizzoaztrasp.setText("");
        editText_indirizzodest.setText("");
        editText_indirizzoldest.setText("");
        editText_indirizzolsped.setText("");
        editText_indirizzoprimotrasp.setText("");
        editText_indirizzosped.setText("");
        editText_infaggtrasp.setText("");
        editText_numeroaztrasp.setText("");
        editText_numerocivicodest.setText("");
        editText_numerocivicoldest.setText("");
        editText_numerocivicolsped.setText("");
        editText_numerocivicoprimotrasp.setText("");
        editText_numerocivicosped.setText("");
        editText_numerodocdaae.setText("");
        editText_numeroseriecert.setText("");
        editText_tipologiagardest.setText("");
        editText_tipologiagarprop.setText("");
        editText_tipologiagarsped.setText("");
        editText_tipologiagartrasp.setText("");
        dtp_datadocdaae.setValue(null);
        dtp_datadocsped.setValue(null);
        dtp_oradocsped.setValue(null);
        chk_differita.selectedProperty().setValue(false);
        // flg_modifica goes back to false, so the next save is treated as a new document rather
        // than an edit.
        flg_modifica = false;

        cmbx_linguadescrprimotrasp.getSelectionModel().selectFirst();
        cmbx_linguatrasp.getSelectionModel().selectFirst();
        cmbx_linguadescrdest1.getSelectionModel().selectFirst();
        cmbx_linguadescrsped.getSelectionModel().selectFirst();
        cmbx_linguadescrldest.getSelectionModel().selectFirst();
        cmbx_linguadescrlsped.getSelectionModel().selectFirst();
        cmbx_linguainfaggtrasp.getSelectionModel().selectFirst();
        // Clearing before selectFirst makes the selection actually change even when the first item
        // was already selected. Listeners on these combo boxes therefore fire on every reset.
        cmbx_codicemodtrasp.getSelectionModel().clearSelection();
        cmbx_codicemodtrasp.getSelectionModel().selectFirst();
        cmbx_tipologiagaranti.getSelectionModel().selectFirst();
        cmbx_responsabiletrasp.getSelectionModel().clearSelection();
        cmbx_responsabiletrasp.getSelectionModel().selectFirst();
        cmbx_tipodestinazione.getSelectionModel().clearSelection();
        cmbx_tipodestinazione.getSelectionModel().selectFirst();
        cmbx_tipologiaspeddaae.getSelectionModel().selectFirst();
        cmbx_tipomessaggio.getSelectionModel().selectFirst();
        cmbx_unitatrasporto.getSelectionModel().clearSelection();
        cmbx_unitatrasporto.getSelectionModel().selectFirst();
    }

    /**
     * Opens the modal document search. After it closes, the list is reloaded filtered by
     * reference, local draft number and date range, each combined with AND.
     */
    @FXML
    private void btnRicerca(ActionEvent event) {
        try {
            FXMLLoader loader;
            loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchButtonEAD.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca Documenti");
            stage.setScene(new Scene((Pane) loader.load()));
            SearchButtonEAD controller = (SearchButtonEAD) loader.getController();
            controller.parent.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // The press point is stored in scene coordinates so a later drag can keep that
                    // same point under the cursor.
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.parent.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // Window position equals the screen cursor minus the grab offset. Pressing at
                    // scene (30,10) and dragging to screen (500,300) places the stage at
                    // (470,290).
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    // The window is dimmed while moving; both release and drag-done restore full
                    // opacity, so whichever event arrives first undims it.
                    stage.setOpacity(0.8f);
                }
            });
            controller.parent.setOnDragDone(new EventHandler<DragEvent>() {
                @Override
                public void handle(DragEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            controller.parent.setOnMouseReleased(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setOpacity(1.0f);
                }
            });
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initStyle(StageStyle.UNDECORATED);
            // The owner is the window holding the clicked button, so the modal search stays above
            // it and blocks input to it.
            stage.initOwner(((Node) event.getSource()).getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();
            // showAndWait blocks until the search window closes, so the getters below read the
            // values the user left in it.
            String ander = "";
            // search values are escaped before being embedded in the SQL filter
            String arc = controller.getArc().replace("\\", "\\\\").replace("'", "''");
            String numero_localdraft = controller.getNumero_localedraft().replace("\\", "\\\\").replace("'", "''");
            String dadata = controller.getDadata().replace("\\", "\\\\").replace("'", "''");
            String adata = controller.getAdata().replace("\\", "\\\\").replace("'", "''");
            if (!arc.equals("")) {
                ander = ander + " AND arc LIKE '%" + arc + "%' ";
            }

            if (!numero_localdraft.equals("")) {
                ander = ander + " AND numero_localedraftdaa LIKE '%" + numero_localdraft + "%' ";
            }

            if (!dadata.equals("")) {
                // Both date bounds are inclusive, so a single day is found by giving the same
                // value for start and end.
                ander = ander + " AND data_operazione>='" + dadata + "' ";
            }
            if (!adata.equals("")) {
                ander = ander + " AND  data_operazione<='" + adata + "' ";
            }
            // When every search field is empty, no filter is built and the list keeps its current
            // contents instead of being reloaded unfiltered.
            if (!ander.equals("")) {
                refreshList(ander);
            }
        } catch (Exception e) {
            // Any failure while loading or filtering is only printed to standard output, and the
            // list is left unchanged.
            System.out.println(e.toString());
        }
    }

    @FXML
    void btnEliminaGarante(ActionEvent event) {
        // With nothing selected there is nothing to remove; the table is refreshed anyway.
        ColumnTableSoggettiEAD oper = table_garanti.getSelectionModel().getSelectedItem();
        if (oper != null) {
            lista_garanti.remove(oper);
        }
        table_garanti.refresh();
    }

    @FXML
    void btnAggiungiGarante(ActionEvent event) {
        try {
            // Searches for a guarantor starting from an empty filter. Load, address and JSON
            // failures are logged, and the guarantor list is left as it was.
            ricercaSoggettoGarante("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void btnCercaSped(ActionEvent event) {
        try {
            // Searches for a sender starting from an empty filter; failures are logged the same
            // way as for guarantors.
            ricercaSoggettoSped("", RICERCA_BELBEZO_MEXAL);
        } catch (IOException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(Ie815Controller.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the modal detail editor and passes it the state used for the excise calculation. On
     * return, the rows it produced are added and the excise is recalculated.
     */
    @FXML
    void btnAggiungiDettDAA(ActionEvent event) throws IOException {
        // New detail rows can be added by hand only while flg_docmexaloc is false. Otherwise the
        // user gets a notice and no window opens.
        if (!flg_docmexaloc) {
            FXMLLoader loader;
            loader = new FXMLLoader(getClass().getResource("/belbezo/view/FinestraDettDAA.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("DETTAGLI DAA");
            stage.setScene(new Scene((Pane) loader.load()));
            FinestraDettDAAController controller = (FinestraDettDAAController) loader.getController();
            String tipo_destinazione = "";
            String stato_calcolaaccise = "";
            CodiceDescrizione tdes = cmbx_tipodestinazione.getSelectionModel().getSelectedItem();
            if (tdes != null) {

                tipo_destinazione = tdes.getCodice();

            }

            // Destination type "6" takes the excise state from the selected country. Every other
            // type takes the first two characters of the trimmed destination identifier, so
            // "IT00012345" gives "IT". That path needs at least two characters once trimmed.
            if (tipo_destinazione.equals("6")) {
                CodiceDescrizione desf = cmbx_nazioneimpaccisa.getSelectionModel().getSelectedItem();
                if (desf != null) {
                    stato_calcolaaccise = desf.getCodice();

                    // The chosen country is also kept in nazione_accisa, which resetta clears back
                    // to empty.
                    nazione_accisa = desf.getCodice();
                }
            } else {
                String codiceidentif_dest = editText_codiceeidentificativodest.getText().trim();
                if (!codiceidentif_dest.equals("")) {

                    stato_calcolaaccise = codiceidentif_dest.substring(0, 2);
                }

            }

            // The state must be set before the window opens, because the dialog computes with it
            // while it is shown.
            controller.setStato_calcoloaccisa(stato_calcolaaccise);

            controller.getParent().setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                }
            });
            controller.getParent().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    stage.setX(event.getScreenX() - xOffset);
                    stage.setY(event.getScreenY() - yOffset);
                    stage.setOpacity(0.8f);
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
            // The detail window is owned by the window showing the sender code field, tying it to
            // this form for modality.
            stage.initOwner(editText_codicesped.getScene().getWindow());
            stage.setResizable(false);
            stage.showAndWait();

            // Rows are appended to the existing detail list, not replacing it. The excise is
            // recalculated only when the detail window returned a list.
            if (controller.getLista_dettdaa() != null) {
                ObservableList<ColumnTableDettDAA> listes = controller.getLista_dettdaa();
                lista_dettdaa.addAll(listes);
                calcolaAccisa(null,stato_calcolaaccise);
            }

        } else {
            FXMLDocumentController.util.alertWindow(stack, "Funzione non attiva ! Funzione Import Mexal attiva !", "ATTENZIONE", "information");
        }

    }

}
