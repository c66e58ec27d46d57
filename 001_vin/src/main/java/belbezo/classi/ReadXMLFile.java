/*
 * Parses an XML file into a DOM tree and walks it from each ie:Body element down to its
 * ie:EADContainer and then its ie:ConsigneeTrader descendants. For each consignee it prints the
 * full text, then the first trader id, name, street name, street number and city found beneath it.
 * Any exception during parsing or walking is caught and printed, after which the method still goes
 * on to print the contents of the shared static list testBuses.
 */
package belbezo.classi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXMLFile {
    
    /**
     * Static, so every ReadXMLFile instance and every run call share this one list.
     */
    public static List<IE815Import> testBuses = new ArrayList<>();

    /**
     * getTextContent joins the text of all descendant nodes. An element with child elements
     * therefore yields their texts run together, without separators.
     */
    private static String firstText(Element parent, String tagName) {
        Node first = parent.getElementsByTagName(tagName).item(0);
        return first == null ? null : first.getTextContent();
    }

    public void run(File fXmlFile) {
        
        try {
            // The factory is not set namespace-aware, so getElementsByTagName below matches the
            // literal qualified names such as "ie:Body". A file that binds the same namespace to
            // another prefix would match nothing.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // niente entità esterne nel file letto
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // setFeature throws ParserConfigurationException when the parser does not support a
            // feature. The catch block below then ends the whole parse.
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            // Merges adjacent text nodes under the root, so each element's text sits in as few
            // nodes as possible before it is read.
            doc.getDocumentElement().normalize();

            NodeList testBusNodeList = doc.getElementsByTagName("ie:Body");
            
            // Loop di ogni nodo principale = è il body del testo
            for (int busIndex = 0; busIndex < testBusNodeList.getLength(); busIndex++) {
                
                IE815Import testBus = new IE815Import();
                
                Node node = testBusNodeList.item(busIndex);

                if (node.getNodeType() == Node.ELEMENT_NODE) { // se l'oggetto è un nodo, cioè là dentro ci sono altri oggetti
                    
                    Element eElement = (Element) node;
                    // getElementsByTagName searches all descendants, not only direct children. A
                    // consignee under nested containers is reached once for each enclosing
                    // container.
                    NodeList containerNodes = eElement.getElementsByTagName("ie:EADContainer");
                 
                        for (int containerIndex = 0; containerIndex < containerNodes.getLength(); containerIndex++) {
                            
                            Node containerNode = containerNodes.item(containerIndex);
                            
                            if (containerNode.getNodeType() == Node.ELEMENT_NODE) { // se l'oggetto è un nodo, cioè là dentro ci sono altri oggetti
                                
                                Element containerElement = (Element) containerNode;
                                NodeList consigneeNodes = containerElement.getElementsByTagName("ie:ConsigneeTrader");
                                
                                for (int consigneeIndex = 0; consigneeIndex < consigneeNodes.getLength(); consigneeIndex++) {
                            
                                    Node consigneeNode = consigneeNodes.item(consigneeIndex);
                                    // Prints the concatenated text of the entire ConsigneeTrader
                                    // subtree before the individual fields are pulled out.
                                    System.out.println(consigneeNode.getTextContent());
                                    
                                    if (consigneeNode.getNodeType() == Node.ELEMENT_NODE) { // se l'oggetto è un nodo, cioè là dentro ci sono altri oggetti

                                        Element consigneeElement = (Element) consigneeNode;

                                        // item(0) takes the first matching descendant in document
                                        // order, including nested ones. If the element is missing,
                                        // the value is null and processing continues.
                                        String Traderid = firstText(consigneeElement, "ie:Traderid");
                                        String TraderName = firstText(consigneeElement, "ie:TraderName");
                                        String StreetName = firstText(consigneeElement, "ie:StreetName");
                                        String StreetNumber = firstText(consigneeElement, "ie:StreetNumber");
                                        String City = firstText(consigneeElement, "ie:City");
                                                                                          
                                        // These values may be null when an element is absent. In
                                        // that case println prints the word null.
                                        System.out.println(Traderid);
                                        System.out.println(TraderName);
                                        System.out.println(StreetName);
                                        System.out.println(StreetNumber);
                                        System.out.println(City);

                                    }
                                }
                                
                            }
                        }               
                    
                }
            }
            
        } catch (Exception e) {
            // Missing files, malformed XML and configuration errors all end up here. Only the
            // message is printed, and the method continues to the debug output instead of
            // throwing.
            System.out.println("!!!!!!!!  Exception while reading xml file :" + e.getMessage());
        }    
        
        // Do something for debugging -> stampa su console
        testBuses.forEach((IE815Import bus) -> {
            // Output relies on the list elements' own toString.
            System.out.println(bus);
        });
        
        System.out.println("###################################################");

        testBuses.forEach((IE815Import bus) -> {
            // The labels printed here differ from the getter names. Each entry shows its sender,
            // identifier and preparation date in that order.
            System.out.println("index = " + bus.getColumn_MessageSender());
            System.out.println("tb_name = " + bus.getColumn_MessageIdentifier());
            System.out.println("bitf_names = " + bus.getColumn_DateOfPreparation());
            System.out.println("#####################################################");
        });
    }
    
}
