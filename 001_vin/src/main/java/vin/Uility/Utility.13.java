package vin.Uility;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.util.List;
import javafx.scene.control.Alert;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableClienti;
import vin.Class.ColumnTableProdMVV;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;
import vin.controller.ToastFXMessages;

public class Utility {
    
    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    ToastFXMessages toast = new ToastFXMessages();
    
    /**
     * Builds a payload with a "lista" array, where each entry describes one customer or transport
     * party, keyed by its position in the list.
     */
    public JSONObject makeJSONSoggTrasp ( List<ColumnTableClienti> lista ) throws JSONException
    {
        JSONObject mainObj = new JSONObject();
        JSONArray arrayGeneral = new JSONArray();
        JSONObject objVal = new JSONObject();
        
        for ( int i = 0; i < lista.size(); i++ )
        {
        
            JSONObject objTestata = new JSONObject();

            String comune = lista.get( i).getColumn_comunedescr();
            String provincia = lista.get( i).getColumn_provinciadescr();
            String stato_tipo = lista.get( i).getColumn_stato();
            // Getters are called with equals on their result, so they must not return null. An
            // empty stato falls back to "IT" and is sent as "tipo".
            if( stato_tipo.equals("") )
                stato_tipo = "IT";
            
            objTestata.put("codice", lista.get (i).getColumn_codice() );
            objTestata.put("cap", lista.get( i ).getColumn_cap() );
            objTestata.put("codfisc", lista.get( i ).getColumn_codfisc() );
            objTestata.put("cognome", lista.get( i ).getColumn_cognome() );
            objTestata.put("nome", lista.get( i ).getColumn_nome() );
            objTestata.put("icqrfsogg", lista.get( i ).getColumn_icqrfsogg() );
            objTestata.put("indirizzo", lista.get( i ).getColumn_indirizzo() );
            objTestata.put("paese_iso",lista.get( i ).getColumn_paeseiso() );
            // "stato" is filled from the ISO country column, the same value as "paese_iso".
            objTestata.put("stato", lista.get( i ).getColumn_paeseiso() );
            objTestata.put("tipo", stato_tipo );
            objTestata.put("pers_fisica", lista.get( i ).getColumn_persfisica() );
            objTestata.put("comune",comune );
            objTestata.put("provincia", provincia );
            objTestata.put("piva", lista.get( i ).getColumn_piva() );
            objTestata.put("rag_soc", lista.get( i ).getColumn_ragsoc() );
            String tipo_pers = lista.get(i).getColumn_persfisica();
            String cuaa = "";
            // For a natural person ("F"), the cuaa is the tax code. Otherwise the VAT number is
            // used with every "IT" removed, and the tax code is used only when the VAT number is
            // empty. If both are empty, cuaa stays "".
            if( tipo_pers.equals("F") )cuaa = lista.get( i).getColumn_codfisc();
            else
            {
                String codfisc = lista.get( i ).getColumn_codfisc();
                String piva = lista.get( i ).getColumn_piva();
                if(!piva.equals(""))cuaa = lista.get( i ).getColumn_piva().replace("IT", "");
                else if(!codfisc.equals("") )cuaa = codfisc;
            }
            objTestata.put("tipo_pers",tipo_pers);
            objTestata.put("cuaa",cuaa);
            objTestata.put("flag_dest", "1");
            
            // The same objVal is updated and appended on every pass. After n entries, the array
            // holds n references to one object whose keys are "0" through "n-1".
            objVal.put( i+"", objTestata);
            arrayGeneral.put( objVal );
        }
        mainObj.put("lista", arrayGeneral);
        return mainObj;
    }
    
