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

public class TabAPRTController implements Initializable {

	ObservableList<ColumnTablePoolCompleta> lista_1 = FXCollections.observableArrayList();
	ObservableList<ColumnTablePoolCompleta> lista_2 = FXCollections.observableArrayList();
	ObservableList<ColumnTablePoolCompleta> lista_3 = FXCollections.observableArrayList();
	ObservableList<ColumnTablePoolCompleta> lista_4 = FXCollections.observableArrayList();
	ObservableList<ColumnTablePoolCompleta> lista_5 = FXCollections.observableArrayList();

	ObservableList<CertificazioneComboBox> items = FXCollections.observableArrayList();

	ObservableList<CodiceDescrizione> lista_trattamenti = FXCollections.observableArrayList();
	ObservableList<CodiceDescrizione> lista_tenorezucchero = FXCollections.observableArrayList();
	
	 List<String> docsMX = null;
	                         
	int idRowSelected = 0;
 // SIAN
	@FXML
	public Label label_Sian;
	@FXML
	public CheckBox check_idSian;
	@FXML
	public DatePicker dtp_dataoper;
	@FXML
	private TextField editText_numprot3;
	@FXML
	private DatePicker cmbx_datacert3;
	@FXML
	private AnchorPane anchormaster;
	@FXML
	private ComboBox<CodiceDescrizioneComboBox>cmbx_entecert3;
	@FXML
	public TextArea note_aprt;
	// Tab diretto - ind 1
	@FXML
	public TextField editText_prodotto1;
	/**
	 * The key is built once, when the controller is created, from the global context values at
	 * that moment; a later change of company or warehouse does not affect it.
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
	@FXML
	private ComboBox<CertificazioneComboBox>cmbx_certificazione1;
	@FXML
	private TextField editText_titoloalcolpot3;
	@FXML
	private TextField editText_titoloalcoltot3;
	@FXML
	private ComboBox<CodiceDescrizione> cmbx_tenorezucchero3;
	@FXML
	private ComboBox<CodiceDescrizione> cmbx_trattamenti3;
	@FXML
	private TextField editText_altrevarieta3;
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
	@FXML
	TableColumn<ColumnTableOperazioniCantina, Boolean> checked;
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

	boolean GESTIONE_VASCHE = false;
	boolean KG_ROUNDUP = false;

	public ObservableList<ColumnTableOperazioniCantina> lista_operazioni = FXCollections.observableArrayList();

	ObservableList<CodiceDescrizioneComboBox> lista_entecertificatore = FXCollections.observableArrayList();
	
	

	

	
	
	WorkIndicatorDialog wd = null;

	Integer WBS_SHOW_LISTE_OPERAZIONI = 0;

boolean controlIfChangeDate = false;
	boolean flg_richiestamodificamexaldoc = false;
	
	// #######VISUALIZZA PRODOTTO X3 ############


	@FXML
	void btnActionModificaProdotto3(ActionEvent event) throws IOException, URISyntaxException {
		
		// The three product buttons share one tab key, so the product registry opens at most once
		// for this context; reopening it reloads its content with the newly chosen product.
		String prodotto = editText_prodotto3.getText();

		// An empty product code does nothing; a null text would throw here.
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
				// The cast expects the root pane to sit two levels below a TabPane; a different
				// layout throws a ClassCastException here.
				TabPane parentTabPane = (TabPane) anchormaster.getParent().getParent();
				parentTabPane.getTabs().add(newTab);
				parentTabPane.getSelectionModel().select(newTab);
				// The key goes into the map after the tab is added, and the close handler below
				// takes it out again, so a closed tab is never reused.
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
	
	///////////////////////////
	// X2
	/// ################
	

		@FXML
		void btnActionModificaProdotto2(ActionEvent event) throws IOException, URISyntaxException {
			
			// Same behaviour as btnActionModificaProdotto3, but for the product field of the must
			// tab.
			String prodotto = editText_prodotto2.getText();
			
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

			// Same behaviour as btnActionModificaProdotto3, but for the product field of the
			// direct tab.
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
			// Handles edits to a quantity cell of a pool table row; whether the edited value is
			// kilograms or litres depends on the column header, not on which handler is bound.
			// Example: a "Qta Kg" header with a mass of 1.2 and a kg unit turns 120 into 100.000
			// litres.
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
			// With an empty product code no lookup is done, so the unit stays empty and the kg/l
			// check below cannot stop the value.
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
						// If the SIAN data holds more than one entry, the last sian_massa_volumica
						// read wins; with an empty array or a "#ERR" result the mass stays 0 and
						// no conversion happens.
						massa = j.getDouble("sian_massa_volumica");
					}
				}

			}

			double qtaKg = 0.0;
			double qtaL = 0.0;
			// The header is matched case-insensitively on "kg", so any header containing those
			// letters is handled as a kilogram entry.
			if (nomeColonna.toLowerCase().contains("kg")) {
				qtaKg = cellEdit.getNewValue();
				if (um.toLowerCase().equals("kg") && massa > 0) {
					// A mass of 99 or more is not used as a ratio: litres and kilograms are kept
					// equal, just as when the unit is not kg or the mass is missing.
					if (massa < 99) {
						qtaL = FXMLDocumentController.util.MyMathRound(qtaKg / massa, 3);
					} else {
						qtaL = qtaKg;
					}
				} else {
					qtaL = qtaKg;
				}

			} else {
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
							// Because && binds tighter than ||, this reads "(kg with a known mass)
							// or litres"; a kg unit without a mass skips the check.
							if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")){
								double availableQty = giacenza;
								// The comparison is made in litres against the stock, so a kg
								// entry is first turned into litres; on failure the handler
								// returns before anything is written to the row.
								if (!(qtaL <= availableQty)) {
									error = "La Qta inserita non può essere superiore alla Giacenza.";
									FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
									return ;
								}
								((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow())).setColumn_qtaKg(cellEdit.getNewValue());
							}else {
								((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow())).setColumn_qtaKg(cellEdit.getNewValue());
							}
						} else {
							((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
									.get(cellEdit.getTablePosition().getRow())).setColumn_qtaKg(cellEdit.getNewValue());
						}
					}
				} else {
					((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
							.get(cellEdit.getTablePosition().getRow())).setColumn_qtaKg(cellEdit.getNewValue());

				}
			} else {
				((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
						.get(cellEdit.getTablePosition().getRow())).setColumn_qtaKg(cellEdit.getNewValue());
			}
			
			
			
			// Only the field that was not edited gets the computed value, so the edited field
			// keeps what the user typed.
			if (nomeColonna.toLowerCase().contains("kg")) {
				row.setColumn_qtaL(qtaL);
			} else {
				// Rounding up applies only to kilograms computed from litres, never to kilograms
				// the user typed.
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
			// Same logic as scaricoControlloKg, except that the raw new value is written into the
			// litres field before the derived quantity is set.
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
							// Because && binds tighter than ||, this reads "(kg with a known mass)
							// or litres"; a kg unit without a mass skips the check.
							if (um.toLowerCase().equals("kg") && massa > 0 || um.toLowerCase().equals("l")){
								double availableQty = giacenza;
								// On failure the handler returns before the row is touched, so the
								// cell shows the old value again once the table refreshes.
								if (!(qtaL <= availableQty)) {
									error = "La Qta inserita non può essere superiore alla Giacenza.";
									FXMLDocumentController.toast.startToast(error, "ERRORE", "ERRORE");
									return ;
								}
								((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow())).setColumn_qtaL(cellEdit.getNewValue());
							}else {
								((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
										.get(cellEdit.getTablePosition().getRow())).setColumn_qtaL(cellEdit.getNewValue());
							}
						} else {
							((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
									.get(cellEdit.getTablePosition().getRow())).setColumn_qtaL(cellEdit.getNewValue());
						}
					}
				} else {
					((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
							.get(cellEdit.getTablePosition().getRow())).setColumn_qtaL(cellEdit.getNewValue());

				}
			} else {
				((ColumnTablePoolCompleta) cellEdit.getTableView().getItems()
						.get(cellEdit.getTablePosition().getRow())).setColumn_qtaL(cellEdit.getNewValue());
			}
			
			
			
			// Only the field that was not edited gets the computed value, so the edited field
			// keeps what the user typed.
			if (nomeColonna.toLowerCase().contains("kg")) {
				row.setColumn_qtaL(qtaL);
			} else {
				if (KG_ROUNDUP) {
					qtaKg = FXMLDocumentController.util.RoundUpCeiling(qtaKg);
				}
				row.setColumn_qtaKg(qtaKg);
			}

		}
		
}
