package evviren.controller;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    @FXML
    private JFXDatePicker dtp_oper_pigi;
    //da qui pigi soutirage
    @FXML
    private JFXTextField editText_qtasc_pigi;
    @FXML
    private JFXTextField editText_qtaraspi_pigi;
    @FXML
    private JFXTextField editText_vinacce_pigi;  //componente per inserire il tipo di vinacce dall'ingrediente
    @FXML
    private JFXTextField editText_qtavinacce_pigi;
    @FXML
    private JFXTextField editText_qtaca_pigi;
    //da qui soutirage feccia
    @FXML
    private JFXDatePicker dtp_oper_svin;
    @FXML
    private JFXTextField editText_qtasc_svin;
    @FXML
    private JFXTextField editText_feccia_svin;  //componente per inserire il tipo di feccia dall'ingrediente
    @FXML
    private JFXTextField editText_qtafeccia_svin;
    @FXML
    private JFXTextField editText_vinacce_svin;  //componente per inserire il tipo di vinacce dall'ingrediente
    @FXML
    private JFXTextField editText_qtavinacce_svin;
    @FXML
    private JFXTextField editText_qtaca_svin;
    //da qui soutirage
    @FXML
    private JFXDatePicker dtp_oper_sfec;
    @FXML
    private JFXTextField editText_qtasc_sfec;
    @FXML
    private JFXTextField editText_qtafeccia_sfec;
    @FXML
    private JFXTextField editText_qtaca_sfec;

    String VNF_DATAOPER_PLUS_SVIN_ROSSO = "";
    String VNF_DATAOPER_PLUS_SFEC_ROSSO = "";
    String VNF_PERCRASPI_PIGI_ROSSO = "";
    String VNF_PERCVINACCE_SVIN_ROSSO = "";
    String VNF_PERCFECCE_SFEC_ROSSO = "";
    //Bianco
    String VNF_DATAOPER_PLUS_SVIN_BIANCO = "";
    String VNF_DATAOPER_PLUS_SFEC_BIANCO = "";
    String VNF_PERCRASPI_PIGI_BIANCO = "";
    String VNF_PERCVINACCE_PIGI_BIANCO = "";
    String VNF_PERCFECCE_SVIN_BIANCO = "";
    String VNF_PERCFECCE_SFEC_BIANCO = "";
    //rosato
    String VNF_DATAOPER_PLUS_SVIN_ROSATO = "";
    String VNF_DATAOPER_PLUS_SFEC_ROSATO = "";
    String VNF_PERCRASPI_PIGI_ROSATO = "";
    String VNF_PERCVINACCE_SVIN_ROSATO = "";
    String VNF_PERCFECCE_SFEC_ROSATO = "";

    @FXML
    private JFXDatePicker dtp_oper_svin1;
    @FXML
    private JFXTextField editText_qtasc_svin1;
    @FXML
    private JFXTextField editText_qtaca_svin1;
    //calcola a cascata le quantità di ogni fase applicando le percentuali configurate per il tipo di vinificazione
    public void setQuantitaScaricoPigi(String qta,String tipo_vinificazione,String svin_tipo_rosato){
        editText_qtasc_pigi.setText(qta);
        BigDecimal qta_=new BigDecimal(qta);
        BigDecimal raspi=new BigDecimal(0);
        BigDecimal vinacce=new BigDecimal(0);
        BigDecimal fecce=new BigDecimal(0);
        BigDecimal qtacarico=new BigDecimal(0);
        BigDecimal qtacaricosvin=new BigDecimal(0);
        BigDecimal qtacaricosfec=new BigDecimal(0);
        switch (tipo_vinificazione){
            case "VNBIANCO":
                raspi=new BigDecimal(VNF_PERCRASPI_PIGI_BIANCO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                vinacce=new BigDecimal(VNF_PERCVINACCE_PIGI_BIANCO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtaraspi_pigi.setText(raspi.toString());
                editText_qtavinacce_pigi.setText(vinacce.toString());
                qtacarico=qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());
                editText_qtasc_svin.setText(qtacarico.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin=qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());
                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec=qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());
                //ho bisogno che non si veda la voce vinacce quindi la lascio vuota
                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");
              break;
            case "VNROSSO":
                //nel rosso non c*è feccia quindi andiamo diretti al apigeage
                raspi=new BigDecimal(VNF_PERCRASPI_PIGI_ROSSO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtaraspi_pigi.setText(raspi.toString());
                qtacarico=qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());
                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce=new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin=qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());
                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec=qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());
                //ho bisogno che non si veda la voce vinacce e feccia quindi la lascio vuota
                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");
                break;
            case "VNROSATO":
                raspi=new BigDecimal(VNF_PERCRASPI_PIGI_ROSATO).multiply(qta_).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtaraspi_pigi.setText(raspi.toString());
                qtacarico=qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());
                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce=new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin=qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());
                if(svin_tipo_rosato.equals("2")){
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }
                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce=new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec=qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());
                //ho bisogno che non si veda la voce vinacce e feccia quindi la lascio vuota
                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");
                break;
            default:
                break;
        }
    }
    //ogni fase parte dalla data della fase precedente più i giorni configurati
    public void setDataOperazione(String data_operazione,String tipo_operazione,String svin_tipo_rosato){
        LocalDate data_oper=LocalDate.parse(data_operazione);
        dtp_oper_pigi.setValue(data_oper);
        switch (tipo_operazione){
            case "VNBIANCO":
                if(!VNF_DATAOPER_PLUS_SVIN_BIANCO.equals("")){
                    LocalDate date_svin=data_oper.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_BIANCO));
                    dtp_oper_svin.setValue(date_svin);
                    if(!VNF_DATAOPER_PLUS_SFEC_BIANCO.equals("")){
                        LocalDate date_sfec=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_BIANCO));
                        dtp_oper_sfec.setValue(date_sfec);
                    }
                }
                break;
            case "VNROSSO":
                if(!VNF_DATAOPER_PLUS_SVIN_ROSSO.equals("")){
                    LocalDate date_svin=data_oper.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSSO));
                    dtp_oper_svin.setValue(date_svin);
                    if(!VNF_DATAOPER_PLUS_SFEC_ROSSO.equals("")){
                        LocalDate date_sfec=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSSO));
                        dtp_oper_sfec.setValue(date_sfec);
                    }
                }
                break;
            case "VNROSATO":
                if(!VNF_DATAOPER_PLUS_SVIN_ROSATO.equals("")){
                    LocalDate date_svin=data_oper.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSATO));
                    dtp_oper_svin.setValue(date_svin);
                    if(svin_tipo_rosato.equals("2")){
                        date_svin=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SVIN_ROSATO));
                        dtp_oper_svin1.setValue(date_svin);
                    }
                    if(!VNF_DATAOPER_PLUS_SFEC_ROSATO.equals("")){
                        LocalDate date_sfec=date_svin.plusDays(Integer.parseInt(VNF_DATAOPER_PLUS_SFEC_ROSATO));
                        dtp_oper_sfec.setValue(date_sfec);
                    }
                }
                break;
            default:
                break;
        }
    }
}
