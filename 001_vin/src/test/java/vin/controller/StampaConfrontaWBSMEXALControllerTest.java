/*
 * Tests the register-versus-Mexal stock comparison opened from the Stampe menu. A Mexal inventory
 * written as Excel XML is imported first; the date label changing to today signals that the import
 * finished. Category 7 is then compared on day Stampe.D2, and the one row is exported and read
 * back.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** STAMPA CONFRONTO WBS-MEXAL from the Stampe menu: a Mexal inventory file imported through the server's file
 *  port (tmp_importinvmx), the register stock beside it (WebServiceconfrontaWBSMEXAL), written to the chosen spreadsheet. */
class StampaConfrontaWBSMEXALControllerTest {

    @BeforeAll
    static void dati() throws Exception {
        Stampe.registro("TQQM");
        // Gives each TQQM product a Mexal code by turning VINO into MX, e.g. VINOA becomes MXA,
        // matching the codes in the inventory file.
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice) SELECT azienda,sotto_az,icqrf,id,"
                + "REPLACE(codice,'VINO','MX') FROM gen_tipo_vino_ana WHERE azienda='TQQM'");
    }

    @Test
    void importaLInventarioMexalEConfrontaLaCategoria() throws Exception {
        Node v = TestEnv.apri("btn_stampe", "ConfrontaWBSMEXAL").getContent();
        // the Mexal inventory (Excel XML): from row 9 one article a row, cell 1 its code, cell 8 its quantity
        File inv = new File("temp", "inventario" + System.nanoTime() + ".xls");
        // The nanoTime suffix gives each run a new file name under temp.
        Files.writeString(inv.toPath(), "<?xml version=\"1.0\"?><Workbook xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet><Table>"
                + "<Row ss:Index=\"9\"><Cell ss:Index=\"1\"><Data>MXA</Data></Cell><Cell ss:Index=\"8\"><Data>450</Data></Cell></Row>"
                + "<Row ss:Index=\"10\"><Cell ss:Index=\"1\"><Data>MXB</Data></Cell><Cell ss:Index=\"8\"><Data>300</Data></Cell></Row>"
                + "</Table></Worksheet></Workbook>");
        StampeSian.premi(v, "Import Inv Mexal");
        StampeSian.scegliFile(inv);
        // The label showing today's date is the sign that the import has ended.
        Stampe.attendi(() -> ((Label) TestEnv.node(v, "txt_labeldate")).getText().equals("Alla Data: " + LocalDate.now()));

        TableView<?> t = TestEnv.node(v, "table");
        List<String> fuoriFx = TestEnv.fuoriFx(t.getItems());
        Stampe.data(v, "dtp_alladata", Stampe.D2);
        TestEnv.fx(() -> {
            ((TextField) TestEnv.node(v, "editText_categoria")).setText("7");
            Stampe.bottone(v, "Refresh Table").fire();
            return null;
        });
        Stampe.attendi(() -> t.getItems().size() == 1);
        assertEquals(List.of(), fuoriFx, "the list is filled on the FX thread");
        File f = StampeSian.nuovo("confrontomexal");
        StampeSian.premi(v, "Download Excell");
        StampeSian.scegliFile(f);
        // VINOA pairs with MXA: 500 in the register beside the 450 in the Mexal file.
        assertEquals(List.of("CODICE WBS|CODICE MEXAL|GIACENZA WBS|GIACENZA MEXAL|", "VINOA|MXA|500|450|"), StampeSian.foglio(f));
    }
}
