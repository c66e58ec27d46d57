/*
 * Small form that captures one trimmed code and can show the text of rule R013; the caller reads
 * the code through getCodice after the window closes.
 */
package belbezo.controller;

import belbezo.classi.Regole;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import vin.controller.FXMLDocumentController;

public class FinestraDauImportazioneController implements Initializable{
    @FXML
    private StackPane stack;
    @FXML
    private AnchorPane parent;
    @FXML
    private FontAwesomeIconView btn_close;
    @FXML
    private TextField editText_codice;
    @FXML
    private JFXButton btn_salva;

    public AnchorPane getParent() {
        return parent;
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
      
    }

    
    @FXML
    private void btnClose(MouseEvent event) {
        // Leaves codice unchanged, so getCodice returns the value from setCodice or an earlier
        // save, else empty.
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }
    
    /**
     * setCodice stores a value without writing it into editText_codice.
     */
    String codice = "";
    @FXML
    private void btnSalva(ActionEvent event) {
         codice = editText_codice.getText().trim();
         
         Stage stage = (Stage) btn_close.getScene().getWindow();
         stage.close();
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }
    
    Regole regole = new Regole();
    @FXML
    private void btnR013(ActionEvent event) {
        // Shows the R013 text as an information alert hosted in the stack pane, without closing
        // the form.
        FXMLDocumentController.util.alertWindow(stack, regole.R013(), "R013", "information");
    }
    
}
