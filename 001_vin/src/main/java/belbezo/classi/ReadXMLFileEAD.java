/*
 * Reads IE815 and IE818 XML files into import objects: an IE815 file becomes an IE815Import, and
 * an IE818 file becomes an IE818Import. Both public readers build a DOM parser with external
 * entities and external DTD loading switched off. The IE815 reader finds each ie:EADContainer
 * under ie:Body and hands it to private extractors. Each extractor searches the container's
 * descendants by prefixed tag name and fills one value object, using empty strings for absent
 * elements. The IE818 reader walks the whole tree recursively, switching on element names and
 * writing text straight onto the shared result. The tipo_documento field records which reader ran
 * last and is checked before and during the tree walks.
 */
package belbezo.classi;

import belbezo.controller.operazioni.Ie818Controller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import vin.Uility.Utility;

/**
 * The only state is tipo_documento. Each public call creates its own factory, parser and result
 * object, so nothing else carries over from one file to the next on the same instance.
 */
public class ReadXMLFileEAD {

    /**
     * Names the message type of the current read. ReadXMLFileIE818 sets "IE818" and
     * ReadXMLFileIE815 sets "IE815" before parsing. printNoteIE815 returns null on an ie:IE815
     * element unless the field still reads "IE815". The value stays between calls, so the order in
     * which the readers run on one instance decides what the walks see.
     */
    String tipo_documento = "";

