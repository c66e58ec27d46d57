/*
 * Drives a JavaFX form that records an operation with code "TR": a product is chosen, source
 * vessels go into table_vasca1 with the quantity taken from each, and destination vessels go into
 * table_vasca2 with the quantity put into each. Each edit of a quantity cell goes through one of
 * the four scarico/carico check methods. These convert between the L and Kg columns using the
 * product's sian_massa_volumica, and they check stock or free room when GESTIONE_VASCHE is on.
 * Saving runs salva and then insert_update inside a WorkIndicatorDialog, which sends the server
 * one batch: the operation, an S/B movement, a C/F movement and one vessel movement per row.
 * Editing first loads an operation with modifica and sets flag_modifica, so that the next save
 * deletes the old record in the same batch. Failures travel back through wd.labelWord, whose
 * "#ERR" text the end-of-task callbacks test, and the operations list is reloaded with
 * refreshLista after each successful save or delete.
 */
package vin.operazioni;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CheckBoxTableCell;
import vin.Class.CodiceDescrizione;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.WorkIndicatorDialog;
import vin.Uility.Utility;
import vin.Wbs;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import vin.controller.RicercaStampaOperazioneController;
import vin.controller.SearchProdottoController_2;
import vin.controller.SearchVasca_2;

/**
 * Every handler works on the same instance state, so the order of calls matters. resetta and
 * clearCampi must leave the blank state that salva and insert_update read back. modifica must
 * finish filling lista_1, lista_2 and the form before flag_modifica turns true and a save is
 * attempted.
 */
public class TabTRSOController implements Initializable 
{
    
/**
 * Key prefix for Wbs.openTabs, built once at construction from the five global context values. The
 * same prefix plus "AnagProdotti.fxml" marks the product registry tab, so a tab registered under
 * one context is only found again under the same context values.
 */
String chiave=FXMLDocumentController.GLOBAL_AZIENDA+FXMLDocumentController.GLOBAL_SOTTOAZZ+FXMLDocumentController.GLOBAL_ICQRF+FXMLDocumentController.GLOBAL_CODCOMM+FXMLDocumentController.GLOBAL_MAGAZZINO;
    
@FXML public Button btn_documentiMexal;
@FXML public CheckBox chk_creadocmexal_travaso;

@FXML
public Label label_Sian;

@FXML
public CheckBox check_idSian;

@FXML
public CheckBox chk_invio_sian_operazione;

@FXML
private AnchorPane anchormaster; 
/*prodotto scarico/carico*/    
@FXML public TextField editText_prodotto1; //PROSCA
@FXML public TextField editText_prodottodescr1; //PROSCA DESCR
@FXML public TextField editText_percigp1;
@FXML public TextField editText_titoloalcoltot1;
@FXML public TextField editText_titoloalcolpot1;
@FXML public TextField editText_titoloalcoleff1;
@FXML public ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
@FXML public TableView<ColumnTablePoolCompleta> table_vasca1;
@FXML public TableColumn <ColumnTablePoolCompleta,Integer>column_idvasca1;
@FXML public TableColumn <ColumnTablePoolCompleta,Boolean>column_invio1;
@FXML public TableColumn <ColumnTablePoolCompleta,String>column_codicevasca1;
@FXML public TableColumn <ColumnTablePoolCompleta,String>column_descrvasca1;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_giacenzavasca1;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_capacita1;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_residuovasca1;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_qtavascaL1;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_qtavascaKg1;


@FXML public TableView<ColumnTablePoolCompleta> table_vasca2;
@FXML
public TableColumn <ColumnTablePoolCompleta,Integer>column_idvasca2;

@FXML
public TableColumn <ColumnTablePoolCompleta,Boolean>column_invio2;

@FXML public TableColumn <ColumnTablePoolCompleta,String>column_codicevasca2;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_capacita2;

@FXML public TableColumn <ColumnTablePoolCompleta,String>column_descrvasca2;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_giacenzavasca2;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_residuovasca2;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_qtavascaL2;
@FXML public TableColumn <ColumnTablePoolCompleta,Double>column_qtavascaKg2;
@FXML public CheckBox chk_creadocmexal;    
@FXML public DatePicker dtp_dataoper;
@FXML public TextArea txtArea_note;


/*riepilogo*/     
@FXML public TableView<ColumnTableOperazioniCantina> table_operazioni;  
@FXML TableColumn <ColumnTableOperazioniCantina,Boolean> checked;
@FXML TableColumn <ColumnTableOperazioniCantina,Integer> column_id;
@FXML TableColumn <ColumnTableOperazioniCantina,Integer> column_progressivo;
@FXML TableColumn <ColumnTableOperazioniCantina,String> column_data;
@FXML TableColumn <ColumnTableOperazioniCantina,String> column_operazione;
@FXML TableColumn <ColumnTableOperazioniCantina,String> column_codicetipovino;
@FXML TableColumn <ColumnTableOperazioniCantina,Double> column_qta;


/**
 * True while the form holds an operation loaded by modifica. It turns off the stock and free-room
 * checks in the four cell-edit handlers. It also makes insert_update put a DELETE of idRowSelected
 * ahead of the new inserts. resetta, the success path of lancio and initialize set it back to
 * false.
 */
public boolean flag_modifica=false;
/**
 * Read from the parameter map in initialize. When false, the stock and residual columns are hidden
 * and the cell-edit handlers never compare quantities with giacenza or residuo.
 */
boolean GESTIONE_VASCHE=false;
/**
 * Also read from the parameter map. When true, a Kg quantity derived from an L entry goes through
 * util.RoundUpCeiling before it is stored in a row; a Kg value the user typed is stored as typed.
 */
boolean KG_ROUNDUP=false;
/**
 * Rows of table_operazioni. refreshLista swaps in a new list from the server and rebinds the table
 * to it, while btnRicercaOperazione refills this same list in place.
 */
public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();
/**
 * The WorkIndicatorDialog currently running. Code run by wd.exec reports failure by writing
 * "#ERR"-prefixed text into wd.labelWord, which the end notification reads; the callbacks then set
 * the field back to null. salva, insert_update, setIdSIAN, modifica and elimina all write to wd,
 * so they depend on a dialog having been created first.
 */
WorkIndicatorDialog wd = null;
/**
 * Source rows shown in table_vasca1: vessels the product is taken from. insert_update writes each
 * row's qtaL negated under the S movement.
 */
ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
/**
 * Destination rows shown in table_vasca2: vessels the product goes into. insert_update writes each
 * row's qtaL unchanged under the C movement.
 */
ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
/**
 * Choices for cmbx_certificazione. resetta and riempiComboBoxCertificazione always put a null
 * entry first, so selectFirst yields "no certification".
 */
ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();
/**
 * Choices for cmbx_tenorezucchero1, filled by riempiComboBoxTenoreZucchero, also with a leading
 * null entry.
 */
ObservableList<CodiceDescrizione> lista_cmbx_tenorezucchero = FXCollections.observableArrayList();  
@FXML
private ComboBox <CertificazioneComboBox> cmbx_certificazione;
/**
 * Mexal document descriptors. Each is pipe-separated text holding sigla, serie, numero, a yyyyMMdd
 * date, tipo_mov, causale and magazzino at positions 0 to 6. salva sets a new empty list before
 * calling insert_update. insert_update counts docsMX.size() in its array sizes and adds one
 * c_movimenti_mx insert per entry.
 */
List<String> docsMX=null;
/**
 * The id of the c_operazioni row being edited, or 0 after resetta. modifica, setIdSIAN,
 * insert_update and checkIFSameDate all read it.
 */
int idRowSelected=0;
/**
 * Read from the parameters in initialize and passed negated to refreshListaOperazioni.
 */
Integer WBS_SHOW_LISTE_OPERAZIONI=0;
/**
 * Set by btnSalvaMovimento before each save. insert_update reads it only when the operation
 * carries a SIAN id and check_idSian is clear. True resets invio_sian_id to 0 with the zero date;
 * false keeps the id and stamps today's date.
 */
boolean controlIfChangeDate=false;
/**
 * Opens the product registry on the code typed in editText_prodotto1. If a tab is already
 * registered under chiave, its content is reloaded from FXML and that tab is selected. Otherwise a
 * new tab is built, added to the TabPane, registered in Wbs.openTabs and removed from it on close,
 * so there is at most one such tab per key.
 */
@FXML
void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException 
{
String prodotto=editText_prodotto1.getText();
// The double negation means "return when the field is empty": no registry is opened without a
// product code.
if (!prodotto.equals("")==false)return;
Tab er = Wbs.openTabs.get(chiave+"AnagProdotti.fxml");
if (er!=null)
    {
    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
    // Loading new content replaces both the tab's view and its controller, so any edits in the
    // previous content are dropped before setProdottoModificaOperazione is applied.
    er.setContent(loader.load());
    AnagProdottiController controller=loader.<AnagProdottiController>getController();
    controller.setProdottoModificaOperazione(prodotto);
    TabPane node=er.getTabPane();
    node.getSelectionModel().select(er);
    }
else 
    {
    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
    Parent pa=loader.load();
    AnagProdottiController controller=loader.<AnagProdottiController>getController();
    controller.setProdottoModificaOperazione(prodotto);
    Tab tabe = new Tab("ANAGRAFICA PRODOTTI");
    tabe.setContent(pa);
    // Assumes anchormaster sits exactly two levels below the TabPane in the scene graph; the cast
    // throws if that layout changes.
    TabPane pane=(TabPane)anchormaster.getParent().getParent();
    pane.getTabs().add(tabe);
    pane.getSelectionModel().select(tabe);
    Wbs.openTabs.put(chiave+"AnagProdotti.fxml", tabe);
    // Removing the key on close lets the next call build a fresh tab instead of reloading a closed
    // one.
    tabe.setOnClosed(new EventHandler<Event>() {
    @Override public void handle(Event t) 
        {
        Wbs.openTabs.remove(chiave+"AnagProdotti.fxml");
        }
    });
    }
}



/**
 * Commit handler for the Kg column of the source table. It looks up the product's unit and
 * sian_massa_volumica, then derives the L quantity from the typed Kg (or the reverse if the column
 * header lacks "kg"). It checks the L quantity against the row's giacenza and stores both
 * quantities in the row. If the check fails it shows a toast and returns before any setter runs,
 * so the row keeps its old values.
 */
public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>  t) throws JSONException
{
ColumnTablePoolCompleta d=t.getRowValue();
double giacenza=d.getColumn_giacenza();
String nomeColonna=t.getTableColumn().getText();
int id_vaso=d.getColumn_id();
// Rows flagged as a group vessel are exempt from the giacenza limit below.
boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
String prodotto=d.getColumn_prodotto();
String sian="";String categoria="";String um="";String error="";
double massa=0;
// With an empty product, um stays "" and massa stays 0, so no conversion and no check take place
// and both quantities end up equal.
if (prodotto.equals("")==false){
sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
massa=0;
// A reply containing "#ERR" leaves massa at 0. When the JSON array holds several objects, the
// sian_massa_volumica of the last one wins.
if (sian.contains("#ERR")==false){
JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
for (int i=0;i<ar.length();i++)
    {
    JSONObject obj=ar.getJSONObject(i);
    massa=obj.getDouble("sian_massa_volumica");
    }
    }
}
double qtaKg=0;
double qtaL=0;
// The header text, not the column object, picks the direction of the conversion. Example with um
// "kg" and massa 1.25: typing 125 in the Kg column gives qtaL = MyMathRound(125/1.25, 3) = 100,
// and typing 100 in the L column gives qtaKg = 125.
if (nomeColonna.toLowerCase().contains("kg"))
{
qtaKg=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
// Only a massa above 0 and below 99 converts. A massa of 99 or more, or any unit other than "kg",
// keeps the two quantities equal.
if (massa<99){
qtaL=FXMLDocumentController.util.MyMathRound((qtaKg/massa), 3);    
}
else qtaL=qtaKg;    
}
else qtaL=qtaKg;
}
else
{
    qtaL=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
if (massa<99){
qtaKg=FXMLDocumentController.util.MyMathRound((qtaL*massa), 3);
}
else qtaKg=qtaL;  
}
else qtaKg=qtaL;
}   


// The limit applies only to a new operation with GESTIONE_VASCHE on, a non-group vessel, and a
// unit of "l" or of "kg" with a known massa. Every other combination stores the value without a
// check.
if (!flag_modifica)
{
if (GESTIONE_VASCHE)
{
if (!flg_gruppoVaso){
if ((um.toLowerCase().equals("kg") && (massa>0)) || (um.toLowerCase().equals("l")))
{
double fr=giacenza;
// The comparison is in L even when Kg was typed. Example: giacenza 80 and massa 1.25; typing 110
// Kg gives qtaL 88, which is above 80 and is rejected.
if (qtaL<=fr){
t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
}
else 
{
error="La Qta inserita non può essere superiore alla Giacenza.";
FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
return;
}
}    
else   t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
}
else t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
}
else   t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
}

    else {
    
    t.getTableView().getItems()
    .get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
    }
