package vin.Uility;

import static vin.Wbs.log;
import static vin.controller.FXMLDocumentController.GLOBAL_AZIENDA;
import static vin.controller.FXMLDocumentController.GLOBAL_CODCOMM;
import static vin.controller.FXMLDocumentController.GLOBAL_ICQRF;
import static vin.controller.FXMLDocumentController.GLOBAL_IP;
import static vin.controller.FXMLDocumentController.GLOBAL_PORT;
import static vin.controller.FXMLDocumentController.GLOBAL_SOTTOAZZ;
import static vin.controller.FXMLDocumentController.GLOBAL_UTENTE;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXTextField;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import vin.Comunicator.Sk1SrvCommunicator;
import vin.controller.FXMLDocumentController;

public class Utility {

    Sk1SrvCommunicator sk1Comm = new Sk1SrvCommunicator();
    JsonUtils jsonUtil = new JsonUtils();
    
    
    public String sendTrasportatore(final String tipoInvio, String tipooperazione, String operazione,final JSONObject json,final String nrinviitot) throws JSONException {

        String data_select = "",string="";

        String id_trasmissione = "", codice = "";

        if (tipoInvio.toUpperCase().equals("REALE")) {
            string = "TrasSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + tipooperazione + "#@" + json.toString();

        } else {
            string = "TESTTrasSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + tipooperazione + "#@" + json.toString();
        }
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
          JSONObject rec= new JSONObject(data_select);
          codice=rec.get("codice").toString();
          id_trasmissione=rec.get("id_trasmissione").toString();
          insertInvio(id_trasmissione, codice, "", tipoInvio, operazione, nrinviitot, "",null);
        }
       
