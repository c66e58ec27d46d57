/*
 * Loads the client's server address and port from config.properties in the working directory into
 * static fields shared by the whole program. If the file is missing, it is created with default
 * values. Otherwise it is read, and blank entries are replaced with the same defaults. In both
 * cases the properties are written back to the file, and any error is reported in a dialog.
 */
package vin.Uility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JOptionPane;

public class ParametersLoader {
    
    /**
     * These stay null and 0 until loadParams has run.
     */
    public static String ip=null;
    public static int porta =0;
    Utility util;
	
	public ParametersLoader() throws IOException{
            util = new Utility();
        
	}

	
	/**
	 * Must run before anything reads ip or porta.
	 */
	public void loadParams() {
            
                Properties props = new Properties();
                InputStream is = null;
      
                try {
            
                    File f = new File("config.properties");
                    if (!f.exists()){
                        // A new file sets the static ip and porta fields to the defaults that are
                        // also written.
                        f.createNewFile();
                        props.setProperty("porta","1175");
                        props.setProperty("ip","localhost");
                        ip = "localhost";
                        porta = 1175;
                        props.setProperty("path_teleaccise","");
                    }else{

                        is = new FileInputStream(f);
                        try {
                            if (is == null)
                            {
                              is = getClass( ).getResourceAsStream( "config.properties" );
                            }
                               props.load(is);
                            } catch (Exception ex)
                            {
                                JOptionPane.showMessageDialog(null,"Errore in lettura parametri.\n\n" + ex.toString(), "Client", JOptionPane.ERROR_MESSAGE);
                            }

                        // An absent key returns null here and throws; the outer handler then shows
                        // the error dialog, skipping the write-back and leaving the remaining
                        // fields unset.
                        if (props.getProperty("ip").isEmpty()) {
                            ip = "localhost";
                            props.setProperty("ip", ip);
                        } else {
                            ip = props.getProperty("ip");
                        }

                        if (props.getProperty("porta").isEmpty()) {
                            porta = 1175;
                            props.setProperty("porta", String.valueOf(porta));
                        } else {
                            // A non-numeric port throws here and goes to the same outer handler.
                            porta = Integer.parseInt(props.getProperty("porta"));
                        }
                    }
                        // Rewrites the whole file, including defaults that were filled in and any
                        // other keys that were loaded, such as path_teleaccise.
                        OutputStream out = new FileOutputStream(f);
                         props.store(out, "Configurazione Client");
                    } 
                    catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, "Errore in lettura parametri.\n\n" + ex.toString(), "Client", JOptionPane.ERROR_MESSAGE);
                    is = null;
                }	
		
	}
	

	
}