// Fills in the quantity the user did not type: a Kg edit sets qtaL, and an L edit sets qtaKg after
// the optional KG_ROUNDUP step.
if (nomeColonna.toLowerCase().contains("kg"))
{
d.setColumn_qtaL(qtaL);
}
else
{
// Rounding applies only to a Kg value derived from an L entry, never to a Kg value the user typed.
if (KG_ROUNDUP)qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);

d.setColumn_qtaKg(qtaKg);
}  
}






/**
 * Commit handler for the L column of the source table. It runs the same steps as
 * scaricoControlloKg, except that an accepted typed value is stored with setColumn_qtaL. With
 * GESTIONE_VASCHE on and no edit in progress, a non-group row rejects an L quantity above its
 * giacenza.
 */
public void scaricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
{
ColumnTablePoolCompleta d=t.getRowValue();
double giacenza=d.getColumn_giacenza();
String nomeColonna=t.getTableColumn().getText();
int id_vaso=d.getColumn_id();
boolean flg_gruppoVaso=FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
String prodotto=d.getColumn_prodotto();
String sian="";String categoria="";String um="";String error="";
double massa=0;
if (prodotto.equals("")==false){
sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
massa=0;
if (sian.contains("#ERR")==false){
JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
for (int i=0;i<ar.length();i++)
    {
    JSONObject obj=ar.getJSONObject(i);
    massa=obj.getDouble("sian_massa_volumica");

    }
}
}
double qtaKg=0;
double qtaL=0;
// Called from the L column, so normally the else branch runs. Example: 100 typed with um "kg" and
// massa 1.25 gives qtaKg 125; with um "l", qtaKg is also 100.
if (nomeColonna.toLowerCase().contains("kg"))
{
qtaKg=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
if (massa<99){
qtaL=FXMLDocumentController.util.MyMathRound((qtaKg/massa), 3);
}
else qtaL=qtaKg;    
}
else qtaL=qtaKg;
}
else
{
    qtaL=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
if (massa<99){
qtaKg=FXMLDocumentController.util.MyMathRound((qtaL*massa), 3);
}
else qtaKg=qtaL;  
}
else qtaKg=qtaL;
}   

if (!flag_modifica)
{
if (GESTIONE_VASCHE)
{
if (!flg_gruppoVaso){
if ((um.toLowerCase().equals("kg") && (massa>0)) || (um.toLowerCase().equals("l")))
{
double fr=giacenza;
// The limit is inclusive. Example: with giacenza 50, typing 50 passes and 50.001 raises the toast.
if (qtaL<=fr){
t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
}
else 
{
error="La Qta inserita non può essere superiore alla Giacenza.";
FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
return;
}
}    
else   t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
}
else t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
}
else   t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
}

    else {
    
    t.getTableView().getItems()
    .get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
    }
if (nomeColonna.toLowerCase().contains("kg"))
{
d.setColumn_qtaL(qtaL);
}
else
{
if (KG_ROUNDUP)qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
d.setColumn_qtaKg(qtaKg);
}  
}











/**
 * Commit handler for the L column of the destination table. The conversion matches the scarico
 * handlers, but the limit is free room rather than stock. It applies to group vessels too, since
 * no flg_gruppoVaso test is made here. An accepted value is stored with setColumn_qtaL and the
 * other quantity is derived.
 */
public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException
{
ColumnTablePoolCompleta d=t.getRowValue();
double giacenza=d.getColumn_giacenza();
String nomeColonna=t.getTableColumn().getText();
// residuo is multiplied by 100 before it is compared with qtaL; the same factor of 100 appears in
// the residuo formula of modifica's query.
double residuo=d.getColumn_residuo();
String prodotto=d.getColumn_prodotto();
String sian="";String categoria="";String um="";String error="";

double massa=0;
if (prodotto.equals("")==false){
sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
massa=0;
if (sian.contains("#ERR")==false){
JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
for (int i=0;i<ar.length();i++)
    {
    JSONObject obj=ar.getJSONObject(i);
    massa=obj.getDouble("sian_massa_volumica");

    }
}
}
double qtaKg=0;
double qtaL=0;
if (nomeColonna.toLowerCase().contains("kg"))
{
qtaKg=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
if (massa<99){
qtaL=FXMLDocumentController.util.MyMathRound((qtaKg/massa), 3); 
}
else qtaL=qtaKg; 
}
else qtaL=qtaKg;
}
else
{
    qtaL=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
if (massa<99){
qtaKg=FXMLDocumentController.util.MyMathRound((qtaL*massa), 3);
}
else qtaKg=qtaL;  
}
else qtaKg=qtaL;
}   

if (!flag_modifica)
{
if (GESTIONE_VASCHE)
{
if ((um.toLowerCase().equals("kg") && (massa>0)) || (um.toLowerCase().equals("l")))
{
// Example: residuo 2.5 gives fr = 250, so 250 L fits and 250.5 L is rejected with the "Residuo"
// toast.
double fr=FXMLDocumentController.util.MyMathRound((residuo*100), 3);
if (qtaL<=fr){
t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
}
else 
{
error="La Qta inserita non può essere superiore al Residuo.";
FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
return;
}
}    
else   t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

}
else 
   t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
}

    else {
    
    t.getTableView().getItems()
    .get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
    }
if (nomeColonna.toLowerCase().contains("kg"))
{
d.setColumn_qtaL(qtaL);
}
else
{
if (KG_ROUNDUP)qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
d.setColumn_qtaKg(qtaKg);
}  
}



/**
 * Commit handler for the Kg column of the destination table. It uses the same conversion and
 * residuo*100 limit as caricoControlloL and stores the typed value with setColumn_qtaKg.
 */
public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>  t) throws JSONException
{
ColumnTablePoolCompleta d=t.getRowValue();
double giacenza=d.getColumn_giacenza();
String nomeColonna=t.getTableColumn().getText();
double residuo=d.getColumn_residuo();

String prodotto=d.getColumn_prodotto();
String sian="";String categoria="";String um="";String error="";

double massa=0;
if (prodotto.equals("")==false){
sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
massa=0;
if (sian.contains("#ERR")==false){
JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
for (int i=0;i<ar.length();i++)
    {
    JSONObject obj=ar.getJSONObject(i);
    massa=obj.getDouble("sian_massa_volumica");

    }
}
}
double qtaKg=0;
double qtaL=0;
if (nomeColonna.toLowerCase().contains("kg"))
{
qtaKg=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
if (massa<99){
qtaL=FXMLDocumentController.util.MyMathRound((qtaKg/massa), 3); 
}
else qtaL=qtaKg; 
}
else qtaL=qtaKg;
}
else
{
    qtaL=Double.parseDouble(t.getNewValue().toString());
if ((um.toLowerCase().equals("kg") && (massa>0))){
if (massa<99){
qtaKg=FXMLDocumentController.util.MyMathRound((qtaL*massa), 3);
}
else qtaKg=qtaL;  
}
else qtaKg=qtaL;
}   
if (!flag_modifica)
{
if (GESTIONE_VASCHE)
{

if ((um.toLowerCase().equals("kg") && (massa>0)) || (um.toLowerCase().equals("l")))
{
// A Kg entry is first turned into L, so the room check uses qtaL. Example: with massa 1.25 and
// residuo 1, 130 Kg becomes 104 L and fails the 100 L limit.
double fr=FXMLDocumentController.util.MyMathRound((residuo*100), 3);

if (qtaL<=fr){
t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
}
else 
{
error="La Qta inserita non può essere superiore al Residuo.";
FXMLDocumentController.toast.startToast(error,"ERRORE","ERRORE");
return;
}
}   
else t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
}
else t.getTableView().getItems()
.get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
}
    else {
    
    t.getTableView().getItems()
    .get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
    }
if (nomeColonna.toLowerCase().contains("kg"))
{
d.setColumn_qtaL(qtaL);
}
else
{
if (KG_ROUNDUP)qtaKg=FXMLDocumentController.util.RoundUpCeiling(qtaKg);
d.setColumn_qtaKg(qtaKg);
}  
}





/*REMOVE MOV*/
@FXML
void btnEliminaMovimento(ActionEvent event) 
{

// Deletes the selected operation only after the user types PROCEDI (surrounding spaces are
// ignored). Cancelling, closing the dialog or any other text leaves everything untouched. The
// deletion itself runs in lancioElimina behind a progress dialog.
ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
if (oper!=null)
    {
    TextInputDialog dialogim = new TextInputDialog("");
    dialogim.setTitle("SICUREZZA");
    dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
    dialogim.setContentText("Password (PROCEDI):");
    Optional<String> resultim = dialogim.showAndWait(); 
    if (resultim.isPresent())
        {
        if (resultim.get().toString().trim().equals("PROCEDI"))
            {
            lancioElimina(oper);
            }
        
        }
    }
}

/**
 * Opens doc/manuale_cert.pdf under the process working directory with the desktop's default
 * viewer. util.getPathSO() supplies the separator. Nothing happens where Desktop is unsupported,
 * and any failure, such as a missing file, is shown in an error alert.
 */
@FXML
private void btnInfoAction(ActionEvent event) 
{
    
try {
     
        if (Desktop.isDesktopSupported()) 
        {
            String br=FXMLDocumentController.util.getPathSO();
            String workingDir = System.getProperty("user.dir");
            // Example: working directory /app with separator "/" gives /app/doc/manuale_cert.pdf.
            String pathToSave= workingDir+br+"doc"+br+"manuale_cert.pdf";
            File myFile = new File(pathToSave);
           Desktop.getDesktop().open(myFile);
          
        }
    } catch (Exception ex) {
    FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
    }
}




/**
 * Starts a blank operation: the product field becomes editable again, the form and the SIAN
 * indicator are cleared, and the operations list is reloaded.
 */
@FXML
void btnNuovaOperazione(ActionEvent event) 
{

try 
{

editText_prodotto1.setEditable(true);
  clearCampi(); 
resetta();
refreshLista();

}
catch (Exception e)
{
    
}

}

/**
 * Opens the modal search for "TR" operations and, once it closes, shows its result in
 * table_operazioni instead of the default list. An empty result reloads the default list. A result
 * containing "#ERR:" is shown as an alert without that prefix. The form is then reset, unless a
 * row failed to parse and the method returned early.
 */
@FXML
void btnRicercaOperazione(ActionEvent event) 
{
try {


            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);

            stage.setTitle("Ricerca");

            Scene scene = new Scene((Pane) loader.load());

            stage.setScene(scene);

            stage.getIcons().add(new Image(this.getClass().getResourceAsStream( "/vin/images/search.png" )));
            RicercaStampaOperazioneController controller = 
            loader.<RicercaStampaOperazioneController>getController();
            controller.setOperazione("TR");
            stage.initModality(Modality.APPLICATION_MODAL); 
            stage.setResizable(false);
            stage.showAndWait();

        // getResult is read only after showAndWait returns, so it holds whatever the search left
        // when its window closed.
        String resultJSON=controller.getResult();
        if (!resultJSON.equals(""))
            {
            String r="";
            if (resultJSON.contains("#ERR:")==false)
            {
            // The list is emptied before parsing, so a row that fails to parse leaves only the
            // rows read before it, and the method returns without resetting the form.
            lista_operazioni.clear();
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);
            for (int i = 0; i < arrayJson.length(); i++)
                {
                try 
                    {
                    JSONObject rec = arrayJson.getJSONObject(i);
                    // data_oper arrives as year-month-day and is shown as day-month-year through
                    // AnnoMeseGiornoTOGiornoMeseAnno.
                    String currentDate=FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));
                    lista_operazioni.add(new ColumnTableOperazioniCantina(false, rec.getInt("id"),currentDate,rec.getString("cod_oper"),rec.getDouble("qta"),rec.getString("cod_tipo_vino"),rec.getInt("progressivo")));

                    } catch (JSONException ex) 
                    {
                    FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                    return;
                    } catch (ParseException ex) 
                    {
                        FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
                        return;
                    }
                
                }

        table_operazioni.setItems(lista_operazioni);
        }
        else FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", resultJSON.replace("#ERR:", ""));
            }
else refreshLista();
clearCampi();  
resetta();
} catch (IOException | JSONException ex) {
Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
}

}

/**
 * Runs salva inside a WorkIndicatorDialog. The end notification treats any "#ERR" in wd.labelWord
 * as failure and shows it. Otherwise it clears the form, leaves edit mode, reloads the list and
 * shows a success toast. An exception from salva is turned into "#ERR:" text so that it reaches
 * the same check.
 */
