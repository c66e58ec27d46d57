/*
 * Tests three launch modes of the main window. avvia loads FXML.fxml and gives it a Scene, then
 * passes company TLM(1), register IC, user LMTESTER and the mode's code, quantity and lot to
 * setVariabili. It then calls setTabsNavigator and returns the selected tab. Each test checks that
 * tab's title and reads its fields by fx:id through testo and righe. The data in dati link
 * BIANCO75 and BIANCONE to Mexal codes and make MXB75N the component of MXB75, and ET relies on
 * that link.
 */
package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTablePoolCompleta;
import vin.TestEnv;

/**
 * Launch modes MA, ET and MD: the main window as vin.Wbs loads it, setVariabili
 * with the launcher's arguments, then setTabsNavigator opens the start screen. No licence check on
 * these paths.
 */
class LaunchModesTest {

    /** User LMTESTER; company TLM(1), register IC. The bottle BIANCO75 (Mexal MXB75) is made of the
     *  unlabelled BIANCONE (Mexal MXB75N). */
    @BeforeAll
    static void dati() throws Exception {
        // Each gen_tipo_vino_ana_mx insert uses LAST_INSERT_ID to point at the product row
        // inserted just before it, so these statements must keep this order.
        TestEnv.sql("INSERT INTO gen_utenti (username) VALUES ('LMTESTER');"
                + " INSERT INTO gen_ini (codice,valore,azienda,sotto_az) VALUES ('GESTIONE_VASCHE','1','TLM',''),('KG_ROUNDUP','0','TLM',''),"
                + "('WBS_SHOW_LISTE_OPERAZIONI','3','TLM',''),('GESTISCI_AUTO_CERT_ETIC','0','TLM',''),('BLOCCO_15_ART_OPER','0','TLM','');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cod_stato_fisico) VALUES ('TLM','1','IC','BIANCO75','Bianco 0,75','2');"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione) VALUES ('TLM','1','IC',LAST_INSERT_ID(),'MXB75','Bianco 75cl');"
                + " INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,codice,descrizione,sian_cod_stato_fisico) VALUES ('TLM','1','IC','BIANCONE','Bianco nudo','3');"
                + " INSERT INTO gen_tipo_vino_ana_mx (azienda,sotto_az,icqrf,id_tipo_vino_ana,codice,descrizione) VALUES ('TLM','1','IC',LAST_INSERT_ID(),'MXB75N','Bianco 75cl nudo');"
                + " INSERT INTO gen_tipo_vino_ana_mx_comp (azienda,sotto_az,codice_pf_mx,codice_comp_mx) VALUES ('TLM','1','MXB75','MXB75N')");
    }

    /** Starts the main window in launch mode tipo with the Mexal code (the operation id for MD),
     *  quantity and lot; returns the tab it selected. */
    static Tab avvia(String tipo, String codice, String qta, String lotto) throws Exception {
        FXMLLoader loader = TestEnv.load("/vin/view/FXML.fxml");
        FXMLDocumentController c = loader.getController();
        return TestEnv.fx(() -> {
            new Scene(loader.getRoot());
            // Arguments by position: company, sub-company, register, an empty value, host,
            // TestEnv.PORT, "1", launch mode, code, user, quantity and lot.
            c.setVariabili("TLM", "1", "IC", "", "localhost", TestEnv.PORT, "1", tipo, codice, "LMTESTER", qta, lotto);
            c.setTabsNavigator();
            c.stack.applyCss(); // skins, so that lookup finds the fields inside the scroll panes
            return c.tabs_navigator.getSelectionModel().getSelectedItem();
        });
    }

    /**
     * Casts the lookup to TextField; an unknown id gives a NullPointerException rather than a test
     * message.
     */
    static String testo(Tab tab, String id) {
        return ((TextField) tab.getContent().lookup("#" + id)).getText();
    }

    @SuppressWarnings("unchecked")
    static List<ColumnTablePoolCompleta> righe(Tab tab, String id) {
        // The unchecked cast assumes the table with this id holds ColumnTablePoolCompleta rows.
        return ((TableView<ColumnTablePoolCompleta>) tab.getContent().lookup("#" + id)).getItems();
    }

    @Test
    void maApreIlProdottoDellArticoloMexal() throws Exception {
        // MXB75 is the Mexal code of BIANCO75, so the PRODOTTI tab is expected to show that
        // product.
        Tab tab = avvia("MA", "MXB75", "", "");
        assertEquals("PRODOTTI BIANCO75 Bianco 0,75 MXB75", TestEnv.fx(() -> tab.getText() + " " + testo(tab, "editText_codice")
                + " " + testo(tab, "editText_descrizione") + " " + testo(tab, "editText_codice_mx")));
    }

    @Test
    void etApreLEtichettaturaDaCodiceQuantitaELotto() throws Exception {
        // Side 1 is expected to show the component BIANCONE with quantity 12 and lot L01, and side
        // 2 the bottle BIANCO75; the lot table row holds MXB75, L01 and 12.0 packages.
        Tab tab = avvia("ET", "MXB75", "12", "L01");
        assertEquals("ETIC BIANCONE Bianco nudo 12 L01 -> BIANCO75 Bianco 0,75 [MXB75 L01 12.0]", TestEnv.fx(() -> {
            ColumnTablePoolCompleta r = righe(tab, "table_lotto2").get(0);
            CodiceDescrizioneComboBox lotto = (CodiceDescrizioneComboBox) ((ComboBox<?>) tab.getContent().lookup("#cmbx_lotto1")).getValue();
            return tab.getText() + " " + testo(tab, "editText_prodotto1") + " " + testo(tab, "editText_prodottodescr1") + " "
                    + testo(tab, "editText_qta1") + " " + lotto.getCodice() + " -> " + testo(tab, "editText_prodotto2") + " "
                    + testo(tab, "editText_prodottodescr2") + " [" + r.getColumn_prodottoMexal() + " " + r.getColumn_lotto() + " " + r.getColumn_nconfez() + "]";
        }));
    }

    /** An operation written from a Mexal invoice (sale FT, purchase FF, self-consumption FT) 1/42:
     *  one movement of 24 bottles of lot L01. */
    @Test
    void mdApreLOperazioneEsistente() throws Exception {
        // Each case holds cod_oper, the expected tab title, the suffix of the tab's field ids and
        // the Mexal document code; series 1 and number 42 are shared.
        for (String[] op : new String[][] {{"SR", "USSD", "ve", "FT"}, {"AQ", "CASD", "aq", "FF"}, {"AU", "AUCO", "au", "FT"}}) {
            // @o keeps the operation id, because LAST_INSERT_ID changes after the movement insert;
            // the final SELECT returns it as the first row's id.
            Object id = TestEnv.sql("INSERT INTO c_operazioni (azienda,sotto_az,icqrf,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num)"
                    + " VALUES ('TLM','1','IC','" + op[0] + "','2024-03-15','" + op[3] + "',1,42); SET @o=LAST_INSERT_ID();"
                    + " INSERT INTO c_movimenti (id_oper,azienda,sotto_az,icqrf,cod_tipo_vino,cod_stato_fisico,qta,litri,confez,cod_prod_mx,tenore_zucchero)"
                    + " VALUES (@o,'TLM','1','IC','BIANCO75','2',-18,-18,24,'MXB75','');"
                    + " INSERT INTO c_movimenti_lotti (id_mov,cod_lotto) VALUES (LAST_INSERT_ID(),'L01'); SELECT @o AS id").get(0).get("id");
            // In MD mode the code argument carries the operation id.
            Tab tab = avvia("MD", "" + id, "", "");
            // op[1] is the failure message, so a failing case is named by its tab title.
            assertEquals(op[1] + " " + op[3] + " 1/42 2024-03-15 [BIANCO75 L01 24.0]", TestEnv.fx(() -> {
                ColumnTablePoolCompleta r = righe(tab, "table_lotto_" + op[2]).get(0);
                Object sigla = ((ComboBox<?>) tab.getContent().lookup("#cmbx_sigla_" + op[2])).getValue();
                return tab.getText() + " " + ((CodiceDescrizione) sigla).getCodice() + " " + testo(tab, "editText_serie_" + op[2]) + "/"
                        + testo(tab, "editText_numero_" + op[2]) + " " + ((DatePicker) tab.getContent().lookup("#dtp_data_" + op[2])).getValue()
                        + " [" + r.getColumn_prodotto() + " " + r.getColumn_lotto() + " " + r.getColumn_nconfez() + "]";
            }), op[1]);
        }
    }
}
