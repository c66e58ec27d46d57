/*
 * Runs an import of external tables on the server in a background Task, while a modal window
 * loaded from ProgressImportDBEsterno.fxml shows a progress bar. start builds the window, binds
 * the bar to the task's progress, listens to the task's message, starts the task on a new thread
 * and then blocks in showAndWait until the window closes. The task reports its outcome only
 * through updateMessage and the shared typeAlert field. The message listener, run on the JavaFX
 * thread, closes the window on success and shows an alert for every message.
 */
package vin.Class;

import java.io.IOException;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

import vin.Wbs;
import vin.controller.FXMLDocumentController;

public class ProgressImportDBEsterno extends Application {
    
    public ObservableList<ColumnDocumentiTestata> lista_documenti_testata = null;
    public ObservableList<ColumnDocumentiRighe> lista_documenti_righe = null;
    public ObservableList<ColumnDocumentiVasche> lista_documenti_vasche = null;
    public ObservableList<ColumnDocumentiLotti> lista_documenti_lotti = null;

    Task copyWorker;
    Button btn_ok = null;
    /**
     * The worker sets this before each updateMessage call so that the listener shows the matching
     * alert type; the exception path leaves it unchanged, at ERROR on a first run.
     */
    Alert.AlertType typeAlert =  Alert.AlertType.ERROR;
   
    

    /**
     * Standalone entry point; launch calls start on the JavaFX thread.
     */
    public static void main(String[] args)  {
        launch(args);
    }

    
    
  public void start(Stage primaryStage) throws IOException {
        
        lista_documenti_testata = FXCollections.observableArrayList();
        lista_documenti_righe = FXCollections.observableArrayList();
        lista_documenti_vasche = FXCollections.observableArrayList();
        lista_documenti_lotti = FXCollections.observableArrayList();
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/ProgressImportDBEsterno.fxml"));
        Parent rootLayout = (Parent) loader.load();
        Scene scene = new Scene(rootLayout);
        primaryStage.setTitle("IMPORT "+Wbs.labelAziendale);
        primaryStage.getIcons().add(new Image(getClass().getResourceAsStream("/vin/images/registry.png")));
        primaryStage.setScene(scene);
        primaryStage.initModality(Modality.APPLICATION_MODAL);
        primaryStage.setResizable(false);
        // These lookups depend on the ids label_text, label_title and progressbar in the FXML; if
        // an id is missing, the lookup returns null and the following call fails.
        final Label label_text =(Label) scene.lookup("#label_text");
        final Label label_title =(Label) scene.lookup("#label_title");
        label_text.setText("Import in corso....");
        label_title.setText("Import");
        final ProgressBar progressBar = (ProgressBar) scene.lookup("#progressbar");
        progressBar.setProgress(0);
        //create a task
        copyWorker = createWorker();
         
        //progress bar.
        progressBar.progressProperty().unbind();
        progressBar.progressProperty().bind(copyWorker.progressProperty());
         
        //This method allows us to handle any changes in value for the message
        copyWorker.messageProperty().addListener(new ChangeListener<String>() {
             
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                
                // Must match exactly the text the worker sends on success.
                if(newValue.equals("Import completato con successo")){
                    copyWorker.cancel(true);
                    // A bound property cannot be set directly, so the bar is unbound before it is
                    // reset to 0.
                    progressBar.progressProperty().unbind();
                    progressBar.setProgress(0);
                    primaryStage.close();
                }
                
               
                // Runs for every message, including success, so a successful import also shows an
                // alert, using the INFORMATION type the worker set just before.
                FXMLDocumentController.util.alertWindow(typeAlert,"ERRORE", "", newValue);
                
            } 
        });
        
        // The task is started before showAndWait because that call blocks until the window is
        // closed, which happens through the message listener.
        new Thread(copyWorker).start();
        primaryStage.setScene(scene);
        primaryStage.showAndWait();
    }

            
  public Task createWorker() {
        
    return new Task() {
            @Override
            protected Object call() throws Exception {
                try{
                    // Any reply containing "#OK", and any blank reply, counts as success; any
                    // other reply becomes the alert text.
                    String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "ImportTabelleEsterne#@");
                    if (data_select.contains("#OK") || data_select.trim().equals("")){
                        typeAlert =  Alert.AlertType.INFORMATION;
                        updateMessage("Import completato con successo");     
                    }else{
                        typeAlert =  Alert.AlertType.ERROR;
                        updateMessage(data_select);     
                    }
                            

                }catch(Exception e){
                    // The exception text becomes the message, shown with whatever alert type is
                    // currently set.
                    updateMessage(e.toString());
                }
                    
                return true;
            }
        };
            
    }
   
    
}