private void lancio(){
try{
wd=new WorkIndicatorDialog(table_operazioni.getScene().getWindow(),"Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
if(wd.labelWord.contains("#ERR"))
{
// The text is copied before wd is set to null, because the alert is shown after the reference is
// gone.
String h=wd.labelWord;wd=null;
FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", h);
}
else
{
try {
resetta();
editText_prodotto1.setEditable(true);        
clearCampi(); 
flag_modifica=false;
refreshLista();        
FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
} catch (JSONException ex) 
{
Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
}        
}
wd=null;
});
// The lambda's return value does not decide the outcome; only the text in wd.labelWord does.
wd.exec("123", inputParam -> {
try 
{
{
salva();//SALVATAGGIO PARTENDO DAL DATABASE
}
} catch (Exception ex) {
wd.labelWord="#ERR:"+ex.toString();
Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
}
return 1;
});
}
catch (Exception ex) {Logger.getLogger(TabTRSOController.class.getName()).log(Level.SEVERE, null, ex);}
}    

/**
 * Deletes with the same pattern as lancio: elimina runs inside the dialog, and on success the form
 * and the SIAN indicator are cleared and the list is reloaded. Only the chosen row is captured,
 * and its id is read inside the task.
 */
private void lancioElimina( ColumnTableOperazioniCantina oper){
wd=new WorkIndicatorDialog(table_operazioni.getScene().getWindow(),"Caricamento in corso...");
                wd.addTaskEndNotification(result -> {
if(wd.labelWord.contains("#ERR"))
{
String h=wd.labelWord;wd=null;
FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", h);
}
else
{
try {
resetta();
editText_prodotto1.setEditable(true);        
clearCampi(); 
flag_modifica=false;
refreshLista();        
check_idSian.setVisible(false); label_Sian.setVisible(false);  
check_idSian.setText("0");  check_idSian.setSelected(false);        
FXMLDocumentController.toast.startToast("Operazione completata.","SUCCESSO","SUCCESSO");
} catch (JSONException ex) 
{
Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
}        
}
wd=null;
});
wd.exec("123", inputParam -> {
try 
{
{
int id_delete=oper.getColumn_id();
elimina(id_delete);
}
} catch (Exception ex) {
wd.labelWord="#ERR:"+ex.toString();
}
return 1;
});
}


/**
 * Starts a save. A new operation goes straight to lancio. When editing, the user is asked about
 * losing the progressive number only if the SIAN box is clear and the date differs from the stored
 * one, as checkIFSameDate reports for idRowSelected. Typing PROCEDI sets controlIfChangeDate; any
 * other answer, or a closed dialog, still saves with it false.
 */
@FXML
void btnSalvaMovimento(ActionEvent event) 
{
try {
controlIfChangeDate=false;
if (!flag_modifica){
controlIfChangeDate=false;
lancio();//SALVATAGGIO PARTENDO DAL DATABASE   
}
else
{        
String data_oper="";
LocalDate enddtp = dtp_dataoper.getValue();
// An empty date picker passes "" to checkIFSameDate.
if (enddtp!=null)data_oper=enddtp.toString();         
boolean trap=check_idSian.isSelected();
boolean dater=FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);
if ((trap==false) && (dater==false))    
{
TextInputDialog dialogim = new TextInputDialog("");
dialogim.setTitle("SICUREZZA");
dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
dialogim.setContentText("Password (PROCEDI):");
Optional<String> resultim = dialogim.showAndWait(); 
if (resultim.isPresent())
    {
    if (resultim.get().trim().trim().equals("PROCEDI"))
        {
        // This flag later decides, in insert_update, whether the stored SIAN id is cleared.
        controlIfChangeDate=true;
        lancio();//SALVATAGGIO PARTENDO DAL DATABASE
        }
    else 
        {
        controlIfChangeDate=false;
        lancio();//SALVATAGGIO PARTENDO DAL DATABASE
        }
    
}
else 
    {
    controlIfChangeDate=false;
    lancio();//SALVATAGGIO PARTENDO DAL DATABASE
    }
}
else 
{
controlIfChangeDate=false;
lancio();//SALVATAGGIO PARTENDO DAL DATABASE
}
}

} catch (ParseException | JSONException ex) 
{
FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
}
}


/**
 * Loads the selected operation into the form. The dialog task wraps modifica in a FutureTask,
 * posts it with Platform.runLater, and blocks on get(). modifica therefore runs on the JavaFX
 * application thread while the task waits. Errors that modifica writes into wd.labelWord are shown
 * by the end notification, which also refreshes both vessel tables.
 */
@FXML
void modificaMovimentazione(ActionEvent event) 
{
ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
if (oper!=null)
    {
    // The product code stays fixed while an existing operation is shown; btnNuovaOperazione,
    // lancio, lancioElimina and initialize make it editable again.
    editText_prodotto1.setEditable(false);        
    clearCampi();        
resetta();
wd=new WorkIndicatorDialog(table_operazioni.getScene().getWindow(),"Caricamento in corso...");
wd.addTaskEndNotification(result -> {
if(wd.labelWord.contains("#ERR"))
{
String h=wd.labelWord;wd=null;
FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", h);
table_vasca1.refresh();table_vasca2.refresh();
}
wd=null;
});
wd.exec("123", inputParam -> {
try 
{
idRowSelected=oper.getColumn_id();
FutureTask<Void> caricamento=new FutureTask<>(() -> {modifica(idRowSelected);return null;});//MODIFICA PARTENDO DAL DATABASE
Platform.runLater(caricamento);
// get() rethrows any exception from modifica wrapped in an ExecutionException, which lands in the
// catch below and is logged.
caricamento.get();
} catch (Exception ex) {
Logger.getLogger(TabCERTController.class.getName()).log(Level.SEVERE, null, ex);
}
return 1;
});
}
}

/**
 * Fetches the TR operations again. The call returns a new list object, so table_operazioni is
 * rebound to it rather than refilled. The clear on the old list runs first, which empties the
 * table until the new list is set.
 */
public void refreshLista() throws JSONException
{
lista_operazioni.clear();
lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("TR",-WBS_SHOW_LISTE_OPERAZIONI);
table_operazioni.setItems(lista_operazioni);
}


/**
 * Shows the Mexal documents linked to the selected operation, one line per c_movimenti_mx row, in
 * the form "sigla serie/numero date" with the date turned to day-month-year. The brackets and
 * separators that List.toString adds are stripped before display. An error reply is shown
 * unchanged.
 */
