/*
 * Dialog controller for one packaging entry: number of packages, seal identifier, seal information
 * and its language, packaging identifier and packaging type. initialize binds the language combo
 * to lista_t_001 at once and fills it from belbezo_t_001 after the scene exists, reporting load
 * errors as a toast. setModifica pre-fills the form for editing, and btnSearchTipoImb picks the
 * packaging type from a modal search over belbezo_t_010. btnSalva copies the form into the string
 * fields, runs the C028 and C012 checks into errori and closes the window, after which the values
 * are read through the getters.
 */
package belbezo.controller;

import belbezo.classi.Condizioni;
import belbezo.classi.Regole;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.Ricerca;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;
import vin.controller.SearchTableCodiceDescrizioneController;

public class FinestraImballaggiController implements Initializable {

    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_numeroimb;
    @FXML
    private TextField editText_identificativocommsig;
    @FXML
    private TextField editText_infsig;
    @FXML
    private ComboBox<CodiceDescrizioneComboBox> cmbx_linguainfsig;
    @FXML
    private TextField editText_identificativoimb;
    @FXML
    private JFXButton btn_salva;

    /**
     * Language choices; after each load the first entry is null so the combo can show no language.
     */
    ObservableList<CodiceDescrizioneComboBox> lista_t_001 = FXCollections.observableArrayList();
    ObservableList<CodiceDescrizione> lista_t010 = FXCollections.observableArrayList();
    WorkIndicatorDialog wd = null;
    @FXML
    private StackPane stack;
    @FXML
    private TextField editText_tipoimb;
    /**
     * Form values as of the last save, or as set through the setters; lingua_descrinfsig is only
     * updated when a language is selected.
     */
    String tipo_imb, numero_imb, identificativosig, infsig, lingua_infsig, identificativoimb, lingua_descrinfsig;

    public String getLingua_descrinfsig() {
        return lingua_descrinfsig;
    }

    public String getTipo_imbdescr() {
        return tipo_imbdescr;
    }

    public String getTipo_imb() {
        return tipo_imb;
    }

    public String getNumero_imb() {
        return numero_imb;
    }

    public String getIdentificativosig() {
        return identificativosig;
    }

    public String getInfsig() {
        return infsig;
    }

    public String getLingua_infsig() {
        return lingua_infsig;
    }

    public String getIdentificativoimb() {
        return identificativoimb;
    }

    public AnchorPane getParent() {
        return parent;
    }

    /**
     * lingua_infsig must be non-null. A non-empty code is selected as a new item built from the
     * code and the description found by Ricerca.getDescrizioneT001; an empty code selects the
     * first item, which is the null entry once the list has loaded.
     */
    public void setModifica(String tipo_imb, String numero_imballaggi, String identificativosig, String infsig, String identificativoimb, String lingua_infsig, String lingua_descrinfsig) throws JSONException {
        editText_numeroimb.setText(numero_imballaggi);
        editText_identificativocommsig.setText(identificativosig);
        editText_infsig.setText(infsig);
        editText_identificativoimb.setText(identificativoimb);

        if (!lingua_infsig.equals("")) {
            Ricerca ricerca = new Ricerca();
            CodiceDescrizioneComboBox drt = new CodiceDescrizioneComboBox(lingua_infsig, ricerca.getDescrizioneT001(lingua_infsig));
            cmbx_linguainfsig.getSelectionModel().select(drt);
        } else {
            cmbx_linguainfsig.getSelectionModel().selectFirst();
        }

        editText_tipoimb.setText(tipo_imb);
    }

    public void setTipo_imb(String tipo_imb) {
        this.tipo_imb = tipo_imb;
    }

    public void setNumero_imb(String numero_imb) {
        this.numero_imb = numero_imb;
    }

    public void setIdentificativosig(String identificativosig) {
        this.identificativosig = identificativosig;
    }

    public void setInfsig(String infsig) {
        this.infsig = infsig;
    }

    public void setLingua_infsig(String lingua_infsig) {
        this.lingua_infsig = lingua_infsig;
    }

    public void setIdentificativoimb(String identificativoimb) {
        this.identificativoimb = identificativoimb;
    }

    public void setLingua_descrinfsig(String lingua_descrinfsig) {
        this.lingua_descrinfsig = lingua_descrinfsig;
    }

    public void setTipo_imbdescr(String tipo_imbdescr) {
        this.tipo_imbdescr = tipo_imbdescr;
    }

