/*
 * Walks a spreadsheet XML DOM recursively and collects inventory lines into ClassImportInvMexal
 * objects, using each element's "ss:Index" attribute. printNote visits every element. A Row with
 * index 7 supplies the source and destination warehouse through getMagazzini, and each Row with an
 * index above 8 becomes one line through getRow, which stamps the line with the current
 * warehouses. The caller's list articolix is the shared accumulator: getRow appends to it, and
 * printNote returns it. Warehouse values travel as parameters, so a change read at row 7 reaches
 * only later elements in the same loop and the calls nested below them, never the caller's loop.
 */
package vin.Class;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClasImportFileXMLMexalInv {

    /**
     * Returns the same list object it was given, with one entry added for each matching Row, in
     * document order.
     */
    public List<ClassImportInvMexal> printNote(NodeList nodeList, String damagazzino, String amagazzino, List<ClassImportInvMexal> articolix) {

        for (int count = 0; count < nodeList.getLength(); count++) {
            Node tempNode = nodeList.item(count);
            if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
                try {
                    String th = "\nNode Name =" + tempNode.getNodeName() + " [OPEN]\n Node Value =" + tempNode.getTextContent();
                    String nodn = tempNode.getNodeName().toLowerCase();
                    if (tempNode.hasAttributes()) {
                        NamedNodeMap nodeMap = tempNode.getAttributes();
                        for (int i = 0; i < nodeMap.getLength(); i++) {
                            Node node = nodeMap.item(i);
                            String atrn = node.getNodeName();
                            String atrv = node.getNodeValue();

                            // Keeps only the digits of the attribute value, for example "A12"
                            // becomes "12"; a value with no digits becomes "" and is then treated
                            // as 0.
                            String val = atrv.replaceAll("\\D+", "");
                            if (nodn.equals("row")) { //NOTE : Abbiamo solo le righe che in Index vanno da 7 a N.
                            }

                            if (val.equals("")) {
                                val = "0";
                            }

                            // A run of digits beyond int range throws here; the catch below then
                            // skips the rest of this element, including its children.
                            int riga = Integer.parseInt(val);

                            // Row 7 holds the warehouse header; rows 8 and below 7 match neither
                            // case and add nothing.
                            if (nodn.equals("row") && atrn.equals("ss:Index") && riga == 7) {
                                th = "\nattr name : " + node.getNodeName() + "\n attr value : " + node.getNodeValue();

                                NodeList ndlist = tempNode.getChildNodes();
                                // A fresh object starts with "1" for both warehouses, so any cell
                                // that is absent leaves "1".
                                ClassImportInvMexal dds = getMagazzini(ndlist, new ClassImportInvMexal());
                                damagazzino = dds.getColumn_damagazzino();
                                amagazzino = dds.getColumn_amagazzino();

                            } else if (nodn.equals("row") && atrn.equals("ss:Index") && riga > 8) {
                                th = "\nattr name : " + node.getNodeName() + "\n attr value : " + node.getNodeValue();
                                NodeList ndlist = tempNode.getChildNodes();
                                // getRow appends to articolix and returns that same list, so it is
                                // copied before clear(); without the copy, clear would also empty
                                // the returned list. The net effect is one new entry in articolix.
                                List<ClassImportInvMexal> clasd = new ArrayList();
                                clasd.addAll(getRow(ndlist, damagazzino, amagazzino, articolix));
                                articolix.clear();
                                articolix.addAll(clasd);
                            }

                        }
                    }

                    // Also descends into a Row's cells; their "Cell" name matches neither row
                    // case. The nested result is ignored because entries land in the shared
                    // articolix.
                    if (tempNode.hasChildNodes()) {
                        // loop again if has child nodes
                        printNote(tempNode.getChildNodes(), damagazzino, amagazzino, articolix);
                    }

                } catch (Exception e) {
                }
            }
        }
        return articolix;
    }

    //Ricerca nell'xml da quale a quale magazzino va il movimento di inventario
    private ClassImportInvMexal getMagazzini(NodeList nodeList, ClassImportInvMexal dd) {
        // "1" is the fallback when the header row has no matching cell or the cell text is empty.
        String dalmag = "1";
        String almag = "1";

        for (int count2 = 0; count2 < nodeList.getLength(); count2++) {
            Node tempNodde = nodeList.item(count2);
            if (tempNodde.getNodeType() == Node.ELEMENT_NODE) {
                String noden = tempNodde.getNodeName().toLowerCase();
                String nodend = tempNodde.getTextContent();
                if (tempNodde.hasAttributes()) {
                    //Get attribs name and value
                    NamedNodeMap nodeMap = tempNodde.getAttributes();
                    for (int i = 0; i < nodeMap.getLength(); i++) {
                        try {
                            Node node = nodeMap.item(i);
                            String atrn = node.getNodeName();
                            String atrv = node.getNodeValue();
                            //Dal magazzino

                            if (noden.equals("cell") && atrn.equals("ss:Index") && atrv.equals("4")) {
                                dalmag = nodend;
                                String th = "\n Dal mag - " + dalmag;
                                if (dalmag.equals("")) {
                                    dalmag = "1";
                                }
                            } else if (noden.equals("cell") && atrn.equals("ss:Index") && atrv.equals("5")) {
                                dalmag = "1";
                                String th = "\n Dal mag - " + dalmag;
                            } else if (noden.equals("cell") && atrn.equals("ss:Index") && atrv.equals("7")) {
                                almag = nodend;
                                if (almag.equals("")) {
                                    almag = "1";
                                }
                                String th = "\n Al mag" + almag;
                            } else if (noden.equals("cell") && atrn.equals("ss:Index") && atrv.equals("8")) {
                                almag = "1";
                                String th = "\n Al mag" + almag;
                            }
                            // Written after every attribute, so dd holds the latest values even if
                            // a later attribute throws.
                            dd.setColumn_damagazzino(dalmag);
                            dd.setColumn_amagazzino(almag);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return dd;
    }

    //Ogni riga è salvata in un ClassImportInvMexal
    private List<ClassImportInvMexal> getRow(NodeList nodeList, String damagazzino, String amagazzino, List<ClassImportInvMexal> articolix) {

        // One object is filled from all the cells of a single Row.
        ClassImportInvMexal sd = new ClassImportInvMexal();//divido i campi codice e quantità come dati cnsiderandoli come campi di un'unica riga
        sd.setColumn_damagazzino(damagazzino);
        sd.setColumn_amagazzino(amagazzino);

        for (int count2 = 0; count2 < nodeList.getLength(); count2++) {
            Node tempNodde = nodeList.item(count2);
            if (tempNodde.getNodeType() == Node.ELEMENT_NODE) {
                String noden = tempNodde.getNodeName().toLowerCase();
                String nodend = tempNodde.getTextContent();
                if (tempNodde.hasAttributes()) {
                    //Get attributes names and value
                    NamedNodeMap nodeMap = tempNodde.getAttributes();
                    for (int i = 0; i < nodeMap.getLength(); i++) {
                        try {
                            Node node = nodeMap.item(i);
                            String atrn = node.getNodeName();
                            String atrv = node.getNodeValue();
                            String data = "";
                            if (noden.equals("cell") && atrn.equals("ss:Index")) {
                                //Get textContent (value) of the field
                                data = nodend;
                                String th = "\n Value " + atrv + " - " + data;
                                // Only cell 1 (the code) and cell 8 (the quantity) are stored; the
                                // other listed indexes and any unlisted ones are read and ignored.
                                switch (atrv) {
                                    case "1"://codice articolo
                                        sd.setColumn_codice(data);
                                        break;
                                    case "2"://descrizione articolo
                                        break;
                                    case "3"://unita di misura
                                        break;
                                    case "4"://deposito
                                        break;
                                    case "5"://olio
                                        break;
                                    case "6"://neu
                                        break;
                                    case "7"://lotto
                                        break;
                                    case "8"://quantità
                                        // The quantity is kept as the cell's raw text, with no
                                        // numeric parsing.
                                        sd.setColumn_qta(data);
                                        break;
                                    case "9"://pa
                                        break;
                                    case "11"://end file
                                        break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // Added even when no cell matched, in which case the code and quantity stay "".
        articolix.add(sd);
        return articolix;
    }
}
