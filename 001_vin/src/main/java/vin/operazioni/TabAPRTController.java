/*
 * Runs the "AP" operation tab. The user picks an unload product with its vessels (table_1), an
 * optional second product with one quantity, and a load product with its vessels (table_3), then
 * edits litre and kg amounts in the tables. Saving goes lancio → salva → insert_update on a
 * WorkIndicatorDialog task. salva validates the products and may create MX unload and load
 * documents; insert_update then sends one SQL batch for the operation, movements, vessel
 * movements, SIAN flag and document links. modifica reloads an operation and sets flag_modifica
 * and idRowSelected, so the next save deletes and re-inserts it. Errors travel as "#ERR" text in
 * labelWord.
 */
package vin.operazioni;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vin.Class.CertificazioneComboBox;
import vin.Class.CodiceDescrizione;
import vin.Class.CodiceDescrizioneComboBox;
import vin.Class.ColumnTableOperazioniCantina;
import vin.Class.ColumnTablePoolCompleta;
import vin.Class.WorkIndicatorDialog;
import vin.Wbs;
import vin.controller.AnagProdottiController;
import vin.controller.FXMLDocumentController;
import java.awt.Desktop;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import vin.conf.ConfStampaPrevisioniController;
import vin.controller.RicercaStampaOperazioneController;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import vin.Class.ColumnTableSearchVascheGiacenza;
import vin.controller.SearchVasca_2;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import javafx.scene.control.TableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;
import vin.Class.CheckBoxTableCell;
import vin.Class.EditingCellBoolean;
import vin.Class.EditingCellDoubleCarico3;
import vin.Class.EditingCellDoubleScarico3;
import vin.Class.EditingCellDoubleString;
import vin.Uility.Utility;
import java.io.FileNotFoundException;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ButtonType;
import vin.controller.SearchProdottoController_2;

/**
 * FXML Controller class
 */
public class TabAPRTController implements Initializable {

    /**
     * lista_1 backs table_1, the vessels unloaded for the first product, and stays bound to it for
     * the controller's life. salva sums its qtaL and qtaKg into the unload movement, insert_update
     * writes one negative vessel movement per row, and btnAddCarico3 reads it to credit back the
     * space of vessels being emptied. Code that replaces this object instead of clearing it would
     * leave table_1 showing a list the save no longer reads.
     */
    ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
	ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
    /**
     * lista_3 backs table_3, the vessels receiving the load product. salva sums its quantities
     * into the load movement and insert_update writes one positive vessel movement per row.
     * btnAddCarico3 and modifica add to it, btnDelete3 removes from it, and resetta empties it.
     */
    ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
	ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
	ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();

    //combo certificazione
    ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();

	/**
	 * Choices for cmbx_trattamenti3. riempiTrattamenti always puts a null entry first, so index 0
	 * is a blank choice. resetta selects it and salva reads a null selection as an empty
	 * trattamenti code.
	 */
	ObservableList<CodiceDescrizione> lista_trattamenti = FXCollections.observableArrayList();
	/**
	 * Shared by cmbx_tenorezucchero1 and cmbx_tenorezucchero3, both bound to this same list in
	 * initialize, with a null blank entry at index 0.
	 */
	ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
	
    /**
     * Holds the strings returned by createDocMX for the current save, or the ones
     * getDocumentiFromID returns when an edit keeps the existing documents. salva replaces it with
     * a new list on every run, deletes its documents again when a later step fails, and passes it
     * on to insert_update. insert_update counts its size into the statement arrays and writes one
     * c_movimenti_mx row per entry, so salva must run before insert_update.
     */
    List<String> docsMX = null;
	                         
    /**
     * Id of the c_operazioni row being edited, 0 for a new operation. modifica sets it after
     * resetta has put it back to 0. salva uses it for the MX document numbers, insert_update for
     * the DELETE of the old row, and btnSalvaMovimento for checkIFSameDate.
     */
    int idRowSelected = 0; //riga selezionata nella tabella pool
 // SIAN
	@FXML
	public Label label_Sian;
	/**
	 * check_idSian and label_Sian are shown only for an operation with a SIAN submission id. The
	 * box's text holds that id as a number: setIdSIAN writes it and clearCampi resets it to "0".
	 * insert_update parses the text with Integer.parseInt, so it must always stay an integer
	 * string. The tick state decides whether insert_update keeps or clears the submission date.
	 */
	@FXML
	public CheckBox check_idSian;
    /**
     * Operation date. initialize and resetta set it to today and modifica overwrites it. Its
     * LocalDate.toString text (yyyy-MM-dd) becomes data_operazione for the database rows and the
     * MX documents. A cleared picker gives an empty string.
     */
    @javafx.fxml.FXML
    public DatePicker dtp_dataoper;
	/**
	 * Certification fields of the load product (protocol number, date and certifying entity).
	 * salva writes them on the load movement, and btnAddCarico3 uses them to restrict the vessel
	 * search to vessels holding the product under the same certification.
	 */
	@FXML
	private TextField editText_numprot3;
	@FXML
	private DatePicker cmbx_datacert3;
	/**
	 * Root pane of this tab. The product-registry buttons cast its grandparent to TabPane to add a
	 * new tab, so this view must stay nested two levels inside a TabPane.
	 */
	@FXML
	private AnchorPane anchormaster;
	/**
	 * Bound to lista_entecertificatore. salva stores the selected item's descrizione, not its id,
	 * as ente_cert3. An unselected or blank item leaves the value empty.
	 */
	@FXML
	private ComboBox<CodiceDescrizioneComboBox>cmbx_entecert3;
	/**
	 * initialize caps this text at 250 characters with Utility.addTextLimiter. The trimmed text is
	 * saved as the operation note.
	 */
	@FXML
	public TextArea note_aprt;
	// Tab diretto - ind 1
	@FXML
	public TextField editText_prodotto1;
	/**
	 * Key prefix for Wbs.openTabs, built once from the five global context values when the
	 * controller is created. The product-registry buttons append "AnagProdotti.fxml", so the same
	 * registry tab is reused within one context. The prefix is not recomputed if the globals
	 * change afterwards.
	 */
	String chiave = FXMLDocumentController.GLOBAL_AZIENDA + FXMLDocumentController.GLOBAL_SOTTOAZZ
			+ FXMLDocumentController.GLOBAL_ICQRF + FXMLDocumentController.GLOBAL_CODCOMM
			+ FXMLDocumentController.GLOBAL_MAGAZZINO;
	@FXML
	public TextField editText_prodottodescr1;
	@FXML
	public TextField editText_igp1;
	@FXML
	public TextField editText_titoloalcoleff1;
	@FXML
	public TextField editText_titoloalcolpot1;
	@FXML
	public TextField editText_titoloalcoltot1;
	@FXML
	private ComboBox<CodiceDescrizione> cmbx_tenorezucchero1;
	@FXML
	public TextField editText_altrevarieta1;
	/**
	 * Unload vessel table. Its columns are bound by property name in initialize. The litre and kg
	 * cells use EditingCellDoubleScarico3 and commit through scaricoControlloL and
	 * scaricoControlloKg.
	 */
	@FXML
	private TableView<ColumnTablePoolCompleta> table_1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Integer> column_id1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_codice1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_descrizione1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_capacita1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_residuo1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL1;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg1;
	// fine tab diretto

	//////////////////////////////////////////////
	// TAB MOSTO DA UVE - ind 2
	@FXML
	public TextField editText_prodotto2;
	@FXML
	public TextField editText_prodottodescr2;
	/**
	 * Single quantity of the second product. salva parses it as a double and uses the same number
	 * as both kg and litres. It rejects a value of 0 or less only when a second product code is
	 * present.
	 */
	@FXML
	public TextField editText_qta2;

	////////////////////////////////////////////////////
	// TAB VINO SFUSO - ind 3
	@FXML
	public TextField editText_prodotto3;
	@FXML
	public TextField editText_prodottodescr3;
	@FXML
	private TextField editText_igp3;
	@FXML
	private TextField editText_titoloalcoleff3;
	/**
	 * Certification choices for the unload product, filled by riempiComboBoxCertificazione. The
	 * selected item supplies num_prot (getCodice), ente_cert (getEntecert) and data_ido
	 * (getDescrizione). btnAddScarico1 uses them to filter vessels and salva writes them on the
	 * unload movement.
	 */
	@FXML
	private ComboBox<CertificazioneComboBox>cmbx_certificazione1;
	@FXML
	private TextField editText_titoloalcolpot3;
	@FXML
	private TextField editText_titoloalcoltot3;
	@FXML
	private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
	/**
	 * Treatment code of the load product. The selected item's codice is written on the load
	 * movement in insert_update.
	 */
	@FXML
	private ComboBox<CodiceDescrizione> cmbx_trattamenti3;
	@FXML
	private TextField editText_altrevarieta3;
	/**
	 * Load vessel table. The litre and kg cells use EditingCellDoubleCarico3 and commit through
	 * caricoControlloL and caricoControlloKg, which check against the vessel's residuo instead of
	 * its stock.
	 */
	@FXML
	private TableView<ColumnTablePoolCompleta> table_3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Integer> column_id3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Boolean> column_invio3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_codice3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, String> column_descrizione3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_giacenza3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_capacita3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_residuo3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_qtaL3;
	@FXML
	private TableColumn<ColumnTablePoolCompleta, Double> column_qtaKg3;
	// fine tab vino

	// TAB OPERAZIONI IN CANTINA
	@FXML
	public TableView<ColumnTableOperazioniCantina> table_operazioni;
    //operazioni della cantina
    @FXML TableColumn<ColumnTableOperazioniCantina,Boolean> checked;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Integer> column_id;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Integer> column_progressivo;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, String> column_data;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, String> column_operazione;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, String> column_codicetipovino;
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Double> column_qta;
	// FINE TAB OPERAZIONI IN CANTINA
	
	
	
	public boolean flag_modifica = false;

//var globali       
    boolean GESTIONE_VASCHE=false;
	/**
	 * GESTIONE_VASCHE and KG_ROUNDUP are loaded from the global parameters in initialize.
	 * GESTIONE_VASCHE enables the quantity limits in the edit handlers and hides the stock columns
	 * when off. KG_ROUNDUP sends a kg value computed from a litre entry through RoundUpCeiling.
	 * modifica and btnAddCarico3 reread these values from the parameters instead of using the
	 * fields.
	 */
	boolean KG_ROUNDUP = false;

	/**
	 * Rows of table_operazioni. refreshLista replaces this object with a new list returned by
	 * refreshListaOperazioni, so code must reread the field each time instead of keeping a
	 * reference to an older list.
	 */
	public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

    /*
    elenco degli enti certificatori da inserire nella combo box corrispondente
    */
ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
	
	

	

	
	
	WorkIndicatorDialog wd = null;

	/**
	 * Read from the parameters in initialize and passed negated to refreshListaOperazioni. For a
	 * value of 30 the call receives -30.
	 */
	Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

/**
 * Set by btnSalvaMovimento just before lancio. It is true only when an edited operation's date
 * changed, its SIAN box is unticked, and the user typed PROCEDI. insert_update then sets
 * invio_sian_id to 0 and invio_sian_data to '0000-00-00'.
 */
boolean controlIfChangeDate = false;
    /**
     * Set by lancio from the confirmation about overwriting MX documents on an edit. salva creates
     * new documents when it is true. When RICHIESTA_DOCMEXAL_MODIFICA is on and an edit was not
     * confirmed, salva keeps the documents already linked to the operation.
     */
    boolean flg_richiestamodificamexaldoc=false;
	
	// #######VISUALIZZA PRODOTTO X3 ############


	@FXML
	void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
		
		// An empty product code does nothing. Otherwise the registry view is loaded fresh on every
		// click and told which product to show through setProdottoModificaOperazione.
		String prodotto = editText_prodotto3.getText();

