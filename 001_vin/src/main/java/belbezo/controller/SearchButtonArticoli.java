/*
 * Dialog controller that collects three search values (codice, codice mexal, denominazione) and
 * can open a second, undecorated product-search window to fill the codice field. Save copies the
 * trimmed text of the three fields into public strings and closes the window. A caller that shows
 * this window and waits for it can then read those values through the getters. Closing with the
 * icon leaves the strings as they were, which is empty for a fresh instance. The product-search
 * window is loaded from FXML, can be dragged by its root pane through handlers that share two
 * offset fields, and returns its codice once it closes.
 */
package belbezo.controller;

import com.jfoenix.controls.JFXButton;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SearchButtonArticoli implements Initializable {

    @FXML
    public AnchorPane parent;
   @FXML
    private JFXButton btn_salva;
    @FXML
    private FontAwesomeIconView btn_close;
    /**
     * Starts as an empty string, so a caller never gets null back even when the window is closed
     * without saving.
     */
    public String codice = "";
    public String codice_mexal = "";
    public String denominazione = "";
    @FXML
    private TextField editText_codice;
    @FXML
    private TextField editText_codicemexal;
    @FXML
    private TextField editText_denominazione;

    @FXML
    void btnClose(MouseEvent event) {
        Stage stage = (Stage) btn_close.getScene().getWindow();
        stage.close();
    }

    @FXML
    void btnSalva(ActionEvent event) {
        // Values are read only here, so text typed and then abandoned through the close icon never
        // reaches the getters.
        codice = editText_codice.getText().trim();
        codice_mexal = editText_codicemexal.getText().trim();
        denominazione = editText_denominazione.getText().trim();
         // btn_close only serves to reach the window; any node in this scene would give the same
         // stage.
         Stage stage= (Stage)btn_close.getScene().getWindow();
        stage.close();
    }
    /**
     * Initializes the controller class.
     */

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }

    public AnchorPane getParent() {
        return parent;
    }




    public JFXButton getBtn_salva() {
        return btn_salva;
    }

    public FontAwesomeIconView getBtn_close() {
        return btn_close;
    }

    public String getCodice() {
        return codice;
    }

    public String getCodice_mexal() {
        return codice_mexal;
    }

    public String getDenominazione() {
        return denominazione;
    }

    
    /**
     * Point inside the product window's scene where the last mouse press landed. The press handler
     * sets it and the drag handler reads it. These are instance fields because the anonymous
     * handlers cannot assign a captured local.
     */
    double xOffset = 0; 
    double yOffset = 0; 

    @FXML
    private void btnSearchArt(ActionEvent event) throws IOException{
    // The leading slash makes the path resolve from the classpath root rather than relative to
    // this class's package.
    FXMLLoader loader = new FXMLLoader(getClass().getResource("/belbezo/view/SearchProdottoEAD.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Prodotto");
        // load() must run before getController(), which returns null until the FXML has been
        // loaded.
        stage.setScene(new Scene((Pane) loader.load()));
        SearchProdottoEAD controller
                = (SearchProdottoEAD) loader.getController();
        // initStyle is allowed only before the stage is first shown; without decorations there is
        // no title bar, hence the drag handlers below.
        stage.initStyle(StageStyle.UNDECORATED);
        stage.initOwner(((Node) event.getSource()).getScene().getWindow());
       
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
                // The stage keeps the grabbed point under the cursor. Example: pressed at scene
                // (40,10) with the mouse now at screen (500,300), the stage moves to (460,290).
                stage.setX(event.getScreenX() - xOffset); 
                stage.setY(event.getScreenY() - yOffset); 
                stage.setOpacity(0.8f); 
            } 
        }); 
        // Opacity is also restored on mouse release below, so a plain mouse drag that is not a
        // drag-and-drop gesture still returns to full opacity.
        controller.getParent().setOnDragDone(new EventHandler<DragEvent>() { 
            @Override 
            public void handle(DragEvent event) { 
                stage.setOpacity(1.0f); 
            } 
        }); 
        controller.getParent().setOnMouseReleased(new EventHandler<MouseEvent>(){ 
            @Override 
            public void handle(MouseEvent event) { 
                stage.setOpacity(1.0f); 
            } 
        });
        // Blocks until the product window closes, so the getCodice() call below sees the value the
        // child set before closing.
        stage.showAndWait();
        stage.setResizable(false);
        String codice = controller.getCodice();
        // Whatever the child returns is written into the field, replacing what the user typed.
        editText_codice.setText(codice);
    
}
}