@FXML
void btnCheckMexalDoc(ActionEvent event) 
{
    try {
ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
if (oper!=null)
    {  
    List<String> strSQL = new ArrayList<>();
    List<String> tipoSQL = new ArrayList<>();
    List<Boolean>lastID= new ArrayList<>();
strSQL = new ArrayList<>();
tipoSQL = new ArrayList<>();
lastID = new ArrayList<>();
lastID.add(false);
strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper="+oper.getColumn_id());
tipoSQL.add("select");
String strJson=    FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
// The request text is "dbInteraction#@" followed by the JSON from makeStringJsonDB; a reply
// containing "#ERR:" is treated as an error.
String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
if (data_select.contains("#ERR:")==false)
{
JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
List<String> stringa=new ArrayList<>();
for (int i = 0; i < arrayJson.length(); i++)
    {
    JSONObject rec = arrayJson.getJSONObject(i);  
            stringa.add(rec.getString("mx_doc_sigla") +" "+rec.getInt("mx_doc_ser")+"/"+rec.getInt("mx_doc_num")+" "+FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data"))+"\n");
    }
FXMLDocumentController.util.alertWindow(AlertType.INFORMATION, "INFORMAZIONE","Documenti collegati su Mexal",stringa.toString().replace("[","").replace("]","").replace(",","").trim());
            }
else FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
    }
    
} catch (JSONException | ParseException e) 
{
FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", e.toString());
}
}

    /**
     * Adds source rows. If the product's unit is "l", or "kg" with a known massa, the vessel
     * search opens. Under GESTIONE_VASCHE it lists only vessels holding this product with the
     * chosen certification in the current company context; otherwise it lists all vessels grouped
     * by code. Chosen vessels not yet in lista_1 get a row with zero quantities. Other units get a
     * single row with id 0 and the product's overall stock. An empty product adds nothing.
     */
    @FXML
    void btnAggiungi1(ActionEvent event) 
    {
        try {

        CertificazioneComboBox cfr = cmbx_certificazione.getSelectionModel().getSelectedItem();
        String ente_cert="";
        String num_prot="";
        String data_ido="";
        if (cfr!=null)
        {
        ente_cert=cfr.getEntecert().trim();
        num_prot=cfr.getCodice().trim();
        data_ido=cfr.getDescrizione().trim();
        }
        HashMap map=FXMLDocumentController.util.getParameters();
        // This local copy shadows the field and is read fresh from the parameters on each click.
        boolean GESTIONE_VASCHE=(boolean) map.get("GESTIONE_VASCHE");
        String prodotto=editText_prodotto1.getText().trim();
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
        String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        double massa=0;
        if (prodotto.equals("")==false)
        {
        if (sian.contains("#ERR")==false)
        {
        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        for (int i=0;i<ar.length();i++)
            {
            JSONObject obj=ar.getJSONObject(i);
            massa=obj.getDouble("sian_massa_volumica");
            }
        }
         if ((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa>0)))
                {
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Vasca");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchVasca_2 controller2 =loader.<SearchVasca_2>getController();
        if (GESTIONE_VASCHE)
        {
        // The product and certification values pass through escapeSqlString, so a quote inside
        // them is doubled instead of ending the literal.
        controller2.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='"+escapeSqlString(prodotto)+"'  AND num_prot_ido='"+escapeSqlString(num_prot)+"' AND data_ido='"+escapeSqlString(data_ido)+"' AND ente_cert='"+escapeSqlString(ente_cert)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' GROUP BY a.id,a.cod_tipo_vino ");
        }
        else        
        controller2.setSearch(" GROUP BY codice_vaso ","");
        stage.initModality(Modality.APPLICATION_MODAL); 
        stage.setResizable(false);
        stage.showAndWait();
    
        // If no list comes back from the search, nothing is added.
        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
        if (listas!=null)
        {
        
       
       
       
        for (int o=0;o<listas.size();o++)
        {
        String codice=listas.get(o).getColumn_codice_vaso();
        String descr=listas.get(o).getColumn_descr_vaso();
        Double capacita=listas.get(o).getColumn_capacita();
        Double residuo=listas.get(o).getColumn_residuo();
        Double giacenza=listas.get(o).getColumn_esi();
        int id=listas.get(o).getColumn_id();
        if (codice.equals("")==false)
        {  
        // Duplicates are detected by vessel code: a code already in lista_1 only raises the "Vasca
        // già inserita" toast.
        int s=0;
        for (int i=0;i<lista_1.size();i++)
        {
        if (lista_1.get(i).getColumn_codiceVasca().equals(codice))s++;
        }
        if (s==0)
        {
        // New rows copy the current state of the SIAN check box into column_invio; the listener
        // set up in initialize keeps them in step later.
        boolean ref=chk_invio_sian_operazione.isSelected();
        lista_1.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "","",null,   FXMLDocumentController.util.MyMathRound(0, 3),  FXMLDocumentController.util.MyMathRound(0, 3),ref,"","",null,null,"","","", 0,"","","","","","","","","",capacita));
        table_vasca1.setItems(lista_1);
        }
        else FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
        }
        }
        }
        }
        else
        {
        // prodotto non gestito a vasche: una sola riga con la giacenza complessiva
        JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
        // When giacenzaVino returns several objects, the litri of the last one is kept. A bad
        // object only raises an alert and the loop goes on.
        Double giacenza=0.0;
        for (int i=0;i<arrayJson.length();i++)
            {
            try 
            {
            JSONObject rec=arrayJson.getJSONObject(i);
            giacenza=rec.getDouble("litri");
            } 
            catch (JSONException ex) 
            {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
            }
            }
        // A row for a unit outside the vessel rule has id 0 and no vessel code; insert_update
        // applies the same unit test and writes no vessel movement for it.
        lista_1.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0, "", "", "","",null,   FXMLDocumentController.util.MyMathRound(0, 3),  FXMLDocumentController.util.MyMathRound(0, 3),false,"","",null,null,"","","", 0,"","","","","","","","","",0));
        table_vasca1.setItems(lista_1);
        }
                    }   
        } catch (IOException | URISyntaxException | JSONException e) 
        {
           FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage()); 
        }
        
    }

    @FXML
    void btnElimina1(ActionEvent event) 
    {
            try 
            {
            // A selection index of -1 means no row is selected, and nothing changes.
            int idriga=table_vasca1.getSelectionModel().getSelectedIndex();
            if (idriga != -1) 
                {
                lista_1.remove(idriga);
                table_vasca1.setItems(lista_1);  
                }
           
            }
            catch (Exception e)
            {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());   
            }    
    }

    /**
     * Adds destination rows. Under GESTIONE_VASCHE the search offers vessels holding this product
     * with room left, empty vessels, and group vessels with room. It also offers every vessel that
     * a source row empties completely, so a vessel can receive product in the same operation that
     * takes product out of it.
     */
    @FXML
    void btnAggiungi2(ActionEvent event) 
    {
        try 
        {
            List<Integer> id_vasca= new ArrayList<>();
            // A source row whose qtaL equals its giacenza empties that vessel. Its id is collected
            // so the search below includes it even when the other clauses would leave it out.
            for (int i=0;i<lista_1.size();i++)
                                {
                                double val=lista_1.get(i).getColumn_giacenza();
                                double val2=lista_1.get(i).getColumn_qtaL();
                                if (val==val2)
                                id_vasca.add(lista_1.get(i).getColumn_id());
                                }
        CertificazioneComboBox cfr = cmbx_certificazione.getSelectionModel().getSelectedItem();
        String ente_cert="";
        String num_prot="";
        String data_ido="";
        if (cfr!=null)
        {
        ente_cert=cfr.getEntecert().trim();
        num_prot=cfr.getCodice().trim();
        data_ido=cfr.getDescrizione().trim();
        }
        HashMap map=FXMLDocumentController.util.getParameters();
        boolean GESTIONE_VASCHE=(boolean) map.get("GESTIONE_VASCHE");
        String prodotto=editText_prodotto1.getText().trim();
        String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
        String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        double massa=0;
        if (prodotto.equals("")==false)
        {
        if (sian.contains("#ERR")==false)
        {
        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        for (int i=0;i<ar.length();i++)
            {
            JSONObject obj=ar.getJSONObject(i);
            massa=obj.getDouble("sian_massa_volumica");
            }
        }
         if ((um.toLowerCase().equals("l")) || (um.toLowerCase().equals("kg") && (massa>0)))
                {
        
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));
        Stage stage = new Stage();
        stage.setMaximized(false);
        stage.setTitle("Vasca");
        stage.setScene(new Scene((Pane) loader.load()));
        SearchVasca_2 controller2 =loader.<SearchVasca_2>getController();
        if (GESTIONE_VASCHE)
        {
        String src="  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='"+escapeSqlString(prodotto)+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  AND  num_prot_ido='"+escapeSqlString(num_prot)+"' AND ente_cert='"+escapeSqlString(ente_cert)+"' AND data_ido='"+escapeSqlString(data_ido)+"' AND codice_vaso<>'@VASOWBS@')  OR \n" +
                   " (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
        // Each collected id is appended as an extra OR clause before GROUP BY, so that vessel
        // matches regardless of the other conditions.
        for (int i=0;i<id_vasca.size();i++) src+="" +" OR id="+id_vasca.get(i)+" ";
        src+=" GROUP BY codice_vaso";
        controller2.setSearchCaricoScarico(src);
        }
        else
        controller2.setSearch(" GROUP BY codice_vaso ","");
        stage.initModality(Modality.APPLICATION_MODAL); 
        stage.setResizable(false);
        stage.showAndWait();
        List<ColumnTableSearchVascheGiacenza> listas=controller2.getListas();
        if (listas!=null)
        {
        for (int o=0;o<listas.size();o++)
        {
        String codice=listas.get(o).getColumn_codice_vaso();
        String descr=listas.get(o).getColumn_descr_vaso();
        Double capacita=listas.get(o).getColumn_capacita();
        Double residuo=listas.get(o).getColumn_residuo();
        Double giacenza=listas.get(o).getColumn_esi();
        
        int id=listas.get(o).getColumn_id();
        if (codice.equals("")==false)
        {
        int s=0;
        for (int i=0;i<lista_2.size();i++)
        {
        if (lista_2.get(i).getColumn_codiceVasca().equals(codice))s++;
        }
        // When the vessel is also a source row, its residuo and giacenza are recomputed as if the
        // outgoing qtaL had already left. Example: residuo 2.00, capacita 10 and source qtaL 50
        // give ref = 200 + 50 = 250.00, residuo = 2.50 and giacenza = (10 - 2.5) × 100 = 750.00.
        for (int i=0;i<lista_1.size();i++)
        {
        if (lista_1.get(i).getColumn_codiceVasca().equals(codice))
            {
            Double litris=lista_1.get(i).getColumn_qtaL();
            // The sum is rounded HALF_UP to two decimals, then divided by 100 again to two
            // decimals, before it replaces residuo.
            BigDecimal ref= (new BigDecimal(residuo).multiply(new BigDecimal(100))).add(new BigDecimal(litris)).setScale(2, RoundingMode.HALF_UP);
            residuo=ref.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
            giacenza=(new BigDecimal(capacita).subtract(new BigDecimal(residuo))).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            }
        }
        // The duplicate check runs against lista_2 only, so the same vessel may appear in both
        // tables.
        if (s==0)
        {
        boolean ref=chk_invio_sian_operazione.isSelected();    
        lista_2.add(new ColumnTablePoolCompleta(id, prodotto, "", codice, descr, giacenza, residuo, "", "", "","",null,  FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3),ref,"","",null,null,"","","", 0,"","","","","","","","","",capacita));
        table_vasca2.setItems(lista_2); 
        }
        else FXMLDocumentController.toast.startToast("Vasca già inserita.","INFORMAZIONE","INFORMAZIONE");
        }
        }
        }
        }
        else
        {
        // prodotto non gestito a vasche: una sola riga con la giacenza complessiva
        JSONArray arrayJson=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
        Double giacenza=0.0;
        for (int i=0;i<arrayJson.length();i++)
            {
            try 
            {
            JSONObject rec=arrayJson.getJSONObject(i);
            giacenza=rec.getDouble("litri");
            } 
            catch (JSONException ex) 
            {
            FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
            }
            }
        // As in btnAggiungi1, this single row has id 0 and no vessel code, so no vessel movement
        // is written for it.
        lista_2.add(new ColumnTablePoolCompleta(0, prodotto, "", "", "", giacenza, 0, "", "", "","",null,  FXMLDocumentController.util.MyMathRound(0, 3), FXMLDocumentController.util.MyMathRound(0, 3),false,"","",null,null,"","","", 0,"","","","","","","","","",0));
        table_vasca2.setItems(lista_2);
        }
        }
         }
        catch (IOException | URISyntaxException | JSONException e) 
        {
           FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage()); 
        }
    }

    @FXML
    void btnElimina2(ActionEvent event) 
    {
    try 
    {
    // A selection index of -1 means no destination row is selected, and the list is left as it is.
    int idriga=table_vasca2.getSelectionModel().getSelectedIndex();
    if (idriga != -1) 
    {
    lista_2.remove(idriga);
    table_vasca2.setItems(lista_2);
    }
    }
    catch (Exception e)
    {
    FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE", "", e.getMessage());   
    }    

    }

    /**
     * Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI from the parameter map and
     * binds every column to its row property by name. It installs the editing cells and their
     * commit handlers, the product lookup listener and the SIAN toggle, then fills the
     * tenore_zucchero list and binds the lists. Any exception stops the rest of the setup and is
     * shown as an alert.
     */
    public void initialize(URL url, ResourceBundle rb) 
    {
        try 
        {
            HashMap lis=FXMLDocumentController.util.getParameters();
            // The casts throw if a parameter is missing or has another type, which stops
            // initialization at this point.
            GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
            KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
            WBS_SHOW_LISTE_OPERAZIONI=(Integer) lis.get("WBS_SHOW_LISTE_OPERAZIONI");
            
        // PropertyValueFactory finds each value through the named property or getter on the row
        // class, so these strings must match the members of ColumnTableOperazioniCantina and
        // ColumnTablePoolCompleta.
        checked.setCellValueFactory(new PropertyValueFactory("checked"));
        column_id.setCellValueFactory(new PropertyValueFactory("column_id"));
        column_data.setCellValueFactory(new PropertyValueFactory("column_data"));
        column_operazione.setCellValueFactory(new PropertyValueFactory("column_operazione"));
        column_codicetipovino.setCellValueFactory(new PropertyValueFactory("column_codicetipovino"));
        column_qta.setCellValueFactory(new PropertyValueFactory("column_qta"));
        column_progressivo.setCellValueFactory(new PropertyValueFactory("column_progressivo")); 
        checked.setCellFactory(
        new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
        @Override
        public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                return new CheckBoxTableCell<>();
            }
        });        
        
        
        column_invio1.setCellValueFactory(new PropertyValueFactory("column_invio"));    
        column_idvasca1.setCellValueFactory(new PropertyValueFactory("column_id"));
        column_codicevasca1.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
        column_descrvasca1.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
        column_giacenzavasca1.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
        column_residuovasca1.setCellValueFactory(new PropertyValueFactory("column_residuo"));
        column_qtavascaKg1.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
        column_qtavascaL1.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
        column_capacita1.setCellValueFactory(new PropertyValueFactory("column_capacita"));
        column_capacita2.setCellValueFactory(new PropertyValueFactory("column_capacita"));
        // Without GESTIONE_VASCHE the stock and residual columns are hidden; the limit checks in
        // the cell-edit handlers are also off in that mode.
        if (GESTIONE_VASCHE==false)
        {
        column_giacenzavasca1.setVisible(false);
        column_giacenzavasca2.setVisible(false);
        column_residuovasca2.setVisible(false);
        column_residuovasca1.setVisible(false);
        }
// Starts in the blank state: resetta clears the form and the vessel lists, clearCampi resets the
// SIAN indicator, and the operations list is loaded.
resetta();        
editText_prodotto1.setEditable(true);        
clearCampi(); 
flag_modifica=false;
refreshLista();        
Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioCellFactory
= new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>()
    {
    @Override
    public TableCell call( final TableColumn<ColumnTablePoolCompleta, Boolean> param )
        {
            return new EditingCellBoolean();
        }
    };    
column_invio1.setCellFactory(invioCellFactory);
// The Boolean edit is written straight into the row's column_invio; no other check runs.
column_invio1.setOnEditCommit((CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
    event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_invio(event.getNewValue());;
});


/*TABLE VASCA 1*/
Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>  scaricoCellFactory
= new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() 
{
    @Override
    public TableCell call( final TableColumn<ColumnTablePoolCompleta, Double> param )
        {
            return new EditingCellDoubleScarico3("");
        }
};    
// Both source quantity columns share one EditingCellDoubleScarico3 factory, but each column has
// its own commit handler so the typed value goes into the matching property.
column_qtavascaKg1.setCellFactory(scaricoCellFactory);
column_qtavascaKg1.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                {
                try {
                scaricoControlloKg(t);
                } catch (Exception e) 
                {
                }   
                }
            }
        });
column_qtavascaL1.setCellFactory(scaricoCellFactory);
column_qtavascaL1.setOnEditCommit((CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
    try {
    scaricoControlloL(event);
    } catch (Exception e) 
    {
    
    }

});



/*TABLE VASCA 2*/
        column_invio2.setCellValueFactory(new PropertyValueFactory("column_invio"));    
        column_idvasca2.setCellValueFactory(new PropertyValueFactory("column_id"));
        column_codicevasca2.setCellValueFactory(new PropertyValueFactory("column_codiceVasca"));
        column_descrvasca2.setCellValueFactory(new PropertyValueFactory("column_descrVasca"));
        column_giacenzavasca2.setCellValueFactory(new PropertyValueFactory("column_giacenza"));
        column_residuovasca2.setCellValueFactory(new PropertyValueFactory("column_residuo"));
        column_qtavascaKg2.setCellValueFactory(new PropertyValueFactory("column_qtaKg"));
        column_qtavascaL2.setCellValueFactory(new PropertyValueFactory("column_qtaL"));
 column_invio2.setCellFactory(invioCellFactory);
column_invio2.setOnEditCommit((CellEditEvent<ColumnTablePoolCompleta, Boolean> event) -> {
    event.getTableView().getItems().get(event.getTablePosition().getRow()).setColumn_invio(event.getNewValue());;
});
Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>  caricoCellFactory
= new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() 
{
    @Override
    public TableCell call( final TableColumn<ColumnTablePoolCompleta, Double> param )
        {
            return new EditingCellDoubleCarico3("");
        }
};      
// The destination columns use EditingCellDoubleCarico3 and send commits to the carico handlers,
// which check free room instead of stock.
column_qtavascaKg2.setCellFactory(caricoCellFactory);
column_qtavascaKg2.setOnEditCommit(new EventHandler<CellEditEvent<ColumnTablePoolCompleta, Double>>() {
            @Override
            public void handle(CellEditEvent<ColumnTablePoolCompleta, Double> t) {
                {
                try {
                caricoControlloKg(t);
                } catch (Exception e) 
                {
                }   
                }
            }
        });
column_qtavascaL2.setCellFactory(caricoCellFactory);
column_qtavascaL2.setOnEditCommit((CellEditEvent<ColumnTablePoolCompleta, Double> event) -> {
    try {
    caricoControlloL(event);
    } catch (Exception e) 
    {
    
    }

});

// The operation date starts as today; resetta sets it the same way.
dtp_dataoper.setValue(LocalDate.now());