		if (!prodotto.equals("")) {
			// Controlla se il tab esiste già in Wbs.openTabs
			Tab existingTab = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

			// A tab already registered under this key gets its whole content replaced by the newly
			// loaded view and is selected. Any state in the registry view it showed before is
			// dropped.
			if (existingTab != null) {
				// Se il tab esiste già sovrascrivo il content
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
				existingTab.setContent(loader.load());
				AnagProdottiController controller = loader.getController();
				controller.setProdottoModificaOperazione(prodotto);
				// Seleziona il tab esistente
				TabPane tabPane = existingTab.getTabPane();
				tabPane.getSelectionModel().select(existingTab);
			} else {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
				Parent content = loader.load();
				AnagProdottiController controller = loader.getController();
				controller.setProdottoModificaOperazione(prodotto);
				Tab newTab = new Tab("ANAGRAFICA PRODOTTI");
				newTab.setContent(content);
				// A new tab goes into the TabPane two parents above anchormaster and is registered
				// in Wbs.openTabs. The cast throws ClassCastException if the view is placed
				// differently.
				TabPane parentTabPane = (TabPane) anchormaster.getParent().getParent();
				parentTabPane.getTabs().add(newTab);
				parentTabPane.getSelectionModel().select(newTab);
				Wbs.openTabs.put(chiave + "AnagProdotti.fxml", newTab);
				// Alla chiusura del tab lo rimuovo dai tab aperti
				newTab.setOnClosed(new EventHandler<Event>() {
					@Override
					public void handle(Event event) {
						// Removing the key on close lets the next click create a new tab instead
						// of selecting one that is no longer displayed.
						Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
					}
				});
			}

		}

	}
	
	///////////////////////////
	// X2
	/// ################
	

		@FXML
		void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
			
			// Same registry flow as btnActionModificaProdotto3, here for the second product's
			// code. It shares the same openTabs key, so all three buttons reuse one registry tab.
			String prodotto = editText_prodotto2.getText();
			
			if (!prodotto.equals("")) {
				// Controlla se il tab esiste già in Wbs.openTabs
				Tab existingTab = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

				// The shared tab is reloaded with this product. A registry opened from another
				// button loses its view.
				if (existingTab != null) {
					// Se il tab esiste già sovrascrivo il content
					FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
					existingTab.setContent(loader.load());
					AnagProdottiController controller = loader.getController();
					controller.setProdottoModificaOperazione(prodotto);
					// Seleziona il tab esistente
					TabPane tabPane = existingTab.getTabPane();
					tabPane.getSelectionModel().select(existingTab);
				} else {
					FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
					Parent content = loader.load();
					AnagProdottiController controller = loader.getController();
					controller.setProdottoModificaOperazione(prodotto);
					Tab newTab = new Tab("ANAGRAFICA PRODOTTI");
					newTab.setContent(content);
					TabPane parentTabPane = (TabPane) anchormaster.getParent().getParent();
					parentTabPane.getTabs().add(newTab);
					parentTabPane.getSelectionModel().select(newTab);
					Wbs.openTabs.put(chiave + "AnagProdotti.fxml", newTab);
					// Alla chiusura del tab lo rimuovo dai tab aperti
					newTab.setOnClosed(new EventHandler<Event>() {
						@Override
						public void handle(Event event) {
							Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
						}
					});
				}

			}

		}
		/////////////////////////////////
		//X1
		/////////////////////////////////
		
		
		@FXML
		void btnActionModificaProdotto(ActionEvent event) throws IOException, URISyntaxException {

			// Same registry flow for the unload product's code, again through the shared chiave +
			// "AnagProdotti.fxml" tab.
			String prodotto = editText_prodotto1.getText();
			
			if (!prodotto.equals("")) {
				// Controlla se il tab esiste già in Wbs.openTabs
				Tab existingTab = Wbs.openTabs.get(chiave + "AnagProdotti.fxml");

				if (existingTab != null) {
					// Se il tab esiste già sovrascrivo il content
					FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
					existingTab.setContent(loader.load());
					AnagProdottiController controller = loader.getController();
					controller.setProdottoModificaOperazione(prodotto);
					// Seleziona il tab esistente
					TabPane tabPane = existingTab.getTabPane();
					tabPane.getSelectionModel().select(existingTab);
				} else {
					FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));
					Parent content = loader.load();
					AnagProdottiController controller = loader.getController();
					controller.setProdottoModificaOperazione(prodotto);

					Tab newTab = new Tab("ANAGRAFICA PRODOTTI");
					newTab.setContent(content);
					// Same two-level parent lookup as the other buttons, so this one also depends
					// on the tab being inside a TabPane.
					TabPane parentTabPane = (TabPane) anchormaster.getParent().getParent();
					parentTabPane.getTabs().add(newTab);
					parentTabPane.getSelectionModel().select(newTab);
					Wbs.openTabs.put(chiave + "AnagProdotti.fxml", newTab);
					// Alla chiusura del tab lo rimuovo dai tab aperti
					newTab.setOnClosed(new EventHandler<Event>() {
						@Override
						public void handle(Event event) {
							Wbs.openTabs.remove(chiave + "AnagProdotti.fxml");
						}
					});
				}

			}

		}
		
		
		
		
		/////////////////////////////////////////////
		//APERTURA RETTIFICA
		
		///////////////////////////////
		//kg 
		//////////////////////////////////////////
		
		public void scaricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> cellEdit)throws JSONException
		{
			// Edit-commit handler of table_1's kg column. It converts the entered kg to litres
			// using the product's massa (sian_massa_volumica) and unit, checks the litres against
			// the vessel's giacenza when required, stores the entered kg, and writes the converted
			// litres to the row.
			ColumnTablePoolCompleta row = cellEdit.getRowValue();
			double giacenza = row.getColumn_giacenza();
			String nomeColonna = cellEdit.getTableColumn().getText();
			int id_vaso = row.getColumn_id();
			// Group vessels, as reported by getFlagGruppoVaso for this vessel id, are exempt from
			// the stock check below.
			boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
			// anagrafica del prodotto giacente, per tenere conto del tipo di
			// giacente cosi da generare un risultato coerente
			
			String prodotto = row.getColumn_prodotto();
			String sian = "";
			String categoria = "";
			String um = "";
			String error = "";

			double massa = 0;
			// An empty product code leaves um empty and massa 0. The kg and litre values are then
			// equal, and the stock check is skipped because the unit is neither l nor kg.
			if (!prodotto.equals("")) {
				// estraggo il sian del prodotto per ricavarne la massa volumica
				sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
				categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
				um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

				massa = 0;
				// A lookup that fails answers with text containing "#ERR" and leaves massa at 0.
				// Otherwise each array element overwrites massa, so the last element's value is
				// used.
				if (!sian.contains("#ERR")) {
					JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = jsonArray.getJSONObject(i);
						massa = j.getDouble("sian_massa_volumica");
					}
				}

			}

			double qtaKg = 0.0;
			double qtaL = 0.0;
			// The branch depends on the column header: text containing "kg" in any case means the
			// entry is kilograms. Conversion applies only to products whose unit is kg with a
			// massa above 0, and a massa of 99 or more leaves both values equal. Example: 102 kg
			// with massa 1.02 gives 102 / 1.02 = 100.000 L, rounded to three decimals by
			// MyMathRound.
			if (nomeColonna.toLowerCase().contains("kg")) {
				qtaKg = cellEdit.getNewValue();
				if (um.toLowerCase().equals("kg") && massa > 0) {
					if (massa < 99) {
						qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
					} else {
						qtaL = qtaKg;
					}
				} else {
					qtaL = qtaKg;
				}

			} else {
				// Litre entry: 200 L with unit kg and massa 1.02 gives 204.000 kg. With unit l, or
				// no massa, the kg value simply equals the litres.
				qtaL = cellEdit.getNewValue();

				if (um.toLowerCase().equals("kg")&& massa > 0) {
					if (massa < 99) {
						qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
					} else {
						qtaKg = qtaL;
					}
				} else {
					qtaKg = qtaL;
				}

			}

			
			
			
			//  CONTROLLO  GESTIONE VASCHE 
			if (!flag_modifica) {
				if (GESTIONE_VASCHE) {
					{
						if (!flg_gruppoVaso) {
							if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")){
								double availableQty = giacenza;
								if (!(qtaL <= availableQty)) {
									error = "La Qta inserita non può essere superiore alla Giacenza.";
									FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
									return ;
								}
								// The typed number is stored unchanged in the kg column; only the
								// litre side is derived.
								cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow()).setColumn_qtaKg(cellEdit.getNewValue());
							}else {
								cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow()).setColumn_qtaKg(cellEdit.getNewValue());
							}
						} else {
							cellEdit.getTableView().getItems()
									.get(cellEdit.getTablePosition().getRow()).setColumn_qtaKg(cellEdit.getNewValue());
						}
					}
				} else {
					cellEdit.getTableView().getItems()
							.get(cellEdit.getTablePosition().getRow()).setColumn_qtaKg(cellEdit.getNewValue());

				}
			} else {
				cellEdit.getTableView().getItems()
						.get(cellEdit.getTablePosition().getRow()).setColumn_qtaKg(cellEdit.getNewValue());
			}
			
			
			
			// After storing, the paired column is filled. A kg header sets the converted litres.
			// The other branch stores converted kg, rounded up by RoundUpCeiling when KG_ROUNDUP
			// is on, and runs only if this handler is attached to a column whose header lacks
			// "kg".
			if (nomeColonna.toLowerCase().contains("kg")) {
				row.setColumn_qtaL(qtaL);
			} else {
				if (KG_ROUNDUP) {
					qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
				}
				row.setColumn_qtaKg(qtaKg);
			}

		}

		
		
		///////////////
		//  L
		/////////////////
		
		public void scaricoControlloL (TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> cellEdit)throws JSONException
		{
			// Edit-commit handler of table_1's litre column, with the same lookups, conversion and
			// stock check as scaricoControlloKg. The typed value is stored as qtaL and the kg
			// column gets the converted value. Example: 200 L, unit kg, massa 1.02, KG_ROUNDUP off
			// gives qtaKg 204.000.
			ColumnTablePoolCompleta row = cellEdit.getRowValue();
			double giacenza = row.getColumn_giacenza();
			String nomeColonna = cellEdit.getTableColumn().getText();
			int id_vaso = row.getColumn_id();
			boolean flg_gruppoVaso = FXMLDocumentController.util.getFlagGruppoVaso(id_vaso);
			// anagrafica del prodotto giacente, per tenere conto del tipo di
			// giacente cosi da generare un risultato coerente
			
			String prodotto = row.getColumn_prodotto();
			String sian = "";
			String categoria = "";
			String um = "";
			String error = "";

			double massa = 0;
			if (!prodotto.equals("")) {
				// estraggo il sian del prodotto per ricavarne la massa volumica
				sian = FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
				categoria = FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
				um = FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);

				massa = 0;
				if (!sian.contains("#ERR")) {
					JSONArray jsonArray = FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = jsonArray.getJSONObject(i);
						massa = j.getDouble("sian_massa_volumica");
					}
				}

			}

			double qtaKg = 0.0;
			double qtaL = 0.0;
			if (nomeColonna.toLowerCase().contains("kg")) {
				qtaKg = cellEdit.getNewValue();
				if (um.toLowerCase().equals("kg") && massa > 0) {
					if (massa < 99) {
						qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
					} else {
						qtaL = qtaKg;
					}
				} else {
					qtaL = qtaKg;
				}

			} else {
				// For the litre header the typed value is the litres themselves, so the stock
				// check below compares it directly with giacenza.
				qtaL = cellEdit.getNewValue();

				if (um.toLowerCase().equals("kg")&& massa > 0) {
					if (massa < 99) {
						qtaKg = FXMLDocumentController.util.MyMathRound(qtaL * massa, 3);
					} else {
						qtaKg = qtaL;
					}
				} else {
					qtaKg = qtaL;
				}

			}

			
			
			
			//  CONTROLLO  GESTIONE VASCHE 
			if (!flag_modifica) {
				if (GESTIONE_VASCHE) {
					{
						if (!flg_gruppoVaso) {
							// Example: giacenza 500 and an entry of 520 L on a vessel in l is
							// refused with a toast; 500 is accepted because the test is "not
							// greater than".
							if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")){
								double availableQty = giacenza;
								if (!(qtaL <= availableQty)) {
									error = "La Qta inserita non può essere superiore alla Giacenza.";
									FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
									return ;
								}
								// The typed litres are stored as qtaL in every accepted path. The
								// paired kg value is written after this block.
								cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow()).setColumn_qtaL(cellEdit.getNewValue());
							}else {
								cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow()).setColumn_qtaL(cellEdit.getNewValue());
							}
						} else {
							cellEdit.getTableView().getItems()
									.get(cellEdit.getTablePosition().getRow()).setColumn_qtaL(cellEdit.getNewValue());
						}
					}
				} else {
					cellEdit.getTableView().getItems()
							.get(cellEdit.getTablePosition().getRow()).setColumn_qtaL(cellEdit.getNewValue());

				}
			} else {
				cellEdit.getTableView().getItems()
						.get(cellEdit.getTablePosition().getRow()).setColumn_qtaL(cellEdit.getNewValue());
			}
			
			
			
			// A litre header reaches the else branch: kg is rounded up with RoundUpCeiling when
			// KG_ROUNDUP is set and stored in qtaKg.
			if (nomeColonna.toLowerCase().contains("kg")) {
				row.setColumn_qtaL(qtaL);
			} else {
				if (KG_ROUNDUP) {
					qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
				}
				row.setColumn_qtaKg(qtaKg);
			}

		}
		

    /**
     * Edit-commit handler of table_3's litre column, for vessels receiving the load. It converts
     * between litres and kg like the unload handlers, but checks against the vessel's free space
     * (residuo) instead of its stock, and it has no group-vessel exemption.
     */
    public void caricoControlloL(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();

        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();

        // residuo comes from the vessel search or from modifica's query, where it is
        // ((capacita*100) - totale_giacenza)/100. btnAddCarico3 may also have recomputed it.
        double residuo = d.getColumn_residuo();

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

        double qtaKg = 0;
        double qtaL = 0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {

                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }

            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {

                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }

            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                // The limit applies only for a new operation with GESTIONE_VASCHE on. Products in
                // neither l nor kg-with-massa store the typed value without any check.
                if (!(um.toLowerCase().equals("kg") && massa > 0) && !um.toLowerCase().equals("l")) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

                } else {

                    // The limit is residuo*100, rounded to three decimals. Example: capacita 50
                    // and totale_giacenza 3000 give residuo (5000 - 3000)/100 = 20, so at most
                    // 2000 may be entered. A larger entry shows a toast and returns without
                    // storing.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);

                    if (qtaL <= fr) {

                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }

                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

                }

            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaL(t.getNewValue());

        }

        // As in the unload handlers, a kg header writes the converted litres. Otherwise the
        // converted kg, rounded up when KG_ROUNDUP is on, goes to qtaKg.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Kg-column counterpart of caricoControlloL for table_3. The typed kg are stored unchanged,
     * converted to litres for the residuo limit, and the converted litres are written to qtaL.
     * Example: 204 kg with massa 1.02 gives 200.000 L, accepted when residuo*100 is at least 200.
     */
    public void caricoControlloKg(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) throws JSONException {

        ColumnTablePoolCompleta d = t.getRowValue();

        d.getColumn_giacenza();

        String nomeColonna = t.getTableColumn().getText();

        double residuo = d.getColumn_residuo();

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

        double qtaKg = 0;
        double qtaL = 0;

        if (nomeColonna.toLowerCase().contains("kg")) {
            qtaKg = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {

                if (massa < 99) {
                    qtaL = FXMLDocumentController.util.MyMathRound((qtaKg / massa), 3);
                } else {
                    qtaL = qtaKg;
                }

            } else {
                qtaL = qtaKg;
            }
        } else {
            qtaL = t.getNewValue();
            if (um.toLowerCase().equals("kg") && massa > 0) {

                if (massa < 99) {
                    qtaKg = FXMLDocumentController.util.MyMathRound((qtaL * massa), 3);
                } else {
                    qtaKg = qtaL;
                }

            } else {
                qtaKg = qtaL;
            }
        }

        if (!flag_modifica) {
            if (GESTIONE_VASCHE) {
                if (!(um.toLowerCase().equals("kg") && massa > 0) && !um.toLowerCase().equals("l")) {
                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

                } else {

                    // Same limit as for litres. The comparison always uses the converted litres,
                    // never the kg typed in.
                    double fr = FXMLDocumentController.util.MyMathRound(residuo * 100, 3);

                    if (qtaL <= fr) {

                    } else {
                        error = "La Qta inserita non può essere superiore al Residuo.";
                        FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
                        return;
                    }

                    t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

                }

            } else {
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());
            }
        } else {
            t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_qtaKg(t.getNewValue());

        }

        // Here the header contains "kg", so the converted litres are written to the row.
        if (nomeColonna.toLowerCase().contains("kg")) {
            d.setColumn_qtaL(qtaL);
        } else {
            if (KG_ROUNDUP) {
                qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
            }
            d.setColumn_qtaKg(qtaKg);
        }

    }

    /**
     * Deletes the selected operation after a typed confirmation. Without a selected row the button
     * does nothing.
     */
    @FXML
    void btnEliminaMovimento(ActionEvent event) {

        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();
        if (oper != null) {

            TextInputDialog dialogim = new TextInputDialog("");
            dialogim.setTitle("SICUREZZA");
            dialogim.setHeaderText("Confermare cancellazione movimento.\nConfermi la cancellazione del Movimento ?");
            dialogim.setContentText("Password (PROCEDI):");
            Optional<String> resultim = dialogim.showAndWait();
            // The two trim calls act as one, so spaces around the word are ignored but case
            // matters. Only PROCEDI starts lancioElimina; cancel or any other text leaves the
            // operation untouched.
            if (resultim.isPresent() && resultim.get().trim().trim().equals("PROCEDI")) {
                lancioElimina(oper);
            }
        }
    }

    /**
     * Opens doc/manuale_cert.pdf under the working directory with the system's default
     * application. The path is built with the separator from getPathSO.
     */
    @FXML
    private void btnInfoAction(ActionEvent event) {
        try {
            if (Desktop.isDesktopSupported()) {

                String br = FXMLDocumentController.util.getPathSO();
                String workingDir = System.getProperty("user.dir");
                // Nothing happens where Desktop is unsupported. A missing file or any other
                // failure from open is shown in an error alert.
                String pathToSave = workingDir + br + "doc" + br + "manuale_cert.pdf";
                File myFile = new File(pathToSave);
                Desktop.getDesktop().open(myFile);
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Starts a blank operation. It unlocks the three product code fields, hides the SIAN controls,
     * clears the form and both vessel tables (resetta also ends edit mode and sets idRowSelected
     * to 0), and reloads the list. Any exception is swallowed, so a failed reload shows no
     * message.
     */
    @FXML
    void btnNuovaOperazione(ActionEvent event) {
        try {
            editText_prodotto2.setEditable(true);
            editText_prodotto1.setEditable(true);
            editText_prodotto3.setEditable(true);

            clearCampi();
            resetta();
            refreshLista();

        } catch (Exception ex) {
        }
    }

    /**
     * Opens the modal search window for operation type "AP" and fills table_operazioni from its
     * answer after the window closes.
     */
    @FXML
    void btnRicercaOperazione(ActionEvent event) {

        FXMLLoader loader;

        try {
            loader = new FXMLLoader(getClass().getResource("/vin/view/RicercaStampaOperazione.fxml"));
            Stage stage = new Stage();
            stage.setMaximized(false);
            stage.setTitle("Ricerca");
            Scene scene = new Scene((Pane) loader.load());
            stage.setScene(scene);
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/search.png")));

            RicercaStampaOperazioneController controller = (RicercaStampaOperazioneController) loader.getController();
            // "AP" is the same operation code insert_update writes for this tab, so the search
            // returns only operations of this kind.
            controller.setOperazione("AP");
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);

            stage.showAndWait();
            String
                    resultJSON = controller.getResult();

            // An empty answer reloads the default list. Text containing "#ERR:" is shown without
            // the marker. Anything else is parsed as a JSON array of operation rows.
            if (resultJSON.equals("")) {
                editText_prodotto1.setEditable(true);

                refreshLista();
            } else {
                String r = "";
                // A result containing "#ERR:" is an error. Any other text is parsed as
                // a JSON array of operations.
                if (!resultJSON.contains("#ERR:")) {

                    lista_operazioni.clear();

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(resultJSON);

                    // Each record must have id, data_oper, cod_oper, qta, cod_tipo_vino and
                    // progressivo. A missing key or an unconvertible date shows an alert and
                    // returns, leaving the rows added so far in lista_operazioni and skipping the
                    // form reset below.
                    int i = 0;
                    while (i < arrayJson.length()) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            String currentDate
                                    = FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("data_oper"));

                            lista_operazioni.add(new ColumnTableOperazioniCantina(
                                    false,
                                    rec.getInt("id"),
                                    currentDate,
                                    rec.getString("cod_oper"),
                                    rec.getDouble("qta"),
                                    rec.getString("cod_tipo_vino"),
                                    rec.getInt("progressivo")
                            ));
                            i++;
                        } catch (org.json.JSONException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        } catch (ParseException ex) {
                            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                            return;
                        }
                    }

                    // The list, newly cleared and refilled, is bound again so the table shows the
                    // search result.
                    table_operazioni.setItems(lista_operazioni);

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", resultJSON.replace("#ERR:", ""));
                }
            }
            // After every answer that reaches here, including an error answer, the form is cleared
            // and any operation loaded for editing is dropped.
            clearCampi();
            resetta();
        } catch (IOException ex) {
            Logger.getLogger(TabCERTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabCERTController.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Entry point for saving. A new operation goes straight to lancio. For an edited one, the date
     * in dtp_dataoper is compared with the stored date; if it is unchanged or the SIAN box is
     * ticked, lancio runs at once. Otherwise the user is asked to confirm losing the operation's
     * progressivo. Only then can controlIfChangeDate become true.
     */
    @FXML
    void btnSalvaMovimento(ActionEvent event) {

        try {

            // Reset before each save so a confirmation from an earlier save never carries over to
            // this one.
            controlIfChangeDate = false;

            if (flag_modifica) {

                String data_oper = "";

                LocalDate enddtp = dtp_dataoper.getValue();

                if (enddtp != null) {
                    data_oper = enddtp.toString();
                }

                boolean trap = check_idSian.isSelected();

                // checkIFSameDate compares the stored date of idRowSelected with this yyyy-MM-dd
                // text. A cleared picker sends an empty string.
                boolean dater = FXMLDocumentController.util.checkIFSameDate(idRowSelected, data_oper);

                if (trap || dater) {
                    controlIfChangeDate = false;

                    lancio();
                } else {
                    Optional<String> resultim;

                    TextInputDialog dialogim = new TextInputDialog("");
                    dialogim.setTitle("SICUREZZA");
                    dialogim.setHeaderText("Confermare la perdita di progressivo di questa operazione ?");
                    dialogim.setContentText("Password (PROCEDI):");

                    resultim = dialogim.showAndWait();

                    if (resultim.isPresent()) {

                        // Both outcomes still save. Typing PROCEDI only makes insert_update clear
                        // the SIAN id and date; any other text, like cancelling, keeps them.
                        if (resultim.get().trim().trim().equals("PROCEDI")) {
                            controlIfChangeDate = true;
                            lancio();
                        } else {
                            controlIfChangeDate = false;
                            lancio();
                        }
                    } else {
                        controlIfChangeDate = false;
                        lancio();
                    }
                }
            } else {
                controlIfChangeDate = false;
                lancio();
            }
        } catch (org.json.JSONException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());

        } catch (ParseException ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }

    }

    /**
     * Loads the selected operation for editing. Without a selection nothing happens. The three
     * product code fields are locked so the loaded products cannot be retyped, and the form is
     * cleared before modifica runs on a WorkIndicatorDialog task.
     */
    @FXML
    void modificaMovimentazione(ActionEvent event) {

        ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

        if (oper != null) {
            try {

                editText_prodotto2.setEditable(false);
                editText_prodotto1.setEditable(false);
                editText_prodotto3.setEditable(false);

                clearCampi();
                resetta();

                wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");

                // The end notification only looks for "#ERR" in labelWord and shows it in an
                // alert. A successful load shows nothing, because modifica has already queued the
                // form updates on the FX thread.
                wd.addTaskEndNotification(result
                        -> {

                    if (wd.labelWord.contains("#ERR")) {

                        String h = wd.labelWord;

                        wd = null;
                        FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
                    }

                    wd = null;

                });

                // modifica runs as the task body, off the FX thread. Its own errors come back
                // through labelWord; exceptions that escape it are only logged.
                wd.exec("123",
                        inputParam
                        -> {

                    try {
                        idRowSelected = oper.getColumn_id();

                        modifica(idRowSelected);

                    } catch (Exception ex) {
                        Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    return 1;
                });
            } catch (Exception ex) {
                Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);

            }
        }

    }

    /**
     * Empties the current list, replaces the field with a new list from refreshListaOperazioni
     * ("AP" and the negated WBS_SHOW_LISTE_OPERAZIONI), and binds that list to table_operazioni.
     * The old list object is emptied but no longer displayed.
     */
    public void refreshLista() throws JSONException {

        lista_operazioni.clear();

        lista_operazioni = FXMLDocumentController.ricerca.refreshListaOperazioni("AP", -WBS_SHOW_LISTE_OPERAZIONI);

        table_operazioni.setItems(lista_operazioni);

    }

    /**
     * Shows the MX documents linked to the selected operation in c_movimenti_mx, one line per
     * document: sigla, then serie/numero, then the date converted by
     * AnnoMeseGiornoTOGiornoMeseAnno. Without a selected row nothing happens.
     */
    @FXML
    void btnCheckMexalDoc(ActionEvent event) {
        try {
            ColumnTableOperazioniCantina oper = table_operazioni.getSelectionModel().getSelectedItem();

            if (oper != null) {
                List<String> strSQL = new ArrayList<>();
                List<String> tipoSQL = new ArrayList<>();

                List<Boolean> lastID = new ArrayList<>();
                strSQL = new ArrayList<>();
                tipoSQL = new ArrayList<>();
                lastID = new ArrayList<>();

                lastID.add(false);  //se mettere getlastID a true altrimento false

                strSQL.add("SELECT mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_data FROM c_movimenti_mx WHERE id_oper=" + oper.getColumn_id());
                tipoSQL.add("select");

                String strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);

                String data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);

                // A reply containing "#ERR:" is shown as is in an error alert. Otherwise each
                // returned row adds one line.
                if (!data_select.contains("#ERR:")) {

                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    List<String> stringa = new ArrayList<>();

                    for (int i = 0; i < arrayJson.length(); i++) {

                        JSONObject rec = arrayJson.getJSONObject(i);

                        stringa.add(rec.getString("mx_doc_sigla") + " " + rec.getInt("mx_doc_ser") + "/" + rec.getInt("mx_doc_num") + " " + FXMLDocumentController.util.AnnoMeseGiornoTOGiornoMeseAnno(rec.getString("mx_doc_data")) + "\n");

                    }

                    // The list's toString is stripped of brackets and commas to leave plain lines.
                    // This also removes any comma inside a document value. With no linked
                    // documents the information box is empty.
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.INFORMATION, "INFORMAZIONE", "Documenti collegati su Mexal", stringa.toString().replace("[", "").replace("]", "").replace(",", "").trim());

                } else {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);
                }

            }

        } catch (org.json.JSONException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        } catch (java.text.ParseException e) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", e.toString());
        }

    }

    /**
     * Adds vessels picked in the SearchVasca_2 dialog to table_3, the load side. With
     * GESTIONE_VASCHE on, the search is narrowed to vessels suited to the load product's
     * certification. Vessels being fully emptied in table_1 are added explicitly so they can
     * receive the load in the same operation.
     */
    @FXML
    void btnAddCarico3(ActionEvent event) {
        try {
         // creo la lista della vasche gia inserita nella tabella giacenza
           List<Integer> id_vasca = new ArrayList<>();
            // A table_1 row whose qtaL equals its giacenza empties that vessel, so its id is
            // collected for the search. The test is exact equality of two doubles.
            for(int i=0;i<lista_1.size();i++) {
                double val = lista_1.get(i).getColumn_giacenza();
                double val2 = lista_1.get(i).getColumn_qtaL();
                if(val==val2)
                    id_vasca.add(lista_1.get(i).getColumn_id());
            }
        // Backslashes and single quotes are doubled because the protocol number is placed inside
        // quotes in the WHERE text; for example O'1 becomes O''1. An unset date or entity leaves
        // an empty string in the filter.
        String num_prot = editText_numprot3.getText().trim().replace("\\", "\\\\").replace("'", "''");
        String data_ido    = "";
        LocalDate enddtpw = cmbx_datacert3.getValue();
        if(enddtpw!=null) 
            data_ido = enddtpw.toString();      
        String  ente_cert = "";
         CodiceDescrizioneComboBox we = cmbx_entecert3.getSelectionModel().getSelectedItem();
        if(we!=null) ente_cert = we.getDescrizione(); 
        
        String prodotto     = editText_prodotto3.getText().trim();
        if(!prodotto.equals("")) {  


            FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));	                                        
	    Stage stage = new Stage();
            stage.setMaximized(false);
	    stage.setTitle("Vasca");
	    stage.setScene(new Scene((Pane) loader.load()));
            SearchVasca_2 controller2 = (SearchVasca_2) loader.getController();  
                // GESTIONE_VASCHE is reread from the parameters on every click into a local
                // variable that hides the field of the same name.
                HashMap map = FXMLDocumentController.util.getParameters();
                boolean GESTIONE_VASCHE = (boolean) map.get("GESTIONE_VASCHE");
             if(GESTIONE_VASCHE) { 
                // Three alternatives, each limited to the current company keys and excluding the
                // code @VASOWBS@. First, vessels holding this product with the same protocol,
                // entity and date that still have stock and free space. Second, vessels with no
                // stock where capacita minus residuo is 0. Third, group vessels (flg_gruppo=1)
                // with stock and free space. The collected ids become further OR terms before
                // GROUP BY codice_vaso.
                String src ="  WHERE   (giacenza>0 AND residuo>0 AND cod_tipo_vino='" +prodotto+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'  AND  num_prot_ido='" +num_prot+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND codice_vaso<>'@VASOWBS@')  OR \n"
                        +" (giacenza=0 AND (capacita-residuo)=0 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@' ) OR (giacenza>0 AND residuo>0 AND flg_gruppo=1 AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND codice_vaso<>'@VASOWBS@') AND codice_vaso<>'@VASOWBS@'\n";
                for(int i=0;i<id_vasca.size();i++){
                       src+= " OR id=" +id_vasca.get(i)+ " ";
                 } 
                src+= " GROUP BY codice_vaso";
            controller2.setSearchCaricoScarico(src);
          } else {
                // With GESTIONE_VASCHE off, the dialog gets only the grouping and no filter, so
                // any vessel can be chosen.
                controller2.setSearch(" GROUP BY codice_vaso ","");                
            }   
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();   
                  
               // getListas returns null when nothing was chosen. Each chosen vessel with a
               // non-empty code is added once; duplicates are detected by codice_vaso in lista_3
               // and announced with a toast.
               List<ColumnTableSearchVascheGiacenza> listas = controller2.getListas(); 
                if(listas!=null) {
                for(int o=0;o<listas.size();o++) {

                    String codice        = listas.get(o).getColumn_codice_vaso();
                    String descr         = listas.get(o).getColumn_descr_vaso();
                    Double capacita          = listas.get(o).getColumn_capacita();
                    Double residuo           = listas.get(o).getColumn_residuo();
                    Double giacenza          = listas.get(o).getColumn_esi();


                    int id = listas.get(o).getColumn_id();

                    if(!codice.equals("")) {

                        int s = 0;
                        for(int i=0;i<lista_3.size();i++) {
                            if(lista_3.get(i).getColumn_codiceVasca().equals(codice))
                                s++;
                        }

                        if(s==0) {

                   

                            // If the vessel is also being unloaded in table_1, its free space and
                            // stock are recomputed as if that unload had already happened. residuo
                            // grows by the unloaded litres / 100, and giacenza becomes (capacita -
                            // residuo) * 100, both rounded half-up to two decimals. Example:
                            // residuo 20, 500 L unloaded, capacita 50 gives residuo (2000 +
                            // 500)/100 = 25 and giacenza (50 - 25)*100 = 2500.
                            for(int i=0;i<lista_1.size();i++) {
                                if(lista_1.get(i).getColumn_codiceVasca().equals(codice)) {
                                    Double litris    = lista_1.get(i).getColumn_qtaL();
                                    BigDecimal ref = new BigDecimal(residuo);
                                    ref = ref.multiply(new BigDecimal(100));
                                    ref = ref.add(new BigDecimal(litris));
                                    ref = ref.setScale(2,RoundingMode.HALF_UP);
                                    residuo = ref.divide(new BigDecimal(100),2,RoundingMode.HALF_UP).doubleValue();
                                    giacenza = new BigDecimal(capacita).subtract(new BigDecimal(residuo)).multiply(new BigDecimal(100)).setScale(2,RoundingMode.HALF_UP).doubleValue();


                                }

                            }

                            // A new row starts with zero litres and kg and the invio flag set. Its
                            // residuo is what caricoControlloL and caricoControlloKg later check
                            // typed amounts against.
                            lista_3.add(new ColumnTablePoolCompleta(id,prodotto, "",codice,descr,giacenza, residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3),true,"","",null,null,"","","",0d,"","","","","","","","","",capacita));

                            table_3.setItems(lista_3);
                        }      
                        else {

                            FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE","INFORMAZIONE");

                        }

                    }   

                }                      


                }         


        }


} catch (IOException | URISyntaxException | JSONException ex) {
     FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
}
    }

    /**
     * Adds vessels picked in SearchVasca_2 to table_1, the unload side, for the product in
     * editText_prodotto1.
     */
    @FXML
    void btnAddScarico1(ActionEvent event) {
        try {
        String prodotto     = editText_prodotto1.getText().trim();
        
           FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/SearchVasca_2.fxml"));	                                        
	   Stage stage = new Stage();
           stage.setMaximized(false);
	   stage.setTitle("Vasca");
	   stage.setScene(new Scene((Pane) loader.load()));
           SearchVasca_2 controller = (SearchVasca_2) loader.getController();  
           HashMap lis = FXMLDocumentController.util.getParameters();
           boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
           
           // The certification filter comes from cmbx_certificazione1. With nothing selected,
           // protocol, entity and date are empty strings, so only vessels whose stock carries
           // empty certification fields match.
           CertificazioneComboBox cfg =cmbx_certificazione1.getSelectionModel().getSelectedItem();   
                 String num_prot="";
                 String data_ido="";
                 String ente_cert="";
                 if(cfg!=null) {
                   num_prot = cfg.getCodice();
                   ente_cert = cfg.getEntecert();
                   data_ido = cfg.getDescrizione();
                 }
                 if(GESTIONE_VASCHE) {                     
                    // With vessel management on, only vessels with giacenza above 0 of this
                    // product, under the chosen certification and for the current company keys,
                    // are offered.
                    controller.setSearchCaricoScarico("WHERE giacenza>0 AND  cod_tipo_vino='" +prodotto+"'  AND  num_prot_ido='" +num_prot+"' AND ente_cert='"+ente_cert+"' AND data_ido='"+data_ido+"' AND a.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND a.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND a.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND a.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"'");
                 }
                 else {
                     // Without vessel management any vessel can be chosen, grouped by code.
                     controller.setSearch(" GROUP BY codice_vaso ","");                         
                 }     
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setResizable(false);
            stage.showAndWait();   
                
                List<ColumnTableSearchVascheGiacenza> listas = controller.getListas();                     
                if(listas!=null) {
                    for(int o=0;o<listas.size();o++) {                    
                     
                        String codice        = listas.get(o).getColumn_codice_vaso();
                        String descr_vaso    = listas.get(o).getColumn_descr_vaso();
                        Double capacita_Vaso = listas.get(o).getColumn_capacita();
                        Double residuo       = listas.get(o).getColumn_residuo();
                        Double giacenza      = listas.get(o).getColumn_esi();
                        int    id_vaso       = listas.get(o).getColumn_id();
                    
                        if(!codice.equals("")) {                 
                            // A vessel is added only if its codice_vaso is not already in lista_1;
                            // otherwise a toast reports it.
                            int s = 0;
                            for(int i=0;i<lista_1.size();i++) {                    
                                if(lista_1.get(i).getColumn_codiceVasca().equals(codice))
                                    s++;
                            }                                

                            if(s==0) {
                                Date dt = null;              
                                             
                                // New rows start at zero litres and kg with invio set. giacenza
                                // and residuo come from the search result and later bound the
                                // entries in scaricoControlloL and scaricoControlloKg.
                                lista_1.add(new ColumnTablePoolCompleta(id_vaso,prodotto,"",codice,descr_vaso,giacenza, residuo,"","","","",null,FXMLDocumentController.util.MyMathRound(0.0, 3),FXMLDocumentController.util.MyMathRound(0.0, 3),true,"","",null,dt,"","","",0d,"","","","","","","","","",capacita_Vaso));
                             
                                table_1.setItems(lista_1);   
                        
                            }                    
                            else {
                                FXMLDocumentController.toast.startToast("Vasca gi\u00e0 inserita.", "INFORMAZIONE","INFORMAZIONE");
                        
                            }        
                        }       
                    }                            
            }

	
} catch (IOException | JSONException | URISyntaxException ex) {
    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
}
    }

      /**
       * Creates a load product in the product registry, opened modal and maximized, starting from
       * the unload product's code through setTipoVinoCrea. Nothing opens when that code is empty.
       * Errors from loading or from the registry are shown in an alert.
       */
      @FXML
    void btnCrea(ActionEvent event) {
        try {        
         String prodotto1 = editText_prodotto1.getText().trim();
         if(!prodotto1.equals("")) {                                         
              

                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/vin/view/AnagProdotti.fxml"));	                                        
		    final Parent rootLayout = (Parent) loader.load();	                
		    Scene scene = new Scene(rootLayout);
		    Stage stage = new Stage();
		    stage.setTitle("ANAGRAFICA PRODOTTI");
		    stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/vin/images/registry.png")));
		    stage.setScene(scene);
		    AnagProdottiController controller = (AnagProdottiController)loader.getController();	  
		    // The registry receives its own stage so it can close itself; the code below runs only
		    // after showAndWait returns.
		    controller.setMyPrimaryStage(stage);              
                    controller.setTipoVinoCrea(prodotto1);
		    stage.initModality(Modality.APPLICATION_MODAL);													
		    stage.setMaximized(true);
		    stage.setResizable(true);
                        
		    stage.showAndWait();	            
		    stage.close();
             
              
                  // The code chosen or created in the registry becomes the load product. Setting
                  // editText_prodotto3 fires onProdotto3Changed, which opens a search only for
                  // one-character text.
                  String codice          = controller.getCodiceTipoVino();  
                  controller.getAttocert();
                  // An empty code clears the load product fields and unlocks the code field so it
                  // can be typed again.
                  if(!codice.equals("")) {     
                      editText_prodotto3.setText(codice);                        
          
                      editText_prodottodescr3.setText(controller.getDescrizioneTipoVino());  
                      editText_prodotto3.setEditable(false);
                  }
                  else {
                      editText_prodotto3.setText("");                        
                      editText_prodottodescr3.setText("");  
                      editText_prodotto3.setEditable(true);
                  }
		   
              }
         
        } catch (Exception ex) {
             FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
      
    }  

    /**
     * Removes the selected row from lista_1; setItems and refresh then redraw table_1. With no
     * selection the index is -1 and nothing changes.
     */
    @FXML
    void btnDelete1(ActionEvent event) {
          int idriga = table_1.getSelectionModel().getSelectedIndex(); 
      
        if( idriga !=-1) {        
           lista_1.remove(idriga);
           table_1.setItems(lista_1);
           table_1.refresh();
      
	 }
    }

    /**
     * Same removal for lista_3 and table_3.
     */
    @FXML
    void btnDelete3(ActionEvent event) {
       int idriga = table_3.getSelectionModel().getSelectedIndex(); 
      
        if( idriga !=-1) {        
           lista_3.remove(idriga);
           table_3.setItems(lista_3);
           table_3.refresh();
      
	 }
    }

/**
 * Initializes the controller class.
 */
    
@Override
public void initialize(URL url, ResourceBundle rb) {

    // Reads GESTIONE_VASCHE, KG_ROUNDUP and WBS_SHOW_LISTE_OPERAZIONI from the parameters. They
    // must be present as a Boolean, a Boolean and an Integer; otherwise the unboxing or casts
    // throw before any other setup runs.
    try {
//prendo i parametri globali
HashMap lis=FXMLDocumentController.util.getParameters();
GESTIONE_VASCHE=((Boolean)(lis.get("GESTIONE_VASCHE"))).booleanValue();   
KG_ROUNDUP=((Boolean)(lis.get("KG_ROUNDUP"))).booleanValue();
WBS_SHOW_LISTE_OPERAZIONI=(Integer)(lis.get("WBS_SHOW_LISTE_OPERAZIONI"));   
    
// PropertyValueFactory finds each name as a property or getter on the row type, so these strings
// must match the members of ColumnTableOperazioniCantina.
checked.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Boolean>("checked"));        
column_id.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_id"));
column_data.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_data"));
column_operazione.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_operazione"));
column_codicetipovino.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, String>("column_codicetipovino"));
column_qta.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Double>("column_qta"));
column_progressivo.setCellValueFactory(new PropertyValueFactory<ColumnTableOperazioniCantina, Integer>("column_progressivo"));
// The checked column draws its value with CheckBoxTableCell.
checked.setCellFactory(new Callback<TableColumn<ColumnTableOperazioniCantina, Boolean>, TableCell<ColumnTableOperazioniCantina, Boolean>>() {
            @Override
            public TableCell<ColumnTableOperazioniCantina, Boolean> call(TableColumn<ColumnTableOperazioniCantina, Boolean> column) {
                return new CheckBoxTableCell<>();
                        }
                    });

// The pool tables use the ColumnTablePoolCompleta member names. table_1 and table_3 share the same
// row type, so both tables map the same names.
column_id1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
column_codice1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
column_descrizione1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
column_giacenza1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
column_residuo1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
column_qtaL1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
column_qtaKg1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));