        return id_trasmissione;
    }

    
    
    public String sendVigne(final String tipoInvio, String tipooperazione, String operazione,final JSONObject json,final String nrinviitot) throws JSONException {        
        String data_select = "",string="";
        String id_trasmissione = "", codice = "";
        boolean test=false;
        
        if (tipoInvio.toLowerCase().equals("test")) {
            test=true;
        }

        string = "VigneSiRPV#@" + GLOBAL_AZIENDA + "#@" + GLOBAL_SOTTOAZZ + "#@" + GLOBAL_ICQRF + "#@" + tipooperazione + "#@"+String.valueOf(test)+"#@" + json.toString();
        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, string);
        if (!data_select.contains("#ERR:")) {
          JSONObject rec= new JSONObject(data_select);
          codice=rec.get("codice").toString();
          id_trasmissione=rec.get("id_trasmissione").toString();
          insertInvio(id_trasmissione, codice, "", tipoInvio, operazione, nrinviitot, "",null);
        }
       
       return id_trasmissione;
    }
    
    
    
    
    
    
    
    
    
    public Boolean deleteTrasmissioneSogg(String id_trasmissione,String tipoInvio) throws JSONException{
        boolean ret=false;
        final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();
        
        tipo.add("delete");
        String str = "DELETE FROM gen_t_inviisogg"+tipoInvio+" WHERE id_trasmissione='"+id_trasmissione+"'";
        strSQL.add(str);
        last_ID.add(false);
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, null, null, last_ID, null);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
          ret=true;
        }
        
        return ret;
    }

    public Boolean updateTrasmissione(String id_trasmissione, String codice_errore, String messaggio, String nrinviiok, String nrinviierrore) throws JSONException {
        boolean ret=false;
        final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();
        String[][] value=new String[1][5];String[][] tipos=new String[1][5];
        List<Integer> lengthSQL=new ArrayList<>();
        
        tipo.add("updateInjection");
        String str = "UPDATE gen_t_invii SET codice_errore=?,messaggio_errore=?,ninviiok=?,ninviierrore=?  WHERE id_trasmissione=? ";
        strSQL.add(str);
        last_ID.add(false);
        lengthSQL.add(5);
        value[0][0]=codice_errore;tipos[0][0]="string";
        value[0][1]=messaggio;tipos[0][1]="string";
        value[0][2]=nrinviiok;tipos[0][2]="int";
        value[0][3]=nrinviierrore;tipos[0][3]="int";
        value[0][4]=id_trasmissione;tipos[0][4]="string";
        
        String strd = FXMLDocumentController.util.makeStringJsonDB("ON", tipo, strSQL, tipos, value, last_ID, lengthSQL);
        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
          ret=true;
        }
        
        return ret;
    }
    
    
    
    
    public String getIdTrasmissioneSoggetti(String tipoInvio,String operazione,String id_trasmissione) throws JSONException {
        String ret="";
       final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();
        
        tipo.add("select");
        String str = "SELECT id_trasmissione FROM gen_t_invii WHERE id_trasmissione='"+id_trasmissione+"' AND azienda='"+GLOBAL_AZIENDA+"' "
                  + "AND sotto_az='"+GLOBAL_SOTTOAZZ+"' AND icqrf='"+GLOBAL_ICQRF+"' AND operazione='"+operazione+"' ";
        
        strSQL.add(str);
        last_ID.add(false);
        
        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
          if(arrayJson.length()>0){
              for (int i = 0; i < arrayJson.length(); i++) {
                  ret=arrayJson.getJSONObject(i).get("id_trasmissione").toString().replace("null","");
              }
          }
            
        } else {
            log.error("Class:GeneraSoggetti - " + GLOBAL_UTENTE + " - elimina()" + data_select);
        }

        
        return ret;
    }

    public boolean controlloSoggIfExistTableInvii(String codiceSogg, String tipoInvio) throws JSONException {        
        boolean ret = false;
        final List<String> tipo = new ArrayList<>();
        final List<String> strSQL = new ArrayList<>();
        final List<Boolean> last_ID = new ArrayList<>();

        tipo.add("select");
        String str = "SELECT id_trasmissione,id,id_mvv FROM gen_t_inviisogg" + tipoInvio + " WHERE codice_soggetto='" + codiceSogg + "' AND azienda='" + GLOBAL_AZIENDA + "' "
                + "AND sotto_az='" + GLOBAL_SOTTOAZZ + "' AND icqrf='" + GLOBAL_ICQRF + "' ";

        strSQL.add(str);
        last_ID.add(false);

        String strd = FXMLDocumentController.util.makeStringJsonDB("OFF", tipo, strSQL, null, null, last_ID, null);

        String data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strd);

        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);
            if (arrayJson.length() > 0) {
                ret = true;
            }

        } else {
            log.error("Class:MVV-Speditore - " + GLOBAL_UTENTE + " - elimina()" + data_select);
        }

        return ret;
    }
    
    
    

    // Spells an integer out in Italian words; with abbr the last two digits are appended as "/NN".
    public String convertNumberToString(Integer n, boolean abbr) {

        if (n == null) {
            return "!!! Insert number !!!";
        }

        if (String.valueOf(n).indexOf('.') >= 0) {
            return "!!! Only integer number !!!";
        }

        if (n == 0) {
            return "ZERO";
        }

        String lettu[] = {"", "UNO", "DUE", "TRE", "QUATTRO", "CINQUE", "SEI", "SETTE", "OTTO", "NOVE"};
        String lettu1[] = {"DIECI", "UNDICI", "DODICI", "TREDICI", "QUATTORDICI", "QUINDICI", "SEDICI", "DICIASETTE", "DICIOTTO", "DICIANNOVE"};
        String lettd[] = {"", "DIECI", "VENTI", "TRENTA", "QUARANTA", "CINQUANTA", "SESSANTA", "SETTANTA", "OTTANTA", "NOVANTA"};
        String prefs[] = {"", "UNMILA", "UNMILIONE", "UNMILIARDO"};
        String prefp[] = {"", "MILA", "MILIONI", "MILIARDI"};

        String numero = String.valueOf(n).replace(" / ^\\s + |\\s + $ / g", "");

        int lmax = numero.length();

        int cdu = (lmax - 1) % 3;

        int molt = (int) (lmax - 1) / 3;

        if (molt > 3) {
            molt %= 4;
        }

        String risultato = "";
        char cha;
        int car, cent_dec, decine;
        for (int i = 0; i < lmax;) {
            String ris_par = "";
            cent_dec = 0;
            decine = 0;
            if (i < lmax - 3 && molt < 1) {
                molt = 3;
            }

            cha = numero.charAt(i);
            car = Character.getNumericValue(cha);

            if (cdu == 2) {
                if (car > 0) {
                    if (car != 1) {
                        ris_par = lettu[car] + "CENTO";
                    } else {
                        ris_par = "CENTO";
                    }
                    cent_dec = 1;
                }
                i++;
                cha = numero.charAt(i);
                car = Character.getNumericValue(cha);
            }

            if (cdu >= 1) {
                if (car == 1) {
                    decine = 1;
                } else if (car > 1) {
                    ris_par = ris_par + lettd[car];
                    cent_dec = 2;
                }
                i++;
                cha = numero.charAt(i);
                car = Character.getNumericValue(cha);
            }

            if (cdu >= 0) {
                if (decine == 1) {
                    ris_par = ris_par + lettu1[car];
                    cent_dec = 1;
                } else {
                    if ((car == 1 || car == 8) && cent_dec == 2) {
                        ris_par = ris_par.substring(0, ris_par.length() - 1);
                    }

                    if ((car == 1 && cent_dec > 0) || car > 1 || molt == 0) {
                        ris_par = ris_par + lettu[car];
                    }
                }
            }

            if (decine == 1 || cent_dec > 0 || car != 0 || molt == 3) {
                if (cent_dec == 0 && car == 1) {
                    ris_par = ris_par + prefs[molt];
                }
                else {
                    ris_par = ris_par + prefp[molt];
                }
            }

            if ((ris_par.equals("UNMILA") || ris_par.equals("MILA")) && i == 0) {
                ris_par = "MILLE";
            }

            i++;
            molt--;
            cdu = 2;

            risultato = risultato + ris_par;

            if (abbr == true && i >= lmax - 3) {
                risultato += "/" + numero.substring(numero.length() - 2);
                break;
            }
        }

        return risultato;
    }

    public String[][] HashMapBidimensionalTOArrayBidimensional(HashMap<Integer, String[]> map) {
        int ui = 0;

        String[][] arrays = new String[map.size()][];

        Set set = map.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry me = (Map.Entry) iterator.next();
        }

        Map<Integer, String[]> hmap = new TreeMap<>(map);

        Set set2 = map.entrySet();
        iterator = set2.iterator();
        while (iterator.hasNext()) {
            Map.Entry me = (Map.Entry) iterator.next();
        }

        for (Map.Entry<Integer, String[]> entry : hmap.entrySet()) {
            Integer key = entry.getKey();
            String[] value = entry.getValue();
            final String[] stringArray = value;

            arrays[ui] = stringArray;
            ui++;
        }

        return arrays;
    }

    
  

    public static String padLeftZeros(String str, int n) {
        return String.format("%1$" + n + "s", str).replace(' ', '0');
    }

    public LocalDate getDateBeforeDate(final int mounth) {
        LocalDate dtp = LocalDate.now();

        Date referenceDate = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(referenceDate);

        c.add(Calendar.MONTH, mounth);

        ZoneId defaultZoneId = ZoneId.systemDefault();
        LocalDate dt = c.getTime().toInstant().atZone(defaultZoneId).toLocalDate();

        return dt;

    }

    

    public static void addTextLimiter(final TextArea tf, final int maxLength) {
        tf.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(final ObservableValue<? extends String> ov, final String oldValue, final String newValue) {
                if (tf.getText().length() > maxLength) {
                    String s = tf.getText().substring(0, maxLength);
                    tf.setText(s);
                }
            }
        });
    }

 
    // The year used here runs from August 1st to July 31st.
    public String getDataFineAnnoWBS() {
        LocalDate dtp = LocalDate.now();
        int mese_oggi = dtp.getMonthValue(), anno_oggi = dtp.getYear(), anno_domani = 0;

        if (mese_oggi <= 7) {
            anno_domani = anno_oggi;
        } else {
            anno_domani = anno_oggi + 1;
        }

        String adata = anno_domani + "-07-31";

        return adata;
    }

    public String getDataInzioAnnoWBS() {
        String res;
        LocalDate dtp = LocalDate.now();
        int mese_oggi = dtp.getMonthValue(), anno_oggi = dtp.getYear(), anno_ieri = 0;
        if (mese_oggi <= 7) {
            anno_ieri = anno_oggi - 1;
        } else {
            anno_ieri = anno_oggi;
        }

        String dadata = anno_ieri + "-08-01";

        return dadata;
    }
    
    
     public void alertWindow(StackPane stack, String body ,String heading,String type) {
        JFXDialogLayout dialogLayout =new JFXDialogLayout();
        dialogLayout.setHeading(new Text(heading));
        TextArea area=new TextArea(body);
        area.setEditable(false);
        dialogLayout.setBody(area);
        
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        if(type.toLowerCase().equals("errore")){
           dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
        }else if(type.toLowerCase().equals("information")){
           dialog.setStyle("-fx-background-color: rgba(251,254,0,0.5);");
        }else if(type.toLowerCase().equals("success")){
           dialog.setStyle("-fx-background-color: rgba(0,163,87,0.5);");
        }
        
        
        
        JFXButton btn = new JFXButton("OK");
        btn.setStyle("-fx-font-weight: bold;");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                dialog.close();
            }
        });
        btn.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ((Node)event.getSource()).setCursor(Cursor.HAND);
            }
        });
        btn.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                ((Node)event.getSource()).setCursor(Cursor.DEFAULT);
            }
        });
        dialogLayout.setActions(btn);
        dialog.setDialogContainer(stack);
        dialog.show();
    }
     
     boolean returnAlert=false;
     JFXTextField edit;
      int timer=0;
    public boolean alertWindowConferma(StackPane stack,String heading) {
        returnAlert=false;
        JFXDialogLayout dialogLayout =new JFXDialogLayout();
        dialogLayout.setHeading(new Text(heading));
        
         Label txt=new Label("DIGITARE PROCEDI ");
         edit=new JFXTextField();
         HBox lolo2=new HBox();
         lolo2.getChildren().add(txt);
         lolo2.getChildren().add(edit);
         lolo2.setSpacing(5);
         lolo2.setAlignment(Pos.CENTER);
        dialogLayout.setBody(lolo2);
        
        JFXDialog dialog = new JFXDialog(stack, dialogLayout, JFXDialog.DialogTransition.CENTER);
        dialog.setStyle("-fx-background-color: rgba(221,75,57,0.7);");
      
        JFXButton btn = new JFXButton("OK");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                String res=edit.getText().trim();
                if(res.equals("PROCEDI")){
                 returnAlert=true;
                }
                timer=1;
                dialog.close();
            }
        });
        JFXButton btn2 = new JFXButton("ANNULLA");        
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                timer=1;
                dialog.close();
            }
        });
        btn.setPadding(new Insets(5));
        btn2.setPadding(new Insets(5));
         btn.setStyle("-fx-background-color: #00A65A;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
         btn2.setStyle("-fx-background-color: #ACACAC;-fx-text-fill: #FFFFFF;-fx-font-weight: bold;-fx-font-size: 14px;");
         HBox lolo=new HBox();
         lolo.getChildren().add(btn);
         lolo.getChildren().add(btn2);
         lolo.setSpacing(5);
        
        dialogLayout.setActions(lolo);
        dialog.setDialogContainer(stack);
        
        dialog.show();
 
        return returnAlert;
    }
    
    
     public List<String> getListaProdottiUgualiSIAN(String prodotto) throws JSONException{
      List<String> res=new ArrayList<>();
        
        List<String> tipoSQL = new ArrayList<>();
        List<String> strSQL = new ArrayList<>();
        List<String[]> lista2 = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
        String data_select = "",data_oper = "";
       
        lastID.add(false);
        
        data_oper = "";
        tipoSQL.add("select");
        strSQL.add("SELECT codice FROM gen_tipo_vino_ana WHERE id IN (SELECT id_prodotto FROM sian_comparatore WHERE codice_sian= (SELECT a.codice_sian FROM sian_comparatore AS a LEFT JOIN gen_tipo_vino_ana AS b ON a.id_prodotto=b.id WHERE b.codice='"+prodotto+"')) AND codice<>'"+prodotto+"' AND azienda='" + GLOBAL_AZIENDA + "' AND "
                + "sotto_az='" + GLOBAL_SOTTOAZZ + "' AND icqrf='"+GLOBAL_ICQRF+"' AND cod_committente='"+GLOBAL_CODCOMM+"'");
        
        String strJson = makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

        data_select = sk1Comm.ServerEsecuteRequest(GLOBAL_IP, GLOBAL_PORT, "dbInteraction#@" + strJson);

        if (!data_select.contains("#ERR:")) {

            JSONArray arrayJson = jsonUtil.strJsonToJSONArray(data_select);

        for (int i = 0; i < arrayJson.length(); i++) {
            JSONObject obj = arrayJson.getJSONObject(i);
                res.add(obj.getString("codice"));                
            }
        } 
        
        return res;
    }
}