// Product lookup: the search opens when the field holds exactly one character, which is the first
// keystroke into an empty field. A chosen code is written back and the field is locked. With no
// choice the field is emptied and unlocked, and this same listener ignores the resulting "" value.
// A product whose atto_cert is "2" also loads its certification choices.
editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
try {
if (newValue.equals("")==false)
{
    if ((newValue.length()==1))
    {
    String prodotto=editText_prodotto1.getText().trim();
    
    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
    Stage stage = new Stage();
    stage.setMaximized(false);
    stage.setTitle("Prodotto");
    stage.setScene(new Scene((Pane) loader.load()));
    SearchProdottoController_2 controller =loader.<SearchProdottoController_2>getController();
    String rt="";
    // rt is passed as the third filter argument: ">0" with GESTIONE_VASCHE, empty otherwise.
    if (GESTIONE_VASCHE)rt=">0";
    // Restricts the search to sian_cod_stato_fisico 1 and to the listed numeric ranges of
    // sian_cat_prodotto; CAST ... AS UNSIGNED compares both columns as numbers.
    controller.setSearch(newValue," AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND " +
                          "((CAST(a.sian_cat_prodotto AS UNSIGNED)>=4 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=10) OR " +
                          "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=12 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=14) OR " +
                          "(CAST(a.sian_cat_prodotto AS UNSIGNED)=41) OR " +
                          "(CAST(a.sian_cat_prodotto AS UNSIGNED)=42) OR " +
                          "(CAST(a.sian_cat_prodotto AS UNSIGNED)>=19 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=39)))",rt);
                          
    stage.initModality(Modality.APPLICATION_MODAL); 
    stage.setResizable(false);
    stage.showAndWait();
    String codice=controller.getCodice();
    String descr=controller.getDesString();
    String atto_cert=controller.getAttoCert();
    String stato_fisico=controller.getStatoFisico();
    String anno=controller.getAnno();
    String categoria=controller.getCategoriaProd();
    double capacita=controller.getCapacita();
    String id=controller.getID(); // was int: getID returns the id as text
    if (codice.equals("")==false)
    {
    editText_prodotto1.setText(codice);
    editText_prodotto1.setEditable(false);           
    editText_prodottodescr1.setText(descr);
    }
    else {
        editText_prodotto1.setText("");
        editText_prodotto1.setEditable(true);           
        editText_prodottodescr1.setText("");
        }
    if (atto_cert.equals("2"))
    riempiComboBoxCertificazione(codice);
    stage.close();
    }                      
    }
}    catch (Exception ex) 
{
    FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.toString());
        }
    });

        
        // Notes are capped at 250 characters through Utility.addTextLimiter.
        Utility.addTextLimiter(txtArea_note,250);
        
        
        
        
// Toggling the SIAN box rewrites column_invio on every row of both tables, then rebinds and
// refreshes both tables so the cells are redrawn.
chk_invio_sian_operazione.selectedProperty().addListener(new ChangeListener<Boolean>()
{
@Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
{
    for (int i=0;i<lista_1.size() ;i++)
        {
        lista_1.get(i).setColumn_invio(newValue);
        }
    for (int i=0;i<lista_2.size() ;i++)
        {
        lista_2.get(i).setColumn_invio(newValue);
        }
    table_vasca2.setItems(lista_2);
    table_vasca1.setItems(lista_1);
    table_vasca2.refresh();table_vasca1.refresh();
    
    
}
});



        // The null entry put first is what selectFirst picks, so the combo starts with no
        // tenore_zucchero chosen.
        riempiComboBoxTenoreZucchero();
        cmbx_tenorezucchero1.setItems(lista_cmbx_tenorezucchero); 
        cmbx_certificazione.setItems(items);
        cmbx_tenorezucchero1.getSelectionModel().selectFirst();
        table_vasca1.setItems(lista_1);
        table_vasca2.setItems(lista_2);
        } 
        catch (Exception ex) 
        {
        FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.getMessage());
        }
    }     
    
    /**
     * Doubles single quotes and backslashes so a value can sit inside a '...' SQL literal; null
     * becomes "". Example: l'uva becomes l''uva, and a\b becomes a\\b.
     */
    private static String escapeSqlString(String value)
    {
    if (value==null) return "";
    return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Loads every row of sian_t_tenore_zuccheri into lista_cmbx_tenorezucchero as
     * codice/descrizione pairs. The list is cleared and given its leading null entry only on a
     * good reply, so an error reply keeps the previous entries and shows an alert.
     */
    private void riempiComboBoxTenoreZucchero()
{
try {
List<String> strSQL = new ArrayList<>();
List<String> tipoSQL = new ArrayList<>();
List<Boolean> lastID= new ArrayList<>();
lastID.add(false);	
strSQL.add("SELECT * FROM sian_t_tenore_zuccheri");
tipoSQL.add("select");
String strJson=    FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
if (data_select.contains("#ERR:")==false)
{
JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
lista_cmbx_tenorezucchero.clear();lista_cmbx_tenorezucchero.add(null);
for (int i = 0; i < arrayJson.length(); i++)
    {
    JSONObject rec = arrayJson.getJSONObject(i);  
    lista_cmbx_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"), rec.getString("descrizione")));
    }

}
else FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", data_select);
            } 
catch (JSONException ex) 
{
FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", ex.getMessage());
}
}    

/**
 * Fills the certification choices for a product from the idoneitaAnagGiacenza reply. The list is
 * always reset to a single null entry first, so an "#ERR:" reply leaves only that entry and shows
 * an alert.
 */
private void riempiComboBoxCertificazione(String prodotto) throws JSONException
{ 
String res=FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto);
items.clear();items.add(null);
if (res.contains("#ERR:")==false)
{
// A reply containing "[|null|]" or "[]" is treated as having no rows and adds nothing.
if ((res.contains("[|null|]")==false) && (res.contains("[]")==false))
{
// The reply is read as a bracketed, comma-separated list of records whose three fields are joined
// by "#@". split with limit -1 keeps an empty last field, so such a record still has three parts.
// Example: "[P1#@D1#@E1,P2#@D2#@E2]" yields two entries; a record with any other field count is
// skipped.
String[] row= res.replace("[","").replace("]","").split(",");
for (int i=0;i<row.length;i++)
    {
    String[] rowinrow= row[i].split("\\#@", -1);
    if (rowinrow.length==3)
    items.add(new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(), rowinrow[2].trim()));
    }
}

}        
else FXMLDocumentController.util.alertWindow(AlertType.ERROR, "ERRORE","", res);
}


/**
 * Hides the SIAN id indicator, sets its text to "0" and clears it. The text must stay numeric,
 * because insert_update parses it with Integer.parseInt to decide whether to add the SIAN update
 * row.
 */
public void clearCampi()
{
check_idSian.setVisible(false); label_Sian.setVisible(false);
check_idSian.setText("0");  check_idSian.setSelected(false);    
}

/*INSERISCI DB*/
public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException
{ 
// Validates the form and hands the totals to insert_update. Blocking messages are gathered in
// campi_vuoti. If any exist, they are joined with CRLF, written into wd.labelWord behind "#ERR:",
// and nothing is sent.
String prodotto1="";String prodotto2="";String prodotto3="";String prodotto4="";
String titoloalcoltot1="";String titoloalcolpot1="";String titoloalcoleff1="";String num_prot1="";String ente_cert1="";String data_ido1="";
String tenore_zucchero1="";String tenore_zucchero3="";
String titoloalcoltot2="";String titoloalcoltot3="";
String titoloalcolpot2="";String titoloalcolpot3="";
String titoloalcoleff3="";
String perc_igp1="";String perc_igp2="";String perc_igp3="";
String note="";String data_operazione="";
String temp_double="";
double qtaL1=0;
double qtaKg1=0;
double qtaL2=0;
double qtaKg2=0;
String invio_sian_oper="";
boolean ref=chk_invio_sian_operazione.isSelected();
// The SIAN check box becomes "1" or "0" for the operation's invio_sian_operazione field.
if (ref) invio_sian_oper="1"; else invio_sian_oper="0";

prodotto1=editText_prodotto1.getText().trim();

note=txtArea_note.getText().trim();
titoloalcoleff1=editText_titoloalcoleff1.getText().trim();
titoloalcoltot1=editText_titoloalcoltot1.getText().trim();
titoloalcolpot1=editText_titoloalcolpot1.getText().trim();

CodiceDescrizione er = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
// Picking the leading null entry of the combo leaves tenore_zucchero1 as "".
if (er!=null) tenore_zucchero1=er.getCodice();
        
CertificazioneComboBox cfr = cmbx_certificazione.getSelectionModel().getSelectedItem();
if (cfr!=null)
{
ente_cert1=cfr.getEntecert().trim();
num_prot1=cfr.getCodice().trim();
data_ido1=cfr.getDescrizione().trim();
}
LocalDate dat= dtp_dataoper.getValue();
if (dat!=null) data_operazione=dat.toString();

// There is room for 20 messages, but at most three can be added below: product or classification,
// certification, and quantity.
String[] campi_vuoti =new String[20];
int count=0;
if ((prodotto1.equals("")==true)) 
{campi_vuoti[count]="(Prodotto Scarico) Campo bloccante ";count++;}
else
{
                          // The product's SIAN data drives two blocking rules: an empty
                          // sian_classificazione, and sian_atto_certificato "2" without all three
                          // of data_ido, ente_cert and num_prot.
                          String sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                          JSONArray ret=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                          String stato_fisico="";String atto_certificato="";String classificazione="";
                          for (int i=0;i<ret.length();i++)
                          {
                          JSONObject obj=ret.getJSONObject(i);
                          stato_fisico=obj.getString("sian_cod_stato_fisico");
                          atto_certificato=obj.getString("sian_atto_certificato");
                          classificazione=obj.getString("sian_classificazione");
                          }
                          if (classificazione.equals(""))
                          {campi_vuoti[count]="(Classificazione Scarico-Carico) Campo bloccante";count++;}
                          if ((atto_certificato.equals("2") && data_ido1.equals(""))||(atto_certificato.equals("2") && ente_cert1.equals(""))||(atto_certificato.equals("2") && num_prot1.equals(""))||(atto_certificato.equals("2") && data_ido1.equals("") && num_prot1.equals("") && num_prot1.equals("")))
                          {campi_vuoti[count]="(Certificazione Scarico-Carico) Campo bloccante";count++;}
        
}

HashMap lis=FXMLDocumentController.util.getParameters();
 String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
 String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
 String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();  

        
for (int i=0;i<lista_2.size();i++)
{
qtaKg2=FXMLDocumentController.util.MyMathRound(qtaKg2, 3)+lista_2.get(i).getColumn_qtaKg();
qtaL2=FXMLDocumentController.util.MyMathRound(qtaL2, 3)+lista_2.get(i).getColumn_qtaL();
}
for (int i=0;i<lista_1.size();i++)
{
qtaKg1=FXMLDocumentController.util.MyMathRound(qtaKg1, 3)+lista_1.get(i).getColumn_qtaKg();
qtaL1=FXMLDocumentController.util.MyMathRound(qtaL1, 3)+lista_1.get(i).getColumn_qtaL();
}
// The two L totals must be exactly equal as doubles; any difference blocks the save. The Kg totals
// are computed but not compared.
if ((qtaL1>qtaL2) || (qtaL1<qtaL2))
{campi_vuoti[count]="(Qta Scarico-Carico) la qta  totale deve essere uguale sia in carico che in scarico ";count++;}
// campi_vuoti is filled from index 0 without gaps, so testing the first slot tells whether any
// message exists.
if (campi_vuoti[0]!=null) 
{
StringBuilder builder = new StringBuilder();
for(String s : campi_vuoti) 
{
if (s!=null)builder.append(s+"\r\n");
}
wd.labelWord="#ERR:"+builder.toString();
return;
}

String ret="";
String resulT="";
docsMX=new ArrayList<>();
List<String> tipoSQL=new ArrayList<>();
List<String> strSQL=new ArrayList<>();
List<Integer> lenghtBidimensionalArray=new ArrayList<>();
List<Boolean>lastID= new ArrayList<>();
    // Only the source totals are passed. Since the check above makes the L totals equal, the same
    // figures are written for both the S and the C movement.
    insert_update(data_operazione,prodotto1,qtaKg1,qtaL1,perc_igp1,titoloalcoltot1,titoloalcolpot1,titoloalcoleff1,tenore_zucchero1,note,invio_sian_oper,num_prot1,data_ido1,ente_cert1);
}

/**
 * Returns the form to the blank state of a new operation. It also sets flag_modifica to false and
 * idRowSelected to 0, so a later save inserts instead of replacing. The SIAN indicator is not
 * touched here, which is why callers pair this method with clearCampi.
 */
