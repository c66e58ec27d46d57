package evviren.controller;

import com.jfoenix.controls.JFXTextField;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    // DICHIARAZIONE VARIABILI GLOBALI
    @FXML private JFXTextField editText_qtasc_pigi;
    @FXML private JFXTextField editText_qtaraspi_pigi;
    @FXML private JFXTextField editText_vinacce_pigi;
    @FXML private JFXTextField editText_qtavinacce_pigi;
    @FXML private JFXTextField editText_qtaca_pigi;
    @FXML private JFXTextField editText_qtasc_svin;
    @FXML private JFXTextField editText_feccia_svin;
    @FXML private JFXTextField editText_qtafeccia_svin;
    @FXML private JFXTextField editText_vinacce_svin;
    @FXML private JFXTextField editText_qtavinacce_svin;
    @FXML private JFXTextField editText_qtaca_svin;
    @FXML private JFXTextField editText_qtasc_sfec;
    @FXML private JFXTextField editText_qtafeccia_sfec;
    @FXML private JFXTextField editText_qtaca_sfec;

    // percentuali di riferimento
    String VNF_PERCVINACCE_SVIN_ROSSO = "";  // percentuale di vinacce operazione SVINATURA (ROSSO)
    String VNF_PERCFECCE_SFEC_ROSSO = ""; // percentuale di fecce operazione SFECCIATURA (ROSSO)
    String VNF_PERCFECCE_SVIN_BIANCO = "";  // percentuale di fecce operazione SVINATURA (BIANCO)
    String VNF_PERCFECCE_SFEC_BIANCO = ""; // percentuale di fecce operazione SFECCIATURA (BIANCO)
    String VNF_PERCVINACCE_SVIN_ROSATO = "";  // percentuale di vinacce operazione SVINATURA (ROSATO)
    String VNF_PERCFECCE_SFEC_ROSATO = ""; // percentuale di fecce operazione SFECCIATURA (ROSATO)

    @FXML private JFXTextField editText_qtasc_svin1;
    @FXML private JFXTextField editText_qtaca_svin1;

    // ##################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VIENE VARIATA LA QUANTITA' NEL CAMPO FECCE >>>
    // ##################################################################################
    public void setQuantitaFecceSvin(String qta, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(editText_qtasc_svin.getText().trim());
        BigDecimal raspi = new BigDecimal(0.0);
        BigDecimal vinacce = new BigDecimal(0.0);
        BigDecimal fecce = new BigDecimal(qta);
        BigDecimal qtacarico = qta_;
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");

                break;

            case "VNROSSO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaFecceSvin

    // ############################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VIENE VARIATA LA QUANTITA' NEL CAMPO VINACCE >>>
    // ############################################################################################
    public void setQuantitaVinacciaSvin(String qta, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(editText_qtasc_svin.getText().trim());
        BigDecimal raspi = new BigDecimal(0.0);
        BigDecimal vinacce = new BigDecimal(qta);
        BigDecimal fecce = new BigDecimal(0.0);
        BigDecimal qtacarico = qta_;
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");
                break;

            case "VNROSSO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaVinacciaSvin

    // ##################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VIENE VARIATA LA QUANTITA' DI VINACCE IN PIGIATURA >>>
    // ##################################################################################
    public void setQuantitaVinaccePigi(String qta_vinacce, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(editText_qtasc_pigi.getText());
        String rasp = editText_qtaraspi_pigi.getText();
        if (rasp.equals("")) rasp = "0";
        if (qta_vinacce.equals("")) qta_vinacce = "0";
        BigDecimal raspi = new BigDecimal(rasp);
        BigDecimal vinacce = new BigDecimal(qta_vinacce);
        BigDecimal fecce = new BigDecimal(0.0);
        BigDecimal qtacarico = new BigDecimal(0.0);
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());

                editText_qtasc_svin.setText(qtacarico.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");

                break;

            case "VNROSSO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());

                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtaca_pigi.setText(qtacarico.toString());

                editText_qtasc_svin.setText(qtacarico.toString());
                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaVinaccePigi

    // ##################################################################################
    // IMPOSTAZIONE DELLE QUANTITA' QUANDO VARIA LA QUANTITA' DI CARICO >>>
    // ##################################################################################
    public void setQuantitaCaricoPigi(String qta, String tipo_vinificazione, String svin_tipo_rosato) {

        BigDecimal qta_ = new BigDecimal(qta);
        BigDecimal raspi = new BigDecimal(0.0);
        BigDecimal vinacce = new BigDecimal(0.0);
        BigDecimal fecce = new BigDecimal(0.0);
        BigDecimal qtacarico = new BigDecimal(0.0);
        BigDecimal qtacaricosvin = new BigDecimal(0.0);
        BigDecimal qtacaricosfec = new BigDecimal(0.0);

        switch (tipo_vinificazione) {

            case "VNBIANCO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtasc_svin.setText(qtacarico.toString());

                fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                editText_qtafeccia_svin.setText(fecce.toString());
                qtacaricosvin = qtacarico.subtract(fecce);
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_svin.setText("");
                editText_vinacce_svin.setText("");

                break;

            case "VNROSSO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtasc_svin.setText(qtacarico.toString());

                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;

            case "VNROSATO":
                qtacarico = qta_.subtract(raspi).subtract(vinacce);
                editText_qtasc_svin.setText(qtacarico.toString());

                vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
                editText_qtavinacce_svin.setText(vinacce.toString());
                editText_qtaca_svin.setText(qtacaricosvin.toString());

                if (svin_tipo_rosato.equals("2")) {
                    editText_qtasc_svin1.setText(qtacarico.toString());
                    editText_qtaca_svin1.setText(qtacaricosvin.toString());
                }

                editText_qtasc_sfec.setText(qtacaricosvin.toString());
                fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                qtacaricosfec = qtacaricosvin.subtract(fecce);
                editText_qtafeccia_sfec.setText(fecce.toString());
                editText_qtaca_sfec.setText(qtacaricosfec.toString());

                editText_qtavinacce_pigi.setText("");
                editText_vinacce_pigi.setText("");
                editText_qtafeccia_svin.setText("");
                editText_feccia_svin.setText("");

                break;
            default:
                break;
        }
    } // fine -> setQuantitaCaricoPigi

}