    public void setParent(AnchorPane parent) {
        this.parent = parent;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // During initialize the root is not yet in a scene, so getScene() would return null;
        // runLater defers the dialog creation until the window exists.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                wd = new WorkIndicatorDialog(cmbx_linguainfsig.getScene().getWindow(), "Caricamento in corso...");
                wd.addTaskEndNotification((result) -> {
                    // Only a non-empty labelWord is reported, and always as an error.
                    if (wd != null && wd.labelWord != null && !wd.labelWord.equals("")) {
                        FXMLDocumentController.toast.startToast(wd.labelWord, "ERRORE", "ERRORE");
                    }
                });
                wd.exec("123", inputParam -> {

                    try {
                        fillComboBoxLinguadescr();
                    } catch (Exception ex) {
                        // The exception message becomes labelWord, which the end notification
                        // shows.
                        wd.labelWord = ex.getMessage();
                    }
                    return 1;

                });
            }
        });
        cmbx_linguainfsig.setItems(lista_t_001);

    }

    /**
     * Rebuilds the list in place, so the combo bound in initialize sees the change. On a "#ERR:"
     * reply only the null entry remains. Codes are read with get(...).toString(), so numeric codes
     * become strings too.
     */
    private void fillComboBoxLinguadescr() throws JSONException {
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String data_select = "";
        lastID.add(false);

        lista_t_001.clear();
        lista_t_001.add(null);

        String str = "SELECT codice,descrizione FROM belbezo_t_001 ORDER BY descrizione ASC";
        strSQL.add(str);
        tipoSQL.add("select");
        lenghtBidimensionalArray.add(0);

        String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, lenghtBidimensionalArray);
        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++) {

                JSONObject rec = arrayJson.getJSONObject(i);
                String codice = rec.get("codice").toString();
                String descrizione = rec.getString("descrizione");

                lista_t_001.add(new CodiceDescrizioneComboBox(codice, descrizione));
            }
        }

    }

    @FXML
    void btnClose(MouseEvent event) {
        Stage stage = (Stage) cmbx_linguainfsig.getScene().getWindow();
        stage.close();
    }

    String tipo_imbdescr = "";
    List<String> errori = new ArrayList();

    @FXML
    private void btnSalva(ActionEvent event) {
        // errori is cleared on every save, so it only holds messages from this attempt.
        errori.clear();
        String ret = "";
        Condizioni cond = new Condizioni();
        // Each save overwrites these fields from the form; lingua_infsig falls back to "" when no
        // language or the null entry is selected.
        tipo_imb = "";
        numero_imb = editText_numeroimb.getText().trim();
        identificativosig = editText_identificativocommsig.getText().trim();
        infsig = editText_infsig.getText().trim();
        identificativoimb = editText_identificativoimb.getText().trim();

        lingua_infsig = "";
        CodiceDescrizioneComboBox drt = cmbx_linguainfsig.getSelectionModel().getSelectedItem();
        if (drt != null) {
            lingua_infsig = drt.getCodice();
            lingua_descrinfsig = drt.getDescrizione();
        }

        tipo_imb = editText_tipoimb.getText().trim();

        //  C028  --->  REGOLA SINTATTICA:  DATO NUMERABILE
        String numerabile = "";
        // C028 receives an empty first argument and the package count. When the result starts with
        // "#ERR:", substring(4) drops "#ERR" and keeps the colon: "#ERR: x" becomes "Imballaggi
        // (Numero imballi) : x".
        ret = cond.C028(numerabile, numero_imb);     
        if (ret.contains("#ERR:")) {
            ret = "Imballaggi (Numero imballi) " + ret.substring(4, ret.length());
            errori.add(ret);
        }
        
        //  C012  ---> REGOLA SINTATTICA:  TABELLA 001 DELLE NAZIONI/LINGUE
        int sizer=0;
        // sizer is 1 when seal information was typed and 0 otherwise; C012 gets it together with
        // the language code.
        if(!infsig.equals(""))
            sizer++;
        ret = cond.C012(lingua_infsig, sizer);     
        if (ret.contains("#ERR:")) {
            ret = "Imballaggi (Lingua informazioni sui sigilli) " + ret.substring(4, ret.length());
            errori.add(ret);
        }

        // The window closes whether or not errori holds messages.
        Stage stage = (Stage) cmbx_linguainfsig.getScene().getWindow();
        stage.close();
    }

    Regole regole = new Regole();

    /**
     * Each R-button shows the text of the matching Regole rule in an information alert over the
     * stack pane.
     */
    @FXML
    private void btnR92(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R092(), "R092", "information");
    }

    @FXML
    private void btnR97(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R097(), "R097", "information");
    }

    @FXML
    private void btnR16(ActionEvent event) {
        FXMLDocumentController.util.alertWindow(stack, regole.R016(), "R016", "information");
    }

    /**
     * showAndWait blocks until the search window closes; an empty code means nothing was picked,
     * and the type field and tipo_imbdescr then keep their previous values. The description is
     * kept only in tipo_imbdescr, exposed by getTipo_imbdescr.
     */
    @FXML
    private void btnSearchTipoImb(ActionEvent event) throws JSONException, IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);

        Stage stage = new Stage();
        stage.setTitle("Tipo Imballaggio");
        stage.setScene(scene);

        SearchTableCodiceDescrizioneController controller = loader.getController();
        // The search window lists the belbezo_t_010 table.
        controller.setTable("belbezo_t_010");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();

        String codice = controller.getCodice();
        String descr = controller.getDescrizione();

        if (!codice.equals("")) {
            editText_tipoimb.setText(codice);
            tipo_imbdescr = descr;
        }
    }

}