public void resetta()
{
txtArea_note.setText("");
editText_prodotto1.setText("");
editText_prodottodescr1.setText("");
editText_percigp1.setText("");
editText_titoloalcolpot1.setText("");
editText_titoloalcoltot1.setText("");
editText_titoloalcoleff1.setText("");
flag_modifica=false;
dtp_dataoper.setValue(LocalDate.now());
cmbx_tenorezucchero1.getSelectionModel().selectFirst();

// Clearing lista_1 and lista_2 empties the bound tables; the getItems().clear() calls also empty
// whatever list each table currently shows.
lista_1.clear();lista_2.clear();table_vasca1.getItems().clear();table_vasca2.getItems().clear();
table_vasca1.refresh();table_vasca2.refresh();
idRowSelected=0;
cmbx_certificazione.getSelectionModel().clearSelection();cmbx_certificazione.getSelectionModel().selectFirst();
// The certification list goes back to a single null entry; a product must be picked again to
// reload it.
items.clear();items.add(null);
}  
    
    /**
     * Reads invio_sian_id and invio_sian_data of operation idRowSelected. When the id is above 0,
     * the SIAN indicator is shown with the id as its text. The box is checked only when a date is
     * present; "", "0000-00-00" or "null" leave it clear. With no id the indicator is hidden and
     * reset to "0". A failed query is written into wd.labelWord.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException 
    {
List<String>tipoSQL= new ArrayList<>();
List<String>strSQL= new ArrayList<>();
List<Integer>lenghtBidimensionalArray= new ArrayList<>();
List<Boolean>lastID= new ArrayList<>();
        
        String str="";
        String data_select="";

        String[][] tipo_ins=null;
        String[][] valore=null;

        String ente_cert_vecchio="",ente_cert="";
        lastID.add(false);
        
            String data_ido_vecchio="";
            int id_sian=0;
            String data_sian="";
            
            
lastID.add(false);
            tipoSQL.add("select");
            // The IF in the query turns the zero date into NULL in the reply.
            strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id="+idRowSelected+"");
            
            str=    FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
            if (data_select.contains("#ERR:")==false)
            {
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            
            for (int i = 0; i < arrayJson.length(); i++)
            {
            JSONObject rec = arrayJson.getJSONObject(i);
            id_sian=rec.getInt("invio_sian_id");
            data_sian=rec.getString("invio_sian_data");
            }
            if (id_sian>0)
            {
            
            label_Sian.setVisible(true);check_idSian.setVisible(true);
            check_idSian.setText(id_sian+"");
            if (data_sian.equals("")==false)
            {
            if (data_sian.equals("0000-00-00")==false)
            {
            if (data_sian.equals("null")==true)
            check_idSian.setSelected(false);                
            else check_idSian.setSelected(true); 
            }
            else check_idSian.setSelected(false);  
            }
            else check_idSian.setSelected(false);  
            }
            else 
            {
            check_idSian.setSelected(false);  check_idSian.setText("0"); label_Sian.setVisible(false); check_idSian.setVisible(false);                
            }

            }
        else wd.labelWord="#ERR:"+data_select;
    }
/**
 * Loads operation rowID into the form for editing. It resets the form, queues setIdSIAN, and runs
 * one multi-statement "selectRS" query. Each returned row goes into lista_1 when it belongs to the
 * S/B movement, or into lista_2 when it belongs to the C/F movement. Form fields are set through
 * Platform.runLater. flag_modifica turns true only after every row has parsed; a JSON error writes
 * "#ERR:" to wd.labelWord and returns with the flag still false.
 */
public void modifica(int rowID) throws IOException, JSONException, FileNotFoundException, URISyntaxException
{
HashMap lis=FXMLDocumentController.util.getParameters();
 String MEXAL_COLLEGAMENTO=lis.get("MEXAL_COLLEGAMENTO").toString();
 String MEXAL_COLLEGAMENTO_PRODOTTO_CONF=lis.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
 String MEXAL_PRODUZIONE=lis.get("MEXAL_PRODUZIONE").toString();        
boolean GESTIONE_VASCHE=(boolean) lis.get("GESTIONE_VASCHE");
// resetta sets idRowSelected to 0, so it is restored from rowID straight after.
resetta();
idRowSelected=rowID;
int id_mov=0;
List<String>tipoSQL= new ArrayList<>();
List<String>strSQL= new ArrayList<>();
List<Integer>lenghtBidimensionalArray= new ArrayList<>();
List<Boolean>lastID= new ArrayList<>();

String str="";
String data_select="";

String[][] tipo_ins=null;
String[][] valore=null;

String ente_cert_vecchio="",ente_cert="";
// setIdSIAN is queued, not called. When modifica itself runs on the FX thread, as it does from
// modificaMovimentazione, setIdSIAN executes after modifica returns.
Platform.runLater(new Runnable() {
@Override
public void run()
{
try {
setIdSIAN(idRowSelected);
} catch (JSONException ex) {Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);}
}
});

tipoSQL= new ArrayList<>();
strSQL= new ArrayList<>();
lenghtBidimensionalArray= new ArrayList<>();
lastID= new ArrayList<>();

