/*
 * Collects the data for one vineyard plot in a modal form: variety, surface, plant count, surplus
 * and kilograms per plant, with the variety picked from a separate lookup window. Text formatters
 * set up in initialize limit the numeric fields to plain decimals. Saving copies the trimmed
 * values into fields and closes the window, and the getters return them once the window has
 * closed. Cancelling closes the window without touching the stored values.
 */
package vin.controller;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONException;

import vin.Class.WorkIndicatorDialog;

public class FinestraAppezzamentoController implements Initializable {

    @FXML
    private TextField editText_varieta;

    @FXML
    private TextField editText_superficie;

    @FXML
    private TextField editText_nrpiante;

    @FXML
    private TextField editText_codvarieta;

    @FXML
    private TextField editText_supero;

    @FXML
    private TextField editText_kgpianta;

    /**
     * Cancel closes the stage found through a field's scene; nothing is copied, so the getters
     * keep whatever was stored before, initially empty strings.
     */
    @FXML
    void btnAnnulla(ActionEvent event) {
        Stage s = (Stage) editText_nrpiante.getScene().getWindow();
        s.close();
    }

    
    /**
     * Values read by the getters; they stay empty until a successful save, except cod_varieta,
     * which the variety search sets on its own.
     */
    String varieta="";
    String superficie="";
    String nrpiante="";
    String cod_varieta="";
    String supero="";
    String kgpianta="";
    WorkIndicatorDialog wd = null;

    /**
     * Empty numeric fields become "0", so the check below treats blank and zero alike; e.g.
     * surface "" with plants "120" turns surface into "0" and fails the check. Supero may stay
     * "0", but plants, surface, kilograms per plant and variety are required. The locals shadow
     * the fields so nothing is stored until the check passes.
     */
    @FXML
    void btnSalva(ActionEvent event) {
        String varieta = editText_varieta.getText().trim();
        String superficie = editText_superficie.getText().trim();
        String nrpiante = editText_nrpiante.getText().trim();
        String supero = editText_supero.getText().trim();
        String kgpianta = editText_kgpianta.getText().trim();
        if(supero.equals("")){
            supero = "0";
        }
        if(kgpianta.equals("")){
            kgpianta = "0";
        }
        if(superficie.equals("")){
            superficie = "0";
        }
        if(nrpiante.equals("")){
            nrpiante="0";
        }

        // A failed check returns silently, leaving the window open and the stored values
        // unchanged.
        if(nrpiante.equals("0") || superficie.equals("0")
        || varieta.equals("") || kgpianta.equals("0")){
            return;
        }
        this.varieta = varieta;
        this.superficie = superficie;
        this.nrpiante = nrpiante;
        this.supero=supero;
        this.kgpianta=kgpianta;

        Stage s = (Stage) editText_nrpiante.getScene().getWindow();
        s.close();
    }

    /**
     * Opens the shared code/description search on the table sian_t_varieta and blocks in
     * showAndWait until it closes; an empty code then means nothing was chosen, otherwise the
     * description fills the variety field and the code goes to cod_varieta.
     */
    @FXML
    void btnCercaVarieta(ActionEvent event) throws JSONException, IOException {
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchTableCodiceDescrizione.fxml"));
        Parent rootLayout = (Parent) loader.load();

        Scene scene = new Scene(rootLayout);

        Stage stage = new Stage();
        stage.setTitle("Varietà");
        stage.setScene(scene);

        SearchTableCodiceDescrizioneController controller = loader.getController();
        controller.setTable("sian_t_varieta");
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setResizable(true);
        stage.showAndWait();

        String codice = controller.getCodice();
        String descr = controller.getDescrizione();
            if(!codice.equals("")){
                editText_varieta.setText(descr);
                cod_varieta=codice;
        }

    }
    
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The pattern accepts an empty string, digits, or digits followed by a dot and optional
        // decimals, e.g. "12", "12." and "12.5", but not ".5" or "1,5"; the filter drops any edit
        // whose resulting text doesn't match, so the field never holds other text.
        Pattern pattern1 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter1 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern1.matcher(change.getControlNewText()).matches() ? change : null;
            });
        editText_nrpiante.setTextFormatter(formatter1);
        
        Pattern pattern2 = Pattern.compile("\\d*|\\d+\\.\\d*");
            TextFormatter formatter2 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern2.matcher(change.getControlNewText()).matches() ? change : null;
            });
        editText_superficie.setTextFormatter(formatter2);
        
        // Each field gets its own TextFormatter while sharing pattern2, since a formatter can be
        // attached to only one control.
        TextFormatter formatter3 = new TextFormatter((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern2.matcher(change.getControlNewText()).matches() ? change : null;
            });
        TextFormatter formatter3e = new TextFormatter((UnaryOperator<TextFormatter.Change>) change -> {
                return pattern2.matcher(change.getControlNewText()).matches() ? change : null;
            });
        editText_supero.setTextFormatter(formatter3);
        editText_kgpianta.setTextFormatter(formatter3e);
    }

    public String getVarieta() {
        return varieta;
    }

    public String getSuperficie() {
        return superficie;
    }

    public String getNrpiante() {
        return nrpiante;
    }
    
    public String getCodVarieta() {
        return cod_varieta;
    }
    
    public String getSupero() {
        return supero;
    }
    
    public String getKgPianta() {
        return kgpianta;
    }
}
