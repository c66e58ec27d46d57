package vin.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import vin.TestEnv;

/** The product registry as the operation tabs open it: create from a product, modify, hand back. */
class AnagProdottiControllerTest {

    @Test
    void creaModificaERestituisceIlProdotto() throws Exception {
        TestEnv.sql("INSERT INTO gen_tipo_vino_ana (azienda,sotto_az,icqrf,cod_committente,codice,descrizione,sian_cat_prodotto,"
                + "sian_cod_stato_fisico,sian_atto_certificato,sian_massa_volumica) VALUES ('TAP','1','IC','CC','SFUSO','Bianco sfuso','1','1','2',0.99)");
        TestEnv.client("TAP", "1", "IC", "CC", "TESTER");

        // "crea" of an operation tab: a modal window on the product typed in the operation
        AnagProdottiController crea = TestEnv.load("/vin/view/AnagProdotti.fxml").getController();
        // Both setters run on the FX thread. The "crea" mode needs a stage to close when it hands
        // the product back.
        TestEnv.fx(() -> {
            crea.setMyPrimaryStage(new Stage());
            crea.setTipoVinoCrea("SFUSO");
            crea.editText_codice.setText("NUOVO");
            crea.editText_codice_mx.setText("MXNUOVO");
            crea.btnSalva(null);
            return null;
        });
        // Only the code and the Mexal code were typed. The description, atto certificato 2 and
        // stato fisico 1 are copied from SFUSO.
        assertEquals("NUOVO Bianco sfuso 2 MXNUOVO 1",
                crea.getCodiceTipoVino() + " " + crea.getDescrizioneTipoVino() + " " + crea.getAttocert() + " " + crea.getCodMexal() + " " + crea.getStatoFisico());

        // "modifica prodotto" of an operation tab: the registry on that product, found by the search
        AnagProdottiController tab = TestEnv.load("/vin/view/AnagProdotti.fxml").getController();
        // Opened for one product, the registry lists just that product, so the save below updates
        // NUOVO instead of adding a row.
        int righe = TestEnv.fx(() -> {
            tab.setProdottoModificaOperazione("NUOVO");
            tab.editText_descrizione.setText("Bianco in bottiglia");
            tab.editText_sian_cod_stato_fisico.setText("3");
            tab.btnSalva(null);
            return tab.table_prodotti.getItems().size();
        });
        assertEquals(1, righe);

        // The massa volumica 0.99 comes from SFUSO through the create step. The Mexal code is
        // stored in gen_tipo_vino_ana_mx, linked by the product id.
        assertEquals("[{descrizione=Bianco in bottiglia, sian_cod_stato_fisico=3, sian_massa_volumica=0.99, codice=MXNUOVO}]",
                TestEnv.sql("SELECT a.descrizione,a.sian_cod_stato_fisico,a.sian_massa_volumica,b.codice FROM gen_tipo_vino_ana AS a "
                        + "JOIN gen_tipo_vino_ana_mx AS b ON a.id=b.id_tipo_vino_ana WHERE a.azienda='TAP' AND a.codice='NUOVO'").toString());
    }
}