lastID.add(false);
tipoSQL.add("selectRS");
// One script sent as a single request. It drops and recreates the temporary tables, then builds
// per-vessel stock by product and certification into table_final, first for non-group vessels
// (flg_gruppo<>1) and then for group vessels, with residuo = ((capacita*100) -
// totale_giacenza)/100. Next it collects this operation's vessel movements into tb_movvasi and
// keeps in tb_vs the vessels that are not '@VASOWBS@' and not marked cancellato_reale. The final
// SELECT returns the rows. Example: capacita 10 and totale_giacenza 750 give residuo 2.5.
String strs=
" DROP TEMPORARY TABLE IF EXISTS table_base;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_asopra;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n" +
" \n" +
" DROP TEMPORARY TABLE IF EXISTS table_intb;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n" +
" DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n" +
" \n" +
" DROP TEMPORARY TABLE IF EXISTS table_final;\n" +
" \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopraint(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sopramezzo(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255),\n" +
"giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomez(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_asopra(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_final(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"residuo DECIMAL(18,5),\n" +
"totale_giacenza DECIMAL(18,5),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1; \n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_sottomezjoinss(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_sottomezjoinss (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_sottomezjoinss (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_asopra (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_asopra (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso,c.cod_tipo_vino,c.num_prot_ido,c.data_ido,c.ente_cert\n" +
"ORDER BY c.cod_tipo_vino);\n" +
"INSERT INTO table_sopraint(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,IF(a.giacenza=0,'',a.cod_tipo_vino) AS cod_tipo_vino,a.giacenza,num_prot_ido,data_ido,ente_cert \n" +
"FROM table_base AS a\n" +
"GROUP BY codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_sopramezzo (SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,num_prot_ido,data_ido,ente_cert,a.giacenza \n" +
"FROM table_sopraint AS a );\n" +
"INSERT INTO table_sottomez(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='' \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoin(\n" +
"SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso \n" +
"FROM c_movimenti AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
"INSERT INTO table_sottomezjoinss(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
"FROM table_sottomezjoin AS a \n" +
"LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id);\n" +
"INSERT INTO table_asopra(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert \n" +
"FROM table_sopramezzo AS a \n" +
"LEFT JOIN table_sottomezjoinss AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
"INSERT INTO table_bsopra( SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo<>1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-b.totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_asopra AS a \n" +
"LEFT JOIN table_bsopra AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intb(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbsopra(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"icqrf VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoin(\n" +
"id_vaso BIGINT(20),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_intbjoins(\n" +
"codice_vaso VARCHAR(255),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido DATE,\n" +
"ente_cert VARCHAR(255),\n" +
"qta_vaso DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsotto(\n" +
"cod_committente VARCHAR(15),\n" +
"azienda VARCHAR(15),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(255),\n" +
"tipo_vaso VARCHAR(255),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita DECIMAL(18,5),\n" +
"cod_tipo_vino VARCHAR(100),\n" +
"giacenza DECIMAL(18,5),\n" +
"num_prot_ido VARCHAR(255),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(255)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS table_bsottojoin(\n" +
"cancellato_reale VARCHAR(10),\n" +
"flg_gruppo INT(1),\n" +
"codice_vaso VARCHAR(60),\n" +
"totale_giacenza DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"CREATE INDEX index_name\n" +
"ON table_intbjoins (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"CREATE INDEX index_names\n" +
"ON table_intbjoins (codice_vaso);\n" +
"CREATE INDEX index_names\n" +
"ON table_bsotto (codice_vaso);\n" +
"CREATE INDEX index_name\n" +
"ON table_bsotto (codice_vaso, cod_tipo_vino, num_prot_ido,data_ido,ente_cert);\n" +
"\n" +
"INSERT INTO table_intb(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
" LEFT JOIN c_movimenti AS c ON b.id_mov=c.id \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
" GROUP BY a.codice_vaso,cod_tipo_vino,num_prot_ido,data_ido,ente_cert);\n" +
"INSERT INTO table_intbsopra(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.icqrf,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza AS giacenza ,num_prot_ido,data_ido,ente_cert\n" +
" FROM  table_intb AS a );\n" +
" INSERT INTO table_intbjoin(SELECT b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,SUM(b.qta_mov) AS qta_vaso FROM c_movimenti AS a LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_mov WHERE a.num_prot_ido<>'' AND b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente=''  \n" +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert );\n" +
"INSERT INTO table_intbjoins(SELECT b.codice_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert,a.qta_vaso \n" +
" FROM table_intbjoin AS a \n" +
" LEFT JOIN gen_vasi_vinari_ana AS b ON a.id_vaso=b.id WHERE b.flg_gruppo=1);\n" +
"INSERT INTO table_bsotto(SELECT a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,\n" +
"a.cod_tipo_vino,a.giacenza, IFNULL(b.num_prot_ido,'') AS num_prot_ido,IFNULL(b.data_ido,'') AS data_ido,IFNULL(b.ente_cert,'') AS ente_cert  \n" +
" FROM table_intbsopra AS a \n" +
" LEFT JOIN table_intbjoins AS b ON b.codice_vaso=a.codice_vaso AND b.cod_tipo_vino=a.cod_tipo_vino AND a.num_prot_ido=b.num_prot_ido AND a.data_ido=b.data_ido AND a.ente_cert=b.ente_cert);\n" +
" INSERT INTO table_bsottojoin(SELECT a.cancellato_reale,a.flg_gruppo,a.codice_vaso,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS totale_giacenza \n" +
" FROM gen_vasi_vinari_ana AS a \n" +
" LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' AND a.flg_gruppo=1 \n" +
"GROUP BY a.codice_vaso);\n" +
"INSERT INTO table_final(\n" +
"SELECT b.cancellato_reale,b.flg_gruppo,((a.capacita*100)-totale_giacenza)/100 AS residuo,b.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_bsotto AS a\n" +
"LEFT JOIN table_bsottojoin AS b ON a.codice_vaso=b.codice_vaso);\n" +
"\n" +
"\n" +
" \n" +
"  DROP TEMPORARY TABLE IF EXISTS tb_movvasi;\n" +
"\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS tb_movvasi(\n" +
"id_mov BIGINT(20),\n" +
"flg_invio_sian INT(1),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(60),\n" +
"tipo_vaso VARCHAR(2),\n" +
"descr_vaso VARCHAR(255),\n" +
"capacita VARCHAR(255),\n" +
"qta_mov DECIMAL(18,5)\n" +
")ENGINE=INNODB DEFAULT CHARSET=latin1;\n" +
"\n" +
"INSERT INTO tb_movvasi(SELECT c.id_mov,IFNULL(c.flg_invio_sian,0) AS flg_invio_sian,d.id,d.codice_vaso,d.tipo_vaso,\n" +
"d.descr_vaso,d.capacita,c.qta_mov\n" +
"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON a.id=b.id_oper\n" +
"LEFT JOIN gen_vasi_vinari_mov AS c ON b.id=c.id_mov\n" +
"LEFT JOIN gen_vasi_vinari_ana AS d ON c.id_vaso=d.id\n" +
"WHERE a.id="+idRowSelected+" \n" +
"GROUP BY c.id,d.codice_vaso,d.azienda,d.sotto_az,d.icqrf,d.cod_committente);\n" +
"\n" +
"\n" +
"\n" +
"DROP TEMPORARY TABLE IF EXISTS tb_vs;\n" +
"CREATE TEMPORARY TABLE IF NOT EXISTS tb_vs(\n" +
"cancellato_reale VARCHAR(255),\n" +
"flg_gruppo INT(1),\n" +
"residuo DECIMAL(22,4),\n" +
"totale_giacenza DECIMAL(22,4),\n" +
"cod_committente VARCHAR(10),\n" +
"azienda VARCHAR(10),\n" +
"sotto_az VARCHAR(15),\n" +
"id BIGINT(20),\n" +
"codice_vaso VARCHAR(50),\n" +
"tipo_vaso VARCHAR(10),\n" +
"descr_vaso VARCHAR(220),\n" +
"capacita DOUBLE,\n" +
"cod_tipo_vino VARCHAR(255),\n" +
"giacenza DECIMAL(22,4),\n" +
"num_prot_ido VARCHAR(100),\n" +
"data_ido VARCHAR(255),\n" +
"ente_cert VARCHAR(100)\n" +
");\n" +
"INSERT INTO tb_vs(\n" +
"SELECT  a.cancellato_reale,a.flg_gruppo,a.residuo,a.totale_giacenza,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,\n" +
"a.descr_vaso,a.capacita,a.cod_tipo_vino,a.giacenza, a.num_prot_ido,a.data_ido,a.ente_cert \n" +
"FROM table_final AS a \n" +
"  GROUP BY id  HAVING codice_vaso<>'@VASOWBS@' AND (cancellato_reale='' OR cancellato_reale='false' OR ISNULL(cancellato_reale))\n" +
");\n" +
"SELECT IFNULL(h.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,\n" +
"a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,\n" +
"b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,\n" +
"b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,bb.flg_invio_sian,bb.codice_vaso,bb.tipo_vaso,\n" +
"bb.descr_vaso,bb.capacita,bb.qta_mov,cc.residuo,cc.totale_giacenza,cc.cancellato_reale,cc.flg_gruppo,IFNULL(cc.id,0) AS id_vaso\n" +
"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n" +
"LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda \n" +
"AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n" +
"LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n" +
"LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda \n" +
"LEFT JOIN tb_movvasi AS bb ON b.id=bb.id_mov\n" +
"LEFT JOIN tb_vs AS cc ON bb.id=cc.id\n" +
"WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
// The statement order matters: each INSERT reads temporary tables filled by the statements before
// it, and idRowSelected and the global context values are spliced into the text.
strSQL.add(strs);
str=    FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+str);
if (data_select.contains("#ERR:")==false)
{
JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
int ls=0;
// Each row pairs a movement of the operation with one of its vessel movements. The header fields
// come from whichever S row is queued last, and the date and notes from whichever C row is queued
// last.
for (int i = 0; i < arrayJson.length(); i++)
    {
    try 
    {
            JSONObject rec = arrayJson.getJSONObject(i);
            String tipo_mov=rec.getString("tipo_mov");
            String prod_stato=rec.getString("prod_stato");
            
            String descrizione=rec.getString("descrizione");
            String cod_prod_mx=rec.getString("cod_prod_mx");
            String descr_tenore_zucchero=rec.getString("descr_tenore_zucchero");
            String percigp=rec.getString("perc_igp");
            Double qta=rec.getDouble("qta");
            Double qta_mov=rec.getDouble("qta_mov");
            Double litri=rec.getDouble("litri");
            Integer invio_sian_operazione=rec.getInt("invio_sian_operazione");
            boolean relbool=false;
            // The operation-level SIAN flag sets the check box and becomes the column_invio value
            // of each vessel row read.
            if (invio_sian_operazione==0) {chk_invio_sian_operazione.setSelected(false);relbool=false;}
            else {chk_invio_sian_operazione.setSelected(true);relbool=true;}
            String titolo_alcol_pot=rec.getString("titolo_alcol_pot");
            String titolo_alcol_tot=rec.getString("titolo_alcol_tot");            
            String titolo_alcol_eff=rec.getString("titolo_alcol_eff");                      
            id_mov=rec.getInt("id");
            String sian_atto_certificato=rec.getString("sian_atto_certificato");  
            String data_oper=rec.getString("data_oper");  
            String prodotto=rec.getString("cod_tipo_vino");  
            String prodottodescr=rec.getString("descrizione");  
            Double massa=rec.getDouble("sian_massa_volumica");  
            String tenore_zucchero=rec.getString("tenore_zucchero");
            String cod_esonero_deroga=rec.getString("cod_esonero_deroga");
            // These replacements strip the literal text "null" from the values before they reach
            // the form.
            String data_doc_giustificativo=rec.getString("data_doc_giustificativo").replace("null", "");
            String numero_doc_giustificativo=rec.getString("numero_doc_giustificativo").replace("null", "");
            String note=rec.getString("note").replace("null", "");
            String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
            String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            
            BigDecimal qtas= new BigDecimal(qta_mov);
            double capacita=rec.getDouble("capacita");
            // totale_giacenza and residuo come from tb_vs, so they are the vessel-level figures,
            // not the quantities of this movement.
            double giacenza=new BigDecimal(rec.get("totale_giacenza").toString()).doubleValue();
            double residuo=new BigDecimal(rec.get("residuo").toString()).doubleValue();
            String id_vaso=rec.get("id_vaso").toString();
            String codice_vaso=rec.get("codice_vaso").toString();
            String descr_vaso=rec.get("descr_vaso").toString(); 
            String flg_invio_sian=rec.get("flg_invio_sian").toString(); 
            // The scarico side is stored with negative quantities, so the sign is flipped for
            // display. Example: a stored qta_mov of -50 shows as 50 L in lista_1.
            if ((tipo_mov.equals("S")) && (prod_stato.equals("B")))
            {
            
            qta_mov=qta_mov*-1;
            // Certification choices are loaded before the queued UI update selects one of them.
            riempiComboBoxCertificazione(prodotto);
            String num_prots=rec.getString("num_prot_ido");
            String ente_certs=rec.getString("ente_cert");
            String data_idos=rec.getString("data_ido").replace("null", "");
            Platform.runLater(new Runnable() {
                @Override
                public void run() 
                {                

                editText_prodotto1.setText(prodotto);
                editText_prodottodescr1.setText(descrizione);
                editText_percigp1.setText(percigp);            
                editText_titoloalcolpot1.setText(titolo_alcol_pot);            
                editText_titoloalcoltot1.setText(titolo_alcol_tot);            
                editText_titoloalcoleff1.setText(titolo_alcol_eff);           
                // An empty code selects the leading null entry; otherwise a CodiceDescrizione
                // built from the stored code and description is passed to select.
                if (tenore_zucchero.equals(""))
                cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                else cmbx_tenorezucchero1.getSelectionModel().select(new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero));
                
                if (num_prots.equals("")==false)
                {
                CertificazioneComboBox er=new CertificazioneComboBox(num_prots, data_idos, ente_certs);
                cmbx_certificazione.getSelectionModel().select(er);
                }
                else cmbx_certificazione.getSelectionModel().selectFirst();
                         
                }
         });
            qtas=qtas.multiply(new BigDecimal(-1));
            double kg=0;
            // Kg is recomputed from L with the current massa, as the cell-edit handlers do.
            // Example: 50 L at massa 1.25 gives 62.5 Kg; a massa of 0, or of 99 or more, keeps Kg
            // equal to L.
            if (((massa>0) && (massa<99)))
            kg=FXMLDocumentController.util.MyMathRound((qtas.doubleValue()*massa), 3);
            else kg=qtas.doubleValue();                
            double L=qtas.doubleValue();
            boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
            if (KG_ROUNDUP)kg=FXMLDocumentController.util.RoundUpCeiling(kg);
            // A positive id_vaso means the movement went through a vessel. Otherwise a single row
            // with id id_mov is built, showing the product's overall stock from giacenzaVino, the
            // movement's litri as L, and the sign-flipped vessel quantity as Kg.
            if (Integer.parseInt(id_vaso)>0)
            {
            lista_1.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso, giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,   FXMLDocumentController.util.MyMathRound(L, 3),  FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","", 0,"","","","","","","","","",capacita));
            }
            else 
            {
            JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
            double giacenza_back=0;
            for (int j=0;j<ar.length();j++)
            {
            JSONObject obj=ar.getJSONObject(j);
            giacenza_back= FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
            }
            lista_1.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,   FXMLDocumentController.util.MyMathRound(litri, 3),  FXMLDocumentController.util.MyMathRound(qtas.doubleValue(), 3),false,"","",null,null,cod_prod_mx,"","", 0,"","","","","","","","","",0));
            
            }
            
            
            }                        
            else if ((tipo_mov.equals("C")) && (prod_stato.equals("F")))
            {             
            // Carico rows keep their positive sign; otherwise this branch mirrors the scarico
            // branch.
            double kg=0;
            if (((massa>0) && (massa<99)))
            kg=FXMLDocumentController.util.MyMathRound((qtas.doubleValue()*massa), 3);
            else kg=qtas.doubleValue();                
            double L=qtas.doubleValue();
            boolean KG_ROUNDUP=(boolean) lis.get("KG_ROUNDUP");
            if (KG_ROUNDUP)kg=FXMLDocumentController.util.RoundUpCeiling(kg);
            if (Integer.parseInt(id_vaso)>0)
            {
            lista_2.add(new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso, giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,   FXMLDocumentController.util.MyMathRound(L, 3),  FXMLDocumentController.util.MyMathRound(kg, 3),relbool,"","",null,null,cod_prod_mx,"","", 0,"","","","","","","","","",capacita));
            }
            else 
            {
            JSONArray ar=FXMLDocumentController.ricerca.giacenzaVino(prodotto,"","",false);
            double giacenza_back=0;
            for (int j=0;j<ar.length();j++)
            {
            JSONObject obj=ar.getJSONObject(j);
            giacenza_back= FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"),3);
            }
            lista_2.add(new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr, "", "", giacenza_back, 0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff,null,   FXMLDocumentController.util.MyMathRound(litri, 3),  FXMLDocumentController.util.MyMathRound(qtas.doubleValue(), 3),false,"","",null,null,cod_prod_mx,"","", 0,"","","","","","","","","",0));
            }
            // Date and notes come from the C row. LocalDate.parse expects data_oper in ISO
            // year-month-day form and throws otherwise, inside a later runLater where the catch
            // above no longer applies.
            Platform.runLater(new Runnable() {
                @Override
                public void run() 
                {    
                txtArea_note.setText(note);
                dtp_dataoper.setValue(LocalDate.parse(data_oper));
                
                }
         });            
         
            }
        } 
    catch (JSONException ex) 
        {
        wd.labelWord="#ERR:"+ex.toString();
        return;
        }
    }
// Reached only when every row has parsed, so a partial load never switches the form into edit
// mode.
flag_modifica=true;    
} 
else wd.labelWord="#ERR:"+data_select;
}

public boolean insert_update(String data_operazione,String prodotto1,double qtaKg1,double qtaL1,String percigp1,String titoloalcoltot1,String titoloalcolpot1,String titoloalcoleff1,String tenore_zucchero1,String note,String invio_sian_oper,String num_prot1,String data_ido1,String ente_cert1) throws IOException, JSONException, FileNotFoundException, URISyntaxException
{
int iterator=0;
boolean rt=false;
HashMap lis=FXMLDocumentController.util.getParameters();
List<String>tipoSQL= new ArrayList<>();
List<String>strSQL= new ArrayList<>();
List<Integer>lenghtBidimensionalArray= new ArrayList<>();
List<Boolean>lastID= new ArrayList<>();

        String str="";
        String data_select="";
        String[][] tipo_ins=null;
        String[][] valore=null;
int size1=table_vasca1.getItems().size();
int size2=table_vasca2.getItems().size();
// mo counts the operation insert and its SET row, plus the DELETE when editing.
int mo=2;
if (flag_modifica)
{
mo=3;
}
int idsi=0;
// idsi reserves the row for the SIAN UPDATE added at the end when the operation has an id.
if ((Integer.parseInt(check_idSian.getText())>0)) idsi=1;

int mas=0;
            String stato_fisico="";
       String categoria="";
        String um="";
        String sian="";
                            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    double massa=0,volume_nominale=0;
                    for (int j=0;j<ar.length();j++)
                    {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
// && binds tighter than ||, so the test is (massa>0 and unit "kg") or unit "l". Only then does
// each table row add a vessel movement. Example: unit "l" with 2 source rows gives mas = 4.
if ((massa>0) && (um.toLowerCase().equals("kg"))  || (um.toLowerCase().equals("l")))mas+=(2+size1);
else mas+=2;

int mas2=0;
            stato_fisico="";
       categoria="";
        um="";
        sian="";
                            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa=0;volume_nominale=0;
                    for (int j=0;j<ar.length();j++)
                    {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
if ((massa>0) && (um.toLowerCase().equals("kg"))  || (um.toLowerCase().equals("l")))mas2+=(2+size2);
else mas2+=2;

// Sizes the parameter arrays to the exact number of steps. Example for a new operation with unit
// "l", 2 source rows, 1 destination row, no docs and no SIAN id: 3 + 2 + 0 + 0 + 4 = 9 rows,
// matching the nine iterator steps below.
int num_righe=mas2+mo+docsMX.size()+idsi+mas;
tipo_ins=new String[num_righe][35];
valore=new String[num_righe][35];
if (flag_modifica)
{
// The old operation is deleted in the same batch that inserts the new one, so an edited operation
// gets a new c_operazioni id; later rows refer to it through @id_oper.
strSQL.add("DELETE FROM c_operazioni WHERE id="+idRowSelected);
tipoSQL.add("delete");
lastID.add(false);
tipo_ins[iterator][0]="";
valore[iterator][0]="";
lenghtBidimensionalArray.add(0);
iterator++;
}
// The helper leaves its statement, types and values in sqlUtil's public lists; they are copied
// right away, before the next helper call uses the same lists.
FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "TR", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, invio_sian_oper, "", "", "", "0","","","","");
strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);  
tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
iterator++;

lastID.add(false);
tipoSQL.add("insert");
// Stores the id of the operation just inserted in the session variable that every later row refers
// to, so the movement inserts must come after it.
strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
lenghtBidimensionalArray.add(0);
tipo_ins[iterator][0]="";
valore[iterator][0]="";
iterator++;

String cod_prod_mx="";
String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
// A reply of exactly "#ERR" leaves cod_prod_mx as ""; otherwise the text "null" is stripped.
if (res.equals("#ERR")==false){cod_prod_mx=res.replace("null", "");}

            stato_fisico="";
        categoria="";
         um="";
         sian="";
                            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                     ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                     massa=0;volume_nominale=0;
                    for (int j=0;j<ar.length();j++)
                    {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
// Scarico movement: direction "S", state "B", with the totals negated. modifica relies on this S/B
// pair to put the rows back into lista_1.
FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, num_prot1, ente_cert1, data_ido1, "0", (-1)*qtaKg1+"", (-1)*qtaL1+"", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B","0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, "", "", "", "", "");
strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);  
tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
iterator++;