//boolean
column_invio1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));

//double
column_capacita1.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

column_invio3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Boolean>("column_invio"));

column_codice3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_codiceVasca"));
column_descrizione3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, String>("column_descrVasca"));
column_id3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Integer>("column_id"));
column_giacenza3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_giacenza"));
column_residuo3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_residuo"));
column_qtaL3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaL"));
column_qtaKg3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_qtaKg"));
column_capacita3.setCellValueFactory(new PropertyValueFactory<ColumnTablePoolCompleta, Double>("column_capacita"));

// Product code fields start editable; a product chosen in the search locks them again.
editText_prodotto1.setEditable(true);
editText_prodotto2.setEditable(true);
editText_prodotto3.setEditable(true);
    
    
//inizializzo campi
clearCampi();    
    
// resetta and refreshLista run before the text listeners are attached below, so clearing the
// product fields here opens no dialog. Later resets do fire the listeners, which ignore empty
// text.
resetta();
refreshLista(); 
    

            
//checkbox x l'invio
Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>> invioflag = new Callback<TableColumn<ColumnTablePoolCompleta, Boolean>, TableCell<ColumnTablePoolCompleta, Boolean>>() {
           @Override
           public TableCell call(TableColumn column) {
               return new EditingCellBoolean();
           }
           };

//aprt Flow 1: scarico qtaL,qtaKg
Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> scarico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
           @Override
           public TableCell call(TableColumn column) {
               // The factory returns a fresh cell on every call, since a TableView requests a cell
               // per visible row.
               return new EditingCellDoubleScarico3("");
           }
           };

