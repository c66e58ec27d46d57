/*
 * Wraps JavaFX file and directory choosers used to pick a file or folder, each starting in the
 * user's home directory. Callers first prepare a chooser with getFile or getDircetoryFile,
 * optionally add extension filters, and then call open or openDirectory to show it. Each dialog
 * gets a fresh Stage as its owner. The class extends Application only in form, since start refuses
 * to run.
 */
package vin.Uility;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Application;
import javafx.concurrent.Task;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.ToastFXMessages;

public class ImportFileCSV  extends Application{
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    
    static ToastFXMessages toast = new ToastFXMessages();
    private Desktop desktop = Desktop.getDesktop();
    
    private String cvsSplitBy="";  
 
    List<String> tipoSQL = new ArrayList<String>(); 
    List<String> strSQL = new ArrayList<String>();
    List<Integer> lenghtBidimensionalArray = new ArrayList<Integer>();
    List<Boolean> lastID = new ArrayList<>();
    String str = "";
    String data_select = "";
    String [][] tipo_ins = null;
    String [][] valore = null;
    List<Boolean> last_ID = new ArrayList<Boolean>();
    /**
     * getMapCSV hands out this same map instance, so callers share its contents with this object.
     */
    Map<Integer,Map<Integer,String>>   outerMap =  new HashMap<Integer,Map<Integer,String>>();
    Map<Integer,String>   innerMap =  new HashMap<Integer,String>();
    Utility util;

    ProgressBar progressBar = new ProgressBar(0);
    Task copyWorker;
       
    Stage stageProgress = new Stage();
    final Label label = new Label("Files Transfer:");
    Button btn_ok = null;
    
    
    /**
     * Fails with IOException if Utility cannot be built.
     */
    public ImportFileCSV() throws IOException{       
	   util = new Utility();
    }
	  

  FileChooser fileChooser=  null;
  DirectoryChooser fileChoosesr;
  
  /**
   * Must be called before open or addExtFilter, because both use fileChooser, which is null until
   * then.
   */
  public void  getFile(){
        
        fileChooser = new FileChooser();
        configureFileChooser(fileChooser);
  }
  
  /**
   * Must be called before openDirectory for the same reason.
   */
  public void  getDircetoryFile(){
        
        fileChoosesr = new DirectoryChooser();
        fileChoosesr.setTitle("Seleziona File");
        fileChoosesr.setInitialDirectory(
        new File(System.getProperty("user.home"))
        );
  }
  
  /**
   * Returns the chosen file, or null if the user cancels the dialog.
   */
  public File open(){
        Stage stage = new Stage();
        return fileChooser.showOpenDialog(stage);
  }
  
  /**
   * Returns the chosen folder, or null if the user cancels the dialog.
   */
  public File openDirectory(){
        Stage stage = new Stage();
        return fileChoosesr.showDialog(stage);
  }
  
    public Map getMapCSV(){
        
    
        return outerMap;
    }
    
   
  
  
    private static void configureFileChooser(
        final FileChooser fileChooser) {      
        fileChooser.setTitle("Seleziona File");
        fileChooser.setInitialDirectory(
        new File(System.getProperty("user.home"))
        );
        
    }  
       
  
	  /**
	   * Filters accumulate on the current chooser; calling getFile again builds a new chooser and
	   * drops them. ext is a pattern such as "*.csv".
	   */
	  public void  addExtFilter(String descrizione, String ext){
		    FileChooser.ExtensionFilter extFilter = 
		            new FileChooser.ExtensionFilter(descrizione, ext);
		    fileChooser.getExtensionFilters().add(extFilter);
	  }
  
	  @Override
	  public void start(Stage primaryStage) throws Exception {
		// The class is not meant to be launched as an application.
		throw new UnsupportedOperationException("Not supported yet.");
	  }
}
