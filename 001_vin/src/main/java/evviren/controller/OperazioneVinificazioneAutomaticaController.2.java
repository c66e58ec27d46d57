package evviren.controller;
import java.math.BigDecimal;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.ColumnTablePoolCompleta;
import vin.controller.FXMLDocumentController;

public class OperazioneVinificazioneAutomaticaController implements Initializable {

    ObservableList<ColumnTablePoolCompleta> lista_capigi = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_scasvin = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_scasvin1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casvin = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casvin1 = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_scasfec = FXCollections.observableArrayList();
    ObservableList<ColumnTablePoolCompleta> lista_casfec = FXCollections.observableArrayList();
    boolean GESTIONE_VASCHE = false;
    boolean KG_ROUNDUP = false;

    private boolean controllaQtaTotaleListaSvinCA1(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totaer = new BigDecimal(0);
        for (int i = 0; i < lista_casvin1.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_casvin1.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totaer = totaer.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totaer.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSvinCA(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totaer = new BigDecimal(0);
        for (int i = 0; i < lista_casvin.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_casvin.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totaer = totaer.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totaer.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSfecSCA(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totaer = new BigDecimal(0);
        for (int i = 0; i < lista_scasfec.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_scasfec.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totaer = totaer.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totaer.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSfecCA(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totaer = new BigDecimal(0);
        for (int i = 0; i < lista_casfec.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_casfec.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totaer = totaer.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totaer.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaPigi(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totaer = new BigDecimal(0);
        for (int i = 0; i < lista_capigi.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_capigi.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totaer = totaer.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totaer.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSvinSC(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totaer = new BigDecimal(0);
        for (int i = 0; i < lista_scasvin.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_scasvin.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totaer = totaer.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totaer.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    private boolean controllaQtaTotaleListaSvinSC1(String qta_totale) {
        boolean ret = false;
        if (qta_totale.equals("")) {
            qta_totale = "0";
        }
        BigDecimal totaer = new BigDecimal(0);
        for (int i = 0; i < lista_scasvin1.size(); i++) {
            ColumnTablePoolCompleta vasca = lista_scasvin1.get(i);
            BigDecimal qtas = new BigDecimal(vasca.getColumn_qtaL());
            totaer = totaer.add(qtas);
        }
        if (new BigDecimal(qta_totale).doubleValue() < totaer.doubleValue()) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.toString().equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaKg della riga editata, controllando la giacenza se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if (!flg_gruppoVaso) {
                //in questo caso posso essere Kg o L
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    //la giacenza si confronta con la qta in L
                    double fr = giacenza;
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore alla Giacenza.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    //non è previsto un omogeneizzamento: nessun controllo sulla giacenza
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        double giacenza = d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        int id_vaso = d.getColumn_id();
        boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaL della riga editata, controllando la giacenza se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if (!flg_gruppoVaso) {
                //in questo caso posso essere Kg o L
                if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                    //la giacenza si confronta con la qta in L
                    double fr = giacenza;
                    if (qtaL <= fr) {
                        ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                    } else {
                        error = "La Qta inserita non può essere superiore alla Giacenza.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }
                } else {
                    //non è previsto un omogeneizzamento: nessun controllo sulla giacenza
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                }
            } else {
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.toString().equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaL della riga editata, controllando il residuo se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                //il residuo si confronta con la qta in L
                double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                if (qtaL <= fr) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
                } else {
                    error = "La Qta inserita non può essere superiore al Residuo.";
                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                    return;
                }
            } else {
                //non è previsto un omogeneizzamento: nessun controllo sul residuo
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaL((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {
        ColumnTablePoolCompleta d = t.getRowValue();
        d.getColumn_giacenza();
        String nomeColonna = t.getTableColumn().getText();
        double residuo = d.getColumn_residuo();
        //chk la UM della categoria prodotto:
        //SE è KG estraggo la massa_volumica x calcolare l'omogenizzamento
        String prodotto = d.getColumn_prodotto();
        String sian = "";
        String categoria = "";
        String um = "";
        String error = "";
        double massa = 0;
        if (!prodotto.toString().equals("")) {
            sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
            categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            massa = 0;
            if (!sian.contains("#ERR")) {
                JSONArray ar = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject obj = ar.getJSONObject(i);
                    massa = obj.getDouble("sian_massa_volumica");
                }
            }
        }
        //la nuova qtaL e qtaKg finali da inserire nel "Modifica":
        double qtaKg = 0;
        double qtaL = 0;
        //a questo punto se modifico la colonna Kg devo omogeneizzare a L e pescare qtaL da fissare 
        //altrimenti se modifico la colonna L, sempre x omogeneizzare  pesco qtaKg prendendo la massa_volumica del prodotto
        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaL = qtaKg;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaL = qtaKg;
            }
        } else {
            qtaL = (double) t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {
                if (massa < 99.00) {
                    qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
                } else {
                    //non effettuo l'omogenizzamento
                    qtaKg = qtaL;
                }
            } else {
                //non effettuo l'omogenizzamento
                qtaKg = qtaL;
            }
        }
        //aggiorno la qtaKg della riga editata, controllando il residuo se gestisco le vasche
        if (GESTIONE_VASCHE) {
            if ((um.toLowerCase().equals("kg") && massa > 0) || um.toLowerCase().equals("l")) {
                //il residuo si confronta con la qta in L
                double fr = FXMLDocumentController.util.MyMathRound((residuo * 100), 3);
                if (qtaL <= fr) {
                    ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
                } else {
                    error = "La Qta inserita non può essere superiore al Residuo.";
                    FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                    return;
                }
            } else {
                //non è previsto un omogeneizzamento: nessun controllo sul residuo
                ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
            }
        } else {
            //ho la gestione libera dei vasi:
            ((ColumnTablePoolCompleta) t.getTableView().getItems().get(t.getTablePosition().getRow())).setColumn_qtaKg((double) t.getNewValue());
        }
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }
    }

}
