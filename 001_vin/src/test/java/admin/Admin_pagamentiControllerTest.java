/*
 * Checks that selecting a company on the payments screen copies its payment methods from
 * mx_pagamenti into gen_pagamenti and lists them. It verifies both the table content and the
 * stored rows.
 */
package admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

import vin.Class.ColumnTableCodiceDescrizione;
import vin.Class.ColumnTableIDescrizione;
import vin.TestEnv;

/** PAGAMENTI: a company's payment methods are copied from Mexal (getPagamenti) and listed. */
class Admin_pagamentiControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    void copiaIPagamentiDaMexal() throws Exception {
        // The register row puts TPAG in the company list. The two mx_pagamenti rows are the source
        // that is copied.
        TestEnv.sql("INSERT INTO gen_t_icqrf_mxmag (azienda,sotto_az,icqrf) VALUES ('TPAG','1','ICPAG');"
                + "INSERT INTO mx_pagamenti (azienda,codice,descrizione) VALUES ('TPAG','RB30','Ri.Ba. 30 gg'),('TPAG','RD','Rimessa diretta')");
        TestEnv.client("", "", "", "", "ADMINWBS");
        FXMLLoader l = TestEnv.load("/vin/view/admin/admin_pagamenti.fxml");
        Map<String, Object> v = l.getNamespace();
        String shown = TestEnv.fx(() -> {
            ListView<ColumnTableIDescrizione> az = (ListView<ColumnTableIDescrizione>) v.get("listview_aziende");
            // This list shows only the company name, so the filter matches "TPAG" rather than
            // azienda-icqrf.
            az.getSelectionModel().select(az.getItems().stream().filter(a -> a.getColumn_descrizione().equals("TPAG")).findFirst().get());
            // With null as the event, the click handler loads the selected company's payments.
            az.getOnMouseClicked().handle(null);
            StringBuilder s = new StringBuilder();
            for (ColumnTableCodiceDescrizione r : ((TableView<ColumnTableCodiceDescrizione>) v.get("table")).getItems()) {
                s.append(r.getColumn_codice()).append('=').append(r.getColumn_descrizione()).append(';');
            }
            return s.toString();
        });
        // The expected text fixes the order of the table: RB30 before RD.
        assertEquals("RB30=Ri.Ba. 30 gg;RD=Rimessa diretta;", shown);
        // Each copied row carries sub-company 1, the one of the company's register row.
        assertEquals("[{sotto_az=1, codice=RB30}, {sotto_az=1, codice=RD}]",
                TestEnv.query("SELECT sotto_az,codice FROM gen_pagamenti WHERE azienda='TPAG' ORDER BY codice").toString());
    }
}
