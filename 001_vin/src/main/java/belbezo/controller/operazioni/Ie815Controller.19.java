package belbezo.controller.operazioni;

import belbezo.classi.BodyEad;
import belbezo.classi.ColumnTableDettDAA;
import belbezo.classi.ColumnTableImballaggi;
import belbezo.classi.ColumnTableVino;
import belbezo.classi.IE815Import;
import belbezo.classi.RicercaClassiOperazioni;
import belbezo.classi.TransportDetails;
import belbezo.classi.WineOperation;
import belbezo.classi.WineProduct;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CodiceDescrizione;
import vin.Class.WorkIndicatorDialog;
import vin.controller.FXMLDocumentController;

/**
 * Controller for IE815 operations: loads an IE815 import into the DAA document
 * structure and reports the related error messages.
 */
public class Ie815Controller implements Initializable {
    
    WorkIndicatorDialog wd=null;
     RicercaClassiOperazioni ricerca_classi=new RicercaClassiOperazioni();
    
    String arc="";
    List<String> docsMX=null;
     
     /**
      * Maps a parsed IE815 import onto the flat DAA field list and inserts it, but only if no
      * document with the same administrative reference code exists yet. It returns that code when
      * an insert was attempted, and an empty string when the input is null, the code already
      * exists or a JSONException is raised. Problems are added to the progress dialog text rather
      * than thrown.
      */
     private String loadXMLIE815(IE815Import ret)
     {
         String ret_arc="";
          // Every document loaded here is stored with the sent flag already set to "1".
          String inviato="1";
           if(ret!=null)
           {
                try {
                      String arc=ret.getExciseMovementEad().getAdministrativeReferenceCode();
                      String numero_localedraftdaa=ret.getEad().getLocalReferenceNumber();
                      String tipo_speditore=ret.getEad().getOriginTypeCode();
                      String data_spedizione=ret.getEad().getDateOfDispatch();
                      String ora_spedizione=ret.getEad().getTimeOfDispatch();
                      String data_documento=ret.getEad().getInvoiceDate();
                      String numero_documento=ret.getEad().getInvoiceNumber();

                      String tipo_destinazione=ret.getHeaderEad().getDestinationTypeCode();
                      String sequence_number=ret.getHeaderEad().getSequenceNumber();
                       // The validation timestamp arrives with a "T" between date and time.
                       // Replacing it with a space makes it match the "yyyy-MM-dd HH:mm:ss"
                       // pattern below.
                       String data_validazione=ret.getHeaderEad().getDateAndTimeOfUpdateValidation().replace("T", " ");
                       
                       SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                       String data_v="";
                       String ora_v="";
                    // An empty timestamp skips parsing, so the validation date and time are stored
                    // as empty strings.
                    if(!data_validazione.equals(""))
                    {
                                // If parsing fails, the error is only logged and data_v and ora_v
                                // stay empty, so the import continues without a validation date.
                                try {
                                    Date date1 = sdf.parse(data_validazione);
                                    Calendar startDate = Calendar.getInstance();
                                    startDate.setTime(date1);
                                     int yyyy = startDate.get(Calendar.YEAR);
                                    // Calendar months start at 0, hence the +1. The fields are
                                    // rebuilt zero-padded, so March 5 at 9:07:03 gives date part
                                    // "-03-05" and time "09:07:03".
                                    int mm = startDate.get(Calendar.MONTH) + 1;
                                    int gg = startDate.get(Calendar.DAY_OF_MONTH);
                                    int hh = startDate.get(Calendar.HOUR_OF_DAY);
                                    int mi = startDate.get(Calendar.MINUTE);
                                    int ss = startDate.get(Calendar.SECOND);
                                     
                                     data_v=yyyy+"-"+String.format("%02d",mm)+"-"+String.format("%02d",gg);
                                     ora_v=String.format("%02d",hh)+":"+String.format("%02d",mi)+":"+String.format("%02d",ss);
                                } catch (ParseException ex) {
                                    Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
                                }
                    }
                     
                      String responsabile_trasporto=ret.getHeaderEad().getTransportArrangement();
                      String journey_time=ret.getHeaderEad().getJourneyTime();
                     // The journey time holds a one-character unit followed by the duration, so
                     // "D12" splits into unit "D" and duration "12". It must be at least one
                     // character long; only JSONException is caught here, so any other exception
                     // leaves this method.
                     String unita_trasp=journey_time.substring(0,1);
                     String durata_trasp=journey_time.substring(1,journey_time.length());
                      String tipo_doc="EAD";
                      String sped_codice="";
                      String sped_denominazione=ret.getConsignorTrader().getTraderName();
                      String sped_codiceidentificativo=ret.getConsignorTrader().getTraderExciseNumber();
                      String sped_indirizzo=ret.getConsignorTrader().getStreetName();
                      String sped_numerocivico=ret.getConsignorTrader().getStreetNumber();
                      String sped_cap=ret.getConsignorTrader().getPostcode();
                      String sped_citta=ret.getConsignorTrader().getCity();
                      String sped_linguadescr=ret.getConsignorTrader().getLanguage();

                      String lsped_codice="";
                      String lsped_denominazione=ret.getPlaceOfDispatchTrader().getTraderName();
                      String lsped_codiceidentificativo=ret.getPlaceOfDispatchTrader().getReferenceOfTaxWarehouse();
                      String lsped_indirizzo=ret.getPlaceOfDispatchTrader().getStreetName();
                      String lsped_numerocivico=ret.getPlaceOfDispatchTrader().getStreetNumber();
                      String lsped_cap=ret.getPlaceOfDispatchTrader().getPostcode();
                      String lsped_citta=ret.getPlaceOfDispatchTrader().getCity();
                      String lsped_linguadescr=ret.getPlaceOfDispatchTrader().getLanguage();

                      String sped_codiceufficio="";
                      // Optional sections of the import may be null. Each dependent field then
                      // keeps its empty-string default instead of failing.
                      if(ret.getDispatchImportOfficeType()!=null)
                         sped_codiceufficio=ret.getDispatchImportOfficeType().getReferenceNumber();
                      String sped_autoritafisc="";
                      if( ret.getCompetentAuthorityDispatchOffice()!=null)
                          sped_autoritafisc= ret.getCompetentAuthorityDispatchOffice().getReferenceNumber(); 

                      String dest_codice="";
                      String dest_denominazione=ret.getConsigneeTrader().getTraderName();
                      String dest_codiceidentificativo=ret.getConsigneeTrader().getTraderid();
                      String dest_eori=ret.getConsigneeTrader().getEoriNumber();
                      String dest_indirizzo=ret.getConsigneeTrader().getStreetName();
                      String dest_numerocivico=ret.getConsigneeTrader().getStreetNumber();
                      String dest_cap=ret.getConsigneeTrader().getPostcode();
                      String dest_citta=ret.getConsigneeTrader().getCity();
                      String dest_linguadescr=ret.getConsigneeTrader().getLanguage();

                      String codice_statomembro="";
                      String numeroserie_esenzione="";
                      if(ret.getComplementConsigneeTraderType()!=null)
                      {
                          codice_statomembro=ret.getComplementConsigneeTraderType().getMemberStateCode();
                          numeroserie_esenzione=ret.getComplementConsigneeTraderType().getSerialNumberOfCertificateOfExemption();

                      }


                      String ldest_codice="";
                      String ldest_denominazione="";
                      String ldest_codiceidentificativo="";
                      String ldest_indirizzo="";
                      String ldest_numerocivico="";
                      String ldest_cap="";
                      String ldest_citta="";
                      String ldest_linguadescr="";
                      if(ret.getDeliveryPlaceTraderType()!=null)
                      {
                           ldest_denominazione=ret.getDeliveryPlaceTraderType().getTraderName();
                                   ldest_cap=ret.getDeliveryPlaceTraderType().getPostcode();
                                   ldest_citta=ret.getDeliveryPlaceTraderType().getCity();
                                   ldest_codiceidentificativo=ret.getDeliveryPlaceTraderType().getTraderid();
                                   ldest_indirizzo=ret.getDeliveryPlaceTraderType().getStreetName();
                                   ldest_linguadescr=ret.getDeliveryPlaceTraderType().getLanguage();
                                   ldest_numerocivico=ret.getDeliveryPlaceTraderType().getStreetNumber();
                      }    
                      String ufficio_esportazione="";
                      if(ret.getDeliveryPlaceCustomsOfficeType()!=null)
                         ufficio_esportazione=ret.getDeliveryPlaceCustomsOfficeType().getReferenceNumber();
                      String codice_modalitatrap="";
                      String trasp_infagg="";
                      String trasp_linguaingagg="";
                      if(ret.getTransportMode()!=null)
                      {
                          codice_modalitatrap=ret.getTransportMode().getTransportModeCode();
                          trasp_infagg=ret.getTransportMode().getComplementaryInformation();
                          trasp_linguaingagg=ret.getTransportMode().getLanguage();
                      }
                      String aztrasp_codice="";
                      String aztrasp_denominazione="";
                      String aztrasp_codiceidentificativo="";
                      String aztrasp_indirizzo="";
                      String aztrasp_numerocivico="";
                      String aztrasp_cap="";
                      String aztrasp_citta="";
                      String aztrasp_linguadescr="";
                      if(ret.getTransportArrangerTraderType()!=null)
                      {
                          aztrasp_denominazione=ret.getTransportArrangerTraderType().getTraderName();
                          aztrasp_codiceidentificativo=ret.getTransportArrangerTraderType().getVatNumber();
                          aztrasp_indirizzo=ret.getTransportArrangerTraderType().getStreetName();
                          aztrasp_numerocivico=ret.getTransportArrangerTraderType().getStreetNumber();
                          aztrasp_cap=ret.getTransportArrangerTraderType().getPostcode();
                          aztrasp_citta=ret.getTransportArrangerTraderType().getCity();
                          aztrasp_linguadescr=ret.getTransportArrangerTraderType().getLanguage();
                      }
                      String primotrasp_codice="";
                      String primotrasp_denominazione="";
                      String primotrasp_codiceidentificativo="";
                      String primotrasp_indirizzo="";
                      String primotrasp_numerocivico="";
                      String primotrasp_cap="";
                      String primotrasp_citta="";
                      String primotrasp_linguadescr="";
                      if(ret.getFirstTransporterTraderType()!=null)
                      {
                            primotrasp_denominazione=ret.getFirstTransporterTraderType().getTraderName();
                            primotrasp_codiceidentificativo=ret.getFirstTransporterTraderType().getVatNumber();
                            primotrasp_indirizzo=ret.getFirstTransporterTraderType().getStreetName();
                            primotrasp_numerocivico=ret.getFirstTransporterTraderType().getStreetNumber();
                            primotrasp_cap=ret.getFirstTransporterTraderType().getPostcode();
                            primotrasp_citta=ret.getFirstTransporterTraderType().getCity();
                            primotrasp_linguadescr=ret.getFirstTransporterTraderType().getLanguage();
                      }
                      String codice_tipgaranti="";
                      String spedgarac_conto="";
                      String spedgarac_tipologiagara="";
                      String spedgarac_importocau="";
                      String destgarac_conto="";
                      String destgarac_tipologiagara="";
                      String destgarac_importocau="";
                      String traspgarac_conto="";
                      String traspgarac_tipologiagara="";
                      String traspgarac_importocau="";
                      String propgarac_conto="";
                      String propgarac_tipologiagara="";
                      String propgarac_importocau="";
                      if(ret.getMovementGuarantee()!=null)
                      {
                           codice_tipgaranti=ret.getMovementGuarantee().getGuarantorTypeCode();
                                       spedgarac_conto=ret.getMovementGuarantee().getConsignorGuaranteeAccountCode();
                                       spedgarac_tipologiagara=ret.getMovementGuarantee().getConsignorTypeGuarantee();
                                       spedgarac_importocau=ret.getMovementGuarantee().getConsignorImportGuarantee();
                                       destgarac_conto=ret.getMovementGuarantee().getConsigneeGuaranteeAccountCode();
                                       destgarac_tipologiagara=ret.getMovementGuarantee().getConsigneeTypeGuarantee();
                                       destgarac_importocau=ret.getMovementGuarantee().getConsigneeImportGuarantee();
                                       traspgarac_conto=ret.getMovementGuarantee().getTransportGuaranteeAccountCode();
                                       traspgarac_tipologiagara=ret.getMovementGuarantee().getTransportTypeGuarantee();
                                       traspgarac_importocau=ret.getMovementGuarantee().getTransportImportGuarantee();
                                       propgarac_conto=ret.getMovementGuarantee().getOwnerGuaranteeAccountCode();
                                       propgarac_tipologiagara=ret.getMovementGuarantee().getOwnerTypeGuarantee();
                                       propgarac_importocau=ret.getMovementGuarantee().getOwnerImportGuarantee();

                      }
                                   // Empty codes and guarantee amounts default to "0". Without
                                   // this, new BigDecimal("") below would throw
                                   // NumberFormatException for a missing guarantee amount.
                                   if(codice_modalitatrap.equals(""))
                                       codice_modalitatrap="0";
                                   if(tipo_destinazione.equals(""))
                                       tipo_destinazione="0";
                                   if(tipo_speditore.equals(""))
                                       tipo_speditore="0";
                                   if(codice_tipgaranti.equals(""))
                                       codice_tipgaranti="0";
                                       if(spedgarac_importocau.equals(""))
                                       spedgarac_importocau="0";
                                       if(destgarac_importocau.equals(""))
                                       destgarac_importocau="0";
                                       if(propgarac_importocau.equals(""))
                                       propgarac_importocau="0";
                                       if(traspgarac_importocau.equals(""))
                                       traspgarac_importocau="0";

                              // The message type is taken from the origin type code, after the "0"
                              // default has been applied.
                              String tipo_messaggio= tipo_speditore;
                      
                      
                      // The starting total is the sum of the four guarantee amounts at two
                      // decimals. The excise of every body row is then added to it.
                      BigDecimal importo=new BigDecimal(spedgarac_importocau).add(new BigDecimal(traspgarac_importocau)).add(new BigDecimal(destgarac_importocau)).add(new BigDecimal(propgarac_importocau));
                       importo=importo.setScale(2,RoundingMode.HALF_UP);    
                      String tipo_mov="S";
                      String flg_differita="0";
                      TransportDetails dettagli_trasp=ret.getTransportDetails();
                      String transport_codice="";
                      if(dettagli_trasp!=null)
                         transport_codice=dettagli_trasp.getTransportUnitCode();
                      ObservableList<ColumnTableDettDAA> dettDAA=javafx.collections.FXCollections.observableArrayList();

                      // Each body record becomes one detail row. Rows are added in the import's
                      // order.
                      for(int i=0;i<ret.getBodyEad().size();i++)
                      {

                          BodyEad bd=ret.getBodyEad().get(i);
                          String grado_alcolico=bd.getAlcoholicStrengthByVolumeInPercentage();
                          String ExciseProductCode=bd.getExciseProductCode();
                          String bud=bd.getBodyRecordUniqueReference();
                          String brand=bd.getBrandNameOfProducts();
                          String cadd=bd.getCaddCode();
                          String cn=bd.getCnCode();
                          String descrizione_commerciale=bd.getCommercialDescription();
                          String codice_prodottocomm=bd.getExciseProductCode();
                          String peso_lordo=bd.getGrossWeight();
                          String peso_netto=bd.getNetWeight();
                          String qta=bd.getQuantity();
                          String qta_addizionale=bd.getCPAProductCategory();
                          String taric=bd.getTARICCode();
                          String aams=bd.getAAMSCode();
                          WineProduct column_vino=bd.getWineProduct();
                          ColumnTableVino vino=null;
                          if(column_vino!=null)
                          {    
                              String altre_inf=column_vino.getOtherInformation();
                              String categoria_vino=column_vino.getWineProductCategory();
                              String lingua_altreinf="";
                              String paese_terzo=column_vino.getThirdCountryOfOrigin();
                              String zona_colt=column_vino.getWineGrowingZoneCode();
                              List<WineOperation> wop=column_vino.getWineOperation();
                              List<CodiceDescrizione> trt_vino=new ArrayList<>();
                              // A null wine-operation list gives an empty treatment list, never a
                              // null one.
                              if(wop!=null)
                              {    for(int j=0;j<wop.size();j++)
                                   {
                                       trt_vino.add(new CodiceDescrizione(wop.get(j).getIterationNumber(),wop.get(j).getWineOperationCode()));
                                   }
                              }


                               vino=new ColumnTableVino(categoria_vino,zona_colt,paese_terzo,altre_inf,lingua_altreinf,trt_vino);

                          }  
                          String capacita="";
                          String bottiglie=bd.getSizeOfProducer();
                          List<belbezo.classi.Package> column_imballaggi= bd.getPackage();
                          List<ColumnTableImballaggi> imb=new ArrayList<>();
                          if(column_imballaggi!=null)
                          {
                              for(int j=0;j<column_imballaggi.size();j++)
                              {   
                                   belbezo.classi.Package pack=column_imballaggi.get(j);
                                   String tipo_imb=pack.getKindOfPackages();
                                   String num_imb=pack.getNumberOfPackages();
                                   String inf_comm=pack.getCommercialSealIdentification();
                                   String inf_sig=pack.getSealInformation();
                                   String ling_infsig=pack.getLinguaSealInformation();
                                   String identificativo=pack.getShippingMarks();
                                   // The first column of each packaging row is always left empty.
                                   imb.add(new ColumnTableImballaggi("",tipo_imb,num_imb,inf_comm,inf_sig,ling_infsig,identificativo));
                              }



                          }
                          // the member state for the excise rate comes from the first two characters of the consignee id
                          String stato_calcolaaccise="";
                            // Destination type "6" never sets a member state, so the excise rate
                            // is looked up with an empty state. Otherwise the consignee id must
                            // have at least two characters when it is not empty.
                            if(!tipo_destinazione.equals("6"))
                            {
                                String codiceidentif_dest=dest_codiceidentificativo;
                                if(!codiceidentif_dest.equals(""))
                                   stato_calcolaaccise=codiceidentif_dest.substring(0,2);
                            }
                           
                             String importo_accisa= FXMLDocumentController.ricerca.getImportoAccisa(stato_calcolaaccise,ExciseProductCode,grado_alcolico);
                             // Quantity divided by 100 to four decimals, times the rate, then
                             // divided by 100 and multiplied by 10. For example, quantity 750 and
                             // rate 200 give 7.5000 × 200 = 1500.0000, then 15.0000 × 10 =
                             // 150.0000. That is stored as an excise of 150.00. Quantity and rate
                             // must both be numeric strings, or BigDecimal throws.
                             BigDecimal tot_litriacc=( (new BigDecimal(qta)).divide(new BigDecimal(100),4, RoundingMode.HALF_UP)).multiply(new BigDecimal(importo_accisa));
                             BigDecimal accisa= ((tot_litriacc).divide(new BigDecimal(100),4, RoundingMode.HALF_UP)).multiply(new BigDecimal(10)).setScale(4, RoundingMode.HALF_UP);    
                             accisa=accisa.setScale(2, RoundingMode.HALF_UP);       
                             // The total is cumulative, so after row n it holds the guarantees
                             // plus the excise of rows 1 to n.
                             importo=importo.add(accisa);
                             importo=importo.setScale(2,RoundingMode.HALF_UP);

                                // The guarantor type decides which party's guarantee amount is
                                // overwritten with the running total. That party also gets type
                                // "C" and an account built from the global code plus "0001".
                                // Because this runs on every row, only the value written after the
                                // last row is kept. Types other than "1" to "4" keep the amounts
                                // read from the import.
                                switch (codice_tipgaranti) {
                                    case "1":
                                        
                                        spedgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                        spedgarac_tipologiagara="C";
                                        spedgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                        break;
                                    case "2":
                                    {
                                        traspgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                        traspgarac_tipologiagara="C";
                                        traspgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                        
                                       break;
                                    }
                                        
                                    case "3":
                                       propgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                       propgarac_tipologiagara="C";
                                       propgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                       break;
                                    case "4":
                                       destgarac_importocau=importo.setScale(2,RoundingMode.HALF_UP).toString();
                                       destgarac_tipologiagara="C"; 
                                       destgarac_conto=FXMLDocumentController.GLOBAL_ICQRF+"0001";
                                        break;
                                    default:
                                        
                                        break;
                                }

                               // The excise is stored with two decimals, and the AAMS code is
                               // passed in two positions of the row.
                               ColumnTableDettDAA rt=new ColumnTableDettDAA("","",codice_prodottocomm,cn,qta,peso_lordo,peso_netto,"",grado_alcolico,"","","","","","","",taric,cadd,aams,"","","","",imb,vino,capacita,descrizione_commerciale,accisa.toString(),aams,"",bottiglie,false,""); 
                               dettDAA.add(rt);

                      }
                       importo=importo.setScale(2,RoundingMode.HALF_UP);
                       // The document total is stored as a negative amount, so a total of 150.00
                       // is saved as -150.00.
                       importo=importo.multiply(new BigDecimal(-1));
                      
                      // The duplicate check uses the administrative reference code read from the
                      // import in this method.
                      boolean checkifExist=FXMLDocumentController.ricerca.checkIFExistsIE815(arc);
                      if(!checkifExist)
                      {   
                            ret_arc=arc;
                            // The argument order has to match makeJSONDAA exactly. The document
                            // type is fixed to "IE815", the movement type to "S" and the deferred
                            // flag to "0".
                            JSONObject daa=ricerca_classi.makeJSONDAA("0",tipo_messaggio,"IE815",numero_localedraftdaa,tipo_destinazione,responsabile_trasporto,unita_trasp,
                              durata_trasp,flg_differita,
                              sped_codice,sped_denominazione,sped_codiceidentificativo,sped_indirizzo,sped_numerocivico,sped_cap,sped_citta,sped_linguadescr,
                              lsped_codice,lsped_denominazione,lsped_codiceidentificativo,lsped_indirizzo,lsped_numerocivico,lsped_cap,lsped_citta,lsped_linguadescr,
                              sped_codiceufficio,sped_autoritafisc,
                              dest_codice,dest_denominazione,dest_codiceidentificativo,dest_eori,dest_indirizzo,dest_numerocivico,dest_cap,dest_citta,dest_linguadescr,
                              "","",
                              ldest_codice,ldest_denominazione,ldest_codiceidentificativo,ldest_indirizzo,ldest_numerocivico,ldest_cap,ldest_citta,ldest_linguadescr,
                              ufficio_esportazione, codice_modalitatrap,trasp_infagg,
                              trasp_linguaingagg,
                              aztrasp_codice,aztrasp_denominazione,aztrasp_codiceidentificativo,aztrasp_indirizzo,aztrasp_numerocivico,aztrasp_cap,aztrasp_citta,aztrasp_linguadescr,
                              primotrasp_codice,primotrasp_denominazione,primotrasp_codiceidentificativo,primotrasp_indirizzo,primotrasp_numerocivico,primotrasp_cap
                              ,primotrasp_citta,primotrasp_linguadescr,
                              numero_documento,data_documento,tipo_speditore,data_spedizione,ora_spedizione ,codice_tipgaranti, 
                              spedgarac_conto, 
                              spedgarac_tipologiagara,
                               spedgarac_importocau, 
                               destgarac_conto, 
                              destgarac_tipologiagara,
                               destgarac_importocau, 
                               traspgarac_conto, 
                              traspgarac_tipologiagara, 
                              traspgarac_importocau,
                               propgarac_conto, 
                              propgarac_tipologiagara, 
                              propgarac_importocau,arc,null,dettDAA,null,null,null,"",tipo_doc,importo.toString(),tipo_mov,null,"","","","",sequence_number,"","",null,inviato,data_v,ora_v);
                              // The list is replaced with a new one before each insert, so entries
                              // from an earlier import are not carried over.
                              docsMX=new ArrayList<>();
                              insert(daa,false);
                      }else
                          this.wd.labelWord+="#ERR: Documento già presente "+arc+"!\n";
                } catch (JSONException ex) {
                    this.wd.labelWord+="#ERR:"+ex.toString()+"\n";
                }
           }else
               this.wd.labelWord+="#ERR: XML non valido !\n";
           return ret_arc;
     }
     
     /**
      * Builds the first-page report query on a_testata_ie815 for one row id. Columns are renamed
      * with "descrizione", "codicepostale" and "lingua" names for the report fields. The id is
      * concatenated into the SQL text as given, so it must be a valid numeric id.
      */
     private String selectReportRiservaEADPag1(String id)
     {
         String ret="";
         ret="SELECT sped_codiceidentificativo,sped_denominazione AS sped_descrizione,sped_indirizzo,\n" +
"sped_cap AS sped_codicepostale,sped_linguadescr AS sped_lingua,sped_numerocivico,sped_citta,tipo_destinazione,durata_trasp,\n" +
"lsped_codiceidentificativo,lsped_denominazione AS lsped_descrizione,lsped_indirizzo,\n" +
"lsped_cap AS lsped_codicepostale,lsped_linguadescr AS lsped_lingua,lsped_numerocivico,lsped_citta, sped_codiceufficio,\n" +
"dest_codiceidentificativo,dest_denominazione AS dest_descrizione,dest_indirizzo,\n" +
"dest_cap AS dest_codicepostale,dest_linguadescr AS dest_lingua,dest_numerocivico,dest_citta\n" +
"FROM a_testata_ie815 WHERE id="+id;
     return ret;
     }

}