//aprt Flow 3: carico qtaL,qtaKg
Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>> carico = new Callback<TableColumn<ColumnTablePoolCompleta, Double>, TableCell<ColumnTablePoolCompleta, Double>>() {
           @Override
           public TableCell call(TableColumn column) {
               return new EditingCellDoubleCarico3("");
           }
           };
Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>> editingstring = new Callback<TableColumn<ColumnTablePoolCompleta, String>, TableCell<ColumnTablePoolCompleta, String>>() {
           @Override
           public TableCell call(TableColumn column) {
               return new EditingCellDoubleString();
               }
           };

//nascondo le giacenze x quelle tabelle interessate            
if (!(GESTIONE_VASCHE)) {
    // Without vessel management, the stock and free-space columns of both tables are hidden. Rows
    // still carry the values and salva ignores them.
    column_giacenza1.setVisible(false);
    column_giacenza3.setVisible(false);
    column_residuo1.setVisible(false);
    column_residuo3.setVisible(false);
    }

            
// The invio column shows an editable boolean cell. Its commit writes the value into the row, and
// insert_update saves it as flg_invio 1 or 0.
column_invio1.setCellFactory(invioflag);  //x metterci il checkbox

//segnalo al listener quale azione eseguire in caso di cambiamento
column_invio1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());}});

// The kg and litre columns of table_1 commit through scaricoControlloKg and scaricoControlloL. A
// JSONException from their product lookups is only logged, and the row keeps its previous values.
column_qtaKg1.setCellFactory(scarico);
column_qtaKg1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)  {
    try {
        scaricoControlloKg(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});
     
column_qtaL1.setCellFactory(scarico);
column_qtaL1.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
    try {
        scaricoControlloL(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});
 
//carico: Invio, qtaKg e qtaL aprt Flow 3       
column_invio3.setCellFactory(invioflag);  //x metterci il checkbox

//segnalo al listener quale azione eseguire in caso di cambiamento
column_invio3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Boolean> t) {
t.getTableView().getItems().get(t.getTablePosition().getRow()).setColumn_invio(t.getNewValue());}});

// The kg and litre columns of table_3 commit through caricoControlloKg and caricoControlloL, with
// the same logging of JSON errors.
column_qtaKg3.setCellFactory(carico);
column_qtaKg3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t)  {
    try {
        caricoControlloKg(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});
     
column_qtaL3.setCellFactory(carico);
column_qtaL3.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double>>() {
@Override
public void handle(TableColumn.CellEditEvent<ColumnTablePoolCompleta, Double> t) {
    try {
        caricoControlloL(t);
    } catch (JSONException ex) {
        Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
    }
}});    
            

//inizializzo date oper
dtp_dataoper.setValue(LocalDate.now());  


//limito la lunghezza dei messaggi
Utility util=FXMLDocumentController.util;
// Note text is limited to 250 characters through the shared Utility helper.
Utility.addTextLimiter(note_aprt,250);


//listener sul testo del prodotto di ogni flow
editText_prodotto1.textProperty().addListener((observable, oldValue, newValue) -> {
   // Each listener forwards every text change. The handler opens its search dialog only when the
   // text becomes exactly one character.
   onProdotto1Changed(observable, oldValue, newValue);
});
editText_prodotto2.textProperty().addListener((observable, oldValue, newValue) -> {
  onProdotto2Changed(observable, oldValue, newValue);
});
editText_prodotto3.textProperty().addListener((observable, oldValue, newValue) -> {
   onProdotto3Changed(observable, oldValue, newValue);
});


           
//inizializzo le table
table_1.setItems(lista_1);
// Binding the backing lists here lets every later add, remove or clear on lista_1 and lista_3 show
// in the tables.
table_3.setItems(lista_3);

//inizializzo le combo tenore di zucchero e trattamenti
riempiTenoreZucchero();
// The two option lists are filled before being set on the combos. cmbx_tenorezucchero1 and
// cmbx_tenorezucchero3 share one list object.
riempiTrattamenti();

cmbx_trattamenti3.setItems(lista_trattamenti);

cmbx_tenorezucchero1.setItems(lista_tenorezucchero);
cmbx_tenorezucchero3.setItems(lista_tenorezucchero);

//combo box ente certificatore
riempiComboBoxEnteCertificatore();
// The certifying-entity list is loaded and bound last.
cmbx_entecert3.setItems(lista_entecertificatore);

        }catch (JSONException ex) {
            // A JSON error shows an alert. IO and URI errors are only logged. In every case the
            // setup steps after the failing call are skipped.
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",ex.toString());
        } catch (IOException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        }
}    

/**
 * Reloads lista_trattamenti from sian_t_trattamenti with a null first entry as the blank choice.
 * Each returned row becomes a CodiceDescrizione from its codice and descrizione keys. A reply
 * containing "#ERR:" is shown in an alert and leaves only the blank entry.
 */
private void riempiTrattamenti() throws JSONException {
  lista_trattamenti.clear();
  lista_trattamenti.add(null);
  String str;
  List<String> tipoSQL=new ArrayList<String>();
  List<String> strSQL=new ArrayList<String>();
  List<String> param1=new ArrayList<String>();
  List<Boolean> lastID=new ArrayList<Boolean>();
  lastID.add(false);
  tipoSQL.add("select");
  strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_trattamenti ");                
  str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][])null,(String[][])null,lastID,null);
  //eseguo il json
  String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
  //faccio il parsing del json ricevuto dal server
  
  if(!(data_select.contains("#ERR:")))
  {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 //ciclo la riga ricevuta
       for (int i = 0; i < arrayJson.length(); i++) {
          JSONObject rec = arrayJson.getJSONObject(i);
          lista_trattamenti.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
          
      }  
       
  }
  else
  {
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
  }      

}

/**
 * Same load for lista_tenorezucchero from sian_t_tenore_zuccheri, with the blank null entry first
 * and an alert on an error reply.
 */