    /**
     * Copies every header argument into one flat JSON object under fixed key names. Values are not
     * checked or transformed.
     */
    public JSONObject makeJSONFORMvvSiRPv (String lsped_indirizzo,String lsped_cap,String lsped_provincia,String lsped_comune,String lsped_stato,int flag_art33, int flag_art29,
            String dest_codice,String dest_ldest,String ldest_icqrf, String vend_codice,String acq_codice, String trasp_codice,String rimorchioTarga,String targaMezzo,String tipologiaMezzo,
            String condNome,String condCognome,String cod_causaletrasp,String altre_info,String noteAltre_attes,String data_trasp,String minuti_trasp,String ora_trasp,String note_ulteriori,String email_destinatario,
            String email_condtras,String cellTras,String prefCellTras,String linguaCert,String statoCert,String flagUE, String tipoCert, List<ColumnTableProdMVV> lista,List<CodiceDescrizione> lista_ebacchus,
            String ldest_indirizzo,String ldest_cap, String ldest_provincia,String ldest_comune,String ldest_stato,
            String ldest_tipo,String ldest_tipopers,String ldest_cuaa,String ldest_nome,String ldest_cognome,String ldest_ragsoc,
            String seed, String seed_dest, String flg_pec, String data_mvvcartaceo, String numero_mvvcartaceo, String numero_localedraft) throws JSONException
    {
        JSONObject objTestata = new JSONObject();
        objTestata.put("lsped_indirizzo", lsped_indirizzo);
        objTestata.put("seed", seed);
        objTestata.put("seed_dest",seed_dest); 
        objTestata.put("lsped_cap", lsped_cap);
        objTestata.put("lsped_provincia", lsped_provincia);
        objTestata.put("lsped_comune", lsped_comune);
        objTestata.put("lsped_stato", lsped_stato );
        // The integer flags are sent as strings, like every other header field.
        objTestata.put("flag_art33", String.valueOf(flag_art33) );
        objTestata.put("flag_art29", String.valueOf(flag_art29) );
        objTestata.put("dest_codice", dest_codice );
        objTestata.put("dest_ldest",dest_ldest );
        objTestata.put("ldest_icqrf",ldest_icqrf );
        objTestata.put("ldest_indirizzo",ldest_indirizzo );
        objTestata.put("ldest_cap",ldest_cap );
        objTestata.put("ldest_provincia",ldest_provincia);
        objTestata.put("ldest_comune",ldest_comune );
        objTestata.put("ldest_stato",ldest_stato );
        objTestata.put("ldest_tipo",ldest_tipo );
        objTestata.put("ldest_tipopers",ldest_tipopers );
        objTestata.put("ldest_cuaa",ldest_cuaa );
        objTestata.put("ldest_nome",ldest_nome );
        objTestata.put("ldest_cognome",ldest_cognome );
        objTestata.put("ldest_ragsoc",ldest_ragsoc );
        objTestata.put("vend_codice",vend_codice );
        objTestata.put("acq_codice",acq_codice );
        objTestata.put("trasp_codice",trasp_codice );
        objTestata.put("rimorchioTarga",rimorchioTarga );
        objTestata.put("targaMezzo",targaMezzo );
        objTestata.put("tipologiaMezzo",tipologiaMezzo );
        objTestata.put("condNome",condNome );
        objTestata.put("condCognome",condCognome );
        objTestata.put("cod_causaletrasp",cod_causaletrasp );
        objTestata.put("altre_info",altre_info );
        objTestata.put("noteAltre_attes",noteAltre_attes );
        objTestata.put("data_trasp",data_trasp );
        objTestata.put("minuti_trasp",minuti_trasp );
        objTestata.put("ora_trasp",ora_trasp );
        objTestata.put("note_ulteriori",note_ulteriori );
        objTestata.put("email_destinatario",email_destinatario );
        objTestata.put("email_condtras",email_condtras );
        objTestata.put("cellTras",cellTras );
        objTestata.put("prefCellTras",prefCellTras );
        objTestata.put("linguaCert",linguaCert );
        objTestata.put("statoCert",statoCert );
        objTestata.put("flagUE",flagUE );
        objTestata.put("tipoCert",tipoCert );
        // The two lists are put into the object as they are, and the JSON library serializes them
        // when the object is written out.
        objTestata.put("ebacchus", lista_ebacchus);
        objTestata.put("listprod", lista);
        objTestata.put("flg_pec",flg_pec);
        objTestata.put("data_mvvcartaceo", data_mvvcartaceo);
        objTestata.put("numero_mvvcartaceo", numero_mvvcartaceo);
        objTestata.put("numero_localedraft", numero_localedraft);
        
        return objTestata;
    }
    
    /**
     * Builds a one-article payload of the form {"corpo":[{...}]}.
     */
    public JSONObject makeObjectJsonArticolo (String codart, String tipo_art, String descr_art, String iva_articolo, String um_art, String um2_art, 
                                              Double volume_nominale,Double prezzo, Double conf, Double costostandard_art, Double costoultimo_art, 
                                              String cat_stat,String codAlt,String immagine,String grp_merce,String natura,String annull,String nota1,String nota2) throws JSONException
    {
        JSONObject objCorpo = new JSONObject();
        objCorpo.put("cod_art", codart);
        objCorpo.put("tipo_art", tipo_art);
        objCorpo.put("descr_art", descr_art);
        objCorpo.put("iva_art", iva_articolo);
        objCorpo.put("um_art", um_art);
        objCorpo.put("um2_art", um2_art);
        objCorpo.put("codAlt", codAlt);
       
        objCorpo.put("volumenominale_art", volume_nominale);
        objCorpo.put("prezzo", prezzo);
        // These three values are sent as strings through concatenation, so a null Double becomes
        // the text "null". Volume and price are put in as numbers instead.
        objCorpo.put("costostandart_art", costostandard_art+"");
        objCorpo.put("costoultimo_art", costoultimo_art+"");
        objCorpo.put("conf", conf+"" );
        objCorpo.put("nota1", nota1);
        objCorpo.put("nota2", nota2);
        
        objCorpo.put("cat_stat", cat_stat);
        objCorpo.put("grp_merce", grp_merce);
        objCorpo.put("natura",natura);
        objCorpo.put("immagine",immagine);
        objCorpo.put("annull",annull);
        JSONArray arrayCorpo = new JSONArray();
        // The single article is wrapped in a one-element "corpo" array.
        arrayCorpo.put(objCorpo);

        JSONObject mainObj = new JSONObject();
        mainObj.put("corpo", arrayCorpo);
        return mainObj;
    }
    