    /**
     * Parses an IE818 file and fills an IE818Import by walking every node with printNoteIE818. The
     * result object starts empty, so elements missing from the file leave its constructor defaults
     * in place. On a configuration, parse or I/O failure, the message is printed, the exception is
     * logged, and then ret is set to null.
     */
    public IE818Import ReadXMLFileIE818(File fileIE818) {
        // Created before parsing, so it is returned with no fields set if the walk below does not
        // run.
        IE818Import ret = new IE818Import();

        DocumentBuilderFactory dbFactory;

        try {
            // Set before parsing, so the check below and any later IE815 walk on this instance see
            // the current message type.
            tipo_documento = "IE818";
            // A fresh factory on each call keeps these feature settings local to this read.
            // setFeature throws ParserConfigurationException when the underlying parser does not
            // recognise a feature name, and that exception lands in the catch block below.
            dbFactory = DocumentBuilderFactory.newInstance();
            // block external entities and external DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The builder takes the three disabled features from its factory, so DOCTYPE
            // references to external files are not fetched while parsing.
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            // parse throws SAXException on malformed XML and IOException when the file cannot be
            // read, and both go to the catch block. Namespace awareness is left at the factory
            // default (off), so element names keep their literal prefixes such as ie: and tms:,
            // which is what the case labels in the walk compare against.
            Document doc = dBuilder.parse(fileIE818);

            // tipo_documento was set to "IE818" a few lines above, so in this method the walk
            // depends only on the parsed document having children.
            if (doc.hasChildNodes() && tipo_documento.equals("IE818")) { //controllo che il file contenga nodi xml E che riguardi una IE818
                try {
                    // A failure to write the log is caught here on its own, so it cannot stop the
                    // walk that follows.
                    new Utility().writeLog("Legge ReadXMLFileIE818 printNoteIE818");
                } catch (IOException ex) {
                    // The record goes to the java.util.logging logger named after Ie818Controller,
                    // not this class.
                    Logger.getLogger(Ie818Controller.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Starts from the Document's own child list, which contains the root element, so
                // printNoteIE818 reaches every element in the file. The walk mutates ret in place
                // and hands back the same object, so this assignment does not replace it with a
                // different instance.
                ret = printNoteIE818(doc.getChildNodes(), ret);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            try {
                // The exception message goes to standard output, and its full toString goes to the
                // application log, before the result is discarded.
                System.out.println(e.getMessage());
                new Utility().writeLog(e.toString());
                // Null tells the caller that no usable IE818Import exists for this file.
                ret = null;

            } catch (IOException ex) {
                // If writing the log itself throws, that second IOException is recorded through
                // java.util.logging under this class's name.
                Logger.getLogger(ReadXMLFileEAD.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        return ret;
    }

    /**
     * Parses an IE815 file given by path and builds an IE815Import from the ie:EADContainer
     * elements found under ie:Body. Each extractor receives the container and returns a newly
     * built object, which replaces the matching part of ret. With several containers, the values
     * from the last one processed remain. Parse, configuration or I/O failures print the message
     * and return null; nothing is written to the application log on this path.
     */
    public IE815Import ReadXMLFileIE815(String pathFileIE815) {
        // Returned with every part unset if the file has no ie:Body element or no ie:EADContainer
        // inside one.
        IE815Import ret = new IE815Import();
        try {
            // Recorded before parsing so that printNoteIE815, if run on this instance, accepts
            // ie:IE815 content; the same field is overwritten by the IE818 reader.
            tipo_documento = "IE815";
            // File only wraps the path. A missing or unreadable file surfaces later as an
            // IOException from parse.
            File file = new File(pathFileIE815);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // block external entities and external DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Same parser setup as ReadXMLFileIE818. Element names are matched with their literal
            // prefixes because namespace awareness stays off.
            Document doc = dBuilder.parse(file);
            // merge adjacent text nodes
            doc.getDocumentElement().normalize();

            // getElementsByTagName searches the whole document in document order, so ie:Body is
            // found at any depth. A file whose elements use a different prefix produces an empty
            // list and an unfilled result.
            NodeList testBusNodeList = doc.getElementsByTagName("ie:Body");

            // Every ie:Body found is processed in turn with the same logic, and each writes into
            // the single ret.
            for (int parameter = 0; parameter < testBusNodeList.getLength(); parameter++) {
                Node node = testBusNodeList.item(parameter);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) node;
                    // Collects ie:EADContainer elements anywhere under this body, including nested
                    // ones, in document order.
                    NodeList bitf_name = eElement.getElementsByTagName("ie:EADContainer");
                    for (int i = 0; i < bitf_name.getLength(); i++) {
                        Node nodei = bitf_name.item(i);
                        if (nodei.getNodeType() == Node.ELEMENT_NODE) {
                            // Each extractor searches only the descendants of this container, so
                            // values from another container are not mixed in. Because the setters
                            // overwrite, the last container wins. Example: with containers A then
                            // B, ret ends up with B's consignee, B's body list and every other
                            // part from B.
                            ConsigneeTrader cons = getConsigneeTrader(nodei);
                            ret.setConsigneeTrader(cons);
                            ConsignorTrader conso = getConsignorTrader(nodei);
                            ret.setConsignorTrader(conso);
                            // Reads ie:ExciseMovementEad inside the container; the helper prints
                            // each matching element's text to standard output as a side effect.
                            ExciseMovementEad excise = getExciseMovementEad(nodei);
                            ret.setExciseMovementEad(excise);
                            PlaceOfDispatchTrader tr = getPlaceOfDispatchTrader(nodei);
                            ret.setPlaceOfDispatchTrader(tr);
                            // The two office readers and getDeliveryPlaceCustomsOffice all look up
                            // ie:ReferenceNumber, but each starts from its own parent element, so
                            // their values stay separate.
                            DispatchImportOffice di = getDispatchImportOffice(nodei);
                            ret.setDispatchImportOffice(di);
                            CompetentAuthorityDispatchOffice cad = getCompetentAuthorityDispatchOffice(nodei);
                            ret.setCompetentAuthorityDispatchOffice(cad);
                            ComplementConsigneeTrader cct = getComplementConsigneeTrader(nodei);
                            ret.setComplementConsigneeTrader(cct);
                            DeliveryPlaceTrader dl = getDeliveryPlaceTrader(nodei);
                            ret.setDeliveryPlaceTrader(dl);
                            DeliveryPlaceCustomsOfficeType flp = getDeliveryPlaceCustomsOffice(nodei);
                            ret.setDeliveryPlaceCustomsOfficeType(flp);
                            // getTransportModeCode reads ie:TransportMode, while
                            // getTransportDetails further down reads ie:TransportDetails; they are
                            // separate elements with separate result objects.
                            TransportModeType trspm = getTransportModeCode(nodei);
                            ret.setTransportMode(trspm);
                            TransportArrangerTraderType trt = getTransportArrangerTraderType(nodei);
                            ret.setTransportArrangerTraderType(trt);
                            FirstTransporterTraderType trs = getFirstTransporterTrader(nodei);
                            ret.setFirstTransporterTraderType(trs);
                            // getEad matches the exact name ie:Ead. Tag names are compared whole
                            // and case-sensitively, so ie:EADContainer and ie:HeaderEad do not
                            // match it.
                            Ead ead = getEad(nodei);
                            ret.setEad(ead);
                            HeaderEad head = getHeaderEad(nodei);
                            ret.setHeaderEad(head);
                            MovementGuarantee mv = getMovementGuarantee(nodei);
                            ret.setMovementGuarantee(mv);
                            TransportDetails dtel = getTransportDetails(nodei);
                            ret.setTransportDetails(dtel);
                            // The body list is rebuilt for each container, so only the last
                            // container's ie:BodyEad entries remain on ret.
                            List<BodyEad> lbody = getBodyEaad(nodei);
                            ret.setBodyEad(lbody);
                        }
                    }
                }
            }

        } catch (IOException | ParserConfigurationException | SAXException e) {
            // Failure prints only the exception message and replaces the partly filled result with
            // null.
            System.out.println(e.getMessage());
            ret = null;
        }

        return ret;
    }

    /**
     * Builds one BodyEad for each ie:BodyEad descendant of the container, in document order. Each
     * scalar field is the text of the first matching descendant, or an empty string when there is
     * none. The nested wine data and package list come from getWineProduct and getPackage.
     * Example: a container with two ie:BodyEad elements, the second lacking ie:NetWeight, yields a
     * two-item list whose second item has NetWeight "".
     */
    private List<BodyEad> getBodyEaad(Node nodei) {
        List<BodyEad> ret = new ArrayList<>();
        Element eElementi = (Element) nodei;
        // The search covers all descendants, so the list size equals the number of ie:BodyEad
        // elements at any depth under the container.
        NodeList nodes = eElementi.getElementsByTagName("ie:BodyEad");
        for (int j = 0; j < nodes.getLength(); j++) {
            // A new BodyEad for each match, added to the list after the element check, so no entry
            // is shared between body lines.
            BodyEad body = new BodyEad();
            // The locals are re-created as empty strings on every pass, so no value carries over
            // from the previous ie:BodyEad.
            String BodyRecordUniqueReference = "";
            String ExciseProductCode = "";
            String CnCode = "";
            String CaddCode = "";
            String Quantity = "";
            String GrossWeight = "";
            String NetWeight = "";
            String AlcoholicStrengthByVolumeInPercentage = "";
            String FiscalMarkUsedFlag = "";
            String FiscalMark = "";
            String DesignationOfOrigin = "";
            String SizeOfProducer = "";
            String TARICCode = "";
            String CADDCode = "";
            String AAMSCode = "";
            String BrandNameOfProducts = "";
            String CommercialDescription = "";
            String CPAProductCategory = "";
            String DegreePlato = "";
            Node nodej = nodes.item(j);
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                // item(0) yields null when the tag is absent, which keeps the empty default. When
                // the tag appears more than once under this body line, only its first occurrence
                // in document order is used.
                Node trid = lee.getElementsByTagName("ie:BodyRecordUniqueReference").item(0);
                if (trid != null) {
                    BodyRecordUniqueReference = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:DegreePlato").item(0);
                if (trid != null) {
                    DegreePlato = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:CPAProductCategory").item(0);
                if (trid != null) {
                    CPAProductCategory = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ExciseProductCode").item(0);
                if (trid != null) {
                    ExciseProductCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:CnCode").item(0);
                if (trid != null) {
                    CnCode = trid.getTextContent();
                }
                // Tag names are case-sensitive, so ie:CaddCode here and ie:CADDCode further down
                // are two separate lookups.
                trid = lee.getElementsByTagName("ie:CaddCode").item(0);
                if (trid != null) {
                    CaddCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:Quantity").item(0);
                if (trid != null) {
                    Quantity = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:GrossWeight").item(0);
                if (trid != null) {
                    GrossWeight = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:NetWeight").item(0);
                if (trid != null) {
                    NetWeight = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:AlcoholicStrengthByVolumeInPercentage").item(0);
                if (trid != null) {
                    AlcoholicStrengthByVolumeInPercentage = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:FiscalMarkUsedFlag").item(0);
                if (trid != null) {
                    FiscalMarkUsedFlag = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:FiscalMark").item(0);
                if (trid != null) {
                    FiscalMark = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:DesignationOfOrigin").item(0);
                if (trid != null) {
                    DesignationOfOrigin = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:SizeOfProducer").item(0);
                if (trid != null) {
                    SizeOfProducer = trid.getTextContent();
                }
                // The text is copied as written, including any surrounding whitespace; nothing is
                // trimmed in this extractor.
                trid = lee.getElementsByTagName("ie:TARICCode").item(0);
                if (trid != null) {
                    TARICCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:CADDCode").item(0);
                if (trid != null) {
                    CADDCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:AAMSCode").item(0);
                if (trid != null) {
                    AAMSCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:BrandNameOfProducts").item(0);
                if (trid != null) {
                    BrandNameOfProducts = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:CommercialDescription").item(0);
                if (trid != null) {
                    CommercialDescription = trid.getTextContent();
                }
                // Both helpers search only inside this ie:BodyEad, so each body line gets its own
                // wine data and its own package list.
                WineProduct WineProduct = getWineProduct(nodej);
                List<Package> lpackage = getPackage(nodej);
                // The fields are copied only after every lookup has finished. Missing ones go in
                // as empty strings rather than null.
                body.setAAMSCode(AAMSCode);
                body.setAlcoholicStrengthByVolumeInPercentage(AlcoholicStrengthByVolumeInPercentage);
                body.setBodyRecordUniqueReference(BodyRecordUniqueReference);
                body.setBrandNameOfProducts(BrandNameOfProducts);
                body.setCPAProductCategory(CPAProductCategory);
                body.setCaddCode(CaddCode);
                body.setCnCode(CnCode);
                body.setCommercialDescription(CommercialDescription);
                body.setDegreePlato(DegreePlato);
                body.setDesignationOfOrigin(DesignationOfOrigin);
                body.setExciseProductCode(ExciseProductCode);
                body.setFiscalMark(FiscalMark);
                body.setFiscalMarkUsedFlag(FiscalMarkUsedFlag);
                body.setGrossWeight(GrossWeight);
                body.setNetWeight(NetWeight);
                body.setPackage(lpackage);
                body.setQuantity(Quantity);
                body.setSizeOfProducer(SizeOfProducer);
                body.setTARICCode(TARICCode);
                body.setWineProduct(WineProduct);

            }
            // Added after the element check, so every match contributes exactly one entry to the
            // returned list.
            ret.add(body);
        }
        return ret;
    }

    /**
     * Fills a single MovementGuarantee from ie:MovementGuarantee descendants of the container. It
     * reads the guarantor type code plus account code, type and import values for the consignor,
     * consignee, transport and owner. Every setter runs on each match, so the last match replaces
     * earlier ones entirely. With no match, the object keeps its no-argument constructor state.
     */
    private MovementGuarantee getMovementGuarantee(Node nodei) {
        MovementGuarantee ret = new MovementGuarantee();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:MovementGuarantee");
        for (int j = 0; j < nodes.getLength(); j++) {
            // Reset on each pass, so an element lacking a child gets "" instead of the previous
            // element's value.
            String GuarantorTypeCode = "";
            String ConsignorGuaranteeAccountCode = "";
            String ConsignorTypeGuarantee = "";
            String ConsignorImportGuarantee = "";
            String ConsigneeGuaranteeAccountCode = "";
            String ConsigneeTypeGuarantee = "";
            String ConsigneeImportGuarantee = "";
            String TransportGuaranteeAccountCode = "";
            String TransportTypeGuarantee = "";
            String TransportImportGuarantee = "";
            String OwnerGuaranteeAccountCode = "";
            String OwnerTypeGuarantee = "";
            String OwnerImportGuarantee = "";
            Node nodej = nodes.item(j);
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                // Each lookup searches the descendants of this ie:MovementGuarantee only and takes
                // the first occurrence.
                Node trid = lee.getElementsByTagName("ie:GuarantorTypeCode").item(0);
                if (trid != null) {
                    GuarantorTypeCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ConsignorGuaranteeAccountCode").item(0);
                if (trid != null) {
                    ConsignorGuaranteeAccountCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ConsignorTypeGuarantee").item(0);
                if (trid != null) {
                    ConsignorTypeGuarantee = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ConsignorImportGuarantee").item(0);
                if (trid != null) {
                    ConsignorImportGuarantee = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ConsigneeGuaranteeAccountCode").item(0);
                if (trid != null) {
                    ConsigneeGuaranteeAccountCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ConsigneeTypeGuarantee").item(0);
                if (trid != null) {
                    ConsigneeTypeGuarantee = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ConsigneeImportGuarantee").item(0);
                if (trid != null) {
                    ConsigneeImportGuarantee = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:TransportGuaranteeAccountCode").item(0);
                if (trid != null) {
                    TransportGuaranteeAccountCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:TransportTypeGuarantee").item(0);
                if (trid != null) {
                    TransportTypeGuarantee = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:TransportImportGuarantee").item(0);
                if (trid != null) {
                    TransportImportGuarantee = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:OwnerGuaranteeAccountCode").item(0);
                if (trid != null) {
                    OwnerGuaranteeAccountCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:OwnerTypeGuarantee").item(0);
                if (trid != null) {
                    OwnerTypeGuarantee = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:OwnerImportGuarantee").item(0);
                if (trid != null) {
                    OwnerImportGuarantee = trid.getTextContent();
                }
                // All thirteen fields are written together, which is why a later
                // ie:MovementGuarantee fully replaces an earlier one, including fields it leaves
                // empty.
                ret.setConsigneeGuaranteeAccountCode(ConsigneeGuaranteeAccountCode);
                ret.setConsigneeImportGuarantee(ConsigneeImportGuarantee);
                ret.setConsigneeTypeGuarantee(ConsigneeTypeGuarantee);
                ret.setConsignorGuaranteeAccountCode(ConsignorGuaranteeAccountCode);
                ret.setConsignorImportGuarantee(ConsignorImportGuarantee);
                ret.setConsignorTypeGuarantee(ConsignorTypeGuarantee);
                ret.setGuarantorTypeCode(GuarantorTypeCode);
                ret.setOwnerGuaranteeAccountCode(OwnerGuaranteeAccountCode);
                ret.setOwnerImportGuarantee(OwnerImportGuarantee);
                ret.setOwnerTypeGuarantee(OwnerTypeGuarantee);
                ret.setTransportGuaranteeAccountCode(TransportGuaranteeAccountCode);
                ret.setTransportImportGuarantee(TransportImportGuarantee);
                ret.setTransportTypeGuarantee(TransportTypeGuarantee);
            }
        }
        return ret;
    }

    /**
     * Returns one Package for each ie:Package descendant of the given ie:BodyEad, in document
     * order. It reads kind of packages, number of packages, shipping marks, commercial seal
     * identification and seal information as raw text, or as an empty string when a tag is absent.
     * A body line without packages gets an empty list, not null.
     */
    private List<Package> getPackage(Node nodei) {
        List<Package> ret = new ArrayList<>();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:Package");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            // Created before the element check and added afterwards, so the list length matches
            // the number of ie:Package elements found.
            Package pack = new Package();
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String KindOfPackages = "";
                String NumberOfPackages = "";
                String ShippingMarks = "";
                String CommercialSealIdentification = "";
                String SealInformation = "";
                // The number of packages stays text here, so a non-numeric value passes through
                // without error.
                Node trid = lee.getElementsByTagName("ie:KindOfPackages").item(0);
                if (trid != null) {
                    KindOfPackages = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:NumberOfPackages").item(0);
                if (trid != null) {
                    NumberOfPackages = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ShippingMarks").item(0);
                if (trid != null) {
                    ShippingMarks = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:CommercialSealIdentification").item(0);
                if (trid != null) {
                    CommercialSealIdentification = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:SealInformation").item(0);
                if (trid != null) {
                    SealInformation = trid.getTextContent();
                }
                pack.setCommercialSealIdentification(CommercialSealIdentification);
                pack.setKindOfPackages(KindOfPackages);
                // The seal-information language is set to an empty string here; no attribute is
                // read for it.
                pack.setLinguaSealInformation("");
                pack.setNumberOfPackages(NumberOfPackages);
                pack.setSealInformation(SealInformation);
                pack.setShippingMarks(ShippingMarks);
            }
            ret.add(pack);
        }
        return ret;
    }

    /**
     * Reads the ie:WineProduct under one ie:BodyEad into a WineProduct that starts with five empty
     * strings. Category, growing zone code, third country of origin, other information and the
     * ie:WineOperation list are copied from each match, so with several matches the last one wins.
     * Without a match, the five-empty-string object is returned and setWineOperation is not
     * called.
     */
    private WineProduct getWineProduct(Node nodei) {
        WineProduct ret = new WineProduct("", "", "", "", "");
        Element eElementi = (Element) nodei;
        // The search starts at the ie:BodyEad, so wine data from other body lines is never
        // reached.
        NodeList nodes = eElementi.getElementsByTagName("ie:WineProduct");
        for (int j = 0; j < nodes.getLength(); j++) {
            // Re-created on each pass, so a second ie:WineProduct missing a child leaves "" rather
            // than the first one's value.
            String WineProductCategory = "";
            String WineGrowingZoneCode = "";
            String ThirdCountryOfOrigin = "";
            String OtherInformation = "";
            Node nodej = nodes.item(j);
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                Node trid = lee.getElementsByTagName("ie:WineProductCategory").item(0);
                if (trid != null) {
                    WineProductCategory = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:WineGrowingZoneCode").item(0);
                if (trid != null) {
                    WineGrowingZoneCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:ThirdCountryOfOrigin").item(0);
                if (trid != null) {
                    ThirdCountryOfOrigin = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:OtherInformation").item(0);
                if (trid != null) {
                    OtherInformation = trid.getTextContent();
                }
                // Only operations under this ie:WineProduct are collected; the list is empty when
                // it has none.
                List<WineOperation> wop = getWineOperation(nodej);
                ret.setOtherInformation(OtherInformation);
                ret.setThirdCountryOfOrigin(ThirdCountryOfOrigin);
                ret.setWineGrowingZoneCode(WineGrowingZoneCode);
                ret.setWineOperation(wop);
                ret.setWineProductCategory(WineProductCategory);
            }
        }
        return ret;
    }

    /**
     * Lists every ie:WineOperation below the given ie:WineProduct in document order, each with its
     * iteration number and operation code as text, or empty if absent. Example: three operations
     * give a three-item list, and none gives an empty list rather than null.
     */
    private List<WineOperation> getWineOperation(Node nodei) {
        List<WineOperation> ret = new ArrayList<>();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:WineOperation");
        for (int j = 0; j < nodes.getLength(); j++) {
            // A new WineOperation for each match, added whether or not its children were found,
            // which keeps one entry per ie:WineOperation.
            WineOperation WineOperation1 = new WineOperation();
            String IterationNumber = "";
            String WineOperationCode = "";
            Node nodej = nodes.item(j);
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                Node trid = lee.getElementsByTagName("ie:IterationNumber").item(0);
                if (trid != null) {
                    IterationNumber = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:WineOperationCode").item(0);
                if (trid != null) {
                    WineOperationCode = trid.getTextContent();
                }
                // The iteration number stays text; no numeric parsing happens here, so ordering or
                // gaps in the numbers are not checked.
                WineOperation1.setIterationNumber(IterationNumber);
                WineOperation1.setWineOperationCode(WineOperationCode);

            }
            ret.add(WineOperation1);
        }

        return ret;
    }

    /**
     * Fills one TransportDetails, built from two empty strings, with the transport unit code and
     * identity of transport units of each ie:TransportDetails descendant. Repeated elements
     * overwrite each other, leaving the last one's values; without a match, the two empty strings
     * remain.
     */
    private TransportDetails getTransportDetails(Node nodei) {
        TransportDetails ret = new TransportDetails("", "");
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:TransportDetails");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                // Declared inside the element branch, so each match starts from empty values.
                String TransportUnitCode = "";
                String IdentityOfTransportUnits = "";
                Node trid = lee.getElementsByTagName("ie:TransportUnitCode").item(0);
                if (trid != null) {
                    TransportUnitCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:IdentityOfTransportUnits").item(0);
                if (trid != null) {
                    IdentityOfTransportUnits = trid.getTextContent();
                }
                ret.setIdentityOfTransportUnits(IdentityOfTransportUnits);
                ret.setTransportUnitCode(TransportUnitCode);
            }
        }

        return ret;
    }

    /**
     * Reads the sequence number, update validation date-time, destination type code, journey time
     * and transport arrangement from ie:HeaderEad descendants. The target HeaderEad is built with
     * five empty strings. The last match wins, and the defaults stay if there is none.
     */
    private HeaderEad getHeaderEad(Node nodei) {
        HeaderEad ret = new HeaderEad("", "", "", "", "");
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:HeaderEad");
        for (int j = 0; j < nodes.getLength(); j++) {
            String SequenceNumber = "";
            String DateAndTimeOfUpdateValidation = "";
            String DestinationTypeCode = "";
            String JourneyTime = "";
            String TransportArrangement = "";
            Node nodej = nodes.item(j);
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                // Dates, times and the sequence number are kept as the element text; no format is
                // checked or converted in this method.
                Node trid = lee.getElementsByTagName("ie:SequenceNumber").item(0);
                if (trid != null) {
                    SequenceNumber = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:DateAndTimeOfUpdateValidation").item(0);
                if (trid != null) {
                    DateAndTimeOfUpdateValidation = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:DestinationTypeCode").item(0);
                if (trid != null) {
                    DestinationTypeCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:JourneyTime").item(0);
                if (trid != null) {
                    JourneyTime = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:TransportArrangement").item(0);
                if (trid != null) {
                    TransportArrangement = trid.getTextContent();
                }
                ret.setDateAndTimeOfUpdateValidation(DateAndTimeOfUpdateValidation);
                ret.setDestinationTypeCode(DestinationTypeCode);
                ret.setJourneyTime(JourneyTime);
                ret.setSequenceNumber(SequenceNumber);
                ret.setTransportArrangement(TransportArrangement);
            }
        }

        return ret;
    }

    /**
     * Reads the local reference number, invoice number and date, origin type code, and dispatch
     * date and time from ie:Ead descendants into an Ead that starts with six empty strings. Each
     * match rewrites all six fields, so the last ie:Ead decides them.
     */
    private Ead getEad(Node nodei) {
        Ead ret = new Ead("", "", "", "", "", "");
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:Ead");
        for (int j = 0; j < nodes.getLength(); j++) {
            String LocalReferenceNumber = "";
            String InvoiceDate = "";
            String OriginTypeCode = "";
            String DateOfDispatch = "";
            String TimeOfDispatch = "";
            String InvoiceNumber = "";
            Node nodej = nodes.item(j);
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                // The first matching descendant is used for each field; the lookups run on the
                // ie:Ead element, not on the whole container.
                Node trid = lee.getElementsByTagName("ie:LocalReferenceNumber").item(0);
                if (trid != null) {
                    LocalReferenceNumber = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:InvoiceNumber").item(0);
                if (trid != null) {
                    InvoiceNumber = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:InvoiceDate").item(0);
                if (trid != null) {
                    InvoiceDate = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:OriginTypeCode").item(0);
                if (trid != null) {
                    OriginTypeCode = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:DateOfDispatch").item(0);
                if (trid != null) {
                    DateOfDispatch = trid.getTextContent();
                }
                trid = lee.getElementsByTagName("ie:TimeOfDispatch").item(0);
                if (trid != null) {
                    TimeOfDispatch = trid.getTextContent();
                }
                ret.setLocalReferenceNumber(LocalReferenceNumber);
                ret.setDateOfDispatch(DateOfDispatch);
                ret.setInvoiceDate(InvoiceDate);
                ret.setInvoiceNumber(InvoiceNumber);
                ret.setOriginTypeCode(OriginTypeCode);
                ret.setTimeOfDispatch(TimeOfDispatch);
            }
        }

        return ret;
    }

    /**
     * Looks for ie:TransportMode elements and copies the text of each one's first
     * ie:TransportModeCode into a new TransportModeType. The last match decides the code. Without
     * a match, no setter runs and the no-argument defaults are returned.
     */
    private TransportModeType getTransportModeCode(Node nodei) {
        TransportModeType ret = new TransportModeType();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:TransportMode");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);

            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String TransportModeCode = "";
                Node trid = lee.getElementsByTagName("ie:TransportModeCode").item(0);
                if (trid != null) {
                    TransportModeCode = trid.getTextContent();
                }
                // Written even when the child is missing, so a later ie:TransportMode without a
                // code resets the value to "".
                ret.setTransportModeCode(TransportModeCode);
            }
        }

        return ret;
    }

    /**
     * Copies the first ie:ReferenceNumber under each ie:DeliveryPlaceCustomsOffice into a
     * DeliveryPlaceCustomsOfficeType. The last match wins, and with no match the no-argument
     * object is returned unchanged.
     */
    private DeliveryPlaceCustomsOfficeType getDeliveryPlaceCustomsOffice(Node nodei) {
        DeliveryPlaceCustomsOfficeType ret = new DeliveryPlaceCustomsOfficeType();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:DeliveryPlaceCustomsOffice");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);

            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String ReferenceNumber = "";
                Node trid = lee.getElementsByTagName("ie:ReferenceNumber").item(0);
                if (trid != null) {
                    ReferenceNumber = trid.getTextContent();
                }
                ret.setReferenceNumber(ReferenceNumber);
            }
        }

        return ret;
    }

    /**
     * Reads the member state code and the serial number of the certificate of exemption from
     * ie:ComplementConsigneeTrader descendants. Names are compared whole, so plain
     * ie:ConsigneeTrader elements are not matched here. Both setters run on every match, so the
     * last one wins.
     */
    private ComplementConsigneeTrader getComplementConsigneeTrader(Node nodei) {
        ComplementConsigneeTrader ret = new ComplementConsigneeTrader();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:ComplementConsigneeTrader");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);

            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String MemberStateCode = "";
                String SerialNumberOfCertificateOfExemption = "";
                Node trid = lee.getElementsByTagName("ie:MemberStateCode").item(0);
                if (trid != null) {
                    MemberStateCode = trid.getTextContent();
                }
                // Set right after its own lookup; the two fields are independent, so their order
                // has no effect on the result.
                ret.setMemberStateCode(MemberStateCode);
                trid = lee.getElementsByTagName("ie:SerialNumberOfCertificateOfExemption").item(0);
                if (trid != null) {
                    SerialNumberOfCertificateOfExemption = trid.getTextContent();
                }
                ret.setSerialNumberOfCertificateOfExemption(SerialNumberOfCertificateOfExemption);
            }
        }

        return ret;
    }

    /**
     * Copies the first ie:ReferenceNumber under each ie:CompetentAuthorityDispatchOffice into an
     * object constructed with a single empty string. The last match wins, and the empty string
     * stays when there is no match.
     */
    private CompetentAuthorityDispatchOffice getCompetentAuthorityDispatchOffice(Node nodei) {
        CompetentAuthorityDispatchOffice ret = new CompetentAuthorityDispatchOffice("");
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:CompetentAuthorityDispatchOffice");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);

            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String ReferenceNumber = "";
                // Searched from the ie:CompetentAuthorityDispatchOffice element, so reference
                // numbers belonging to other offices are not picked up.
                Node trid = lee.getElementsByTagName("ie:ReferenceNumber").item(0);
                if (trid != null) {
                    ReferenceNumber = trid.getTextContent();
                }
                ret.setReferenceNumber(ReferenceNumber);
            }
        }

        return ret;
    }

    /**
     * Copies the first ie:ReferenceNumber under each ie:DispatchImportOffice into a new
     * DispatchImportOffice. The last match wins; with no match, the no-argument object is
     * returned.
     */
    private DispatchImportOffice getDispatchImportOffice(Node nodei) {
        DispatchImportOffice ret = new DispatchImportOffice();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:DispatchImportOffice");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);

            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String ReferenceNumber = "";
                Node trid = lee.getElementsByTagName("ie:ReferenceNumber").item(0);
                if (trid != null) {
                    ReferenceNumber = trid.getTextContent();
                }
                ret.setReferenceNumber(ReferenceNumber);
            }
        }

        return ret;
    }

    /**
     * Builds the dispatch-place trader from ie:PlaceOfDispatchTrader descendants: the language
     * attribute plus tax warehouse reference, trader name, street name and number, postcode and
     * city. The text fields are rewritten on every match, but language changes only when an
     * element carries it. Example: with two matches where only the first has language="en", the
     * result keeps "en" together with the second element's address.
     */
    private PlaceOfDispatchTrader getPlaceOfDispatchTrader(Node nodei) {
        PlaceOfDispatchTrader ret = new PlaceOfDispatchTrader("", "", "", "", "");
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:PlaceOfDispatchTrader");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            // Attributes are read before the element check; getElementsByTagName yields only
            // elements, and an element's attribute map is not null.
            NamedNodeMap nodeMap = nodej.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                // Matches the literal attribute name language; any other attribute is ignored.
                if (node.getNodeName().equals("language")) {
                    ret.setLanguage(node.getNodeValue());
                }
            }
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                // Each text field is declared just before its lookup and starts as "" on every
                // pass.
                String ReferenceOfTaxWarehouse = "";
                Node trid = lee.getElementsByTagName("ie:ReferenceOfTaxWarehouse").item(0);
                if (trid != null) {
                    ReferenceOfTaxWarehouse = trid.getTextContent();
                }
                String TraderName = "";
                trid = lee.getElementsByTagName("ie:TraderName").item(0);
                if (trid != null) {
                    TraderName = trid.getTextContent();
                }
                String StreetName = "";
                trid = lee.getElementsByTagName("ie:StreetName").item(0);
                if (trid != null) {
                    StreetName = trid.getTextContent();
                }
                String StreetNumber = "";
                trid = lee.getElementsByTagName("ie:StreetNumber").item(0);
                if (trid != null) {
                    StreetNumber = trid.getTextContent();
                }
                String Postcode = "";
                trid = lee.getElementsByTagName("ie:Postcode").item(0);
                if (trid != null) {
                    Postcode = trid.getTextContent();
                }
                String City = "";
                trid = lee.getElementsByTagName("ie:City").item(0);
                if (trid != null) {
                    City = trid.getTextContent();
                }

                ret.setCity(City);
                ret.setPostcode(Postcode);
                ret.setStreetName(StreetName);
                ret.setStreetNumber(StreetNumber);
                ret.setTraderName(TraderName);
                ret.setReferenceOfTaxWarehouse(ReferenceOfTaxWarehouse);
            }
        }

        return ret;
    }

    /**
     * Reads elements named ie:FirstTransporterTraderType into a FirstTransporterTraderType: the
     * language attribute, VAT number, trader name, street name and number, postcode and city. The
     * text fields follow the last match. Language follows the last match that actually has the
     * attribute.
     */
    private FirstTransporterTraderType getFirstTransporterTrader(Node nodei) {
        FirstTransporterTraderType ret = new FirstTransporterTraderType();
        Element eElementi = (Element) nodei;
        // Matches the exact tag ie:FirstTransporterTraderType; tag names are compared whole.
        NodeList nodes = eElementi.getElementsByTagName("ie:FirstTransporterTraderType");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            NamedNodeMap nodeMap = nodej.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node.getNodeName().equals("language")) {
                    ret.setLanguage(node.getNodeValue());
                }
            }
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String VatNumber = "";
                // The VAT number is copied as text with no format check.
                Node trid = lee.getElementsByTagName("ie:VatNumber").item(0);
                if (trid != null) {
                    VatNumber = trid.getTextContent();
                }
                String TraderName = "";
                trid = lee.getElementsByTagName("ie:TraderName").item(0);
                if (trid != null) {
                    TraderName = trid.getTextContent();
                }
                String StreetName = "";
                trid = lee.getElementsByTagName("ie:StreetName").item(0);
                if (trid != null) {
                    StreetName = trid.getTextContent();
                }
                String StreetNumber = "";
                trid = lee.getElementsByTagName("ie:StreetNumber").item(0);
                if (trid != null) {
                    StreetNumber = trid.getTextContent();
                }
                String Postcode = "";
                trid = lee.getElementsByTagName("ie:Postcode").item(0);
                if (trid != null) {
                    Postcode = trid.getTextContent();
                }
                String City = "";
                trid = lee.getElementsByTagName("ie:City").item(0);
                if (trid != null) {
                    City = trid.getTextContent();
                }

                ret.setCity(City);
                ret.setPostcode(Postcode);
                ret.setStreetName(StreetName);
                ret.setStreetNumber(StreetNumber);
                ret.setTraderName(TraderName);
                ret.setVatNumber(VatNumber);
            }
        }

        return ret;
    }

    /**
     * Reads elements named ie:TransportArrangerTraderType into a TransportArrangerTraderType, with
     * the same fields and the same overwrite rules as the first-transporter reader: the language
     * attribute, VAT number, name and address parts.
     */
    private TransportArrangerTraderType getTransportArrangerTraderType(Node nodei) {
        TransportArrangerTraderType ret = new TransportArrangerTraderType();
        Element eElementi = (Element) nodei;
        // Matches the exact tag ie:TransportArrangerTraderType, anywhere under the container.
        NodeList nodes = eElementi.getElementsByTagName("ie:TransportArrangerTraderType");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            NamedNodeMap nodeMap = nodej.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node.getNodeName().equals("language")) {
                    ret.setLanguage(node.getNodeValue());
                }
            }
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String VatNumber = "";
                Node trid = lee.getElementsByTagName("ie:VatNumber").item(0);
                if (trid != null) {
                    VatNumber = trid.getTextContent();
                }
                String TraderName = "";
                trid = lee.getElementsByTagName("ie:TraderName").item(0);
                if (trid != null) {
                    TraderName = trid.getTextContent();
                }
                String StreetName = "";
                trid = lee.getElementsByTagName("ie:StreetName").item(0);
                if (trid != null) {
                    StreetName = trid.getTextContent();
                }
                String StreetNumber = "";
                trid = lee.getElementsByTagName("ie:StreetNumber").item(0);
                if (trid != null) {
                    StreetNumber = trid.getTextContent();
                }
                String Postcode = "";
                trid = lee.getElementsByTagName("ie:Postcode").item(0);
                if (trid != null) {
                    Postcode = trid.getTextContent();
                }
                String City = "";
                trid = lee.getElementsByTagName("ie:City").item(0);
                if (trid != null) {
                    City = trid.getTextContent();
                }

                ret.setCity(City);
                ret.setPostcode(Postcode);
                ret.setStreetName(StreetName);
                ret.setStreetNumber(StreetNumber);
                ret.setTraderName(TraderName);
                ret.setVatNumber(VatNumber);
            }
        }

        return ret;
    }

    /**
     * Builds the consignor from ie:ConsignorTrader descendants: the language attribute, trader
     * excise number, name, street name and number, postcode and city. The whole text of each match
     * is printed to standard output before its fields are read. The last match supplies the
     * address fields.
     */
    private ConsignorTrader getConsignorTrader(Node nodei) {
        ConsignorTrader ret = new ConsignorTrader("", "", "", "", "");
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:ConsignorTrader");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            // The language is taken from the attribute on the ie:ConsignorTrader element itself,
            // not from any child.
            NamedNodeMap nodeMap = nodej.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node.getNodeName().equals("language")) {
                    ret.setLanguage(node.getNodeValue());
                }
            }
            System.out.println(nodej.getTextContent());
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String TraderExciseNumber = "";
                Node trid = lee.getElementsByTagName("ie:TraderExciseNumber").item(0);
                if (trid != null) {
                    TraderExciseNumber = trid.getTextContent();
                }
                String TraderName = "";
                trid = lee.getElementsByTagName("ie:TraderName").item(0);
                if (trid != null) {
                    TraderName = trid.getTextContent();
                }
                String StreetName = "";
                trid = lee.getElementsByTagName("ie:StreetName").item(0);
                if (trid != null) {
                    StreetName = trid.getTextContent();
                }
                String StreetNumber = "";
                trid = lee.getElementsByTagName("ie:StreetNumber").item(0);
                if (trid != null) {
                    StreetNumber = trid.getTextContent();
                }
                String Postcode = "";
                trid = lee.getElementsByTagName("ie:Postcode").item(0);
                if (trid != null) {
                    Postcode = trid.getTextContent();
                }
                String City = "";
                trid = lee.getElementsByTagName("ie:City").item(0);
                if (trid != null) {
                    City = trid.getTextContent();
                }

                ret.setCity(City);
                ret.setPostcode(Postcode);
                ret.setStreetName(StreetName);
                ret.setStreetNumber(StreetNumber);
                ret.setTraderName(TraderName);
                ret.setTraderExciseNumber(TraderExciseNumber);
            }
        }

        return ret;
    }

    /**
     * Builds the consignee from ie:ConsigneeTrader descendants. It works like the consignor reader
     * but reads ie:Traderid and ie:EoriNumber instead of an excise number. Seven text setters run
     * on each match, and language is set only from elements carrying that attribute.
     */
    private ConsigneeTrader getConsigneeTrader(Node nodei) {
        ConsigneeTrader ret = new ConsigneeTrader("", "", "", "", "");
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:ConsigneeTrader");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            NamedNodeMap nodeMap = nodej.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node.getNodeName().equals("language")) {
                    ret.setLanguage(node.getNodeValue());
                }
            }
            System.out.println(nodej.getTextContent());
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String Traderid = "";
                // ie:Traderid is matched with exactly this casing, because element names are
                // case-sensitive.
                Node trid = lee.getElementsByTagName("ie:Traderid").item(0);
                if (trid != null) {
                    Traderid = trid.getTextContent();
                }
                String TraderName = "";
                trid = lee.getElementsByTagName("ie:TraderName").item(0);
                if (trid != null) {
                    TraderName = trid.getTextContent();
                }
                String StreetName = "";
                trid = lee.getElementsByTagName("ie:StreetName").item(0);
                if (trid != null) {
                    StreetName = trid.getTextContent();
                }
                String StreetNumber = "";
                trid = lee.getElementsByTagName("ie:StreetNumber").item(0);
                if (trid != null) {
                    StreetNumber = trid.getTextContent();
                }
                String Postcode = "";
                trid = lee.getElementsByTagName("ie:Postcode").item(0);
                if (trid != null) {
                    Postcode = trid.getTextContent();
                }
                String City = "";
                trid = lee.getElementsByTagName("ie:City").item(0);
                if (trid != null) {
                    City = trid.getTextContent();
                }
                // ie:EoriNumber is read only by this extractor; the other trader readers do not
                // look for it.
                String EoriNumber = "";
                trid = lee.getElementsByTagName("ie:EoriNumber").item(0);
                if (trid != null) {
                    EoriNumber = trid.getTextContent();
                }
                ret.setCity(City);
                ret.setEoriNumber(EoriNumber);
                ret.setPostcode(Postcode);
                ret.setStreetName(StreetName);
                ret.setStreetNumber(StreetNumber);
                ret.setTraderName(TraderName);
                ret.setTraderid(Traderid);
            }
        }

        return ret;
    }

    /**
     * Reads ie:DeliveryPlaceTrader descendants into a DeliveryPlaceTrader: the language attribute,
     * trader id, name, street name and number, postcode and city. Like the other trader readers,
     * it prints each match's text and keeps the last match's address fields.
     */
    private DeliveryPlaceTrader getDeliveryPlaceTrader(Node nodei) {
        DeliveryPlaceTrader ret = new DeliveryPlaceTrader();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:DeliveryPlaceTrader");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            NamedNodeMap nodeMap = nodej.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node node = nodeMap.item(i);
                if (node.getNodeName().equals("language")) {
                    ret.setLanguage(node.getNodeValue());
                }
            }
            System.out.println(nodej.getTextContent());
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String Traderid = "";
                // The trader id of the delivery place is optional here; an absent tag leaves "".
                Node trid = lee.getElementsByTagName("ie:Traderid").item(0);
                if (trid != null) {
                    Traderid = trid.getTextContent();
                }
                String TraderName = "";
                trid = lee.getElementsByTagName("ie:TraderName").item(0);
                if (trid != null) {
                    TraderName = trid.getTextContent();
                }
                String StreetName = "";
                trid = lee.getElementsByTagName("ie:StreetName").item(0);
                if (trid != null) {
                    StreetName = trid.getTextContent();
                }
                String StreetNumber = "";
                trid = lee.getElementsByTagName("ie:StreetNumber").item(0);
                if (trid != null) {
                    StreetNumber = trid.getTextContent();
                }
                String Postcode = "";
                trid = lee.getElementsByTagName("ie:Postcode").item(0);
                if (trid != null) {
                    Postcode = trid.getTextContent();
                }
                String City = "";
                trid = lee.getElementsByTagName("ie:City").item(0);
                if (trid != null) {
                    City = trid.getTextContent();
                }

                ret.setCity(City);
                ret.setPostcode(Postcode);
                ret.setStreetName(StreetName);
                ret.setStreetNumber(StreetNumber);
                ret.setTraderName(TraderName);
                ret.setTraderid(Traderid);
            }
        }

        return ret;
    }

    /**
     * Copies the administrative reference code and the EAD validation date-time from
     * ie:ExciseMovementEad descendants into a new ExciseMovementEad, printing each match's text
     * first. The last match wins; with no match, the no-argument object is returned.
     */
    private ExciseMovementEad getExciseMovementEad(Node nodei) {
        ExciseMovementEad ret = new ExciseMovementEad();
        Element eElementi = (Element) nodei;
        NodeList nodes = eElementi.getElementsByTagName("ie:ExciseMovementEad");
        for (int j = 0; j < nodes.getLength(); j++) {
            Node nodej = nodes.item(j);
            System.out.println(nodej.getTextContent());
            if (nodej.getNodeType() == Node.ELEMENT_NODE) {
                Element lee = (Element) nodej;
                String AdministrativeReferenceCode = "";
                // Both values are searched only within this ie:ExciseMovementEad element.
                Node trid = lee.getElementsByTagName("ie:AdministrativeReferenceCode").item(0);
                if (trid != null) {
                    AdministrativeReferenceCode = trid.getTextContent();
                }
                String DateAndTimeOfValidationOfEad = "";
                trid = lee.getElementsByTagName("ie:DateAndTimeOfValidationOfEad").item(0);
                if (trid != null) {
                    DateAndTimeOfValidationOfEad = trid.getTextContent();
                }
                ret.setAdministrativeReferenceCode(AdministrativeReferenceCode);
                ret.setDateAndTimeOfValidationOfEad(DateAndTimeOfValidationOfEad);
            }
        }

        return ret;
    }

    /**
     * A recursive walk over a node list that fills oper from IE815 elements by name. When an
     * element's qualified name matches a case, its direct children are copied into a new part
     * object, which then replaces that part on oper. Each element's children are walked again
     * afterwards, so a group is handled wherever it sits in the tree, and the last occurrence in
     * document order wins. Results travel through the shared oper; nested calls' return values are
     * ignored.
     */
    private IE815Import printNoteIE815(NodeList nodeList, IE815Import oper) {
        for (int count = 0; count < nodeList.getLength(); count++) {
            Node tempNode = nodeList.item(count);
            List<BodyEad> listaBodyEad = new ArrayList<>();

            // make sure it's element node.
            if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
                // getNodeName gives the qualified name with its prefix because the parser is not
                // namespace-aware, and the case labels expect exactly that form.
                String key = tempNode.getNodeName();
                // Text of the whole subtree, not just this element's own text; for the root
                // element it is the text of the entire document.
                String value = tempNode.getTextContent();
                NodeList nodeLists = null;
                switch (key) {
                    // Returns null when the message root is met while tipo_documento holds another
                    // type. That null reaches the caller only from the top-level call, because
                    // nested calls' results are discarded.
                    case "ie:IE815":
                        if (!tipo_documento.equals("IE815")) {
                            return null;
                        }
                        break;
                    // Header fields use the tms: prefix, so they are matched by that literal
                    // prefix rather than by ie:.
                    case "ie:Header":
                        // getChildNodes returns direct children only, including whitespace text
                        // nodes, which the element check below skips.
                        nodeLists = tempNode.getChildNodes();
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "tms:MessageSender":
                                        oper.setColumn_MessageSender(valuew);
                                        break;
                                    case "tms:MessageRecipient":
                                        oper.setColumn_MessageRecipient(valuew);
                                        break;
                                    case "tms:DateOfPreparation":
                                        oper.setColumn_DateOfPreparation(valuew);
                                        break;
                                    case "tms:TimeOfPreparation":
                                        oper.setColumn_TimeOfPreparation(valuew);
                                        break;
                                    case "tms:MessageIdentifier":
                                        oper.setColumn_MessageIdentifier(valuew);
                                        break;
                                }
                            }
                        }
                        break;
                    // A new DeliveryPlaceTrader for each occurrence, so fields absent from this
                    // element stay at the no-argument defaults rather than keeping values from an
                    // earlier one.
                    case "ie:DeliveryPlaceTrader":
                        nodeLists = tempNode.getChildNodes();
                        // The language attribute is copied first; any other attribute is ignored.
                        NamedNodeMap nodeMap = tempNode.getAttributes();
                        DeliveryPlaceTrader DeliveryPlaceTrader1 = new DeliveryPlaceTrader();
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Node node = nodeMap.item(i);
                            if (node.getNodeName().equals("language")) {
                                DeliveryPlaceTrader1.setLanguage(node.getNodeValue());
                            }
                        }
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:Traderid":
                                        DeliveryPlaceTrader1.setTraderid(valuew);
                                        break;
                                    case "ie:TraderName":
                                        DeliveryPlaceTrader1.setTraderName(valuew);
                                        break;
                                    case "ie:StreetName":
                                        DeliveryPlaceTrader1.setStreetName(valuew);
                                        break;
                                    case "ie:StreetNumber":
                                        DeliveryPlaceTrader1.setStreetNumber(valuew);
                                        break;
                                    case "ie:Postcode":
                                        DeliveryPlaceTrader1.setPostcode(valuew);
                                        break;
                                    case "ie:City":
                                        DeliveryPlaceTrader1.setCity(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setDeliveryPlaceTrader(DeliveryPlaceTrader1);
                        break;
                    // Builds a new ExciseMovementEad from this element's direct children and
                    // replaces any earlier one on oper.
                    case "ie:ExciseMovementEad":
                        nodeLists = tempNode.getChildNodes();
                        ExciseMovementEad exciseMovementEad = new ExciseMovementEad();
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:AdministrativeReferenceCode":
                                        exciseMovementEad.setAdministrativeReferenceCode(valuew);
                                        break;
                                    case "ie:SequenceNumber":
                                        exciseMovementEad.setDateAndTimeOfValidationOfEad(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setExciseMovementEad(exciseMovementEad);
                        break;
                    // Starts from five empty strings and fills trader id, name, address and
                    // language from direct children only; deeper elements are not matched by this
                    // case.
                    case "ie:ConsigneeTrader":
                        nodeLists = tempNode.getChildNodes();
                        nodeMap = tempNode.getAttributes();
                        ConsigneeTrader ConsigneeTrader1 = new ConsigneeTrader("", "", "", "", "");
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Node node = nodeMap.item(i);
                            if (node.getNodeName().equals("language")) {
                                ConsigneeTrader1.setLanguage(node.getNodeValue());
                            }
                        }
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:Traderid":
                                        ConsigneeTrader1.setTraderid(valuew);
                                        break;
                                    case "ie:TraderName":
                                        ConsigneeTrader1.setTraderName(valuew);
                                        break;
                                    case "ie:StreetName":
                                        ConsigneeTrader1.setStreetName(valuew);
                                        break;
                                    case "ie:StreetNumber":
                                        ConsigneeTrader1.setStreetNumber(valuew);
                                        break;
                                    case "ie:Postcode":
                                        ConsigneeTrader1.setPostcode(valuew);
                                        break;
                                    case "ie:City":
                                        ConsigneeTrader1.setCity(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setConsigneeTrader(ConsigneeTrader1);
                        break;
                    // Starts from five empty strings and fills excise number, name, address and
                    // language from the direct children of ie:ConsignorTrader.
                    case "ie:ConsignorTrader":
                        nodeLists = tempNode.getChildNodes();
                        nodeMap = tempNode.getAttributes();
                        ConsignorTrader ConsignorTrader1 = new ConsignorTrader("", "", "", "", "");
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Node node = nodeMap.item(i);
                            if (node.getNodeName().equals("language")) {
                                ConsignorTrader1.setLanguage(node.getNodeValue());
                            }
                        }
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:TraderExciseNumber":
                                        ConsignorTrader1.setTraderExciseNumber(valuew);
                                        break;
                                    case "ie:TraderName":
                                        ConsignorTrader1.setTraderName(valuew);
                                        break;
                                    case "ie:StreetName":
                                        ConsignorTrader1.setStreetName(valuew);
                                        break;
                                    case "ie:StreetNumber":
                                        ConsignorTrader1.setStreetNumber(valuew);
                                        break;
                                    case "ie:Postcode":
                                        ConsignorTrader1.setPostcode(valuew);
                                        break;
                                    case "ie:City":
                                        ConsignorTrader1.setCity(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setConsignorTrader(ConsignorTrader1);
                        break;
                    // Fills the dispatch-place trader from direct children, starting from five
                    // empty strings; the language attribute is read first, as in the other trader
                    // cases.
                    case "ie:PlaceOfDispatchTrader":
                        nodeLists = tempNode.getChildNodes();
                        nodeMap = tempNode.getAttributes();
                        PlaceOfDispatchTrader PlaceOfDispatchTrader1 = new PlaceOfDispatchTrader("", "", "", "", "");
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Node node = nodeMap.item(i);
                            if (node.getNodeName().equals("language")) {
                                PlaceOfDispatchTrader1.setLanguage(node.getNodeValue());
                            }
                        }
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:ReferenceOfTaxWarehouse":
                                        PlaceOfDispatchTrader1.setReferenceOfTaxWarehouse(valuew);
                                        break;
                                    case "ie:TraderName":
                                        PlaceOfDispatchTrader1.setTraderName(valuew);
                                        break;
                                    case "ie:StreetName":
                                        PlaceOfDispatchTrader1.setStreetName(valuew);
                                        break;
                                    case "ie:StreetNumber":
                                        PlaceOfDispatchTrader1.setStreetNumber(valuew);
                                        break;
                                    case "ie:Postcode":
                                        PlaceOfDispatchTrader1.setPostcode(valuew);
                                        break;
                                    case "ie:City":
                                        PlaceOfDispatchTrader1.setCity(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setPlaceOfDispatchTrader(PlaceOfDispatchTrader1);
                        break;
                    // Only ie:ReferenceNumber is copied; the object starts with a single empty
                    // string.
                    case "ie:CompetentAuthorityDispatchOffice":
                        nodeLists = tempNode.getChildNodes();
                        CompetentAuthorityDispatchOffice CompetentAuthorityDispatchOffice1 = new CompetentAuthorityDispatchOffice("");
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:ReferenceNumber":
                                        CompetentAuthorityDispatchOffice1.setReferenceNumber(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setCompetentAuthorityDispatchOffice(CompetentAuthorityDispatchOffice1);
                        break;
                    // Starts from six empty strings; each recognised child overwrites one field,
                    // and an unrecognised child is skipped.
                    case "ie:Ead":
                        nodeLists = tempNode.getChildNodes();
                        Ead Ead1 = new Ead("", "", "", "", "", "");
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);

                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();

                                switch (keyw) {
                                    case "ie:LocalReferenceNumber":
                                        Ead1.setLocalReferenceNumber(valuew);
                                        break;
                                    case "ie:InvoiceNumber":
                                        Ead1.setInvoiceNumber(valuew);
                                        break;
                                    case "ie:InvoiceDate":
                                        Ead1.setInvoiceDate(valuew);
                                        break;
                                    case "ie:OriginTypeCode":
                                        Ead1.setOriginTypeCode(valuew);
                                        break;
                                    case "ie:DateOfDispatch":
                                        Ead1.setDateOfDispatch(valuew);
                                        break;
                                    case "ie:TimeOfDispatch":
                                        Ead1.setTimeOfDispatch(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setEad(Ead1);
                        break;
                    // Starts from five empty strings; the five recognised children each set their
                    // own field.
                    case "ie:HeaderEad":
                        nodeLists = tempNode.getChildNodes();
                        HeaderEad HeaderEad1 = new HeaderEad("", "", "", "", "");
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);

                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();

                                switch (keyw) {
                                    case "ie:SequenceNumber":
                                        HeaderEad1.setSequenceNumber(valuew);
                                        break;
                                    case "ie:DateAndTimeOfUpdateValidation":
                                        HeaderEad1.setDateAndTimeOfUpdateValidation(valuew);
                                        break;
                                    case "ie:DestinationTypeCode":
                                        HeaderEad1.setDestinationTypeCode(valuew);
                                        break;
                                    case "ie:JourneyTime":
                                        HeaderEad1.setJourneyTime(valuew);
                                        break;
                                    case "ie:TransportArrangement":
                                        HeaderEad1.setTransportArrangement(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setHeaderEad(HeaderEad1);
                        break;
                    // A new TransportModeType each time, so the last ie:TransportMode in the file
                    // decides oper's transport mode.
                    case "ie:TransportMode":
                        nodeLists = tempNode.getChildNodes();
                        TransportModeType TransportMode = new TransportModeType();
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);

                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();

                                switch (keyw) {
                                    case "ie:TransportModeCode":
                                        TransportMode.setTransportModeCode(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setTransportMode(TransportMode);
                        break;
                    // Only ie:GuarantorTypeCode is copied in this case; other children of
                    // ie:MovementGuarantee leave the new object at its no-argument state.
                    case "ie:MovementGuarantee":
                        nodeLists = tempNode.getChildNodes();
                        MovementGuarantee MovementGuarantee1 = new MovementGuarantee();
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);

                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();

                                switch (keyw) {
                                    case "ie:GuarantorTypeCode":
                                        MovementGuarantee1.setGuarantorTypeCode(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setMovementGuarantee(MovementGuarantee1);
                        break;
                    // Builds a BodyEad from this body line's direct children. Scalar fields are
                    // copied as text, and the ie:WineProduct and ie:Package children have their
                    // own sub-cases below.
                    case "ie:BodyEad":
                        nodeLists = tempNode.getChildNodes();
                        BodyEad BodyEad1 = new BodyEad();
                        List<Package> listaPackage = new ArrayList<>();
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);

                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();

                                switch (keyw) {
                                    case "ie:BodyRecordUniqueReference":
                                        BodyEad1.setBodyRecordUniqueReference(valuew);
                                        break;
                                    case "ie:ExciseProductCode":
                                        BodyEad1.setExciseProductCode(valuew);
                                        break;
                                    case "ie:CnCode":
                                        BodyEad1.setCnCode(valuew);
                                        break;
                                    case "ie:CaddCode":
                                        BodyEad1.setCaddCode(valuew);
                                        break;
                                    case "ie:Quantity":
                                        BodyEad1.setQuantity(valuew);
                                        break;
                                    case "ie:GrossWeight":
                                        BodyEad1.setGrossWeight(valuew);
                                        break;
                                    case "ie:NetWeight":
                                        BodyEad1.setNetWeight(valuew);
                                        break;
                                    case "ie:AlcoholicStrengthByVolumeInPercentage":
                                        BodyEad1.setAlcoholicStrengthByVolumeInPercentage(valuew);
                                        break;
                                    case "ie:CommercialDescription":
                                        BodyEad1.setCommercialDescription(valuew);
                                        break;
                                    case "ie:BrandNameOfProducts":
                                        BodyEad1.setBrandNameOfProducts(valuew);
                                        break;
                                    case "ie:WineProduct":
                                        nodeLists = tempNodes.getChildNodes();
                                        WineProduct WineProduct1 = new WineProduct("", "", "", "", "");
                                        for (int k = 0; k < nodeLists.getLength(); k++) {
                                            Node tempNodess = nodeLists.item(k);
                                            if (tempNodess.getNodeType() == Node.ELEMENT_NODE) {
                                                String keywe = tempNodess.getNodeName();
                                                String valuewe = tempNodess.getTextContent();
                                                switch (keywe) {

                                                    case "ie:WineProductCategory":
                                                        WineProduct1.setWineProductCategory(valuewe);
                                                        break;
                                                    case "ie:WineGrowingZoneCode":
                                                        WineProduct1.setWineGrowingZoneCode(valuewe);
                                                        break;
                                                    case "ie:ThirdCountryOfOrigin":
                                                        WineProduct1.setThirdCountryOfOrigin(valuewe);
                                                        break;
                                                    case "ie:OtherInformation":
                                                        WineProduct1.setOtherInformation(valuewe);
                                                        break;
                                                    case "ie:WineOperation":

                                                        break;
                                                }
                                            }
                                            BodyEad1.setWineProduct(WineProduct1);
                                        }
                                        break;
                                    case "ie:Package":
                                        nodeLists = tempNodes.getChildNodes();
                                        Package Package1 = new Package();

                                        for (int k = 0; k < nodeLists.getLength(); k++) {
                                            Node tempNodess = nodeLists.item(k);
                                            if (tempNodess.getNodeType() == Node.ELEMENT_NODE) {
                                                String keywe = tempNodess.getNodeName();
                                                // Package values are trimmed, unlike the other text
                                                // copied in this method, so whitespace and line
                                                // breaks around the value inside the tag are
                                                // dropped.
                                                String valuewe = tempNodess.getTextContent().trim();
                                                switch (keywe) {

                                                    case "ie:KindOfPackages":
                                                        Package1.setKindOfPackages(valuewe);
                                                        break;
                                                    case "ie:NumberOfPackages":
                                                        Package1.setNumberOfPackages(valuewe);
                                                        break;
                                                }
                                            }
                                        }
                                        listaPackage.add(Package1);
                                        BodyEad1.setPackage(listaPackage);

                                        break;
                                }
                            }
                        }
                        listaBodyEad.add(BodyEad1);
                        break;
                    case "ie:TransportDetails":
                        nodeLists = tempNode.getChildNodes();
                        TransportDetails TransportDetails1 = new TransportDetails("", "");
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);

                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();

                                switch (keyw) {
                                    case "ie:TransportUnitCode":
                                        TransportDetails1.setTransportUnitCode(valuew);
                                        break;
                                    case "ie:IdentityOfTransportUnits":
                                        TransportDetails1.setIdentityOfTransportUnits(valuew);
                                        break;
                                }
                            }
                        }

                        break;
                    case "ie:ComplementaryInformation":
                        nodeLists = tempNode.getChildNodes();
                        ComplementaryInformation ComplementaryInformation1 = new ComplementaryInformation("", "", "", "");
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);

                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();

                                switch (keyw) {
                                    case "ie:ConsignorTraderNameSEED":
                                        ComplementaryInformation1.setConsigneeTraderNameSEED(valuew);
                                        break;
                                    case "ie:ConsignorTraderStreetSEED":
                                        ComplementaryInformation1.setConsigneeTraderStreetSEED(valuew);
                                        break;
                                    case "ie:ConsigneeTraderNameSEED":
                                        ComplementaryInformation1.setConsignorTraderNameSEED(valuew);
                                        break;
                                    case "ie:ConsigneeTraderStreetSEED":
                                        ComplementaryInformation1.setConsignorTraderStreetSEED(valuew);
                                        break;
                                    case "ie:DeliveryPlaceTraderNameSEED":
                                        ComplementaryInformation1.setDeliveryPlaceTraderNameSEED(valuew);
                                        break;
                                    case "ie:DeliveryPlaceTraderStreetSEED":
                                        ComplementaryInformation1.setDeliveryPlaceTraderStreetSEED(valuew);
                                        break;
                                }
                            }
                        }
                        oper.setComplementaryInformation(ComplementaryInformation1);
                        break;
                    case "ie:IdentityOfTransportUnitsValidation":
                        String value1 = value;
                        break;

                }

                // Recursion visits every descendant element, including children already copied by
                // a case above. Those children act again only if their own name is a case label.
                if (tempNode.hasChildNodes()) {
                    // loop again if has child nodes
                    printNoteIE815(tempNode.getChildNodes(), oper);
                }
            }
        }
        // Returns the same oper it was given; only the ie:IE815 check above can return null
        // instead.
        return oper;
    }