lastID.add(false);
tipoSQL.add("insert");
// @id_mov now points at the S movement, so the vessel rows written next belong to it.
strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
lenghtBidimensionalArray.add(0);
tipo_ins[iterator][0]="";
valore[iterator][0]="";
iterator++;

if ((massa>0) && (um.toLowerCase().equals("kg"))  || (um.toLowerCase().equals("l")))
{
for (int i=0;i<size1;i++)
{
int flg_invio=0;
    if (lista_1.get(i).getColumn_invio()) flg_invio=1;
    // The source vessel quantity is written negated, matching the negative S movement.
    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",lista_1.get(i).getColumn_id()+"", "0","TR", prodotto1, lista_1.get(i).getColumn_qtaL()*-1+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);  
    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
    iterator++;
}
}


res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
if (res.equals("#ERR")==false){cod_prod_mx=res.replace("null", "");}
            stato_fisico="";
        categoria="";
        um="";
        sian="";
                            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                    um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                    sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
                    ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                    massa=0;volume_nominale=0;
                    for (int j=0;j<ar.length();j++)
                    {
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                    }
// Carico movement: direction "C", state "F", with the same totals positive, so the two movements
// cancel out in quantity.
FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto1, num_prot1, ente_cert1, data_ido1, "0", qtaKg1+"", qtaL1+"", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F","0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, "", "", "", "", "");
strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);  
tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
iterator++;

lastID.add(false);
tipoSQL.add("insert");
// Rebinding @id_mov to the C movement makes the destination vessel rows attach to it.
strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
lenghtBidimensionalArray.add(0);
tipo_ins[iterator][0]="";
valore[iterator][0]="";
iterator++;

if ((massa>0) && (um.toLowerCase().equals("kg"))  || (um.toLowerCase().equals("l")))
{
    for (int i=0;i<size2;i++)
    {
    int flg_invio=0;
    if (lista_2.get(i).getColumn_invio()) flg_invio=1;
    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_mov",lista_2.get(i).getColumn_id()+"", "0","TR", prodotto1, lista_2.get(i).getColumn_qtaL()+"", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);  
    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
    tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
    valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
    iterator++;
    }
}

for (int i=0;i<docsMX.size();i++)
    {
    
// Each docsMX entry is split on "|". The numeric fields go through Double.parseDouble and floor,
// so text like "2.0" becomes 2, and position 3 is cut into year, month and day to build a
// year-month-day date.
String[] a= docsMX.get(i).trim().split("\\|");
String sigla=a[0];
int serie=(int) Math.floor(Double.parseDouble(a[1]));
int numero=(int) Math.floor(Double.parseDouble(a[2]));
int causale=(int) Math.floor(Double.parseDouble(a[5]));
int magazzino=(int) Math.floor(Double.parseDouble(a[6]));
String anno=a[3].substring(0,4);
String mese=a[3].substring(4,6);
String gg=a[3].substring(6,8);
String data=anno+"-"+mese+"-"+gg;
String tipo_mov=a[4];
FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF, "@id_oper", sigla, serie+"", numero+"", data, causale+"", magazzino+"", "","","","","","","","","","","","","",tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);  
tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
tipo_ins[iterator]=FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
valore[iterator]=FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
iterator++;

}
// Only an operation that already has a SIAN id gets this UPDATE. A checked box, or a clear box
// with controlIfChangeDate false, keeps the id and stamps today's date. A clear box with
// controlIfChangeDate true writes id 0 and the zero date. WHERE id=@id_oper targets the operation
// just inserted.
if ((Integer.parseInt(check_idSian.getText().trim())>0))
{
lastID.add(false);
tipoSQL.add("update");
boolean er=check_idSian.isSelected();
String hj="UPDATE c_operazioni SET invio_sian_id=";
if (er)
hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
else 
    {
    if ((er==false) && (controlIfChangeDate==false)) hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
    else if ((er==false) && (controlIfChangeDate==true)) hj+="0,invio_sian_data='0000-00-00' ";
    }
hj+="WHERE id=@id_oper";
strSQL.add(hj);
lenghtBidimensionalArray.add(0);
tipo_ins[iterator][0]="";
valore[iterator][0]="";
iterator++;
}
           // The batch goes out in one request with the parallel lists. The server's reply becomes
           // wd.labelWord, so lancio reports any reply containing "#ERR" as a failure.
           String strJson=    FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray); 
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            wd.labelWord=data_select;
return rt;
}





/**
 * Deletes operation id_delete in three stages. First each linked Mexal document is deleted through
 * sk1Comm.deleteDocMexal. Then invio_sian_id, cod_oper and data_oper are read. Finally the DELETE
 * is sent, followed by a cancellation record when the operation had a SIAN id. Every failure
 * writes "#ERR:" into wd.labelWord and returns; lancioElimina judges the outcome from that text
 * only.
 */
public boolean elimina(int id_delete) throws IOException, JSONException, FileNotFoundException, URISyntaxException
{
int id_sian_deri=0;
String cod_oper_de="";
List<String>tipoSQL= new ArrayList<>();
List<String>strSQL= new ArrayList<>();
List<Integer>lenghtBidimensionalArray= new ArrayList<>();
List<Boolean>lastID= new ArrayList<>();

        String str="";
        String data_select="";

        String[][] tipo_ins=null;
        String data_oper="";
        String[][] valore=null;        
        String strJson="";
List<String> lista1 = new ArrayList<>();
List<String> lista2 = new ArrayList<>();

strSQL = new ArrayList<>();
tipoSQL = new ArrayList<>();
lastID = new ArrayList<>();
strSQL = new ArrayList<>();
tipoSQL = new ArrayList<>();
lastID = new ArrayList<>();
lastID.add(false);
strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx  WHERE id_oper="+id_delete);
tipoSQL.add("select");
strJson=    FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, null, null, lastID,null);
data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
if (data_select.contains("#ERR:")==false)
{    
// A reply of "[]" means no linked documents, so the Mexal stage is skipped.
if (data_select.equals("[]")==false)
{
JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
for (int i = 0; i < arrayJson.length(); i++)
                        {
                        try 
                        {
                               // deleteDocMexal takes one-element arrays, so each document is
                               // deleted in its own call; the dashes are removed from mx_doc_data
                               // first.
                               int[] mx_num = new int[1];
                               String[] mx_sigla = new String[1];
                               String[] mx_data = new String[1];
                               String[] mx_cod_cli = new String[1];
                               int[] mx_mag = new int[1];int[] mx_ser = new int[1];
                               JSONObject rec = arrayJson.getJSONObject(i);
                               
                               mx_sigla[0]=rec.getString("mx_doc_sigla");
                               mx_data[0]=rec.getString("mx_doc_data").replace("-","");
                               mx_mag[0]=rec.getInt("mx_doc_magazzino");
                               mx_num[0]=rec.getInt("mx_doc_num");
                               mx_ser[0]=rec.getInt("mx_doc_ser");
                               mx_cod_cli[0]=rec.getString("mx_doc_clifor");
                               String err=FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla,  mx_ser, mx_num, mx_data, mx_cod_cli);
                               
                                // A document already missing from Mexal counts as deleted. Any
                                // other reply without "#OK:" stops the method before the database
                                // is touched; documents deleted earlier in the loop stay deleted.
                                if ((err.contains("#OK:")==false) && (err.toUpperCase().contains("DOCUMENTO NON TROVATO")==false))
                                {
                                wd.labelWord="#ERR:"+err;
                                return false;
                                }
                                
                        } 
                        catch (JSONException ex) 
                        {
                        wd.labelWord="#ERR:"+ex.toString();return false;
                        }
                        }
}
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id="+id_delete);
            tipoSQL.add("select");
            strJson=    FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
            if (data_select.contains("#ERR:")==false)
            {
            JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            for (int i = 0; i < arrayJson.length(); i++)
                {
                JSONObject rec = arrayJson.getJSONObject(i);
                 // With several rows the last one wins. With none, id_sian_deri stays 0 and no
                 // cancellation record is written.
                 id_sian_deri=rec.getInt("invio_sian_id");
                 cod_oper_de=rec.getString("cod_oper");
                 data_oper=rec.getString("data_oper");
            }
            
            
            int id_mov_=0;
            strSQL=new ArrayList<>();
            tipoSQL=new ArrayList<>();
            lastID = new ArrayList<>();
            lastID.add(false);
            strSQL.add("SELECT id FROM c_movimenti WHERE id_oper="+id_delete);
            tipoSQL.add("select");
            strJson=    FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID,null);
            data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
           if (data_select.contains("#ERR:")==false)
                      {
                             JSONArray arrayJson1=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                             for (int i = 0; i < arrayJson1.length(); i++)
                             {
                             JSONObject rec = arrayJson1.getJSONObject(i);
                             // Only the id of the last movement row is kept.
                             id_mov_=rec.getInt("id");
                             }
            
            
            
            
            
            
                       strSQL=new ArrayList<>(); 
                        tipoSQL=new ArrayList<>();
                        lastID = new ArrayList<>();
                        lenghtBidimensionalArray=new ArrayList<>();
                        int iterator=0;
                        // The arrays hold one row for the DELETE, or two when a cancellation
                        // record follows. Their width of 14 matches the insert's parameter count.
                        if (id_sian_deri>0)
                        {
                            tipo_ins=new String[2][14];
                           valore=new String[2][14];
                        }
                        else 
                        {
                            tipo_ins=new String[1][14];
                           valore=new String[1][14];
                        }
                        
                       lastID.add(false);
                       strSQL.add("DELETE FROM c_operazioni WHERE id="+id_delete);
                       tipoSQL.add("delete");
                       lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0]="";
                        valore[iterator][0]="";
                        iterator++;
                      if (id_sian_deri>0)
                            {
                        // l'operazione gia' inviata al SIAN viene sostituita da un record di cancellazione con lo stesso id SIAN
                        strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        tipoSQL.add("insert");
                        // There are 14 placeholders, and each one's type in tipo_ins sits at the
                        // same index as its value in valore.
                        lenghtBidimensionalArray.add(14);
                        lastID.add(false);
                        tipo_ins[iterator][0]="string";
                        tipo_ins[iterator][1]="string";
                        tipo_ins[iterator][2]="string";
                        tipo_ins[iterator][3]="date";
                        tipo_ins[iterator][4]="string";
                        tipo_ins[iterator][5]="int";
                        tipo_ins[iterator][6]="int";
                        tipo_ins[iterator][7]="int";
                        tipo_ins[iterator][8]="string";
                        tipo_ins[iterator][9]="int";
                        tipo_ins[iterator][10]="string";
                        tipo_ins[iterator][11]="string";
                        tipo_ins[iterator][12]="string";
                        tipo_ins[iterator][13]="int";
                        valore[iterator][0]=FXMLDocumentController.GLOBAL_AZIENDA;
                        valore[iterator][1]=FXMLDocumentController.GLOBAL_SOTTOAZZ;
                        valore[iterator][2]=cod_oper_de;
                        valore[iterator][3]=data_oper;
                        valore[iterator][4]="";
                        valore[iterator][5]="0";
                        valore[iterator][6]="0";
                        valore[iterator][7]="0";
                        valore[iterator][8]="";
                        valore[iterator][9]="0";
                        valore[iterator][10]=FXMLDocumentController.GLOBAL_ICQRF;
                        valore[iterator][11]=FXMLDocumentController.GLOBAL_CODCOMM;
                        valore[iterator][12]="C";
                        valore[iterator][13]=""+id_sian_deri ;
                        iterator++;
                            }
        
        strJson=    FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID,lenghtBidimensionalArray);
        data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@"+strJson);
                                // Any "#ERR:" in the batch reply is passed on; on success this
                                // method does not set wd.labelWord.
                                if (data_select.contains("#ERR:"))
                                {
                                wd.labelWord="#ERR:"+data_select;
                                return false;
                                }
                        
                    }                 
                    else 
                    {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                    }
                    }                 
                    else
                    {
                    wd.labelWord="#ERR:"+data_select;
                    return false;
                    }
    }     
    else 
    {
     wd.labelWord="#ERR:"+data_select;
     return false;
    }
return false;
}




}