    /**
     * Returns the numeric difference between two dash-separated dates, computed as master minus
     * slave.
     */
    public int getNumberOfDayFromTwoDate( String dateMaster, String dateSlave)
    {
        int ret = 0;
        // Each date has its dashes removed and is read as a whole number, so the result is the
        // difference of those numbers. For example, "12-34" and "12-30" give 1234 - 1230 = 4. Both
        // arguments must contain only digits and dashes, or parseInt throws NumberFormatException.
        int date1 = Integer.parseInt(dateMaster.replace("-", ""));
        int date2 = Integer.parseInt(dateSlave.replace("-", ""));
        ret = date1-date2;
        return ret;
    }
    /**
     * Downloads a server file into temp under a timestamped report name and then opens it.
     */
    public void downloadFileTemp( String nomeFile ) throws IOException
    {
        // "#ERR:" is the marker for a failed server-side file name. In that case nothing is
        // requested or shown.
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            // The current timestamp has its separators removed so it can be used as part of a file
            // name. Each call therefore writes a new report file instead of overwriting an earlier
            // one.
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            String pathToSave = workingDir+br+"temp"+br+"report"+data+"."+ext;
            // The request string is "file_download#@" followed by the server-side name. The file
            // is saved under <working dir>/temp, so that folder must already exist for the
            // download to be written.
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(ret)
            {
                // The file is opened with the system default application only where
                // java.awt.Desktop is supported. Otherwise the download stays silently in temp.
                if (Desktop.isDesktopSupported()) 
                {
                    try {
                        File myFile = new File(pathToSave);
                        Desktop.getDesktop().open(myFile);
                    } catch (IOException ex) 
                    {
                        alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                    }
                }
            }
            else toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
        
    }
    /**
     * Downloads a server file into temp under its own name without opening it.
     */
    public void downloadFileTempNoOpen( String nomeFile ) throws IOException
    {
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            // Only the base name of the server path is kept. Downloading the same name again
            // writes to the same local path.
            String name = FilenameUtils.getName(nomeFile);
            String pathToSave = workingDir+br+"temp"+br+name;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(!ret)toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
            
        }
        
    }
    public void downloadFileTempLiquidazioneOpen( String nomeFile,String nomefiled ) throws IOException
    {
        File myFile = null;
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            // The local name comes from the caller-given nomefiled plus the server file's
            // extension, so repeated calls with the same name target one path.
            String pathToSave = workingDir+br+"temp"+br+nomefiled+"."+ext;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(ret)
            {
                try {
                    myFile = new File(pathToSave);
                    
                } catch (Exception ex) 
                {
                    alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                }
            }
            else toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
        
    }
    /**
     * Downloads a server file into temp as nomefiled with the original extension.
     */
    public void downloadFileTempLiquidazione( String nomeFile,String nomefiled ) throws IOException
    {
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            String pathToSave = workingDir+br+"temp"+br+nomefiled+"."+ext;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(!ret)toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
    }   
    /**
     * Downloads a server file into temp under a timestamped name and returns the local File
     * without opening it.
     */
    public File downloadAndOpenFileTemp( String nomeFile ) throws IOException
    {
        File myFile = null;
        if(!nomeFile.equals("#ERR:"))
        {
            String br = getPathSO();
            String workingDir = System.getProperty("user.dir");
            String ext = FilenameUtils.getExtension(nomeFile);
            String data = LocalDateTime.now().toString().replace("/", "").replace("\\", "").replace("-", "").replace(".", "").replace( ":","");
            String pathToSave = workingDir+br+"temp"+br+"report"+data+"."+ext;
            boolean ret =sk1Comm.Sk1fileDownloadRequest( FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT, "file_download#@"+nomeFile,pathToSave);
            if(ret)
            {
                try {
                    myFile = new File(pathToSave);
                } catch (Exception ex) 
                {
                    alertWindow(Alert.AlertType.ERROR, "ERRORE","",ex.toString());
                }
            }
            else toast.startToast("Errore in creazione file ", "ERRORE", "ERRORE");
        }
        // Returns null when the name is "#ERR:" or when the download failed. Callers must check
        // for null before using the result.
        return myFile;
    }
    
    /**
     * Rounds a value to two decimals by formatting it and parsing it back.
     */
    public Double setDoubleDecimalFormat(Double val)
    {
        Double ret = 0.00;
        
        DecimalFormat dec = new DecimalFormat("#.00");
        // A comma decimal separator from the default locale would make the later parseDouble fail.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dec.setDecimalFormatSymbols(dfs);
        
        // The separator is forced to '.' so that parseDouble can read the formatted text under any
        // default locale. For example, 3.14159 is formatted as "3.14" and read back as 3.14. The
        // "#.00" pattern leaves no leading zero, so 0.5 becomes ".50", which parseDouble still
        // accepts.
        ret = Double.parseDouble(dec.format(val));
        
        
        
        return ret;
    }
    
}