    /**
     * A recursive walk that writes IE818 values straight onto oper's flat setters. It covers the
     * receipt validation time, arrival date and global conclusion, destination office reference,
     * delivery place and consignee addresses with language, and the administrative reference code
     * and sequence number. Each element is first logged as its name and subtree text. Recognised
     * groups then read their direct children, and the walk recurses into every element, so groups
     * are found at any depth and later occurrences overwrite earlier ones.
     */
    private IE818Import printNoteIE818(NodeList nodeList, IE818Import oper) {
        for (int count = 0; count < nodeList.getLength(); count++) {
            Node tempNode = nodeList.item(count);

            // make sure it's element node.
            if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
                // The qualified name with prefix, matching the literal labels such as
                // ie:ReportOfReceiptExport.
                String key = tempNode.getNodeName();
                // Whole subtree text; for the root this is every text node of the message, so its
                // log line repeats the full content.
                String value = tempNode.getTextContent();
                NodeList nodeLists = null;
                try {
                    // One log line for each element, written before the switch. A failed write is
                    // reported through java.util.logging and the walk carries on.
                    new Utility().writeLog(key + " - " + value);
                } catch (IOException ex) {
                    Logger.getLogger(ReadXMLFileEAD.class.getName()).log(Level.SEVERE, null, ex);
                }
                // Each case acts on a group element and reads only its direct children; names with
                // no case fall through to the recursion below.
                switch (key) {
                    // Only the receipt validation date-time is taken from this group; other
                    // children are ignored.
                    case "ie:Attributes":
                        nodeLists = tempNode.getChildNodes();

                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:DateAndTimeOfValidationOfReportOfReceiptExport":
                                        oper.setColumn_DateAndTimeOfValidationOfReportOfReceiptExport(valuew);
                                        break;
                                }
                            }
                        }
                        break;
                    case "ie:ReportOfReceiptExport":
                        nodeLists = tempNode.getChildNodes();

                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:DateOfArrivalOfExciseProducts":
                                        oper.setColumn_DateOfArrivalOfExciseProducts(valuew);
                                        break;
                                    // Seeing ie:GlobalConclusionOfReceipt sets the IE818 flag to
                                    // TRUE and stores the conclusion text. A file without that
                                    // element leaves the flag as the IE818Import constructor set
                                    // it.
                                    case "ie:GlobalConclusionOfReceipt":
                                        oper.setIe818(Boolean.TRUE);
                                        oper.setColumn_GlobalConclusionOfReceipt(valuew);
                                        break;
                                }
                            }
                        }
                        break;
                    // Only ie:ReferenceNumber is read from the destination office; it goes to the
                    // ufficiodest column.
                    case "ie:DestinationOffice":
                        nodeLists = tempNode.getChildNodes();

                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:ReferenceNumber":
                                        oper.setColumn_ufficiodestReferenceNumber(valuew);
                                        break;
                                }
                            }
                        }
                        break;
                    // Delivery-place values go to the ldest columns, and the consignee's values
                    // below go to the dest columns. Both groups read the same child names, so the
                    // parent element decides the target.
                    case "ie:DeliveryPlaceTrader":
                        nodeLists = tempNode.getChildNodes();
                        // Attributes other than language are ignored; the value is stored as the
                        // delivery place language.
                        NamedNodeMap nodeMap = tempNode.getAttributes();
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Node node = nodeMap.item(i);
                            if (node.getNodeName().equals("language")) {
                                oper.setColumn_ldestLingua(node.getNodeValue());
                            }
                        }
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:Traderid":
                                        oper.setColumn_ldestTraderid(valuew);
                                        break;
                                    case "ie:TraderName":
                                        oper.setColumn_ldestTraderName(valuew);
                                        break;
                                    case "ie:StreetName":
                                        oper.setColumn_ldestStreetName(valuew);
                                        break;
                                    case "ie:StreetNumber":
                                        oper.setColumn_ldestStreetNumber(valuew);
                                        break;
                                    case "ie:Postcode":
                                        oper.setColumn_ldestPostcode(valuew);
                                        break;
                                    case "ie:City":
                                        oper.setColumn_ldestCity(valuew);
                                        break;
                                }
                            }
                        }
                        break;
                    // Copies the administrative reference code and the sequence number from the
                    // direct children of ie:ExciseMovementEad onto oper.
                    case "ie:ExciseMovementEad":
                        nodeLists = tempNode.getChildNodes();
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:AdministrativeReferenceCode":
                                        oper.setColumn_AdministrativeReferenceCode(valuew);
                                        break;
                                    case "ie:SequenceNumber":
                                        oper.setColumn_SequenceNumber(valuew);
                                        break;
                                }
                            }
                        }
                        break;
                    // Like the delivery-place case, but the values land in the dest columns and
                    // the language in the dest language column.
                    case "ie:ConsigneeTrader":
                        nodeLists = tempNode.getChildNodes();
                        nodeMap = tempNode.getAttributes();
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Node node = nodeMap.item(i);
                            if (node.getNodeName().equals("language")) {
                                oper.setColumn_destLingua(node.getNodeValue());
                            }
                        }
                        for (int i = 0; i < nodeLists.getLength(); i++) {
                            Node tempNodes = nodeLists.item(i);
                            if (tempNodes.getNodeType() == Node.ELEMENT_NODE) {
                                String keyw = tempNodes.getNodeName();
                                String valuew = tempNodes.getTextContent();
                                switch (keyw) {
                                    case "ie:Traderid":
                                        oper.setColumn_destTraderid(valuew);
                                        break;
                                    case "ie:TraderName":
                                        oper.setColumn_destTraderName(valuew);
                                        break;
                                    case "ie:StreetName":
                                        oper.setColumn_destStreetName(valuew);
                                        break;
                                    case "ie:StreetNumber":
                                        oper.setColumn_destStreetNumber(valuew);
                                        break;
                                    case "ie:Postcode":
                                        oper.setColumn_destPostcode(valuew);
                                        break;
                                    case "ie:City":
                                        oper.setColumn_destCity(valuew);
                                        break;
                                }
                            }
                        }
                        break;
                    // The root element needs no copying; its children are reached through the
                    // recursion below.
                    case "ie:IE818":
                        break;

                }

                // Runs for every element, matched or not, so nested groups are reached. The return
                // value is ignored because oper is filled in place.
                if (tempNode.hasChildNodes()) {
                    // loop again if has child nodes
                    printNoteIE818(tempNode.getChildNodes(), oper);
                }
            }
        }
        return oper;
    }

}
