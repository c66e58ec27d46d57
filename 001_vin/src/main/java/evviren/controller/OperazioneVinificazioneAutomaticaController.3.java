package evviren.controller;
import com.jfoenix.controls.JFXTextField;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

	
	@FXML
    private JFXTextField editText_qtasc_pigi;

    @FXML
    private JFXTextField editText_vinacce_pigi;

    @FXML
    private JFXTextField editText_qtavinacce_pigi;

    @FXML
    private JFXTextField editText_qtaca_pigi;

    @FXML
    private JFXTextField editText_qtasc_svin;

    @FXML
    private JFXTextField editText_feccia_svin;

    @FXML
    private JFXTextField editText_qtafeccia_svin;

    @FXML
    private JFXTextField editText_vinacce_svin;

    @FXML
    private JFXTextField editText_qtavinacce_svin;

    @FXML
    private JFXTextField editText_qtaca_svin;

    @FXML
    private JFXTextField editText_qtasc_sfec;

    @FXML
    private JFXTextField editText_qtafeccia_sfec;

    @FXML
    private JFXTextField editText_qtaca_sfec;

	String VNF_PERCVINACCE_SVIN_ROSSO ="";
	String VNF_PERCFECCE_SFEC_ROSSO ="";
    
	String VNF_PERCFECCE_SVIN_BIANCO ="";
	String VNF_PERCFECCE_SFEC_BIANCO ="";
	
	String VNF_PERCVINACCE_SVIN_ROSATO ="";
	String VNF_PERCFECCE_SFEC_ROSATO ="";
	
	
    @FXML
    private JFXTextField editText_qtasc_svin1;

    @FXML
    private JFXTextField editText_qtaca_svin1;

	
	
	public void setQuantitaRaspiPigi(String qta_raspi,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(editText_qtasc_pigi.getText());
		BigDecimal raspi = new BigDecimal(qta_raspi);
		String vin = editText_qtavinacce_pigi.getText();
		if(vin.equals("")) vin="0";
		BigDecimal vinacce = new BigDecimal(vin) ;
		BigDecimal fecce = new BigDecimal(0) ;
		//VNRASPAPIGI
		
		BigDecimal qtacarico=new BigDecimal(0);
		BigDecimal qtacaricosvin=new BigDecimal(0);
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				qtacarico = qta_.subtract(raspi).subtract(vinacce);
				editText_qtaca_pigi.setText(qtacarico.toString());
				
				//VNSVIN carico
				editText_qtasc_svin.setText(qtacarico.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				editText_qtafeccia_svin.setText(fecce.toString());
				qtacaricosvin = qtacarico.subtract(fecce);
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_svin.setText("");
				editText_vinacce_svin.setText("");
				break;
			case "VNROSSO":
				qtacarico = qta_.subtract(raspi).subtract(vinacce);
				editText_qtaca_pigi.setText(qtacarico.toString());
				
				//VNSVIN carico
				editText_qtasc_svin.setText(qtacarico.toString());
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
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
				
				//VNSVIN carico
				editText_qtasc_svin.setText(qtacarico.toString());
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtasc_svin1.setText(qtacarico.toString());
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
					
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
		}
		
	}

	public void setQuantitaScaricoSvin1(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;

		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=new BigDecimal(editText_qtaca_svin.getText());
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				break;
			case "VNROSSO":
				break;
			case "VNROSATO":
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtasc_svin1.setText(qtacaricosvin.toString());
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
				
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());						
				
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
			}
		}
	
	public void setQuantitaScaricoSfecc(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;
		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=qta_;
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
		case "VNBIANCO":
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_svin.setText("");
			editText_vinacce_svin.setText("");
			break;
		case "VNROSSO":
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		case "VNROSATO":

			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;		
		}
	}
	
	public void setQuantitaFecceSfecc(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);
		BigDecimal fecce = qta_;
		BigDecimal qtacaricosvin=new BigDecimal(editText_qtasc_sfec.getText());
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
		case "VNBIANCO":
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_svin.setText("");
			editText_vinacce_svin.setText("");
			break;
		case "VNROSSO":
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		case "VNROSATO":
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		}
		

	}
	
	
	public void setQuantitaCaricoSvin1(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;
		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=new BigDecimal(editText_qtasc_svin1.getText());
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				break;
			case "VNROSSO":
				break;
			case "VNROSATO":
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
				
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());						
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
			}
		}
	
	
	

	public void setQuantitaScaricoSvin(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;
		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=new BigDecimal(0);
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
			case "VNBIANCO":
				//VNSVIN carico
				fecce = new BigDecimal(VNF_PERCFECCE_SVIN_BIANCO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				editText_qtafeccia_svin.setText(fecce.toString());
				qtacaricosvin = qtacarico.subtract(fecce);
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_svin.setText("");
				editText_vinacce_svin.setText("");
				break;
			case "VNROSSO":
				//VNSVIN carico
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSSO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
			case "VNROSATO":
				//VNSVIN carico
				vinacce = new BigDecimal(VNF_PERCVINACCE_SVIN_ROSATO).multiply(qtacarico).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosvin = qtacarico.subtract(fecce).subtract(vinacce);
				editText_qtavinacce_svin.setText(vinacce.toString());
				editText_qtaca_svin.setText(qtacaricosvin.toString());
				
				//VNSVIN1 carico
				if(svin_tipo_rosato.equals("2")) {
					editText_qtasc_svin1.setText(qtacarico.toString());
					editText_qtaca_svin1.setText(qtacaricosvin.toString());
				}
					
				
				//VNSFEC carico
				editText_qtasc_sfec.setText(qtacaricosvin.toString());
				fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
				qtacaricosfec = qtacaricosvin.subtract(fecce);
				editText_qtafeccia_sfec.setText(fecce.toString());
				editText_qtaca_sfec.setText(qtacaricosfec.toString());
				
				editText_qtavinacce_pigi.setText("");
				editText_vinacce_pigi.setText("");
				editText_qtafeccia_svin.setText("");
				editText_feccia_svin.setText("");
				break;
		}

		
	}
	
	public void setQuantitaCaricoSvin(String qta,String tipo_vinificazione,String svin_tipo_rosato) {
		BigDecimal qta_ = new BigDecimal(qta);

		BigDecimal vinacce = new BigDecimal(0) ;
		BigDecimal fecce = new BigDecimal(0) ;

		BigDecimal qtacarico=qta_;
		BigDecimal qtacaricosvin=qta_;
		BigDecimal qtacaricosfec=new BigDecimal(0);
		switch(tipo_vinificazione) {
		case "VNBIANCO":
			//VNSFEC carico
			editText_qtasc_sfec.setText(qtacaricosvin.toString());
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_BIANCO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_svin.setText("");
			editText_vinacce_svin.setText("");
			break;
		case "VNROSSO":
			//VNSFEC carico
			editText_qtasc_sfec.setText(qtacaricosvin.toString());
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSSO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;

		case "VNROSATO":
			//VNSVIN carico
			editText_qtaca_svin.setText(qtacaricosvin.toString());
			
			//VNSVIN1 carico
			if(svin_tipo_rosato.equals("2")) {
				editText_qtasc_svin1.setText(qtacarico.toString());
				editText_qtaca_svin1.setText(qtacaricosvin.toString());
			}
			
			
			editText_qtasc_sfec.setText(qtacaricosvin.toString());
			fecce = new BigDecimal(VNF_PERCFECCE_SFEC_ROSATO).multiply(qtacaricosvin).divide(new BigDecimal(100),2,RoundingMode.HALF_UP);
			qtacaricosfec = qtacaricosvin.subtract(fecce);
			editText_qtafeccia_sfec.setText(fecce.toString());
			editText_qtaca_sfec.setText(qtacaricosfec.toString());						
			
			editText_qtavinacce_pigi.setText("");
			editText_vinacce_pigi.setText("");
			editText_qtafeccia_svin.setText("");
			editText_feccia_svin.setText("");
			break;
		}
		

	}

}