private void riempiTenoreZucchero() throws JSONException {
  lista_tenorezucchero.clear();
  lista_tenorezucchero.add(null);
  String str;
  List<String> tipoSQL=new ArrayList<String>();
  List<String> strSQL=new ArrayList<String>();
  List<String> param1=new ArrayList<String>();
  List<Boolean> lastID=new ArrayList<Boolean>();
  lastID.add(false);
  tipoSQL.add("select");
  strSQL.add("SELECT CODICE,DESCRIZIONE FROM sian_t_tenore_zuccheri ");                
  str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL,(String[][])null,(String[][])null,lastID,null);
  //eseguo il json
  String data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP,FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
  //faccio il parsing del json ricevuto dal server
  
  if(!(data_select.contains("#ERR:")))
  {
      JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                 //ciclo la riga ricevuta
       for (int i = 0; i < arrayJson.length(); i++) {
          JSONObject rec = arrayJson.getJSONObject(i);
          lista_tenorezucchero.add(new CodiceDescrizione(rec.getString("codice"),rec.getString("descrizione")));
      }  
       
  }
  else
  {
      FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR,"ERRORE","",data_select);
  }      



}

  /**
   * Hides the SIAN label and box, unticks the box and sets its text to "0". insert_update parses
   * that text, and 0 means the operation has no SIAN submission to update.
   */
  public void clearCampi() {
     
  check_idSian.setVisible(false);
  label_Sian.setVisible(false);
 
  check_idSian.setText("0");
  check_idSian.setSelected(false);

  }

    /**
     * Runs on lancio's WorkIndicatorDialog task and reports only through labelWord. It reads every
     * field, sums the quantities in table_1 and table_3, validates the three products, may create
     * the MX unload and load documents, and finally calls insert_update. "#ERR" text left in
     * labelWord makes the end notification show an alert instead of resetting the form.
     */
    public void salva() throws JSONException, IOException, FileNotFoundException, URISyntaxException, ParseException {
        String prodotto1="";
        String prodotto2="";        
        String prodotto3="";
        String prodotto4="";
        String prodotto5="";
        String titoloalcoltot1 = "", titoloalcolpot1 = "", titoloalcoltot2 = "", titoloalcoltot3 = "",
                titoloalcoltot4 = "", titoloalcoltot5 = "", titoloalcolpot2 = "",
                titoloalcolpot3 = "", titoloalcolpot4 = "", titoloalcolpot5 = "", titoloalcoleff3 = "", titoloalcoleff1 = "", perc_igp1 = "", perc_igp2 = "", perc_igp5 = "", perc_igp3 = "";
        String ente_cert1 = "", num_prot1 = "", data_ido1 = "", ente_cert3 = "", num_prot3 = "", data_ido3 = "", note_ = "", data_operazione = "";
        String temp_double = "";
        double qtaL1 = 0, qtaKg1 = 0, qtaL2 = 0, qtaKg2 = 0, qtaL3 = 0, qtaKg3 = 0, qtaL4 = 0, qtaKg4 = 0, qtaL5 = 0, qtaKg5 = 0;
        String tenore_zucchero1 = "", tenore_zucchero3 = "", trattamenti3 = "", altre_varieta1 = "", altre_varieta3 = "", esonero_deroga = "", num_doc_giust = "", data_doc_giust = "";
        
        prodotto2=editText_prodotto2.getText().trim();
        prodotto1=editText_prodotto1.getText().trim();
        prodotto3=editText_prodotto3.getText().trim();
        altre_varieta1 = editText_altrevarieta1.getText().trim();
        altre_varieta3 = editText_altrevarieta3.getText().trim();
       
        note_=note_aprt.getText().trim();

        // The date is kept in yyyy-MM-dd form for both the database and createDocMX.
        final LocalDate dataPicker = dtp_dataoper.getValue();
        if (dataPicker != null) {
            data_operazione =dataPicker.toString();
        }
        
        perc_igp1 = editText_igp1.getText().trim();
        perc_igp3 = editText_igp3.getText().trim();
        
        titoloalcolpot1 = editText_titoloalcolpot1.getText().trim();
        titoloalcolpot3 = editText_titoloalcolpot3.getText().trim();
        titoloalcoleff1 = editText_titoloalcoleff1.getText().trim();
        titoloalcoleff3 = editText_titoloalcoleff3.getText().trim();
        titoloalcoltot1 = editText_titoloalcoltot1.getText().trim();
        titoloalcoltot3 = editText_titoloalcoltot3.getText().trim();
        
        // A null selection, such as the blank first entry, leaves the code empty.
        CodiceDescrizione des = cmbx_trattamenti3.getSelectionModel().getSelectedItem();
        if (des != null) {
            trattamenti3 = des.getCodice();
        }
        
        des = cmbx_tenorezucchero1.getSelectionModel().getSelectedItem();
        if (des != null) {
            tenore_zucchero1 = des.getCodice();
        }
        
        des = cmbx_tenorezucchero3.getSelectionModel().getSelectedItem();
        if (des != null) {
            tenore_zucchero3 = des.getCodice();
        }

        // The unload totals sum every table_1 row; for example rows of 100 L and 50 L give qtaL1
        // 150. With no rows both totals stay 0.
        for (int i = 0; i < lista_1.size(); i++) {
            qtaKg1 = qtaKg1 + lista_1.get(i).getColumn_qtaKg();
            qtaL1 = qtaL1 + lista_1.get(i).getColumn_qtaL();
        }
        
        // The second product's amount fills both units. Text that is not a number makes
        // parseDouble throw, and lancio's task turns that into an "#ERR" message.
        String qta2Text = editText_qta2.getText().trim();
        if (!qta2Text.equals("")) {
            qtaKg2 = Double.parseDouble(qta2Text);
            qtaL2 = qtaKg2;
        }
        
        // The load product's entity is stored by description, as chosen in cmbx_entecert3.
        CodiceDescrizioneComboBox entecertificazione = cmbx_entecert3.getSelectionModel().getSelectedItem();
        if (entecertificazione != null) {
            ente_cert3 = entecertificazione.getDescrizione();
        }
        
        num_prot3 = editText_numprot3.getText().trim();
        
        final LocalDate dataCertificazione3 = cmbx_datacert3.getValue();
        if (dataCertificazione3 != null) {
            data_ido3 =dataCertificazione3.toString();
        }
        
        for (int i = 0; i < lista_3.size(); i++) {
            qtaKg3 = qtaKg3 + lista_3.get(i).getColumn_qtaKg();
            qtaL3 = qtaL3 + lista_3.get(i).getColumn_qtaL();
        }

        // The unload product's certification is taken from the selected item's three parts.
        CertificazioneComboBox certificazioneSelezionata = cmbx_certificazione1.getSelectionModel().getSelectedItem();
        if (certificazioneSelezionata != null) {
            num_prot1=certificazioneSelezionata.getCodice();
            ente_cert1=certificazioneSelezionata.getEntecert();
            data_ido1=certificazioneSelezionata.getDescrizione();
        }
        
        // Validation messages are collected here; the checks below can produce at most seven.
        // Filling starts at index 0, so any failed check fills the first slot, which is what stops
        // the save.
        String[] campi_vuoti = new String[30];
        int count = 0;
        
        if (prodotto1.equals("")) {
            campi_vuoti[count] = "(Prodotto Scarico) Campo bloccante";
            count++;
        } else {
            // The unload product needs a classification, a pratica_enologica value and
            // sian_cod_stato_fisico "1". Only the last element of the returned array is checked,
            // and an empty array fails all three tests.
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0; j<arr.length(); j++){
                JSONObject obj=arr.getJSONObject(j);
                atto_cert=obj.getString("sian_atto_certificato");
                classificazione=obj.getString("sian_classificazione");
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
                pratica_enologica=obj.getString("sian_pratiche_eno");   
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
            // Each failed check adds one message and advances count.
            if (classificazione.equals("")){
                campi_vuoti[count] = "(Prodotto scarico) Classificazione Campo bloccante";
                count++;
            }
            if (!stato_fisico.equals("1")){
                campi_vuoti[count] = "(Prodotto scarico) Stato Fisico Campo bloccante";
                count++;
            }
            if (pratica_enologica.equals("")){
                campi_vuoti[count] = "(Prodotto scarico) Pratica Enologica Campo bloccante";
                count++;
            }
        }
        
        if (prodotto3.equals("")) {
            campi_vuoti[count] = "(Prodotto Carico) Campo bloccante";
            count++;
        } else {
            // The load product gets the same three checks, in a different order and with its own
            // messages.
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0; j<arr.length(); j++){
                JSONObject obj=arr.getJSONObject(j);
                atto_cert=obj.getString("sian_atto_certificato");
                classificazione=obj.getString("sian_classificazione");
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
                pratica_enologica=obj.getString("sian_pratiche_eno");   
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }                    
            if (!stato_fisico.equals("1")){
                campi_vuoti[count] = "(Prodotto carico) Stato Fisico Campo bloccante";
                count++;
            }
            if (pratica_enologica.equals("")){
                campi_vuoti[count] = "(Prodotto carico) Atto/Certificato Campo bloccante";
                count++;
            }
            if (classificazione.equals("")){
                campi_vuoti[count] = "(Prodotto carico) Classificazione Campo bloccante";
                count++;
            }
        }
        
        // For the second product only the quantity must be above 0.
        if (!prodotto2.equals("")) {
            String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            JSONArray arr=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            String atto_cert="";
            String classificazione="";
            String codice_zona_viticola="";
            String pratica_enologica="";
            String stato_fisico="";
            for (int j=0; j<arr.length(); j++){
                JSONObject obj=arr.getJSONObject(j);
                atto_cert=obj.getString("sian_atto_certificato");
                classificazione=obj.getString("sian_classificazione");
                codice_zona_viticola=obj.getString("sian_cod_zona_viticola");
                pratica_enologica=obj.getString("sian_pratiche_eno");
                stato_fisico=obj.getString("sian_cod_stato_fisico");
            }
            
            // Example: an empty editText_qta2 leaves qtaKg2 at 0 and blocks the save when a second
            // product is set.
            if (qtaKg2 <= 0) {
                campi_vuoti[count] = "(Prodotto scarico2) Qta Campo bloccante";
                count++;
            }
        }

        // Each of these reads calls toString, so every key must be present in the parameters map
        // or a NullPointerException ends the save.
        HashMap parameters = FXMLDocumentController.util.getParameters();
        String MEXAL_COLLEGAMENTO = parameters.get("MEXAL_COLLEGAMENTO").toString();
        String MEXAL_COLLEGAMENTO_PRODOTTO_CONF = parameters.get("MEXAL_COLLEGAMENTO_PRODOTTO_CONF").toString();
        String MEXAL_PRODUZIONE = parameters.get("MEXAL_PRODUZIONE").toString();
        String resultMexal = "";
        
        Boolean collegamento_wbsmexallotti = Boolean.parseBoolean(parameters.get("WBS_MEXAL_LOTTI").toString());
        boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(parameters.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
        String SIGLA_WBS_MEXAL_SC = parameters.get("SIGLA_WBS_MEXAL_SC").toString();
        String SIGLA_WBS_MEXAL_CR = parameters.get("SIGLA_WBS_MEXAL_CR").toString();

        // All messages are joined with CRLF into one "#ERR:" text and salva returns before
        // anything is written.
        if (campi_vuoti[0] != null) {
            StringBuilder builder = new StringBuilder();
            for (String s : campi_vuoti) {
                if (s != null) {
                    builder.append(s + "\r\n");
                }
            }
            wd.labelWord = "#ERR:" + builder.toString();
            return;
        }

        final List<String> iva_prodotto;
        final List<String> prodotto;
        final List<Double> qta;
        final List<String> lotto;
        final List<Double> lotto_qta;
        final String causale;
                    
        // "APRT" is the causale passed to both MX documents.
        causale = "APRT";
        String ret = "";
        resultMexal = "";
        docsMX = new ArrayList<>();
        
        iva_prodotto = new ArrayList<>();
        prodotto = new ArrayList<>();
        qta = new ArrayList<>();
        lotto = new ArrayList<>();
        lotto_qta = new ArrayList<>();
        
        //controllo se occorre fare passare per la richiesta la modifica del documento di mexal
            boolean scriviMexal = false;
            // Documents are written when RICHIESTA_DOCMEXAL_MODIFICA is off, for a new operation,
            // or when an edit's overwrite was confirmed. An unconfirmed edit writes none and loads
            // the documents already linked to idRowSelected into docsMX, so insert_update links
            // them again.
            if (RICHIESTA_DOCMEXAL_MODIFICA) {
                if (flg_richiestamodificamexaldoc) {
                    scriviMexal = true;
                } else if (flag_modifica) {
                    docsMX = FXMLDocumentController.ricerca.getDocumentiFromID(String.valueOf(idRowSelected));
            } else {
                    scriviMexal = true;

                }
            } else {
                scriviMexal = true;

            }

        if (scriviMexal) {
        
        String stato_fisico="";
        // The unload product's unit decides which total goes on the document line: qtaL1 for unit
        // l, qtaKg1 for unit kg. Any other unit adds no line.
        String categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
        String um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
        String sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);
        JSONArray ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
        double massa=0, volume_nominale=0;

        // checkArtMexal answers integer text. Text containing "#ERR:" stops the save before any
        // document exists; text that is neither makes parseInt throw, which lancio reports.
        resultMexal = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto1);
        if (resultMexal.contains("#ERR:")) {
            wd.labelWord = resultMexal.trim();
            return;
        }
        
        // A value above 0 means the product has an MX article and gets a line; 0 or less adds
        // none.
        int collegato=Integer.parseInt(resultMexal);
        if (collegato >0){
            
            for (int j=0; j<ar.length(); j++){
                JSONObject obj=ar.getJSONObject(j);
                stato_fisico=obj.getString("sian_cod_stato_fisico");
                massa=obj.getDouble("sian_massa_volumica");
                volume_nominale=obj.getDouble("sian_volume_nominale");
            }
            // The product code, its VAT value from getIvaArtMexal and the quantity are appended to
            // parallel lists, with an empty lot and lot quantity 0, so index i describes line i in
            // every list.
            if (um.toLowerCase().equals("l")){
                
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
                qta.add(qtaL1);
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                lotto.add("");
                lotto_qta.add(0.0);
            }else if (um.toLowerCase().equals("kg")){
                
                qta.add(qtaKg1);
                lotto.add("");
                lotto_qta.add(0.0);        
                iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1)));
                prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto1));
            }
        }
        
               

        // The second product, if any, is added as another line of the same unload document, with
        // its single quantity for either unit.
        if (!prodotto2.equals("")) {
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto2);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto2);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //CONTROLLO SE IL PRODOTTO E' COLLEGATO ALL'ARTICOLO
            resultMexal = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto2);
        if (resultMexal.contains("#ERR:")) {
            wd.labelWord = resultMexal.trim();
            return;
        }
        
        int collegato1=Integer.parseInt(resultMexal);
        if (collegato1 >0){

                for (int j=0; j<ar.length(); j++){
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")){
                    
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));
                    qta.add(qtaL2);
                    lotto.add("");                    
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    lotto_qta.add(0.0);
                }else if (um.toLowerCase().equals("kg")){
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2));                    
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto2)));
                    qta.add(qtaKg2);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
            }
        }
        
        // The unload document (sigla SIGLA_WBS_MEXAL_SC, movement "SCA") is created only when at
        // least one line was collected. Its number comes from getNumeroDocumentoMX for
        // idRowSelected. On success the returned string is added to docsMX and labelWord is
        // emptied.
        if (prodotto.size() > 0) {
            String sigla = SIGLA_WBS_MEXAL_SC;
            String tipo_mov = "SCA";
            String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, causale, lotto, iva_prodotto, lotto_qta,idRowSelected,collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
            
            // A reply containing "#ERR" stays in labelWord and triggers the rollback below.
            if (!wd.labelWord.contains("#ERR")) {
                docsMX.add(wd.labelWord);
                wd.labelWord="";
            }

        }    
        
            // in caso di errore annulla i documenti gia' creati
            if (!wd.labelWord.equals("")){
                // Any text left in labelWord is treated as a failure. deleteDocMX removes every
                // document recorded so far, its own error replaces the message if that delete
                // fails, and salva returns without touching the database.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
            return;
        }
        
        // The same parallel lists are reused for the load document, so they are emptied first.
        prodotto.clear();
            qta.clear();
            lotto.clear();
            lotto_qta.clear();
            iva_prodotto.clear();
        
            // The load product goes through the same article check and unit choice, using qtaL3 or
            // qtaKg3.
            categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
            um=FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
            sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
            ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
            //CONTROLLO SE IL PRODOTTO E' COLLEGATO ALL'ARTICOLO
            resultMexal = FXMLDocumentController.sk1Comm.checkArtMexal(prodotto3);
        if (resultMexal.contains("#ERR:")) {
            wd.labelWord = resultMexal.trim();
            return;
            
        }
        
        int collegato1=Integer.parseInt(resultMexal);
        if (collegato1 >0){
                for (int j=0; j<ar.length(); j++){
                    JSONObject obj=ar.getJSONObject(j);
                    stato_fisico=obj.getString("sian_cod_stato_fisico");
                    massa=obj.getDouble("sian_massa_volumica");
                    volume_nominale=obj.getDouble("sian_volume_nominale");
                }
                if (um.toLowerCase().equals("l")){
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));                    
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    qta.add(qtaL3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }else if (um.toLowerCase().equals("kg")){
                    prodotto.add(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3));                   
                    iva_prodotto.add(FXMLDocumentController.util.getIvaArtMexal(FXMLDocumentController.ricerca.getProdottoMXFromWBS(prodotto3)));
                    qta.add(qtaKg3);
                    lotto.add("");
                    lotto_qta.add(0.0);
                }
        }
        
        // The load document uses SIGLA_WBS_MEXAL_CR and movement "CAR" and is created only when
        // the load product produced a line.
        if (prodotto.size() > 0) {
            String sigla = SIGLA_WBS_MEXAL_CR;
            String tipo_mov = "CAR";
            String numero=FXMLDocumentController.ricerca.getNumeroDocumentoMX(sigla, tipo_mov, idRowSelected);
            wd.labelWord = FXMLDocumentController.util.createDocMX(data_operazione, qta, prodotto, sigla, tipo_mov, causale, lotto, iva_prodotto, lotto_qta,idRowSelected,collegamento_wbsmexallotti, false, "",FXMLDocumentController.GLOBAL_MAGAZZINO,numero);
            if (!wd.labelWord.contains("#ERR")) {
                docsMX.add(wd.labelWord);
                wd.labelWord="";
            }
        }    
        
            if (!wd.labelWord.equals("")){
                // A failure on the load document also deletes the unload document created just
                // before, because both are in docsMX.
                String trw = FXMLDocumentController.util.deleteDocMX(docsMX);
                if (trw.contains("#ERR")) {
                    wd.labelWord = trw;
                }
            return;
        }        
        
        
        }
        // Reached only after validation and document steps that left no error. insert_update reads
        // docsMX from the field and writes the server reply into labelWord.
        insert_update(ente_cert1, num_prot1, data_ido1, ente_cert3, num_prot3, data_ido3, data_operazione, prodotto1, prodotto2, prodotto3, qtaKg1, qtaL1, qtaKg2, qtaL2, qtaKg3, qtaL3, perc_igp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenore_zucchero1, perc_igp3, titoloalcoltot3, titoloalcolpot3, titoloalcoleff3, tenore_zucchero3, trattamenti3, note_,altre_varieta1,altre_varieta3);
    }

    /**
     * Returns the form to a blank new operation. It empties the texts, selects the first (blank)
     * entry of each combo, sets the date to today, clears both vessel lists and the certification
     * items, and resets flag_modifica and idRowSelected. It touches JavaFX controls, so modifica
     * runs it through eseguiSuFx.
     */
    public void resetta()
    {
    note_aprt.setText("");
    //ANALISI E PRODUZIONE VINI 
    editText_prodotto2.setText("");
    editText_prodotto1.setText("");
    editText_prodotto3.setText("");
    editText_prodottodescr2.setText("");
    editText_prodottodescr1.setText("");
    editText_prodottodescr3.setText("");
    editText_igp1.setText("");
   // selectFirst picks the null entry that riempiComboBoxEnteCertificatore puts first, so salva
   // reads no entity.
   cmbx_entecert3.getSelectionModel().selectFirst();
    editText_numprot3.setText("");
    cmbx_datacert3.setValue(null);
    editText_igp3.setText("");
    editText_titoloalcoleff1.setText(""); editText_titoloalcoltot1.setText("");    editText_titoloalcolpot1.setText("");
    editText_titoloalcoleff3.setText(""); editText_titoloalcoltot3.setText("");    editText_titoloalcolpot3.setText("");
    editText_altrevarieta1.setText("");
    editText_altrevarieta3.setText("");
    // Leaving edit mode here means a save after any reset inserts a new operation instead of
    // replacing one.
    flag_modifica = false;
    dtp_dataoper.setValue(LocalDate.now());

    idRowSelected=0;
    
        // Clearing instead of replacing keeps table_1 and table_3 bound to these lists.
        lista_1.clear();
          lista_3.clear();
        
    //SPUMANTI
    editText_qta2.setText("");
    cmbx_trattamenti3.getSelectionModel().selectFirst();
    
    //ANALISI PRODOTTO
    cmbx_tenorezucchero1.getSelectionModel().selectFirst();
    cmbx_tenorezucchero3.getSelectionModel().selectFirst();
    
    //combo certificazione
    items.clear();
    cmbx_certificazione1.getSelectionModel().selectFirst();
   
    }

       // RIEMPIRE LA COMBO BOX DELLE CERTIFICAZIONI
    public void riempiComboBoxCertificazione(String prodotto) throws JSONException 
    {
    // Fills cmbx_certificazione1 from idoneitaAnagGiacenza for the unload product. Text containing
    // "[|null|]" or "[]" means no certifications and leaves the list empty. An error reply is
    // shown in an alert.
    String res =  FXMLDocumentController.ricerca.idoneitaAnagGiacenza(prodotto); 
     items.clear();
    if(!res.contains("#ERR:"))  
          {  
           // res=[|null|] o [] : nessuna certificazione
           if(!(res.contains("[|null|]") || res.contains("[]"))) 
        {
         String[] row,rowinrow; 
            // Every "null", "[" and "]" is removed, including any inside values. Rows are then
            // split on commas.
            res=res.replace("null","");
            res=res.replace("[","");
            res=res.replace("]","");
            row=res.split(",");//per righe
            for (int i=0; i<row.length; i++) {
                // Fields are split on "#@", keeping trailing empty ones, and only rows with
                // exactly three fields become items, in the order protocol, entity, date that
                // modifica also uses. Example: [P1#@E1#@D1,P2#@E2] gives one item, because the
                // second row has two fields.
                rowinrow=row[i].split("\\#@",-1);
                if(rowinrow.length == 3){
                    items.add(new CertificazioneComboBox(rowinrow[0].trim(), rowinrow[1].trim(),rowinrow[2].trim()));
                }
            }
        }
    }
    else//popup di errore
    {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", res);
    }
    // The combo is rebound even after an error, and then shows no choices.
    cmbx_certificazione1.setItems(items);
    
    
    }

    /**
     * Loads the certifying entities of the current company into lista_entecertificatore, with a
     * null first entry as the blank choice. Each item keeps the id as text and the descrizione. An
     * error reply is shown in an alert.
     */
    private void riempiComboBoxEnteCertificatore() throws JSONException {
        lista_entecertificatore.clear();
        lista_entecertificatore.add(null);
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String[]> altroValore = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();   lastID.add(false);
        tipoSQL.add("select");
        strSQL.add("SELECT id,descrizione FROM ente_certificatore WHERE "
                + "azienda='" + FXMLDocumentController.GLOBAL_AZIENDA + "' AND sotto_az='"
                + FXMLDocumentController.GLOBAL_SOTTOAZZ + "' ");
        String str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
        String data_select = FXMLDocumentController.sk1Comm
                .ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,
                        "dbInteraction#@"+str);
        if (!data_select.contains("#ERR:")) {
            JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
            JSONObject rec;
            for (int i = 0; i < arrayJson.length(); i++) {
                try {
                    rec = arrayJson.getJSONObject(i);
                    // A JSON error on any row shows an alert and returns, keeping the entries
                    // added before it.
                    lista_entecertificatore.add(new CodiceDescrizioneComboBox(rec.getInt("id") + "", rec.getString("descrizione")));
                } catch (JSONException ex) {
                    FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
                    return;
                }
            }
        }
        else  FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", data_select);

    }

    /**
     * Reads invio_sian_id and invio_sian_data for the operation and sets the SIAN controls. It
     * changes controls directly, so modifica queues it with Platform.runLater.
     */
    private void setIdSIAN(int idRowSelected) throws JSONException    {
    List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<String[]> altroValore = new ArrayList<>();
        List<Boolean> lastID = new ArrayList<>();
    String str = "", data_select="";
   String[][] tipo_ins = null, valore = null;
    String ente_cert_vecchio = "", ente_cert = "";
                lastID.add(false);
    String data_ido_vecchio = "";
    int id_sian = 0; String data_sian = "";
                
                lastID.add(false);
                tipoSQL.add("select");
                // The SQL turns the zero date into null. Only the operation id is placed in the
                // text.
                strSQL.add("SELECT invio_sian_id,IF(invio_sian_data='0000-00-00',null,invio_sian_data) AS invio_sian_data FROM c_operazioni WHERE id=" + idRowSelected + "");
                str = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, null, null, lastID, null);
                data_select = FXMLDocumentController.sk1Comm
                        .ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                    JSONObject rec;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        rec = arrayJson.getJSONObject(i);
                        // With several rows, the last one wins; with none, the id stays 0 and the
                        // controls are hidden.
                        id_sian = rec.getInt("invio_sian_id");
                        data_sian  = rec.getString("invio_sian_data");
                    }
                    // With an id above 0 the label and box are shown, and the box's text becomes
                    // the id for insert_update.
                    if (id_sian > 0) {
                        label_Sian.setVisible(true);
                        check_idSian.setVisible(true);
                        check_idSian.setText(id_sian + "");
                        // The box is ticked only when the date text is not empty, not "0000-00-00"
                        // and not "null". Any real date means the submission is already dated.
                        if (!data_sian.equals("")) {
                            if (!data_sian.equals("0000-00-00")) {
                                if (data_sian.equals("null")) {
                                    check_idSian.setSelected(false);
                                } else {
                                    check_idSian.setSelected(true);
                                }
                            } //else sarebbe -> "0000-00-00"
                            else {
                                check_idSian.setSelected(false);
                            }
                        } else {
                            check_idSian.setSelected(false);
                        }

                    } else {
                        check_idSian.setSelected(false);
                        check_idSian.setText("0");
                        label_Sian.setVisible(false);
                        check_idSian.setVisible(false);
                    }
                } else {
                    // Errors go to labelWord. Because this runs after the loading task, the end
                    // notification may already have checked labelWord.
                    wd.labelWord = "#ERR:" + data_select;
                }    
 }

    /**
     * Runs r on the JavaFX thread and waits for it. On that thread r runs at once. Elsewhere it is
     * wrapped in a FutureTask, queued with Platform.runLater, and get() blocks until it finishes.
     * Exceptions from r, or an interrupt while waiting, are only logged, and the caller goes on.
     */
    private void eseguiSuFx(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(r, null);
        Platform.runLater(task);
        try {
            task.get();
        } catch (InterruptedException | ExecutionException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads operation rowID into the form. It runs on the WorkIndicatorDialog's task thread, so
     * every control change goes through eseguiSuFx or Platform.runLater. After a blocking resetta
     * it sends one selectRS request and turns each returned row into field values and table rows.
     * flag_modifica becomes true only when the query succeeds and no row raises a JSON error.
     */
    public void modifica(int rowID) throws JSONException{
       
      
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
      
            
            
           boolean GESTIONE_VASCHE = (boolean) lis.get("GESTIONE_VASCHE");
         // resetta must finish before idRowSelected is assigned, because it sets idRowSelected
         // back to 0.
         eseguiSuFx(this::resetta);
           
            // Every later step, including the queued setIdSIAN and the next save, reads this
            // field.
            idRowSelected = rowID;
               int id_mov = 0;

            List<String> tipoSQL=new ArrayList();
            List<String> strSQL =new ArrayList();
            List<Integer> lenghtBidimensionalArray =new ArrayList();
            List<Boolean> lastID =new ArrayList();

            String str="";
            String data_select="";
             String[][] tipo_ins=null;
           String[][] valore=null;
           
            // setIdSIAN is queued and not awaited; it reads idRowSelected when it runs, after the
            // assignment above.
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    try {
                        setIdSIAN(idRowSelected);
                    } catch (JSONException ex) {
                        Logger.getLogger(TabDOLCController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
     

                 tipoSQL=new ArrayList();
            strSQL =new ArrayList();
            lenghtBidimensionalArray =new ArrayList();
            lastID =new ArrayList();
            lastID.add(false);
        
              tipoSQL.add("selectRS");
              
         // Builds temporary tables with the stock of each vessel, then reads the operation's movements with their vessels
         String strs = " DROP TEMPORARY TABLE IF EXISTS table_base;\n "
               + "DROP TEMPORARY TABLE IF EXISTS table_sopraint;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_sopramezzo;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_sottomez;\n"
                 + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
                + " DROP TEMPORARY TABLE IF EXISTS table_asopra;\n"
                 + " DROP TEMPORARY TABLE IF EXISTS table_bsopra;\n"
               + " \n"
                  +" DROP TEMPORARY TABLE IF EXISTS table_intb;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_intbsopra;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_intbjoin;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_intbjoins;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoin;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_sottomezjoinss;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_bsotto;\n"
               + " DROP TEMPORARY TABLE IF EXISTS table_bsottojoin;\n"
                 + " \n "
                 + "DROP TEMPORARY TABLE IF EXISTS table_final;\n "
                 + "\n"
               + "CREATE TEMPORARY TABLE IF NOT EXISTS table_base(\n" +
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
"ente_cert VARCHAR(255),\n" +
"id_ente BIGINT(20)\n" +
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
"INSERT INTO table_base(SELECT a.cancellato_reale,a.flg_gruppo,a.cod_committente,a.azienda,a.sotto_az,a.id,a.codice_vaso,a.tipo_vaso,a.descr_vaso,a.capacita,b.cod_tipo_vino,IF(ISNULL(SUM(b.qta_mov)),0,SUM(b.qta_mov)) AS giacenza ,c.num_prot_ido,c.data_ido,c.ente_cert,IFNULL(h.id,0) AS id_ente\n" +
"FROM gen_vasi_vinari_ana AS a \n" +
"LEFT JOIN gen_vasi_vinari_mov AS b ON a.id=b.id_vaso  \n" +
"LEFT JOIN c_movimenti AS c ON  b.id_mov=c.id\n" +
"LEFT JOIN ente_certificatore AS h ON c.ente_cert=h.descrizione AND c.azienda=h.azienda\n" +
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
"WHERE b.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND b.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND b.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND b.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' " +
"GROUP BY b.id_vaso,a.cod_tipo_vino,a.num_prot_ido,a.data_ido,a.ente_cert);\n" +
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
");\n" 
                  + "SELECT IFNULL(h.id,0) AS id_ente,f.DESCRIZIONE AS descr_tenore_zucchero,z.sian_atto_certificato,b.cod_prod_mx,a.note,a.data_doc_giustificativo,\n" +
"a.numero_doc_giustificativo,a.cod_esonero_deroga,b.tenore_zucchero,z.sian_massa_volumica,b.perc_igp,b.titolo_alcol_tot,b.titolo_alcol_pot,\n" +
"b.titolo_alcol_eff,a.invio_sian_operazione,a.note,z.descrizione,b.cod_stato_fisico,z.codice,b.id,b.tipo_mov,b.cod_tipo_vino,b.data_ido,\n" +
"b.ente_cert,b.num_prot_ido,b.litri,b.qta,b.prod_stato,a.cod_oper,a.data_oper,b.confez,b.volume,bb.flg_invio_sian,bb.codice_vaso,bb.tipo_vaso,\n" +
"bb.descr_vaso,bb.capacita,bb.qta_mov,cc.residuo,cc.totale_giacenza,cc.cancellato_reale,cc.flg_gruppo,IFNULL(cc.id,0) AS id_vaso,hh.descrizione AS descr_cod_esonero_deroga,b.trattamenti,u.DESCRIZIONE AS descr_trattamenti,b.altre_varieta,b.metodope,t.DESCRIZIONE AS descr_metodope \n" +
"FROM c_operazioni AS a \n" +
"LEFT JOIN c_movimenti AS b ON b.id_oper=a.id \n" +
"LEFT JOIN gen_tipo_vino_ana AS z ON z.codice=b.cod_tipo_vino AND z.azienda=b.azienda \n" +
"AND z.sotto_az=b.sotto_az AND z.icqrf=b.icqrf \n" +
"LEFT JOIN sian_t_tenore_zuccheri AS f ON b.tenore_zucchero=f.CODICE \n" +
"LEFT JOIN ente_certificatore AS h ON b.ente_cert=h.descrizione AND a.azienda=h.azienda \n" +
"LEFT JOIN tb_movvasi AS bb ON b.id=bb.id_mov\n"
                  + "LEFT JOIN sian_t_metodo_pratiche_enologiche AS t ON b.metodope=t.CODICE "
                  + "LEFT JOIN sian_t_trattamenti AS u ON b.trattamenti=u.CODICE "
                  + "LEFT JOIN tb_vs AS cc ON bb.id=cc.id\n" +
"LEFT JOIN sian_t_causale_obbligo_deroga AS hh ON a.cod_esonero_deroga=hh.codice WHERE a.id="+idRowSelected+" AND z.azienda='"+FXMLDocumentController.GLOBAL_AZIENDA+"' AND z.sotto_az='"+FXMLDocumentController.GLOBAL_SOTTOAZZ+"' AND z.icqrf='"+FXMLDocumentController.GLOBAL_ICQRF+"' AND z.cod_committente='"+FXMLDocumentController.GLOBAL_CODCOMM+"' ";
        

// The script first drops and recreates the temporary tables, collecting stock per vessel, product
// and certification into table_final. Ordinary vessels (flg_gruppo<>1) and group vessels
// (flg_gruppo=1) are handled separately, each with residuo ((capacita*100) - totale_giacenza)/100.
// tb_movvasi holds this operation's vessel movements. tb_vs takes table_final by id, excluding
// code @VASOWBS@ and keeping cancellato_reale empty, 'false' or null. Only the final SELECT,
// filtered on the operation id and the product registry's company keys, returns rows.
strSQL.add(strs);
         
      str=FXMLDocumentController.util.makeStringJsonDB("OFF",tipoSQL,strSQL ,(String[][]) null,(String[][]) null,lastID,null);

 
             data_select=FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT,"dbInteraction#@"+str);
            
            // Each row is one movement of the operation joined with one of its vessel movements. A
            // movement without vessels still gives one row, with null vessel fields.
            if(!data_select.contains("#ERR:")) {
                JSONArray arrayJson=FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);
                
                 int ls=0;
                        for(int i=0;i<arrayJson.length();i++){
                            try {

                                JSONObject rec = arrayJson.getJSONObject(i);
                                 String tipo_mov=   rec.getString("tipo_mov");
                                      String prod_stato=   rec.getString("prod_stato");
                                      String descrizione= rec.getString("descrizione");
                                      String cod_prod_mx = rec.getString("cod_prod_mx");
                                      String percigp= rec.getString("perc_igp");

                                double qtas=     rec.getDouble("qta");
                                // qta_mov is read through its text so a null becomes "0".
                                double qta_mov=     Double.parseDouble(rec.get("qta_mov").toString().replace("null", "0"));
                                  double litri=    rec.getDouble("litri");
                                   String titolo_alcol_pot= rec.getString("titolo_alcol_pot");
                                    String titolo_alcol_tot= rec.getString("titolo_alcol_tot");
                                    String titolo_alcol_eff= rec.getString("titolo_alcol_eff");
                                    id_mov=  rec.getInt("id");
                                    String sian_atto_certificato= rec.getString("sian_atto_certificato");
                                    String num_prot =                    rec.getString("num_prot_ido");
                           String  ente_cert =                   rec.getString("ente_cert");
                          String  data_ido = rec.getString("data_ido").replace("null","");
                          String data_oper = rec.getString("data_oper");
                                 String prodotto =                rec.getString("cod_tipo_vino");
                            String prodottodescr =             rec.getString("descrizione");
                           // id_ente is 0 when no entity matches; the null text case is mapped to
                           // 0 as well.
                           int id_ente =                    Integer.parseInt(rec.get("id_ente").toString().replace("null", "0"));
                                double massa = rec.getDouble("sian_massa_volumica");
                           String   tenore_zucchero =rec.getString("tenore_zucchero");
                                final String descr_tenore_zucchero =  rec.getString("descr_tenore_zucchero");
                                final String cod_esonero_deroga =                            rec.getString("cod_esonero_deroga");
                                final String descr_cod_esonero_deroga = rec.getString("descr_cod_esonero_deroga");
                                String trattamenti = rec.getString("trattamenti").replace("null","");
                                String descr_trattamenti = rec.getString("descr_trattamenti").replace("null","");
                                String data_doc_giustificativo = rec.getString("data_doc_giustificativo").replace("null","");
                               String numero_doc_giustificativo = rec.getString("numero_doc_giustificativo").replace("null","");
                               final String note =                        rec.getString("note").replace("null","");
                                final String altre_varieta =                      rec.getString("altre_varieta").replace("null","");
                                String metodope =  rec.getString("descr_metodope").replace("null","");
                                // capacita follows the same null-to-zero reading.
                                double capacita = Double.parseDouble(rec.get("capacita").toString().replace("null", "0"));
                                // The value goes through BigDecimal parsing of the text; a null
                                // totale_giacenza or residuo (a row with no vessel) is read as 0.
                                double giacenza = new BigDecimal(rec.get("totale_giacenza").toString().replace("null", "0")).doubleValue();  
                                double residuo = new BigDecimal(rec.get("residuo").toString().replace("null", "0")).doubleValue();  
                                // id_vaso comes from IFNULL(cc.id,0), so it is "0" when the vessel
                                // movement has no matching tb_vs row; the load branch relies on
                                // that.
                                String id_vaso = rec.get("id_vaso").toString();
                                String codice_vaso = rec.get("codice_vaso").toString();
                                String descr_vaso = rec.get("descr_vaso").toString();
                                String flg_invio_sian = rec.get("flg_invio_sian").toString().replace("null", "0");
                                        
                                       // Note and date belong to the operation, so every row
                                       // queues the same values.
                                       Platform.runLater(() -> note_aprt.setText(note));
                                       
                                       if(!data_oper.equals("")) {
                                       Platform.runLater(() -> dtp_dataoper.setValue(LocalDate.parse(data_oper)));
                                            } 
                         // qta_mov is the quantity moved into or out of the vessel. For a row with
                         // no vessel it is null and is read as 0.
                         BigDecimal qta = new BigDecimal(qta_mov);
                            // Unload rows (S with prod_stato B) go to table_1 with the stored
                            // negative quantity made positive. kg uses massa only when it lies
                            // strictly between 0 and 99, otherwise it equals the litres, and it is
                            // rounded up when KG_ROUNDUP is set. Example: qta_mov -150 with massa
                            // 1.02 gives 150 L and 153.000 kg.
                            if(tipo_mov.equals("S") && prod_stato.equals("B")) {
                                boolean relbool=   Integer.parseInt(flg_invio_sian)==1;
                                qta =qta.multiply(new BigDecimal(-1));
                                double kg = 0.0;
                                                                            if (massa > 0 && massa < 99) {
                                                                                kg = FXMLDocumentController.util.MyMathRound(qta.doubleValue() * massa, 3);
                                                                            } else {

                                                                                kg = qta.doubleValue();

                                                                            }
                                                                            double L = qta.doubleValue();
                                                                            // KG_ROUNDUP is reread from the parameters for each
                                                                            // row into a local that hides the field.
                                                                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");

                                                                            if (KG_ROUNDUP) {

                                                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                                            }
                                                                            

                                // A tenore code is kept only when present, together with its
                                // description.
                                CodiceDescrizione tf = null;
                                                                            if(!tenore_zucchero.equals("")) {
                                                      tf = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero);
                                                                            }
                                                                            
                                                                      // The row's certification is rebuilt: the date text
                                                                      // has its dashes turned into slashes for
                                                                      // parseStringToDate, and the entity's id is looked
                                                                      // up from its description and company.
                                                                      final String num_prots = rec.getString("num_prot_ido");
           final String                  ente_certs = rec.getString("ente_cert");
                                 final String                   data_idos = rec.getString("data_ido").replace("null","");
                                                                                        Date dt = null;
                                                                                        if (!data_idos.equals("")) {
                                                                                            dt = FXMLDocumentController.util.parseStringToDate(data_idos.replace(
                                                                                                    "-",
                                                                                                    "/"));

                                                                                        }   
                                                                           CodiceDescrizione enter = null;
                                                                                        if (!ente_certs.equals("")) {
                                                                                      enter =  new CodiceDescrizione(FXMLDocumentController.ricerca.getIdFromEnteCert(ente_certs,
                                                                                                FXMLDocumentController.GLOBAL_AZIENDA),ente_certs);

                                                                                        }
                                                                             
                                                           

                           // Litres and kg are rounded to three decimals. The invio flag comes
                           // from flg_invio_sian equal to 1.
                           final ColumnTablePoolCompleta rigaScarico = new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso,
                                                    giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, tf, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3),
                                                    relbool, "",num_prots,enter, dt,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita);
                           Platform.runLater(() -> lista_1.add(rigaScarico));
                           
                           // The unload product's fields and combos are filled on the FX thread.
                           // Setting editText_prodotto1 fires onProdotto1Changed, which opens a
                           // search only for a one-character code.
                           Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                           editText_igp1.setText(percigp);
                           editText_titoloalcoltot1.setText(titolo_alcol_tot);
                           editText_titoloalcolpot1.setText(titolo_alcol_pot); 
                           editText_titoloalcoleff1.setText(titolo_alcol_eff);
                           editText_altrevarieta1.setText(altre_varieta);
                           if(!tenore_zucchero.equals("")) {
                                CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero.replace("null",""));
                                if(cod!=null)
                                 cmbx_tenorezucchero1.getSelectionModel().select(cod);
                           } else {
                               cmbx_tenorezucchero1.getSelectionModel().selectFirst();
                           }
                          if(!num_prots.equals("")) {
                              CertificazioneComboBox cetrte = new CertificazioneComboBox(num_prots,ente_certs,data_idos);
                              cmbx_certificazione1.getSelectionModel().select(cetrte);
                          } else {
                             cmbx_certificazione1.getSelectionModel().selectFirst(); 
                          }
                           // The code field was already locked by modificaMovimentazione, so the
                           // loaded product cannot be retyped.
                           editText_prodotto1.setText(prodotto);
                           editText_prodottodescr1.setText(descrizione);
                                }
                            });
                          
                           
                            } else if(tipo_mov.equals("S") && prod_stato.equals("I1")) {
                                // Second-product rows (S with prod_stato I1) set only the code,
                                // the description and the single quantity field.
                                Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                editText_prodotto2.setText(prodotto);
                                editText_prodottodescr2.setText(descrizione);
                                // qtas is the movement's own qta column, not the vessel quantity,
                                // stored negative and shown positive. The second group of fields
                                // shows only one total.
                                editText_qta2.setText(String.valueOf(-qtas));
                                }
                                
                                
                            });
                            } else if(tipo_mov.equals("C") && prod_stato.equals("F")) {
                               // Load rows (C with prod_stato F) use the positive qta_mov as
                               // litres and the same kg rule as unload rows.
                               String num_prots = rec.getString("num_prot_ido");
           final                    String ente_certs = rec.getString("ente_cert");
                                 String data_idos = rec.getString("data_ido").replace("null","");
                             boolean relbool=   false;
                             if(Integer.parseInt(flg_invio_sian)==1) {
                               relbool=   true;
                             }
                             double kg = 0.0;
                                                                            if (massa > 0 && massa < 99) {
                                                                                kg = FXMLDocumentController.util.MyMathRound(qta.doubleValue() * massa, 3);
                                                                            } else {

                                                                                kg = qta.doubleValue();

                                                                            }
                                                                            double L = qta.doubleValue();
                                                                            boolean KG_ROUNDUP = (boolean) lis.get("KG_ROUNDUP");

                                                                            if (KG_ROUNDUP) {

                                                                                kg = FXMLDocumentController.util.RoundUpCeiling(kg);
                                                                            }
                                                                              // With a vessel, the row mirrors the unload case. A
                                                                              // load movement without a vessel (id_vaso 0) becomes
                                                                              // a row keyed by the movement id, with stock from
                                                                              // giacenzaVino (the litri of its last element),
                                                                              // litres from the movement's litri, and kg from its
                                                                              // qta.
                                                                              if (Integer.parseInt(id_vaso) > 0) {   
                            final ColumnTablePoolCompleta rigaCarico = new ColumnTablePoolCompleta(Integer.parseInt(id_vaso), prodotto, prodottodescr, codice_vaso, descr_vaso,
                                                    giacenza, residuo, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null, FXMLDocumentController.util.MyMathRound(L, 3), FXMLDocumentController.util.MyMathRound(kg, 3),
                                                    relbool, "","",null, null,cod_prod_mx,"","",0.0,"","","","","","","","","",capacita  );
                            Platform.runLater(() -> lista_3.add(rigaCarico));
                                                                              } else {
                                                                                  // giacenzaVino is called with empty certification
                                                                                  // fields; with an empty result the stock shown is 0.
                                                                                  JSONArray ar = FXMLDocumentController.ricerca.giacenzaVino(prodotto, "", "", false);
                                                                                  double giacenza_back = 0.0;
                                                                                  for (int j = 0; j < ar.length(); j++) {

                                                                                      JSONObject obj = ar.getJSONObject(j);
                                                                                      giacenza_back = FXMLDocumentController.util.MyMathRound(obj.getDouble("litri"), 3);

                                                                                  }
                                                                                  final ColumnTablePoolCompleta rigaSenzaVaso = new ColumnTablePoolCompleta(id_mov, prodotto, prodottodescr,"", "",
                                                                                        giacenza_back, 0.0, percigp, titolo_alcol_tot, titolo_alcol_pot, titolo_alcol_eff, null,  FXMLDocumentController.util.MyMathRound(litri, 3),FXMLDocumentController.util.MyMathRound(qtas, 3),
                                                                                      false, "","",null, null,cod_prod_mx,"","",0.0,"","","","","","","","","",0.0  );
                                                                                  Platform.runLater(() -> lista_3.add(rigaSenzaVaso));
                                                                              }

                            // Load-side fields are set once per load row; all of them carry the
                            // same product values.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    editText_prodotto3.setText(prodotto);
                                    editText_prodottodescr3.setText(descrizione);
                                    editText_igp3.setText(percigp);
                                    editText_titoloalcoltot3.setText(titolo_alcol_tot);
                                      editText_titoloalcolpot3.setText(titolo_alcol_pot);    
                                      editText_titoloalcoleff3.setText(titolo_alcol_eff);
                                      editText_altrevarieta3.setText(altre_varieta);
                                       // An empty entity selects the blank first entry; otherwise
                                       // an item is built from id_ente and the entity text.
                                       if(ente_cert.equals("")) {
                                                                     cmbx_entecert3.getSelectionModel().selectFirst();
                                                                } else {
                                                                       CodiceDescrizioneComboBox we = new CodiceDescrizioneComboBox(id_ente+"",ente_cert);
                                                                       if(we!=null)
                                                                    cmbx_entecert3.getSelectionModel().select(we);
                                                                   }
                                                                  
                                      editText_numprot3.setText(num_prot);
                                      // A non-empty data_ido is given to LocalDate.parse, so it
                                      // must be yyyy-MM-dd text.
                                      if(!data_ido.equals("")) {
                                      cmbx_datacert3.setValue(LocalDate.parse(data_ido));
                                          } else {
                                          cmbx_datacert3.setValue(null);
                                          }
                                      // Tenore and treatment codes select items built from code
                                      // and description, with "null" stripped from the
                                      // description. An empty code selects the blank entry.
                                      if(!tenore_zucchero.equals("")) {
                                                              CodiceDescrizione cod = new CodiceDescrizione(tenore_zucchero,descr_tenore_zucchero.replace("null",""));
                                                              if(cod!=null)
                                                               cmbx_tenorezucchero3.getSelectionModel().select(cod);
                                                         } else {
                                                             cmbx_tenorezucchero3.getSelectionModel().selectFirst();
                                                         }
                                      if(!trattamenti.equals("")) {
                                                              CodiceDescrizione cod = new CodiceDescrizione(trattamenti,descr_trattamenti.replace("null",""));
                                                              if(cod!=null)
                                                               cmbx_trattamenti3.getSelectionModel().select(cod);
                                                         } else {
                                                             cmbx_trattamenti3.getSelectionModel().selectFirst();
                                                         }
                                }
                            });
                        
                            }
                
                            } catch (JSONException ex) {
                                // A JSON error on any row stops loading with an "#ERR:" message.
                                // Rows already queued still appear and flag_modifica stays false,
                                // so a later save inserts a new operation.
                                wd.labelWord="#ERR:"+ex.toString();
                                       return;
                            } catch (ParseException ex) {
                                // A date conversion error is only logged, and the remaining rows
                                // are still read.
                                Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            
                            
                        }
                        
                       // Edit mode starts after every row has been read, so the next save deletes
                       // and re-inserts this operation.
                       flag_modifica = true;
                         
            } else {
                // A server error leaves the form reset by resetta and reports the reply through
                // labelWord.
                wd.labelWord="#ERR:"+data_select;
                            return;
            }
        } catch (IOException | URISyntaxException | JSONException ex) {
            wd.labelWord="#ERR:"+ex.toString();
                       return;
        }
            
        
    }

    /**
     * Builds the list of SQL statements for the operation (movements, vessel movements,
     * SIAN update, MX documents) and sends them to the server in a single request.
     */
    public void insert_update(String ente_cert1, String num_prot1, String data_ido1,
            String ente_cert3, String num_prot3, String data_ido3,
            String data_operazione, String prodotto1,String prodotto2,String prodotto3,           
            double qtaKg1,double qtaL1,double qtaKg2,double qtaL2,double qtaKg3,double qtaL3,
            String percigp1,String titoloalcoltot1,String titoloalcolpot1,String titoloalcoleff1,String tenorezucchero1,
            String percigp3,String titoloalcoltot3,String titoloalcolpot3,String titoloalcolef3,String tenorezucchero3,
            String trattamenti,String note,String altre_varieta1,String altre_varieta3
            )
    {
        // Statements are collected in parallel lists (tipoSQL, strSQL, lastID,
        // lenghtBidimensionalArray) plus the parameter rows tipo_ins and valore, indexed by
        // iterator, and sent in one makeStringJsonDB request. The reply, or "#ERR:" with an
        // exception message, ends up in labelWord.
        try
        {
      
            int iterator = 0;
            Double qtakgC = 0.0d;
            Double qtaLC = 0.0d;
            int iteratorVasca = 0;
            int iteratorProdotto = 0;
            double qtaKg = 0;
            String num_protC = "";
            String data_idoC = "";
            String ente_certC = "";
            List<String> tipoSQL = new ArrayList<>();
            List<String> strSQL = new ArrayList<>();
            List<Integer> lenghtBidimensionalArray = new ArrayList<>();
            List<Boolean> lastID = new ArrayList<>();
            String str = "";
            String data_select="";
            String[][] tipo_ins = null;
            String[][] valore = null;
            int size1 = table_1.getItems().size();
            int size3 = table_3.getItems().size();
            // mo counts the fixed statements: the operation INSERT and its SET @id_oper, plus the
            // DELETE of the old row when editing.
            int mo = 2;
            if (flag_modifica)
            {
                mo = 3;
            }
              // idsi adds the SIAN UPDATE row for operations carrying a submission id.
              int idsi=0;
             if(Integer.parseInt(check_idSian.getText())>0)
              {
                  idsi=1;
              }
             
            int mas1=0;
            int mas2=0; 
            int mas3=0;
          
             String stato_fisico="";
             String categoria="";
             String um="";
             String sian="";
             JSONArray ar=null;
             double massa=0;
             double volume_nominale=0; 
             
              String prodotto=prodotto1;
             //** controlliamo se dobbiamo fare l'unload dopo ogni operazione
               categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
               um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
               sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
               
               ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               
               massa=0;
               volume_nominale=0;
               for(int j=0; j<ar.length();j++)
               {
                   JSONObject obj=ar.getJSONObject(j);
                   stato_fisico=obj.getString("sian_cod_stato_fisico");
                   massa=obj.getDouble("sian_massa_volumica");
                   volume_nominale=obj.getDouble("sian_volume_nominale");
               }
               
               
            // The unload product takes its INSERT, its SET @id_mov, and one row per table_1 vessel
            // when it is measured in l, or in kg with a massa; otherwise only the two fixed rows.
            if(   (massa>0  &&    um.toLowerCase().equals("kg") ||   um.toLowerCase().equals("l")))
            {
               mas1=mas1+2+size1;
            }
            else
            {
               mas1=mas1+2;  
            }
            
              prodotto=prodotto3;
             //** controlliamo se dobbiamo fare l'unload dopo ogni operazione
               categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto);
               um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
               sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto);
               
               ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               
               massa=0;
               volume_nominale=0;
               for(int j=0; j<ar.length();j++)
               {
                   JSONObject obj=ar.getJSONObject(j);
                   stato_fisico=obj.getString("sian_cod_stato_fisico");
                   massa=obj.getDouble("sian_massa_volumica");
                   volume_nominale=obj.getDouble("sian_volume_nominale");
               }
               if((massa>0  &&    um.toLowerCase().equals("kg") ||   um.toLowerCase().equals("l")))
            {
               mas3=mas3+2+size3;
            }
            else
            {
               mas3=mas3+2;  
            }
          
            
            // The second product adds one INSERT and no vessel rows.
            if(!prodotto2.equals(""))
               mas2++; 
             
            // Rows needed in tipo_ins and valore; each row holds up to 40 parameters. Example: a
            // new operation with 2 unload vessels, 1 load vessel, a second product, all in litres,
            // no SIAN id and 2 documents gives 2 + 2 + 0 + 4 + 1 + 3 = 12. The count must equal
            // the statements added below, or iterator runs past the arrays.
            int num_righe =  mo + docsMX.size() +idsi+mas1+mas2+mas3;
            tipo_ins = new String[num_righe][40];
            valore = new String[num_righe][40];
            //se è una modifica eliminiamo l'operazione precedente
            if (flag_modifica)
            {
                // Editing replaces the operation: the old c_operazioni row is deleted first, in
                // the same request, before the new one is inserted.
                strSQL.add("DELETE FROM c_operazioni WHERE id=" + idRowSelected);
                tipoSQL.add("delete");
                lastID.add(false);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                lenghtBidimensionalArray.add(0);
                iterator++;
            }

                // insert_c_operazioni fills sqlUtil's lists for one INSERT with cod_oper "AP", the
                // date and the note. They are appended to this request and to the current
                // parameter row.
                FXMLDocumentController.sqlUtil.insert_c_operazioni(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,
                        FXMLDocumentController.GLOBAL_ICQRF, "AP", data_operazione, "0", "", "0", "0", "0", "0", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", FXMLDocumentController.GLOBAL_CODCOMM, "", note, "1", "", "", "", "0", "", "", "", "");
               
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // Setting @id_oper right after the insert keeps the new operation id in a session
                // variable that every later statement references. Another INSERT placed between
                // them would change LAST_INSERT_ID first.
                strSQL.add("SET @id_oper:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
                
            
            
            //** START MOV
                String cod_prod_mx="";
                String res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto1);
                // If the MX code lookup returns "#ERR", the method stops without sending anything
                // and reports the error in wd.labelWord.
                if(res.contains("#ERR")) {
                    wd.labelWord="#ERR:Codice prodotto Mexal non recuperato: "+prodotto1;
                    return;
                }
                // "null" in the reply is turned into an empty MX product code.
                cod_prod_mx=res.replace("null", "");
                
                 stato_fisico="";
                 categoria="";
                 um="";
                 sian="";
                 ar=null;
                 massa=0;
                 
                 // Unit, state and massa are read again for the unload product. The same condition
                 // as the count above decides whether vessel rows are written.
                 categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto1);
                 um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
                 sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto1);

                 ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
                 
                 massa=0;
                 for(int j=0; j<ar.length();j++)
                 {
                     JSONObject obj=ar.getJSONObject(j);
                     stato_fisico=obj.getString("sian_cod_stato_fisico");
                     massa=obj.getDouble("sian_massa_volumica");
                 }
                 
                 // Unload movement: type S, prod_stato B, the certification from
                 // cmbx_certificazione1, and kg and litres negated. Example: qtaKg1 150 is written
                 // as "-150.0".
                 FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto1, num_prot1, ente_cert1, data_ido1, "0", (-1.0 * qtaKg1) + "", (-1.0 * qtaL1) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "B", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp1, titoloalcoltot1, titoloalcolpot1, titoloalcoleff1, tenorezucchero1, "", "", "", "", altre_varieta1);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);

                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // @id_mov holds the unload movement's id for the vessel rows that follow.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            
            //** controlliamo se dobbiamo fare l'unload dopo ogni operazione
             if(   (um.toLowerCase().equals("l")   ||   um.toLowerCase().equals("kg")   &&   massa>0 ))
            { 
                //unload vasche **************************
                for (int i=0; i<size1;i++)
                {   
                    // flg_invio is 1 only when the invio column is checked.
                    int flg_invio=0;
                  
                    if(lista_1.get(i).getColumn_invio())
                    {
                       flg_invio=1; 
                    }
                    // One vessel movement per table_1 row, operation code "AP", with the row's
                    // litres negated. table_1 displays lista_1, so both index the same rows.
                    FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov", table_1.getItems().get(i).getColumn_id() + "", "0", "AP",prodotto1, (-1.0 * table_1.getItems().get(i).getColumn_qtaL()) + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                    strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                    tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                    lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                    lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                    tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                    valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                    iterator++;
                    
                } //end for unload vasche **************************
             }
                
            //** END MOV
            
             
             
             //*******SECONDO PRODOTTO
              if(!prodotto2.equals("")) { 
             // The second product's movement is type S with prod_stato I1, no certification and no
             // vessel rows, so it needs no SET @id_mov.
             cod_prod_mx="";
             res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto2);
             if(res.contains("#ERR")) {
                    wd.labelWord="#ERR:Codice prodotto Mexal non recuperato: "+prodotto2;
                    return;
             }
             cod_prod_mx=res.replace("null", "");
            //** START MOV
           FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "S", prodotto2, "", "", "", "0", (-1.0 * qtaKg2) + "", (-1.0 * qtaL2) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "I1", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", "", "", "", "", "", "", "", "", "", "");
            strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
            tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
            lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
            lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
            tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
            valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            //** END MOV
            iterator++; 
            
       
        }//END PRODOTTO2 
       
                   //PRODOTTO 3
               stato_fisico="";
               categoria="";
               um="";
               sian="";
               ar=null;
               massa=0;
               
                 cod_prod_mx="";
                 res=FXMLDocumentController.ricerca.getMXProdottoFromProdotto(prodotto3);
                 if(res.contains("#ERR")) {
                    wd.labelWord="#ERR:Codice prodotto Mexal non recuperato: "+prodotto3;
                    return;
                 }
                 cod_prod_mx=res.replace("null", "");
               
                    stato_fisico="";
                     categoria="";
                     um="";
                     sian="";
                     ar=null;
                     massa=0;
               
               categoria=FXMLDocumentController.ricerca.getCategoriaProdottofromProdotto(prodotto3);
               um= FXMLDocumentController.ricerca.getUMfromCategoriaProdotto(categoria);
               sian=FXMLDocumentController.ricerca.getSianAnaProdotto(prodotto3);
               
               ar=FXMLDocumentController.jsonUtil.strJsonToJSONArray(sian);
               
               massa=0;
               for(int j=0; j<ar.length();j++)
               {
                   JSONObject obj=ar.getJSONObject(j);
                   stato_fisico=obj.getString("sian_cod_stato_fisico");
                   massa=obj.getDouble("sian_massa_volumica");
               }
                 
                // Load movement: type C, prod_stato F, positive totals, certification from the
                // third group's fields, and the trattamenti code.
                FXMLDocumentController.sqlUtil.insert_c_movimenti(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ, "@id_oper", "C", prodotto3, num_prot3, ente_cert3, data_ido3, "0", (qtaKg3) + "", (qtaL3) + "", stato_fisico, FXMLDocumentController.GLOBAL_ICQRF, "F", "0", FXMLDocumentController.GLOBAL_CODCOMM, cod_prod_mx, "", percigp3, titoloalcoltot3, titoloalcolpot3, titoloalcolef3, tenorezucchero3, "", "", "", trattamenti, altre_varieta3);
                 
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
            
                iterator++;
                lastID.add(false);
                tipoSQL.add("insert");
                // @id_mov now points to the load movement, so the vessel rows below attach to it
                // and not to the unload one.
                strSQL.add("SET @id_mov:=(LAST_INSERT_ID());");
                lenghtBidimensionalArray.add(0);
                tipo_ins[iterator][0] = "";
                valore[iterator][0] = "";
                iterator++;
            
            //aggiorniamo le vasche
              if(   (um.toLowerCase().equals("l")   ||   um.toLowerCase().equals("kg")   &&   massa>0 ))
            { 
              for (int i=0; i<size3 ;i++)
            {
                int flg_invio=0;
                if(lista_3.get(i).getColumn_invio())
                {
                   flg_invio=1; 
                }
                       // One positive vessel movement per table_3 row, written only for l or
                       // kg-with-massa products.
                       FXMLDocumentController.sqlUtil.insert_gen_vasi_vinari_mov(FXMLDocumentController.GLOBAL_AZIENDA, FXMLDocumentController.GLOBAL_SOTTOAZZ,"@id_mov", lista_3.get(i).getColumn_id() + "", "0", "AP", prodotto3, table_3.getItems().get(i).getColumn_qtaL() + "", FXMLDocumentController.GLOBAL_ICQRF, FXMLDocumentController.GLOBAL_CODCOMM,flg_invio+"");
                       strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                       tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                        lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                        lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                        tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                        valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                        iterator++;
                    
            }
            }
            
           
           
            //** START UPDATE INVIO SIAN 
             if(Integer.parseInt(check_idSian.getText().trim())>0)
             {
                 // Runs only for operations carrying a SIAN id. A ticked box, or an unticked one
                 // without a confirmed date change, keeps the id and stamps today's date. Unticked
                 // with controlIfChangeDate true sets the id to 0 and the date to '0000-00-00'.
                 // The WHERE uses @id_oper, the newly inserted row.
                 lastID.add(false);
                 tipoSQL.add("update");
                 boolean er=check_idSian.isSelected();
                 String hj="UPDATE c_operazioni SET invio_sian_id=";
                 if(er)
                     hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                 else if(!er && !controlIfChangeDate)
                     hj+=Integer.parseInt(check_idSian.getText())+",invio_sian_data='"+LocalDate.now().toString()+"' ";
                 else if(!er && controlIfChangeDate )
                     hj+="0,invio_sian_data='0000-00-00' "; 
                 
                 hj+="WHERE id=@id_oper";
                 strSQL.add(hj);
                 lenghtBidimensionalArray.add(0);
                 tipo_ins[iterator][0] = "";
                 valore[iterator][0] = "";
                 iterator++;
             }
            //** END UPDATE INVIO SIAN
            
         
            
            //  SISTEMARE I MOVIMENTI MX 
             for(int i=0;i<docsMX.size();i++)
            {
                // Each entry is split on "|" into sigla, serie, numero, date, tipo_mov, causale
                // and magazzino. Numeric parts are parsed as doubles and floored, so "25.0"
                // becomes 25.
                String[] a=docsMX.get(i).trim().split("\\|");
                String sigla=a[0];
                int serie=(int)Math.floor(Double.parseDouble(a[1]));
                int numero=(int)Math.floor(Double.parseDouble(a[2]));
                int causale=(int)Math.floor(Double.parseDouble(a[5]));
                int magazzino=(int)Math.floor(Double.parseDouble(a[6]));
                // Year, month and day are taken at positions 0-3, 5-6 and 8-9 of the date part.
                // Shorter text throws, and the catch below reports it.
                String anno=a[3].substring(0, 4);
                String mese=a[3].substring(5, 7);
                String gg=a[3].substring(8, 10);
                String data=anno+"-"+mese+"-"+gg;
                String tipo_mov=a[4];
                
                // Each document is linked to @id_oper, so edited operations keep their documents
                // on the new row.
                FXMLDocumentController.sqlUtil.insert_c_movimenti_mx(FXMLDocumentController.GLOBAL_AZIENDA,FXMLDocumentController.GLOBAL_SOTTOAZZ, FXMLDocumentController.GLOBAL_ICQRF,"@id_oper", sigla,serie+"",numero+"",data , causale+"", magazzino+"", "", "", "", "", "", "", "", "", "", "", "", "", "", tipo_mov,FXMLDocumentController.GLOBAL_CODCOMM);
                strSQL.addAll(FXMLDocumentController.sqlUtil.strSQL);
                tipoSQL.addAll(FXMLDocumentController.sqlUtil.tipoinsSQL);
                lenghtBidimensionalArray.addAll(FXMLDocumentController.sqlUtil.lengthSQL);
                lastID.addAll(FXMLDocumentController.sqlUtil.lastID);
                tipo_ins[iterator] = FXMLDocumentController.sqlUtil.tipovaloreSQL.toArray(new String[0]);
                valore[iterator] = FXMLDocumentController.sqlUtil.valoreSQL.toArray(new String[0]);
                
                iterator++;
                
            }   //** END MX
             
            // Everything goes in one request. Nothing reaches the database if an exception occurs
            // before this point.
            str = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + str);

            wd.labelWord = data_select;
            

        } catch (Exception ex) {
            // Any exception, including an overrun of the parameter arrays, ends as "#ERR:" plus
            // its message.
            wd.labelWord = "#ERR:" + ex.getMessage();
        }
    }

    /**
     * Starts the save in the background. When an edit is saved with RICHIESTA_DOCMEXAL_MODIFICA
     * on, the user is first asked whether to overwrite the MX documents: OK sets
     * flg_richiestamodificamexaldoc and any other answer clears it. A new operation always clears
     * it. salva then runs in a new WorkIndicatorDialog task.
     */
    private void lancio()
    {
        try {
            HashMap lis = FXMLDocumentController.util.getParameters();
            boolean RICHIESTA_DOCMEXAL_MODIFICA = Boolean.parseBoolean(lis.get("RICHIESTA_DOCMEXAL_MODIFICA").toString());
            if (flag_modifica && RICHIESTA_DOCMEXAL_MODIFICA) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("MEXAL");
                String s = "Sovrascrivere i documenti su Mexal ?";
                alert.setContentText(s);

                // Cleared before asking, so closing the dialog counts as no overwrite.
                flg_richiestamodificamexaldoc = false;
                Optional<ButtonType> result = alert.showAndWait();
                if ((result.isPresent()) && (result.get() == ButtonType.OK)) {
                    flg_richiestamodificamexaldoc = true;
                }
            } else {
                flg_richiestamodificamexaldoc = false;
            }
            
            // The dialog is created before its notification and task are registered, and both
            // refer to it through the field.
            wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
            
        // On "#ERR" the alert shows the text and the form keeps its values for another attempt.
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {                
                try {                    
                    // On success the form is reset and unlocked, the list reloaded and
                    // flag_modifica cleared. A JSON error while reloading is only logged.
                    resetta();                    
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();                  
                    resetta();     
                    refreshLista();
                    flag_modifica = false;                  
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
            // salva() runs inside the work-indicator task; exceptions thrown there are logged
            // and written to labelWord as an error, so the end notification reports them.
            wd.exec("123",(o) -> {
                try {
                    salva();
                } catch (Exception ex) {
                    wd.labelWord = "#ERR:" + ex.toString();
                    Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
                }
                return 1;
            });
            
        } catch (IOException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JSONException ex) {
            Logger.getLogger(TabAPRTController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs elimina for the chosen operation on a WorkIndicatorDialog task. The end notification
     * shows an alert when labelWord contains "#ERR"; otherwise it clears the form, hides the SIAN
     * controls and reloads the list.
     */
    private void lancioElimina(ColumnTableOperazioniCantina oper) 
    {
        wd = new WorkIndicatorDialog(table_operazioni.getScene().getWindow(), "Caricamento in corso...");
        wd.addTaskEndNotification((result) -> {
            if (wd.labelWord.contains("#ERR")) {
                String h = wd.labelWord;
                wd = null;
                FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", h);
            } else {
                try {
                    editText_prodotto2.setEditable(true);
                    editText_prodotto1.setEditable(true);
                    editText_prodotto3.setEditable(true);
                    clearCampi();
                    resetta();
                    refreshLista();                
                    check_idSian.setVisible(false);
                    label_Sian.setVisible(false);
                    check_idSian.setText("0");
                    check_idSian.setSelected(false);
                    FXMLDocumentController.toast.startToast("Operazione completata.", "SUCCESSO", "SUCCESSO");
                } catch (JSONException ex) {
                    Logger.getLogger(TabCASDController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            wd = null;
        });
        // The operation id is read inside the task; an exception from elimina becomes "#ERR:" text
        // in labelWord.
        wd.exec("123",(o) -> {
            try {
                int id_delete = oper.getColumn_id();
                elimina(id_delete);
            } catch (Exception ex) {
                wd.labelWord = "#ERR:" + ex.toString();
                Logger.getLogger(ConfStampaPrevisioniController.class.getName()).log(Level.SEVERE, null, ex);
            }
            return 1;
        });
    }

    /**
     * Deletes operation id_delete. Its MX documents are deleted first, one by one; then its SIAN
     * id, code and date are read, then its movement ids, and one request removes the c_operazioni
     * row. Every path returns false, so callers read the outcome from labelWord only.
     */
    public boolean elimina(int id_delete) 
    {
        int id_sian_deri = 0;
        String cod_oper_de = "";
        List<String> tipoSQL = new ArrayList();
        List<String> strSQL = new ArrayList();
        List<Integer> lenghtBidimensionalArray = new ArrayList();
        List<Boolean> lastID = new ArrayList();
        String str = "";
        String data_oper = "";
        String data_select = "";
        String[][] tipo_ins = (String[][]) null;
        String[][] valore = (String[][]) null;
        String strJson = "";
        
        try {
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            
            strSQL = new ArrayList();
            tipoSQL = new ArrayList();
            lastID = new ArrayList();
            
            lastID.add(false);
            // A reply of exactly [] means no linked documents and skips the MX step.
            strSQL.add("SELECT tipo_mov,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_magazzino,mx_doc_data,mx_doc_clifor FROM c_movimenti_mx "
                    + " WHERE id_oper=" + id_delete);
            tipoSQL.add("select");
            strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

            data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
            if (!data_select.contains("#ERR:")) {
                if (!data_select.equals("[]")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for(int i = 0; i < arrayJson.length(); ++i) {
                        try {
                            // deleteDocMexal takes arrays, so each document is sent alone in
                            // one-element arrays, with dashes removed from its date.
                            int[] mx_num = new int[1];
                            String[] mx_data = new String[1];
                            String[] mx_cod_cli = new String[1];
                            String[] mx_sigla = new String[1];
                            int[] mx_ser = new int[1];
                            int[] mx_mag = new int[1];
                            
                            JSONObject rec = arrayJson.getJSONObject(i);
                            mx_sigla[0] = rec.getString("mx_doc_sigla");
                            mx_data[0] = rec.getString("mx_doc_data").replace("-", "");
                            mx_mag[0] = rec.getInt("mx_doc_magazzino");
                            mx_num[0] = rec.getInt("mx_doc_num");
                            mx_ser[0] = rec.getInt("mx_doc_ser");
                            mx_cod_cli[0] = rec.getString("mx_doc_clifor");
                            
                            // The first failing document stops the loop; documents deleted before
                            // it stay deleted while the local operation remains.
                            String err = FXMLDocumentController.sk1Comm.deleteDocMexal(mx_sigla, mx_ser, mx_num, mx_data, mx_cod_cli);
                            // A document already missing on Mexal counts as deleted. Any other
                            // non-OK reply stops the deletion, so the local operation is kept;
                            // the error text stays in labelWord.
                            if (!err.contains("#OK:") && !err.toUpperCase().contains("DOCUMENTO NON TROVATO")) {
                                wd.labelWord = "#ERR:" + err;
                                return false;
                            }
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                }
                
                strSQL = new ArrayList();
                tipoSQL = new ArrayList();
                lastID = new ArrayList();
                
                lastID.add(false);
                // The SIAN id, code and date are kept so the operation can be re-inserted below
                // when it was submitted.
                strSQL.add("SELECT invio_sian_id,cod_oper,data_oper FROM c_operazioni WHERE id=" + id_delete);
                tipoSQL.add("select");
                strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

                data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                if (!data_select.contains("#ERR:")) {
                    JSONArray arrayJson = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                    for(int i = 0; i < arrayJson.length(); ++i) {
                        try {
                            JSONObject rec = arrayJson.getJSONObject(i);
                            id_sian_deri = rec.getInt("invio_sian_id");
                            cod_oper_de = rec.getString("cod_oper");
                            data_oper = rec.getString("data_oper");
                        } catch (JSONException ex) {
                            wd.labelWord = "#ERR:" + ex.toString();
                            return false;
                        }
                    }
                    
                    int id_mov_ = 0;
                    strSQL = new ArrayList();
                    tipoSQL = new ArrayList();
                    lastID = new ArrayList();
                    
                    lastID.add(false);
                    // With several movements only the last id is kept.
                    strSQL.add("SELECT id FROM c_movimenti WHERE id_oper=" + id_delete);
                    tipoSQL.add("select");
                    strJson = FXMLDocumentController.util.makeStringJsonDB("OFF", tipoSQL, strSQL, (String[][]) null, (String[][]) null, lastID, null);

                    data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                    if (!data_select.contains("#ERR:")) {
                        JSONArray arrayJson1 = FXMLDocumentController.jsonUtil.strJsonToJSONArray(data_select);

                        for(int i = 0; i < arrayJson1.length(); ++i) {
                            try {
                                JSONObject rec = arrayJson1.getJSONObject(i);
                                id_mov_ = rec.getInt("id");
                            } catch (JSONException ex) {
                                wd.labelWord = "#ERR:" + ex.toString();
                                return false;
                            }
                        }
                        
                        strSQL = new ArrayList();
                        tipoSQL = new ArrayList();
                        lastID = new ArrayList();
                        lenghtBidimensionalArray = new ArrayList();
                        
                        int iterator = 0;
                        
                        // The parameter arrays get a second row only when the SIAN re-insert is
                        // needed; each row has 14 slots, one per column of that INSERT.
                        if (id_sian_deri > 0) {
                            tipo_ins = new String[2][14];
                            valore = new String[2][14];
                        } else {
                            tipo_ins = new String[1][14];
                            valore = new String[1][14];
                        }
                        
                        
                        lastID.add(false);
                        // The DELETE has no parameters, so its row holds an empty type and value.
                        strSQL.add("DELETE FROM c_operazioni WHERE id=" + id_delete);
                        tipoSQL.add("delete");
                        
                        lenghtBidimensionalArray.add(0);
                        tipo_ins[iterator][0] = "";
                        valore[iterator][0] = "";
                        
                        ++iterator;
                        lastID.add(false);
                        
                        // an operation linked to a SIAN submission is re-inserted as an empty "C" record
                        if (id_sian_deri > 0) {
                            strSQL.add("INSERT INTO c_operazioni (azienda,sotto_az,cod_oper,data_oper,mx_doc_sigla,mx_doc_ser,mx_doc_num,mx_doc_causale,mx_doc_clifor,mx_doc_magazzino,icqrf,cod_committente,tipo_oper,invio_sian_id) "
                                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            tipoSQL.add("insert");
                            lenghtBidimensionalArray.add(14);
                            lastID.add(false);

                            // Types and values line up by position with the 14 columns. The MX
                            // document fields are blank or 0, tipo_oper is "C", and the date and
                            // code are the deleted operation's.
                            tipo_ins[iterator][0] = "string";
                            tipo_ins[iterator][1] = "string";
                            tipo_ins[iterator][2] = "string";
                            tipo_ins[iterator][3] = "date";
                            tipo_ins[iterator][4] = "string";
                            tipo_ins[iterator][5] = "int";
                            tipo_ins[iterator][6] = "int";
                            tipo_ins[iterator][7] = "int";
                            tipo_ins[iterator][8] = "string";
                            tipo_ins[iterator][9] = "int";
                            tipo_ins[iterator][10] = "string";
                            tipo_ins[iterator][11] = "string";
                            tipo_ins[iterator][12] = "string";
                            tipo_ins[iterator][13] = "int";

                            valore[iterator][0] = FXMLDocumentController.GLOBAL_AZIENDA;
                            valore[iterator][1] = FXMLDocumentController.GLOBAL_SOTTOAZZ;
                            valore[iterator][2] = cod_oper_de;
                            valore[iterator][3] = data_oper;
                            valore[iterator][4] = "";
                            valore[iterator][5] = "0";
                            valore[iterator][6] = "0";
                            valore[iterator][7] = "0";
                            valore[iterator][8] = "";
                            valore[iterator][9] = "0";
                            valore[iterator][10] = FXMLDocumentController.GLOBAL_ICQRF;
                            valore[iterator][11] = FXMLDocumentController.GLOBAL_CODCOMM;
                            valore[iterator][12] = "C";
                            valore[iterator][13] = "" + id_sian_deri;
                            
                            ++iterator;
                        }
                        
                        // Both statements go in one request; an error reply is wrapped as "#ERR:".
                        strJson = FXMLDocumentController.util.makeStringJsonDB("ON", tipoSQL, strSQL, tipo_ins, valore, lastID, lenghtBidimensionalArray);
                        data_select = FXMLDocumentController.sk1Comm.ServerEsecuteRequest(FXMLDocumentController.GLOBAL_IP, FXMLDocumentController.GLOBAL_PORT, "dbInteraction#@" + strJson);
                        if (data_select.contains("#ERR:")) {
                            wd.labelWord = "#ERR:" + data_select;
                            return false;
                        }
                        
                        // A successful delete also returns false and leaves labelWord as it was.
                        return false;
                    }
                    
                    // Reached when reading the movement ids failed.
                    wd.labelWord = "#ERR:" + data_select;
                    return false;
                }
                
                // Reached when reading the operation's SIAN id, code and date failed.
                wd.labelWord = "#ERR:" + data_select;
                return false;
            }
            
            // Reached when reading the linked MX documents failed, before anything was deleted.
            wd.labelWord = "#ERR:" + data_select;
            return false;
        } catch (Exception ex) {
            // Any other exception, such as a JSON parse failure of a reply, ends the same way.
            wd.labelWord = "#ERR:" + ex.toString();
            return false;
        }
    }

    /**
     * Opens the product search for the load product.
     */
    private void onProdotto3Changed (ObservableValue observable, String oldValue, String newValue) 
    {
        try {
            // Runs only when the text becomes exactly one character, which is then passed as the
            // start of the search.
            if (!newValue.equals("") && newValue.length() == 1) {
                String text = editText_prodotto3.getText().trim();
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2  controller = ((SearchProdottoController_2) loader.getController());
                // The extra filter limits results to sian_cod_stato_fisico 1 and the listed
                // sian_cat_prodotto codes.
                controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=4)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10)"
                        + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))", "");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String anno_ = controller.getAnno();
                String capacita  = String.valueOf(controller.getCapacita()); // getCapacita returns Double
                String info_voce  = controller.getID();
                // A chosen code fills the description and code and locks the field; closing
                // without a choice empties both and unlocks it.
                if (!codice.equals("")) {   
                    editText_prodottodescr3.setText(descr);
                    // Setting the code fires this listener again. It opens nothing unless the code
                    // is one character long, and the empty text of the else branch is ignored.
                    editText_prodotto3.setText(codice);
                    editText_prodotto3.setEditable(false);                    
                } else {
                    editText_prodottodescr3.setText("");
                    editText_prodotto3.setText("");
                    editText_prodotto3.setEditable(true);
                }

                stage.close();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Same search flow for the second product, restricted to sian_cod_stato_fisico 1 and
     * sian_cat_prodotto 101.
     */
    private void onProdotto2Changed (ObservableValue observable, String oldValue, String newValue) 
    {
        try {
            if (!newValue.equals("") && newValue.length() == 1) {
                String text = editText_prodotto2.getText().trim();
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2  controller = ((SearchProdottoController_2) loader.getController());
                // No third search argument is passed here, unlike the unload product with vessel
                // management on.
                controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)=101)) )", "");
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String stato_fisico =  controller.getStatoFisico();
                String anno_ = controller.getAnno();
                String capacita  = String.valueOf(controller.getCapacita()); // getCapacita returns Double
                String info_voce =  controller.getID();
                // The code is set before the description, so the listener fires with the code
                // while the description is still the old one.
                if (!codice.equals("")) {           
                    editText_prodotto2.setText(codice);
                    editText_prodotto2.setEditable(false);
                    editText_prodottodescr2.setText(descr);
                } else {
                    editText_prodotto2.setText("");
                    editText_prodotto2.setEditable(true);
                    editText_prodottodescr2.setText("");
                }

                stage.close();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }

    /**
     * Same search flow for the unload product, with the same category filter as the load product.
     */
    private void onProdotto1Changed (ObservableValue observable, String oldValue, String newValue) 
    {
        try {
            if (!newValue.equals("") && newValue.length() == 1) {
                String text = editText_prodotto1.getText().trim();
                FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/vin/view/SearchProdotto_2.fxml"));
                Stage stage = new Stage();
                stage.setMaximized(false);
                stage.setTitle("Prodotto");
                stage.setScene(new Scene((Pane) loader.load()));
                SearchProdottoController_2 controller = ((SearchProdottoController_2) loader.getController());
                // With GESTIONE_VASCHE on, the search receives ">0" as its third argument;
                // otherwise an empty one.
                if (GESTIONE_VASCHE) {
                    
                    controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=4)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))", ">0");
                }else{
                    controller.setSearch(newValue, " AND ((CAST(a.sian_cod_stato_fisico AS UNSIGNED)=1) AND ((CAST(a.sian_cat_prodotto AS UNSIGNED)>=1 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=4)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=7) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=8)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=10)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=13) OR (CAST(a.sian_cat_prodotto AS UNSIGNED)=41)"
                            + " OR (CAST(a.sian_cat_prodotto AS UNSIGNED)>=21 AND CAST(a.sian_cat_prodotto AS UNSIGNED)<=31)))", "");
                }                
                
                stage.initModality(Modality.APPLICATION_MODAL);
                stage.setResizable(false);
                stage.showAndWait();
                String codice = controller.getCodice();
                String descr = controller.getDesString();
                String atto_cert = controller.getAttoCert();
                String anno_ = controller.getAnno();
                String capacita  = String.valueOf(controller.getCapacita()); // getCapacita returns Double
                String info_voce  = controller.getID();
                // A chosen code fills and locks the field and then loads the certification choices
                // for that product.
                if (!codice.equals("")) {   
                    editText_prodottodescr1.setText(descr);
                    editText_prodotto1.setText(codice);
                    editText_prodotto1.setEditable(false);
                    // Only an atto_cert of "2" loads certification choices. For any other value
                    // the list is emptied, so no earlier choice remains selectable.
                    if(atto_cert.equals("2"))
                        riempiComboBoxCertificazione(codice);
                    else {
                        items.clear();
                        cmbx_certificazione1.setItems(items); 
                    }
                } else {
                    editText_prodottodescr1.setText("");
                    editText_prodotto1.setText("");
                    editText_prodotto1.setEditable(true);
                }

                stage.close();
            }
        } catch (Exception ex) {
            FXMLDocumentController.util.alertWindow(Alert.AlertType.ERROR, "ERRORE", "", ex.toString());
        }
    }
}
